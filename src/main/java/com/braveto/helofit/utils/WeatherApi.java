/*
 * Declares the weather call and builds one shared Retrofit client for it, so every caller of
 * Factory.getInstance shares the same service object.
 */
package com.braveto.helofit.utils;

import com.braveto.helofit.model.Weather;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Weather service: a YQL forecast query (q) answered in the given format ("json").
 */
public interface WeatherApi {

    /**
     * Path relative to the base URL; q and format become query parameters.
     */
    @GET("v1/public/yql")
    Call<Weather> getWeather(@Query("q") String query, @Query("format") String format);

    class Factory {

        private static WeatherApi service;

        /**
         * Built on the first call only: the base URL comes from the system property
         * helofit.weather when it is set, otherwise the default; changing that property afterwards
         * has no effect.
         */
        public static synchronized WeatherApi getInstance() {
            if (service == null) {
                service = new Retrofit.Builder()
                        .baseUrl(System.getProperty("helofit.weather", "https://query.yahooapis.com/"))
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()
                        .create(WeatherApi.class);
            }
            return service;
        }
    }
}
