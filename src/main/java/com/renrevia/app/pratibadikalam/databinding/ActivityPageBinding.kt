package com.renrevia.app.pratibadikalam.databinding

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.renrevia.app.pratibadikalam.R
import com.renrevia.app.pratibadikalam.pages.PageActivityViewModel

/**
 * What the data binding compiler would generate for res/layout/activity_page.xml: the three texts
 * follow the view model's LiveData while the lifecycle owner is started, and the date button
 * calls viewModel.dateDialogShow().
 */
class ActivityPageBinding(component: DataBindingComponent?, root: View) :
    ViewDataBinding(component, root, 3) {
    val constrantView: View = root.findViewById(R.id.constrantView)
    val errorLayout: LinearLayout = root.findViewById(R.id.errorLayout)
    val viewPager: ViewPager = root.findViewById(R.id.viewPager)
    val tabs: TabLayout = root.findViewById(R.id.tabs)
    val textViewBig: TextView = root.findViewById(R.id.textViewBig)
    val textViewSmall: TextView = root.findViewById(R.id.textViewSmall)
    val textViewDate: TextView = root.findViewById(R.id.textViewDate)
    val btnDate: View = root.findViewById(R.id.btnDate)

    /**
     * Setting the model, even to null, schedules a full rebind that moves the LiveData
     * registrations.
     */
    var viewModel: PageActivityViewModel? = null
        set(value) {
            field = value
            invalidateAll()
        }

    init {
        // Tags the root so the binding can be found from its view again.
        setRootTag(root)
        // viewModel is read at click time, so a model set later still gets the click.
        btnDate.setOnClickListener { viewModel?.dateDialogShow() }
    }

    // True while the texts wait for a rebind; the runtime binds only then.
    private var dirty = true

    override fun executeBindings() {
        // Cleared before binding, so a change that arrives during the bind marks the texts dirty
        // again.
        dirty = false
        val model = viewModel
        // IDs 0 to 2 must stay within the 3 observed slots given to the superclass constructor.
        updateLiveDataRegistration(0, model?.textViewBig)
        updateLiveDataRegistration(1, model?.textViewSmall)
        updateLiveDataRegistration(2, model?.textViewDate)
        textViewBig.text = model?.textViewBig?.value
        textViewSmall.text = model?.textViewSmall?.value
        textViewDate.text = model?.textViewDate?.value
    }

    // A change of any of the three LiveData values rebinds the texts.
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean {
        dirty = true
        return true
    }

    /**
     * No variable is set by ID; the model goes through the viewModel property.
     */
    override fun setVariable(variableId: Int, value: Any?) = false

    override fun invalidateAll() {
        dirty = true
        requestRebind()
    }

    override fun hasPendingBindings() = dirty
}
