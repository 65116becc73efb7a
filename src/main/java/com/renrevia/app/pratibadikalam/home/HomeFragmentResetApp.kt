/*
 * Clears the stored news rows and the cache, then reloads the paper list into the fragment's page
 * number, date and image views. Only the final dialog and toast step is switched to the main
 * thread. The earlier steps run on whichever dispatcher the calling coroutine uses.
 */
package com.renrevia.app.pratibadikalam.home

import android.app.ProgressDialog
import android.widget.Toast
import com.renrevia.app.pratibadikalam.database.NewsDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun HomeFragment.resetApp(progressDialog: ProgressDialog) {
    // Throws if the fragment is no longer attached.
    val applicationContext = requireNotNull(activity).applicationContext
    NewsDatabase.getInstance(applicationContext).newsDao.deleteAll()
    deleteCache(applicationContext)

    getPaperList(
        applicationContext,
        "PratibadiKalam",
        binding.txtPageNoKs,
        binding.txtPubDateKs,
        binding.imageks
    )
    // Dismissing the dialog and showing a toast touch the UI, so they must run on the main thread.
    withContext(Dispatchers.Main) {
        progressDialog.dismiss()
        Toast.makeText(
            activity!!.applicationContext,
            "Your APP has been reset successfully!",
            Toast.LENGTH_LONG
        ).show()
    }
}
