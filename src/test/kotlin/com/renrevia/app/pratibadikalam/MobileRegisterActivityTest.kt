/*
 * Checks MobileRegisterActivity's form: register fills the name and phone fields and taps send
 * verification, then each test inspects the field errors, the UserDetails preferences, the
 * Firestore rewards collection and the next started activity.
 */
package com.renrevia.app.pratibadikalam

import android.content.Context
import android.widget.EditText
import com.google.firebase.firestore.FirebaseFirestore
import com.renrevia.app.pratibadikalam.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class MobileRegisterActivityTest : AppTest() {
    private val rewards = FirebaseFirestore.getInstance().collection("rewards")

    private fun register(name: String, phone: String): MobileRegisterActivity {
        val activity = Robolectric.buildActivity(MobileRegisterActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.TextPersonName).setText(name)
        activity.findViewById<EditText>(R.id.edit_text_phone).setText(phone)
        activity.findViewById<android.view.View>(R.id.button_send_verification).performClick()
        return activity
    }

    @Test
    fun aNineDigitPhoneShowsThePhoneErrorAndSavesNothing() {
        // Nine digits, one short of the ten in the valid case: only the phone field gets an error,
        // and nothing is stored, written or started.
        val activity = register("Asha", "987654321")
        assertNotNull(activity.findViewById<EditText>(R.id.edit_text_phone).error)
        assertNull(activity.findViewById<EditText>(R.id.TextPersonName).error)
        assertNull(activity.getSharedPreferences("UserDetails", Context.MODE_PRIVATE).getString("mobileNumber", null))
        assertFalse(rewards.document("987654321").get().result.exists())
        assertNull(shadowOf(context).nextStartedActivity)
    }

    @Test
    fun aValidPhoneIsSavedAndMergedIntoItsRewardsThenHomeOpens() {
        // A rewards document already holding coins shows that registration merges the name in
        // without dropping existing fields.
        rewards.document("9876543210").set(mapOf("coins" to "5"))
        val activity = register("Asha", "9876543210")
        assertStarts(HomeActivity::class.java)
        assertEquals("9876543210", activity.getSharedPreferences("UserDetails", Context.MODE_PRIVATE).getString("mobileNumber", null))
        // Polled because the Firestore merge may land after HomeActivity has started and the
        // preference is set.
        waitFor("the rewards document") { rewards.document("9876543210").get().result.getString("name") == "Asha" }
        assertEquals("5", rewards.document("9876543210").get().result.getString("coins"))
    }
}
