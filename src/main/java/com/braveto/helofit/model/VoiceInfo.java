/*
 * Carries six voice-announcement info values, deserialized by Gson from the INFO object of
 * VoiceSettings. Every value is kept as a String, so a caller needing a number must parse it. A
 * key absent from the JSON leaves its field null, since no field has an initializer.
 */
package com.braveto.helofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VoiceInfo {

    @SerializedName("number_of_steps")
    @Expose
    private String numberOfSteps;
    @SerializedName("calories")
    @Expose
    private String calories;
    @SerializedName("duration")
    @Expose
    private String duration;
    @SerializedName("average_pace")
    @Expose
    private String averagePace;
    /**
     * Uses the same JSON key as the field in VoiceFrequency, but the two live in separate objects,
     * so setting one never changes the other.
     */
    @SerializedName("heart_beat_out_of_range")
    @Expose
    private String heartBeatOutOfRange;
    @SerializedName("outside_temp_humidity")
    @Expose
    private String outsideTempHumidity;

    public String getNumberOfSteps() {
        return numberOfSteps;
    }

    public void setNumberOfSteps(String numberOfSteps) {
        this.numberOfSteps = numberOfSteps;
    }

    public String getCalories() {
        return calories;
    }

    public void setCalories(String calories) {
        this.calories = calories;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getAveragePace() {
        return averagePace;
    }

    public void setAveragePace(String averagePace) {
        this.averagePace = averagePace;
    }

    public String getHeartBeatOutOfRange() {
        return heartBeatOutOfRange;
    }

    public void setHeartBeatOutOfRange(String heartBeatOutOfRange) {
        this.heartBeatOutOfRange = heartBeatOutOfRange;
    }

    public String getOutsideTempHumidity() {
        return outsideTempHumidity;
    }

    public void setOutsideTempHumidity(String outsideTempHumidity) {
        this.outsideTempHumidity = outsideTempHumidity;
    }

}
