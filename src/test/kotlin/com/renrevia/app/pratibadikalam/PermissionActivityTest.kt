/*
 * Robolectric test of the consent screen. The expandable list must hold 10 groups, and the verify
 * button must be enabled only while agree is checked. Clicking verify after agreeing must start
 * HomeActivity and finish the consent screen.
 */
package com.renrevia.app.pratibadikalam

import android.widget.Button
import android.widget.ExpandableListView
import android.widget.RadioButton
import com.renrevia.app.pratibadikalam.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class PermissionActivityTest : AppTest() {

    @Test
    fun verifyOpensHomeOnlyWhileAgreed() {
        val activity = Robolectric.buildActivity(PermissionActivity::class.java).setup().get()
        assertEquals(10, activity.findViewById<ExpandableListView>(R.id.expandableListView).expandableListAdapter.groupCount)
        val verify = activity.findViewById<Button>(R.id.buttonVerify)
        assertFalse(verify.isEnabled)

        activity.findViewById<RadioButton>(R.id.radio_agree).performClick()
        assertTrue(verify.isEnabled)
        // Switching back to disagree must disable the button again, so the button follows the
        // current choice and not just the first agree.
        activity.findViewById<RadioButton>(R.id.radio_disagree).performClick()
        assertFalse(verify.isEnabled)

        activity.findViewById<RadioButton>(R.id.radio_agree).performClick()
        verify.performClick()
        assertStarts(HomeActivity::class.java)
        assertTrue(activity.isFinishing)
    }
}
