package com.braveto.helofit.utils;

/**
 * One line of assets/PrefissIntern.txt ("name;code"). The spinner shows the name.
 */
public class CountrySpinnerItem {
    private final String name;
    private final String code;

    public CountrySpinnerItem(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return name;
    }
}
