package com.renrevia.app.pratibadikalam.home

import android.app.ProgressDialog
import android.widget.Toast
import com.renrevia.app.pratibadikalam.database.NewsDatabase
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Clears stored news and cache, reloads the paper list, then dismisses the given ProgressDialog on
 * the main thread.
 */
suspend fun HomeFragment.resetApp(progressDialog: Ref.ObjectRef<*>) {
    // Throws if the fragment is no longer attached; the result is unused.
    requireNotNull(activity).application.applicationContext
    val databaseActivity = activity
    val databaseContext = databaseActivity!!.applicationContext
    if (databaseContext != null) {
        NewsDatabase.getInstance(databaseContext).newsDao.deleteAll()
    }

    val cacheActivity = activity
    val cacheContext = cacheActivity!!.applicationContext
    if (cacheContext != null) {
        deleteCache(cacheContext)
    }

    val paperActivity = activity
    val paperContext = paperActivity!!.applicationContext
    getPaperList(
        paperContext,
        "PratibadiKalam",
        binding.txtPageNoKs,
        binding.txtPubDateKs,
        binding.imageks
    )
    // The dialog and Toast must be touched on the main thread, while the earlier steps run on the
    // caller's dispatcher.
    withContext(Dispatchers.Main) {
        (progressDialog.element as ProgressDialog).dismiss()
        Toast.makeText(
            activity!!.applicationContext,
            "Your APP has been reset successfully!",
            Toast.LENGTH_LONG
        ).show()
    }
}
