/*
 * Closes the feedback prompt when its decline button is tapped, and nothing else.
 */
package com.renrevia.app.pratibadikalam.home

import android.content.DialogInterface

object FeedbackDeclinedListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

}
