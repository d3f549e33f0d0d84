// Stand-in for UniversalVideoView (com.universalvideoview), which no registry here serves: a plain
// video view on Android's VideoView, under the names the app calls it by.
package com.universalvideoview;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

public class UniversalVideoView extends VideoView {

    public interface VideoViewCallback {
        void onScaleChange(boolean isFullscreen);

        void a(MediaPlayer mediaPlayer);

        void b(MediaPlayer mediaPlayer);

        void c(MediaPlayer mediaPlayer);

        void d(MediaPlayer mediaPlayer);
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

    public void a() {
        start();
    }

    public void b() {
        pause();
    }

    public boolean c() {
        return isPlaying();
    }
}
