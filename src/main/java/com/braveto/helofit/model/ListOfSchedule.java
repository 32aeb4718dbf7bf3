package com.braveto.helofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model of the schedule list reply; "data" holds the schedules, mine and those I am invited
 * to.
 */
public class ListOfSchedule {

    @SerializedName("data")
    @Expose
    private ArrayList<ListOfScheduleDetail> data = null;

    public ArrayList<ListOfScheduleDetail> getData() {
        return data;
    }

}
