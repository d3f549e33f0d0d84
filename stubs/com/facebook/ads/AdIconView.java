// Stand-in for the Audience Network SDK (com.facebook.ads), which would call the ad service's hosts:
// the native ad's icon, left blank.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdIconView extends View {
    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
