package game

import android.util.Log

/** The game socket's log, under tag "game" unless a tag is given. */
object Logger {
    private const val TAG = "game"

    @JvmStatic fun log(msg: String) = log(TAG, msg)
    @JvmStatic fun log(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
