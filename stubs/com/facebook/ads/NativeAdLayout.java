// Stand-in for the Audience Network SDK (com.facebook.ads), which would call the ad service's hosts:
// the frame a native ad's views go in.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdLayout extends FrameLayout {
    public NativeAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
