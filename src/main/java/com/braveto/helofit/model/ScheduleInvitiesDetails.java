/*
 * Gson-mapped record of one schedule invitee row, with each field bound to a snake_case JSON key
 * through @SerializedName. Every value is kept as a String, including the ids and the creation
 * date, so callers must parse numbers or dates themselves. A field whose key is missing from the
 * JSON stays null.
 */
package com.braveto.helofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ScheduleInvitiesDetails {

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
 * Kept as raw text; nothing here checks the value against a set of allowed states.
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
