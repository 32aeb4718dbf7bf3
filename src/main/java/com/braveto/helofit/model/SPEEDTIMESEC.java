package com.braveto.helofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the SPEED_TIME_SEC settings group: the bounds of HRRANGE and the km/min flag as
 * "true" or "false".
 */
public class SPEEDTIMESEC extends HRRANGE {

    @SerializedName("measure_in_kmpm")
    @Expose
    private String measure_in_kmpm;

    public String getMeasure_in_kmpm() {
        return measure_in_kmpm;
    }

    public void setMeasure_in_kmpm(String measure_in_kmpm) {
        this.measure_in_kmpm = measure_in_kmpm;
    }

}
