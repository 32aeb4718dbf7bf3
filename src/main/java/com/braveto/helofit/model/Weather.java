/*
 * Gson maps the weather reply onto nested static classes that follow the JSON nesting, so a caller
 * walks getQuery().getResults().getChannel() and then into location, wind, atmosphere or item.
 * Each class declares only the keys it reads, and Gson skips any other key in the reply. A level
 * that is absent from the reply stays null, so any step of that walk can return null.
 */
package com.braveto.helofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the weather reply (query.results.channel): the place, wind, humidity, today's
 * condition and the forecast days (date as "dd MMM yyyy"). All values are strings.
 */
public class Weather {

    @SerializedName("query")
    @Expose
    private Query query;

    public Query getQuery() {
        return query;
    }

    /**
     * Holds only "results"; if that key is missing, getResults returns null.
     */
    public static class Query {

        @SerializedName("results")
        @Expose
        private Results results;

        public Results getResults() {
            return results;
        }

    }

    public static class Results {

        @SerializedName("channel")
        @Expose
        private Channel channel;

        public Channel getChannel() {
            return channel;
        }

    }

    /**
     * Groups the four sections the app reads from the channel; each one is null when its key is
     * absent.
     */
    public static class Channel {

        @SerializedName("location")
        @Expose
        private Location location;
        @SerializedName("wind")
        @Expose
        private Wind wind;
        @SerializedName("atmosphere")
        @Expose
        private Atmosphere atmosphere;
        @SerializedName("item")
        @Expose
        private Item item;

        public Location getLocation() {
            return location;
        }

        public Wind getWind() {
            return wind;
        }

        public Atmosphere getAtmosphere() {
            return atmosphere;
        }

        public Item getItem() {
            return item;
        }

    }

    public static class Location {

        @SerializedName("city")
        @Expose
        private String city;

        public String getCity() {
            return city;
        }

    }

    public static class Wind {

        @SerializedName("speed")
        @Expose
        private String speed;

        public String getSpeed() {
            return speed;
        }

    }

    public static class Atmosphere {

        @SerializedName("humidity")
        @Expose
        private String humidity;

        public String getHumidity() {
            return humidity;
        }

    }

    /**
     * Today's condition and the list of forecast days.
     */
    public static class Item {

        @SerializedName("condition")
        @Expose
        private Condition condition;
        @SerializedName("forecast")
        @Expose
        private List<Forecast> forecast;

        public Condition getCondition() {
            return condition;
        }

        public List<Forecast> getForecast() {
            return forecast;
        }

    }

    /**
     * code, temp and text keep the exact text sent, so any arithmetic on the temperature first
     * needs a parse such as Integer.parseInt(getTemp()), which throws on a non-numeric value.
     */
    public static class Condition {

        @SerializedName("code")
        @Expose
        private String code;
        @SerializedName("temp")
        @Expose
        private String temp;
        @SerializedName("text")
        @Expose
        private String text;

        public String getCode() {
            return code;
        }

        public String getTemp() {
            return temp;
        }

        public String getText() {
            return text;
        }

    }

    /**
     * One day of the forecast, in the order the reply lists them; high must be parsed before it
     * can be compared.
     */
    public static class Forecast {

        @SerializedName("date")
        @Expose
        private String date;
        @SerializedName("day")
        @Expose
        private String day;
        @SerializedName("high")
        @Expose
        private String high;
        @SerializedName("text")
        @Expose
        private String text;

        public String getDate() {
            return date;
        }

        public String getDay() {
            return day;
        }

        public String getHigh() {
            return high;
        }

        public String getText() {
            return text;
        }

    }

}
