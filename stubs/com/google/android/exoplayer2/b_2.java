// Stand-in for the ExoPlayer library (com.google.android.exoplayer2), which no registry here serves:
// the base renderer. The player's part is done plainly: it is handed the stream's formats, its
// samples and its offset, reports a position reset and a disable, and reads the samples in order.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.c.e;

public abstract class b_2 {
    private long[] sampleTimesUs = new long[0];
    private byte[][] samples = new byte[0][];
    private int nextSample;
    private boolean readToEnd;

    /** The track type plays no part in this plain player. */
    public b_2(int trackType) {
    }

    /** Whether the renderer supports a format. */
    public abstract int a(m_2 format);

    /** Whether it is ready. */
    public abstract boolean u();

    /** Whether it has ended. */
    public abstract boolean v();

    /** Renders up to a position. */
    public abstract void a(long positionUs, long elapsedRealtimeUs) throws g_2;

    /** Handles a message sent to the renderer. */
    public void a(int messageType, Object message) throws g_2 {
    }

    /** Sets the stream: its formats, its samples (times and bytes, then its end) and its offset. */
    public final void replaceStream(m_2[] formats, long[] sampleTimesUs, byte[][] samples, long offsetUs) {
        this.sampleTimesUs = sampleTimesUs;
        this.samples = samples;
        nextSample = 0;
        readToEnd = false;
        a(formats, offsetUs);
    }

    public final void resetPosition(long positionUs) {
        readToEnd = false;
        nextSample = 0;
        while (nextSample < samples.length && sampleTimesUs[nextSample] < positionUs) {
            nextSample++;
        }
        a(positionUs, false);
    }

    public final void disable() {
        p();
    }

    protected void a(m_2[] formats, long offsetUs) {
    }

    protected void a(long positionUs, boolean joining) {
    }

    protected void p() {
    }

    /** Whether the stream has been read to its end. */
    protected final boolean g() {
        return readToEnd;
    }

    /** Reads the next sample into the buffer, or marks the end of the stream: answers -4. */
    protected final int a(n formatHolder, e buffer, boolean formatRequired) {
        if (nextSample < samples.length) {
            buffer.write(sampleTimesUs[nextSample], samples[nextSample]);
            nextSample++;
        } else {
            buffer.markEndOfStream();
            readToEnd = true;
        }
        return -4;
    }
}
