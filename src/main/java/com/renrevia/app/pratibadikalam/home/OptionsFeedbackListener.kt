/*
 * Handles the options menu choice that leads to feedback. It closes the menu dialog and shows a
 * non-cancellable prompt. Accepting builds a plain-text report and hands it to an email app
 * through EmailIntentBuilder. Declining goes to the shared FeedbackDeclinedListener. The owner's
 * fragment supplies both the activity that hosts the prompt and the date and version formatting
 * helpers.
 */
package com.renrevia.app.pratibadikalam.home

import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.util.DisplayMetrics
import com.crowdfire.cfalertdialog.CFAlertDialog
import de.cketti.mailto.EmailIntentBuilder
import java.util.Date

class OptionsFeedbackListener(private val owner: OptionsItemListener, private val applicationContext: Context) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // The menu dialog is dismissed first so only the new prompt stays on screen.
        dialog.dismiss()
        CFAlertDialog.Builder(owner.fragment.activity!!)
            .setCancelable(false)
            .setDialogStyle(CFAlertDialog.CFAlertStyle.NOTIFICATION)
            .setTitle("FeedBack")
            .setMessage("So Sorry, Would you like to send feedback?"
            )
            .addButton(
                "Yes Please!",
                -1,
                -1,
                CFAlertDialog.CFAlertActionStyle.POSITIVE,
                CFAlertDialog.CFAlertActionAlignment.JUSTIFIED
            ) { d, _ ->
                val pm = applicationContext.packageManager
                // Flag 0 asks only for basic package data, which includes the version name,
                // version code and install times used below.
                val packageInfo = pm.getPackageInfo(applicationContext.packageName, 0)
                // Gives the version name followed by the code in parentheses, for example 1.4
                // (12).
                val versionInfo = String.format(
                    "%s (%s)", packageInfo.versionName, packageInfo.versionCode
                )
                val displayMetrics = DisplayMetrics()
                val windowManager = owner.fragment.activity!!.windowManager
                // Fills displayMetrics from the activity's default display.
                windowManager.defaultDisplay.getMetrics(displayMetrics)
                // Height comes first, so a portrait phone reports something like 2400X1080.
                val res = displayMetrics.heightPixels.toString() + "X" + displayMetrics.widthPixels
                // Each field ends in a newline, and a dashed separator with blank lines follows.
                // Text the user writes then goes below the device details.
                val body = "Time Stamp: " + owner.fragment.getCurrentISTTimeStringForDate(Date()) + "\n" +
                        "App Version: " + versionInfo + "\n" +
                        "First Install Time: " + owner.fragment.convertDate(packageInfo.firstInstallTime) + "\n" +
                        "Last Update Time: " + owner.fragment.convertDate(packageInfo.lastUpdateTime) + "\n" +
                        "Android Version: " + owner.fragment.currentVersion() + "\n" +
                        "Device Manufacturer: " + Build.MANUFACTURER + "\n" +
                        "Device Model: " + Build.MODEL + "\n" +
                        "Display Resolution: $res\n" +
                        "---------------------\n\n"

                // The recipients, subject and prefilled body are packed into an email intent,
                // which start launches.
                EmailIntentBuilder.from(applicationContext)
                    .to("feedback@app.example")
                    .cc("team@app.example")
                    .subject("New Feedback for Pradibadi Kalam Official App")
                    .body(body)
                    .start()
                d.dismiss()
            }
            .addButton(
                "Not Right Now", -1, -1,
                CFAlertDialog.CFAlertActionStyle.DEFAULT,
                CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                FeedbackDeclinedListener
            )
            .show()
    }

}
