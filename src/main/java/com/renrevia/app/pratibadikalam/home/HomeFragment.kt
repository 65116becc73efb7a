package com.renrevia.app.pratibadikalam.home

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.crowdfire.cfalertdialog.CFAlertDialog
import com.renrevia.app.pratibadikalam.R
import com.renrevia.app.pratibadikalam.database.NewsDatabase
import com.renrevia.app.pratibadikalam.model.NewsPaperListDB
import com.renrevia.app.pratibadikalam.network.NewsApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HomeFragment : Fragment() {

    private suspend fun getPaperList(paperName: String, context: Context, noPage: AppCompatTextView?, pubDate: AppCompatTextView?, statusImg: AppCompatImageView?) {
            val sharedPreferences : SharedPreferences = activity!!.getSharedPreferences(paperName, Context.MODE_PRIVATE)
            // The fallback date is only a sentinel that no real date1 should equal, so a paper
            // with no stored prefs always takes the network path.
            val date = sharedPreferences.getString("Today", "22-Sep-2009")
            val published = sharedPreferences.getString("PublishedAt", "01/01/2000")
            val pages = sharedPreferences.getString("TotalPages", "0")
            // Cache check: a paper already fetched for date1 is shown from its per-paper
            // SharedPreferences file without touching the network or database.
            if (date1 == date) {
                withContext(Dispatchers.Main) {
                    noPage?.setText(pages)
                    pubDate?.setText(published)
                    statusImg?.setImageBitmap(
                        BitmapFactory.decodeResource(resources, R.drawable.green)
                    )
                }
            } else {

                val database = NewsDatabase.getInstance(context)
                val newsPaperDao = database.newsDao
                println("JohnDoe: PaperName $paperName and Date ${date1}")

                // The request is started here, before the try, so only await() and the rest of the
                // success path are guarded by the catch below.
                val getNewsPaperListDeffered = NewsApi.retrofitService.getNewsPaperAsync(paperName, date1)

                try {
                    val listResult = getNewsPaperListDeffered.await()
                    // Page numbers are 1-based in fetch order: three URLs are stored with counts
                    // 1, 2 and 3, each tagged with paperName and date1.
                    var count = 0
                    // A null page list throws here and falls into the catch, so the screen reports
                    // the paper as unpublished rather than crashing.
                    listResult.pages!!.forEach {
                        count++
                        val newsPaperListDb = NewsPaperListDB(count, it, paperName, date1)
                        newsPaperDao.insert(newsPaperListDb)
                    }
                    // View updates must run on the main thread; the rest of this function may run
                    // on whatever dispatcher the caller chose.
                    withContext(Dispatchers.Main) {
                        noPage?.setText(listResult.totalPages)
                        pubDate?.setText(listResult.publishedAt)
                        statusImg?.setImageBitmap(
                            BitmapFactory.decodeResource(resources, R.drawable.green)
                        )
                    }
                    val sharedPref =
                        activity!!.getSharedPreferences(paperName, Context.MODE_PRIVATE)
                    // Today is written only after every page row has been inserted, so a failure
                    // part-way leaves the cache miss in place and the next call fetches again.
                    // commit() writes synchronously, which is acceptable off the main thread.
                    with(sharedPref.edit()) {
                        putString("PublishedAt", listResult.publishedAt)
                        putString("TotalPages", listResult.totalPages)
                        putString("Today", date1)
                        commit()
                    }
                } catch (e: Exception) {
                    // Any failure, whether network, parse or insert, ends up here; the status
                    // image is left as it was and nothing is cached.
                    withContext(Dispatchers.Main) {
                        noPage?.setText("0")
                        pubDate?.setText("Today's newspaper not yet Published")
                    }
                }
            }
    }

    /**
     * Shared stateless handler for buttons that only close the dialog.
     */
    private object DismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    private class LoginClickListener(private val fragment: Fragment) : View.OnClickListener {

        override fun onClick(view: View?) {
            // Throws if the fragment is detached at click time.
            val activity: Activity = fragment.activity!!
            activity.runOnUiThread {
                // Showing a dialog on a finishing activity would leak its window or fail, so the
                // prompt is skipped instead.
                if (!fragment.activity!!.isFinishing()) {
                    // Not cancelable, so the user must answer with No or Yes.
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
                                // Navigates from the home destination; this assumes the fragment
                                // is still the current destination when Yes is tapped.
                                fragment.findNavController()
                                    .navigate(R.id.action_homeFragment_to_accountFragment)
                            })

                        .show()
                }
            }
        }
    }

    /**
     * Unlike the login prompt, this dialog can be dismissed by tapping outside it.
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
