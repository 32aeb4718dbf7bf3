/*
 * Shows and edits a user's HR, speed-distance, speed-time and calorie ranges and the distance
 * unit. onCreateView binds the views and makes each of four header rows expand or collapse its
 * section. It then wires Save and the unit labels and fetches the stored settings. The response
 * lands in AppInstance.parsedUserSettings, and setAllRangeBars copies it onto the sliders, the
 * toggles and the secure heart-beat preferences. Save reads the slider selections back into an
 * UpdateSettings request and, once the server accepts it, records the distance unit in
 * PreferenceHelper. Both requests share one pDialog, which the callbacks and onDestroyView close.
 */
package com.braveto.helofit.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;
import com.braveto.connector.SafePreferences;
import com.braveto.helofit.App;
import com.braveto.helofit.R;
import com.braveto.helofit.model.CALORIES;
import com.braveto.helofit.model.HRRANGE;
import com.braveto.helofit.model.ParsedUserSettings;
import com.braveto.helofit.model.SPEEDDISTANCEMETERS;
import com.braveto.helofit.model.SPEEDTIMESEC;
import com.braveto.helofit.model.Settings;
import com.braveto.helofit.model.UpdateSettings;
import com.braveto.helofit.utils.AppInstance;
import com.braveto.helofit.utils.Constants;
import com.braveto.helofit.utils.PreferenceHelper;
import com.braveto.helofit.utils.RetroJson;
import com.braveto.helofit.utils.RetrofitObject;
import com.braveto.helofit.utils.Util;
import com.braveto.helofit.utils.logging.LoggingManager;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SettingsFragment extends Fragment implements View.OnClickListener {

private View mOriginalContentView;
/**
 * The mapping for toggleMileKm is inverted: checked means SESSION_DISTANCE_PRIORITY_MI is false,
 * both when loading and when saving. toggleKmMtr checked means the speed-time values are sent with
 * measure_in_kmpm "true".
 */
private ToggleButton toggleMileKm, toggleKmMtr;


private RelativeLayout linHr, linSpeed, linCal, linDis;


private LinearLayout linBottom, linCommon, linKmMtr, linearCalRangebar, linearHrRange;

private AppCompatTextView txtDistance, txtCal, txtSpeed, txtHrRange, txtKm, txtMile, txt_Header, txtMtrSec, txtKmMin, txtSecSub, txtMtrSub;

private AppCompatImageView imgDis, imgCal, imgSpeed, imgHr;

/**
 * Selections are written from the server in setAllRangeBars and read back with
 * getSelectedMinValue/getSelectedMaxValue when saving.
 */
private RangeSeekBar range_slider_hr, range_slider_speed,
        range_slider_seconds, range_slider_calories;

private static RetrofitObject retrofitObject;
/**
 * Static, so shared by every instance of this fragment. Each request re-fetches the Retrofit
 * instance and re-creates the RetroJson service before use, so whatever an earlier instance left
 * here is overwritten.
 */
private static Retrofit retrofit;
private static RetroJson retroJson;
/**
 * Re-read from secure preferences before each request, with "0" when no id is stored.
 */
private static String heloId;

private AppCompatButton txt_Save;

/** The progress of the request in flight, closed with the view so that it never outlives its activity. */
private ProgressDialog pDialog;

private String cal_slider_min, cal_slider_max, dis_slider_min, dis_slider_max, hr_slider_min, hr_slider_max, sec_slider_min, sec_slider_max, speed_slider_min, speed_slider_max;

/**
 * Returns a fresh fragment with no arguments. All of its state comes from the network and
 * preferences once the view is created.
 */
public static SettingsFragment getInstance() {
    return new SettingsFragment();
}

@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

}

@Override
public void onDestroy() {
    super.onDestroy();
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState) {

    // attachToRoot is false because the fragment manager attaches the returned view itself.
    mOriginalContentView = inflater.inflate(
            R.layout.settings_layout_new, container, false);

    LoggingManager.getInstance().log("SettingsFragment onCreateView");

    toggleMileKm = (ToggleButton) mOriginalContentView
            .findViewById(R.id.toggleMileKm);
    toggleKmMtr = (ToggleButton) mOriginalContentView
            .findViewById(R.id.toggleKmMtr);

    linHr = (RelativeLayout) mOriginalContentView.findViewById(R.id.linHr);
    linSpeed = (RelativeLayout) mOriginalContentView.findViewById(R.id.linSpeed);
    linCal = (RelativeLayout) mOriginalContentView.findViewById(R.id.linCal);
    linDis = (RelativeLayout) mOriginalContentView.findViewById(R.id.linDis);
    linBottom = (LinearLayout) mOriginalContentView.findViewById(R.id.linBottom);
    linCommon = (LinearLayout) mOriginalContentView.findViewById(R.id.linCommon);
    linKmMtr = (LinearLayout) mOriginalContentView.findViewById(R.id.linKmMtr);

    txtDistance = (AppCompatTextView) mOriginalContentView.findViewById(R.id.txtDistance);
    txtCal = (AppCompatTextView) mOriginalContentView.findViewById(R.id.txtCal);
    txtSpeed = (AppCompatTextView) mOriginalContentView.findViewById(R.id.txtSpeed);
    txtHrRange = (AppCompatTextView) mOriginalContentView.findViewById(R.id.txtHrRange);
    txtKm = (AppCompatTextView) mOriginalContentView.findViewById(R.id.txtKm);
    txtMile = (AppCompatTextView) mOriginalContentView.findViewById(R.id.txtMile);
    txt_Header = (AppCompatTextView) mOriginalContentView.findViewById(R.id.txt_Header);
    txt_Save = (AppCompatButton) mOriginalContentView.findViewById(R.id.txt_Save);
    txtMtrSec = (AppCompatTextView) mOriginalContentView.findViewById(R.id.txtMtrSec);
    txtKmMin = (AppCompatTextView) mOriginalContentView.findViewById(R.id.txtKmMin);
    txtSecSub = (AppCompatTextView) mOriginalContentView.findViewById(R.id.txtSecSub);
    txtMtrSub = (AppCompatTextView) mOriginalContentView.findViewById(R.id.txtMtrSub);

    imgDis = (AppCompatImageView) mOriginalContentView.findViewById(R.id.imgDis);
    imgCal = (AppCompatImageView) mOriginalContentView.findViewById(R.id.imgCal);
    imgSpeed = (AppCompatImageView) mOriginalContentView.findViewById(R.id.imgSpeed);
    imgHr = (AppCompatImageView) mOriginalContentView.findViewById(R.id.imgHr);

    range_slider_hr = (RangeSeekBar) mOriginalContentView.findViewById(R.id.range_slider_hr);
    range_slider_speed = (RangeSeekBar) mOriginalContentView.findViewById(R.id.range_slider_speed);
    range_slider_seconds = (RangeSeekBar) mOriginalContentView.findViewById(R.id.range_slider_seconds);
    range_slider_calories = (RangeSeekBar) mOriginalContentView.findViewById(R.id.range_slider_calories);

    // The four header rows route to onClick, which hands the view to toggle_contents.
    linHr.setOnClickListener(this);
    linSpeed.setOnClickListener(this);
    linCal.setOnClickListener(this);
    linDis.setOnClickListener(this);

    initData();
    // The request is sent each time the view is created, so coming back to this screen reloads the
    // server values over any unsaved slider changes.
    getUserSettings();

    return mOriginalContentView;
}

public void initData() {


    Util.applyTypeFaceBold(txt_Save);
    Util.applyTypeFace(txt_Header, txtMtrSec, txtKmMin, txtSecSub, txtMtrSub, txtDistance, txtCal, txtSpeed, txtHrRange);

    txt_Save.setAllCaps(false);

    txt_Save.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Nothing is sent to the server until Save is pressed; it sends the sliders' current
            // selections.
            updateUserSettings();

        }
    });
    // switch the unit labels between min/kms and sec/mtr
    toggleKmMtr.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            // Checked shows the Min and kms strings, unchecked shows sec and mtr. setAllRangeBars
            // sets the same pairs when it loads the stored unit.
            if (isChecked) {
                txtSecSub.setText(getResources().getString(R.string.Min));
                txtMtrSub.setText(getResources().getString(R.string.kms));

            } else {
                txtSecSub.setText(getResources().getString(R.string.sec));
                txtMtrSub.setText(getResources().getString(R.string.mtr));
            }

        }
    });
}

/**
 * Expands or collapses the section under the clicked header and swaps its arrow: up when open,
 * down when closed. isShown() is true only when the view and all its ancestors are visible, so a
 * section inside a hidden parent counts as closed and gets opened. A view whose id matches none of
 * the four rows is ignored.
 */
public void toggle_contents(View v) {
    if (v.getId() == R.id.linHr) {
        // Clearing the image source leaves only the background, which carries the arrow drawable.
        imgHr.setImageResource(0);
        if (range_slider_hr.isShown()) {
            range_slider_hr.setVisibility(View.GONE);
            imgHr.setBackground(getActivity().getResources().getDrawable(R.drawable.icon_arrow_down));
        } else {
            range_slider_hr.setVisibility(View.VISIBLE);
            imgHr.setBackground(getActivity().getResources().getDrawable(R.drawable.icon_arrow_up));
        }
    } else if (v.getId() == R.id.linSpeed) {
        imgSpeed.setImageResource(0);
        // The speed section has two parts. It collapses only when both are showing; otherwise both
        // are made visible, so a half-open state is made whole on the next tap.
        if (linCommon.isShown() && linKmMtr.isShown()) {
            linCommon.setVisibility(View.GONE);
            linKmMtr.setVisibility(View.GONE);
            imgSpeed.setBackground(getActivity().getResources().getDrawable(R.drawable.icon_arrow_down));
        } else {
            linCommon.setVisibility(View.VISIBLE);
            linKmMtr.setVisibility(View.VISIBLE);
            imgSpeed.setBackground(getActivity().getResources().getDrawable(R.drawable.icon_arrow_up));
        }
    } else if (v.getId() == R.id.linCal) {
        imgCal.setImageResource(0);
        if (range_slider_calories.isShown()) {
            range_slider_calories.setVisibility(View.GONE);
            imgCal.setBackground(getActivity().getResources().getDrawable(R.drawable.icon_arrow_down));
        } else {
            range_slider_calories.setVisibility(View.VISIBLE);
            imgCal.setBackground(getActivity().getResources().getDrawable(R.drawable.icon_arrow_up));

        }
    } else if (v.getId() == R.id.linDis) {
        imgDis.setImageResource(0);
        if (linBottom.isShown()) {
            linBottom.setVisibility(View.GONE);
            imgDis.setBackground(getActivity().getResources().getDrawable(R.drawable.icon_arrow_down));
        } else {
            linBottom.setVisibility(View.VISIBLE);
            imgDis.setBackground(getActivity().getResources().getDrawable(R.drawable.icon_arrow_up));
        }
    }
}

@Override
public void onDestroyView() {
    try {
        // A request's progress closes while its window is still there.
        if (pDialog != null) pDialog.dismiss();
        // Removes this fragment from whichever manager owns it: the parent's child manager when
        // nested, otherwise the activity's. commitAllowingStateLoss lets the removal go through
        // even after the activity has saved its state, where commit would throw. Any exception,
        // such as from a null getActivity(), is swallowed so that super.onDestroyView still runs.
        Fragment fragment = getParentFragment();
        FragmentManager fragmentManager;
        if (fragment != null)
            fragmentManager = fragment.getChildFragmentManager();
        else
            fragmentManager = getActivity().getSupportFragmentManager();

        FragmentTransaction ft = fragmentManager
                .beginTransaction();
        ft.remove(this);
        ft.commitAllowingStateLoss();
    } catch (Exception e) {

    }

    super.onDestroyView();
}

@Override
public void onClick(View v) {
    toggle_contents(v);
}

/**
 * Blocks the screen with a non-cancelable dialog until the server answers. The dialog is dismissed
 * on every path: response, failure, or an exception while building the call, or with the view if
 * that goes first. With no stored user id the request is sent with "0".
 */
public void getUserSettings() {
    // Shown before any work and stored in the field, so the callbacks and onDestroyView close this
    // same instance.
    pDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.please_wait), true);
    pDialog.setCancelable(false);
    try {
        retrofit = RetrofitObject.getInstance();
        retroJson = retrofit.create(RetroJson.class);

        // Read on every call rather than cached, so a user id stored after this fragment was
        // created is still used.
        heloId = SafePreferences.getInstance().getStringFromSecurePref("UserIDHelo", "0");

        Call<ParsedUserSettings> getUserSettings = retroJson.getUserSettings(heloId);

        getUserSettings.enqueue(new Callback<ParsedUserSettings>() {
            @Override
            public void onResponse(Call<ParsedUserSettings> call, Response<ParsedUserSettings> response) {
                pDialog.dismiss();
                try {

                    // A successful response replaces the shared AppInstance.parsedUserSettings,
                    // and the sliders are touched only when its settings block is present. A null
                    // body or data throws into the catch below and leaves the sliders as they
                    // were.
                    if (response.isSuccessful()) {

                        AppInstance.parsedUserSettings = response.body();
                        if (AppInstance.parsedUserSettings.getData().getSettings() != null) {
                            setAllRangeBars();
                        }
                    } else {
                        // The error body is parsed before the toast, so a body that is not JSON
                        // throws and the could_not_get toast is never shown.
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        Toast.makeText(getActivity(), getResources().getString(R.string.could_not_get), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ParsedUserSettings> call, Throwable t) {
                // Network and conversion failures end here and show the throwable's text as a
                // toast through App.showToast.
                pDialog.dismiss();
                t.printStackTrace();
                App.showToast(t.toString());
            }
        });

    } catch (Throwable e) {
        // Reached when building or enqueuing the call throws. No callback will come, so the dialog
        // is closed here.
        pDialog.dismiss();
        e.printStackTrace();
    }
}

/**
 * Sends the current selections of all four sliders and the speed-time unit to the server as one
 * UpdateSettings. Every value travels as a string: for example, an Integer calorie selection of
 * 200 to 500 becomes min "200" and max "500".
 */
public void updateUserSettings() {
    pDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.please_wait), true);
    pDialog.setCancelable(false);
    try {
        retrofit = RetrofitObject.getInstance();
        retroJson = retrofit.create(RetroJson.class);

        heloId = SafePreferences.getInstance().getStringFromSecurePref("UserIDHelo", "0");

        UpdateSettings updateSettings = new UpdateSettings();
        updateSettings.setHeloUserId(heloId);

        Settings settings = new Settings();
        CALORIES calories = new CALORIES();
        calories.setMinValue(String.valueOf(range_slider_calories.getSelectedMinValue()));
        calories.setMaxValue(String.valueOf(range_slider_calories.getSelectedMaxValue()));
        settings.setCALORIES(calories);

        HRRANGE hrrange = new HRRANGE();
        hrrange.setMinValue(String.valueOf(range_slider_hr.getSelectedMinValue()));
        hrrange.setMaxValue(String.valueOf(range_slider_hr.getSelectedMaxValue()));
        settings.setHRRANGE(hrrange);

        // The HR selections are written to secure preferences before the request is sent, so they
        // stay stored locally even if the server rejects the update. Each must print as a plain
        // integer; otherwise parseInt throws, the outer catch closes the dialog and no request is
        // sent.
        SafePreferences.getInstance().saveIntToSecurePref(Constants.HEART_BEAT_MIN, Integer.parseInt(range_slider_hr.getSelectedMinValue().toString()));
        SafePreferences.getInstance().saveIntToSecurePref(Constants.HEART_BEAT_MAX, Integer.parseInt(range_slider_hr.getSelectedMaxValue().toString()));

        SPEEDDISTANCEMETERS speeddistancemeters = new SPEEDDISTANCEMETERS();
        speeddistancemeters.setMinValue(String.valueOf(range_slider_speed.getSelectedMinValue()));
        speeddistancemeters.setMaxValue(String.valueOf(range_slider_speed.getSelectedMaxValue()));
        settings.setSPEEDDISTANCEMETERS(speeddistancemeters);

        SPEEDTIMESEC speedtimesec = new SPEEDTIMESEC();
        speedtimesec.setMinValue(String.valueOf(range_slider_seconds.getSelectedMinValue()));
        speedtimesec.setMaxValue(String.valueOf(range_slider_seconds.getSelectedMaxValue()));
        // Sent as the string "true" or "false", which setAllRangeBars reads back with
        // equalsIgnoreCase.
        if (toggleKmMtr.isChecked()) {
            speedtimesec.setMeasure_in_kmpm("true");
        } else {
            speedtimesec.setMeasure_in_kmpm("false");
        }
        settings.setSPEEDTIMESEC(speedtimesec);

        updateSettings.setSettings(settings);

        Call<JsonObject> updateUserSettingsApi = retroJson.updateUserSettings(updateSettings);

        updateUserSettingsApi.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Dismissed first so the dialog closes even when handling the body throws.
                pDialog.dismiss();
                try {
                    if (response.isSuccessful()) {

                        // The Gson body is re-parsed as org.json to read "uiMessage". A missing
                        // key throws before the distance unit is saved.
                        JSONObject jObj = new JSONObject(response.body().toString());
                        App.showToast(jObj.getString("uiMessage"));

                        // The unit is saved only after a successful response and a readable
                        // "uiMessage". A checked mile/km toggle stores false for
                        // SESSION_DISTANCE_PRIORITY_MI and an unchecked one stores true, the same
                        // inverse mapping setAllRangeBars reads back.
                        if (toggleMileKm.isChecked()) {
                            PreferenceHelper.getInstance().setBoolean(PreferenceHelper.SESSION_DISTANCE_PRIORITY_MI, false);
                        } else
                            PreferenceHelper.getInstance().setBoolean(PreferenceHelper.SESSION_DISTANCE_PRIORITY_MI, true);

                    } else {
                        // Server errors are expected as JSON with a "uiMessage" field. Any other
                        // body throws here, and no toast appears.
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        Toast.makeText(getActivity(), jObjError.getString("uiMessage"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                pDialog.dismiss();
                t.printStackTrace();
                App.showToast(t.toString());
            }
        });

    } catch (Throwable e) {
        pDialog.dismiss();
        e.printStackTrace();
    }
}

/**
 * Copies AppInstance.parsedUserSettings onto the UI block by block, in the order HR, speed
 * distance, speed time, unit toggle, calories, distance unit. A block whose min or max is an empty
 * string is left as it was. Values go through Integer.parseInt, so "120" works but "120.5" throws
 * NumberFormatException, a subclass of IllegalArgumentException, which the first catch logs. Every
 * block after the failing one is then skipped. A missing block or null value throws
 * NullPointerException into the second catch, with the same effect.
 */
private void setAllRangeBars() {

    try {
        if (!AppInstance.parsedUserSettings.getData().getSettings().getHRRANGE().getMinValue().isEmpty() && !AppInstance.parsedUserSettings.getData().getSettings().getHRRANGE().getMaxValue().isEmpty()) {
            int min_HR = Integer.parseInt(AppInstance.parsedUserSettings.getData().getSettings().getHRRANGE().getMinValue());
            int max_HR = Integer.parseInt(AppInstance.parsedUserSettings.getData().getSettings().getHRRANGE().getMaxValue());
            range_slider_hr.setSelectedMaxValue(max_HR);
            range_slider_hr.setSelectedMinValue(min_HR);

            // Only the HR range is mirrored to secure preferences: with "60" and "180" from the
            // server, these keys hold 60 and 180.
            SafePreferences.getInstance().saveIntToSecurePref(Constants.HEART_BEAT_MIN, min_HR);
            SafePreferences.getInstance().saveIntToSecurePref(Constants.HEART_BEAT_MAX, max_HR);
        }
        if (!AppInstance.parsedUserSettings.getData().getSettings().getSPEEDDISTANCEMETERS().getMinValue().isEmpty() && !AppInstance.parsedUserSettings.getData().getSettings().getSPEEDDISTANCEMETERS().getMaxValue().isEmpty()) {
            int min_Spd = Integer.parseInt(AppInstance.parsedUserSettings.getData().getSettings().getSPEEDDISTANCEMETERS().getMinValue());
            int max_Spd = Integer.parseInt(AppInstance.parsedUserSettings.getData().getSettings().getSPEEDDISTANCEMETERS().getMaxValue());
            range_slider_speed.setSelectedMaxValue(max_Spd);
            range_slider_speed.setSelectedMinValue(min_Spd);
        }
        if (!AppInstance.parsedUserSettings.getData().getSettings().getSPEEDTIMESEC().getMinValue().isEmpty() && !AppInstance.parsedUserSettings.getData().getSettings().getSPEEDTIMESEC().getMaxValue().isEmpty()) {
            int min_Sec = Integer.parseInt(AppInstance.parsedUserSettings.getData().getSettings().getSPEEDTIMESEC().getMinValue());
            int max_Sec = Integer.parseInt(AppInstance.parsedUserSettings.getData().getSettings().getSPEEDTIMESEC().getMaxValue());
            range_slider_seconds.setSelectedMaxValue(max_Sec);
            range_slider_seconds.setSelectedMinValue(min_Sec);
        }

        // A null value, or any value other than "true" in any letter case, gives an unchecked
        // toggle and the sec/mtr labels.
        if (AppInstance.parsedUserSettings.getData().getSettings().getSPEEDTIMESEC().getMeasure_in_kmpm() != null && AppInstance.parsedUserSettings.getData().getSettings().getSPEEDTIMESEC().getMeasure_in_kmpm().equalsIgnoreCase("true")) {
            toggleKmMtr.setChecked(true);
            txtSecSub.setText(getResources().getString(R.string.Min));
            txtMtrSub.setText(getResources().getString(R.string.kms));

        } else {
            toggleKmMtr.setChecked(false);
            txtSecSub.setText(getResources().getString(R.string.sec));
            txtMtrSub.setText(getResources().getString(R.string.mtr));
        }

        if (!AppInstance.parsedUserSettings.getData().getSettings().getCALORIES().getMinValue().isEmpty() && !AppInstance.parsedUserSettings.getData().getSettings().getCALORIES().getMaxValue().isEmpty()) {
            int min_Cal = Integer.parseInt(AppInstance.parsedUserSettings.getData().getSettings().getCALORIES().getMinValue());
            int max_Cal = Integer.parseInt(AppInstance.parsedUserSettings.getData().getSettings().getCALORIES().getMaxValue());
            range_slider_calories.setSelectedMaxValue(max_Cal);
            range_slider_calories.setSelectedMinValue(min_Cal);
        }
        // The preference defaults to false, so a user who never saved a distance unit sees
        // toggleMileKm checked.
        if (!PreferenceHelper.getInstance().getBoolean(PreferenceHelper.SESSION_DISTANCE_PRIORITY_MI, false)) {
            toggleMileKm.setChecked(true);

        } else {
            toggleMileKm.setChecked(false);
        }

    } catch (IllegalArgumentException iae) {
        Log.e("Exception", iae.toString(), iae);
    } catch (Exception e) {
        Log.e("Exception", e.toString(), e);
    }
}
}
