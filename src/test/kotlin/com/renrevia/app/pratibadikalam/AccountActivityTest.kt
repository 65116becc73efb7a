/*
 * Checks AccountActivity's first sign-in: a subscription expiry is seeded in Firestore, the login
 * button starts StandInSignInActivity, and a successful result is fed back. The test then expects
 * HomeActivity to start, a users document keyed by the email with userEmail set, and the seeded
 * expiry copied into the PratibadiKalam shared preferences.
 */
package com.renrevia.app.pratibadikalam

import android.app.Activity
import android.content.Context
import android.widget.Button
import com.firebase.ui.auth.IdpResponse
import com.firebase.ui.auth.StandInSignInActivity
import com.google.firebase.firestore.FirebaseFirestore
import com.renrevia.app.pratibadikalam.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class AccountActivityTest : AppTest() {
    @Test
    fun aNewUserGetsAProfileAndReachesHomeWithTheExpiryCached() {
        val email = "account-activity@test.example"
        val store = FirebaseFirestore.getInstance()
        store.collection("subscription").document(email).set(mapOf("expiredOn" to "15-08-2031"))
        val activity = Robolectric.buildActivity(AccountActivity::class.java).setup().get()
        activity.findViewById<Button>(R.id.btnLogin).performClick()
        val started = assertStarts(StandInSignInActivity::class.java)
        val user = signIn("Bina Das", email)
        // Delivers RESULT_OK carrying the signed-in user's IdpResponse, as if the sign-in screen
        // had finished.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, IdpResponse.forUser(user).toIntent())
        assertStarts(HomeActivity::class.java)
        waitFor("the profile") { store.collection("users").document(email).get().result.exists() }
        assertEquals(email, store.collection("users").document(email).get().result.get("userEmail"))
        val prefs = context.getSharedPreferences("PratibadiKalam", Context.MODE_PRIVATE)
        assertEquals("15-08-2031", prefs.getString("expiredOn", null))
    }
}
