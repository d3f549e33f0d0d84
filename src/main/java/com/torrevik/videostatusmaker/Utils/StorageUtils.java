package com.torrevik.videostatusmaker.Utils;

import android.content.Context;

import java.io.File;

public class StorageUtils {

    /**
     * The app's folder of that name in its external files, made when missing.
     */
    public static File getStorageDir(Context context, String name) {
        File dir = new File(context.getExternalFilesDir(null), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
