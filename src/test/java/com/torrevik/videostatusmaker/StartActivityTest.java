/*
 * Robolectric tests of StartActivity's entry screen: the banner, the Start and creation buttons,
 * the WRITE_EXTERNAL_STORAGE request with code 1100, the snackbar that leads to the app's settings
 * page, the share chooser and the privacy link. Connectivity and permission are set before the
 * activity is built, because setup() runs onCreate at once. The screens the activity opens are
 * read back as intents from its shadow, since Robolectric does not launch them.
 */
package com.torrevik.videostatusmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.FrameLayout;

import com.facebook.ads.AdView;
import com.torrevik.videostatusmaker.Activity.MyCreationActivity;
import com.torrevik.videostatusmaker.Activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private StartActivity start(boolean online, boolean granted) {
        Context context = RuntimeEnvironment.getApplication();
        if (!online) {
            // A null active network makes the app see no connection; online tests keep
            // Robolectric's default network.
            shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        if (granted) {
            // Without this grant the permission stays ungranted, which is Robolectric's default.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    private Intent next(StartActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startAndCreationOpenTheirScreensWithPermissionAndShowTheBanner() {
        StartActivity activity = start(true, true);
        FrameLayout adBar = activity.findViewById(R.id.adBar);
        // Online and with permission, the banner is added as adBar's first child.
        assertTrue(adBar.getChildAt(0) instanceof AdView);

        activity.findViewById(R.id.iv_start).performClick();
        assertEquals(MainActivity.class.getName(), next(activity).getComponent().getClassName());
        activity.findViewById(R.id.iv_creation).performClick();
        assertEquals(MyCreationActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void withoutPermissionATapRequestsItAndAGrantOpensThatScreen() {
        StartActivity activity = start(false, false);
        // Offline and without permission, adBar stays empty.
        assertEquals(0, ((FrameLayout) activity.findViewById(R.id.adBar)).getChildCount());

        activity.findViewById(R.id.iv_creation).performClick();
        // The tap records a permission request with code 1100 and starts the framework's
        // REQUEST_PERMISSIONS intent.
        assertEquals(1100, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next(activity).getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not answer permission requests, so the grant is made in the shadow and
        // the result is delivered by hand. A granted result opens the screen that was tapped.
        activity.onRequestPermissionsResult(1100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MyCreationActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void aRefusalOffersTheSettingsPage() {
        StartActivity activity = start(true, false);
        activity.onRequestPermissionsResult(1100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // The snackbar is shown through posted work, so the looper is idled before its action view
        // is looked up.
        ShadowLooper.idleMainLooper();

        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        Intent settings = next(activity);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent names this app's package as a package: URI.
        assertEquals("package:com.torrevik.videostatusmaker", settings.getDataString());
    }

    @Test
    public void shareOffersTheStoreLinkAndPrivacyNeedsANetwork() {
        StartActivity activity = start(true, false);
        activity.findViewById(R.id.iv_share).performClick();
        Intent chooser = next(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text only has to end with the store link, so any wording before it is
        // allowed.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.torrevik.videostatusmaker"));

        activity.findViewById(R.id.tv_privacy).performClick();
        // When online, the privacy button opens this URL.
        assertEquals("https://privacy.example/home", next(activity).getDataString());

        StartActivity offline = start(false, false);
        offline.findViewById(R.id.tv_privacy).performClick();
        // Offline, no intent is started and a toast reports the missing connection instead.
        assertEquals(null, next(offline));
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }
}
