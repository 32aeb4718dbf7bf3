/*
 * Holds a Gson-mapped friends response split into four status lists keyed NOT_INVITED, PENDING,
 * ACCEPTED and REJECTED. Each list starts as null and stays null when its key is missing from the
 * JSON. Callers must therefore null-check each getter before iterating.
 */
package com.braveto.helofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FriendsList {

@SerializedName("NOT_INVITED")
@Expose
private ArrayList<NOTINVITED> notInvited = null;
@SerializedName("PENDING")
@Expose
private ArrayList<PENDING> pending = null;
@SerializedName("ACCEPTED")
@Expose
private ArrayList<ACCEPTED> accepted = null;
@SerializedName("REJECTED")
@Expose
private ArrayList<REJECTED> rejected = null;

public ArrayList<NOTINVITED> getNOTINVITED() {
return notInvited;
}

public void setNOTINVITED(ArrayList<NOTINVITED> notInvited) {
this.notInvited = notInvited;
}

public ArrayList<PENDING> getPENDING() {
return pending;
}

public void setPENDING(ArrayList<PENDING> pending) {
this.pending = pending;
}

public ArrayList<ACCEPTED> getACCEPTED() {
return accepted;
}

public void setACCEPTED(ArrayList<ACCEPTED> accepted) {
this.accepted = accepted;
}

public ArrayList<REJECTED> getREJECTED() {
return rejected;
}

public void setREJECTED(ArrayList<REJECTED> rejected) {
this.rejected = rejected;
}

}
