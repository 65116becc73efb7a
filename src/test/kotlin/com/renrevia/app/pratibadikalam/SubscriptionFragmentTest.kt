/*
 * Robolectric tests of the subscription destination in HomeActivity. A helper signs in, seeds the
 * users document and an optional subscription document, opens the destination and runs the main
 * looper. status reads the message in txtResult once it starts with the expected words. The cases
 * cover an expiry in the future, today and missing, a signed-out user, the price cards choosing
 * their payment activity, and leaving after a reset.
 */
package com.renrevia.app.pratibadikalam

import android.view.View
import android.widget.TextView
import androidx.navigation.findNavController
import com.google.firebase.firestore.FirebaseFirestore
import com.renrevia.app.pratibadikalam.home.HomeActivity
import java.text.SimpleDateFormat
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class SubscriptionFragmentTest : AppTest() {
    private val store = FirebaseFirestore.getInstance()

    /**
     * Shifts now by whole days in milliseconds. days * 86400000L is computed as a Long, so day(40)
     * is 3,456,000,000 ms ahead without Int overflow.
     */
    private fun day(days: Int) = SimpleDateFormat("dd-MM-yyyy").format(Date(System.currentTimeMillis() + days * 86400000L))

    /**
     * With no email, nobody is signed in. With an email but no expiredOn, the subscription
     * document is not written at all.
     */
    private fun openSubscription(email: String? = null, expiredOn: String? = null): HomeActivity {
        if (email != null) {
            signIn("Reader", email)
            store.collection("users").document(email).set(mapOf("userEmail" to email))
            if (expiredOn != null) store.collection("subscription").document(email).set(mapOf("expiredOn" to expiredOn))
        }
        return Robolectric.buildActivity(HomeActivity::class.java).setup().get().also {
            it.findNavController(R.id.nav_host_fragment).navigate(R.id.subscriptionFragment)
            // Idling the main looper runs the main-thread work queued by navigate, so the fragment
            // is in place before the tests look up its views.
            shadowOf(it.mainLooper).idle()
        }
    }

    /**
     * Returns the whole text, not just the matched start, so callers can check the date that
     * follows it.
     */
    private fun status(activity: HomeActivity, start: String): String {
        val result = activity.findViewById<TextView>(R.id.txtResult)
        waitFor("the status") { result.text.startsWith(start) }
        return result.text.toString()
    }

    @Test
    fun aFutureExpiryIsShownAsTheRenewalDate() {
        val text = status(openSubscription("sub-future@test.example", day(10)), "Your Premium Membership will expire on")
        assertTrue(text.contains(day(10)))
    }

    @Test
    fun leavingDuringTheResetFinishesItAndStopsFollowingTheSubscription() {
        val email = "sub-left@test.example"
        val activity = openSubscription(email, day(10))
        // The view is looked up while the fragment is shown, so after popBackStack the test still
        // holds the old screen's text view.
        val result = activity.findViewById<TextView>(R.id.txtResult)
        status(activity, "Your Premium Membership will expire on")
        shadowOf(activity).clickMenuItem(R.id.action_reset)
        activity.findNavController(R.id.nav_host_fragment).popBackStack()
        waitFor("the reset toast") { ShadowToast.getTextOfLatestToast() == "Your APP has been reset successfully!" }
        // The expiry changes only after the user has left. The old text view must not pick up the
        // day(40) date, which shows the screen no longer follows the document.
        store.collection("subscription").document(email).set(mapOf("expiredOn" to day(40)))
        shadowOf(activity.mainLooper).idle()
        assertFalse(result.text.contains(day(40)))
    }

    @Test
    fun onTheExpiryDayTheSubscriptionHasExpired() {
        // An expiry of day(0), which is today, already counts as expired.
        val text = status(openSubscription("sub-today@test.example", day(0)), "You Subscription has been expired on")
        assertTrue(text.contains(day(0)))
    }

    @Test
    fun withoutASubscriptionTheUserIsANewSubscriber() {
        // The expected start has a leading space, matching the message exactly as the screen must
        // write it.
        assertTrue(status(openSubscription("sub-new@test.example"), " You are our new Subscriber").contains("Please Pay now"))
    }

    @Test
    fun theYearlyCardSetsTheYearlyPriceAndPaysYearly() {
        val activity = openSubscription("sub-yearly@test.example")
        activity.findViewById<View>(R.id.cardView3).performClick()
        // The yearly card must show 460 for 365 days with a 20% discount, and Pay must then start
        // PaymentYearlyActivity.
        assertEquals(listOf("460", "365", "( -20% )"), listOf(R.id.txtTotalAmount, R.id.txtTotalDays, R.id.txtpercent)
            .map { activity.findViewById<TextView>(it).text.toString() })
        activity.findViewById<View>(R.id.btnPay).performClick()
        assertStarts(PaymentYearlyActivity::class.java)
        // Picking cardView2 afterwards must switch Pay back to PaymentActivity, so the choice
        // follows the last card clicked.
        activity.findViewById<View>(R.id.cardView2).performClick()
        activity.findViewById<View>(R.id.btnPay).performClick()
        assertStarts(PaymentActivity::class.java)
    }

    @Test
    fun signedOutTheSubscriptionMovesOnToTheAccount() {
        val activity = openSubscription()
        waitFor("the account screen") {
            activity.findNavController(R.id.nav_host_fragment).currentDestination?.id == R.id.accountFragment
        }
    }
}
