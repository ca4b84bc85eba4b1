package game

import android.util.Log

/** The game socket's log, under tag "game" unless a tag is given. */
object Logger {
    private const val TAG = "game"

    @JvmStatic fun print(msg: String) = log(TAG, msg)
    @JvmStatic fun print(tag: String, msg: String) = log(tag, msg)
    @JvmStatic fun log(msg: String) = log(TAG, msg)
    @JvmStatic fun log(tag: String, msg: String) {
        Log.d(tag, msg)
    }
    @JvmStatic fun info(msg: String) = log(TAG, msg)
    @JvmStatic fun i(msg: String) = log(TAG, msg)
    @JvmStatic fun debug(tag: String, msg: String) = log(tag, msg)
    @JvmStatic fun d(tag: String, msg: String) = log(tag, msg)
}
