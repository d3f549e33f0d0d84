/*
 * Robolectric tests of SetImageActivity and the AudioActivity it opens for music. Each test works
 * on a fresh copy of the love template from stubs/server/data/templates in a temporary folder.
 * MediaProvider is registered as the media store, answering every query with one 12 s song and
 * every file open with the template's bg.jpg. The tests pick photos through ACTION_PICK results,
 * optionally trim a song, press Create and run ffprobe on the saved file to list its stream types.
 * Running them therefore needs ffprobe on the PATH and the working directory at the project root.
 */
package com.torrevik.videostatusmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.torrevik.videostatusmaker.Activity.AudioActivity;
import com.torrevik.videostatusmaker.Activity.SetImageActivity;
import com.torrevik.videostatusmaker.Activity.VideoViewActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SetImageActivityTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Both are recreated inside the temporary folder before each test.
     */
    private File template, song;

    /** The device's media store: one song, and a photo as the gallery hands it on. */
    public static class MediaProvider extends ContentProvider {
        /**
         * These are static because Robolectric constructs the provider itself from its class, so
         * setUp can only hand it values through static fields.
         */
        static String path;
        static File photo;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The URI, projection and selection are ignored, so every query returns this one row:
            // _id 7, the song's path in _data, and a duration of 12000 ms.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data", "_display_name", "artist", "duration"});
            cursor.addRow(new Object[]{7, path, "song.mp3", "Tone", 12000});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Every URI opens the same photo read-only, so a content URI from the gallery resolves
            // to bg.jpg.
            return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        /**
         * Returning true reports the provider as loaded; the write methods below are never reached
         * by these tests and return empty defaults.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        // The unzipped template folder, as PreviewActivity leaves it.
        template = temp.newFolder("love");
        // The path is relative, so it is resolved against the JVM's working directory.
        for (File file : new File("stubs/server/data/templates/love").listFiles()) {
            Files.copy(file.toPath(), new File(template, file.getName()).toPath());
        }
        song = temp.newFile("song.mp3");
        try (InputStream in = getClass().getResourceAsStream("/song.mp3")) {
            // REPLACE_EXISTING is required because newFile has already created the empty target
            // file.
            Files.copy(in, song.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        MediaProvider.path = song.getAbsolutePath();
        MediaProvider.photo = new File(template, "bg.jpg");
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // MediaInfo(12000, 0) gives the song a 12000 ms duration with no preparation delay,
        // matching the duration column the provider returns.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(12000, 0));
    }

    private SetImageActivity open() {
        // The activity reads the template folder from the "filepath" extra, the same key
        // PreviewActivity is expected to pass.
        return Robolectric.buildActivity(SetImageActivity.class, new Intent().putExtra("filepath", template.getAbsolutePath())).setup().get();
    }

    /** Picks the template's background as the photo of each of the first slots: the first from the gallery's content URI. */
    private void pickPhotos(SetImageActivity activity, int count) {
        ViewGroup slots = activity.findViewById(R.id.lv_images);
        for (int i = 0; i < count; i++) {
            // Each slot click must start an ACTION_PICK for a result. The first slot is answered
            // with a gallery content URI, served by MediaProvider.openFile, and the later slots
            // with a plain file URI.
            slots.getChildAt(i).performClick();
            Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(i == 0 ? Uri.parse("content://media/external/images/media/3") : Uri.fromFile(MediaProvider.photo)));
        }
        // Pick requests are cleared, so create() later sees only the intent that Create starts.
        shadowOf(activity).clearNextStartedActivities();
    }

    private File create(SetImageActivity activity) throws Exception {
        activity.findViewById(R.id.mBtnCreate).performClick();
        // Rendering finishes after the click, so the looper is idled until VideoViewActivity is
        // started.
        StandIn.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), video.getComponent().getClassName());
        // The default is true, so a missing adsBoolean extra also fails this check.
        assertFalse(video.getBooleanExtra("adsBoolean", true));
        assertTrue(new File(template, "output.mp4").length() > 0);
        File creation = new File(video.getStringExtra("VideoPath"));
        // The creation is a copy saved in "Video Status Maker" on external storage, the same
        // length as the template's output.mp4.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Video Status Maker"), creation.getParentFile());
        assertEquals(new File(template, "output.mp4").length(), creation.length());
        return creation;
    }

    private String streams(File video) throws Exception {
        // ffprobe prints one codec_type per stream, with csv=p=0 dropping the section name. A
        // video with sound therefore prints "video" and "audio" on two lines.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", video.getPath()).start();
        String out = new String(probe.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        // The output is read to its end before waiting, so the process cannot block on a full
        // pipe.
        probe.waitFor();
        // Joining the lines gives strings such as "video,audio" that compare directly.
        return out.replace("\n", ",");
    }

    @Test
    public void photosRenderIntoANewCreation() throws Exception {
        SetImageActivity activity = open();
        pickPhotos(activity, 2);
        // The picked photo is copied into the template folder as img1.jpg.
        assertTrue(new File(template, "img1.jpg").isFile());
        // With no song chosen, the creation has only a video stream.
        assertEquals("video", streams(create(activity)));
    }

    @Test
    public void anEmptySlotRendersNothing() {
        SetImageActivity activity = open();
        pickPhotos(activity, 1);
        // With one photo missing, Create shows a toast and nothing is rendered or started.
        activity.findViewById(R.id.mBtnCreate).performClick();
        assertEquals("Please select all images", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(new File(template, "output.mp4").exists());
    }

    /**
     * The request array is an out parameter: it returns the pick intent so the caller can hand
     * AudioActivity's result back under that same request.
     */
    private AudioActivity openMusic(SetImageActivity activity, Intent[] request) throws Exception {
        activity.findViewById(R.id.mBtnMusic).performClick();
        request[0] = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).clearNextStartedActivities();
        // The requested length is 4, the same 4 s that the sheet's end label shows.
        assertEquals(4, request[0].getIntExtra("gettime", 0));
        // Robolectric does not launch started activities, so AudioActivity is built by hand from
        // the request intent.
        AudioActivity audio = Robolectric.buildActivity(AudioActivity.class, request[0]).setup().get();
        ListView list = audio.findViewById(R.id.listview);
        // The list's adapter is set asynchronously after the media store is queried.
        StandIn.waitFor(() -> list.getAdapter() != null);
        // The list is never laid out, so the first row is built straight from the adapter.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("song.mp3", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        row.performClick();
        // Tapping a row opens the trim sheet as a fragment and starts the preview player.
        StandIn.waitFor(() -> !audio.getSupportFragmentManager().getFragments().isEmpty());
        // The private mediaPlayer field is read by reflection and its shadow must be in the
        // STARTED state.
        assertTrue(((ShadowMediaPlayer) Shadow.extract(ReflectionHelpers.getField(audio, "mediaPlayer"))).getState() == ShadowMediaPlayer.State.STARTED);
        return audio;
    }

    @Test
    public void aTrimmedSongIsTheAudioTrack() throws Exception {
        SetImageActivity activity = open();
        Intent[] request = new Intent[1];
        AudioActivity audio = openMusic(activity, request);
        View sheet = ((DialogFragment) audio.getSupportFragmentManager().getFragments().get(0)).getView();
        assertEquals("00:04", ((TextView) sheet.findViewById(R.id.tv_cut_end)).getText().toString());

        // Dragging to the middle of the 12 s song centres the 4 s window there: 4 to 8 s.
        CrystalRangeSeekbar bar = sheet.findViewById(R.id.rangeSeekbar);
        // The bar needs a width: with width 0 its onTouchEvent ignores touches. At 1000 px, the up
        // event at x 500 gives 0 + 0.5 × 12 − 4 / 2 = 4 on a 0 to 12 s range, so the window
        // becomes 4 to 8 s. The down event at x 100 gives −0.8, which is clamped to 0.
        bar.layout(0, 0, 1000, 40);
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 20, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 500, 20, 0));
        assertEquals("00:04", ((TextView) sheet.findViewById(R.id.tv_cut_start)).getText().toString());
        assertEquals("00:08", ((TextView) sheet.findViewById(R.id.tv_cut_end)).getText().toString());

        sheet.findViewById(R.id.bt_trim).performClick();
        // Trimming must leave no progressRunnable posted on the activity's handler.
        assertFalse(ReflectionHelpers.<Handler>getField(audio, "handler").hasCallbacks(ReflectionHelpers.getField(audio, "progressRunnable")));
        // A chosen song comes back with result code 551, its start in whole seconds and its file
        // path.
        assertEquals(551, shadowOf(audio).getResultCode());
        Intent result = shadowOf(audio).getResultIntent();
        assertEquals(4, result.getIntExtra("StartTime", -1));
        assertEquals(song.getAbsolutePath(), result.getStringExtra("AudioPath"));

        // The result is delivered under the original request, as the framework would deliver it to
        // SetImageActivity.
        shadowOf(activity).receiveResult(request[0], 551, result);
        assertEquals("song.mp3", ((TextView) activity.findViewById(R.id.tv_song)).getText().toString());
        pickPhotos(activity, 2);
        // With a song chosen, the creation carries both a video and an audio stream.
        assertEquals("video,audio", streams(create(activity)));
    }

    @Test
    public void closeAndBackReturnWithoutASong() throws Exception {
        SetImageActivity activity = open();
        Intent[] request = new Intent[1];
        AudioActivity audio = openMusic(activity, request);
        ((DialogFragment) audio.getSupportFragmentManager().getFragments().get(0)).getView().findViewById(R.id.bt_close).performClick();
        // Closing the sheet stops the preview ticker.
        assertFalse(ReflectionHelpers.<Handler>getField(audio, "handler").hasCallbacks(ReflectionHelpers.getField(audio, "progressRunnable")));
        // Backing out returns result code 550 and finishes AudioActivity.
        audio.onBackPressed();
        assertEquals(550, shadowOf(audio).getResultCode());
        assertTrue(audio.isFinishing());

        shadowOf(activity).receiveResult(request[0], 550, shadowOf(audio).getResultIntent());
        // A 550 result leaves the song label at "No music".
        assertEquals("No music", ((TextView) activity.findViewById(R.id.tv_song)).getText().toString());
    }
}
