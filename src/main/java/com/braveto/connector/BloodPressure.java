package com.braveto.connector;

/**
 * <h>MEASUREMENT BLOOD PRESSURE</h>
 * Here all measurements are packaged in individual classes for further processing.
 */
class BloodPressure extends Measurement {

    /**
     * Both readings are kept exactly as the strings they were set with; nothing here parses or
     * range-checks them.
     */
    private String highbp;
    private String lowbp;

    @Override
    public String getHighbp() {
        return highbp;
    }

    @Override
    public void setHighbp(String highbp) {
        this.highbp = highbp;
    }

    @Override
    public String getLowbp() {
        return lowbp;
    }

    @Override
    public void setLowbp(String lowbp) {
        this.lowbp = lowbp;
    }


}
