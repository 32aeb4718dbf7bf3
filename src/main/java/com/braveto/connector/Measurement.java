/*
 * A mutable holder of five string fields, each with a plain getter and setter. Values are stored
 * exactly as given, with no parsing, range check or copy, and every field stays null until it is
 * set, so readers must handle null and non-numeric text themselves.
 */
package com.braveto.connector;

/**
 * Base of the measurement holders: every value is a plain string.
 */
class Measurement {
    private String highbp;
    private String lowbp;
    private String wakeuptime;
    private String type;
    private String groupNumber;

    public String getHighbp() {
        return highbp;
    }

    public void setHighbp(String highbp) {
        this.highbp = highbp;
    }

    public String getLowbp() {
        return lowbp;
    }

    public void setLowbp(String lowbp) {
        this.lowbp = lowbp;
    }

    public String getWakeuptime() {
        return wakeuptime;
    }

    public void setWakeuptime(String wakeuptime) {
        this.wakeuptime = wakeuptime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGroupNumber() {
        return groupNumber;
    }

    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }
}
