/*
 * Walks OnBoardActivity's intro pager: next advances one slide per tap, a tap on the last slide or
 * on skip opens PermissionActivity, and a signed-in user is sent to SplashScreen instead.
 */
package com.renrevia.app.pratibadikalam

import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class OnBoardActivityTest : AppTest() {

    @Test
    fun nextPagesThroughTheSlidesThenOpensTheAgreement() {
        val activity = Robolectric.buildActivity(OnBoardActivity::class.java).setup().get()
        val pager = activity.findViewById<ViewPager2>(R.id.introSliderViewPager)
        // Four taps from slide 0 reach index 4; the fifth tap then leaves the pager instead of
        // advancing.
        repeat(4) { activity.findViewById<TextView>(R.id.buttonNext).performClick() }
        assertEquals(4, pager.currentItem)
        activity.findViewById<TextView>(R.id.buttonNext).performClick()
        assertStarts(PermissionActivity::class.java)
    }

    @Test
    fun skipOpensTheAgreementAtOnce() {
        val activity = Robolectric.buildActivity(OnBoardActivity::class.java).setup().get()
        activity.findViewById<TextView>(R.id.textView).performClick()
        assertStarts(PermissionActivity::class.java)
    }

    @Test
    fun aSignedInUserGoesToTheSplashScreen() {
        // Signed in before the activity is built, so its start-up check already sees the user.
        signIn("Reader", "onboard@test.example")
        Robolectric.buildActivity(OnBoardActivity::class.java).setup()
        assertStarts(SplashScreen::class.java)
    }
}
