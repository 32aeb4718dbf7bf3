package com.braveto.helofit.model;

/**
 * Gson model of the CALORIES settings group; its bounds are those of HRRANGE.
 */
public class CALORIES extends HRRANGE {
}
