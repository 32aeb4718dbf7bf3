/*
 * Gson-mapped payload pairing a user id with a full Settings object, which is serialized under the
 * "settings" key.
 */
package com.braveto.helofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateSettings {

    @SerializedName("helo_user_id")
    @Expose
    private String heloUserId;
    @SerializedName("settings")
    @Expose
    private Settings settings;

    public String getHeloUserId() {
        return heloUserId;
    }

    public void setHeloUserId(String heloUserId) {
        this.heloUserId = heloUserId;
    }

    public Settings getSettings() {
        return settings;
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }

}
