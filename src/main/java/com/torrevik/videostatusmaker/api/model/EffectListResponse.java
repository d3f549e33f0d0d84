/*
 * Wraps the "effect_list" array of the API response, and getEffects returns null when that key is
 * absent.
 */
package com.torrevik.videostatusmaker.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EffectListResponse {

    @Expose
    @SerializedName("effect_list")
    private List<Effect> effects = null;

    public List<Effect> getEffects() {
        return effects;
    }
}
