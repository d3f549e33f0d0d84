/*
 * Holds one effect entry that Gson parses from the API response, with each field bound to the JSON
 * key in its annotation. The class exposes getters only, so values come solely from parsing. When
 * a key is absent, its string field stays null and its numeric field stays 0.
 */
package com.torrevik.videostatusmaker.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Effect {

    /**
     * The Expose annotation matters only if the Gson instance is built to require it. The default
     * converter in ApiClient does not require it.
     */
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("thumb")
    private String thumb;
    @Expose
    @SerializedName("color")
    private String color;
    @Expose
    @SerializedName("zip")
    private String zip;
    @Expose
    @SerializedName("height")
    private int height;
    @Expose
    @SerializedName("width")
    private int width;
    @Expose
    @SerializedName("ratio")
    private float ratio;

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }

    public String getColor() {
        return color;
    }

    public String getZip() {
        return zip;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public float getRatio() {
        return ratio;
    }
}
