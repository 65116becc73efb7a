// Stands in for the Kotlin Android Extensions synthetic properties of activity_subscription.xml.
package kotlinx.android.synthetic.main.activity_subscription

import android.app.Activity
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.mikhaellopez.circularimageview.CircularImageView
import com.renrevia.app.pratibadikalam.R

/**
 * Like every property here, this is looked up again on each read and declared non-null, so a read
 * before setContentView, or in an activity whose layout lacks the id, throws.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.txtNameNew1: TextView get() = findViewById(R.id.txtNameNew1)
val Activity.txtEmailNew1: TextView get() = findViewById(R.id.txtEmailNew1)
val Activity.circularImageViewNew1: CircularImageView get() = findViewById(R.id.circularImageViewNew1)
val Activity.btnPay: Button get() = findViewById(R.id.btnPay)
val Activity.termBtn: TextView get() = findViewById(R.id.termBtn)
val Activity.policybtn: TextView get() = findViewById(R.id.policybtn)
val Activity.resetButton: Button get() = findViewById(R.id.resetButton)
