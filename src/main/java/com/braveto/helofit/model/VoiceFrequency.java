/*
 * Holds five voice-announcement frequency settings as strings that Gson maps to and from the JSON
 * keys named in @SerializedName. @Expose only has effect when Gson is built with
 * excludeFieldsWithoutExposeAnnotation. An instance sits under the FREQUENCY key of VoiceSettings.
 */
package com.braveto.helofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VoiceFrequency {

    @SerializedName("every_minutes")
    @Expose
    private String everyMinutes;
    /**
     * Gson matches keys case-sensitively, so the mixed-case keys here and at Every_steps must stay
     * exactly as the JSON spells them, including every_calories_bured; renaming a key silently
     * leaves the field null.
     */
    @SerializedName("when_iStop")
    @Expose
    private String whenIStop;
    @SerializedName("Every_steps")
    @Expose
    private String everySteps;
    @SerializedName("every_calories_bured")
    @Expose
    private String everyCaloriesBured;
    @SerializedName("heart_beat_out_of_range")
    @Expose
    private String heartBeatOutOfRange;

    public String getEveryMinutes() {
        return everyMinutes;
    }

    public void setEveryMinutes(String everyMinutes) {
        this.everyMinutes = everyMinutes;
    }

    public String getWhenIStop() {
        return whenIStop;
    }

    public void setWhenIStop(String whenIStop) {
        this.whenIStop = whenIStop;
    }

    public String getEverySteps() {
        return everySteps;
    }

    public void setEverySteps(String everySteps) {
        this.everySteps = everySteps;
    }

    public String getEveryCaloriesBured() {
        return everyCaloriesBured;
    }

    public void setEveryCaloriesBured(String everyCaloriesBured) {
        this.everyCaloriesBured = everyCaloriesBured;
    }

    public String getHeartBeatOutOfRange() {
        return heartBeatOutOfRange;
    }

    public void setHeartBeatOutOfRange(String heartBeatOutOfRange) {
        this.heartBeatOutOfRange = heartBeatOutOfRange;
    }

}
