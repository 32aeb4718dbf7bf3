/*
 * Mutable holder pairing an invitees string with a schedule id; the fields are package-private, so
 * model-package code can also set them directly.
 */
package com.braveto.helofit.model;

public class InvitationObject {

    String invitees;
    String schedule_id;

    public String getInvitees() {
        return invitees;
    }

    public void setInvitees(String invitees) {
        this.invitees = invitees;
    }

    public String getSchedule_id() {
        return schedule_id;
    }

    public void setSchedule_id(String schedule_id) {
        this.schedule_id = schedule_id;
    }
}
