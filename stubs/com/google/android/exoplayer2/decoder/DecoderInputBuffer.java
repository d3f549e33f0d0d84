// Stand-in for the ExoPlayer library (com.google.android.exoplayer2), which no registry here serves:
// a sample buffer: data holds the sample's bytes, timeUs its time in microseconds.
package com.google.android.exoplayer2.decoder;

import java.nio.ByteBuffer;

public class DecoderInputBuffer {
    public ByteBuffer data;
    public long timeUs;
    private boolean endOfStream;

    public DecoderInputBuffer(int bufferReplacementMode) {
        data = ByteBuffer.allocate(0);
    }

    /** Clears the bytes, the time and the end-of-stream mark. */
    public void clear() {
        data.clear();
        timeUs = 0;
        endOfStream = false;
    }

    /** Whether this buffer marks the end of the stream. */
    public boolean isEndOfStream() {
        return endOfStream;
    }

    /** Flips the bytes written so they can be read. */
    public void flip() {
        data.flip();
    }

    public void write(long sampleTimeUs, byte[] sample) {
        if (data.capacity() < sample.length) {
            data = ByteBuffer.allocate(sample.length);
        }
        timeUs = sampleTimeUs;
        data.put(sample);
    }

    public void markEndOfStream() {
        endOfStream = true;
    }
}
