/*
 * Holds the subscription screen's views, found once when the binding is built; nothing is bound,
 * and every field must exist in the layout or construction throws.
 */
package com.renrevia.app.pratibadikalam.databinding

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.renrevia.app.pratibadikalam.R

/** What the data binding compiler would generate for res/layout/fragment_subscription.xml. */
class FragmentSubscriptionBinding(component: DataBindingComponent?, root: View) :
    PlainBinding(component, root) {
    val txtResult: TextView = root.findViewById(R.id.txtResult)
    /**
     * Both cards are plain View, so only View-level calls such as clicks and visibility work
     * without a cast.
     */
    val cardView2: View = root.findViewById(R.id.cardView2)
    val cardView3: View = root.findViewById(R.id.cardView3)
    val textComment: TextView = root.findViewById(R.id.textComment)
    val txtTotalAmount: TextView = root.findViewById(R.id.txtTotalAmount)
    val txtTotalDays: TextView = root.findViewById(R.id.txtTotalDays)
    val txtSave: TextView = root.findViewById(R.id.txtSave)
    val txtpercent: TextView = root.findViewById(R.id.txtpercent)
    val btnPay: Button = root.findViewById(R.id.btnPay)
    /**
     * Same ids as FragmentAccountBinding's fields; each binding searches only its own root, so
     * there is no clash.
     */
    val termBtn1: TextView = root.findViewById(R.id.termBtn1)
    val policybtn1: TextView = root.findViewById(R.id.policybtn1)
}
