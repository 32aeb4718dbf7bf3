package com.braveto.helofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one schedule. An empty invitor_user_id marks a schedule the user created;
 * otherwise it is the owner of a schedule the user is invited to, with the invitation's id and
 * status. The weather fields are null when the schedule was saved without a forecast.
 */
public class ListOfScheduleDetail {

    @SerializedName("schedule_id")
    @Expose
    private String scheduleId;
    @SerializedName("start_date")
    @Expose
    private String startDate;
    @SerializedName("start_time")
    @Expose
    private String startTime;
    @SerializedName("session_type")
    @Expose
    private String sessionType;
    @SerializedName("atmosphere")
    @Expose
    private String atmosphere;
    @SerializedName("temperature")
    @Expose
    private String temperature;
    @SerializedName("humidity")
    @Expose
    private String humidity;
    @SerializedName("wind_speed")
    @Expose
    private String windSpeed;
    @SerializedName("invitor_user_id")
    @Expose
    private String invitorUserId;
    @SerializedName("invitation_id")
    @Expose
    private String invitation_id;
    @SerializedName("invitation_status")
    @Expose
    private String invitationStatus;

    public String getScheduleId() {
        return scheduleId;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getSessionType() {
        return sessionType;
    }

    public String getAtmosphere() {
        return atmosphere;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getHumidity() {
        return humidity;
    }

    public String getWindSpeed() {
        return windSpeed;
    }

    public String getInvitorUserId() {
        return invitorUserId;
    }

    public String getInvitation_id() {
        return invitation_id;
    }

    public String getInvitationStatus() {
        return invitationStatus;
    }

}
