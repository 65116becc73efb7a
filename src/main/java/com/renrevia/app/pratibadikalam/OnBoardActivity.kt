/*
 * Shows signed-out users a five-page intro pager with a row of dot indicators, then sends them to
 * PermissionActivity. A signed-in user is sent straight to SplashScreen instead. The adapter's
 * item count drives both the number of dots and where the Next button stops advancing. The
 * indicator row is filled by setupIndicators, and setCurrentIndicator then marks one dot active.
 * Page changes, from swipes or the Next button, reach the dots through the page-change callback.
 */
package com.renrevia.app.pratibadikalam

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.button.MaterialButton
import com.google.firebase.auth.FirebaseAuth

class OnBoardActivity : AppCompatActivity() {

    private var _auth: FirebaseAuth = FirebaseAuth.getInstance()

    /**
     * The list order is the page order. Adding or removing a slide changes the dot count and the
     * point where Next leaves the pager.
     */
    private val introSliderAdapter = IntroSliderAdapter(
        listOf(
            IntroSlide(
                "Pratibadi Kalam",
                "Your most favourite newspaper now in your pocket, everyday.",
                R.drawable.a
            ),

            IntroSlide(
                "Read Online",
                "Read your favourite newspaper at your favourite time & place from your smartphone.",
                R.drawable.b
            ),

            IntroSlide(
                "PB24 Live News",
                "Stay updated with latest news boardcast of PB24 News Channel from your palm. PB24 News Channel is a part of Pratibadi Kalam News Publisher.",
                R.drawable.c
            ),

            IntroSlide(
                "Eco-friendly",
                "Contribute to save mother Earth and stay up-to-date with the latest news at one place.",
                R.drawable.d
            ),

            IntroSlide(
                "Pay Online",
                "Enjoy exclusively at ₹48/Month only. Subscribe now to receive fresh issues before everyone, everyday.",
                R.drawable.e
            ),

            )
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_on_board)

        if(_auth.currentUser == null) {

            findViewById<ViewPager2>(R.id.introSliderViewPager).adapter = introSliderAdapter

            // The order matters: setCurrentIndicator walks the container's children, so the dots
            // must exist before page 0 is highlighted.
            setupIndicators()
            setCurrentIndicator(0)

            // Swipes and the programmatic currentItem change from Next both fire onPageSelected,
            // so this one callback keeps the dots in sync in both cases.
            findViewById<ViewPager2>(R.id.introSliderViewPager).registerOnPageChangeCallback(
                object : ViewPager2.OnPageChangeCallback() {
                    override fun onPageSelected(position: Int) {
                        super.onPageSelected(position)
                        setCurrentIndicator(position)
                    }
                }
            )

            findViewById<MaterialButton>(R.id.buttonNext).setOnClickListener {
                // With 5 slides on index 3, 3 + 1 < 5 holds, so the pager moves to index 4. On
                // index 4, 5 < 5 fails, so Next opens PermissionActivity and finishes this screen.
                if (findViewById<ViewPager2>(R.id.introSliderViewPager).currentItem + 1 < introSliderAdapter.itemCount) {
                    findViewById<ViewPager2>(R.id.introSliderViewPager).currentItem += 1
                } else {
                    val intent = Intent(applicationContext, PermissionActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            }

            // This view acts as a skip control: it goes to the same destination as the last Next
            // press, from any page.
            findViewById<TextView>(R.id.textView).setOnClickListener {
                val intent = Intent(applicationContext, PermissionActivity::class.java)
                startActivity(intent)
                finish()
            }

        }else{
            startActivity(Intent(applicationContext, SplashScreen::class.java))
            finish()
        }

    }

    /**
     * Each call appends one ImageView per slide to the container, so it must run only once.
     * Otherwise the row grows and the indices stop matching the pages. All dots share one
     * LayoutParams object with 8-pixel margins on every side.
     */
    private fun setupIndicators() {
        val indicators = arrayOfNulls<ImageView>(introSliderAdapter.itemCount)
        val layoutParams : LinearLayout.LayoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.setMargins(8,8,8,8)
        for(i in indicators.indices){
            indicators[i] = ImageView(applicationContext)
            indicators[i].apply {
                this?.setImageDrawable(
                    ContextCompat.getDrawable(
                        applicationContext,
                        R.drawable.indicator_inactive
                    )
                )
                this?.layoutParams = layoutParams
            }
            findViewById<LinearLayout>(R.id.indicatorContainer).addView(indicators[i])
        }
    }

    /**
     * Sets the active drawable only on the child whose index equals the page, and the inactive one
     * on all others. An index outside 0 until childCount leaves every dot inactive.
     */
    private fun setCurrentIndicator(index:Int){
        val childCount = findViewById<LinearLayout>(R.id.indicatorContainer).childCount
        for (i in 0 until childCount){
            // The cast requires every child of the container to be an ImageView, as
            // setupIndicators creates them.
            val imageView = findViewById<LinearLayout>(R.id.indicatorContainer).getChildAt(i) as ImageView
            if(i == index){
                imageView.setImageDrawable(
                    ContextCompat.getDrawable(
                        applicationContext,
                        R.drawable.indicator_active
                    )
                )
            }else{
                imageView.setImageDrawable(
                    ContextCompat.getDrawable(
                        applicationContext,
                        R.drawable.indicator_inactive
                    )
                )
            }
        }
    }

}
