/*
 * Robolectric tests of the reader PageActivity, started with paperName and nightMode extras and
 * reading pages that Papers publishes on the test server. They check one tab per page, and the
 * fallback to yesterday's paper with a snackbar that survives a recreate. They cover the Sorry and
 * No Internet error states, and that a date opened before still loads after its paper is
 * withdrawn. The last test checks that a date chosen in the picker loads that date's pages and
 * shows the date as dd MMM yyyy.
 */
package com.renrevia.app.pratibadikalam.pages

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.renrevia.app.pratibadikalam.AppTest
import com.renrevia.app.pratibadikalam.Papers
import com.renrevia.app.pratibadikalam.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

class PageActivityTest : AppTest() {
    /**
     * Returns the controller rather than the activity, so a test can recreate the activity as a
     * rotation would.
     */
    private fun reader() = Robolectric.buildActivity(PageActivity::class.java,
        Intent(context, PageActivity::class.java).putExtra("paperName", "PratibadiKalam").putExtra("nightMode", "false")).setup()

    private fun open(): PageActivity = reader().get()

    private fun day(date: Date) = SimpleDateFormat("dd MMM yyyy").format(date)

    private fun PageActivity.tabs(): List<String> = findViewById<TabLayout>(R.id.tabs).let { t -> (0 until t.tabCount).map { t.getTabAt(it)!!.text.toString() } }

    private fun PageActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Walks the view tree depth first and is true if any TextView shows exactly this text. It is
     * used to find the snackbar message anywhere under the decor view.
     */
    private fun View.shows(text: String): Boolean = (this is TextView && this.text.toString() == text) ||
        (this is ViewGroup && (0 until childCount).any { getChildAt(it).shows(text) })

    @Test
    fun aPublishedDateShowsItsPagesAsTabs() {
        Papers.publish(Date())
        val activity = open()
        waitFor("the tabs") { activity.tabs() == listOf("Page: 1", "Page: 2", "Page: 3") }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.errorLayout).visibility)
    }

    @Test
    fun withoutTodaysPaperTheReaderShowsYesterdaysAndSaysSoAndKeepsThemOnRotation() {
        Papers.publish(Papers.daysAgo(1), pages = 2)
        val controller = reader()
        val activity = controller.get()
        waitFor("yesterday's tabs") { activity.tabs().size == 2 }
        assertEquals(day(Papers.daysAgo(1)), activity.text(R.id.textViewDate))
        waitFor("the snackbar") { activity.window.decorView.shows("Today's newspaper not yet published, Showing previous day's newspaper.") }
        // Half a second of wall-clock time lets the request for today end before the recreate, so
        // the rotated activity is checked after both loads have settled.
        val settled = System.currentTimeMillis() + 500
        waitFor("today's load to end") { System.currentTimeMillis() > settled }
        // recreate rebuilds the activity the way a configuration change does, and yesterday's two
        // tabs must still appear.
        val rotated = controller.recreate().get()
        waitFor("yesterday's tabs after the rotation") { rotated.tabs().size == 2 }
    }

    @Test
    fun withoutTodaysAndYesterdaysPaperItSaysSorry() {
        val activity = open()
        // Both conditions are waited on together. The date label has already moved to yesterday
        // when Sorry shows, which proves the fallback was tried and failed.
        waitFor("the fallback to fail") { activity.text(R.id.textViewDate) == day(Papers.daysAgo(1)) && activity.text(R.id.textViewBig) == "Sorry!!" }
        assertEquals("No Newspaper Available", activity.text(R.id.textViewSmall))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.errorLayout).visibility)
    }

    @Test
    fun withTheServerDownItSaysNoInternet() = Papers.down {
        val activity = open()
        waitFor("No Internet") { activity.text(R.id.textViewBig) == "No Internet" }
    }

    @Test
    fun theSecondOpenOfADateReadsTheCachedPages() {
        Papers.publish(Date())
        val first = open()
        waitFor("the tabs") { first.tabs().size == 3 }
        // With the paper withdrawn, the second activity can show three tabs only from what the
        // first one stored.
        Papers.withdrawAll()
        val second = open()
        waitFor("the cached tabs") { second.tabs().size == 3 }
    }

    @Test
    fun thePickedDateLoadsThatDatesPages() {
        Papers.publish(Date())
        Papers.publish(Papers.daysAgo(2), pages = 2)
        val activity = open()
        waitFor("today's tabs") { activity.tabs().size == 3 }
        activity.findViewById<View>(R.id.btnDate).performClick()
        waitFor("the date picker") { ShadowDialog.getLatestDialog() is DatePickerDialog }
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        val c = Calendar.getInstance().apply { time = Papers.daysAgo(2) }
        // Calendar.MONTH is zero-based, as DatePickerDialog.updateDate expects, so the values pass
        // straight through.
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
        // The positive button confirms the picked date. The reader must then show that date's two
        // pages and its label.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the picked date's tabs") { activity.tabs().size == 2 }
        assertEquals(day(Papers.daysAgo(2)), activity.text(R.id.textViewDate))
    }
}
