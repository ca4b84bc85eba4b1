// Stand-in for the Kotlin Android Extensions accessors of layout activity_recharge.
package kotlinx.android.synthetic.main.activity_recharge

import android.app.Activity
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.recyclerview.widget.RecyclerView
import com.obrodex.fuhaozhuawawaji.R

/**
 * Found anew on each access; the plugin cached views per activity.
 */
val Activity.recharge_sum_list: RecyclerView get() = findViewById<RecyclerView>(R.id.recharge_sum_list)!!
val Activity.recharge_type_radio: RadioGroup get() = findViewById<RadioGroup>(R.id.recharge_type_radio)!!
val Activity.fl_loading: FrameLayout get() = findViewById<FrameLayout>(R.id.fl_loading)!!
val Activity.recharge_aliypay: RadioButton get() = findViewById<RadioButton>(R.id.recharge_aliypay)!!
