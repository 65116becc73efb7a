/*
 * Loads the page list of one newspaper for a chosen date and publishes it, with status text and
 * flags, through read-only LiveData backed by private mutable fields. paperListCall first asks the
 * local database through NewsDao; when nothing is stored for that date it fetches page URLs from
 * the network service, saves them numbered from 1, reads them back and posts them. On a 404 for
 * today's date it retries once with the previous day. Coroutines are launched in a scope tied to
 * viewModelJob, which onCleared cancels.
 */
package com.renrevia.app.pratibadikalam.pages

import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.renrevia.app.pratibadikalam.database.NewsDao
import com.renrevia.app.pratibadikalam.database.NewsDatabase
import com.renrevia.app.pratibadikalam.model.NewsPaperListDB
import com.renrevia.app.pratibadikalam.network.NewsApi
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * paperName is fixed per instance, and searchNews filters every database read by it.
 */
class PageActivityViewModel(application: Application,private val paperName: String) : ViewModel() {

    /**
     * Taken from the Application rather than an Activity; used here to open the database.
     */
    val context: Context = application.applicationContext!!

    private var viewModelJob = Job()

    /**
     * Work launched here starts on the main thread and is cancelled together with viewModelJob.
     */
    private val coroutineScope = CoroutineScope(viewModelJob + Dispatchers.Main)


    /**
     * True while the date picker should be shown; only dateDialogShow and dateDialogHide change
     * it.
     */
    private val _btnCall = MutableLiveData<Boolean>()
    val btnCall: LiveData<Boolean>
        get() = _btnCall

    /**
     * Set true when today's paper returned 404 and the previous day is being loaded;
     * hideTodayPaper resets it.
     */
    private val _todayPaper = MutableLiveData<Boolean>()
    val todayPaper: LiveData<Boolean>
        get() = _todayPaper

    /**
     * Set true at the start of every paperListCall and after a failed fetch; set false after a
     * successful fetch or by clearNewListCall.
     */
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

         // On a new instance the date LiveData is still null, so this branch runs and the first
         // load uses today's date in the day, short month, four-digit year format.
         if (textViewDate.value == SimpleDateFormat("dd MMM yyyy").format(Date()) || textViewDate.value == null) {
             _textViewDate.value = SimpleDateFormat("dd MMM yyyy").format(Date())
            coroutineScope.launch {
                paperListCall(textViewDate.value.toString(), paperName)
            }
        }
    }

     suspend fun paperListCall(dateNew: String, paperNameNew: String) {
        println("AppDebug : ViewMpName: $dateNew and ViewMDate $paperNameNew")

         // The body runs on IO, so each LiveData write is wrapped in a switch back to Main.
         withContext(coroutineScope.coroutineContext + Dispatchers.IO) {
             withContext(Dispatchers.Main) {
                  _textViewDate.value = dateNew
                 _textViewBig.value = "Wait.."
                 _textViewSmall.value = "Searching for Newspaper"
                 _newListCall.value = true
             }

             val database = NewsDatabase.getInstance(context).newsDao
             // The stored pages for this date and paperName; an empty list means nothing is cached
             // yet.
             var res:List<NewsPaperListDB> = searchNews (database, dateNew)

             if (res.isEmpty()) {

                 val getNewsPaperListDeferred = NewsApi.retrofitService.getNewsPaperAsync(paperNameNew,dateNew)

                 try {
                     val listResult = getNewsPaperListDeferred.await()
                     // Page numbers follow the order of the returned URLs, so the third URL is
                     // saved as page 3.
                     var i =1
                     for (myUrl in listResult.pages!!) {
                         val newsPaperListDb = NewsPaperListDB(i, myUrl, paperName, dateNew)

                         database.insert(newsPaperListDb)
                         i++
                     }
                     // Reading back from the database makes the posted list match what was stored.
                     res  = searchNews (database, dateNew)
                     withContext(Dispatchers.Main) {
                          fileCall(res)
                     }
                     withContext(Dispatchers.Main) {
                        _newListCall.value = false
                     }
                 }
                 catch (e: Exception) {
                     println("AppDebug : Network call error ${e.message}")
                     withContext(Dispatchers.Main) {
                         _newListCall.value = true
                     }

                     // A missing paper is recognised only by "HTTP 404" in the exception message;
                     // any other failure is shown as no connection.
                     if(e.message.toString().contains("HTTP 404")){
                         withContext(Dispatchers.Main) {
                             _textViewBig.value = "Sorry!!"
                             _textViewSmall.value = "No Newspaper Available"
                         }
                         // Today's paper is not available yet: fall back to the previous day
                         if (SimpleDateFormat("dd MMM yyyy").format(Date()) == dateNew ) {

                             withContext(Dispatchers.Main) {
                                _todayPaper.value = true
                             }
                             // Subtracting one day gives the previous date. The retried call's
                             // date no longer equals today, so a second 404 does not step back
                             // again.
                             val cal = Calendar.getInstance()
                             cal.add(Calendar.DATE, -1);
                             val sdf = SimpleDateFormat("dd MMM yyyy")
                             paperListCall(sdf.format(cal.time),paperNameNew)
                         }
                     }
                     else {
                         withContext(Dispatchers.Main) {
                             _textViewBig.value = "No Internet"
                             _textViewSmall.value = "Please try to connect Internet..."
                         }
                     }
                     withContext(Dispatchers.Main) {
                         // A null list tells observers there are no pages to show; after the
                         // fallback the date has moved on, and the previous day's list stays.
                         if (_textViewDate.value == dateNew) _resNewsPaper.value = null
                     }

                 }
             }
             else {
                 // Cache hit: the stored pages are posted without any network call.
                 withContext(Dispatchers.Main) {
                     fileCall(res)
                 }
             }
         }
    }

    fun dateDialogShow() {
        _btnCall.value = true
    }

    fun dateDialogHide() {
        _btnCall.value = false
    }

    private fun fileCall(res : List<NewsPaperListDB>) {
        _resNewsPaper.value = res
    }

    private suspend fun searchNews (db: NewsDao, date:String) : List<NewsPaperListDB> {
        // The query runs on IO, so callers may suspend from any thread.
        return withContext(Dispatchers.IO) {db.getPaperPages(date,paperName)}
    }

    /**
     * Posting null tells observers there is no page list to show.
     */
    fun clearTodayPaper() {
        _resNewsPaper.value = null
    }

    fun clearNewListCall() {
        _newListCall.value = false}

    fun hideTodayPaper() {
        _todayPaper.value = false
    }

        override fun onCleared() {
        super.onCleared()
        // Cancelling the job stops any database or network work still running in coroutineScope.
        viewModelJob.cancel()
    }
}
