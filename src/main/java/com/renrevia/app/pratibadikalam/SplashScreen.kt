/*
 * A splash activity that waits three seconds and then starts two independent coroutines on an IO
 * scope: one runs a version check against Firebase Remote Config, the other subscribes to a
 * messaging topic and caches the FCM token. The version check compares the installed version code
 * with a remote value. It shows a non-cancelable update dialog when the installed code is lower,
 * and otherwise opens HomeActivity. The sign-in path caches the user profile in the
 * "PratibadiKalam" shared preferences and writes or reads a Firestore "users" document keyed by
 * email. It then reads the matching "subscription" document and routes to SubscriptionActivity or
 * HomeActivity by its "expiredOn" date. All the coroutines share one Job, which onDestroy cancels.
 */
package com.renrevia.app.pratibadikalam

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import cn.pedant.SweetAlert.SweetAlertDialog

import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.IdpResponse
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.SetOptions
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.renrevia.app.pratibadikalam.home.HomeActivity

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Most routing paths end with finish(), so the splash is dropped from the back stack once another
 * activity has been started or the update dialog has been cancelled.
 */
class SplashScreen : AppCompatActivity() {

    val TAG = "Anupam : "
    /**
     * Milliseconds that onCreate passes to postDelayed before mRunnable runs on the main thread.
     */
    private val SPLASH_DELAY : Long = 3000     //3 seconds
    /**
     * Nullable because it is only created in onCreate, not when the activity is constructed.
     */
    private var mDelayHandler: Handler? = null
    private var _firebaseMessaging: FirebaseMessaging = FirebaseMessaging.getInstance()

    private var _auth: FirebaseAuth = FirebaseAuth.getInstance()
    /**
     * Google is the only identity provider offered to the FirebaseUI sign-in screen built in
     * callAuthUI.
     */
    private val _signInProviders = listOf(
        AuthUI.IdpConfig.GoogleBuilder().build()
    )
    /**
     * Request code sent by callAuthUI and matched in onActivityResult. Results carrying any other
     * code are ignored there.
     */
    private val RC_SIGN_IN = 1
    /**
     * Assigned inside remoteConfigCall's coroutine before the fetch listener reads it. Reading it
     * earlier would throw UninitializedPropertyAccessException.
     */
    private lateinit var _remoteConfig: FirebaseRemoteConfig
    private val db = FirebaseFirestore.getInstance()

    /**
     * Captured once, when the activity instance is constructed. getDataFromSharedPref compares
     * against this moment, not the time at which it runs.
     */
    private val dt = Date();
    /**
     * Pattern dd-MM-yyyy gives a two-digit day, a two-digit month and a four-digit year separated
     * by dashes. The same pattern parses the stored "expiredOn" strings.
     */
    private val simpleDateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)
    /**
     * Stored as "lastLogin" in the user map built by getCurrentUser and onActivityResult.
     */
    private val todaysDate = simpleDateFormat.format(dt)

    /**
     * Parent of every coroutine launched in coroutineScope, so a single cancel stops all of them.
     */
    private var viewModelJob = Job()

    /**
     * Dispatchers.IO runs the coroutine bodies off the main thread, which is why the update dialog
     * is shown through runOnUiThread.
     */
    val coroutineScope : CoroutineScope = CoroutineScope(viewModelJob + Dispatchers.IO)

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any coroutine from mRunnable or its nested launches that is still running when
        // the activity is destroyed.
        viewModelJob.cancel()
    }

    private val mRunnable : Runnable =  Runnable {
        // The two launches run independently. HomeActivity opens from the remote config callback
        // once the version check finds no newer version (or the fetch fails), so the update
        // dialog stays on a live activity.
        coroutineScope.launch {

            // The async followed by await only suspends until remoteConfigCall returns. Because
            // that function just launches another coroutine, it returns almost at once.
            Log.w(TAG, "1 : remoteConfigCall")
            val remoteConfigDeferred = async {
                remoteConfigCall()
            }
            remoteConfigDeferred.await()
        }
        coroutineScope.launch {
            Log.w(TAG, "2 : getFCMtoken")
            val fcmTokenDeferred = async {
                getFCMtoken()
            }
            fcmTokenDeferred.await()
        }
    }

    /**
     * Starts HomeActivity from the application context and finishes the splash, so Back does not
     * return to it.
     */
    private fun openHome() {
        val intent = Intent(applicationContext, HomeActivity::class.java)
        startActivity(intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash_screen)

        // The no-argument Handler constructor binds to the looper of the calling thread, here the
        // main thread.
        mDelayHandler = Handler()

        // Schedules the remote config and FCM work to begin SPLASH_DELAY milliseconds after
        // creation.
        mDelayHandler!!.postDelayed(mRunnable, SPLASH_DELAY)
    }

    /**
     * Reads the installed package's integer versionCode. It returns -1 if the package lookup
     * throws NameNotFoundException, and any positive remote code then counts as newer.
     */
    fun getVersionCode(): Int {
        var versionCode = -1
        try {
            val packageManager = applicationContext.packageManager
            val packageInfo = packageManager.getPackageInfo(applicationContext.packageName, 0)
            versionCode = packageInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return versionCode
    }

    /**
     * Launches the fetch in coroutineScope and returns without waiting for it. The completion
     * listener is bound to this activity, so the Tasks library removes it when the activity stops.
     * Example: installed code 12 with a remote "14" gives 12 < 14, so the dialog is shown. A
     * remote "12" fails that test and HomeActivity opens. A failed fetch also opens HomeActivity.
     */
    suspend fun remoteConfigCall() {
        try {
            coroutineScope.launch {
                val nativeCode = getVersionCode()
                _remoteConfig = Firebase.remoteConfig
                val configSettings = remoteConfigSettings {
                    // Cached values younger than 3600 seconds are reused instead of being fetched
                    // again from the server.
                    minimumFetchIntervalInSeconds = 3600
                }
                // The settings task is not awaited before fetchAndActivate is called.
                _remoteConfig.setConfigSettingsAsync(configSettings)
                _remoteConfig.fetchAndActivate()
                    .addOnCompleteListener(this@SplashScreen, object : OnCompleteListener<Boolean?> {
                        override fun onComplete(task: Task<Boolean?>) {
                            if (task.isSuccessful) {
                                // True when newly fetched values were activated, false when the
                                // active values did not change.
                                val updated = task.result
                                Log.d(TAG, "Config params updated: " + updated)
                                val latestVersionCode=_remoteConfig.getString("ANDROID_LATEST_VERSION_CODE")
                                val firebaseLog = "Anupam Firebase Version $latestVersionCode"
                                println(firebaseLog)
                                val deviceLog = "Anupam Device Version $nativeCode"
                                println(deviceLog)
                                // Compares the installed code with the remote value parsed as an
                                // Int.
                                if(nativeCode < latestVersionCode.toInt()) {
                                    println("Anupam version mis-matched")
                                    runOnUiThread(Runnable {
                                        // Skips the dialog if the activity is already finishing,
                                        // since a dialog cannot be attached to a window that is
                                        // going away.
                                        if (!isFinishing) {
                                            val pDialog = SweetAlertDialog(this@SplashScreen, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
                                                .setCustomImage(R.drawable.googleplay)
                                                .setTitleText("New Updates available on Google PlayStore")
                                                .setCancelText("Cancel")
                                                .setConfirmText("Update")
                                                .showCancelButton(true)
                                                .setCancelClickListener(SweetAlertDialog.OnSweetClickListener { finish() })
                                                .setConfirmClickListener(SweetAlertDialog.OnSweetClickListener {
                                                    rateit()
                                                })
                                            // Back presses and outside taps do not dismiss the
                                            // dialog, so the user must choose Update or Cancel.
                                            // Cancel finishes the activity, while Update calls
                                            // rateit and leaves the dialog open.
                                            pDialog.setCancelable(false)
                                            pDialog.show()
                                            // The Resources.getColor overload that takes a Theme
                                            // exists only from API 23, so older devices keep the
                                            // default button colours.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                pDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                                                    .setBackgroundColor(resources.getColor(R.color.blue, theme))
                                                pDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                                                    .setBackgroundColor(resources.getColor(R.color.red, theme))
                                            }
                                        }
                                    })
                                }else{
                                    println("Anupam version matched")
                                    // Only this branch and the failed-fetch branch lead to
                                    // HomeActivity in the startup path started by mRunnable.
                                    openHome()
                                }
                            } else {
                                println("Anupam Fetch Failed")
                                openHome()
                            }
                        }
                    })
            }
        }catch (e : Exception){
            Log.e(TAG, "Error in remoteConfigCall",e)
            finish()
        }
    }

    /**
     * Subscribes to the "allDevices" topic without waiting for the result, then fetches the
     * current token. On success the token is stored under "fcmToken" in shared preferences. On
     * failure it is only logged, and any earlier stored value stays.
     */
    suspend fun getFCMtoken() {
        try {
            coroutineScope.launch {
                _firebaseMessaging.subscribeToTopic("allDevices")
                _firebaseMessaging.token.addOnCompleteListener(object : OnCompleteListener<String> {
                    override fun onComplete(task: Task<String>) {
                        if (!task.isSuccessful) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.exception)
                            return
                        }

                        // Get new FCM registration token
                        val token = task.result

                        // Every method here shares this preferences file name, so the token,
                        // profile fields and subscription dates all live in one store.
                        val sharedPref = this@SplashScreen.getSharedPreferences("PratibadiKalam", MODE_PRIVATE)
                        val editor = sharedPref.edit()
                        editor.putString("fcmToken", token.toString())
                        // apply() writes to disk asynchronously and does not report errors.
                        editor.apply()
                        Log.d(TAG, "FCM registration token stored")
                    }
                })
            }
        }catch (e : Exception){
            Log.e(TAG, "Error in getFCMtoken",e)
            Toast.makeText(this, "Error " + e.message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Builds the same user map as onActivityResult, taking its values from the signed-in
     * FirebaseAuth user. It requires a current user; the !! operators throw otherwise. A missing
     * users document is created first, and an existing one refreshes the cached profile. The
     * subscription lookup runs in both cases and decides the next screen.
     */
    suspend fun getCurrentUser() {
        val sharedPref = this@SplashScreen.getSharedPreferences("PratibadiKalam", MODE_PRIVATE)
        val expired=sharedPref.getString("expiredOn","")
        val newUser = HashMap<String, String>()
        newUser["userEmail"] = _auth.currentUser!!.email.toString()
        newUser["PratibadiKalam"] = _auth.currentUser!!.displayName.toString()
        // The phone key is left out when it is null or empty, so the merge write in saveFirestone
        // keeps any number already stored.
        if (_auth.currentUser!!.phoneNumber == null || _auth.currentUser!!.phoneNumber == "") {
        } else {
            newUser["userPhoneNumber"] = _auth.currentUser!!.phoneNumber.toString()
        }
        newUser["userProfileURL"] = _auth.currentUser!!.photoUrl.toString()
        // Uses the token that getFCMtoken stored, or the default if that callback has not
        // completed yet.
        newUser["fcmToken"] = sharedPref.getString("fcmToken", "").toString()
        newUser["lastLogin"]=todaysDate.toString()
        Log.d(TAG,"Mutanle Map data : "+newUser)


        // The document id is the user's email, the same key used for the "subscription"
        // collection.
        val docRef = db.collection("users").document(FirebaseAuth.getInstance().currentUser!!.email.toString())
        docRef.get()
            .addOnSuccessListener(object : OnSuccessListener<DocumentSnapshot?> {
                override fun onSuccess(documentSnapshot: DocumentSnapshot?) {
                    // Check whether the user document exists
                    if (!documentSnapshot!!.exists()) {
                        saveFirestone(newUser)
                        RetrieveFirestoreSubscriptionData()
                    } else {
                        RetrieveFirestoreUserData()
                        RetrieveFirestoreSubscriptionData()
                    }
                }
            })
    }

    /**
     * Launches the FirebaseUI sign-in screen. Its result arrives in onActivityResult under
     * RC_SIGN_IN. A failure to build or start the intent is logged and shown in a Toast.
     */
    private fun callAuthUI(){
        try {
            val intent = AuthUI.getInstance()
                .createSignInIntentBuilder()
                .setAvailableProviders(_signInProviders)
                .setLogo(R.drawable.logo)
                .setTheme(R.style.Base_ThemeOverlay_AppCompat_Dark)
                .build()
            startActivityForResult(intent, RC_SIGN_IN)
            Log.d(TAG,"Login intent Entered")
        }catch (e : Exception){
            Log.d(TAG,"Login intent Error "+e.message)
            Toast.makeText(this@SplashScreen, "Error "+ e.message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * On RESULT_OK, an email already cached in preferences sends the user straight to routing by
     * the cached expiry date. Otherwise the profile is cached from the FirebaseAuth user and the
     * same Firestore sequence as getCurrentUser runs.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_SIGN_IN) {
            // This task is only read in the failure branch, to report its exception.
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            val response = IdpResponse.fromResultIntent(data)
            if (resultCode == RESULT_OK) {
                val sharedPref = this@SplashScreen.getSharedPreferences("PratibadiKalam", MODE_PRIVATE)
                val userName = sharedPref.getString("userEmail", "")
                // A stored email means a profile was cached on an earlier sign-in, so Firestore is
                // skipped.
                if (userName != "") {
                    Log.d(TAG, "RESULT : " + resultCode + ".")
                    getDataFromSharedPref()
                } else {
                    Log.d(TAG, "Else block for cueerent user")
                    // The cache is filled only when FirebaseAuth has a signed-in user. The map
                    // built below still dereferences _auth.currentUser with !!.
                    if(FirebaseAuth.getInstance().currentUser != null){
                        val editor = sharedPref.edit()
                        editor.putString("PratibadiKalam", FirebaseAuth.getInstance().currentUser!!.displayName)
                        editor.putString("userEmail", FirebaseAuth.getInstance().currentUser!!.email)
                        editor.putString("userPhoneNumber", FirebaseAuth.getInstance().currentUser!!.phoneNumber)
                        editor.putString("userProfileURL", FirebaseAuth.getInstance().currentUser!!.photoUrl.toString())
                        editor.apply()
                    }

                    val newUser = HashMap<String, String>()
                    newUser["userEmail"] = _auth.currentUser!!.email.toString()
                    newUser["PratibadiKalam"] = _auth.currentUser!!.displayName.toString()
                    if (_auth.currentUser!!.phoneNumber == null || _auth.currentUser!!.phoneNumber == "") {
                    } else {
                        newUser["userPhoneNumber"] = _auth.currentUser!!.phoneNumber.toString()
                    }
                    newUser["userProfileURL"] = _auth.currentUser!!.photoUrl.toString()
                    newUser["fcmToken"] = sharedPref.getString("fcmToken", "").toString()
                    newUser["lastLogin"]=todaysDate.toString()
                    Log.d(TAG,"Mutanle Map data : "+newUser)


                    // The document keyed by email decides between creating the user and refreshing
                    // the local cache.
                    val docRef = db.collection("users").document(FirebaseAuth.getInstance().currentUser!!.email.toString())
                    docRef.get()
                        .addOnSuccessListener(object : OnSuccessListener<DocumentSnapshot?> {
                            override fun onSuccess(documentSnapshot: DocumentSnapshot?) {
                                // Check whether the user document exists
                                if (!documentSnapshot!!.exists()) {
                                    saveFirestone(newUser)
                                    RetrieveFirestoreSubscriptionData()
                                } else {
                                    RetrieveFirestoreUserData()
                                    RetrieveFirestoreSubscriptionData()
                                }
                            }
                        })
                }
            } else {
                // Sign in failed.
                Log.w(TAG, "resultCode:failure", task.exception)
                Toast.makeText(this@SplashScreen, "Result Code :  = " + task.exception, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Reads the user document and, on success, writes the map with SetOptions.merge(). Fields
     * absent from the map are kept in the stored document. If the read fails, no success callback
     * runs and nothing is written.
     */
    private fun saveFirestone(newUser: Map<String, String>){
        try {
            Log.d(TAG,"saveFirestone called : "+newUser)
            val db = FirebaseFirestore.getInstance()
            val us = db.collection("users").document(newUser["userEmail"].toString())
            us.get()
                .addOnSuccessListener(object : OnSuccessListener<DocumentSnapshot?> {
                    override fun onSuccess(documentSnapshot: DocumentSnapshot?) {
                        Log.d(TAG,"Firestone addOnSuccessListener : " + documentSnapshot)
                        us.set(newUser, SetOptions.merge())
                    }
                })
        }catch (e : Exception){
            Log.d(TAG,"saveFirestone Error "+e.message)
        }
    }

    /**
     * Routes by the cached "expiredOn" string. The parsed date is midnight at the start of that
     * day, so from that moment on, including the expiry day itself, dt is not earlier and
     * SubscriptionActivity opens. A value that cannot be parsed throws ParseException, which is
     * caught and logged, and no activity is started.
     */
    private fun getDataFromSharedPref(){
        try {
            val sharedPref = getSharedPreferences("PratibadiKalam", MODE_PRIVATE)
            val expired=sharedPref.getString("expiredOn","")


            val date = simpleDateFormat.parse(expired)
            if(dt.compareTo(date) >= 0){
                Log.d(TAG,"Go to Subcription Page")
                startActivity(Intent(this, SubscriptionActivity::class.java))
                finish()
            }else{
                Log.d(TAG,"Go to HomePage")
                startActivity(Intent(this, HomeActivity::class.java))
                finish()
            }
        }catch (e : Exception){
            Log.d(TAG,"getDataFromSharedPref Error "+e.message)
        }
    }

    /**
     * Reads the subscription document keyed by the user's email. With no document, the user is
     * sent to SubscriptionActivity. Otherwise "expiredOn" and "lastPaymentDate" are cached and the
     * expiry check decides between SubscriptionActivity and HomeActivity.
     */
    private fun RetrieveFirestoreSubscriptionData(){
        try {
            val documentReference: DocumentReference =
                db.collection("subscription").document(FirebaseAuth.getInstance().currentUser!!.email.toString())
            documentReference.get()
                .addOnSuccessListener(object : OnSuccessListener<DocumentSnapshot?> {
                    override fun onSuccess(documentSnapshot: DocumentSnapshot?) {
                        if (!documentSnapshot!!.exists()) {
                            //                    new customer
                            startActivity(Intent(this@SplashScreen, SubscriptionActivity::class.java))
                            finish()
                        } else {
                            // The Kotlin toString of a missing field yields the text "null", and
                            // that text is what gets cached.
                            val expired = documentSnapshot.data!!["expiredOn"].toString()
                            val lastPayment = documentSnapshot.data!!["lastPaymentDate"].toString()

                            val sharedPref = getSharedPreferences("PratibadiKalam", MODE_PRIVATE)
                            val editor = sharedPref.edit()
                            editor.putString("expiredOn", expired)
                            editor.putString("lastPaymentDate", lastPayment)
                            editor.apply()

                            // Uses the same dd-MM-yyyy pattern that getDataFromSharedPref uses, so
                            // cached and fresh values compare the same way.
                            val expiredOn =  SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).parse(expired)
                            val nowDate = Date()
                            // A result of zero or more means the current moment is at or past the
                            // start of the expiry day.
                            if(nowDate.compareTo(expiredOn) >= 0){
                                val intent = Intent(this@SplashScreen, SubscriptionActivity::class.java)
                                startActivity(intent)
                                finish()
                            }else{
                                val intent = Intent(this@SplashScreen, HomeActivity::class.java)
                                startActivity(intent)
                                finish()
                            }

                            Log.d(TAG, "ALL DATA RETRIEVE from subscription")
                            println(expired)
                        }
                    }
                })

        } catch (e : Exception){
            Log.d(TAG,"Data Fetching Error "+e.message)
        }
    }

    /**
     * Registers a snapshot listener that fires once with the current document and again on every
     * later change. Each event overwrites the cached profile fields in preferences. Events that
     * carry an error or a null snapshot are ignored.
     */
    private fun RetrieveFirestoreUserData(){
        try {
            val documentReference: DocumentReference = db.collection("users").document(FirebaseAuth.getInstance().currentUser!!.email.toString())
            documentReference.addSnapshotListener(object : EventListener<DocumentSnapshot?> {
                override fun onEvent(value: DocumentSnapshot?, error: FirebaseFirestoreException?) {
                    if (error == null && value != null) {
                        // Fields missing from the document are stored as the text "null", because
                        // toString is called on a null value.
                        val name = value.data?.get("PratibadiKalam").toString()
                        val email = value.data!!["userEmail"].toString()
                        val phoneNumber = value.data!!["userPhoneNumber"].toString()
                        val profileImage = value.data!!["userProfileURL"].toString()
                        val fcmToken = value.data!!["fcmToken"].toString()
                        val sharedPref = getSharedPreferences("PratibadiKalam", MODE_PRIVATE)
                        val editor = sharedPref.edit()
                        editor.putString("PratibadiKalam", name)
                        editor.putString("userEmail", email)
                        editor.putString("userPhoneNumber", phoneNumber)
                        editor.putString("userProfileURL", profileImage)
                        editor.putString("fcmToken", fcmToken)
                        editor.apply()
                        Log.d(TAG, "ALL DATA RETRIEVE from users")
                    }
                }
            })
        } catch (e : Exception){
            Log.d(TAG,"Data Fetching Error "+e.message)
        }
    }

    fun rateit() {
        // The market scheme needs a store app to handle it. Without one, the store's web page
        // opens instead.
        val uri = Uri.parse("market://details?id=com.renrevia.app.pratibadikalam")
        // ACTION_VIEW on the market URI is handled by an installed store app if one exists.
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        try {
            startActivity(goToMarket)
        } catch (anfe: ActivityNotFoundException) {
            try {
                // Fallback web URL for the same listing. If nothing can handle it either, the
                // exception is swallowed and nothing opens.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.renrevia.app.pratibadikalam")))
            } catch (ignored: ActivityNotFoundException) {
            }
        }
    }
}
