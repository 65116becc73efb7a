/*
 * Holds page-screen UI state as LiveData, each exposed read-only over a private mutable field, and
 * formats the current date when constructed. dateDialogShow asks the screen to open a date dialog
 * by pulsing btnCall. The coroutine scope combines viewModelJob with the main dispatcher, so
 * cancelling that job stops every coroutine launched in it.
 */
package com.renrevia.app.pratibadikalam.pages

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.renrevia.app.pratibadikalam.model.NewsPaperListDB

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

class PageFragmentViewModel : ViewModel() {

    private var viewModelJob = Job()

    private val coroutineScope = CoroutineScope(viewModelJob + Dispatchers.Main)

    val paperName = "PratibadiKalam"

    private val _btnCall = MutableLiveData<Boolean>()
    val btnCall: LiveData<Boolean>
        get() = _btnCall

    private val _newListCall = MutableLiveData<Boolean>()
    val newListCall: LiveData<Boolean>
        get() = _newListCall

    private val _textViewBig = MutableLiveData<String>()
    val textViewBig: LiveData<String>
        get() = _textViewBig

    private val _textViewSmall = MutableLiveData<String>()
    val textViewSmall: LiveData<String>
        get() = _textViewSmall

    private val _textViewDate = MutableLiveData<String>()
    val textViewDate: LiveData<String>
        get() = _textViewDate

    private val _resNewsPaper = MutableLiveData<List<NewsPaperListDB>>()
    val resNewsPaper: LiveData<List<NewsPaperListDB>>
        get() = _resNewsPaper


    init {
        println("AppDebug PageActivityViewModel init")
        // The pattern "dd MMM yyyy" gives a two-digit day, the default locale's short month name
        // and a four-digit year.
        _textViewDate.value = SimpleDateFormat("dd MMM yyyy").format(Date())
    }

    fun dateDialogShow() {
        // Setting true and then false immediately delivers true to active observers as a single
        // trigger. An observer that attaches later only receives false and does not reopen the
        // dialog.
        _btnCall.value = true
        _btnCall.value = false
    }
}
