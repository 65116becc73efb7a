/*
 * Builds a PageActivityViewModel from the stored Application and paper name, which the provider's
 * default creation cannot supply.
 */
package com.renrevia.app.pratibadikalam.pages

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class PageActivityViewModelFactory(
    private val application: Application,
    private val paperName : String
) : ViewModelProvider.Factory {
    @Suppress("unchecked_cast")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Matches PageActivityViewModel or any supertype of it, so the unchecked cast below holds.
        if (modelClass.isAssignableFrom(PageActivityViewModel::class.java)) {
            return PageActivityViewModel(application,paperName) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
