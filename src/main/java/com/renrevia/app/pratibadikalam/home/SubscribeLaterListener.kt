package com.renrevia.app.pratibadikalam.home

import android.content.DialogInterface

/**
 * Closes the subscribe prompt without doing anything else.
 */
object SubscribeLaterListener : DialogInterface.OnClickListener {
    /**
     * Every button, whatever which is, only dismisses; the single shared object holds no state.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
