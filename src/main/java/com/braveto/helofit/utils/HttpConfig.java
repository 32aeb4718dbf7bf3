/*
 * Builds the form-parameter maps for the session API and the API's URL. Each builder returns a new
 * HashMap with an "action" entry that names the server operation, plus fields turned into strings
 * with String.valueOf. The start and report builders read the user id from PreferenceHelper under
 * "user_helo_id". The end and pause builders stamp end_time with the device clock when they are
 * called, so build them when the event happens. The base URL comes from the "helofit.server"
 * system property or the built-in default.
 */
package com.braveto.helofit.utils;

import java.util.HashMap;
import java.util.Map;

public class HttpConfig {
    /**
     * The property is read once, when the class loads, so setting it later has no effect;
     * session_api appends the script name directly, so a custom value needs a trailing slash.
     */
    public static final String API_END_POINT = System.getProperty("helofit.server", "https://helofit.heloappstore.com/");

    /**
     * session start param
     */
    public static Map<String, String> param_session_start(long time, String session_type,String current_location) {
        HashMap<String, String> param = new HashMap<>();
        param.put("action", "start_session");
        // A user with no stored id is sent as "0".
        param.put("helo_user_id", String.valueOf(PreferenceHelper.getInstance().getLong("user_helo_id", 0)));
        param.put("start_time", String.valueOf(time));
        // Every start request sends the same fixed "30"; callers cannot change it.
        param.put("hr_interval", "30");
        param.put("session_type", session_type);
        param.put("current_location", current_location);
        return param;
    }

    public static Map<String, String> param_session_end(long userSession, long duration, int step_count, long distance, int average_speed
            , float calories) {
        HashMap<String, String> param = new HashMap<>();
        param.put("action", "stop_session");
        param.put("user_session_id", String.valueOf(userSession));
        // end_time is the current clock, while total_time is the caller's duration, so the two
        // values are not derived from each other.
        param.put("end_time", String.valueOf(System.currentTimeMillis()));
        param.put("total_time", String.valueOf(duration));
        param.put("steps_count", String.valueOf(step_count));
        param.put("distance_travel", String.valueOf(distance));
        param.put("avg_pace", String.valueOf(average_speed));
        // Float text keeps a decimal point: 12.5f becomes "12.5", and 300f becomes "300.0".
        param.put("calories", String.valueOf(calories));
        return param;
    }

    /**
     * session pause and resume param
     */
    public static Map<String, String> param_session_pause(long session_id, long stamp) {
        HashMap<String, String> param = new HashMap<>();
        param.put("action", "session_pause");
        param.put("user_session_id", String.valueOf(session_id));
        param.put("start_time", String.valueOf(stamp));
        // The pause interval runs from the caller's stamp to the moment this map is built.
        param.put("end_time", String.valueOf(System.currentTimeMillis()));
        return param;
    }


    public static Map<String, String> param_session_hr_details(long session_id, String hr_data) {
        HashMap<String, String> param = new HashMap<>();
        param.put("action", "hr_details");
        param.put("user_session_id", String.valueOf(session_id));
        param.put("hr_data", hr_data);
        return param;
    }

    public static Map<String, String> param_session_delete(long session_id) {
        HashMap<String, String> param = new HashMap<>();
        param.put("action", "session_delete");
        // This builder uses the key "session_id", where the other session builders use
        // "user_session_id".
        param.put("session_id", String.valueOf(session_id));
        return param;
    }

    public static Map<String, String> param_session_report() {
        HashMap<String, String> param = new HashMap<>();
        param.put("action", "report_session");
        param.put("helo_user_id", String.valueOf(PreferenceHelper.getInstance().getLong("user_helo_id", 0)));
        return param;
    }

    /**
     * sessions api endpoint
     *
     * @return
     */
    public static String session_api() {
        // The default base already ends in a slash, so the result is the base followed directly by
        // the script name.
        return API_END_POINT + "helofit_session_api.php";
    }
}
