/*
 * Describes one input slot of an effect, with Gson filling its name, prefix list and size. The
 * width and height stay as strings exactly as they appear in the JSON.
 */
package com.torrevik.videostatusmaker.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Template {
    @SerializedName("name")
    String name;
    @SerializedName("prefix")
    ArrayList<String> prefixes;
    @SerializedName("w")
    String width;
    @SerializedName("h")
    String height;
    /**
     * Starts true for every new instance. Gson will also set this field if the JSON contains a key
     * named "enabled".
     */
    boolean enabled = true;

    public void setName(String name) {
        this.name = name;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getName() {
        return name;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }

    public ArrayList<String> getPrefixes() {
        return prefixes;
    }
}
