/*
 * Robolectric tests of the online-news destination in HomeActivity's navigation graph. Each test
 * starts HomeActivity, navigates to onlineNewsFragment and checks where navigation ends up. A
 * signed-in reader whose mobile number is in the UserDetails prefs goes back to homeFragment when
 * the reward stored under that number expires today or is missing. A signed-out user goes to
 * accountFragment.
 */
package com.renrevia.app.pratibadikalam

import android.content.Context
import androidx.navigation.findNavController
import com.google.firebase.firestore.FirebaseFirestore
import com.renrevia.app.pratibadikalam.home.HomeActivity
import java.text.SimpleDateFormat
import java.util.Date
import org.junit.Test
import org.robolectric.Robolectric

class OnlineNewsFragmentTest : AppTest() {

    private fun openOnlineNews(): HomeActivity {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        activity.findNavController(R.id.nav_host_fragment).navigate(R.id.onlineNewsFragment)
        return activity
    }

    private fun HomeActivity.destination() = findNavController(R.id.nav_host_fragment).currentDestination?.id

    /**
     * The number is written with commit, which saves synchronously, so it is in the prefs before
     * the activity starts. The rewards document in the tests is keyed by the same number.
     */
    private fun registerPhone(phone: String) {
        signIn("Reader", "reward@test.example")
        FirebaseFirestore.getInstance().collection("users").document("reward@test.example").set(mapOf("userEmail" to "reward@test.example"))
        context.getSharedPreferences("UserDetails", Context.MODE_PRIVATE).edit().putString("mobileNumber", phone).commit()
    }

    @Test
    fun anExpiredRewardLeavesForHome() {
        registerPhone("9000000001")
        // The reward expires today, in dd-MM-yyyy, so an expiry on the current day already counts
        // as expired.
        FirebaseFirestore.getInstance().collection("rewards").document("9000000001")
            .set(mapOf("expiredOn" to SimpleDateFormat("dd-MM-yyyy").format(Date())))
        val activity = openOnlineNews()
        waitFor("home") { activity.destination() == R.id.homeFragment }
    }

    @Test
    fun withoutARewardItLeavesForHome() {
        registerPhone("9000000002")
        val activity = openOnlineNews()
        waitFor("home") { activity.destination() == R.id.homeFragment }
    }

    @Test
    fun signedOutItGoesToTheAccount() {
        val activity = openOnlineNews()
        waitFor("the account screen") { activity.destination() == R.id.accountFragment }
    }
}
