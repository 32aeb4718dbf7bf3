/*
 * Wraps org.json lookups and parsing so that a missing key, a wrong type or malformed text gives a
 * fallback instead of a checked JSONException. The fallback is an empty JSONArray or JSONObject,
 * 0, "", or a default the caller supplies. Only JSONException is caught, so a null object argument
 * still throws NullPointerException. Callers cannot tell a missing key from a stored value that
 * equals the fallback.
 */
package com.braveto.helofit.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper {

    public static boolean isEmpty(final JSONObject json, final String tag) {
        // Returns true both when the key is absent or not an array, and when the array has no
        // elements.
        return json(json, tag).length() == 0;
    }

    public static JSONArray json(final JSONObject json, final String tag) {
        try {
            return json.getJSONArray(tag);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public static int count(final JSONObject json, final String tag) {
        try {
            // Returns 0 for a missing key, a non-array value, or an empty array alike.
            return json.getJSONArray(tag).length();
        } catch (JSONException e) {
        }
        return 0;
    }

    public static JSONObject jsonObject(final JSONObject json, final String tag) {
        try {
            return json.getJSONObject(tag);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static JSONObject json(final String json) {
        try {
            // Text that is not a JSON object, such as "[1]" or "", yields an empty object.
            return new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static JSONArray jsonArray(final String arr) {
        try {
            return new JSONArray(arr);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public static JSONObject json(final JSONArray json, final int i) {
        try {
            // An index out of range, or an element that is not an object, yields an empty object.
            return json.getJSONObject(i);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static int getInt(final JSONObject json, final String tag) {
        return getInt(json, tag, 0);
    }

    // negative values fall back to the default
    public static int getIntPstv(final JSONObject json, final String tag, final int defValue) {
        final int res = getInt(json, tag, defValue);
        // Example: a stored -5 with default 1 gives 1, and a missing key also gives 1; 0 passes
        // through unchanged.
        return res < 0 ? defValue : res;
    }

    public static int getInt(final JSONObject json, final String tag, final int defValue) {
        try {
            return json.getInt(tag);
        } catch (JSONException e) {
        }
        return defValue;
    }

    public static float getFloat(final JSONObject json, final String tag, final float defValue) {
        try {
            return (float) json.getDouble(tag);
        } catch (JSONException e) {
        }
        return defValue;
    }

    public static long getLong(final JSONObject json, final String tag) {
        try {
            return json.getLong(tag);
        } catch (JSONException e) {
        }
        return 0;
    }

    public static double getDouble(final JSONObject json, final String tag) {
        try {
            return json.getDouble(tag);
        } catch (JSONException e) {
        }
        return 0;
    }

    public static String getString(final JSONObject json, final String tag) {
        try {
            return json.getString(tag);
        } catch (JSONException e) {
        }
        return "";
    }

    public static String getString(final JSONObject json, final String tag, final String defValue) {
        try {
            return json.getString(tag);
        } catch (JSONException e) {
        }
        return defValue;
    }

    public static boolean getBoolean(final JSONObject json, final String tag, final boolean defValue) {
        try {
            return json.getBoolean(tag);
        } catch (JSONException e) {
        }
        return defValue;
    }

    public static boolean has(final JSONObject json, final String tag) {
        // Returns true even when the stored value is JSON null.
        return json.has(tag);
    }

    public static void put(final JSONArray array, final JSONObject json) {
        array.put(json);
    }

    public static void put(final JSONObject json, final String tag, final Object value) {
        try {
            // In org.json a null value removes the key, and a non-finite number throws; that
            // exception is dropped here, leaving the object unchanged.
            json.put(tag, value);
        } catch (JSONException e) {
        }
    }
}
