package com.braveto.connector;

/**
 * Holds a wake-up time, type and group number as plain strings. The getters override Measurement
 * so code holding a Measurement reads these fields. Values are stored as given, with no parsing or
 * checks, so null is kept too.
 */
class WakeupTime extends Measurement{
    private String wakeuptime;
    private  String type;
    private String groupNumber;

    /**
     * Gets wakeuptime in String format
     * @return String valued wakeuptime
     */
    @Override
    public String getWakeuptime(){
        return wakeuptime;
    }

    /**
     * Setter for wakeuptime
     * @param wakeuptime Sets wakeuptime
     */
    @Override
    public void setWakeuptime(String wakeuptime){
        this.wakeuptime = wakeuptime;
    }

    /**
     * Gets type
     * @return type as mentioned in API
     */
    @Override
    public String getType(){
        return type;
    }

    /**
     * Setter for type
     * @param type sets type
     */
    @Override
    public void setType(String type){
        this.type = type;
    }

    /**
     * Gets group number
     * @return group number
     */
    @Override
    public String getGroupNumber(){
        return groupNumber;
    }

    /**
     * Setter for group Number
     * @param groupNumber sets group number
     */
    @Override
    public void setGroupNumber(String groupNumber){
        this.groupNumber = groupNumber;
    }
}
