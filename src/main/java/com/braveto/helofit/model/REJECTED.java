package com.braveto.helofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one friend in the REJECTED group of the friends list.
 */
public class REJECTED {

    @SerializedName("first_name")
    @Expose
    private String firstName;
    @SerializedName("account")
    @Expose
    private String account;
    @SerializedName("picture")
    @Expose
    private String picture;

    public String getFirstName() {
        return firstName;
    }

    public String getAccount() {
        return account;
    }

    public String getPicture() {
        return picture;
    }

}
