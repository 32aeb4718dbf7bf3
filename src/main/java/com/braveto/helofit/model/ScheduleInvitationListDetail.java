package com.braveto.helofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one invitation to another user's schedule, with the inviter's name.
 */
public class ScheduleInvitationListDetail {

    @SerializedName("invitation_id")
    @Expose
    private String invitation_id;
    @SerializedName("schedule_id")
    @Expose
    private String scheduleId;
    @SerializedName("invitor_first_name")
    @Expose
    private String invitorFirstName;
    @SerializedName("invitor_last_name")
    @Expose
    private String invitorLastName;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("start_date")
    @Expose
    private String startDate;
    @SerializedName("start_time")
    @Expose
    private String startTime;

    public String getInvitation_id() {
        return invitation_id;
    }

    public String getScheduleId() {
        return scheduleId;
    }

    public String getInvitorFirstName() {
        return invitorFirstName;
    }

    public String getInvitorLastName() {
        return invitorLastName;
    }

    public String getCity() {
        return city;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getStartTime() {
        return startTime;
    }

}
