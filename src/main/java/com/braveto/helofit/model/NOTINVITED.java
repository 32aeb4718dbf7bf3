package com.braveto.helofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one friend in the NOT_INVITED group of the friends list: the fields of ACCEPTED and the
 * friend's id.
 */
public class NOTINVITED extends ACCEPTED {

    @SerializedName("friend_helo_id")
    @Expose
    private String friendHeloId;

    public String getFriendHeloId() {
        return friendHeloId;
    }

}
