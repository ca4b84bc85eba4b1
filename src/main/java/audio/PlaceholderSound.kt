/*
 * Each object keeps a single-stream SoundPool. The first play loads the raw sound and starts it
 * looping once loading succeeds. Later plays restart it through reset, and after release the next
 * play builds a new pool and loads the sound again.
 */
package audio

import android.content.Context
import android.media.SoundPool

/** A room's looping sound (a placeholder tone in res/raw): play, stop, play again from the start, release. */
open class PlaceholderSound(private val rawId: Int) {
    private var pool: SoundPool? = null
    private var sound = 0
    private var stream = 0

    fun play(context: Context) {
        val pool = pool ?: SoundPool.Builder().setMaxStreams(1).build().also { pool = it }
        if (sound == 0) {
            // A loop count of -1 repeats forever, and a nonzero status leaves it silent.
            pool.setOnLoadCompleteListener { p, id, status -> if (status == 0) stream = p.play(id, 1f, 1f, 1, -1, 1f) }
            sound = pool.load(context.applicationContext, rawId, 1)
        } else {
            reset()
        }
    }

    fun stop() {
        pool?.stop(stream)
    }

    fun reset() {
        stop()
        stream = pool?.play(sound, 1f, 1f, 1, -1, 1f) ?: 0
    }

    fun release() {
        pool?.release()
        pool = null
        sound = 0
    }
}
