package com.braveto.helofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the list_friends reply: the friends grouped by invitation state under
 * "friends_list".
 */
public class ListOfFriends {

    @SerializedName("friends_list")
    @Expose
    private FriendsList friendsList;

    public FriendsList getFriendsList() {
        return friendsList;
    }

}
