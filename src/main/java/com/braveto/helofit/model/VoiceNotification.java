package com.braveto.helofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the voice notification settings reply: data.settings holds FREQUENCY and INFO.
 */
public class VoiceNotification {

    @SerializedName("data")
    @Expose
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        @SerializedName("settings")
        @Expose
        private VoiceSettings settings;

        public VoiceSettings getSettings() {
            return settings;
        }

    }

}
