package com.braveto.helofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model of the invitees of one schedule; "data" holds one entry per invitee.
 */
public class ScheduleInvities {

    @SerializedName("data")
    @Expose
    private ArrayList<ScheduleInvitiesDetails> data = null;

}
