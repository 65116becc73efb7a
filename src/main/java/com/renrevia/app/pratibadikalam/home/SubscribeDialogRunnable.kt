/*
 * Shows the cancellable subscribe prompt on the UI thread. It reaches the fragment through the
 * chain SubscribeClickListener to ExpiryListener to ProfileSuccessListener. Pay closes the prompt
 * and moves to the subscription screen. Not Now is handled by SubscribeLaterListener.
 */
package com.renrevia.app.pratibadikalam.home

import androidx.navigation.fragment.findNavController
import com.crowdfire.cfalertdialog.CFAlertDialog
import com.renrevia.app.pratibadikalam.R

class SubscribeDialogRunnable(private val owner: SubscribeClickListener) : Runnable {
    override fun run() {
        // A finishing activity can't host a new dialog, so the prompt is skipped in that case.
        if (!owner.owner.owner.fragment.activity!!.isFinishing) {
            CFAlertDialog.Builder(owner.owner.owner.fragment.activity!!)
                .setCancelable(true)
                .setDialogStyle(CFAlertDialog.CFAlertStyle.ALERT)
                .setTitle("Please Subscribe Now or earn coins to get free 1 monthly subscription")
                .setMessage("Click pay to subscribe or Click Get to get free 1 Monthly subscription")
                .setHeaderView(R.layout.alert_dialog_exit)
                .addButton(
                    "Pay",
                    -1,
                    -1,
                    CFAlertDialog.CFAlertActionStyle.DEFAULT,
                    CFAlertDialog.CFAlertActionAlignment.JUSTIFIED
                ) { dialog, which ->
                    dialog.dismiss()
                    // The dialog is dismissed before navigating, so it doesn't stay on top of the
                    // subscription screen.
                    owner.owner.owner.fragment.findNavController().navigate(R.id.action_homeFragment_to_subscriptionFragment)
                }
                .addButton(
                    "Not Now",
                    -1,
                    -1,
                    CFAlertDialog.CFAlertActionStyle.NEGATIVE,
                    CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                    SubscribeLaterListener
                )
                .show()
        }
    }

}
