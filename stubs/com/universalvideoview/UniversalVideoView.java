// Stand-in for UniversalVideoView (com.universalvideoview), which no registry here serves: a plain
// video view on Android's VideoView, which plays, pauses and tells whether it is playing.
package com.universalvideoview;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

public class UniversalVideoView extends VideoView {

    public interface VideoViewCallback {
        void onScaleChange(boolean isFullscreen);

        void onPause(MediaPlayer mediaPlayer);

        void onStart(MediaPlayer mediaPlayer);

        void onBufferingStart(MediaPlayer mediaPlayer);

        void onBufferingEnd(MediaPlayer mediaPlayer);
    }

    public UniversalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The controller stays a plain view below the video: this view does not drive it. */
    public void setMediaController(UniversalMediaController controller) {
    }

    /** This plain view never goes full screen nor buffers apart from playing, so it reports nothing. */
    public void setVideoViewCallback(VideoViewCallback callback) {
    }
}
