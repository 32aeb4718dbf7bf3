package com.braveto.helofit.model;

/**
 * Gson model of one friend in the REJECTED group of the friends list; its fields are those of ACCEPTED.
 */
public class REJECTED extends ACCEPTED {
}
