// Stand-in for the FFmpeg Android wrapper (com.github.hiteshsondhi88.libffmpeg), whose Android-built
// binary can't run here: it hands the same arguments to the machine's ffmpeg on a background thread
// and reports success or failure, with ffmpeg's output, on the main looper.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private static FFmpeg instance;

    public static FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * Unlike the wrapper library, this never refuses a command while another runs, calls neither
     * onStart, onProgress nor onFinish, and runs the machine's ffmpeg rather than a binary the app
     * has loaded.
     */
    public void execute(final String[] cmd, final ExecuteBinaryResponseHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin"));
                command.addAll(Arrays.asList(cmd));
                boolean success;
                String output;
                try {
                    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    InputStream in = process.getInputStream();
                    byte[] buffer = new byte[8192];
                    for (int count; (count = in.read(buffer)) != -1; ) {
                        bytes.write(buffer, 0, count);
                    }
                    success = process.waitFor() == 0;
                    output = bytes.toString("UTF-8");
                } catch (Exception e) {
                    success = false;
                    output = String.valueOf(e);
                }
                final boolean succeeded = success;
                final String message = output;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (succeeded) {
                            handler.onSuccess(message);
                        } else {
                            handler.onFailure(message);
                        }
                    }
                });
            }
        }).start();
    }
}
