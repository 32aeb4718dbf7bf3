package com.braveto.helofit.model;

/**
 * Gson model of the DISTANCE settings group. The app only carries it; nothing reads its bounds.
 */
public class DISTANCE {

}
