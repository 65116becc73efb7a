/*
 * Robolectric tests of HomeActivity's home screen, with Papers publishing or withdrawing a paper
 * on the test server. They check today's page count and publish date, and the pages saved in
 * NewsDatabase under the dd-MMM-yyyy day key. They also check that a second load on the same day
 * still works after the paper is withdrawn, and the not-yet-published state. What the paper button
 * does depends on the user: signed out opens PaymentActivity, an active subscriber opens
 * PageActivity, and an expired or undated subscription shows a subscribe dialog. The back button,
 * reset, feedback and menu destinations are covered last.
 */
package com.renrevia.app.pratibadikalam.home

import android.content.Intent
import android.net.Uri
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.findNavController
import com.crowdfire.cfalertdialog.CFAlertDialog
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.renrevia.app.pratibadikalam.AppTest
import com.renrevia.app.pratibadikalam.PaymentActivity
import com.renrevia.app.pratibadikalam.Papers
import com.renrevia.app.pratibadikalam.R
import com.renrevia.app.pratibadikalam.database.NewsDatabase
import com.renrevia.app.pratibadikalam.pages.PageActivity
import java.text.SimpleDateFormat
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class HomeActivityTest : AppTest() {
    private val store = FirebaseFirestore.getInstance()

    private fun startHome() = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

    /**
     * The same millisecond arithmetic as elsewhere: expiringOn(5) is now plus 432,000,000 ms,
     * formatted as dd-MM-yyyy.
     */
    private fun expiringOn(days: Int): String =
        SimpleDateFormat("dd-MM-yyyy").format(Date(System.currentTimeMillis() + days * 86400000L))

    /**
     * A null expiredOn still writes the subscription document, only empty, so this case differs
     * from having no document at all.
     */
    private fun subscriber(email: String, expiredOn: String?) {
        signIn("Reader", email)
        store.collection("users").document(email).set(mapOf("userEmail" to email))
        store.collection("subscription").document(email).set(if (expiredOn == null) mapOf() else mapOf("expiredOn" to expiredOn))
    }

    /**
     * The click listener is not set at once, so the test waits for it. performClick without a
     * listener does nothing and returns false.
     */
    private fun readyButton(activity: HomeActivity): ImageView {
        val button = activity.findViewById<ImageView>(R.id.btnks)
        waitFor("the paper button's listener") { shadowOf(button).onClickListener != null }
        return button
    }

    @Test
    fun showsTodaysPaperFromTheServerAndStoresItsPages() {
        Papers.publish(Date())
        val activity = startHome()
        waitFor("the page count") { activity.findViewById<TextView>(R.id.txtPageNoKs).text.toString() == "3" }
        // The publish date shows as dd/MM/yyyy on screen, while the stored pages are keyed by
        // dd-MMM-yyyy, so the two formats must not be mixed.
        assertEquals(SimpleDateFormat("dd/MM/yyyy").format(Date()), activity.findViewById<TextView>(R.id.txtPubDateKs).text.toString())
        val today = SimpleDateFormat("dd-MMM-yyyy").format(Date())
        // Pages are looked up by the day string and the paper name, and must come back as 1, 2, 3
        // in order.
        val pages = io { NewsDatabase.getInstance(context).newsDao.getPaperPages(today, "PratibadiKalam") }
        assertEquals(listOf(1, 2, 3), pages.map { it.page })
    }

    @Test
    fun theSecondLoadOfTheDayReadsTheCachedStatus() {
        Papers.publish(Date())
        val first = startHome()
        waitFor("the page count") { first.findViewById<TextView>(R.id.txtPageNoKs).text.toString() == "3" }
        // With the paper withdrawn from the server, the second screen can only show 3 by reading
        // what the first load kept.
        Papers.withdrawAll()
        val second = startHome()
        waitFor("the cached page count") { second.findViewById<TextView>(R.id.txtPageNoKs).text.toString() == "3" }
    }

    @Test
    fun withoutTodaysPaperTheStatusSaysNotYetPublished() {
        val activity = startHome()
        waitFor("the status") {
            activity.findViewById<TextView>(R.id.txtPubDateKs).text.toString() == "Today's newspaper not yet Published"
        }
        // The page count must read 0 when nothing is published.
        assertEquals("0", activity.findViewById<TextView>(R.id.txtPageNoKs).text.toString())
    }

    @Test
    fun signedOutThePaperButtonOpensPayment() {
        startHome().findViewById<ImageView>(R.id.btnks).performClick()
        assertStarts(PaymentActivity::class.java)
    }

    @Test
    fun anActiveSubscriberOpensTheReader() {
        subscriber("active@test.example", expiringOn(5))
        readyButton(startHome()).performClick()
        val intent = assertStarts(PageActivity::class.java)
        assertEquals("PratibadiKalam", intent.getStringExtra("paperName"))
        // nightMode is passed as the string "false", not as a boolean extra.
        assertEquals("false", intent.getStringExtra("nightMode"))
    }

    @Test
    fun onTheExpiryDayTheSubscribeDialogLeadsToTheSubscriptionPage() {
        subscriber("expired@test.example", expiringOn(0))
        val activity = startHome()
        readyButton(activity).performClick()
        waitFor("the subscribe dialog") { ShadowDialog.getLatestDialog() is CFAlertDialog }
        // The click itself starts nothing; only the dialog's Pay button leads on, to the
        // subscription destination.
        assertNull(shadowOf(context).nextStartedActivity)
        dialogButton("Pay").performClick()
        waitFor("the subscription page") {
            activity.findNavController(R.id.nav_host_fragment).currentDestination?.id == R.id.subscriptionFragment
        }
    }

    @Test
    fun aSubscriberWithoutExpiryGetsTheSubscribeDialog() {
        subscriber("new@test.example", null)
        readyButton(startHome()).performClick()
        waitFor("the subscribe dialog") { ShadowDialog.getLatestDialog() is CFAlertDialog }
    }

    @Test
    fun withoutAProfileTheUserIsSignedOutAndSentToTheAccount() {
        signIn("Reader", "noprofile@test.example")
        val activity = startHome()
        waitFor("the account screen") {
            activity.findNavController(R.id.nav_host_fragment).currentDestination?.id == R.id.accountFragment
        }
        // The user is signed out as well as redirected, so currentUser is null afterwards.
        assertNull(FirebaseAuth.getInstance().currentUser)
    }

    @Test
    fun backAsksBeforeLeavingAndYesCloses() {
        val activity = startHome()
        activity.onBackPressed()
        waitFor("the exit dialog") { ShadowDialog.getLatestDialog() is CFAlertDialog }
        assertTrue(!activity.isFinishing)
        dialogButton("No").performClick()
        assertTrue(!activity.isFinishing)
        activity.onBackPressed()
        // The latest dialog is already a CFAlertDialog from the first press, so this wait checks
        // isShowing to see the second dialog open.
        waitFor("the exit dialog") { ShadowDialog.getLatestDialog().isShowing }
        dialogButton("Yes").performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theResetItemClearsTheStoredPagesAndReloadsTheStatus() {
        Papers.publish(Date())
        val activity = startHome()
        waitFor("the page count") { activity.findViewById<TextView>(R.id.txtPageNoKs).text.toString() == "3" }
        // Blanking the count first means the later wait for 3 can only pass once the status has
        // been reloaded after the reset.
        activity.findViewById<TextView>(R.id.txtPageNoKs).text = ""
        shadowOf(activity).clickMenuItem(R.id.action_reset)
        waitFor("the reset toast") { ShadowToast.getTextOfLatestToast() == "Your APP has been reset successfully!" }
        val today = SimpleDateFormat("dd-MMM-yyyy").format(Date())
        // Today's pages must already be gone from the database when the reset toast appears.
        assertTrue(io { NewsDatabase.getInstance(context).newsDao.getPaperPages(today, "PratibadiKalam") }.isEmpty())
        waitFor("the reloaded page count") { activity.findViewById<TextView>(R.id.txtPageNoKs).text.toString() == "3" }
    }

    @Test
    fun theFeedbackItemAsksThenOffersAnEmailWithTheDeviceDetails() {
        val activity = startHome()
        shadowOf(activity).clickMenuItem(R.id.btnFeedback)
        waitFor("the options dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        // Not Really must lead to the feedback prompt, and Yes Please! to a SENDTO email intent.
        dialogButton("Not Really").performClick()
        waitFor("the feedback prompt") { ShadowDialog.getLatestDialog()?.isShowing == true }
        dialogButton("Yes Please!").performClick()
        val email = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, email.action)
        // The mailto data is percent-encoded, so it is decoded before the test looks for the API
        // level line of the device details.
        assertTrue(Uri.decode(email.dataString).contains("API Level: "))
    }

    @Test
    fun aMenuDestinationOpensItsScreen() {
        val activity = startHome()
        // A menu item whose id is a navigation destination must open that destination directly.
        shadowOf(activity).clickMenuItem(R.id.accountFragment)
        assertEquals(R.id.accountFragment, activity.findNavController(R.id.nav_host_fragment).currentDestination?.id)
    }
}
