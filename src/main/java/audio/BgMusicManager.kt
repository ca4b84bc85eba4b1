package audio

import android.content.Context
import com.obrodex.fuhaozhuawawaji.R

/** The rooms' background music. */
object BgMusicManager : PlaceholderSound(R.raw.bg_music) {
    fun start(context: Context) = play(context)
}
