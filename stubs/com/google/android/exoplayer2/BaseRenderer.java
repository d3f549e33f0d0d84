// Stand-in for the ExoPlayer library (com.google.android.exoplayer2), which no registry here serves:
// the base renderer. The player's part is done plainly: it is handed the stream's formats, its
// samples and its offset, reports a position reset and a disable, and reads the samples in order.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.decoder.DecoderInputBuffer;

public abstract class BaseRenderer {
    private long[] sampleTimesUs = new long[0];
    private byte[][] samples = new byte[0][];
    private int nextSample;
    private boolean readToEnd;

    /** The track type plays no part in this plain player. */
    public BaseRenderer(int trackType) {
    }

    /** Whether the renderer supports a format. */
    public abstract int supportsFormat(Format format);

    /** Whether it is ready. */
    public abstract boolean isReady();

    /** Whether it has ended. */
    public abstract boolean isEnded();

    /** Renders up to a position. */
    public abstract void render(long positionUs, long elapsedRealtimeUs) throws ExoPlaybackException;

    /** Handles a message sent to the renderer. */
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
    }

    /** Sets the stream: its formats, its samples (times and bytes, then its end) and its offset. */
    public final void replaceStream(Format[] formats, long[] sampleTimesUs, byte[][] samples, long offsetUs) {
        this.sampleTimesUs = sampleTimesUs;
        this.samples = samples;
        nextSample = 0;
        readToEnd = false;
        onStreamChanged(formats, offsetUs);
    }

    public final void resetPosition(long positionUs) {
        readToEnd = false;
        nextSample = 0;
        while (nextSample < samples.length && sampleTimesUs[nextSample] < positionUs) {
            nextSample++;
        }
        onPositionReset(positionUs, false);
    }

    public final void disable() {
        onDisabled();
    }

    protected void onStreamChanged(Format[] formats, long offsetUs) {
    }

    protected void onPositionReset(long positionUs, boolean joining) {
    }

    protected void onDisabled() {
    }

    /** Whether the stream has been read to its end. */
    protected final boolean hasReadStreamToEnd() {
        return readToEnd;
    }

    /** Reads the next sample into the buffer, or marks the end of the stream: answers -4. */
    protected final int readSource(FormatHolder formatHolder, DecoderInputBuffer buffer, boolean formatRequired) {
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
