/*
 * Rate prompt dialog that passes "Yes" and "No" taps, together with the Dialog, to a
 * RateAsListener given in the constructor, which decides whether to dismiss. When the dialog is
 * created it also starts loading a Facebook native ad. When the ad arrives, it inflates the ad
 * layout into the dialog's native_ad_container and registers the ad's clickable views. The ad
 * object is destroyed with the fragment.
 */
package com.torrevik.videostatusmaker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class RateAsDialogFragment extends DialogFragment implements View.OnClickListener {
    Dialog dialog;

    RateAsListener listener;

    private NativeAd nativeAd;
    private LinearLayout adContainer;

    @SuppressLint("ValidFragment")
    public RateAsDialogFragment(RateAsListener listener) {
        this.listener = listener;
    }

    /**
     * Used by the system to restore the dialog with its screen, which leaves no listener: such a
     * dialog closes in onCreate instead of showing buttons that lead nowhere.
     */
    public RateAsDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (listener == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // The ad exists only once onCreateDialog has run, so a fragment dismissed in onCreate has
        // none to destroy.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    public interface RateAsListener {
        public void onYes(Dialog dialog);

        public void onNo(Dialog dialog);
    }


    /**
     * Loading is asynchronous. Only onAdLoaded acts, so errors and other callbacks leave the ad
     * container empty.
     */
    private void loadNativeAd(final Activity activity, final Dialog dialog) {
        nativeAd = new NativeAd(activity, activity.getResources().getString(R.string.facebook_native));
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (nativeAd != null) {
                    // Only the ad this fragment currently holds is rendered, so a callback
                    // carrying a different Ad object is ignored.
                    if (nativeAd != null && nativeAd == ad) {
                        // Create native UI using the ad metadata.

                        populateNativeAd(dialog, activity);
                    }
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };

        nativeAd.setAdListener(nativeAdListener);

        nativeAd.loadAd();
    }

    private void populateNativeAd(Dialog dialog, Context context) {
        // Any earlier view registration is cleared before the new views are registered at the end
        // of this method.
        nativeAd.unregisterView();

        NativeAdLayout nativeAdLayout = (NativeAdLayout) dialog.findViewById(R.id.native_ad_container);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without attaching and then added explicitly, so the ad layout takes the
        // container's layout params but is added only once.
        adContainer = (LinearLayout) inflater.inflate(R.layout.native_main, nativeAdLayout, false);
        nativeAdLayout.addView(adContainer);


        LinearLayout adChoicesContainer = (LinearLayout) dialog.findViewById(R.id.ad_choices_container);

        AdOptionsView adOptionsView = new AdOptionsView(context, nativeAd, nativeAdLayout);
        // Clearing the container first keeps a single options view at index 0 even if the ad is
        // populated again.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);


        AdIconView nativeAdIcon = (AdIconView) adContainer.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = (TextView) adContainer.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = (MediaView) adContainer.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = (TextView) adContainer.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = (TextView) adContainer.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = (TextView) adContainer.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = (Button) adContainer.findViewById(R.id.native_ad_call_to_action);


        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // an ad has no call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Only the title and the call-to-action button are registered as clickable; the other
        // fields only display text.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        nativeAd.registerViewForInteraction(
                adContainer,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain Dialog is built here, unlike LoadingDialogFragment, which starts from the base
        // class's dialog.
        dialog = new Dialog(getActivity());
        // The title feature must be removed before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_rateas);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Started after setContentView, because populateNativeAd later looks up the ad containers
        // inside this dialog's content.
        loadNativeAd(getActivity(), dialog);
        ImageView ivNo = (ImageView) dialog.findViewById(R.id.iv_no);
        ImageView ivYes = (ImageView) dialog.findViewById(R.id.iv_yes);

        ivYes.setOnClickListener(this);
        ivNo.setOnClickListener(this);

        return dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is handed to the listener, which decides whether to dismiss it; MainActivity
        // dismisses on "No" but not on "Yes".
        if (v.getId() == R.id.iv_no) {
            listener.onNo(dialog);
        } else if (v.getId() == R.id.iv_yes) {
            listener.onYes(dialog);
        }
    }
}
