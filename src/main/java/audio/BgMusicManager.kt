package audio

import com.obrodex.fuhaozhuawawaji.R

/** The rooms' background music. */
object BgMusicManager : PlaceholderSound(R.raw.bg_music)
