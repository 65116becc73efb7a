/*
 * Gives a ViewModelProvider a PageActivityViewModel built with the stored Application and paper
 * name. A request for any class that PageActivityViewModel cannot be assigned to throws
 * IllegalArgumentException.
 */
package com.renrevia.app.pratibadikalam.pages

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class PageFragmentViewModelFactory(
    private val application: Application,
    private val paperName : String
) : ViewModelProvider.Factory {
    @Suppress("unchecked_cast")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This check passes for PageActivityViewModel itself or any of its supertypes, which keeps
        // the cast below valid.
        if (modelClass.isAssignableFrom(PageActivityViewModel::class.java)) {
            return PageActivityViewModel(application,paperName) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
