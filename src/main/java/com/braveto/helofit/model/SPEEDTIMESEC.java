package com.braveto.helofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the SPEED_TIME_SEC settings group: bounds as integer strings and the km/min flag
 * as "true" or "false".
 */
public class SPEEDTIMESEC {

    @SerializedName("min_value")
    @Expose
    private String minValue;
    @SerializedName("max_value")
    @Expose
    private String maxValue;
    @SerializedName("measure_in_kmpm")
    @Expose
    private String measure_in_kmpm;

    public String getMinValue() {
        return minValue;
    }

    public void setMinValue(String minValue) {
        this.minValue = minValue;
    }

    public String getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(String maxValue) {
        this.maxValue = maxValue;
    }

    public String getMeasure_in_kmpm() {
        return measure_in_kmpm;
    }

    public void setMeasure_in_kmpm(String measure_in_kmpm) {
        this.measure_in_kmpm = measure_in_kmpm;
    }

}
