/*
 * Shows the signed-in user's subscription status from a Firestore document keyed by their email,
 * and lets them pick a monthly or a yearly plan, each of which opens its own payment activity. The
 * options menu adds a feedback flow that ends in a Play Store link or a prefilled email with
 * device details, an app-share chooser, and a reset that clears the Room news table and the cache
 * directory. The fragment also implements the Checkout payment callbacks; on success it writes
 * today's date and a date 30 days ahead into the same Firestore document. A snapshot listener
 * registered in onCreateView is removed in onDestroyView, and background work runs on an IO scope
 * that switches to Main for toasts and dialogs.
 */
package com.renrevia.app.pratibadikalam

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentValues.TAG
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.navigation.ui.NavigationUI
import androidx.navigation.fragment.findNavController as fragmentFindNavController

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.SetOptions
import com.renrevia.app.pratibadikalam.databinding.FragmentSubscriptionBinding
import com.renrevia.app.pratibadikalam.database.NewsDatabase
import com.renrevia.app.pratibadikalam.home.HomeActivity
import com.razorpay.Checkout
import com.razorpay.PaymentResultListener

import com.crowdfire.cfalertdialog.CFAlertDialog

import de.cketti.mailto.EmailIntentBuilder

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.jetbrains.anko.indeterminateProgressDialog
import org.json.JSONObject

/**
 * Implements PaymentResultListener so that onPaymentSuccess and onPaymentError can receive
 * Checkout results for this screen.
 */
class SubscriptionFragment :Fragment(), PaymentResultListener{
    private lateinit var binding: FragmentSubscriptionBinding
    /**
     * Captured once when the fragment is constructed; onPaymentSuccess declares its own local dt
     * string, so that local string is the value written to Firestore.
     */
    private val dt = Date()

    private var viewModelJob = Job()
    /**
     * Every coroutine launched here starts on Dispatchers.IO, so each launch that touches views or
     * shows a Toast must switch to Dispatchers.Main first.
     */
    private val coroutineScope = CoroutineScope(viewModelJob + Dispatchers.IO)

    val db = FirebaseFirestore.getInstance()

    var auth :FirebaseAuth = FirebaseAuth.getInstance()

    /**
     * Kept so onDestroyView can detach the Firestore listener; without removal the callback would
     * keep writing into binding after the view is gone.
     */
    private var subscriptionListener: ListenerRegistration? = null

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after super so the listener stops delivering snapshots once the view hierarchy is
        // torn down.
        subscriptionListener?.remove()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu, menu)
    }

    /**
     * Any exception is swallowed, so a failed cache wipe never stops the reset flow from reaching
     * its success toast.
     */
    fun deleteCache(context: Context) {
        try {
            val dir = context.cacheDir
            deleteDir(dir)
        } catch (e: Exception) {
        }
    }

    /**
     * Deletes depth-first, because File.delete fails on a non-empty directory: for cache/a/b.txt
     * it removes b.txt, then a, then cache. The first child that fails makes it return false at
     * once, leaving later siblings and every parent in place. A null path, or a path that is
     * neither a file nor a directory, returns false.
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
            dir.delete()
        } else if (dir != null && dir.isFile) {
            dir.delete()
        } else {
            false
        }
    }


    /**
     * The three custom items return true after their work; any other item is handed to
     * NavigationUI, which navigates to a destination with the same id, and falls back to the
     * superclass when there is none.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Sending FeedBack
        when (item.itemId) {

            R.id.btnFeedback -> {

                requireActivity().runOnUiThread {
                    // No dialog is built while the activity is finishing, because it would have no
                    // live window to attach to.
                    if (!requireActivity().isFinishing) {

                        // The application context is captured once and reused inside the nested
                        // dialog callbacks for package info and the email intent.
                        val appContext = requireNotNull(activity).application.applicationContext

                        // A two-level dialog tree: "Yes!" leads to a review prompt, and "Not
                        // Really" leads to an offer to send feedback email. Every dialog is
                        // non-cancelable, so the user must press one of its buttons.
                        CFAlertDialog.Builder(activity)
                                .setCancelable(false)
                                .setDialogStyle(CFAlertDialog.CFAlertStyle.NOTIFICATION)
                                .setTitle("FeedBack")
                                .setMessage("Enjoying the App?")
                                .addButton("Yes!", -1, -1, CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED) { dialog,_ ->
                                    dialog.dismiss()

                                    CFAlertDialog.Builder(activity)
                                            .setCancelable(false)
                                            .setDialogStyle(CFAlertDialog.CFAlertStyle.NOTIFICATION)
                                            .setTitle("FeedBack")
                                            .setMessage("Awesome! We’d love a Play Store review and 5 Start Rating...")
                                            .addButton("Sure Thing!", -1, -1, CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED) { dialog1,_ ->
                                                val appPackageName = appContext.packageName

                                                // The market: scheme is handled by the Play Store
                                                // app when it is installed. If no activity accepts
                                                // it, the https listing URL is tried instead, and if
                                                // that also fails nothing is shown.
                                                try {
                                                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
                                                } catch (anfe: ActivityNotFoundException) {
                                                    try {
                                                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
                                                    } catch (ignored: ActivityNotFoundException) {
                                                    }
                                                }

                                                dialog1.dismiss()
                                            }
                                            .addButton("Not Right Now", -1, -1, CFAlertDialog.CFAlertActionStyle.DEFAULT, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED) { dialog12,_ ->
                                                dialog12.dismiss()
                                            }
                                            .show()
                                }
                                .addButton("Not Really", -1, -1, CFAlertDialog.CFAlertActionStyle.DEFAULT, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED) { dialog,_ ->
                                    dialog.dismiss()

                                    CFAlertDialog.Builder(activity)
                                            .setCancelable(false)
                                            .setDialogStyle(CFAlertDialog.CFAlertStyle.NOTIFICATION)
                                            .setTitle("FeedBack")
                                            .setMessage("So Sorry, Would you like to send feedback?")
                                            .addButton("Yes Please!", -1, -1, CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED) { dialog13,_ ->

                                                /* Create the Text body of the Email */
                                                val pInfo = appContext.packageManager.getPackageInfo(appContext.packageName, 0)
                                                // Produces the version name followed by the code in
                                                // parentheses, e.g. "1.2 (7)".
                                                val version = String.format("%s (%s)", pInfo.versionName, pInfo.versionCode)
                                                val display = DisplayMetrics()
                                                activity!!.windowManager.defaultDisplay.getMetrics(display)
                                                // Height comes before width, so a portrait phone
                                                // gives a value such as "2340X1080".
                                                val displayResolution = "" + display.heightPixels + "X" + display.widthPixels
                                                // Device facts come first, followed by a separator
                                                // line and blank lines, so the user's own text
                                                // starts below the diagnostic block.
                                                val alertMessageBody = "Time Stamp: " + getCurrentISTTimeStringForDate(Date()) +
                                                        "\nApp Version: " + version +
                                                        "\nFirst Install Time: " + convertDate(pInfo.firstInstallTime) +
                                                        "\nLast Update Time: " + convertDate(pInfo.lastUpdateTime) +
                                                        "\nAndroid Version: " + currentVersion() +
                                                        "\nDevice Manufacturer: " + Build.MANUFACTURER +
                                                        "\nDevice Model: " + Build.MODEL +
                                                        "\nDisplay Resolution: " + displayResolution +
                                                        "\n" + "---------------------" +
                                                        "\n\n"

                                                // Builds a mailto intent with fixed recipients,
                                                // subject and the diagnostic body, then launches an
                                                // email app with it.
                                                EmailIntentBuilder.from(appContext)
                                                        .to("feedback@app.example")
                                                        .cc("support@app.example")
                                                        .subject("New Feedback for Pradibadi Kalam Official App")
                                                        .body(alertMessageBody)
                                                        .start()

                                                dialog13.dismiss()
                                            }
                                            .addButton("Not Right Now", -1, -1, CFAlertDialog.CFAlertActionStyle.DEFAULT, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED) { dialog14,_ ->
                                                dialog14.dismiss()
                                            }
                                            .show()
                                }
                                .show()
                    }
                }
            }
            R.id.btnShare -> {
                // Shares plain text through a chooser; the text is the Play Store listing URL
                // built from this app's package name.
                val appContext = requireNotNull(activity).application.applicationContext
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"

                // Populate the intent with data
                val appStoreLink = "https://play.google.com/store/apps/details?id=" + appContext.packageName

                intent.putExtra(Intent.EXTRA_SUBJECT, "Tripura Pratibadi Kalam - e-Paper : The official real native app")
                intent.putExtra(Intent.EXTRA_TEXT,  appStoreLink)

                // Start the chooser
                startActivity(Intent.createChooser(intent, "Share this App."))
            }

            R.id.action_reset -> {

                // The progress dialog is shown on the UI thread before the background work starts
                // and is dismissed only after that work finishes.
                val resetDialog =activity!!.indeterminateProgressDialog("Please Wait. Resetting you App...")
                resetDialog.show()
                val appContext = requireNotNull(activity).application.applicationContext

                // Runs on IO because the Room deleteAll call and the recursive file deletion both
                // block.
                coroutineScope.launch {
                    // Delete All Data From Room Database
                    appContext?.let { NewsDatabase.getInstance(it).newsDao.deleteAll() }

                    // Delete Cache in Storage
                    appContext?.let {
                        deleteCache(it)
                    }

                    // Dismissing the dialog and showing the Toast must happen on the main thread,
                    // hence the switch back from IO.
                    withContext(Dispatchers.Main)
                    {
                        resetDialog.dismiss()
                        val myToast = Toast.makeText(appContext, "Your APP has been reset successfully!", Toast.LENGTH_LONG)
                        myToast.show()
                    }
                }
            }
            else ->
                return NavigationUI.onNavDestinationSelected(item, requireView().findNavController())
                        || super.onOptionsItemSelected(item)

        }
        return true
    }
    /**
     * Formats with the device's default time zone and locale as day-month-year followed by a
     * 12-hour clock time and an AM/PM marker.
     */
    fun getCurrentISTTimeStringForDate(date: Date): String {
        val dateFormat = SimpleDateFormat("dd-MM-yyyy hh:mm aaa")
        return dateFormat.format(date)
    }

    /**
     * Uses the same pattern as above, applied to an epoch-millisecond value such as the package
     * install or update time.
     */
    fun convertDate(dateInMilliseconds:Long): String {
        val dateFormat = SimpleDateFormat("dd-MM-yyyy hh:mm aaa")
        return dateFormat.format(Date(dateInMilliseconds))
    }

    fun currentVersion(): String {
        // The regex keeps the first "major.minor" pair and drops any trailing text, so "8.1.0"
        // becomes 8.1. A release string with no dot, such as "12", does not match and is parsed
        // whole as 12.0.
        val androidOS = Build.VERSION.RELEASE.replace("(\\d+[.]\\d+)(.*)".toRegex(), "$1").toDouble()
        // The branches are tested in order, so each upper bound only applies after every earlier
        // branch has failed: 8.1 fails every check up to "< 9" and maps to "Oreo", and 12.0 maps
        // to "S".
        val osName = when {
            androidOS >= 4.1 && androidOS < 4.4 -> "Jelly Bean"
            androidOS < 5 -> "Kit Kat"
            androidOS < 6 -> "Lollipop"
            androidOS < 7 -> "Marshmallow"
            androidOS < 8 -> "Nougat"
            androidOS < 9 -> "Oreo"
            androidOS < 10 -> "Pie"
            androidOS < 11 -> "Q"
            androidOS < 12 -> "R"
            androidOS < 13 -> "S"
            else -> "Unsupported"
        }
        // Produces output such as "Oreo v8.1, API Level: " followed by Build.VERSION.SDK_INT.
        return osName + " v" + androidOS + ", " + "API Level: " + Build.VERSION.SDK_INT
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        setHasOptionsMenu(true)
        binding =DataBindingUtil.inflate(inflater, R.layout.fragment_subscription, container, false)
        setHasOptionsMenu(true)



        //Checking User Login Mode And Showing UI

        if(FirebaseAuth.getInstance().currentUser==null){

            // A signed-out user is sent to the account screen; any navigation failure, such as a
            // missing action from the current destination, is ignored.
            try{
                fragmentFindNavController().navigate(R.id.action_subscriptionFragment_to_accountFragment)
            }catch (ignored: Exception){}

        }

        // If no user is signed in, the !! below throws, and the catch only logs it, so no listener
        // is registered and txtResult keeps its layout text.
        try {
            // The document id is the user's email string, the same key onPaymentSuccess writes to.
            val docRef = db.collection("subscription").document(FirebaseAuth.getInstance().currentUser!!.email.toString())

            // Firestore calls this once with the current state and again on every change; when e
            // is non-null the callback does nothing and the previous text stays.
            subscriptionListener = docRef.addSnapshotListener { snapshot, e ->
                if (e == null) {
                    // Both a missing document and a document without "expiredOn" give null here
                    // and show the new-subscriber message.
                    var  data =snapshot?.data?.get("expiredOn")
                    if (data==null){
                        binding.txtResult.setText(" You are our new Subscriber!! \n Please Pay now and Enjoy our service")
                    }else{

                        // The stored value is expected in dd-MM-yyyy form and parses to midnight
                        // at the start of that day.
                        val  expiredDate = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).parse( snapshot?.data?.get("expiredOn").toString())
                        // Date().compareTo(expiredDate) is negative only while the current time is
                        // before that midnight, so from midnight on the expiry day itself the
                        // expired message appears.
                        if(Date().compareTo(expiredDate) < 0)
                            binding.txtResult.setText(  "Your Premium Membership will expire on \n "+SimpleDateFormat("dd-MM-yyyy").format( expiredDate)+ " \n Please renew \n on or before the due date.")
                        else
                            binding.txtResult.setText(  "You Subscription has been expired on "+SimpleDateFormat("dd-MM-yyyy").format( expiredDate) + " \n Please Pay now and get all the benefits.")
                    }

                }
            }
        }catch(ex:Exception){
            Log.d(TAG,"Data Fetching Error "+ex.message)
        }


        binding.termBtn1.setOnClickListener {
            val intent: Intent = Intent(context, TermAndPolicyActivity::class.java)
            startActivity(intent)
        }

        binding.policybtn1.setOnClickListener {
            val intent: Intent = Intent(context, TermAndPolicyActivity::class.java)
            startActivity(intent)
        }

        // Tapping a plan card fills in the summary fields and rebinds btnPay; until a card is
        // tapped, this method sets no click listener on btnPay.
        binding.cardView2.setOnClickListener{
            binding.textComment.setText("Pay just ₹ 48 and enjoy News for the whole month")
            binding.txtTotalAmount.setText("48")
            binding.txtTotalDays.setText("30")
            binding.txtSave.setText("₹ 0 |")
            binding.txtpercent.setText("( -0% )")

            // Each card replaces the previous listener, so the card tapped last decides which
            // payment activity btnPay opens.
            binding.btnPay.setOnClickListener(){
                val intent: Intent = Intent(context, PaymentActivity::class.java)
                startActivity(intent)
            }
        }

        binding.cardView3.setOnClickListener{
            binding.textComment.setText("Get 20% off and enjoy News for the whole year @ ₹ 460")
            binding.txtTotalAmount.setText("460")
            binding.txtTotalDays.setText("365")
            // The saving is measured against twelve monthly payments: 48 × 12 = 576, and 576 − 460
            // = 116, which is about 20%.
            binding.txtSave.setText("₹ 116 |")
            binding.txtpercent.setText("( -20% )")

            binding.btnPay.setOnClickListener(){
                val intent: Intent = Intent(context, PaymentYearlyActivity::class.java)
                startActivity(intent)
            }
        }

        return binding.root
    }


    /**
     * Builds the Checkout options JSON with a fixed name, INR currency and the caller's amount
     * string, adding the signed-in user's email as prefill. Checkout is opened only when a user is
     * signed in; otherwise the coroutine ends silently.
     */
    private fun startPayment1(amount:String) {
        /**
         * Instantiate Checkout
         */
        val activity: Activity = context  as Activity
        coroutineScope.launch {
            val co = Checkout()
            try {
                val options = JSONObject()
                options.put("name", "Protibadi Kalam")
                options.put("description", "")
                options.put("currency", "INR")
                options.put("amount", amount)

                if(FirebaseAuth.getInstance().currentUser!=null) //Checking User Login Mode And Paying
                {
                    val email = FirebaseAuth.getInstance().currentUser!!.email
                    val msg = "User Email: $email"
                    println(msg)
                    val prefill = JSONObject()
                    prefill.put("email", email.toString())
                    options.put("prefill", prefill)
                    // Opens the checkout UI over this activity; its outcome is reported through
                    // PaymentResultListener callbacks such as onPaymentSuccess and onPaymentError
                    // below.
                    co.open(activity, options)
                }

            } catch (e: Exception) {
                // Any exception while building options or opening Checkout is shown as a Toast on
                // the main thread.
                withContext(Dispatchers.Main){
                    Toast.makeText(context, "Error in payment: " + e.message, Toast.LENGTH_LONG).show()
                    e.printStackTrace()
                }
            }

        }

    }

    /**
     * Has the same body as startPayment1: same options, same signed-in check, same error Toast.
     */
    private fun startPayment(amount:String) {
        /**
         * Instantiate Checkout
         */
        val activity: Activity = context  as Activity
        coroutineScope.launch {
            val co = Checkout()

            try {
                val options = JSONObject()
                options.put("name", "Protibadi Kalam")
                options.put("description", "")
                options.put("currency", "INR")
                options.put("amount", amount)

                if(FirebaseAuth.getInstance().currentUser!=null) //Checking User Login Mode And Paying
                {
                    val email = FirebaseAuth.getInstance().currentUser!!.email
                    val msg = "User Email: $email"
                    println(msg)
                    val prefill = JSONObject()
                    prefill.put("email", email.toString())
                    options.put("prefill", prefill)
                    co.open(activity, options)}

            } catch (e: Exception) {
                withContext(Dispatchers.Main){
                    Toast.makeText(context, "Error in payment: " + e.message, Toast.LENGTH_LONG).show()
                    e.printStackTrace()
                }
            }
        }

    }

    /**
     * The new expiry is always today plus 30 days, however much time was left on the previous one;
     * both dates are stored as dd-MM-yyyy strings.
     */
    override fun onPaymentSuccess(razorpayPaymentId: String?) {
        coroutineScope.launch{
            try {
                val calendar = Calendar.getInstance()
                var sdf = SimpleDateFormat("dd-MM-yyyy")
                val dt = sdf.format(calendar.time)

                // Calendar.add rolls over month and year ends, so the 30 days can cross into the
                // next month or year.
                calendar.add(Calendar.DATE, 30)
                println("Jordan Example After " + calendar.time)

                sdf = SimpleDateFormat("dd-MM-yyyy")
                val newexpired = sdf.format(calendar.time)

                val users = hashMapOf(
                        "lastPaymentDate" to dt,
                        "expiredOn" to newexpired
                )

                Log.d(TAG, " Expired Date:expiredOn")
                // Throws if no user is signed in; the exception is caught below and logged, and no
                // write, Toast or navigation happens.
                val docRef = db.collection("subscription").document(auth.currentUser!!.email.toString())

                // Check whether the Payment Date Fields already exists
                // if exists then merger the newly resulted fields otherwise create a new set fields
                docRef.get()
                        .addOnSuccessListener { document ->
                            if (!document.exists()) {

                                // When no document exists yet, set creates it with just these two
                                // fields.
                                docRef.set(users) // Create a new set fields
                            } else {
                                val users = hashMapOf(
                                        "lastPaymentDate" to dt,
                                        "expiredOn" to newexpired
                                )
                                // Merged the fields
                                docRef.set(users, SetOptions.merge())
                            }
                        }

                // get() runs asynchronously, so this Toast and the navigation below happen without
                // waiting for the Firestore write to finish.
                withContext(Dispatchers.Main){
                    Toast.makeText(context, "Payment is successful $razorpayPaymentId", Toast.LENGTH_LONG).show()
                }

                // Opens HomeActivity after the success Toast.
                val intent: Intent  = Intent(context, HomeActivity::class.java)
                startActivity(intent)
            } catch (e: Exception) {
                Log.e(TAG, "Exception in onPaymentSuccess", e)
            }
        }

    }

    override fun onPaymentError(errorCode: Int, response: String?) {
        coroutineScope.launch{
            try {
                // Shows the Checkout error code and response text on the main thread.
                withContext(Dispatchers.Main){
                    Toast.makeText(context, "Payment failed $errorCode \n $response", Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                Log.e(TAG, "Exception in onPaymentSuccess", e)
            }
        }

    }

    fun readFireStoreData(){
    }
}
