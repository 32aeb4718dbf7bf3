/*
 * Gson model for one invitee entry of a schedule invitation; SerializedName maps each snake_case
 * JSON key to a camelCase field. Every value, ids and date included, is held as a raw String, with
 * no parsing or checks.
 */
package com.braveto.helofit.fragments;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InvitationResponseDetails {

    /**
     * Expose only matters when the Gson instance is built with
     * excludeFieldsWithoutExposeAnnotation; otherwise these fields map without it.
     */
    @SerializedName("schedule_invitee_id")
    @Expose
    private String scheduleInviteeId;
    @SerializedName("fk_schedule_id")
    @Expose
    private String fkScheduleId;
    @SerializedName("fk_helo_user_id")
    @Expose
    private String fkHeloUserId;
    /**
     * Stored exactly as received; this class defines and checks no set of allowed status values.
     */
    @SerializedName("invitation_status")
    @Expose
    private String invitationStatus;
    @SerializedName("created_date")
    @Expose
    private String createdDate;

    public String getScheduleInviteeId() {
        return scheduleInviteeId;
    }

    public void setScheduleInviteeId(String scheduleInviteeId) {
        this.scheduleInviteeId = scheduleInviteeId;
    }

    public String getFkScheduleId() {
        return fkScheduleId;
    }

    public void setFkScheduleId(String fkScheduleId) {
        this.fkScheduleId = fkScheduleId;
    }

    public String getFkHeloUserId() {
        return fkHeloUserId;
    }

    public void setFkHeloUserId(String fkHeloUserId) {
        this.fkHeloUserId = fkHeloUserId;
    }

    public String getInvitationStatus() {
        return invitationStatus;
    }

    public void setInvitationStatus(String invitationStatus) {
        this.invitationStatus = invitationStatus;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

}
