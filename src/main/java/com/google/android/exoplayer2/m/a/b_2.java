package com.google.android.exoplayer2.m.a;

import com.google.android.exoplayer2.c.e;
import com.google.android.exoplayer2.g_2;
import com.google.android.exoplayer2.l.aa;
import com.google.android.exoplayer2.l.p;
import com.google.android.exoplayer2.m_2;
import com.google.android.exoplayer2.n;

import java.nio.ByteBuffer;

/**
 * Reads timed camera-motion samples and hands each sample's three angles, with its stream-relative
 * time, to the object set by message type 7.
 */
public class b_2 extends com.google.android.exoplayer2.b_2 {
  private final n a = new n();
  private final e b = new e(1);
  private final p c = new p();
  private long d;
  private long f;
  private a_2 e;

  public b_2() {
    super(5);
  }

  @Override
  public int a(m_2 format) {
    return "application/x-camera-motion".equals(format.g) ? 4 : 0;
  }

  @Override
  public boolean u() {
    return true;
  }

  @Override
  public boolean v() {
    return g();
  }

  @Override
  public void a(int messageType, Object message) throws g_2 {
    if (messageType == 7) {
      e = (a_2) message;
    } else {
      super.a(messageType, message);
    }
  }

  @Override
  public void a(long positionUs, long elapsedRealtimeUs) {
    // Reads ahead until the last sample time is 100000 us (0.1 s) past the playback position;
    // stops early when the read result is not -4 or b.c() is true.
    while (!g() && f < positionUs + 100000L) {
      b.a();
      if (a(a, b, false) != -4 || b.c()) {
        break;
      }

      b.h();
      f = b.c;

      if (e != null) {
        float[] rotation = a(b.b);
        if (rotation != null) {
          // The time is rebased by the offset stored when the stream was replaced.
          aa.a(e).a(f - d, rotation);
        }
      }
    }
  }

  @Override
  protected void a(long positionUs, boolean joining) {
    w();
  }

  @Override
  protected void a(m_2[] formats, long offsetUs) {
    this.d = offsetUs;
  }

  @Override
  protected void p() {
    w();
  }

  private float[] a(ByteBuffer timedHeaderData) {
    // Only a 16-byte payload is accepted: 4 bytes skipped, then three 4-byte floats (4 + 12 = 16).
    // Any other size returns null and the sample is skipped.
    if (timedHeaderData.remaining() != 16) {
      return null;
    }
    c.a(timedHeaderData.array(), timedHeaderData.limit());
    c.c(timedHeaderData.arrayOffset() + 4);
    float[] angles = new float[3];
    for (int i = 0; i < 3; i++) {
      angles[i] = Float.intBitsToFloat(c.q());
    }
    return angles;
  }

  /**
   * Runs on position reset and in p(); zeroing f restarts read-ahead from the new position.
   */
  private void w() {
    f = 0;
    if (e != null) {
      e.a();
    }
  }
}
