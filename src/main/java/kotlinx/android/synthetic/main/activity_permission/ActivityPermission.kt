// Stands in for the Kotlin Android Extensions synthetic properties of activity_permission.xml.
package kotlinx.android.synthetic.main.activity_permission

import android.app.Activity
import android.widget.Button
import android.widget.ExpandableListView
import android.widget.RadioButton
import android.widget.RadioGroup
import com.renrevia.app.pratibadikalam.R

/**
 * Each property calls findViewById on every read, with no caching, and is declared non-null, so
 * reading one before setContentView or in an activity whose layout lacks the id throws.
 */
val Activity.expandableListView: ExpandableListView get() = findViewById(R.id.expandableListView)
val Activity.buttonVerify: Button get() = findViewById(R.id.buttonVerify)
val Activity.radio_group: RadioGroup get() = findViewById(R.id.radio_group)
val Activity.radio_agree: RadioButton get() = findViewById(R.id.radio_agree)
val Activity.radio_disagree: RadioButton get() = findViewById(R.id.radio_disagree)
