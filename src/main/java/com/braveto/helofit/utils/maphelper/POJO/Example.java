/*
 * Gson fills these fields by matching their names to the JSON keys "routes", "legs", "distance",
 * "text", "value" and "points". Only overview_polyline differs from its field name, so it alone
 * needs @SerializedName.
 */
package com.braveto.helofit.utils.maphelper.POJO;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The parts of a Google Directions answer that MapHelper reads.
 */
public class Example {
    private List<Route> routes;

    public List<Route> getRoutes() {
        return routes;
    }

    public static class Route {
        private List<Leg> legs;
        @SerializedName("overview_polyline")
        private OverviewPolyline overviewPolyline;

        public List<Leg> getLegs() {
            return legs;
        }

        public OverviewPolyline getOverviewPolyline() {
            return overviewPolyline;
        }
    }

    public static class Leg {
        private Distance distance;

        public Distance getDistance() {
            return distance;
        }
    }

    public static class Distance {
        private String text;
        /**
         * The leg's length in meters as an int, as the Directions API gives it; text is the same
         * distance formatted for display.
         */
        private int value;

        public String getText() {
            return text;
        }

        public int getValue() {
            return value;
        }
    }

    public static class OverviewPolyline {
        /**
         * The route's encoded polyline, in the format that Helper.decodePoly turns into points.
         */
        private String points;

        public String getPoints() {
            return points;
        }
    }
}
