/*
 * Robolectric tests for MyCreationActivity and VideoViewActivity. They cover the creations list
 * and its size labels, back navigation, looping playback, share intents, the rating prompt shown
 * on leaving, its ad, and the loading dialog. Helpers write sized, dated files into the "Video
 * Status Maker" folder on external storage, open the viewer on one, and look up the prompt
 * fragment. Rating preferences set in one viewer stay set for viewers built later in the same
 * test.
 */
package com.torrevik.videostatusmaker.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.torrevik.videostatusmaker.LoadingDialogFragment;
import com.torrevik.videostatusmaker.R;
import com.torrevik.videostatusmaker.ads.AdHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class CreationsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * setLength gives the file an exact size without writing content, and setLastModified fixes
     * where it falls in the newest-first list.
     */
    private File creation(String name, long length, long modified) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Video Status Maker/" + name);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(length);
        }
        file.setLastModified(modified);
        return file;
    }

    /**
     * Each call writes a fresh 10-byte clip.mp4 and opens the viewer on it, with the caller's
     * extras, fully set up.
     */
    private VideoViewActivity video(Intent extras) throws Exception {
        extras.putExtra("VideoPath", creation("clip.mp4", 10, 0).getPath());
        return Robolectric.buildActivity(VideoViewActivity.class, extras).setup().get();
    }

    /**
     * Idling the main looper lets pending fragment transactions commit before the lookup; the
     * prompt uses an empty tag, and null means none is shown.
     */
    private DialogFragment rateDialog(VideoViewActivity activity) {
        ShadowLooper.idleMainLooper();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("");
    }

    @Test
    public void creationsAreListedNewestFirstAndATapOpensTheVideo() throws Exception {
        // Modified at 1000000 and 2000000 ms, so new.mp4 is the newest and takes position 0.
        creation("old.mp4", 500, 1000000);
        File newest = creation("new.mp4", 2048, 2000000);
        MyCreationActivity activity = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gridview);
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals("new.mp4", ((TextView) first.findViewById(R.id.tv_filename)).getText().toString());
        // 2048 bytes shows as 2.0KB, while 500 bytes stays in bytes.
        assertEquals("2.0KB", ((TextView) first.findViewById(R.id.tv_filesize)).getText().toString());
        assertEquals("500.0Bytes", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.tv_filesize)).getText().toString());

        first.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(newest.getAbsolutePath(), intent.getStringExtra("VideoPath"));
        // Opening from the list sets FlagBoolean, the extra that later lets the viewer close
        // without the prompt.
        assertTrue(intent.getBooleanExtra("FlagBoolean", false));
    }

    @Test
    public void fileSizesAreFormattedInTheirUnit() throws Exception {
        MyCreationActivity activity = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        // 3407872 is 3.25 × 1048576, so 3.25MB; 1 << 30 gives 1.0GB; a directory gives "Unknown".
        assertEquals("3.25MB", activity.formatFileSize(creation("m", 3407872, 0)));
        assertEquals("1.0GB", activity.formatFileSize(creation("g", 1L << 30, 0)));
        assertEquals("Unknown", activity.formatFileSize(Environment.getExternalStorageDirectory()));
    }

    @Test
    public void backReturnsToTheStartScreenOnlyWhenAsked() {
        // With booleanback set, back opens the start screen as well as finishing.
        MyCreationActivity asked = Robolectric.buildActivity(MyCreationActivity.class, new Intent().putExtra("booleanback", true)).setup().get();
        asked.onBackPressed();
        assertEquals(StartActivity.class.getName(), shadowOf(asked).getNextStartedActivity().getComponent().getClassName());
        assertTrue(asked.isFinishing());

        MyCreationActivity plain = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        // Without the extra, the back icon only finishes.
        plain.findViewById(R.id.iv_back).performClick();
        assertNull(shadowOf(plain).getNextStartedActivity());
        assertTrue(plain.isFinishing());
    }

    @Test
    public void theVideoLoopsAndIsSharedThroughTheFileProvider() throws Exception {
        VideoViewActivity activity = video(new Intent());
        ShadowVideoView player = shadowOf((VideoView) activity.findViewById(R.id.video_view));
        assertTrue(player.getVideoPath().endsWith("clip.mp4"));
        ((VideoView) activity.findViewById(R.id.video_view)).pause();
        // Completing after a pause puts the player back at START, which is how looping shows here.
        player.getOnCompletionListener().onCompletion(null);
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        // The first share button targets one app's package. The stream is a content URI under the
        // provider's "creations" root, with the space encoded as %20, and the read grant lets that
        // app open it.
        activity.findViewById(R.id.iv_whatsapp).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp", share.getPackage());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.torrevik.videostatusmaker.share/creations/Video%20Status%20Maker/clip.mp4", stream.toString());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        activity.findViewById(R.id.iv_more).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        // checkActivities(true) makes intents with no installed handler fail, so this button falls
        // back to a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.iv_instagram).performClick();
        assertEquals("can`t installed Instagram", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingAsksForARatingUnlessFlaggedOrAlreadyRated() throws Exception {
        // A flagged viewer finishes on back, and no prompt is created.
        VideoViewActivity flagged = video(new Intent().putExtra("FlagBoolean", true));
        flagged.onBackPressed();
        assertTrue(flagged.isFinishing());
        assertNull(rateDialog(flagged));

        VideoViewActivity asking = video(new Intent().putExtra("adsBoolean", false));
        // The back icon and save each show the prompt; dismissing it between clicks makes the next
        // exit build a new one.
        for (int exit : new int[]{R.id.iv_back, R.id.tv_save}) {
            asking.findViewById(exit).performClick();
            assertTrue(rateDialog(asking).getDialog().isShowing());
            rateDialog(asking).dismiss();
        }
        asking.onBackPressed();
        // While rating is still wanted, back shows the prompt instead of finishing.
        assertFalse(asking.isFinishing());

        // Yes opens the store page and stops the prompt.
        rateDialog(asking).getDialog().findViewById(R.id.iv_yes).performClick();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.torrevik.videostatusmaker"), shadowOf(asking).getNextStartedActivity().getData());
        // Reading with default true means a missing key counts as still asking; after Yes the
        // stored value is false.
        assertFalse(app.getSharedPreferences("Rate_As", Context.MODE_PRIVATE).getBoolean("checkRateas", true));
        // Once rated, each exit leaves at once.
        for (int exit : new int[]{0, R.id.iv_back, R.id.tv_save}) {
            VideoViewActivity rated = video(new Intent().putExtra("adsBoolean", false));
            if (exit == 0) rated.onBackPressed(); else rated.findViewById(exit).performClick();
            assertNull(rateDialog(rated));
            assertTrue(rated.isFinishing());
        }
    }

    @Test
    public void noOpensTheCreationsScreenAsANewTaskThatReturnsToStart() throws Exception {
        // A prompt restored with its screen, as after a rotation, closes instead of crashing.
        ActivityController<VideoViewActivity> rotated = Robolectric.buildActivity(VideoViewActivity.class, new Intent().putExtra("VideoPath", creation("clip.mp4", 10, 0).getPath())).setup();
        rotated.get().onBackPressed();
        assertTrue(rateDialog(rotated.get()).getDialog().isShowing());
        rotated.recreate();
        assertNull(rateDialog(rotated.get()));

        VideoViewActivity activity = video(new Intent());
        activity.findViewById(R.id.iv_back).performClick();
        ViewGroup ad = rateDialog(activity).getDialog().findViewById(R.id.native_ad_container);
        // The prompt's native ad container holds exactly one view.
        assertEquals(1, ad.getChildCount());

        // No opens the creations screen as a new task with booleanback set, so back from it
        // reaches the start screen, and the viewer finishes.
        rateDialog(activity).getDialog().findViewById(R.id.iv_no).performClick();
        Intent creations = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyCreationActivity.class.getName(), creations.getComponent().getClassName());
        assertTrue(creations.getBooleanExtra("booleanback", false));
        assertTrue((creations.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void yesWithoutANetworkOnlyToastsAndTheInterstitialWaitsOnALoadingDialog() throws Exception {
        // With no active network, Yes can't open the store page.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        VideoViewActivity activity = video(new Intent());
        activity.onBackPressed();
        rateDialog(activity).getDialog().findViewById(R.id.iv_yes).performClick();
        assertEquals("Please check your internet connection ...", ShadowToast.getTextOfLatestToast());
        // The preference is untouched and still reads true, so the prompt will come back on the
        // next exit.
        assertTrue(app.getSharedPreferences("Rate_As", Context.MODE_PRIVATE).getBoolean("checkRateas", true));

        AdHelper.showInterstitial(activity);
        // The loading dialog goes through the platform fragment manager, not the support one;
        // executePendingTransactions commits it at once so it can be found by its empty tag.
        activity.getFragmentManager().executePendingTransactions();
        LoadingDialogFragment loading = (LoadingDialogFragment) activity.getFragmentManager().findFragmentByTag("");
        assertTrue(loading.getDialog().isShowing());
        // Once the queued main-thread work runs, the loading dialog is removed.
        ShadowLooper.idleMainLooper();
        assertNull(activity.getFragmentManager().findFragmentByTag(""));
    }
}
