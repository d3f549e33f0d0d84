// Stand-in for the Audience Network SDK (com.facebook.ads), which would call the ad service's hosts:
// the native ad's options mark, left blank.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdOptionsView extends View {
    public AdOptionsView(Context context, NativeAd nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
    }
}
