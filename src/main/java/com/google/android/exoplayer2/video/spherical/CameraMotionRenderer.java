/*
 * Reads camera-motion samples of the one MIME type it accepts, reading up to 0.1 s ahead of
 * playback. It hands each sample's three rotation angles to a listener set by message, with the
 * sample time moved back by the stream offset. A position reset or a disable zeroes the read-ahead
 * mark and tells the listener to reset.
 */
package com.google.android.exoplayer2.video.spherical;

import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.FormatHolder;
import com.google.android.exoplayer2.decoder.DecoderInputBuffer;
import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.util.Util;

import java.nio.ByteBuffer;

public class CameraMotionRenderer extends BaseRenderer {
  private final FormatHolder formatHolder = new FormatHolder();
  private final DecoderInputBuffer buffer = new DecoderInputBuffer(1);
  private final ParsableByteArray scratch = new ParsableByteArray();
  /**
   * Offset taken from onStreamChanged and subtracted from each sample time for the listener; a
   * sample at 1,500,000 us with offset 1,000,000 us is reported at 500,000 us.
   */
  private long offsetUs;
  /**
   * Time of the last sample read, which the render loop compares with position + 100000 us.
   */
  private long lastTimestampUs;
  private CameraMotionListener listener;

  public CameraMotionRenderer() {
    super(5);
  }

  @Override
  public int supportsFormat(Format format) {
    return "application/x-camera-motion".equals(format.sampleMimeType) ? 4 : 0;
  }

  @Override
  public boolean isReady() {
    return true;
  }

  @Override
  public boolean isEnded() {
    return hasReadStreamToEnd();
  }

  @Override
  public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
    // Message type 7 carries the listener; a null message leaves the listener null and stops the
    // callbacks.
    if (messageType == 7) {
      listener = (CameraMotionListener) message;
    } else {
      super.handleMessage(messageType, message);
    }
  }

  @Override
  public void render(long positionUs, long elapsedRealtimeUs) {
    // Reads ahead until the last sample time is 100000 us (0.1 s) past the playback position;
    // stops early when the read result is not -4 or the buffer marks the end of the stream.
    while (!hasReadStreamToEnd() && lastTimestampUs < positionUs + 100000L) {
      buffer.clear();
      if (readSource(formatHolder, buffer, false) != -4 || buffer.isEndOfStream()) {
        break;
      }

      buffer.flip();
      // The time is stored before the listener check, so samples are used up and the mark moves on
      // even with no listener set.
      lastTimestampUs = buffer.timeUs;

      if (listener != null) {
        float[] rotation = parseMetadata(buffer.data);
        // Samples that are not exactly 16 bytes give null and get no callback.
        if (rotation != null) {
          Util.castNonNull(listener).onCameraMotion(lastTimestampUs - offsetUs, rotation);
        }
      }
    }
  }

  @Override
  protected void onPositionReset(long positionUs, boolean joining) {
    resetListener();
  }

  @Override
  protected void onStreamChanged(Format[] formats, long offsetUs) {
    this.offsetUs = offsetUs;
  }

  @Override
  protected void onDisabled() {
    resetListener();
  }

  private float[] parseMetadata(ByteBuffer timedHeaderData) {
    if (timedHeaderData.remaining() != 16) {
      return null;
    }
    scratch.reset(timedHeaderData.array(), timedHeaderData.limit());
    // The scratch reads the backing array from index 0, so arrayOffset is added before skipping
    // the 4 leading bytes; with arrayOffset 0 the angles come from bytes 4–7, 8–11 and 12–15.
    scratch.setPosition(timedHeaderData.arrayOffset() + 4);
    float[] angles = new float[3];
    for (int i = 0; i < 3; i++) {
      // Each little-endian int is read as the bits of a float.
      angles[i] = Float.intBitsToFloat(scratch.readLittleEndianInt());
    }
    return angles;
  }

  /**
   * Runs on position reset and in onDisabled(); zeroing lastTimestampUs restarts read-ahead from
   * the new position.
   */
  private void resetListener() {
    lastTimestampUs = 0;
    if (listener != null) {
      listener.onCameraMotionReset();
    }
  }
}
