/*
 * On a tap, it posts SubscribeDialogRunnable to the fragment's UI thread, reached through the
 * ExpiryListener owner chain.
 */
package com.renrevia.app.pratibadikalam.home

import android.view.View

class SubscribeClickListener(val owner: ExpiryListener) : View.OnClickListener {
    override fun onClick(v: View?) {
        owner.owner.fragment.activity!!.runOnUiThread(SubscribeDialogRunnable(this))
    }

}
