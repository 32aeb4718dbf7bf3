/*
 * Declares one Google Directions request whose reply Gson maps to Example, sent relative to the
 * base URL ending in ".../maps/".
 */
package com.braveto.helofit.utils.maphelper;

import com.braveto.helofit.utils.maphelper.POJO.Example;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Google Directions service, relative to the base URL ".../maps/".
 */
public interface RetrofitMaps {

    /**
     * Each argument becomes the query parameter of the same name; Retrofit leaves out a parameter
     * whose value is null.
     */
    @GET("api/directions/json")
    Call<Example> getDistanceDuration(@Query("units") String units, @Query("origin") String origin,
                                      @Query("destination") String destination, @Query("mode") String mode);
}
