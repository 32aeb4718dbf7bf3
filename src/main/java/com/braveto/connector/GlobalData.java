/*
 * Process-wide static flags and values shared by the connector classes; Connector, for example,
 * sets isDynamic around the live heart-rate and steps stream.
 */
package com.braveto.connector;

/**
 * Connection state shared by the connector classes.
 */
class GlobalData {
    static boolean canSearchNewDevice = true;
    static boolean status_Connected = false;
    static boolean isMatchInfo = false;
    static boolean isDynamic = false;
    static boolean stepsMeasure = false;
    static int VERSION_FIRM = -1;
    static String GET_BLE_NAME = "";
}
