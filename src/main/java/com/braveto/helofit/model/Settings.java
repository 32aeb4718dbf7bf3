/*
 * Gson-mapped settings block made of five nested groups under the keys HR_RANGE,
 * SPEED_DISTANCE_METERS, CALORIES, DISTANCE and SPEED_TIME_SEC. Each group is its own type, and
 * the getters and setters just expose them. A group missing from the JSON stays null, so callers
 * reading nested values must check each getter first. UpdateSettings nests this object under
 * "settings" when building an update payload.
 */
package com.braveto.helofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Settings {

    /**
     * The uppercase setter and getter names mirror these JSON keys; renaming a Java field does not
     * change the key Gson uses.
     */
    @SerializedName("HR_RANGE")
    @Expose
    private HRRANGE hrRange;
    @SerializedName("SPEED_DISTANCE_METERS")
    @Expose
    private SPEEDDISTANCEMETERS speedDistanceMeters;
    @SerializedName("CALORIES")
    @Expose
    private CALORIES calories;
    @SerializedName("DISTANCE")
    @Expose
    private DISTANCE distance;
    /**
     * This group's key names a time in seconds, whereas SPEED_DISTANCE_METERS above names a
     * distance in meters.
     */
    @SerializedName("SPEED_TIME_SEC")
    @Expose
    private SPEEDTIMESEC speedTimeSec;

    public HRRANGE getHRRANGE() {
        return hrRange;
    }

    public void setHRRANGE(HRRANGE hrRange) {
        this.hrRange = hrRange;
    }

    public SPEEDDISTANCEMETERS getSPEEDDISTANCEMETERS() {
        return speedDistanceMeters;
    }

    public void setSPEEDDISTANCEMETERS(SPEEDDISTANCEMETERS speedDistanceMeters) {
        this.speedDistanceMeters = speedDistanceMeters;
    }

    public CALORIES getCALORIES() {
        return calories;
    }

    public void setCALORIES(CALORIES calories) {
        this.calories = calories;
    }

    public DISTANCE getDISTANCE() {
        return distance;
    }

    public void setDISTANCE(DISTANCE distance) {
        this.distance = distance;
    }

    public SPEEDTIMESEC getSPEEDTIMESEC() {
        return speedTimeSec;
    }

    public void setSPEEDTIMESEC(SPEEDTIMESEC speedTimeSec) {
        this.speedTimeSec = speedTimeSec;
    }

}
