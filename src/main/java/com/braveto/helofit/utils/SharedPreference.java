/*
 * Persists a list of map points as one JSON string under the "PointsList" key of the private "App"
 * preferences file, using Gson. Each add or remove loads the whole list, edits it and writes it
 * all back.
 */
package com.braveto.helofit.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SharedPreference {

    public static final String PREFS_NAME = "App";
    public static final String FAVORITES = "PointsList";

    public SharedPreference() {
        super();
    }

    // These methods are used for maintaining favorites.
    public void storeFavorites(Context context, List favorites) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        editor = settings.edit();

        Gson gson = new Gson();
        String jsonFavorites = gson.toJson(favorites);

        editor.putString(FAVORITES, jsonFavorites);

        // commit writes synchronously on the calling thread, so a following load sees the change.
        editor.commit();
    }

    public ArrayList loadFavorites(Context context) {
        SharedPreferences settings;
        List favorites;

        settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        if (settings.contains(FAVORITES)) {
            String jsonFavorites = settings.getString(FAVORITES, null);
            Gson gson = new Gson();
            // Parsed straight to LatLng[]; Arrays.asList gives a fixed-size view, so it is copied
            // into an ArrayList to let add, remove and clear work.
            LatLng[] favoriteItems = gson.fromJson(jsonFavorites,
                    LatLng[].class);
            favorites = Arrays.asList(favoriteItems);
            favorites = new ArrayList(favorites);
        } else {
            // Null means the key was never written; after removeAllFavorite the key holds an empty
            // array, and an empty list comes back instead.
            return null;
        }

        return (ArrayList) favorites;
    }

    public void addFavorite(Context context, LatLng latLng) {
        List favorites = loadFavorites(context);
        if (favorites == null)
            favorites = new ArrayList();
        favorites.add(latLng);
        storeFavorites(context, favorites);
    }

    public void removeFavorite(Context context, LatLng location) {
        ArrayList favorites = loadFavorites(context);
        if (favorites != null) {
            // Removes only the first element equal to location; if none matches, the unchanged
            // list is still rewritten.
            favorites.remove(location);
            storeFavorites(context, favorites);
        }
    }

    public void removeAllFavorite(Context context) {
        ArrayList favorites = loadFavorites(context);
        if (favorites != null) {
            favorites.clear();
            storeFavorites(context, favorites);
        }
    }

}
