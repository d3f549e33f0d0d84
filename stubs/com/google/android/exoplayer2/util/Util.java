// Stand-in for the ExoPlayer library (com.google.android.exoplayer2), which no registry here serves:
// utilities; castNonNull casts away a nullable type.
package com.google.android.exoplayer2.util;

public final class Util {
    public static <T> T castNonNull(T value) {
        return value;
    }
}
