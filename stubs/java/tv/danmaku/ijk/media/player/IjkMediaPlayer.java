// Stand-in for ijkplayer's IjkMediaPlayer (a native stream renderer, not served): takes a path and reports prepared; renders nothing.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;

public class IjkMediaPlayer implements IMediaPlayer {
    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private OnPreparedListener onPrepared;
    private String path;

    @Override
    public void setDataSource(String path) {
        this.path = path;
    }

    /** Reports prepared on the thread that made the player, as the real one does. */
    @Override
    public void prepareAsync() {
        handler.post(() -> {
            if (onPrepared != null && path != null) {
                onPrepared.onPrepared(this);
            }
        });
    }

    /** Nothing to render. */
    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void release() {
        onPrepared = null;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPrepared = listener;
    }
}
