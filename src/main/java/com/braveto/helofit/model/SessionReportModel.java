/*
 * Describes one workout session for display, upload as JSON, and parsing from a server JSON
 * object. parse builds the model through the first constructor, which derives an icon and date and
 * time strings, then copies scalar stats with defaults and turns each hr_details_list entry into a
 * SessionHrInfo. The second constructor takes an explicit icon instead and leaves date and time
 * null. json() serializes the whole object with Gson, including these derived fields.
 */
package com.braveto.helofit.model;

import com.google.gson.Gson;
import com.braveto.helofit.fragments.SessionTypeFragment;
import com.braveto.helofit.utils.DateHelper;
import com.braveto.helofit.utils.JSONHelper;
import com.braveto.helofit.utils.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SessionReportModel {

    public long session_id;
    public String title;
    public String location;
    public long datetime;
    public long end_time;
    public long total_time;
    public int max_hr;
    public int min_hr;
    public int hr_interval;
    public String session_type;
    public String current_location;
    public int distance_travel;
    public int steps_count;
    public float calories;
    public int avg_pace;

    public int resId;
    public String date;
    public String time;
    public ArrayList<SessionHrInfo> hr_details_list;

    /**
     * The icon is looked up from title, and DateHelper.getDateTime splits datetime into date [0]
     * and time [1] strings.
     */
    public SessionReportModel(long session_id, String title, String location, long datetime) {
        this.session_id = session_id;
        this.title = title;
        this.location = location;
        this.datetime = datetime;

        this.resId = SessionTypeFragment.getSessionIcon(this.title);
        String[] date = DateHelper.getDateTime(this.datetime);
        this.date = date[0];
        this.time = date[1];

        this.hr_details_list = new ArrayList<>();
    }

    /**
     * Skips the date and time derivation, so date and time remain null.
     */
    public SessionReportModel(int resId, String title, String location, long datetime) {
        this.resId = resId;
        this.title = title;
        this.location = location;
        this.datetime = datetime;

        this.hr_details_list = new ArrayList<>();
    }


    public String json() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * The int times float product is float, then widened; 1500 gives about 1.5, with float
     * rounding.
     */
    public static double toKm(int meters) {
        return meters * 0.0010f;
    }

    /**
     * 1609 meters gives about 0.99977 miles.
     */
    public static double toMiles(int meters) {
        return meters * 0.000621371;
    }

    /**
     * The JSON session_type becomes title, current_location becomes location, and start_time
     * becomes datetime; position is used only in the steps log below.
     */
    public static SessionReportModel parse(JSONObject object, int position) {
        SessionReportModel model = new SessionReportModel(JSONHelper.getLong(object, "session_id"),
                JSONHelper.getString(object, "session_type"),
                JSONHelper.getString(object, "current_location"),
                JSONHelper.getLong(object, "start_time"));

        model.end_time = JSONHelper.getLong(object, "end_time");
        model.total_time = JSONHelper.getLong(object, "total_time");
        model.max_hr = JSONHelper.getInt(object, "max_hr", 0);
        model.min_hr = JSONHelper.getInt(object, "min_hr", 0);
        model.hr_interval = JSONHelper.getInt(object, "hr_interval", 0);
        // Read again with explicit defaults: "" for a missing type and "NA" for a missing
        // location.
        model.session_type = JSONHelper.getString(object, "session_type", "");
        model.current_location = JSONHelper.getString(object, "current_location", "NA");
        model.distance_travel = JSONHelper.getInt(object, "distance_travel", 0);
        model.steps_count = JSONHelper.getInt(object, "steps_count", 0);
        model.calories = JSONHelper.getFloat(object, "calories", 0);
        model.avg_pace = JSONHelper.getInt(object, "avg_pace", 0);

        //array attributes
        JSONArray hr_details_list = JSONHelper.json(object, "hr_details_list");
        JSONHelper.json(object, "calories_list");
        JSONHelper.json(object, "steps_list");
        JSONHelper.json(object, "speed_list");
        JSONHelper.json(object, "altitude_list");

        //list--hr_details
        for (int i = 0; i < hr_details_list.length(); i++) {
            // Each entry maps to one SessionHrInfo in array order; id is not read from the JSON.
            JSONObject subObject = JSONHelper.json(hr_details_list, i);
            SessionHrInfo subModel = new SessionHrInfo();
            subModel.hr_value = JSONHelper.getInt(subObject, "hr_value");
            subModel.distance = JSONHelper.getInt(subObject, "distance");
            subModel.steps = JSONHelper.getInt(subObject, "steps");
            subModel.speed = JSONHelper.getInt(subObject, "speed");
            subModel.latitude = JSONHelper.getDouble(subObject, "latitude");
            subModel.longitude = JSONHelper.getDouble(subObject, "longitude");
            subModel.calories = JSONHelper.getDouble(subObject, "calories");
            subModel.altitude = JSONHelper.getDouble(subObject, "altitude");
            subModel.timestamp = JSONHelper.getLong(subObject, "timestamp");

            model.hr_details_list.add(subModel);
        }

        // Only a nonzero step count is logged, together with the caller's position.
        if (model.steps_count != 0) {
            Log.log("steps_count", model.steps_count + " " + position);
        }

        return model;
    }

}
