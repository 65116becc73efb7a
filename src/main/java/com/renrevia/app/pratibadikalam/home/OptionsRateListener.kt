/*
 * Handles the options menu choice that leads to rating. It closes the menu dialog and shows a
 * non-cancellable prompt. Accepting opens the app's store page, first through the market scheme
 * and then through the web address. Declining goes to the shared RateDeclinedListener.
 */
package com.renrevia.app.pratibadikalam.home

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import com.crowdfire.cfalertdialog.CFAlertDialog

class OptionsRateListener(private val owner: OptionsItemListener, private val applicationContext: Context) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        CFAlertDialog.Builder(owner.fragment.activity!!)
            .setCancelable(false)
            .setDialogStyle(CFAlertDialog.CFAlertStyle.NOTIFICATION)
            .setTitle("FeedBack")
            .setMessage("Awesome! We’d love a Play Store review and 5 Start Rating...")
            .addButton(
                "Sure Thing!",
                -1,
                -1,
                CFAlertDialog.CFAlertActionStyle.POSITIVE,
                CFAlertDialog.CFAlertActionAlignment.JUSTIFIED
            ) { d, _ ->
                val marketString = "market://details?id=" + applicationContext.packageName
                // This web address is the fallback for devices where nothing handles the market
                // scheme.
                val webAppUrl = "https://play.google.com/store/apps/details?id=" +
                        applicationContext.packageName
                // On the first ActivityNotFoundException, the web page is tried instead.
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(marketString))
                    owner.fragment.startActivity(intent)
                } catch (anfe: ActivityNotFoundException) {
                    // If no browser handles the web page either, the error is ignored and the
                    // prompt still closes.
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(webAppUrl))
                        owner.fragment.startActivity(intent)
                    } catch (_: ActivityNotFoundException) {
                    }
                }
                // This runs on every path through the try blocks above, so the prompt always
                // closes after a tap.
                d.dismiss()
            }
            .addButton(
                "Not Right Now", -1, -1,
                CFAlertDialog.CFAlertActionStyle.DEFAULT,
                CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                RateDeclinedListener
            )
            .show()
    }

}
