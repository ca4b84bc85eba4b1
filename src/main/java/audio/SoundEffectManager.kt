package audio

import com.obrodex.fuhaozhuawawaji.R

/** The rooms' machine sound. */
object SoundEffectManager : PlaceholderSound(R.raw.sound_effect)
