// Stand-in for AndroidPdfViewer's FitPolicy: how pages are fitted to the view.
package com.github.barteksc.pdfviewer.util

enum class FitPolicy { WIDTH, HEIGHT, BOTH }
