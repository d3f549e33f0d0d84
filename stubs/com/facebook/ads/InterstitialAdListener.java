// Stand-in for the Audience Network SDK (com.facebook.ads), which would call the ad service's hosts:
// the callbacks of a full-screen ad.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
