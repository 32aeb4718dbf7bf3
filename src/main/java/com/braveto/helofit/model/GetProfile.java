package com.braveto.helofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the get_profile reply. Only the terms flag ("0" until the terms are accepted) is read.
 */
public class GetProfile {

    @SerializedName("data")
    @Expose
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        @SerializedName("tcFlag")
        @Expose
        private String tcFlag;

        public String getTcFlag() {
            return tcFlag;
        }

    }

}
