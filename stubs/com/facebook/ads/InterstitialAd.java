// Stand-in for the Audience Network SDK (com.facebook.ads), which would call the ad service's hosts:
// a full-screen ad that loads at once and reports being displayed when shown.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends Ad {
    public InterstitialAd(Context context, String placementId) {
    }

    public boolean show() {
        ((InterstitialAdListener) getAdListener()).onInterstitialDisplayed(this);
        return true;
    }
}
