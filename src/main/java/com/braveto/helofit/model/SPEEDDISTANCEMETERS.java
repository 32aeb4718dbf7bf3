package com.braveto.helofit.model;

/**
 * Gson model of the SPEED_DISTANCE_METERS settings group; its bounds are those of HRRANGE.
 */
public class SPEEDDISTANCEMETERS extends HRRANGE {
}
