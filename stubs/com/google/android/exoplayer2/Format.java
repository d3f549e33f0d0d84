// Stand-in for the ExoPlayer library (com.google.android.exoplayer2), which no registry here serves:
// a track's format, with its sample MIME type.
package com.google.android.exoplayer2;

public class Format {
    public final String sampleMimeType;

    public Format(String sampleMimeType) {
        this.sampleMimeType = sampleMimeType;
    }
}
