// Stand-in for the ExoPlayer library (com.google.android.exoplayer2), which no registry here serves:
// a track's format; g is its sample MIME type.
package com.google.android.exoplayer2;

public class m_2 {
    public final String g;

    public m_2(String sampleMimeType) {
        g = sampleMimeType;
    }
}
