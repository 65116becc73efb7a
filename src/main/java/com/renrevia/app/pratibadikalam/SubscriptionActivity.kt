/*
 * Shows the signed-in user's name, email and photo, and wires buttons to payment, terms and
 * sign-out screens. Private helpers run on their own schedules: getPaperList loads a paper's pages
 * on the IO scope, using a per-paper SharedPreferences file as a once-per-day cache. Other helpers
 * copy user and subscription documents from Firestore into the "PratibadiKalam" preferences file,
 * or route by the stored expiry date. The date fields are computed once when the activity is
 * constructed, so a long-lived instance keeps the day it was created.
 */
package com.renrevia.app.pratibadikalam

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.firebase.ui.auth.AuthUI
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.renrevia.app.pratibadikalam.database.NewsDatabase
import com.renrevia.app.pratibadikalam.home.HomeActivity
import com.renrevia.app.pratibadikalam.model.NewsPaperListDB
import com.renrevia.app.pratibadikalam.network.NewsApi
import com.squareup.picasso.Picasso
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.android.synthetic.main.activity_subscription.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SubscriptionActivity : AppCompatActivity() {

    private val RC_SIGN_IN = 1
    private var _auth = FirebaseAuth.getInstance()

    val TAG = "Kiran : "

    private val db = FirebaseFirestore.getInstance()
    var auth: FirebaseAuth = FirebaseAuth.getInstance()
    /**
     * Only Google is offered as an AuthUI sign-in provider.
     */
    private val _signInProviders = listOf(AuthUI.IdpConfig.GoogleBuilder().build())

    private var viewModelJob = Job()
    private val dt = Date()
    /**
     * The same English "dd-MM-yyyy" formatter produces todaysDate and parses the stored expiry, so
     * stored expiry strings must use numeric day-month-year.
     */
    private val simpleDateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)
    private val todaysDate = simpleDateFormat.format(dt)
    /**
     * Work launched here runs on IO threads, so any view change must switch to Main; cancelling
     * viewModelJob cancels every coroutine started from this scope.
     */
    private val coroutineScope = CoroutineScope(viewModelJob + Dispatchers.IO)

    /**
     * Uses "dd-MMM-yyyy" with the device's default locale, so the month abbreviation follows the
     * locale; this string is both the per-paper cache key and the date sent to the API.
     */
    val date1: String = SimpleDateFormat("dd-MMM-yyyy").format(Date())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.title = ""
        supportActionBar!!.subtitle = ""


        // Profile fields are filled only when a user is signed in; otherwise the views keep their
        // layout defaults.
        if (FirebaseAuth.getInstance().currentUser != null) {
            txtNameNew1.text = FirebaseAuth.getInstance().currentUser!!.displayName
            txtEmailNew1.text = FirebaseAuth.getInstance().currentUser!!.email
            val profilePic = "${FirebaseAuth.getInstance().currentUser!!.photoUrl}"
            // Any exception from building the Picasso request is only printed, so a bad photo URL
            // never stops the screen from opening.
            try {
                Picasso.get().load(profilePic).into(circularImageViewNew1)
            } catch (e: Exception) {
                println("Kiran : else account " + e.message)
            }

        }

        btnPay.setOnClickListener {
            val mainIntent =
                Intent(this@SubscriptionActivity, PaymentActivity::class.java)
            startActivity(mainIntent)
            // Finishing here means Back from PaymentActivity does not return to this screen.
            finish()
        }

        termBtn.setOnClickListener {
            val intent = Intent(this@SubscriptionActivity.applicationContext, TermAndPolicyActivity::class.java)
            startActivity(intent)
        }

        policybtn.setOnClickListener {
            val intent = Intent(this@SubscriptionActivity.applicationContext, TermAndPolicyActivity::class.java)
            startActivity(intent)
        }

        // The local "PratibadiKalam" preferences are cleared only after sign-out completes, then
        // AccountActivity replaces this screen; per-paper preference files are not touched.
        resetButton.setOnClickListener {
            AuthUI.getInstance()
                .signOut(applicationContext)
                .addOnCompleteListener {
                    getSharedPreferences("PratibadiKalam", Context.MODE_PRIVATE).edit().clear().apply()
                    val intent1 =
                        Intent(this@SubscriptionActivity.applicationContext, AccountActivity::class.java)
                    startActivity(intent1)
                    finish()
                }
        }


    }

    /**
     * Each view argument is optional and updated only when non-null. A cache hit needs the file's
     * "Today" value to equal date1; otherwise the pages are fetched, stored in Room and cached. On
     * any failure the views show "0" and a not-published message, the status image stays as it
     * was, and the cache is left unchanged so the next call fetches again.
     */
    private fun getPaperList(
        context: Context,
        paperName: String,
        noPage: AppCompatTextView?,
        puDate: AppCompatTextView?,
        statusImg: AppCompatImageView?
    ) {
        coroutineScope.launch {

            val preferences = getSharedPreferences(paperName, Context.MODE_PRIVATE)
            val todayDate = preferences.getString("Today", "22-Sep-2009")
            val publishedAt = preferences.getString("PublishedAt", "01/01/2000")
            val totalPages = preferences.getString("TotalPages", "0")

            // Already fetched today: show the cached values
            if(date1 ==todayDate)
            {
                // The coroutine runs on IO, so the cached values are written to the views on the
                // main thread.
                withContext(Dispatchers.Main) {
                    if(noPage != null)
                        noPage.text = totalPages
                    if(puDate != null)
                        puDate.text = publishedAt
                    if(statusImg != null)
                        statusImg.setImageBitmap(
                            BitmapFactory.decodeResource(
                                resources,
                                R.drawable.green
                            )
                        )
                }
            }
            else {
                val newsPaperDao = NewsDatabase.getInstance(context).newsDao
                println("Kiran: PaperName $paperName and Date $date1")
                val api = NewsApi.retrofitService
                val getNewsPaperAsync = api.getNewsPaperAsync(paperName, date1)
                try {
                    val res = getNewsPaperAsync.await()
                    // Pages are numbered from 1 in API order; a three-page response inserts rows
                    // 1, 2 and 3, each tagged with paperName and date1.
                    var i = 1
                    // A null page list throws here and falls into the catch branch below, as do
                    // network and insert errors.
                    for (item in res.pages!!) {
                        val db = NewsPaperListDB(i, item, paperName, date1)
                        newsPaperDao.insert(db)
                        i++
                    }

                    withContext(Dispatchers.Main) {
                        if(noPage != null)
                        noPage.text = res.totalPages
                        if(puDate != null)
                            puDate.text = res.publishedAt
                        if(statusImg != null)
                            statusImg.setImageBitmap(BitmapFactory.decodeResource(resources,R.drawable.green))
                    }
                    // The cache is written only after the inserts and view updates succeed;
                    // storing date1 as "Today" makes later calls on the same day take the cached
                    // branch, and commit blocks only this IO thread.
                    val preferences = getSharedPreferences(paperName, Context.MODE_PRIVATE)
                    val editor = preferences.edit()
                    editor.putString("PublishedAt", res.publishedAt)
                    editor.putString("TotalPages", res.totalPages)
                    editor.putString("Today", date1)
                    editor.commit()

                } catch (e: Exception) {

                    withContext(Dispatchers.Main) {
                        if(noPage != null)
                            noPage.text ="0"
                        if(puDate != null)
                            puDate.text ="Today's newspaper not yet Published"

                    }
                }
            }

        }
    }

    /**
     * The try/catch covers only building the document reference and registering the listener, for
     * example a null current user. The callback runs later on every change to users/<email>,
     * outside it. Absent fields are interpolated as the text "null" before being stored.
     */
    private fun RetrieveFirestoreUserData() {
        try {
            val docRef =
                db.collection("users").document(FirebaseAuth.getInstance().currentUser!!.email.toString())
            docRef.addSnapshotListener(EventListener<DocumentSnapshot> { snapshot, e ->
                if (e == null && snapshot != null) {
                    val name = "${snapshot.data?.get("PratibadiKalam")}"
                    val userEmail = "${snapshot.data!!["userEmail"]}"
                    val userPhoneNumber = "${snapshot.data!!["userPhoneNumber"]}"
                    val userProfileURL = "${snapshot.data!!["userProfileURL"]}"
                    val fcmToken = "${snapshot.data!!["fcmToken"]}"

                    val preferences = getSharedPreferences("PratibadiKalam", Context.MODE_PRIVATE)
                    val editor = preferences.edit()
                    editor.putString("PratibadiKalam", name)
                    editor.putString("userEmail", userEmail)
                    editor.putString("userPhoneNumber", userPhoneNumber)
                    editor.putString("userProfileURL", userProfileURL)
                    editor.putString("fcmToken", fcmToken)
                    editor.apply()

                    Log.d(TAG, "ALL DATA RETRIEVE from users")

                }
            })
        } catch (e: Exception) {
            Log.d(TAG, "Data Fetching Error " + e.message)
        }

    }

    /**
     * The write runs only after a successful read of users/<userEmail>; the read result is not
     * inspected. The merge keeps fields that details does not mention, and a missing "userEmail"
     * key makes the document id the text "null".
     */
    private fun saveFirestone(details: Map<String, String>) {
        Log.d(TAG, "saveFirestone called : $details")

        val db = FirebaseFirestore.getInstance()
        val docIdRef = db.collection("users").document("${details["userEmail"]}")

        docIdRef.get().addOnSuccessListener {
            Log.d(TAG, "Firestone addOnSuccessListener : $it")
            docIdRef.set(details, SetOptions.merge())
        }

    }

    /**
     * The default "" cannot be parsed, so parse throws if no expiry was ever stored. The expiry
     * parses to midnight of its day, so later that same day dt compares greater and the user is
     * sent back to the subscription screen; only a strictly later expiry day leads to
     * HomeActivity.
     */
    private fun getDataFromSharedPref() {
        val sharedPreferences = getSharedPreferences("PratibadiKalam", Context.MODE_PRIVATE)

        val expiredDate = sharedPreferences.getString("expiredOn", "")
        val expireOnDate: Date = simpleDateFormat.parse(expiredDate)
        println("$expireOnDate")
        if (dt.compareTo(expireOnDate) >= 0) {
            //Subscriptionpage
            Log.d(TAG, "Go to Subcription Page")
            startActivity(Intent(this, SubscriptionActivity::class.java))
            finish()
        } else {
            //HomePage
            Log.d(TAG, "Go to HomePage")
            startActivity(Intent(this, HomeActivity::class.java))
            finish()
        }

    }

    /**
     * With no subscription document, this activity is restarted. Otherwise expiredOn and
     * lastPaymentDate are copied into preferences and the screen closes. Only the success listener
     * is attached, so a failed read changes nothing.
     */
    private fun RetrieveFirestoreSubscriptionData() {
        try {
            val docRef =
                db.collection("subscription").document(FirebaseAuth.getInstance().currentUser!!.email.toString())
            docRef.get()
                .addOnSuccessListener { snapshot ->
                    if (!snapshot.exists()) {
                        val intent =
                            Intent(this@SubscriptionActivity, SubscriptionActivity::class.java)
                        startActivity(intent)
                        finish()
                    } else {

                        val expiredOn = "${snapshot.data!!["expiredOn"]}"
                        val lastPayment = "${snapshot.data!!["lastPaymentDate"]}"
                        val preferences = getSharedPreferences("PratibadiKalam", Context.MODE_PRIVATE)
                        val editor = preferences.edit()
                        editor.putString("expiredOn", expiredOn)
                        editor.putString("lastPaymentDate", lastPayment)
                        editor.apply()

                        Log.d(TAG, "ALL DATA RETRIEVE from subscription")
                        println(expiredOn)
                        finish()
                    }
                }
        } catch (e: Exception) {
            Log.d(TAG, "Data Fetching Error " + e.message)
        }
    }

    /**
     * Removes the app's cache directory and its contents; any exception is swallowed, so the
     * caller gets no sign of success.
     */
    private fun deleteCache(context: Context) {
        try {
            val dir: File = context.cacheDir
            deleteDir(dir)
        } catch (e: Exception) {
        }
    }

    /**
     * Deletes depth first and stops at the first child that fails, returning false with the rest
     * left in place. A null or nonexistent path returns false, and a null result from list()
     * throws, which deleteCache swallows.
     */
    private fun deleteDir(dir: File?): Boolean {
        return if (dir != null && dir.isDirectory) {
            val children: Array<String> = dir.list()
            for (i in children.indices) {
                val success = deleteDir(File(dir, children[i]))
                if (!success) {
                    return false
                }
            }
            dir.delete()
        } else if (dir != null && dir.isFile) {
            dir.delete()
        } else {
            false
        }
    }

}
