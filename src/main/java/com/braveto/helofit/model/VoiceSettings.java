/*
 * Top-level object that Gson fills from JSON with FREQUENCY and INFO keys, nesting one
 * VoiceFrequency and one VoiceInfo.
 */
package com.braveto.helofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VoiceSettings {

    @SerializedName("FREQUENCY")
    @Expose
    private VoiceFrequency frequency;
    @SerializedName("INFO")
    @Expose
    private VoiceInfo info;

    /**
     * Accessor names follow the JSON keys, not the field names; either field is null when its key
     * is missing.
     */
    public VoiceFrequency getFREQUENCY() {
        return frequency;
    }

    public void setFREQUENCY(VoiceFrequency frequency) {
        this.frequency = frequency;
    }

    public VoiceInfo getINFO() {
        return info;
    }

    public void setINFO(VoiceInfo info) {
        this.info = info;
    }

}
