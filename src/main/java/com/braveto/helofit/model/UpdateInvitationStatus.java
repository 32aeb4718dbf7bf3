/*
 * Gson-mapped set of four string fields naming an invitation, its schedule, a user and a status.
 * The Java field names equal their JSON keys, so @SerializedName here only pins the mapping
 * against renames. Nothing validates the values, and unset fields stay null.
 */
package com.braveto.helofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateInvitationStatus {

    @SerializedName("invitation_id")
    @Expose
    private String invitation_id;

    @SerializedName("schedule_id")
    @Expose
    private String schedule_id;

    @SerializedName("helo_user_id")
    @Expose
    private String helo_user_id;

    /**
     * Any string is accepted; the allowed status values are not enforced here.
     */
    @SerializedName("invitation_status")
    @Expose
    private String invitation_status;

    public String getInvitation_id() {
        return invitation_id;
    }

    public void setInvitation_id(String invitation_id) {
        this.invitation_id = invitation_id;
    }

    public String getSchedule_id() {
        return schedule_id;
    }

    public void setSchedule_id(String schedule_id) {
        this.schedule_id = schedule_id;
    }

    public String getHelo_user_id() {
        return helo_user_id;
    }

    public void setHelo_user_id(String helo_user_id) {
        this.helo_user_id = helo_user_id;
    }

    public String getInvitation_status() {
        return invitation_status;
    }

    public void setInvitation_status(String invitation_status) {
        this.invitation_status = invitation_status;
    }
}
