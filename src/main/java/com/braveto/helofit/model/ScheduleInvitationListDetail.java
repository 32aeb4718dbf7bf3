package com.braveto.helofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one invitation to another user's schedule: the schedule's fields, with the
 * inviter's name and the city.
 */
public class ScheduleInvitationListDetail extends ListOfScheduleDetail {

    @SerializedName("invitor_first_name")
    @Expose
    private String invitorFirstName;
    @SerializedName("invitor_last_name")
    @Expose
    private String invitorLastName;
    @SerializedName("city")
    @Expose
    private String city;

    public String getInvitorFirstName() {
        return invitorFirstName;
    }

    public String getInvitorLastName() {
        return invitorLastName;
    }

    public String getCity() {
        return city;
    }

}
