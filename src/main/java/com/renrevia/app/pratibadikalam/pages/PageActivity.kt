/*
 * Shows a newspaper's pages as swipeable tabs, one PageFragment per page, and lets the user pick
 * another date to load. onCreate reads the "paperName" extra, builds the view model through
 * PageActivityViewModelFactory and observes four LiveData streams: newListCall switches between
 * the error layout and the pager, todayPaper shows a notice, btnCall opens a date picker, and
 * resNewsPaper rebuilds the pager adapter. A picked date is stored in dateNewSuper and passed with
 * paperName to calenderCall, which asks the view model for that day's page list. All coroutines
 * run in coroutineScope, whose job is cancelled in onDestroy.
 */
package com.renrevia.app.pratibadikalam.pages

import android.app.DatePickerDialog
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.eftimoff.viewpagertransformers.DepthPageTransformer
import com.google.android.material.snackbar.Snackbar
import com.renrevia.app.pratibadikalam.R
import com.renrevia.app.pratibadikalam.databinding.ActivityPageBinding
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PageActivity : AppCompatActivity() {
    lateinit var paperName: String
    /**
     * Defaults to today's date as a two-digit day, short month name and four-digit year; a date
     * chosen in the picker replaces it with the same pattern.
     */
    var dateNewSuper: String =  SimpleDateFormat("dd MMM yyyy").format(Date())
    private val viewModelJob = Job()
    /**
     * Coroutines start on the IO dispatcher, so any UI work inside them has to switch to
     * Dispatchers.Main.
     */
    val coroutineScope = CoroutineScope(viewModelJob + Dispatchers.IO)
    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the shared job stops coroutines still running in coroutineScope, so none of
        // them reach the destroyed activity's views.
        viewModelJob.cancel()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The non-null assertion throws a NullPointerException if the launching intent has no
        // "paperName" extra.
        paperName = intent.getStringExtra("paperName")!!

        val binding: ActivityPageBinding  = DataBindingUtil.setContentView(this,
            R.layout.activity_page
        )
        val application = requireNotNull(this).application

        val viewModelFactory = PageActivityViewModelFactory(application,paperName)
        val viewModel = ViewModelProviders.of(
            this, viewModelFactory).get(PageActivityViewModel::class.java)

        binding.viewModel=viewModel
        binding.lifecycleOwner = this


        // A true value shows only the error layout; a false value hides it and shows the pager and
        // tabs.
        viewModel.newListCall.observe(this, Observer {bool->
            if (bool){
                binding.errorLayout.visibility= LinearLayout.VISIBLE
                binding.viewPager.visibility = LinearLayout.GONE
                binding.tabs.visibility = LinearLayout.GONE
            }else{
                binding.errorLayout.visibility= LinearLayout.GONE
                binding.viewPager.visibility = LinearLayout.VISIBLE
                binding.tabs.visibility = LinearLayout.VISIBLE
            }
        })
        viewModel.todayPaper.observe(this, Observer { bool ->
            if (bool){
                val snackbar = Snackbar.make(binding.constrantView, "Today's newspaper not yet published, Showing previous day's newspaper.", Snackbar.LENGTH_LONG)
                snackbar.show()
                viewModel.hideTodayPaper()
            }
        })
        viewModel.btnCall.observe(this, Observer { bool ->
            if (bool){
                // The dialog must be built and shown on the main thread, so the launched coroutine
                // switches to Main before creating it.
                coroutineScope.launch {
                    withContext(Dispatchers.Main) {
                        val c = Calendar.getInstance()
                        // From Lollipop the picker uses the app's own dialog style; older versions
                        // fall back to the built-in dark Holo theme. Both branches handle a chosen
                        // date the same way.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            val dpd = DatePickerDialog(this@PageActivity,R.style.MyDatePickerDialogStyle,DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
        
                                val newDate = Calendar.getInstance()
                                // The picker reports a zero-based month, and Calendar.set expects
                                // the same, so the value is passed through unchanged. Only the
                                // date part is formatted, so the time fields left at the current
                                // time don't matter.
                                newDate.set(year, monthOfYear, dayOfMonth)
                                dateNewSuper = SimpleDateFormat("dd MMM yyyy").format(newDate.time)
        
                                calenderCall(viewModel)
                            }, c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH))
                            dpd.show()
                        } else {
                            val dpd = DatePickerDialog(this@PageActivity,DatePickerDialog.THEME_HOLO_DARK , DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
        
        
                                val newDate = Calendar.getInstance()
                                newDate.set(year, monthOfYear, dayOfMonth)
                                dateNewSuper = SimpleDateFormat("dd MMM yyyy").format(newDate.time)
        
                                calenderCall(viewModel)
                            }, c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH))
                            dpd.show()
                        }
                    }
                }

            }
        })
        // This may be null if the extra is missing; it is passed to each fragment unchanged.
        val nightMode =intent.getStringExtra("nightMode")
        viewModel.resNewsPaper.observe(this, Observer {

            if (it != null) {
                coroutineScope.launch {
                    withContext(Dispatchers.Main) {
                        // Every non-null emission builds a fresh adapter, so the previous set of
                        // pages is replaced and not added to.
                        val adapter: MyViewPagerAdapter = MyViewPagerAdapter(supportFragmentManager)
                        var i = 1
                        for (item in it) {
                            val fragment = PageFragment()
                            val arguments = Bundle()
                            arguments.putString("paperName", paperName)
                            arguments.putString("nightMode", nightMode)
                            arguments.putString("Text", item.url)
                            arguments.putString("dateToday", item.paperDate)
                            fragment.arguments = arguments
                            // The title is built before i increments, so a list of three items
                            // gives titles "Page: 1" to "Page: 3" and leaves i at 4.
                            adapter.addFragment(fragment, "Page: ${i++}")

                        }

                        binding.viewPager.adapter = adapter
                        // i ends one past the item count, so i-1 equals the number of pages. With
                        // three pages the limit is 3, which keeps every page alive while swiping.
                        binding.viewPager.offscreenPageLimit = i-1
                        binding.viewPager.setPageTransformer(true,DepthPageTransformer())
                        binding.tabs.setupWithViewPager(binding.viewPager)
                        binding.tabs.visibility = LinearLayout.VISIBLE
                        binding.viewPager.visibility = LinearLayout.VISIBLE
                        binding.errorLayout.visibility = LinearLayout.GONE
                    }
                }
            }
        })

    }

    /**
     * The page-list request runs on the IO dispatcher. dateDialogHide then runs on Main only after
     * paperListCall has returned.
     */
    fun calenderCall(viewModel: PageActivityViewModel) {

        coroutineScope.launch {

            println("SubhraDeb : pName: $paperName and Date $dateNewSuper")

            viewModel.paperListCall(dateNewSuper, paperName)

            withContext(Dispatchers.Main){
                viewModel.dateDialogHide()
            }
        }
    }

    /**
     * Holds ready-made fragments and titles in two parallel lists. addFragment appends to both, so
     * the same index gives a page and its title.
     */
    class MyViewPagerAdapter(manager: FragmentManager) : FragmentStatePagerAdapter(manager) {
        private val fragmentList: MutableList<Fragment> =
            ArrayList()
        private val titleList: MutableList<String> =
            ArrayList()

        override fun getItem(position: Int): Fragment {
            return fragmentList[position]
        }

        override fun getCount(): Int {
            return fragmentList.size
        }

        fun addFragment(
            fragment: Fragment,
            title: String
        ) {
            fragmentList.add(fragment)
            titleList.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titleList[position]
        }
        /**
         * Returning null means no fragment state is saved for this pager. restoreState below
         * ignores whatever it is given.
         */
        override fun saveState(): Parcelable? {
            return null
        }

        override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
            // do nothing
        }
    }


}
