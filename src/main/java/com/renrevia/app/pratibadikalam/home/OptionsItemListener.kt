/*
 * On a menu click, shows a non-cancelable, notification-style dialog over the fragment's activity;
 * the positive button hands on to OptionsRateListener and the other to OptionsFeedbackListener,
 * each given this listener and the application context.
 */
package com.renrevia.app.pratibadikalam.home

import android.view.MenuItem
import com.crowdfire.cfalertdialog.CFAlertDialog

/**
 * The Feedback menu item: asks whether the app is enjoyed, then hands on to the rating or the
 * feedback prompt.
 */
class OptionsItemListener(val fragment: HomeFragment) : MenuItem.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        // Throws if the fragment is no longer attached to an activity.
        val activity = fragment.requireActivity()
        // Posted to the UI thread and skipped when the activity is already finishing, so no dialog
        // is built for an activity on its way out.
        activity.runOnUiThread {
            if (!activity.isFinishing) {
                CFAlertDialog.Builder(activity)
                    .setCancelable(false)
                    .setDialogStyle(CFAlertDialog.CFAlertStyle.NOTIFICATION)
                    .setTitle("FeedBack")
                    .setMessage("Enjoying the App?")
                    .addButton(
                        "Yes!", -1, -1,
                        CFAlertDialog.CFAlertActionStyle.POSITIVE,
                        CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                        OptionsRateListener(this, activity.applicationContext)
                    )
                    .addButton(
                        "Not Really", -1, -1,
                        CFAlertDialog.CFAlertActionStyle.DEFAULT,
                        CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                        OptionsFeedbackListener(this, activity.applicationContext)
                    )
                    .show()
            }
        }
        // True marks the click as handled even if the dialog was skipped.
        return true
    }
}
