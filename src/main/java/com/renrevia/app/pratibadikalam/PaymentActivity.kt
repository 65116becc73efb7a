/*
 * Runs a payment screen with no layout. It opens Razorpay checkout right away, with a fixed amount
 * and the signed-in user's email prefilled. Razorpay reports the result through this activity's
 * PaymentResultListener callbacks. On success, today's date and the date 30 days later are written
 * to a "subscription" Firestore document keyed by the user's email, and the user is sent to
 * HomeActivity. All work is launched on Dispatchers.IO, and each toast switches to Main first.
 * Helper methods copy subscription and user fields between Firestore and the "PratibadiKalam"
 * shared preferences.
 */
package com.renrevia.app.pratibadikalam

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.renrevia.app.pratibadikalam.home.HomeActivity
import com.razorpay.Checkout
import com.razorpay.PaymentResultListener

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

class PaymentActivity :  AppCompatActivity(), PaymentResultListener {

    /**
     * Every coroutine launched from coroutineScope is a child of this job, so cancelling it would
     * stop them all.
     */
    private var viewModelJob: CompletableJob = Job()
    private val coroutineScope = CoroutineScope(viewModelJob + Dispatchers.IO)

    val db: FirebaseFirestore = FirebaseFirestore.getInstance()
    var auth: FirebaseAuth = FirebaseAuth.getInstance()

    /**
     * The class reference's toString, so the tag reads "class " followed by the fully qualified
     * name.
     */
    val TAG = PaymentActivity::class.toString()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Preloading here lets the checkout that startPayment opens show up sooner.
        Checkout.preload(applicationContext)
        // No layout; the Razorpay checkout is opened right away
        startPayment();
    }

    private fun startPayment() {
        coroutineScope.launch {

                val checkout = Checkout()

                // Any exception while building the options or opening checkout is shown to the
                // user as a toast on the main thread.
                try {
                    val options = JSONObject()
                    options.put("name", "Protibadi Kalam")
                    options.put("description", "")
                    options.put("currency", "INR")
                    // 4800 paise is 48.00 INR.
                    options.put("amount", "4800");//pass amount in currency subunits
                    val instance = FirebaseAuth.getInstance()
                    val currentUser = instance!!.currentUser
                    // With no signed-in user, checkout is never opened and nothing is shown.
                    if (currentUser != null) {
                        val email = currentUser.email
                        println("User Email: $email")
                        val prefill = JSONObject()
                        // A null email becomes the text "null" through toString.
                        prefill.put("email", email.toString())
                        options.put("prefill", prefill)
                        // The outcome arrives later in onPaymentSuccess or onPaymentError on this
                        // activity.
                        checkout.open(this@PaymentActivity, options)
                    }
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) {
                        Toast.makeText(this@PaymentActivity, "Error in payment: " + e.message, Toast.LENGTH_LONG).show()
                        e.printStackTrace()
                    }
                }

        }

    }

    /**
     * errorCode and response come from Razorpay and are only shown in the toast. Nothing is
     * written to Firestore on failure.
     */
    override fun onPaymentError(errorCode: Int, response: String?) {
        coroutineScope.launch {
            try {
                withContext(Dispatchers.Main) {
                    Toast.makeText(this@PaymentActivity, "Payment failed $errorCode \n $response", Toast.LENGTH_LONG).show()
                }

                val intent = Intent(this@PaymentActivity, SubscriptionFragment::class.java)
                startActivity(intent)
                // Finishing removes this layout-less screen from the back stack.
                finish()
            } catch (e: Exception) {
                Log.e(TAG, "Exception in onPaymentSuccess", e)
                finish()
            }
        }
    }


    /**
     * The payment id is only shown in the toast and is not stored.
     */
    override fun onPaymentSuccess(razorpayPaymentId: String?) {

        coroutineScope.launch {
            try {
                val calendar = Calendar.getInstance()
                val simpleDateFormat = SimpleDateFormat("dd-MM-yyyy")
                // currentDate is taken before calendar.add changes the same Calendar in place.
                val currentDate: String = simpleDateFormat.format(calendar.time)

                // Subscription runs for 30 days from today
                calendar.add(Calendar.DAY_OF_MONTH, 30)
                println("Dana Reyes After ${calendar.time}")

                val expired = calendar.time
                val newdate = SimpleDateFormat("dd-MM-yyyy").format(expired)


                val subscriptionDate: MutableMap<String, String> = HashMap()
                subscriptionDate.put("lastPaymentDate", currentDate)
                subscriptionDate.put("expiredOn", newdate)
                Log.d(TAG, " Expired Date:expiredOn")

                // The document id is the signed-in user's email. If no user is signed in, the !!
                // throws and the catch below finishes the activity.
                val tokenRef =     db.collection("subscription").document(auth.currentUser!!.email.toString())
                 // The read is asynchronous. The toast, navigation and finish below do not wait
                 // for this listener or for the write.
                 tokenRef.get().addOnSuccessListener(OnSuccessListener { subDoc ->
                     if (!subDoc.exists()) {
                         // A set without merge creates the document with only these two fields.
                         tokenRef.set(subscriptionDate)
                     } else{
                         val updatesub
                                 = HashMap<String, String?>()
                         updatesub["lastPaymentDate"] = currentDate
                         updatesub.put("expiredOn", newdate)
                         // Merge overwrites just these two fields and keeps any others in the
                         // existing document.
                         tokenRef.set(updatesub, SetOptions.merge())
                     }
                 })



                withContext(Dispatchers.Main) {
                    Toast.makeText(this@PaymentActivity, "Payment is successful $razorpayPaymentId", Toast.LENGTH_LONG).show()
                }


                val intent = Intent(this@PaymentActivity, HomeActivity::class.java)
                startActivity(intent)


                finish()
            } catch (e: Exception) {
                Log.e(TAG, "Exception in onPaymentSuccess", e)
                finish()
            }
        }

    }

    /**
     * The document id here comes from the "userEmail" preference that RetrieveFirestoreData
     * stores, not from FirebaseAuth.
     */
    private fun saveFirestone(subscriptionDate:  MutableMap<String, String>){
        Log.d(TAG,"saveFirestone called : $subscriptionDate")
        val sharedPref = getSharedPreferences("PratibadiKalam", Context.MODE_PRIVATE)
        val userEmail = sharedPref.getString("userEmail", "")
        val firestore = FirebaseFirestore.getInstance()
        val usersCollection = firestore.collection("subscription")
        val userDoc = usersCollection.document(userEmail!!)
        userDoc.get().addOnSuccessListener { documentSnapshot ->
            Log.d(TAG,"Firestone addOnSuccessListener : $documentSnapshot")
            userDoc.set(subscriptionDate, SetOptions.merge())
        }
        // finish runs at once, before the read and merge complete.
        finish()
    }

    /**
     * Registers a listener on users/<email>. Every snapshot it delivers overwrites the cached
     * preference values.
     */
    private fun RetrieveFirestoreData(){
        try {
            val collectionRef = db.collection("users")
            val instance = FirebaseAuth.getInstance()
            // A missing signed-in user throws here, and the exception is logged in the catch at
            // the bottom.
            val currentUser = instance!!.currentUser!!

            val docRef = collectionRef.document(currentUser.email.toString())

            docRef.addSnapshotListener(EventListener<DocumentSnapshot> { snapshot, e ->
                if (e != null) {
                    // On a listener error, the preferences are left as they were.
                    return@EventListener
                }

                if (snapshot != null) {
                    val data = snapshot.data
                    val userName = data?.get("PratibadiKalam")
                    val userEmail = data?.get("userEmail")
                    val userPhoneNumber = data?.get("userPhoneNumber")
                    val userProfileURL = data?.get("userProfileURL")
                    val fcmToken = data?.get("fcmToken")
                    // Absent fields come back null, and toString below stores them as the text
                    // "null".
                    val expiredOn = data?.get("expireddate")
                    val lastPaymentDate = data?.get("lastpaymentdate")


                    val sharedPref = getSharedPreferences("PratibadiKalam", Context.MODE_PRIVATE)
                    with(sharedPref.edit()) {
                        putString("PratibadiKalam", userName.toString())
                        putString("userEmail", userEmail.toString())
                        putString("userPhoneNumber", userPhoneNumber.toString())
                        putString("userProfileURL", userProfileURL.toString())
                        putString("fcmToken", fcmToken.toString())
                        putString("expiredOn", expiredOn.toString())
                        putString("lastPaymentDate", lastPaymentDate.toString())
                        // apply writes the preferences asynchronously.
                        apply()
                    }

                }
            })

            // Navigation happens right after the listener is registered, before the first snapshot
            // has arrived.
            startActivity(Intent(this,HomeActivity::class.java))
            finish()

        }catch (e: Exception){
            Log.d(TAG,"Data Fetching Error "+e.message)
        }
    }



    private fun updateFirestone(phone: String, expDate: String, today: String, name: String) {

    }





}
