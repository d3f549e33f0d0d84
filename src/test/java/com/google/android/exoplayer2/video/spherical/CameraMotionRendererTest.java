/*
 * Drives CameraMotionRenderer through one stream with replaceStream, render, resetPosition and
 * disable. A listener set by message 7 records each callback as a string, so one list shows order,
 * rebased times and angles together.
 */
package com.google.android.exoplayer2.video.spherical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.exoplayer2.Format;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CameraMotionRendererTest {

    /**
     * Builds the 16-byte payload the renderer accepts: four zero bytes, then three little-endian
     * floats.
     */
    private static byte[] sample(float x, float y, float z) {
        return ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putInt(0).putFloat(x).putFloat(y).putFloat(z).array();
    }

    @Test
    public void samplesReachTheListenerRebasedUntilATenthOfASecondAhead() throws Exception {
        final List<String> heard = new ArrayList<>();
        CameraMotionRenderer renderer = new CameraMotionRenderer();
        renderer.handleMessage(7, new CameraMotionListener() {
            @Override
            public void onCameraMotion(long timeUs, float[] rotation) {
                heard.add(timeUs + " " + Arrays.toString(rotation));
            }

            @Override
            public void onCameraMotionReset() {
                heard.add("reset");
            }
        });
        assertEquals(4, renderer.supportsFormat(new Format("application/x-camera-motion")));
        assertEquals(0, renderer.supportsFormat(new Format("video/avc")));

        // Samples at 1.0, 1.05, 1.1, 1.2 and 1.3 s with offset 1000000, so 1.0 s is reported as 0;
        // the second payload is 12 bytes.
        renderer.replaceStream(new Format[]{new Format("application/x-camera-motion")},
                new long[]{1000000, 1050000, 1100000, 1200000, 1300000},
                new byte[][]{sample(1, 2, 3), new byte[12], sample(4, 5, 6), sample(7, 8, 9), sample(0, 0, 1)}, 1000000);
        // At 1.0 s reading goes on while the last time is below 1.1 s: 0 is heard, the 12-byte
        // sample is dropped, 100000 is heard, then the loop stops.
        renderer.render(1000000L, 0L);
        // The 12-byte sample is skipped; reading stops at the sample 0.1 s past the position.
        assertEquals(Arrays.asList("0 [1.0, 2.0, 3.0]", "100000 [4.0, 5.0, 6.0]"), heard);

        heard.clear();
        // The expected list has a reset and no 1.2 s sample, so after this the next read is the
        // 1.3 s sample, heard as 300000. The following read finds the end of the stream, and
        // disable adds a second reset.
        renderer.resetPosition(1250000);
        assertFalse(renderer.isEnded());
        renderer.render(1250000L, 0L);
        assertTrue(renderer.isEnded());
        renderer.disable();
        assertEquals(Arrays.asList("reset", "300000 [0.0, 0.0, 1.0]", "reset"), heard);
    }
}
