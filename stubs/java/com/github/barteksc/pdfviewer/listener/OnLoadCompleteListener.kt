// Stand-in for AndroidPdfViewer's OnLoadCompleteListener: told the page count once a file loads.
package com.github.barteksc.pdfviewer.listener

fun interface OnLoadCompleteListener {
    fun loadComplete(nbPages: Int)
}
