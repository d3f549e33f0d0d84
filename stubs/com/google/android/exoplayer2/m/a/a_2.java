// Stand-in for the ExoPlayer library (com.google.android.exoplayer2), which no registry here serves:
// the listener of camera motion: a takes a sample's time and rotation, a() a reset.
package com.google.android.exoplayer2.m.a;

public interface a_2 {
    void a(long timeUs, float[] rotation);

    void a();
}
