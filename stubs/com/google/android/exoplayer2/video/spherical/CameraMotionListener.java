// Stand-in for the ExoPlayer library (com.google.android.exoplayer2), which no registry here serves:
// the listener of camera motion: told of each sample's time and rotation, and of a reset.
package com.google.android.exoplayer2.video.spherical;

public interface CameraMotionListener {
    void onCameraMotion(long timeUs, float[] rotation);

    void onCameraMotionReset();
}
