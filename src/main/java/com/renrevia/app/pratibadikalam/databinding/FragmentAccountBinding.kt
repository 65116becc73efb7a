/*
 * Holds the account screen's views, each found once with findViewById while the binding is built
 * over the inflated root; there are no variables to bind, and PlainBinding supplies the no-op
 * rebind hooks.
 */
package com.renrevia.app.pratibadikalam.databinding

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.databinding.DataBindingComponent
import com.mikhaellopez.circularimageview.CircularImageView
import com.renrevia.app.pratibadikalam.R

/** What the data binding compiler would generate for res/layout/fragment_account.xml. */
class FragmentAccountBinding(component: DataBindingComponent?, root: View) :
    PlainBinding(component, root) {
    /**
     * Each lookup runs in the constructor into a non-null field, so a layout missing any of these
     * ids makes the constructor throw rather than leave a field null.
     */
    val txtName: TextView = root.findViewById(R.id.txtName)
    val txtEmail: TextView = root.findViewById(R.id.txtEmail)
    val linerlayoutNew: LinearLayoutCompat = root.findViewById(R.id.linerlayoutNew)
    val circularImageView: CircularImageView = root.findViewById(R.id.circularImageView)
    val btnLogin1: Button = root.findViewById(R.id.btnLogin1)
    val linearLayout41: LinearLayout = root.findViewById(R.id.linearLayout41)
    val linearLayout21: LinearLayout = root.findViewById(R.id.linearLayout21)
    val termBtn1: TextView = root.findViewById(R.id.termBtn1)
    val policybtn1: TextView = root.findViewById(R.id.policybtn1)
}
