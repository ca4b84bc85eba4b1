package video

import tv.danmaku.ijk.media.player.IMediaPlayer

/** The callbacks of a play.view.VideoPlayerIJK's player, one listener for every room. */
interface VideoPlayerListener : IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener,
    IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnSeekCompleteListener,
    IMediaPlayer.OnVideoSizeChangedListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener
