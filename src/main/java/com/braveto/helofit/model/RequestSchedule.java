/*
 * Gson reads these fields directly through reflection and writes them under their snake_case
 * names. The class has only setters, so app code fills it in and never reads it back. Each caller
 * sets just the fields its request needs.
 */
package com.braveto.helofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson body for creating, editing and deleting a schedule. Fields left null are not sent.
 */
public class RequestSchedule {

    @SerializedName("helo_user_id")
    @Expose
    private String helo_user_id;
    @SerializedName("schedule_id")
    @Expose
    private String schedule_id;
    @SerializedName("session_type")
    @Expose
    private String session_type;
    @SerializedName("start_date")
    @Expose
    private String start_date;
    @SerializedName("start_time")
    @Expose
    private String start_time;
    /**
     * city is sent, but ListOfScheduleDetail has no city field, so it does not come back in the
     * schedule list.
     */
    @SerializedName("city")
    @Expose
    private String city;
    /**
     * The weather values are strings, matching ListOfScheduleDetail, which reads them back as null
     * when no forecast was saved.
     */
    @SerializedName("humidity")
    @Expose
    private String humidity;
    @SerializedName("wind_speed")
    @Expose
    private String wind_speed;
    @SerializedName("temperature")
    @Expose
    private String temperature;
    @SerializedName("atmosphere")
    @Expose
    private String atmosphere;

    public void setHelo_user_id(String helo_user_id) {
        this.helo_user_id = helo_user_id;
    }

    public void setSchedule_id(String schedule_id) {
        this.schedule_id = schedule_id;
    }

    public void setSession_type(String session_type) {
        this.session_type = session_type;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public void setWind_speed(String wind_speed) {
        this.wind_speed = wind_speed;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public void setAtmosphere(String atmosphere) {
        this.atmosphere = atmosphere;
    }

}
