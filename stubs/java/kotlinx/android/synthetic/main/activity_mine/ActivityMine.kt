// Stand-in for the Kotlin Android Extensions accessors of layout activity_mine.
package kotlinx.android.synthetic.main.activity_mine

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obrodex.fuhaozhuawawaji.R

/**
 * Looked up again on each access; the plugin cached each view per activity.
 */
val Activity.iv_mine_back: TextView get() = findViewById<TextView>(R.id.iv_mine_back)!!
val Activity.check_all: CheckBox get() = findViewById<CheckBox>(R.id.check_all)!!
val Activity.tv_mine_title: TextView get() = findViewById<TextView>(R.id.tv_mine_title)!!
val Activity.mine_tv_loginout: TextView get() = findViewById<TextView>(R.id.mine_tv_loginout)!!
val Activity.check_doll_list: RecyclerView get() = findViewById<RecyclerView>(R.id.check_doll_list)!!
val Activity.convert_diamond: TextView get() = findViewById<TextView>(R.id.convert_diamond)!!
val Activity.convert_doll: TextView get() = findViewById<TextView>(R.id.convert_doll)!!
val Activity.line: View get() = findViewById<View>(R.id.line)!!
val Activity.bottom_bar: View get() = findViewById<View>(R.id.bottom_bar)!!
