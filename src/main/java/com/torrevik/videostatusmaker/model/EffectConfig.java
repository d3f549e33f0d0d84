/*
 * Maps an effect's configuration JSON, with the Gson keys given by the annotations. It holds image
 * templates, tags under the key "a", video time markers under "video", and static input templates.
 * Each getter returns its list as is, which is null when the key is missing.
 */
package com.torrevik.videostatusmaker.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EffectConfig {
    @SerializedName("images")
    ArrayList<Template> images;
    @SerializedName("a")
    ArrayList<String> tags;
    @SerializedName("video")
    ArrayList<TimeMarker> videos;
    @SerializedName("static_inputs")
    ArrayList<Template> staticInputs;

    public ArrayList<TimeMarker> getVideos() {
        return videos;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public ArrayList<Template> getImages() {
        return images;
    }

    public ArrayList<Template> getStaticInputs() {
        return staticInputs;
    }
}
