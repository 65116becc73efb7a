/*
 * Holds the home screen's views, each found once while the binding is built over the inflated root
 * and kept for the binding's life; PlainBinding makes every rebind a no-op.
 */
package com.renrevia.app.pratibadikalam.databinding

import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.databinding.DataBindingComponent
import com.renrevia.app.pratibadikalam.R

/** What the data binding compiler would generate for res/layout/fragment_home.xml. */
class FragmentHomeBinding(component: DataBindingComponent?, root: View) :
    PlainBinding(component, root) {
    /**
     * Fields are non-null and filled in the constructor, so the layout must contain every id
     * listed here or building the binding throws.
     */
    val txtPapername: TextView = root.findViewById(R.id.txtPapername)
    val headerText: TextView = root.findViewById(R.id.headerText)
    val footerText: TextView = root.findViewById(R.id.footerText)
    val imageks: AppCompatImageView = root.findViewById(R.id.imageks)
    val btnks: ImageView = root.findViewById(R.id.btnks)
    val imglock: ImageView = root.findViewById(R.id.imglock)
    val txtPageNoKs: AppCompatTextView = root.findViewById(R.id.txtPageNoKs)
    val txtPubDateKs: AppCompatTextView = root.findViewById(R.id.txtPubDateKs)
    val myswitchKs: Switch = root.findViewById(R.id.myswitchKs)
    val txtModeKs: TextView = root.findViewById(R.id.txtModeKs)
    /**
     * These three are typed as plain View, so callers get click listeners and visibility but
     * nothing widget-specific without a cast.
     */
    val facebook: View = root.findViewById(R.id.facebook)
    val instegram: View = root.findViewById(R.id.instegram)
    val youtube1: View = root.findViewById(R.id.youtube1)
}
