/*
 * Holds one selectable session type entry: icon resource, label, and a mutable selected flag.
 */
package com.braveto.helofit.model;

public class SessionType {

    public int resId;
    public String type;
    public boolean selected;

    public SessionType(int resId, String type) {
        this.resId = resId;
        this.type = type;
    }
}
