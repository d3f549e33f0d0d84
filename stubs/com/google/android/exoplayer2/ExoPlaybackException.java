// Stand-in for the ExoPlayer library (com.google.android.exoplayer2), which no registry here serves:
// the error a renderer may throw while handling a message.
package com.google.android.exoplayer2;

public class ExoPlaybackException extends Exception {
}
