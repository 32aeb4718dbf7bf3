/*
 * Gson-mapped pair of a user id and VoiceSettings; like UpdateSettings it uses the "settings" key,
 * but with a different nested type.
 */
package com.braveto.helofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VoiceData {

@SerializedName("helo_user_id")
@Expose
private String heloUserId;
@SerializedName("settings")
@Expose
private VoiceSettings settings;

public VoiceSettings getSettings() {
return settings;
}

public void setSettings(VoiceSettings settings) {
this.settings = settings;
}

public String getHeloUserId() {
return heloUserId;
}

public void setHeloUserId(String heloUserId) {
this.heloUserId = heloUserId;
}

}
