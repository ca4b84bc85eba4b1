// Stand-in for the Kotlin Android Extensions' views of layout activity_catch_custom_tuibi (the plugin no longer exists).
package kotlinx.android.synthetic.main.activity_catch_custom_tuibi

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.obrodex.fuhaozhuawawaji.R
import com.obrodex.fuhaozhuawawaji.play.view.VideoPlayerIJK
import de.hdodenhof.circleimageview.CircleImageView

/**
 * Each access looks the view up again with findViewById, whereas Kotlin Android Extensions cached
 * each view per activity after the first lookup.
 */
val Activity.img_close: View get() = findViewById(R.id.img_close)
val Activity.tubizhong: TextView get() = findViewById(R.id.tubizhong)
val Activity.huodebi: TextView get() = findViewById(R.id.huodebi)
val Activity.txt_balance: TextView get() = findViewById(R.id.txt_balance)
val Activity.img_head_portrait: CircleImageView get() = findViewById(R.id.img_head_portrait)
val Activity.txt_line_name: TextView get() = findViewById(R.id.txt_line_name)
val Activity.txt_jewel: TextView get() = findViewById(R.id.txt_jewel)
val Activity.txt_line_name2: TextView get() = findViewById(R.id.txt_line_name2)
val Activity.videoPlayerIJK_front: VideoPlayerIJK get() = findViewById(R.id.videoPlayerIJK_front)
val Activity.fl_loading: View get() = findViewById(R.id.fl_loading)
val Activity.ll_catch_tui: View get() = findViewById(R.id.ll_catch_tui)
val Activity.ll_ready: View get() = findViewById(R.id.ll_ready)
val Activity.rl_ready: View get() = findViewById(R.id.rl_ready)
val Activity.txt_cancel_ready: View get() = findViewById(R.id.txt_cancel_ready)
val Activity.txt_line_number: TextView get() = findViewById(R.id.txt_line_number)
