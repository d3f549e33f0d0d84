/*
 * Holds one time value that Gson parses from a video entry.
 */
package com.torrevik.videostatusmaker.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TimeMarker {

    /**
     * The field is a boxed Integer, so it stays null when "time" is missing.
     */
    @Expose
    @SerializedName("time")
    private Integer time;

    public Integer getTime() {
        return time;
    }
}
