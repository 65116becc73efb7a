/*
 * Robolectric test of the reset button on SubscriptionActivity: it must sign the user out, empty
 * the PratibadiKalam prefs and start AccountActivity.
 */
package com.renrevia.app.pratibadikalam

import android.content.Context
import android.view.View
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class SubscriptionActivityTest : AppTest() {
    @Test
    fun resetSignsOutClearsThePrefsAndOpensTheAccount() {
        signIn("Chandra Sen", "reset@test.example")
        val prefs = context.getSharedPreferences("PratibadiKalam", Context.MODE_PRIVATE)
        // A value is written first, so empty prefs afterwards show that they were cleared, not
        // merely never filled.
        prefs.edit().putString("expiredOn", "01-01-2031").commit()
        val activity = Robolectric.buildActivity(SubscriptionActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.resetButton).performClick()
        assertStarts(AccountActivity::class.java)
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertTrue(prefs.all.isEmpty())
    }
}
