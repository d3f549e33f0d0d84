/*
 * Provides static helpers that put Facebook ads on screen and check whether the device is online.
 * The interstitial helper first shows a blocking loading dialog and then starts an async load. The
 * ad's listener callbacks close that dialog and show or release the ad. The banner helper puts a
 * fresh banner view into a caller-supplied container. The connectivity check stands alone and
 * shares no state with the ad helpers.
 */
package com.torrevik.videostatusmaker.ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.torrevik.videostatusmaker.LoadingDialogFragment;
import com.torrevik.videostatusmaker.R;

/**
 * Static helpers for Facebook banner and interstitial ads, plus a connectivity check.
 */

public class AdHelper {

    /**
     * The interstitial is shown only from onAdLoaded, after loading finishes. The loading dialog
     * is non-cancelable, so the user is blocked until one of the callbacks dismisses it.
     */
    public static void showInterstitial(Activity context) {

        final LoadingDialogFragment dialog = new LoadingDialogFragment();
        dialog.setCancelable(false);

        // The dialog is added with an empty tag, so it cannot be looked up by tag later.
        dialog.show(context.getFragmentManager(), "");
        final InterstitialAd interstitial = new InterstitialAd(context, context.getResources().getString(R.string.facebook_fullscreen));
// Set listeners for the Interstitial Ad
        interstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Dismissal and error are the two callbacks that also destroy the ad, which
                // releases it once it can no longer be shown.
                dialog.dismiss();
                interstitial.destroy();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                dialog.dismiss();
                interstitial.destroy();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The dialog is closed before show() so it does not stay on top of or behind the
                // full-screen ad.
                dialog.dismiss();
// Show the ad when it's done loading.
                interstitial.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                dialog.dismiss();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                dialog.dismiss();
            }
        });

        interstitial.loadAd();
    }

    public static void showBanner(Context context, FrameLayout frameLayout) {
        // Clearing the container first means repeated calls leave exactly one banner in it instead
        // of stacking them.
        frameLayout.removeAllViews();

        AdView adView = new AdView(context, context.getResources().getString(R.string.facebook_banner), AdSize.BANNER_HEIGHT_50);
        frameLayout.addView(adView);
        adView.loadAd();
    }

    /**
     * Returns true only when an active network exists and reports connected. No active network, or
     * any exception while querying, gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            boolean isAvailable = false;
            if (networkInfo != null && networkInfo.isConnected()) {
                isAvailable = true;
            }
            return isAvailable;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
