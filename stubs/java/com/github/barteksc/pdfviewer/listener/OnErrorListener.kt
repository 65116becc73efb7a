// Stand-in for AndroidPdfViewer's OnErrorListener: told why a file could not be loaded.
package com.github.barteksc.pdfviewer.listener

fun interface OnErrorListener {
    fun onError(t: Throwable?)
}
