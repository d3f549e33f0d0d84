// Stand-in for UniversalVideoView's media controller (com.universalvideoview), which no registry
// here serves: a plain frame under the video.
package com.universalvideoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class UniversalMediaController extends FrameLayout {
    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
