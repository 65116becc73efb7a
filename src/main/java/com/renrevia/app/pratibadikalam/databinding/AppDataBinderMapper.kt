/*
 * Maps the five layouts that have binding classes to those bindings: getDataBinder wraps an
 * inflated root view in the matching binding, and getLayoutId turns a root tag string into its
 * layout id. Any layout or tag not listed gives null or 0.
 */
package com.renrevia.app.pratibadikalam.databinding

import android.view.View
import androidx.databinding.DataBinderMapper
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.renrevia.app.pratibadikalam.R

/** The app's mapper from layout to binding class, which the data binding compiler would generate. */
class AppDataBinderMapper : DataBinderMapper() {
    override fun getDataBinder(component: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? =
        when (layoutId) {
            R.layout.fragment_home -> FragmentHomeBinding(component, view)
            R.layout.fragment_account -> FragmentAccountBinding(component, view)
            R.layout.fragment_subscription -> FragmentSubscriptionBinding(component, view)
            R.layout.fragment_page -> FragmentPageBinding(component, view)
            R.layout.activity_page -> ActivityPageBinding(component, view)
            else -> null
        }

    /**
     * Layouts inflated as several root views would arrive here; none is mapped, so this always
     * returns null.
     */
    override fun getDataBinder(component: DataBindingComponent?, views: Array<out View>, layoutId: Int): ViewDataBinding? = null

    /**
     * A tag of the form layout/<name>_0 maps to that layout; any other string, or null, gives 0.
     */
    override fun getLayoutId(tag: String?): Int = when (tag) {
        "layout/fragment_home_0" -> R.layout.fragment_home
        "layout/fragment_account_0" -> R.layout.fragment_account
        "layout/fragment_subscription_0" -> R.layout.fragment_subscription
        "layout/fragment_page_0" -> R.layout.fragment_page
        "layout/activity_page_0" -> R.layout.activity_page
        else -> 0
    }

    /**
     * No BR ids are named here, so this always returns null.
     */
    override fun convertBrIdToString(localId: Int): String? = null
}
