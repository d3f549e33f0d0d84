// Stand-in for the ExoPlayer library (com.google.android.exoplayer2), which no registry here serves:
// a byte array read from a position.
package com.google.android.exoplayer2.util;

public class ParsableByteArray {
    private byte[] data = new byte[0];
    private int position, limit;

    /** Reads from the start of data, up to limit. */
    public void reset(byte[] data, int limit) {
        this.data = data;
        this.limit = limit;
        position = 0;
    }

    public void setPosition(int position) {
        if (position < 0 || position > limit) {
            throw new IllegalArgumentException("position " + position + " past limit " + limit);
        }
        this.position = position;
    }

    /** Reads a little-endian int. */
    public int readLittleEndianInt() {
        int value = (data[position] & 0xFF) | (data[position + 1] & 0xFF) << 8
                | (data[position + 2] & 0xFF) << 16 | (data[position + 3] & 0xFF) << 24;
        position += 4;
        return value;
    }
}
