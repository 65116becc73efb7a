/*
 * Runs a one-year subscription purchase through Razorpay Checkout and records the result in
 * Firestore. On creation the activity preloads Checkout, then builds payment options with the
 * signed-in user's email as prefill and opens the checkout screen. Razorpay reports back through
 * the PaymentResultListener callbacks. On success, the payment and expiry dates are written to the
 * user's subscription document and the user goes to HomeActivity; on failure, a toast shows the
 * error code and another screen is started. Work runs in coroutines on the IO dispatcher and
 * switches to the main thread for toasts.
 */
package com.renrevia.app.pratibadikalam

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.renrevia.app.pratibadikalam.home.HomeActivity
import com.razorpay.Checkout
import com.razorpay.PaymentResultListener
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class PaymentYearlyActivity : AppCompatActivity(), PaymentResultListener {

    /**
     * Parent job for every coroutine launched below; combined with Dispatchers.IO so launched
     * blocks start off the main thread, and toasts are moved to Dispatchers.Main explicitly.
     */
    private var viewModelJob = Job()
    private val coroutineScope = CoroutineScope(viewModelJob + Dispatchers.IO)

    val db = FirebaseFirestore.getInstance()
    var auth: FirebaseAuth = FirebaseAuth.getInstance()

    val TAG = PaymentActivity::class.toString()

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)

        // Loads Checkout resources ahead of time so the open call in startPayment has less work to
        // do.
        Checkout.preload(applicationContext)
        startPayment()
    }

    private fun startPayment() {

        val activity: Activity = this
        coroutineScope.launch {
            val co = Checkout()
            try {
                val options = JSONObject()
                options.put("name", "Protibadi Kalam")
                options.put("description", "")
                options.put("currency", "INR")
                options.put("amount", "46000")

                val auth = FirebaseAuth.getInstance()
                // Without a signed-in user, no prefill is built and the checkout is never opened,
                // so this activity stays on screen.
                if (auth.currentUser != null) {
                    val useremailid = FirebaseAuth.getInstance().currentUser!!.email
                    println("User Email: $useremailid")
                    val preFill = JSONObject()
                    preFill.put("email", useremailid.toString())
                    options.put("prefill", preFill)

                    co.open(activity, options)
                }

            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(
                        activity, "Error in payment: " + e.message,
                        Toast.LENGTH_LONG
                    ).show()
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onPaymentError(errorCode: Int, response: String?) {
        coroutineScope.launch {
            try {
                withContext(Dispatchers.Main) {
                    Toast.makeText(this@PaymentYearlyActivity,
                        "Payment failed $errorCode \n $response",
                        Toast.LENGTH_LONG).show()
                }

                // Redirect to subscription page
                val intent = Intent(this@PaymentYearlyActivity, SubscriptionFragment::class.java)
                startActivity(intent)
                finish()

            } catch (e: Exception) {
                Log.e(TAG, "Exception in onPaymentSuccess", e)
                finish()
            }
        }
    }


    /**
     * Computes today's date and the same day one year on, stores them as lastPaymentDate and
     * expiredOn in a document named by the user's email, then toasts the payment id and moves to
     * HomeActivity.
     */
    override fun onPaymentSuccess(razorpayPaymentId: String?) {
        coroutineScope.launch {
            try {

                val calendar = Calendar.getInstance()
                val sdf = SimpleDateFormat("dd-MM-yyyy")
                val lastPaymentDate: String = sdf.format(calendar.time)

                // Calendar.add advances only the year and keeps the day and month, so expiredOn
                // reads exactly one year after lastPaymentDate in the same dd-MM-yyyy format.
                calendar.add(Calendar.YEAR, 1)
                println("Jane Roe After ${calendar.time}")
                val sdf2 = SimpleDateFormat("dd-MM-yyyy")
                val expiryDate = sdf2.format(calendar.time)

                val updates: MutableMap<String, String> = HashMap()
                updates["lastPaymentDate"] = lastPaymentDate
                updates["expiredOn"] = expiryDate
                Log.d(TAG, " Expired Date:expiredOn")
                val userSubscription =
                    db.collection("subscription").document(auth.currentUser!!.email.toString())
                // get() is asynchronous, so the toast and navigation below run without waiting for
                // this read or for the write made in its listener.
                userSubscription
                    .get()
                    .addOnSuccessListener {
                        // Both branches write the same two keys. A missing document is created
                        // with just those keys, while an existing one is merged so its other
                        // fields are kept.
                        if (!it.exists()) {
                            userSubscription.set(updates) // Document does not exist, create a new one

                        } else {
                            val updatedUpdates: MutableMap<String, String> = HashMap()
                            updatedUpdates["lastPaymentDate"] = lastPaymentDate
                            updatedUpdates["expiredOn"] = expiryDate
                            userSubscription.set(updatedUpdates, SetOptions.merge())
                        }
                    }


                withContext(Dispatchers.Main) {
                    // Make toast and other UI operations on the main thread
                    Toast.makeText(
                        this@PaymentYearlyActivity,
                        "Payment is successful $razorpayPaymentId",
                        Toast.LENGTH_LONG
                    ).show()
                }

                val intent = Intent(this@PaymentYearlyActivity, HomeActivity::class.java)
                startActivity(intent)
                finish()

            } catch (e: Exception) {
                // Any exception in this flow, such as a null current user at the document lookup,
                // is logged and the activity is closed.
                Log.e(TAG, "Exception in onPaymentSuccess", e)
                finish()
            }
        }
    }
}
