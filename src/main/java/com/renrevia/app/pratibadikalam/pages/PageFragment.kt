/*
 * Shows one newspaper page as a PDF. The fragment arguments give the page URL, paper name, night
 * mode and date, and onViewCreated starts a RetrievePDFStream that downloads the URL into the app
 * cache directory on a background thread. Progress reaches updateStatus through onProgressUpdate,
 * and onPostExecute hands the cached file to fileDownload, which configures the PDFView and makes
 * it visible only once loading completes. Download and render failures end in errorDone, which
 * reveals the reload button; pressing it starts a fresh task under a file name prefixed with the
 * paper name.
 */
package com.renrevia.app.pratibadikalam.pages

import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment

import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnErrorListener
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.util.FitPolicy
import com.google.android.material.button.MaterialButton
import com.renrevia.app.pratibadikalam.R
import com.renrevia.app.pratibadikalam.databinding.FragmentPageBinding

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

import org.jetbrains.anko.runOnUiThread

class PageFragment : Fragment() {
    /**
     * Holds the most recently started download so onDetach can cancel it; each reload replaces it.
     */
    private var asyncTask: RetrievePDFStream? = null
    private var paperName = ""
    private var nightMode = "false"
    private var url = ""
    private var dateToday = ""


    override fun onDetach() {
        super.onDetach()
        // asyncTask is still null when the fragment detaches before onViewCreated started a
        // download.
        asyncTask?.cancel(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each value goes through Any?.toString, so a missing argument becomes the text "null",
        // and for nightMode that makes toBoolean() false.
        paperName = arguments?.get("paperName").toString()
        nightMode = arguments?.get("nightMode").toString()
        url = arguments?.get("Text").toString()
        dateToday = arguments?.get("dateToday").toString()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding: FragmentPageBinding = DataBindingUtil.inflate(
            inflater, R.layout.fragment_page, container, false
        )

        binding.lifecycleOwner = this

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view stays hidden until loadComplete, so no half-loaded page is shown.
        requireView().findViewById<PDFView>(R.id.pdfView).visibility = View.INVISIBLE
        // The cache file name is the URL's last path segment, so "a/b/p3.pdf" gives "p3.pdf". With
        // no slash, lastIndexOf returns -1 and the whole URL is used.
        val fileName = url.substring(url.lastIndexOf('/') + 1, url.length)
        println("AppDebug :$fileName")
        requireView().findViewById<TextView>(R.id.text_view2).text = dateToday
        // If a cache file with this name already exists, the task skips the network entirely.
        asyncTask = RetrievePDFStream(fileName)
        asyncTask!!.execute(url)

        requireView().findViewById<MaterialButton>(R.id.btnReload).setOnClickListener {
            requireView().findViewById<PDFView>(R.id.pdfView).visibility = View.INVISIBLE
            // A reload caches under paperName + "-" + segment, so it does not find the plain-named
            // file written by the first download.
            val filename =
                paperName + "-" + url.substring(
                    url.lastIndexOf('/') + 1,
                    url.length
                )
            requireView().findViewById<TextView>(R.id.text_view).text = "Reloading"
            requireView().findViewById<TextView>(R.id.text_view1).text = "Please wait a moment"
            // The button stays hidden while this task runs; errorDone shows it again.
            requireView().findViewById<MaterialButton>(R.id.btnReload).visibility = View.INVISIBLE

            asyncTask = RetrievePDFStream(filename)
            asyncTask!!.execute(url)
        }
    }

    /**
     * The result flag is not read here. Whether the page appears or errorDone runs depends only on
     * how the PDFView load of the cached file goes.
     */
    fun fileDownload(result: Boolean, filename: String) {
        val file = File(context!!.cacheDir, filename)
        try {
            requireView().findViewById<PDFView>(R.id.pdfView)
                .fromFile(file)
                .enableSwipe(true)
                .swipeHorizontal(true)
                .enableDoubletap(true)
                .defaultPage(0)
                .onLoad(object : OnLoadCompleteListener {
                    override fun loadComplete(nbPages: Int) {
                        // The view is shown only after the document has been parsed; nbPages is
                        // its page count.
                        requireView().findViewById<PDFView>(R.id.pdfView).visibility = View.VISIBLE
                    }
                })
                .onError(object : OnErrorListener {
                    override fun onError(t: Throwable?) {
                        // Deleting the unreadable file makes the next attempt download again
                        // instead of taking the file.exists() shortcut in doInBackground.
                        file.delete()
                        errorDone()
                        println("AppDebug  onError" + t!!.message)
                    }

                })
                .pageFitPolicy(FitPolicy.WIDTH)
                .pageSnap(true)
                .pageFling(false)
                .nightMode(nightMode.toBoolean())
                .enableAntialiasing(true)
                .load()
        } catch (e: Exception) {
            // This catches exceptions thrown while setting up the load, unlike errors reported
            // later through onError. Both paths delete the file and show the reload state.
            requireView().findViewById<PDFView>(R.id.pdfView).visibility = View.INVISIBLE
            file.delete()
            errorDone()
            println("AppDebug Catch Error filedownload block" + e.message)

        }

    }

    /**
     * The values are percent, bytes read and total bytes, in the order doInBackground publishes
     * them. Sizes use 1000 bytes per KB, so 1500000 of 3000000 shows "50%" and "1500KB of 3000KB
     * Downloaded". Any exception here, such as the view being gone, is swallowed.
     */
    fun updateStatus(vararg values: Int?) {
        try {
            requireView().findViewById<TextView>(R.id.text_view).text = values[0].toString() + "%"
            requireView().findViewById<TextView>(R.id.text_view1).text =
                "${values[1]!!/1000}KB of ${(values[2]!!/1000)}KB Downloaded"
        } catch (e: Exception) {

        }
    }

    /**
     * Runs on the UI thread, called from both render error paths and, through runOnUiThread, from
     * the background catch block.
     */
    fun errorDone() {
        requireView().findViewById<TextView>(R.id.text_view).text = "OOPS!!"
        requireView().findViewById<TextView>(R.id.text_view1).text = "Error while Downloading the page"
        requireView().findViewById<MaterialButton>(R.id.btnReload).isEnabled = true
        requireView().findViewById<MaterialButton>(R.id.btnReload).visibility = View.VISIBLE
    }

    /**
     * The class is inner so its callbacks can reach the fragment's context and view helpers.
     * filename names the cache file that is written here and read by fileDownload.
     */
    inner class RetrievePDFStream(val filename: String) : AsyncTask<String, Int, Boolean>() {
        override fun onCancelled(result: Boolean?) {
            super.onCancelled(result)
            this.cancel(true)
        }

        /**
         * Runs on the UI thread once for each publishProgress call.
         */
        override fun onProgressUpdate(vararg values: Int?) {
            updateStatus(*values)
            super.onProgressUpdate(*values)
        }

        override fun doInBackground(vararg strings: String?): Boolean? {
            try {
                val file = File(context!!.cacheDir, filename)
                // A file with this name counts as a finished download, so the cached copy is
                // reused without network access.
                if (file.exists()) {
                    return true
                }
                // The output file is created before the length is known; an unknown length closes
                // and deletes it again, so later runs do not treat it as cached.
                val fileOutputStream = FileOutputStream(file)
                val imageUrl = URL(strings[0])
                val urlConnection = imageUrl.openConnection() as HttpURLConnection
                // contentLength is -1 when the server reports no length, which skips the copy loop
                // and returns false.
                val lenghtOfFile = urlConnection.contentLength
                if (lenghtOfFile > -1) {
                    var total:Long = 0
                    var count = 0
                    var storeFile = true
                    val bytes = ByteArray(DEFAULT_BUFFER_SIZE)
                    val inputStream = imageUrl.openStream()
                    val bufferedInputStream = BufferedInputStream(inputStream)
                    while (storeFile) {
                        // read returns -1 at the end of the stream, which ends the loop.
                        count = bufferedInputStream.read(bytes)
                        if (count != -1) {
                            total+=count
                            // The percentage is computed in Long to avoid overflow, so 1048576
                            // read of 4194304 gives 25.
                            val progress = (total * 100 / lenghtOfFile).toInt()
                            fileOutputStream.write(bytes, 0, count)
                            publishProgress(progress, total.toInt(), lenghtOfFile)
                        } else {
                            storeFile = false
                        }
                    }
                    fileOutputStream.flush()
                    fileOutputStream.close()
                    bufferedInputStream.close()
                    urlConnection.disconnect()
                    return true
                }
                fileOutputStream.close()
                file.delete()
                urlConnection.disconnect()
                return false

            } catch (e: IOException) {
                // This runs off the main thread, so the UI update is posted, and context is
                // null-checked because the fragment may already be detached. The task still
                // returns false, so onPostExecute runs afterwards.
                context?.runOnUiThread { errorDone() }
                println("AppDebug Catch Error doInbackbround block" + e.message)
                return false
            }

        }

        override fun onPostExecute(result: Boolean?) {
            // Both true and false results go to fileDownload.
            if (result != null) {
                fileDownload(result, filename)

            }
        }

    }


}
