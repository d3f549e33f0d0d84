// Stand-in for the ExoPlayer library (com.google.android.exoplayer2), which no registry here serves:
// a sample buffer: b holds the sample's bytes, c its time in microseconds.
package com.google.android.exoplayer2.c;

import java.nio.ByteBuffer;

public class e {
    public ByteBuffer b;
    public long c;
    private boolean endOfStream;

    public e(int bufferReplacementMode) {
        b = ByteBuffer.allocate(0);
    }

    /** Clears the bytes, the time and the end-of-stream mark. */
    public void a() {
        b.clear();
        c = 0;
        endOfStream = false;
    }

    /** Whether this buffer marks the end of the stream. */
    public boolean c() {
        return endOfStream;
    }

    /** Flips the bytes written so they can be read. */
    public void h() {
        b.flip();
    }

    public void write(long timeUs, byte[] data) {
        if (b.capacity() < data.length) {
            b = ByteBuffer.allocate(data.length);
        }
        c = timeUs;
        b.put(data);
    }

    public void markEndOfStream() {
        endOfStream = true;
    }
}
