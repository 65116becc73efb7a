// Stand-in for AndroidPdfViewer's PDFView: it draws nothing, but load() really reads the file,
// checks that it is a PDF, counts its pages and reports the outcome on the main thread.
@file:Suppress("UNUSED_PARAMETER")

package com.github.barteksc.pdfviewer

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import com.github.barteksc.pdfviewer.listener.OnErrorListener
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.util.FitPolicy
import java.io.File
import java.io.IOException

class PDFView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /** Pages of the last PDF loaded; 0 until one loads. */
    var pageCount = 0
        private set

    fun fromFile(file: File) = Configurator(file)

    inner class Configurator internal constructor(private val file: File) {
        private var loadListener: OnLoadCompleteListener? = null
        private var errorListener: OnErrorListener? = null

        fun onLoad(listener: OnLoadCompleteListener) = apply { loadListener = listener }
        fun onError(listener: OnErrorListener) = apply { errorListener = listener }

        // Display settings: accepted, but the stand-in draws no pages.
        fun enableSwipe(enable: Boolean) = this
        fun swipeHorizontal(horizontal: Boolean) = this
        fun enableDoubletap(enable: Boolean) = this
        fun defaultPage(page: Int) = this
        fun pageFitPolicy(policy: FitPolicy) = this
        fun pageSnap(snap: Boolean) = this
        fun pageFling(fling: Boolean) = this
        fun nightMode(night: Boolean) = this
        fun enableAntialiasing(enable: Boolean) = this

        /** Reads the file now; onLoad or onError is then called on the main thread. */
        fun load() {
            val pages: Int
            try {
                // AndroidPdfViewer decodes in a background task, but this reads the whole file on
                // the calling thread. Only the listener calls are posted.
                pages = countPages(file.readBytes())
            } catch (e: Exception) {
                post { errorListener?.onError(e) }
                return
            }
            post {
                pageCount = pages
                loadListener?.loadComplete(pages)
            }
        }

        private fun post(action: () -> Unit) {
            Handler(Looper.getMainLooper()).post(action)
        }
    }

    companion object {
        private val PAGE_OBJECT = Regex("/Type\\s*/Page(?![A-Za-z])")

        private fun countPages(bytes: ByteArray): Int {
            val text = String(bytes, Charsets.ISO_8859_1)
            if (!text.startsWith("%PDF-")) throw IOException("Not a PDF file (no %PDF- header)")
            val pages = PAGE_OBJECT.findAll(text).count()
            if (pages == 0) throw IOException("PDF file has no pages")
            return pages
        }
    }
}
