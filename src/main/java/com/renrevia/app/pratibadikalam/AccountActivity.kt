/*
 * Shows an account screen that, when no Firebase user is signed in, displays a login prompt with a
 * placeholder avatar, and starts the FirebaseUI Google sign-in flow from the login button. When
 * sign-in returns RESULT_OK, onActivityResult copies the user's profile into the "PratibadiKalam"
 * SharedPreferences file. It also builds a map of the same fields plus the stored FCM token and
 * the day's date, and creates the Firestore "users" document keyed by email if that document does
 * not exist yet. It then reads the "subscription" document for the same email, stores expiredOn
 * and lastPaymentDate locally, opens HomeActivity and finishes. Firestore reads are asynchronous,
 * so navigation happens only inside their success listeners, after onActivityResult has returned.
 */
package com.renrevia.app.pratibadikalam

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.LinearLayoutCompat

import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.IdpResponse
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.renrevia.app.pratibadikalam.home.HomeActivity
import com.mikhaellopez.circularimageview.CircularImageView

import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

class AccountActivity : AppCompatActivity() {
    private val emptyString = ""
    /**
     * Ties the launch in callAuthUI to the branch in onActivityResult; both must see the same
     * value or the sign-in result is ignored.
     */
    private val RC_SIGN_IN: Int = 1
    private val db: FirebaseFirestore = FirebaseFirestore.getInstance()
    /**
     * auth and _auth both come from FirebaseAuth.getInstance(). The code reads currentUser through
     * either field and through fresh getInstance() calls.
     */
    var auth: FirebaseAuth = FirebaseAuth.getInstance()
    private val _signInProviders = listOf(AuthUI.IdpConfig.GoogleBuilder().build())
    val TAG = "JohnDoe : "
    private var _auth: FirebaseAuth = FirebaseAuth.getInstance()
    private var viewModelJob: CompletableJob = Job()
    /**
     * The scope runs on the IO dispatcher, and cancelling viewModelJob cancels every coroutine
     * started in it.
     */
    private val coroutineScope = CoroutineScope(viewModelJob + Dispatchers.IO)
    /**
     * dt is taken once, when the activity object is built, so todaysDate and the expiry comparison
     * use that moment rather than the moment sign-in finishes.
     */
    private val dt = Date()
    private val simpleDateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)
    private val todaysDate: String = simpleDateFormat.format(dt)

    /**
     * Clears the app's cache directory through deleteDir. Any exception is caught and dropped, and
     * the boolean result is not checked.
     */
    private fun deleteCache(context: Context) {
        try {
            val dir = context.cacheDir
            deleteDir(dir)
        } catch (e: Exception) {
        }
    }

    /**
     * Deletes depth-first because File.delete removes only empty directories. It returns false for
     * null or for a path that is neither a file nor a directory, such as one that does not exist.
     * On the first child that fails, it stops and leaves the remaining entries in place.
     */
    private fun deleteDir(dir: File?): Boolean {
        return if (dir != null && dir.isDirectory) {
            val children = dir.list()
            for (i in children.indices) {
                val success = deleteDir(File(dir, children[i]))
                if (!success) {
                    return false
                }
            }
            // Runs only after every child is gone, otherwise the delete of a non-empty directory
            // would fail.
            dir.delete()
        } else if (dir != null && dir.isFile) {
            dir.delete()
        } else {
            false
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account)
        val application = requireNotNull(this).application
        val applicationContext = application.applicationContext

        // Signed-out state: set the prompt text, hide linerlayoutNew and show the bundled
        // placeholder avatar. When a user is signed in, the layout's own defaults stay.
        if (auth.currentUser == null) {
            val txtName = findViewById<TextView>(R.id.txtName)
            txtName.setText("Please Login to your account")
            val linerlayoutNew = findViewById<LinearLayoutCompat>(R.id.linerlayoutNew)
            linerlayoutNew.setVisibility(View.GONE)
            val circularImageView = findViewById<CircularImageView>(R.id.circularImageView)
            val bitmap = BitmapFactory.decodeResource(resources, R.drawable.unknown)
            circularImageView!!.setImageBitmap(bitmap)
        }



        // termBtn and policybtn both open TermAndPolicyActivity with no extras, so the destination
        // is the same whichever view is tapped.
        val policyBtn = findViewById<TextView>(R.id.termBtn)
        policyBtn.setOnClickListener(View.OnClickListener {

            val intent = Intent(applicationContext, TermAndPolicyActivity::class.java)
            startActivity(intent)
        })

        val termBtn = findViewById<TextView>(R.id.policybtn)
        termBtn.setOnClickListener(View.OnClickListener {

            val intent = Intent(applicationContext, TermAndPolicyActivity::class.java)
            startActivity(intent)
        })

        val btnLogin = findViewById<Button>(R.id.btnLogin)
        btnLogin.setOnClickListener(View.OnClickListener {
            callAuthUI()
        })
    }

    /**
     * Builds a FirebaseUI intent offering Google as the only provider, and expects the result in
     * onActivityResult under RC_SIGN_IN. An exception while building or launching is logged and
     * shown as a long toast.
     */
    private fun callAuthUI() {
        try {
            val intent = AuthUI.getInstance()
                .createSignInIntentBuilder()
                .setAvailableProviders(_signInProviders)
                .setLogo(R.drawable.logo)
                .setTheme(R.style.Base_ThemeOverlay_AppCompat_Dark)
                .build()
            startActivityForResult(intent, RC_SIGN_IN)
            Log.d(TAG, "Login intent Entered");
        } catch (e: Exception) {
            Log.d(TAG, "Login intent Error " + e.message);
            Toast.makeText(this, "Error " + e.message, Toast.LENGTH_LONG).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == RC_SIGN_IN) {
            val account = GoogleSignIn.getSignedInAccountFromIntent(data)
            val idpresponse = IdpResponse.fromResultIntent(data)
            val error = account.exception

            // Only RESULT_OK is handled; a cancelled or failed sign-in returns without any
            // message.
            when (resultCode) {
                Activity.RESULT_OK -> {
                    val sharedPref =
                        getSharedPreferences("PratibadiKalam", Context.MODE_PRIVATE)
                    sharedPref.getString("userEmail", "")
                    Log.d(TAG, "Else block for current user")
                    val authInstance = FirebaseAuth.getInstance()
                    if (authInstance.currentUser != null) {
                        // Each field uses its own editor and apply(), which writes to disk
                        // asynchronously. A null photoUrl is stored as the text "null", because
                        // Kotlin's toString on a null reference returns "null".
                        sharedPref.edit()
                            .putString(
                                "PratibadiKalam",
                                FirebaseAuth.getInstance().currentUser!!.displayName
                            )
                            .apply()
                        sharedPref.edit()
                            .putString(
                                "userEmail",
                                FirebaseAuth.getInstance().currentUser!!.email
                            )
                            .apply()
                        sharedPref.edit()
                            .putString(
                                "userPhoneNumber",
                                FirebaseAuth.getInstance().currentUser!!.phoneNumber
                            )
                            .apply()
                        sharedPref.edit()
                            .putString(
                                "userProfileURL",
                                FirebaseAuth.getInstance().currentUser!!.photoUrl.toString()
                            )
                            .apply()
                    }

                    // Nulls also become "null" through toString here. The phone number is added
                    // only when it is non-null and non-empty, so a merge never writes a blank
                    // phone field. fcmToken falls back to "" when no token has been stored.
                    val userData: MutableMap<String, String> = HashMap()
                    userData["userEmail"] = _auth.currentUser!!.email.toString()
                    userData["PratibadiKalam"] = _auth.currentUser!!.displayName.toString()
                    if (_auth.currentUser!!.phoneNumber != null && _auth.currentUser!!.phoneNumber != "") {
                        userData["userPhoneNumber"] = _auth.currentUser!!.phoneNumber.toString()
                    }

                    userData["userProfileURL"] = _auth.currentUser!!.photoUrl.toString()
                    userData["fcmToken"] =
                        sharedPref.getString("fcmToken", "").toString()
                    userData["lastLogin"] = todaysDate
                    Log.d(TAG, "Mutanle Map data : $userData")
                    // The document id is the email. An existing document is not rewritten, so for
                    // a returning user lastLogin and fcmToken stay as first saved. For a new user,
                    // saveFirestone only starts its write, and the subscription lookup (and
                    // navigation) does not wait for it.
                    db.collection("users")
                        .document(
                            FirebaseAuth.getInstance().currentUser!!.email.toString()
                        ).get()
                        .addOnSuccessListener { documentSnapshot ->
                            if (!documentSnapshot.exists()) {
                                saveFirestone(userData)
                                RetrieveFirestoreSubscriptionData()
                            } else {
                                RetrieveFirestoreSubscriptionData()
                            }
                        }
                }
            }
        }
    }

    /**
     * Reads the same users document again and then calls set with SetOptions.merge(), so the keys
     * in records overwrite matching fields and all other fields are kept. A records map without
     * "userEmail" addresses a document named "null".
     */
    private fun saveFirestone(records: Map<String, String>) {
        Log.d(TAG, "saveFirestone called : $records")
        val db = FirebaseFirestore.getInstance()
        val docIdRef =
            db.collection("users").document(records["userEmail"].toString())
        docIdRef.get().addOnSuccessListener { documentSnapshot ->
            Log.d(TAG, "Firestone addOnSuccessListener : $documentSnapshot")
            docIdRef.set(records, SetOptions.merge())
        }
    }

    /**
     * Compares dt with the stored expiredOn date. If dt is on or after that date, it opens
     * SubscriptionActivity; otherwise it opens HomeActivity. An empty or malformed value makes
     * parse throw ParseException. Example: expiredOn equal to today's date parses to midnight, dt
     * carries a later time of day, so compareTo returns a positive value and the subscription page
     * opens.
     */
    @Throws(ParseException::class)
    private fun getDataFromSharedPref() {
        val sharedPref =
            getSharedPreferences("PratibadiKalam", Context.MODE_PRIVATE)
        val expiredDate = sharedPref.getString("expiredOn", "")
        val date1 = simpleDateFormat.parse(expiredDate)
        val strDate = date1.toString()
        println(strDate)
        if (dt.compareTo(date1) >= 0) {
            Log.d(TAG, "Go to Subcription Page")
            val sub = Intent(this, SubscriptionActivity::class.java)
            startActivity(sub)
            finish()
        } else {
            Log.d(TAG, "Go to HomePage")
            val intent = Intent(this, HomeActivity::class.java)
            startActivity(intent)
            finish()
        }
    }

    /**
     * The try covers only building and starting the query. The listener runs later, so exceptions
     * inside it, such as from the !! below, are not caught here.
     */
    private fun RetrieveFirestoreSubscriptionData() {
        try {
            db.collection("subscription")
                .document(
                    FirebaseAuth.getInstance().currentUser!!.email.toString()
                ).get()
                .addOnSuccessListener { documentSnapshot ->
                    if (!documentSnapshot.exists()) {
                        // Without a subscription document, expiredOn is set to today's date, which
                        // getDataFromSharedPref treats as already expired because of the midnight
                        // comparison described there.
                        val currentDate = Calendar.getInstance()
                        // This formatter uses the device's default locale, unlike
                        // simpleDateFormat, which is fixed to Locale.ENGLISH.
                        val df = SimpleDateFormat("dd-MM-yyyy")
                        val formattedDate = df.format(currentDate.time)
                        val sharedPref =
                            getSharedPreferences("PratibadiKalam", Context.MODE_PRIVATE)
                        sharedPref.edit()
                            .putString("expiredOn", formattedDate)
                            .apply()
                        val intent = Intent(applicationContext, HomeActivity::class.java)
                        startActivity(intent)
                        finish()
                    } else {
                        // A field missing from the document is stored as the text "null".
                        val expiredOn = documentSnapshot.data!!["expiredOn"].toString()
                        val lastPaymentDate =
                            documentSnapshot.data!!["lastPaymentDate"].toString()
                        val sharedPref =
                            getSharedPreferences("PratibadiKalam", Context.MODE_PRIVATE)
                        sharedPref.edit()
                            .putString("expiredOn", expiredOn)
                            .apply()
                        sharedPref.edit()
                            .putString("lastPaymentDate", lastPaymentDate)
                            .apply()
                        val intent = Intent(applicationContext, HomeActivity::class.java)
                        startActivity(intent)
                        finish()
                    }
                }
        } catch (e: Exception) {
            Log.d(TAG, "Data Fetching Error " + e.message)
        }
    }

    /**
     * addSnapshotListener fires once with the current state and again on every later change to the
     * document. Each firing rewrites all five preference keys.
     */
    private fun RetrieveFirestoreUserData() {
        try {
            db.collection("users")
                .document(
                    FirebaseAuth.getInstance().currentUser!!.email.toString()
                )
                .addSnapshotListener { snapshot, e ->
                    if (e == null) {
                        if (snapshot!= null) {
                            // Only the name tolerates missing data. The other fields use !!, so a
                            // snapshot for a document that does not exist throws inside the
                            // listener.
                            val userName = snapshot.data?.get("PratibadiKalam").toString()
                            val userEmail = snapshot.data!!["userEmail"].toString()
                            val userPhoneNumber = snapshot.data!!["userPhoneNumber"].toString()
                            val userProfileURL = snapshot.data!!["userProfileURL"].toString()
                            val fcmToken = snapshot.data!!["fcmToken"].toString()
                            val sharedPref =
                                getSharedPreferences("PratibadiKalam", Context.MODE_PRIVATE)
                            sharedPref.edit()
                                .putString("PratibadiKalam", userName)
                                .apply()
                            sharedPref.edit()
                                .putString("userEmail", userEmail)
                                .apply()
                            sharedPref.edit()
                                .putString("userPhoneNumber", userPhoneNumber)
                                .apply()
                            sharedPref.edit()
                                .putString("userProfileURL", userProfileURL)
                                .apply()
                            sharedPref.edit()
                                .putString("fcmToken", fcmToken)
                                .apply()
                            Log.d(TAG, "ALL DATA RETRIEVE from users")
                        }
                    }
                }
        } catch (e: Exception) {
            Log.d(TAG, "Data Fetching Error " + e.message)
        }
    }

}
