package com.renrevia.app.pratibadikalam.home

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.graphics.Color.rgb
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.style.ForegroundColorSpan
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
import androidx.navigation.ui.NavigationUI

import com.crowdfire.cfalertdialog.CFAlertDialog
import com.crowdfire.cfalertdialog.CFAlertDialog.CFAlertActionAlignment
import com.crowdfire.cfalertdialog.CFAlertDialog.CFAlertActionStyle
import com.crowdfire.cfalertdialog.CFAlertDialog.CFAlertStyle
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.renrevia.app.pratibadikalam.R
import com.renrevia.app.pratibadikalam.databinding.FragmentHomeBinding
import com.renrevia.app.pratibadikalam.model.BackPressHandler
import com.renrevia.app.pratibadikalam.model.BackPressRegistrar
import com.renrevia.app.pratibadikalam.pages.PageActivity

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.jetbrains.anko.indeterminateProgressDialog

class HomeFragment : Fragment() {
    lateinit var pName: String
    lateinit var mySwt: Switch
    lateinit var binding:FragmentHomeBinding

    private val simpleDateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)

    private val db: FirebaseFirestore = FirebaseFirestore.getInstance()
    var auth: FirebaseAuth = FirebaseAuth.getInstance()

    private val date1 = SimpleDateFormat("dd-MMM-yyyy").format(Date())
    /**
     * This is captured once, when the fragment is constructed. The expiry check therefore compares
     * against the fragment's creation time, not the moment the subscription document arrives.
     */
    private val dt = Date()

    private fun getPaperList(context: Context,paperName: String,noPage: AppCompatTextView,pubDate: AppCompatTextView,statusImg: AppCompatImageView){
        coroutineScope.launch {
            fetchPaperList(paperName,context,noPage,pubDate,statusImg)
        }
    }

    private fun getCurrentISTTimeStringForDate(date: Date):String{
        val sdf = SimpleDateFormat("dd-MM-yyyy hh:mm aaa")
        return sdf.format(date)
    }

    /**
     * Turns epoch milliseconds into the same "dd-MM-yyyy hh:mm aaa" text used for subscription
     * dates.
     */
    private fun convertDate(dateInMilliseconds: Long): String {
        return SimpleDateFormat("dd-MM-yyyy hh:mm aaa").format(Date(dateInMilliseconds))
    }

    /**
     * Any exception is swallowed, so a reset continues even if the cache cannot be fully removed.
     */
    private fun deleteCache(context:Context) {
        try {
            val dir : File = context.cacheDir
            deleteDir(dir)
        } catch (e : Exception) {}
    }

    // Deletes a file or a whole directory tree, stopping at the first failure
    private fun deleteDir(dir : File ?) : Boolean {
        // Children are removed first because File.delete only removes empty directories. An empty
        // directory is deleted directly, and a null or missing path returns false.
        return if (dir !=null && dir.isDirectory) {
            val children = dir.list()
            for (i in children.indices) {
                val success = deleteDir(File(dir, children[i]))
                if (!success) return false
            }
            dir.delete()
        } else if (dir !=null && dir.isFile) {
            dir.delete()
        } else {return false}
    }

    // Android release name, version and API level of the device
    private fun currentVersion(): String {
        val release = Build.VERSION.RELEASE
        val sdkVersion = Build.VERSION.SDK_INT
        val codeName : String
        // Keeps only the leading "major.minor" part, so "8.1.0" becomes 8.1 and "4.4.2" becomes
        // 4.4. A release with no dot, such as "10", does not match and parses as 10.0.
        val numericRelease = release.replace("(\\d+[.]\\d+)(.*)".toRegex(), "$1").toDouble()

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
        // Example result: "Pie v9.0, API Level: 28".
        return "$codeName v$numericRelease, API Level: $sdkVersion"
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_reset -> {
                val rdp = activity!!.indeterminateProgressDialog(
                    "Please Wait. Resetting you App..."
                )
                rdp.show()
                // The work runs on Dispatchers.IO. The two-second delay keeps the progress dialog
                // visible before the cache is wiped.
                coroutineScope.launch {
                    delay(2000)
                    deleteCache(requireContext())
                    rdp.dismiss()

                    // clearApplicationUserData exists from API 19 (KITKAT). It wipes all app data,
                    // not only the cache. On older devices only the cache deletion above takes
                    // effect.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        (requireActivity().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
                            .clearApplicationUserData()
                    }
                    // Reached after the data wipe on newer devices, or after only the cache wipe
                    // on older ones.
                    requireActivity().finish()
                }
                return true
            }

            R.id.btnFeedback -> {
                activity!!.runOnUiThread {
                    // A bare "mailto:" URI limits the chooser to email apps and leaves the
                    // recipient for the user to enter. The body carries the device's Android
                    // version.
                    val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback")
                    intent.putExtra(Intent.EXTRA_TEXT, "\n\n" + currentVersion())
                    startActivity(intent)
                }
                return true
            }

            R.id.btnShare -> {
                val context = requireNotNull(activity).application.applicationContext
                val intent = Intent(Intent.ACTION_SEND)
                // The share link is built from the running package name, so it follows whatever
                // build is installed.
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

        // Items not handled above fall through to navigation by menu id, then to the default
        // handling.
        return NavigationUI.onNavDestinationSelected(item, view!!.findNavController())
                || super.onOptionsItemSelected(item)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_home, container, false)
        val context = requireNotNull(activity).application.applicationContext
        // This is needed so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true)

        getPaperList(activity!!.applicationContext,"PratibadiKalam",binding.txtPageNoKs,binding.txtPubDateKs,binding.imageks)

        // Signed-out users get the payment flow on the button. Signed-in users get no click
        // listener until the subscription lookup succeeds and finds an active plan.
        if (auth.currentUser == null) {
            binding.btnks.setOnClickListener {
                (requireActivity() as MainMenu).makePayment()
            }
        }else{
            try{
                // Subscription documents are keyed by the signed-in user's email address.
                db.collection("subscription").document(FirebaseAuth.getInstance().currentUser!!.email.toString()).get().addOnSuccessListener { document ->
                    if (document != null) {
                        val subsExpireDateString = document.getString("subscription_end")
                        // subscription_end is stored as a "dd-MM-yyyy hh:mm aaa" text, while
                        // subscription_start is read as epoch milliseconds. The two fields use
                        // different encodings.
                        val subsExpireDate = SimpleDateFormat("dd-MM-yyyy hh:mm aaa").parse(subsExpireDateString!!)
                        val endDateinDigitsLong = subsExpireDate!!.time
                        val endDateinDigitsString = endDateinDigitsLong.toString()
                        // Formatting and re-parsing with a minute-level pattern drops seconds and
                        // milliseconds from the current time. Both sides of the comparison then
                        // have minute precision.
                        val currentDate = SimpleDateFormat("dd-MM-yyyy hh:mm aaa").parse(getCurrentISTTimeStringForDate(dt))
                        val currentDateinDigitsLong = currentDate!!.time
                        val currentDateinDigitsString = currentDateinDigitsLong.toString()
                        // Both values are epoch milliseconds. An end time equal to the current
                        // minute already counts as expired.
                        if (endDateinDigitsString.toLong() <= currentDateinDigitsString.toLong()) {
                            requireActivity().runOnUiThread {
                                CFAlertDialog.Builder(context)
                                    .setCancelable(false)
                                    .setDialogStyle(CFAlertStyle.ALERT)
                                    .setTitle("You are In Pratibadi Kalam Gold World.")
                                    .setMessage(
                                        "\n".repeat(3) + "Our Subscription runs from "+convertDate(document.getString("subscription_start")!!.toLong())+".\nAnd"+
                                                "\n\n"+"\"ERROR 404\"\nSomething went wrong"+
                                                "\n\n"+"Don't worry everything will be fine very soon")
                                    .addButton("Exit",
                                        -1,
                                        -1,
                                        CFAlertActionStyle.NEGATIVE,
                                        CFAlertActionAlignment.CENTER
                                    ) { dialogInterface, _ ->
                                        requireActivity().finish()
                                    }.show()
                            }
                        } else {
                            // This runs only for an active subscription. It unlocks the paper and
                            // personalises the header with the stored user_name.
                            binding.imglock.visibility = View.INVISIBLE
                            binding.headerText.text = "Enjoy "+document.get("user_name")
                            binding.footerText.text = "\"Tripura Pratibadi Kalam\" get all latest news"
                            val epapertextSpannable = SpannableString("Pratibadi Kalam")
                            val epapertextSpannableColor = ForegroundColorSpan(rgb(14, 30, 132,))
                            epapertextSpannable.setSpan(epapertextSpannableColor, 0, 11, SPAN_EXCLUSIVE_EXCLUSIVE)
                            val epapertextSpannableColor1 = ForegroundColorSpan(rgb(255, 0, 0))
                            epapertextSpannable.setSpan(epapertextSpannableColor1, 13, 16, SPAN_EXCLUSIVE_EXCLUSIVE)
                            binding.txtPapername.text = epapertextSpannable
                            binding.btnks.setOnClickListener {
                                redirectToNewsPagerPage()
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Log.d("ContentValues", "Data Fetching Error " + e.message);
            }

        }
        // The mode label and the night-mode notice follow every toggle of the switch.
        binding.myswitchKs.setOnCheckedChangeListener{ _, isChecked ->
            dayNightMode(binding.txtModeKs,isChecked,"PratibadiKalam")
        }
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

    private fun newClickedEvent (paperName : String,mySwitch: Switch){
        pName = paperName
        mySwt = mySwitch
        redirectToNewsPagerPage()
    }

    private fun redirectToNewsPagerPage() {
        val intent = Intent(activity, PageActivity::class.java)
        // The paper name is always "PratibadiKalam", whatever was passed to newClickedEvent.
        intent.putExtra("paperName", "PratibadiKalam")
        // The switch is read when the user clicks, so the page opens in whichever mode is
        // currently selected. The mode is passed as the string "true" or "false".
        val mySwt = view!!.findViewById<Switch>(R.id.myswitchKs)
        intent.putExtra("nightMode", mySwt.isChecked.toString())
        startActivity(intent)
    }

    private fun dayNightMode(txtMode:TextView,isChecked: Boolean,paperName: String){
        if (isChecked) {
            try {
                activity!!.runOnUiThread {
                    // This skips showing a dialog on an activity that is already closing.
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
            // The label changes even if the dialog could not be shown.
            txtMode.text = "Night Mode"
        } else {
            txtMode.text = "Day Mode"
        }
    }

    /**
     * The handler is registered on every resume and removed in onStop. Only a visible fragment
     * intercepts the back press.
     */
    override fun onResume() {
        super.onResume()
        (activity as? BackPressRegistrar)?.registerHandler(backPressHandler)
    }

    override fun onStop() {
        (activity as? BackPressRegistrar)?.unregisterHandler(backPressHandler)
        super.onStop()
    }

    private val backPressHandler: BackPressHandler = object : BackPressHandler {
        override fun onBackPressed(): Boolean {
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
            // Returning false does not mean the app exits here. The dialog appears asynchronously,
            // and the app closes only through its "Yes" button.
            return false
        }
    }

    private var viewModelJob = Job()

    /**
     * All launches in this fragment run on the IO dispatcher under one shared Job.
     */
    private val coroutineScope = CoroutineScope(viewModelJob + Dispatchers.IO)
}
