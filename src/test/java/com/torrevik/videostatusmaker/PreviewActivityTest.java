/*
 * Robolectric tests of PreviewActivity against the local HTTP server that StandIn.startServer
 * starts and points the JVM's HTTP proxy at. Each test opens the activity for one template name
 * and then presses Create or the play button, or calls unzipVideo directly. It then checks the
 * template folders under the ZipData storage directory, the video path, the progress overlay and
 * the intent that was started. The server is started before each test and stopped after it.
 */
package com.torrevik.videostatusmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.torrevik.videostatusmaker.Activity.PreviewActivity;
import com.torrevik.videostatusmaker.Activity.SetImageActivity;
import com.torrevik.videostatusmaker.Utils.StorageUtils;
import com.universalvideoview.UniversalVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
    private HttpServer server;
    private File zipData;

    @Before
    public void setUp() throws Exception {
        // The server must be up before any activity is opened, because StandIn sets the
        // http.proxyHost and http.proxyPort properties that route the activity's requests here.
        server = StandIn.startServer();
        // The assertions expect PreviewActivity to keep each template as a folder, and its zip
        // while downloading, in this directory.
        zipData = StorageUtils.getStorageDir(RuntimeEnvironment.getApplication(), "ZipData");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * The zip and video extras are both derived from one name, so "party" gives "party.zip" and
     * "party.mp4". setup() runs the activity through create, start and resume, so its views exist
     * on return.
     */
    private PreviewActivity open(String name) {
        Intent intent = new Intent().putExtra("zipurl", name + ".zip").putExtra("videourl", name + ".mp4");
        return Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
    }

    private String videoPath(PreviewActivity activity) {
        // This returns whatever path the activity handed to the videoView, read back through its
        // Robolectric shadow.
        return shadowOf((UniversalVideoView) activity.findViewById(R.id.videoView)).getVideoPath();
    }

    @Test
    public void createDownloadsAndUnzipsTheTemplateThenOpensItsFolder() throws Exception {
        // A template the server lacks: the overlay goes and nothing opens.
        PreviewActivity missing = open("gone");
        // The download runs off the main thread, so the failure is seen only once the looper is
        // idled.
        missing.findViewById(R.id.mBtnCreate).performClick();
        // waitFor idles the main looper every 20 ms until the toast appears, and fails after 30 s.
        StandIn.waitFor(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
        // After a failure the overlay is hidden, Create is usable again and no screen is opened.
        assertEquals(View.GONE, missing.findViewById(R.id.lv_progress).getVisibility());
        assertTrue(missing.findViewById(R.id.mBtnCreate).isEnabled());
        assertNull(shadowOf(missing).getNextStartedActivity());

        // A folder whose unzip stopped midway, its zip left beside it, is fetched again.
        new File(zipData, "party").mkdirs();
        // An empty zip lying beside an existing folder stands for an unzip that was cut off. The
        // test expects the template to be downloaded and unzipped again rather than opened as it
        // is.
        new FileOutputStream(new File(zipData, "party.zip")).close();
        PreviewActivity activity = open("party");
        // The bare "party.mp4" extra is expanded to the full remote URL before it reaches the
        // player.
        assertEquals("http://media-host.example/Boo/video/party.mp4", videoPath(activity));

        activity.findViewById(R.id.mBtnCreate).performClick();
        // Peek is used rather than get, so the intent stays queued for the assertions below.
        StandIn.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("100%", ((TextView) activity.findViewById(R.id.tv_persentage)).getText().toString());
        File folder = new File(zipData, "party");
        assertTrue(new File(folder, "config.json").isFile());
        assertTrue(new File(folder, "frame.jpg").isFile());
        // Once the zip has been extracted it is deleted.
        assertFalse(new File(zipData, "party.zip").exists());
        Intent setImage = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetImageActivity.class.getName(), setImage.getComponent().getClassName());
        assertEquals(folder.getAbsolutePath(), setImage.getStringExtra("filepath"));
        assertEquals("http://media-host.example/Boo/video/party.mp4", setImage.getStringExtra("videoUrl"));

        // With the folder there, a second Create opens it at once.
        activity.findViewById(R.id.mBtnCreate).performClick();
        // No waitFor is needed here: with the folder complete, the next screen is started during
        // the click itself.
        assertEquals(folder.getAbsolutePath(), shadowOf(activity).getNextStartedActivity().getStringExtra("filepath"));
    }

    @Test
    public void aRenderedOutputIsPlayedAndThePlayButtonReplays() throws Exception {
        File output = new File(zipData, "love/output.mp4");
        output.getParentFile().mkdirs();
        new FileOutputStream(output).close();
        PreviewActivity activity = open("love");
        // A rendered output.mp4 in the template folder takes precedence over the remote video URL.
        assertEquals(output.getAbsolutePath(), videoPath(activity));

        View progress = activity.findViewById(R.id.lv_progress);
        // The overlay is hidden first, so the assertion shows that the play click itself makes it
        // visible.
        progress.setVisibility(View.GONE);
        activity.findViewById(R.id.mImgPlayBtn).performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());
    }

    @Test
    public void unzipSkipsEntriesThatWouldLandOutsideTheFolder() throws Exception {
        File location = new File(zipData, "guard");
        location.mkdirs();
        File zip = new File(location, "evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("../escaped.txt"));
            out.write(1);
            out.putNextEntry(new ZipEntry("evil/kept.txt"));
            out.write(2);
        }
        // Any template name will do here; the activity is only needed as the receiver of
        // unzipVideo.
        PreviewActivity activity = open("love");
        activity.unzipVideo(zip, location);
        assertFalse(new File(zipData, "escaped.txt").exists());
        assertTrue(new File(location, "evil/kept.txt").isFile());
        assertFalse(zip.exists());
    }
}
