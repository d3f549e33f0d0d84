// Stand-in for the Audience Network SDK (com.facebook.ads), which would call the ad service's hosts:
// an ad that loads and reports to its listener on the main looper, with no network.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class Ad {
    private AdListener listener;

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded(Ad.this);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }

    AdListener getAdListener() {
        return listener;
    }
}
