package com.braveto.helofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the user settings reply: data.settings holds the range groups.
 */
public class ParsedUserSettings {

    @SerializedName("data")
    @Expose
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        @SerializedName("settings")
        @Expose
        private Settings settings;

        public Settings getSettings() {
            return settings;
        }

    }

}
