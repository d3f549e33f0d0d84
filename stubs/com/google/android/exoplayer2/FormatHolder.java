// Stand-in for the ExoPlayer library (com.google.android.exoplayer2), which no registry here serves:
// the holder a read hands a format in; samples here carry none.
package com.google.android.exoplayer2;

public class FormatHolder {
}
