/*
 * Each setVideoPath call releases the previous player and builds a new IjkMediaPlayer for the path
 * after ServerAddress.url. It prepares the player asynchronously, starts it once prepared, then
 * tells the listener. stopPlayback only stops the player; release and destroy free it, and playing
 * again then needs another setVideoPath.
 */
package com.obrodex.fuhaozhuawawaji.play.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.obrodex.fuhaozhuawawaji.http.ServerAddress
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer
import video.VideoPlayerListener

/** One live camera stream of a room: each path gets a new ijkplayer, started once prepared. */
class VideoPlayerIJK @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private var player: IMediaPlayer? = null
    private var listener: VideoPlayerListener? = null

    fun setListener(listener: VideoPlayerListener) {
        this.listener = listener
    }

    fun setVideoPath(path: String?) {
        // Releasing first keeps at most one player alive per view when the path changes.
        release()
        player = IjkMediaPlayer().apply {
            setOnPreparedListener { mp ->
                mp.start()
                listener?.onPrepared(mp)
            }
            setDataSource(path?.let { ServerAddress.url(it) })
            prepareAsync()
        }
    }

    fun stopPlayback() {
        player?.stop()
    }

    fun release() {
        player?.release()
        player = null
    }

    fun destroy() = release()
}
