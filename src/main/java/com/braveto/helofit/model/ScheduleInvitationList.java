package com.braveto.helofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model of the my-invitations reply; "data" holds the invitations.
 */
public class ScheduleInvitationList {

    @SerializedName("data")
    @Expose
    private ArrayList<ScheduleInvitationListDetail> data = null;

    public ArrayList<ScheduleInvitationListDetail> getData() {
        return data;
    }

}
