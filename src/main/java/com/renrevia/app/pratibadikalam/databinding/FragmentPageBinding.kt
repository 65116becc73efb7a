package com.renrevia.app.pratibadikalam.databinding

import android.view.View
import androidx.databinding.DataBindingComponent

/** What the data binding compiler would generate for res/layout/fragment_page.xml. */
class FragmentPageBinding(component: DataBindingComponent?, root: View) :
    PlainBinding(component, root)
