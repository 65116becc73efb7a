/*
 * Robolectric tests of SplashScreen. It must start HomeActivity and store the messaging token
 * under fcmToken in the PratibadiKalam prefs. It must copy a signed-in user's name from the users
 * document into those prefs. When the remote version code is newer, it must hold back the home
 * screen and show an update dialog: confirm opens the store listing and cancel finishes the
 * activity.
 */
package com.renrevia.app.pratibadikalam

import android.content.Context
import android.widget.TextView
import cn.pedant.SweetAlert.SweetAlertDialog
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.renrevia.app.pratibadikalam.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class SplashScreenTest : AppTest() {

    @Test
    fun afterTheDelayHomeOpensAndTheTokenIsStored() {
        val activity = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        assertStarts(HomeActivity::class.java)
        val prefs = activity.getSharedPreferences("PratibadiKalam", Context.MODE_PRIVATE)
        val token = FirebaseMessaging.getInstance().token.result
        waitFor("the token in prefs") { prefs.getString("fcmToken", null) == token }
    }

    @Test
    fun aStoredProfileKeepsItsNameInThePrefs() {
        val email = "splash-user@test.example"
        signIn("Asha Roy", email)
        // The profile's name field is called PratibadiKalam, like the prefs file, and its value
        // must appear under the same key in the prefs.
        FirebaseFirestore.getInstance().collection("users").document(email).set(mapOf("userEmail" to email,
            "PratibadiKalam" to "Asha Roy", "userPhoneNumber" to "", "userProfileURL" to "", "fcmToken" to ""))
        val activity = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        // getCurrentUser is a suspend function, so runBlocking runs it to completion on the test
        // thread before the prefs are checked.
        runBlocking { activity.getCurrentUser() }
        val prefs = activity.getSharedPreferences("PratibadiKalam", Context.MODE_PRIVATE)
        waitFor("the stored name") { prefs.getString("PratibadiKalam", null) == "Asha Roy" }
    }

    @Test
    fun aNewerRemoteVersionShowsTheUpdateDialog() {
        // serverValues is static state shared by every test in the run. The finally block
        // therefore puts "1" back even when an assertion fails.
        FirebaseRemoteConfig.serverValues["ANDROID_LATEST_VERSION_CODE"] = "2"
        try {
            val activity = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
            waitFor("the update dialog") { ShadowDialog.getLatestDialog() is SweetAlertDialog }
            val dialog = ShadowDialog.getLatestDialog()
            assertEquals("New Updates available on Google PlayStore",
                dialog.findViewById<TextView>(R.id.title_text).text.toString())
            // No activity may start while the dialog is up, so the home screen must wait for the
            // user's choice.
            assertNull(shadowOf(context).nextStartedActivity)

            dialog.findViewById<TextView>(R.id.confirm_button).performClick()
            // The market URI carries the app's package name, so confirming opens this app's own
            // store page.
            assertEquals("market://details?id=com.renrevia.app.pratibadikalam",
                shadowOf(context).nextStartedActivity.data.toString())
            dialog.findViewById<TextView>(R.id.cancel_button).performClick()
            assertTrue(activity.isFinishing)
        } finally {
            FirebaseRemoteConfig.serverValues["ANDROID_LATEST_VERSION_CODE"] = "1"
        }
    }
}
