/*
 * Shows the home card for one newspaper: how many pages today's edition has, when it was published
 * and a status image, plus menu actions, a night-mode switch, social links and an exit prompt on
 * back press. getPaperList starts fetchPaperList on an IO coroutine. fetchPaperList uses
 * SharedPreferences keyed by the paper name as a once-a-day cache. On a cache miss it loads the
 * page list over the network, stores each page in the local news database and then updates the
 * views on the main thread. Signed-out users get the payment flow on the subscribe button, while
 * signed-in users start a Firestore profile read. The back-press handler is registered with the
 * host activity in onResume and removed in onStop.
 */
package com.renrevia.app.pratibadikalam.home

import android.app.Activity
import android.content.ContentValues.TAG
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import androidx.navigation.ui.NavigationUI

import com.crowdfire.cfalertdialog.CFAlertDialog
import com.crowdfire.cfalertdialog.CFAlertDialog.CFAlertActionAlignment
import com.crowdfire.cfalertdialog.CFAlertDialog.CFAlertActionStyle
import com.crowdfire.cfalertdialog.CFAlertDialog.CFAlertStyle
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.renrevia.app.pratibadikalam.R
import com.renrevia.app.pratibadikalam.database.NewsDatabase
import com.renrevia.app.pratibadikalam.databinding.FragmentHomeBinding
import com.renrevia.app.pratibadikalam.model.BackPressHandler
import com.renrevia.app.pratibadikalam.model.BackPressRegistrar
import com.renrevia.app.pratibadikalam.model.NewsPaperListDB
import com.renrevia.app.pratibadikalam.network.NewsApi
import com.renrevia.app.pratibadikalam.pages.PageActivity

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.jetbrains.anko.indeterminateProgressDialog

/**
 * Its views come from the data-binding layout inflated in onCreateView, so anything that reads
 * binding or view must run after that.
 */
class HomeFragment : Fragment() {
    /**
     * pName and mySwt are set only by newClickedEvent, and nothing shown here reads them back.
     */
    lateinit var pName: String
    lateinit var mySwt: Switch
    lateinit var binding:FragmentHomeBinding

    /**
     * This field is not used in this class; the dates here are made with date1 and the two hh:mm
     * formatters instead.
     */
    private val simpleDateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)

    /**
     * These Firebase handles are taken when the fragment is built, so auth.currentUser reflects
     * sign-in state at onCreateView time.
     */
    val db: FirebaseFirestore = FirebaseFirestore.getInstance()
    var auth: FirebaseAuth = FirebaseAuth.getInstance()

    /**
     * This is the day key shared by the cache check, the API request and the database rows. It is
     * formatted once when the fragment is built and is not refreshed, so a fragment kept alive
     * past midnight keeps asking for the day it was created.
     */
    private val date1 = SimpleDateFormat("dd-MMM-yyyy").format(Date())

    /**
     * This returns at once. The fetch and all view updates happen later on coroutineScope, which
     * runs on Dispatchers.IO.
     */
    fun getPaperList(context: Context,paperName: String,noPage: AppCompatTextView,pubDate: AppCompatTextView,statusImg: AppCompatImageView){
        coroutineScope.launch {
            fetchPaperList(paperName,context,noPage,pubDate,statusImg)
        }
    }

    /**
     * The date is formatted in the device's default time zone with a 12-hour clock and an am/pm
     * marker, for example 13:05 gives "01:05" followed by the locale's PM text.
     */
    fun getCurrentISTTimeStringForDate(date: Date):String{
        val sdf = SimpleDateFormat("dd-MM-yyyy hh:mm aaa")
        return sdf.format(date)
    }

    /**
     * This gives the same output as getCurrentISTTimeStringForDate, but it starts from epoch
     * milliseconds.
     */
    fun convertDate(dateInMilliseconds: Long): String {
        return SimpleDateFormat("dd-MM-yyyy hh:mm aaa").format(Date(dateInMilliseconds))
    }

    /**
     * Exceptions are swallowed and the Boolean from deleteDir is dropped, so the caller cannot
     * tell whether the cache was fully cleared.
     */
    fun deleteCache(context:Context) {
        try {
            val dir : File = context.cacheDir
            deleteDir(dir)
        } catch (e : Exception) {}
    }

    // Deletes a file or a whole directory tree, stopping at the first failure
    private fun deleteDir(dir : File ?) : Boolean {
        // Children are removed depth-first, because File.delete on a directory only succeeds once
        // it is empty.
        return if (dir !=null && dir.isDirectory) {
            val children = dir.list()
            for (i in children.indices) {
                val success = deleteDir(File(dir, children[i]))
                // One undeletable child leaves its parent and any later siblings in place, and
                // false goes up to every caller above it.
                if (!success) return false
            }
            dir.delete()
        } else if (dir !=null && dir.isFile) {
            // A path that is neither a directory nor a file, such as null or one that does not
            // exist, falls to the last branch and reports false.
            dir.delete()
        } else {return false}
    }

    // Android release name, version and API level of the device
    fun currentVersion(): String {
        val release = Build.VERSION.RELEASE
        val sdkVersion = Build.VERSION.SDK_INT
        val codeName : String
        // The regex keeps only the first major.minor pair, so "8.1.0" becomes 8.1. A release with
        // no dot, such as "9", is left as-is and parses to 9.0.
        val numericRelease = release.replace("(\\d+[.]\\d+)(.*)".toRegex(), "$1").toDouble()

        // Branches are tested in order, so each upper bound alone picks the name: 8.1 fails "<
        // 8.0" and matches "< 9.0", which gives "Oreo".
        codeName = when {
            numericRelease >= 4.1 && numericRelease < 4.4 -> "Jelly Bean"
            numericRelease < 5.0 -> "Kit Kat"
            numericRelease < 6.0 -> "Lollipop"
            numericRelease < 7.0 -> "Marshmallow"
            numericRelease < 8.0 -> "Nougat"
            numericRelease < 9.0 -> "Oreo"
            numericRelease < 10.0 -> "Pie"
            numericRelease < 11.0 -> "Q"
            numericRelease < 12.0 -> "R"
            numericRelease < 13.0 -> "S"
            else -> "Unsupported"
        }
        // For "8.1.0" this yields "Oreo v8.1, API Level: " followed by the device's SDK_INT.
        return "$codeName v$numericRelease, API Level: $sdkVersion"
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The menu only appears because onCreateView calls setHasOptionsMenu(true).
        inflater.inflate(R.menu.menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_reset -> {
                // The dialog is shown on the calling (main) thread before the reset coroutine
                // starts, so it is visible for the whole IO job.
                val progressDialog = activity!!.indeterminateProgressDialog(
                    "Please Wait. Resetting you App..."
                )
                progressDialog.show()
                // The work runs on Dispatchers.IO; resetApp dismisses the dialog on Main.
                coroutineScope.launch {
                    resetApp(progressDialog)
                }
                return true
            }

            R.id.btnFeedback -> {
                // Feedback handling is handed to OptionsItemListener, and its return value becomes
                // this method's result.
                return OptionsItemListener(this).onMenuItemClick(item)
            }

            R.id.btnShare -> {
                // The application context is used only to read the package name for the shared
                // store link.
                val context = requireNotNull(activity).application.applicationContext
                val intent = Intent(Intent.ACTION_SEND)
                val shareBody = "https://play.google.com/store/apps/details?id=" + context.packageName
                intent.type = "text/plain"
                intent.putExtra(Intent.EXTRA_SUBJECT, "Tripura Pratibadi Kalam - e-Paper : The official real native app")
                intent.putExtra(Intent.EXTRA_TEXT, shareBody)
                startActivity(Intent.createChooser(intent, "Share this App."))
                return true
            }
            else -> {
            }
        }

        // Any item not handled above is tried as a navigation destination id, then passed to the
        // default handling.
        return NavigationUI.onNavDestinationSelected(item, view!!.findNavController())
                || super.onOptionsItemSelected(item)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated binding is assigned before any listener below touches its views, and
        // binding.root is returned as the fragment's view.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_home, container, false)
        val context = requireNotNull(activity).application.applicationContext
        setHasOptionsMenu(true)

        // The paper name here must match the SharedPreferences file and API key used in
        // fetchPaperList, and the three views passed in are the ones it fills.
        getPaperList(activity!!.applicationContext,"PratibadiKalam",binding.txtPageNoKs,binding.txtPubDateKs,binding.imageks)

        // Signed-out users get the payment flow on the button. Signed-in users get theirs from
        // ExpiryListener once the profile and subscription documents are read.
        if (auth.currentUser == null) {
            // The cast assumes the host activity is MainMenu and throws otherwise.
            binding.btnks.setOnClickListener {
                (requireActivity() as MainMenu).makePayment()
            }
        }else{
            try{
                // Profile documents are keyed by the signed-in user's email address; the listener
                // goes on to watch the subscription document.
                db.collection("users").document(FirebaseAuth.getInstance().currentUser!!.email.toString()).get()
                    .addOnSuccessListener(ProfileSuccessListener(this, context))
            } catch (e: Exception) {
                Log.d(TAG, "Data Fetching Error " + e.message);
            }

        }
        // Each toggle updates the mode label, and turning the switch on also shows an
        // informational dialog.
        binding.myswitchKs.setOnCheckedChangeListener{ _, isChecked ->
            dayNightMode(binding.txtModeKs,isChecked,"PratibadiKalam")
        }
        // Each social button opens a fixed web address with ACTION_VIEW, so whichever installed
        // app or browser handles the link takes over.
        binding.facebook.setOnClickListener{
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://facebook.example/samplenews/"))
            startActivity(intent)
        }
         binding.instegram.setOnClickListener{
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.example/samplenews"))
            startActivity(intent)
        }
        binding.youtube1.setOnClickListener{

            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://youtube.example/c/samplenews"))
            startActivity(intent)
        }

        return binding.root
    }

    /**
     * This stores the arguments in fields, but redirectToNewsPagerPage ignores them and reads its
     * own values.
     */
    private fun newClickedEvent (paperName : String,mySwitch: Switch){
        pName = paperName
        mySwt = mySwitch
        redirectToNewsPagerPage()
    }

    /**
     * The paper name sent to PageActivity is fixed rather than taken from pName.
     */
    fun redirectToNewsPagerPage() {
        val intent = Intent(activity, PageActivity::class.java)
        intent.putExtra("paperName", "PratibadiKalam")
        // This local value shadows the mySwt field. The switch is read straight from the current
        // view, which throws if the fragment has no view yet.
        val mySwt = view!!.findViewById<Switch>(R.id.myswitchKs)
        // The night-mode flag is sent as the string "true" or "false", not as a Boolean extra.
        intent.putExtra("nightMode", mySwt.isChecked.toString())
        startActivity(intent)
    }

    /**
     * The paperName parameter is used only in the dialog message. The label text changes whether
     * or not the dialog can be shown.
     */
    private fun dayNightMode(txtMode:TextView,isChecked: Boolean,paperName: String){
        if (isChecked) {
            try {
                // The isFinishing check stops a dialog being attached to an activity that is
                // already closing. Any exception from building it is swallowed, so the label still
                // updates.
                activity!!.runOnUiThread {
                    if (!activity!!.isFinishing) {
                        CFAlertDialog.Builder(activity)
                            .setCancelable(false)
                            .setDialogStyle(CFAlertStyle.ALERT)
                            .setTitle("Night Mode is Activated")
                            .setMessage("Now you will see $paperName in a Black print which will protect your eyes in Low Light.")
                            .setHeaderView(R.layout.alert_dialog_mode)
                            .addButton("Wow! That's Cool",
                                -1,
                                -1,
                                CFAlertActionStyle.POSITIVE,
                                CFAlertActionAlignment.JUSTIFIED) { dialogInterface, _ -> dialogInterface.dismiss() }.show()
                    }
                }

            } catch (ignored: Exception) {
            }
            txtMode.text = "Night Mode"
        } else {
            txtMode.text = "Day Mode"
        }
    }

    /**
     * The handler is registered on every resume. Hosts that do not implement BackPressRegistrar
     * are skipped silently through the safe cast.
     */
    override fun onResume() {
        super.onResume()
        (activity as? BackPressRegistrar)?.registerHandler(backPressHandler)
    }

    /**
     * Unregistering happens before super.onStop, so back presses after the fragment stops no
     * longer reach this handler.
     */
    override fun onStop() {
        (activity as? BackPressRegistrar)?.unregisterHandler(backPressHandler)
        super.onStop()
    }

    /**
     * This is a single handler instance, so the same object is both registered and unregistered.
     */
    private val backPressHandler: BackPressHandler = object : BackPressHandler {
        override fun onBackPressed(): Boolean {
            // The dialog is only posted here. The activity finishes later, and only if the user
            // taps "Yes".
            activity!!.runOnUiThread {
                if (!activity!!.isFinishing) {
                    CFAlertDialog.Builder(activity)
                        .setCancelable(false)
                        .setDialogStyle(CFAlertStyle.ALERT)
                        .setTitle("Pratibadi Kalam Daily Newspaper")
                        .setMessage("Do you really want to exit this App?")
                        .setHeaderView(R.layout.alert_dialog_exit)
                        .addButton("No",
                            -1,
                            -1,
                            CFAlertActionStyle.DEFAULT,
                            CFAlertActionAlignment.JUSTIFIED) { dialogInterface, _ -> dialogInterface.dismiss() }
                        .addButton("Yes",
                            -1,
                            -1,
                            CFAlertActionStyle.NEGATIVE,
                            CFAlertActionAlignment.JUSTIFIED) { dialogInterface, _ ->
                            dialogInterface.dismiss()
                            activity!!.finish()
                        }.show()
                }
            }
            // It returns false right after posting the dialog, without waiting for the user's
            // choice.
            return false
        }
    }

    /**
     * This job is the parent of every coroutine launched from coroutineScope, so cancelling it
     * would stop the fetch and the reset together.
     */
    private var viewModelJob = Job()

    /**
     * Work started here runs off the main thread, so view updates must switch to Dispatchers.Main,
     * as fetchPaperList does.
     */
    private val coroutineScope = CoroutineScope(viewModelJob + Dispatchers.IO)


    private suspend fun fetchPaperList(paperName: String, context: Context, noPage: AppCompatTextView?, pubDate: AppCompatTextView?, statusImg: AppCompatImageView?) {
            // Each paper has its own preferences file, which holds the last fetched day, the
            // published text and the page count.
            val sharedPreferences : SharedPreferences = activity!!.getSharedPreferences(paperName, Context.MODE_PRIVATE)
            // The default never equals date1, so a first run always takes the network branch.
            val date = sharedPreferences.getString("Today", "22-Sep-2009")
            val published = sharedPreferences.getString("PublishedAt", "01/01/2000")
            val pages = sharedPreferences.getString("TotalPages", "0")
            // This is a cache hit, because a successful fetch earlier today stored date1 under
            // "Today". The saved values are shown without any network or database work.
            if (date1 == date) {
                withContext(Dispatchers.Main) {
                    noPage?.setText(pages)
                    pubDate?.setText(published)
                    statusImg?.setImageBitmap(
                        BitmapFactory.decodeResource(resources, R.drawable.green)
                    )
                }
            } else {

                // The DAO is only opened on a cache miss.
                val database = NewsDatabase.getInstance(context)
                val newsPaperDao = database.newsDao
                println("JohnDoe: PaperName $paperName and Date ${date1}")

                // The request is keyed by paper name and date1, and await inside the try turns a
                // network failure into the fallback text below.
                val getNewsPaperListDeferred = NewsApi.retrofitService.getNewsPaperAsync(paperName, date1)

                try {
                    val listResult = getNewsPaperListDeferred.await()
                    var count = 0
                    // Rows are numbered from 1 in list order, so a response with three pages
                    // inserts rows 1, 2 and 3, each tagged with paperName and date1.
                    listResult.pages!!.forEach {
                        count++
                        val newsPaperListDb = NewsPaperListDB(count, it, paperName, date1)
                        newsPaperDao.insert(newsPaperListDb)
                    }
                    // The views are updated before the cache is written, so a failure while saving
                    // can leave the screen current but the cache stale.
                    withContext(Dispatchers.Main) {
                        noPage?.setText(listResult.totalPages)
                        pubDate?.setText(listResult.publishedAt)
                        statusImg?.setImageBitmap(
                            BitmapFactory.decodeResource(resources, R.drawable.green)
                        )
                    }
                    // The preferences are saved only after every insert and the UI update succeed,
                    // so any failure leaves "Today" unchanged and the next call fetches again.
                    val sharedPref =
                        activity!!.getSharedPreferences(paperName, Context.MODE_PRIVATE)
                    with(sharedPref.edit()) {
                        putString("PublishedAt", listResult.publishedAt)
                        putString("TotalPages", listResult.totalPages)
                        putString("Today", date1)
                        // commit writes synchronously, which is acceptable here because this runs
                        // on an IO thread.
                        commit()
                    }
                } catch (e: Exception) {
                    // The status image is left unchanged on failure, and the cache is not touched.
                    withContext(Dispatchers.Main) {
                        noPage?.setText("0")
                        pubDate?.setText("Today's newspaper not yet Published")
                    }
                }
            }
    }

    /**
     * This one stateless object serves as the dismiss-only button for both dialog listeners below.
     */
    private object DismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    /**
     * This is a click listener that asks the user to log in. Choosing "Yes" navigates from home to
     * the account screen, so the fragment must be on the home destination when it fires.
     */
    private class LoginClickListener(private val fragment: Fragment) : View.OnClickListener {

        override fun onClick(view: View?) {
            val activity: Activity = fragment.activity!!
            activity.runOnUiThread {
                // The activity is read again inside the posted block, because it may have started
                // finishing after the click.
                if (!fragment.activity!!.isFinishing()) {
                    CFAlertDialog.Builder(fragment.activity)
                        .setCancelable(false)
                        .setDialogStyle(CFAlertDialog.CFAlertStyle.ALERT)//set style of dialog style can be ALERT,NOTIFICATION,BOTTOM_SHEET,DIALOG
                        .setTitle("Please Login")
                        .setMessage("Click yes to Login?")
                        .setHeaderView(R.layout.alert_dialog_exit)
                        .addButton(
                            "No",
                            -1,
                            -1,
                            CFAlertDialog.CFAlertActionStyle.DEFAULT,
                            CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                            DismissListener
                        )
                        .addButton(
                            "Yes",
                            -1,
                            -1,
                            CFAlertDialog.CFAlertActionStyle.NEGATIVE,
                            CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                            DialogInterface.OnClickListener { dialog: DialogInterface, _: Int ->
                                dialog.dismiss()
                                // The navigation runs after the dismiss, inside the same button
                                // callback.
                                fragment.findNavController()
                                    .navigate(R.id.action_homeFragment_to_accountFragment)
                            })

                        .show()
                }
            }
        }
    }

    /**
     * This listener offers a subscription, and unlike the login prompt the dialog can be cancelled
     * with back or an outside tap.
     */
    private class SubscribeClickListener(private val fragment: Fragment) : View.OnClickListener {

        override fun onClick(view: View?) {
            val activity: Activity = fragment.activity!!
            activity.runOnUiThread {
                if (!fragment.activity!!.isFinishing()) {
                    CFAlertDialog.Builder(fragment.activity)
                        .setCancelable(true)
                        .setDialogStyle(CFAlertDialog.CFAlertStyle.ALERT)//set style of dialog style can be ALERT,NOTIFICATION,BOTTOM_SHEET,DIALOG
                        .setTitle("Please Subscribe Now or earn coins to get free 1 monthly subscription")
                        .setMessage("Click pay to subscribe or Click Get to get free 1 Monthly subscription")
                        .setHeaderView(R.layout.alert_dialog_exit)
                        .addButton(
                            "Pay",
                            -1,
                            -1,
                            CFAlertDialog.CFAlertActionStyle.DEFAULT,
                            CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                            DialogInterface.OnClickListener { dialog: DialogInterface, _: Int ->
                                dialog.dismiss()
                                // The action id must exist from the home destination, or navigate
                                // throws.
                                fragment.findNavController()
                                    .navigate(R.id.action_homeFragment_to_subscriptionFragment)
                            })
                        .addButton(
                            "Not Now",
                            -1,
                            -1,
                            CFAlertDialog.CFAlertActionStyle.NEGATIVE,
                            CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                            DismissListener

                        )
                        .show()
                }
            }
        }
    }
}
