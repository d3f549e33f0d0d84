// Stand-in for the ExoPlayer library (com.google.android.exoplayer2), which no registry here serves:
// utilities; a casts away a nullable type.
package com.google.android.exoplayer2.l;

public final class aa {
    public static <T> T a(T value) {
        return value;
    }
}
