/*
 * Holds one recorded session sample; SessionReportModel.parse fills every field except id.
 */
package com.braveto.helofit.model;

public class SessionHrInfo {

    public long id;
    public int hr_value; //current hr value
    public int distance;
    public int steps;
    public double calories;
    public long timestamp;
    public int speed;
    public double altitude;
    public double latitude;
    public double longitude;
}
