// Stand-in for the FFmpeg Android wrapper (com.github.hiteshsondhi88.libffmpeg), whose Android-built
// binary can't run here: the handler told of a command's end, on the main looper, with its output.
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler {
    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }
}
