/*
 * Robolectric tests of PageFragment. A page opened through PageActivity must become visible in
 * pdfView and leave a non-empty page-1.pdf in the cache folder. A fragment destroyed before its
 * view exists must not throw. A failed download must show OOPS!! with a reload button.
 */
package com.renrevia.app.pratibadikalam.pages

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import com.renrevia.app.pratibadikalam.AppTest
import com.renrevia.app.pratibadikalam.Papers
import com.renrevia.app.pratibadikalam.R
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class PageFragmentTest : AppTest() {
    @Test
    fun thePageIsDownloadedAndShown() {
        Papers.publish(Date(), pages = 1)
        val activity = Robolectric.buildActivity(PageActivity::class.java,
            Intent(context, PageActivity::class.java).putExtra("paperName", "PratibadiKalam").putExtra("nightMode", "false")).setup().get()
        waitFor("the page") { activity.findViewById<View>(R.id.pdfView)?.visibility == View.VISIBLE }
        assertTrue(File(context.cacheDir, "page-1.pdf").length() > 0)
    }

    @Test
    fun aPageLeftBeforeItsViewIsMadeIsDestroyedQuietly() {
        // The activity is only created, so the fragment added here never gets its view before
        // destroy. The test has no assertion and passes if nothing throws.
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).create()
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, PageFragment()).commitNow()
        controller.destroy()
    }

    @Test
    fun aFailedDownloadOffersAReload() {
        // No paper is published in this test, so downloading this page URL from the test server
        // fails.
        val url = "http://localhost:${Papers.port}/papers/PratibadiKalam/" + SimpleDateFormat("yyyy-MM-dd").format(Date()) + "/page-1.pdf"
        val fragment = PageFragment().apply {
            // The page URL is passed under the Text key, along with the paper name, night mode and
            // dateToday.
            arguments = bundleOf("paperName" to "PratibadiKalam", "nightMode" to "false", "Text" to url, "dateToday" to "today")
        }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        waitFor("the error") { activity.findViewById<TextView>(R.id.text_view).text.toString() == "OOPS!!" }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btnReload).visibility)
    }
}
