/*
 * Base for bindings without variables: zero observed fields, the root tagged at construction, and
 * every rebind hook a no-op that reports nothing pending.
 */
package com.renrevia.app.pratibadikalam.databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding

/** A binding with views but no variables: nothing to rebind. */
abstract class PlainBinding(component: DataBindingComponent?, root: View) :
    ViewDataBinding(component, root, 0) {

    init {
        // Marks the root with this binding so it can be fetched from the view later.
        setRootTag(root)
    }

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false
    override fun setVariable(variableId: Int, value: Any?) = false
    override fun executeBindings() {}
    override fun invalidateAll() {}
    override fun hasPendingBindings() = false
}
