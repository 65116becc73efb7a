/*
 * Exercises AccountFragment inside HomeActivity's navigation graph: a successful sign-in, one
 * failing for lack of network, a cancelled one, and leaving the screen while the reset runs. Each
 * test opens the account destination, usually taps login, then feeds a result back to the started
 * sign-in activity and checks views, Firestore or a toast.
 */
package com.renrevia.app.pratibadikalam

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.findNavController
import com.firebase.ui.auth.ErrorCodes
import com.firebase.ui.auth.FirebaseUiException
import com.firebase.ui.auth.IdpResponse
import com.firebase.ui.auth.StandInSignInActivity
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.FirebaseMessaging
import com.renrevia.app.pratibadikalam.home.HomeActivity
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class AccountFragmentTest : AppTest() {
    private val store = FirebaseFirestore.getInstance()

    // The device creates Picasso's provider (declared in the manifest); Robolectric leaves it to the test.
    @Before
    fun picasso() {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    /**
     * Navigates straight to accountFragment and idles the main looper so the fragment's views
     * exist before btnLogin1 is looked up; login=false leaves the sign-in flow unstarted.
     */
    private fun openAccount(login: Boolean = true) = Robolectric.buildActivity(HomeActivity::class.java).setup().get().also {
        it.findNavController(R.id.nav_host_fragment).navigate(R.id.accountFragment)
        shadowOf(it.mainLooper).idle()
        if (login) it.findViewById<View>(R.id.btnLogin1).performClick()
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Depth-first search under view for a TextView whose text equals the given string; false when
     * no descendant matches.
     */
    private fun shows(view: View, text: String): Boolean = view is TextView && view.text.toString() == text ||
        view is ViewGroup && (0 until view.childCount).any { shows(view.getChildAt(it), text) }

    @Test
    fun signingInShowsTheUserAndStoresTheTokenKeepingTheExpiry() {
        val email = "account-in@test.example"
        val subscription = store.collection("subscription").document(email)
        // Written first so the final check shows that storing the token left the expiry in place.
        subscription.set(mapOf("expiredOn" to "01-01-2031"))
        val activity = openAccount()
        val started = assertStarts(StandInSignInActivity::class.java)
        val user = signIn("Asha Roy", email)
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, IdpResponse.forUser(user).toIntent())
        waitFor("the token in the subscription") { subscription.get().result.get("fcmId") != null }
        assertEquals(FirebaseMessaging.getInstance().token.result, subscription.get().result.get("fcmId"))
        assertEquals("01-01-2031", subscription.get().result.get("expiredOn"))
        // Name and email appear twice, in the fragment's fields and in HomeActivity's account
        // header (userTitle, userEmail).
        assertEquals(listOf("Asha Roy", email, "Asha Roy", email),
            listOf(R.id.txtName, R.id.txtEmail, R.id.userTitle, R.id.userEmail).map { text(activity, it) })
    }

    @Test
    fun aSignInWithoutNetworkSaysSo() {
        val activity = openAccount()
        val started = assertStarts(StandInSignInActivity::class.java)
        // A cancelled result carrying ErrorCodes.NO_NETWORK is the case the fragment must report
        // as No network.
        val response = IdpResponse.from(FirebaseUiException(ErrorCodes.NO_NETWORK))
        shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, response.toIntent())
        waitFor("the snackbar") { shows(activity.window.decorView, "No network") }
    }

    @Test
    fun backingOutOfTheSignInClosesTheProgressDialog() {
        val activity = openAccount()
        // RESULT_CANCELED with no data is what backing out of the sign-in returns; the newest
        // dialog, the progress dialog, must then be closed.
        shadowOf(activity).receiveResult(assertStarts(StandInSignInActivity::class.java), Activity.RESULT_CANCELED, null)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun leavingTheAccountDuringTheResetStillFinishesIt() {
        val activity = openAccount(login = false)
        shadowOf(activity).clickMenuItem(R.id.action_reset)
        // The fragment is popped right after the reset starts, so the toast must still appear once
        // the fragment is gone.
        activity.findNavController(R.id.nav_host_fragment).popBackStack()
        waitFor("the reset toast") { ShadowToast.getTextOfLatestToast() == "Your APP has been reset successfully!" }
    }
}
