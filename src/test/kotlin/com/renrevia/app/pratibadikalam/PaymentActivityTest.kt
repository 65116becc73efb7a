/*
 * Robolectric tests of the two checkout activities. They call the payment callbacks directly and
 * read back the subscription document keyed by the signed-in email. A failed checkout must show a
 * toast, close the screen and write no document. onPaymentSuccess must set expiredOn to today plus
 * 30 days (PaymentActivity) or one year (PaymentYearlyActivity), set lastPaymentDate to today,
 * keep unrelated fields such as fcmId and start HomeActivity.
 */
package com.renrevia.app.pratibadikalam

import com.google.firebase.firestore.FirebaseFirestore
import com.renrevia.app.pratibadikalam.home.HomeActivity
import java.text.SimpleDateFormat
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class PaymentActivityTest : AppTest() {
    private val store = FirebaseFirestore.getInstance()

    /**
     * Formats today, moved by amount units of a Calendar field, as dd-MM-yyyy. Calendar.add
     * carries over the ends of months and years, so adding 30 days late in a month lands in the
     * next one.
     */
    private fun dayIn(field: Int, amount: Int): String =
        SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().apply { add(field, amount) }.time)

    /**
     * Drains Robolectric's queue of started intents until it returns null, so each call sees only
     * intents started since the last call. Every queued intent must name a component, or the !!
     * throws.
     */
    private fun startedTargets(): List<String> =
        generateSequence { shadowOf(context).nextStartedActivity }.map { it.component!!.className }.toList()

    @Test
    fun anUnpaidCheckoutFailsAndWritesNothing() {
        signIn("Payer", "unpaid@test.example")
        val activity = Robolectric.buildActivity(PaymentActivity::class.java).setup().get()
        waitFor("the failure toast") { ShadowToast.getTextOfLatestToast()?.startsWith("Payment failed") == true }
        waitFor("the payment screen to close") { activity.isFinishing }
        assertFalse(store.collection("subscription").document("unpaid@test.example").get().result.exists())
    }

    @Test
    fun aMonthlyPaymentMovesTheExpiryThirtyDaysOnAndKeepsTheOtherFields() {
        signIn("Payer", "monthly@test.example")
        val doc = store.collection("subscription").document("monthly@test.example")
        // The old expiry is in the past and fcmId is unrelated. So the test shows that the new
        // expiry counts from today, and that the update does not replace the whole document.
        doc.set(mapOf("expiredOn" to "01-01-2020", "fcmId" to "token-1"))
        val activity = Robolectric.buildActivity(PaymentActivity::class.java).setup().get()
        activity.onPaymentSuccess("pay_monthly")
        waitFor("the new expiry") { doc.get().result.getString("expiredOn") == dayIn(Calendar.DAY_OF_MONTH, 30) }
        assertEquals("token-1", doc.get().result.getString("fcmId"))
        assertEquals(dayIn(Calendar.DAY_OF_MONTH, 0), doc.get().result.getString("lastPaymentDate"))
        waitFor("home") { HomeActivity::class.java.name in startedTargets() }
    }

    @Test
    fun aYearlyPaymentCreatesTheSubscriptionForAYear() {
        signIn("Payer", "yearly@test.example")
        val doc = store.collection("subscription").document("yearly@test.example")
        val activity = Robolectric.buildActivity(PaymentYearlyActivity::class.java).setup().get()
        activity.onPaymentSuccess("pay_yearly")
        waitFor("the new expiry") { doc.get().result.getString("expiredOn") == dayIn(Calendar.YEAR, 1) }
        waitFor("home") { HomeActivity::class.java.name in startedTargets() }
        assertTrue(activity.isFinishing)
    }
}
