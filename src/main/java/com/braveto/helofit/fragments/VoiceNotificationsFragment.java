/*
 * Shows and edits a user's voice-notification settings: a frequency group (every N minutes, steps
 * or calories, when stopping, heart beat out of range), an info group of spoken metrics, and
 * system alerts (lost Bluetooth, two battery thresholds). onCreateView binds the views and routes
 * every click to onClick, then initData fills the locally stored system values and
 * getUserVoiceSettings fetches the rest, writing each value into its view and into
 * SafePreferences. The text views and toggles hold the current values; the steppers in onClick
 * parse and rewrite that text in place. Save runs validate and then updateUserVoiceSettings, which
 * stores everything locally and posts the frequency and info groups. Both requests share the
 * pDialog field, which onDestroyView also closes.
 */
package com.braveto.helofit.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;
import com.braveto.connector.SafePreferences;
import com.braveto.helofit.App;
import com.braveto.helofit.R;
import com.braveto.helofit.model.VoiceData;
import com.braveto.helofit.model.VoiceFrequency;
import com.braveto.helofit.model.VoiceInfo;
import com.braveto.helofit.model.VoiceNotification;
import com.braveto.helofit.model.VoiceSettings;
import com.braveto.helofit.utils.AppInstance;
import com.braveto.helofit.utils.Constants;
import com.braveto.helofit.utils.FontCache;
import com.braveto.helofit.utils.RetroJson;
import com.braveto.helofit.utils.RetrofitObject;
import com.braveto.helofit.utils.logging.LoggingManager;

import java.text.NumberFormat;
import java.text.ParseException;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Implements View.OnClickListener so that a single onClick handles every stepper, toggle, section
 * header and the save button, telling them apart by view id.
 */
public class VoiceNotificationsFragment extends Fragment implements View.OnClickListener {

    /**
     * Root of the inflated layout; every findViewById in onCreateView searches from it, and it is
     * the view returned to the fragment manager.
     */
    private View mOriginalContentView;
    private LinearLayout linFrequencyCollapse, linInfo, linSystemInfo;
    private ToggleButton imgHeartBeat, imgLostBt, imgHeartBeatOut, imgWhenStop, imgNumberOfSteps, imgCalories, imgDuration, imgAveragePace;
    private TextView txtVoiceNotification, txtFrequency, txtSystemNotification, txtInfo, txtEveryMinute, txtEveryMinuteVal, txtWhenStop,
            txtEverySteps, txtEveryStepsVal, txtEveryCalBurn, txtEveryCalBurnVal, txtHeartBeatOut, txtNumberOfSteps, txtCalories, txtDuration,
            txtAveragePace, txtHeartBeat, txtLostBt, txtHeloBatteryLow, txtHeloBatteryLowVal, txtPhoneBatteryLow, txtPhoneBatteryLowVal;
    private AppCompatButton mBtn_dashboard_stop, mBtn_dashboard_pause, txt_Save;
    private ImageView imgSystemInfo, imgInfo, imgFreq,
            imgEveryMinuteLow, imgEveryMinuteHigh, imgEveryStepsLow, imgEveryStepsHigh,
            imgEveryCalBurnLow, imgEveryCalBurnHigh, imgHeloBatteryLow, imgHeloBatteryLowHigh,
            imgPhoneBatteryLow, imgPhoneBatteryLowHIgh;
    private AppCompatTextView txt_Header;
    private RelativeLayout relFrequency, relInfo, relSystemInfo;
    /**
     * Scratch values for the steppers: onClick re-reads each one from its text view before
     * changing it, so between clicks the text, not these fields, holds the current value.
     */
    private int everyMin = 0, everyStep = 0, everyCal = 0, heloBatteryLow = 0, phoneBatteryLow = 0;
    private Bitmap bmp1, bmp2;
    private static RetrofitObject retrofitObject;
    /**
     * Static, so every instance of this fragment shares these fields; each request method
     * reassigns retrofit, retroJson and heloId before using them.
     */
    private static Retrofit retrofit;
    private static RetroJson retroJson;
    private static String heloId;
    /** The progress of the request in flight, closed with the view so that it never outlives its activity. */
    private ProgressDialog pDialog;

    /**
     * Returns a new fragment on every call rather than a shared one.
     */
    public static VoiceNotificationsFragment getInstance() {
        return new VoiceNotificationsFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        mOriginalContentView = inflater.inflate(R.layout.layout_voice_fragment, container, false);

        txtFrequency = (TextView) mOriginalContentView.findViewById(R.id.txtFrequency);
        txtEveryMinute = (TextView) mOriginalContentView.findViewById(R.id.txtEveryMinute);
        txtEveryMinuteVal = (TextView) mOriginalContentView.findViewById(R.id.txtEveryMinuteVal);
        txtWhenStop = (TextView) mOriginalContentView.findViewById(R.id.txtWhenStop);
        txtEverySteps = (TextView) mOriginalContentView.findViewById(R.id.txtEverySteps);
        txtEveryStepsVal = (TextView) mOriginalContentView.findViewById(R.id.txtEveryStepsVal);
        txtEveryCalBurn = (TextView) mOriginalContentView.findViewById(R.id.txtEveryCalBurn);
        txtEveryCalBurnVal = (TextView) mOriginalContentView.findViewById(R.id.txtEveryCalBurnVal);
        txtHeartBeatOut = (TextView) mOriginalContentView.findViewById(R.id.txtHeartBeatOut);
        txtInfo = (TextView) mOriginalContentView.findViewById(R.id.txtInfo);
        txtNumberOfSteps = (TextView) mOriginalContentView.findViewById(R.id.txtNumberOfSteps);
        txtCalories = (TextView) mOriginalContentView.findViewById(R.id.txtCalories);
        txtDuration = (TextView) mOriginalContentView.findViewById(R.id.txtDuration);
        txtAveragePace = (TextView) mOriginalContentView.findViewById(R.id.txtAveragePace);
        txtHeartBeat = (TextView) mOriginalContentView.findViewById(R.id.txtHeartBeat);
        txtSystemNotification = (TextView) mOriginalContentView.findViewById(R.id.txtSystemNotification);
        txtLostBt = (TextView) mOriginalContentView.findViewById(R.id.txtLostBt);
        txtHeloBatteryLow = (TextView) mOriginalContentView.findViewById(R.id.txtHeloBatteryLow);
        txtHeloBatteryLowVal = (TextView) mOriginalContentView.findViewById(R.id.txtHeloBatteryLowVal);
        txtPhoneBatteryLow = (TextView) mOriginalContentView.findViewById(R.id.txtPhoneBatteryLow);
        txtPhoneBatteryLowVal = (TextView) mOriginalContentView.findViewById(R.id.txtPhoneBatteryLowVal);

        imgEveryMinuteLow = (ImageView) mOriginalContentView.findViewById(R.id.imgEveryMinuteLow);
        imgEveryMinuteHigh = (ImageView) mOriginalContentView.findViewById(R.id.imgEveryMinuteHigh);
        imgEveryStepsLow = (ImageView) mOriginalContentView.findViewById(R.id.imgEveryStepsLow);
        imgEveryStepsHigh = (ImageView) mOriginalContentView.findViewById(R.id.imgEveryStepsHigh);
        imgEveryCalBurnLow = (ImageView) mOriginalContentView.findViewById(R.id.imgEveryCalBurnLow);
        imgEveryCalBurnHigh = (ImageView) mOriginalContentView.findViewById(R.id.imgEveryCalBurnHigh);
        imgHeloBatteryLow = (ImageView) mOriginalContentView.findViewById(R.id.imgHeloBatteryLow);
        imgHeloBatteryLowHigh = (ImageView) mOriginalContentView.findViewById(R.id.imgHeloBatteryLowHigh);
        imgPhoneBatteryLow = (ImageView) mOriginalContentView.findViewById(R.id.imgPhoneBatteryLow);
        imgPhoneBatteryLowHIgh = (ImageView) mOriginalContentView.findViewById(R.id.imgPhoneBatteryLowHIgh);

        imgSystemInfo = (ImageView) mOriginalContentView.findViewById(R.id.imgSystemInfo);
        imgInfo = (ImageView) mOriginalContentView.findViewById(R.id.imgInfo);
        imgFreq = (ImageView) mOriginalContentView.findViewById(R.id.imgFreq);

        imgHeartBeatOut = (ToggleButton) mOriginalContentView.findViewById(R.id.imgHeartBeatOut);
        imgWhenStop = (ToggleButton) mOriginalContentView.findViewById(R.id.imgWhenStop);
        imgNumberOfSteps = (ToggleButton) mOriginalContentView.findViewById(R.id.imgNumberOfSteps);
        imgCalories = (ToggleButton) mOriginalContentView.findViewById(R.id.imgCalories);
        imgDuration = (ToggleButton) mOriginalContentView.findViewById(R.id.imgDuration);
        imgAveragePace = (ToggleButton) mOriginalContentView.findViewById(R.id.imgAveragePace);
        imgHeartBeat = (ToggleButton) mOriginalContentView.findViewById(R.id.imgHeartBeat);
        imgLostBt = (ToggleButton) mOriginalContentView.findViewById(R.id.imgLostBt);

        linFrequencyCollapse = (LinearLayout) mOriginalContentView.findViewById(R.id.linFrequencyCollapse);
        linInfo = (LinearLayout) mOriginalContentView.findViewById(R.id.linInfo);
        linSystemInfo = (LinearLayout) mOriginalContentView.findViewById(R.id.linSystemInfo);

        // All three sections start collapsed; toggle_contents reads their visibility to decide
        // whether the next tap opens or closes them.
        linFrequencyCollapse.setVisibility(View.GONE);
        linInfo.setVisibility(View.GONE);
        linSystemInfo.setVisibility(View.GONE);


        relFrequency = (RelativeLayout) mOriginalContentView.findViewById(R.id.relFrequency);
        relInfo = (RelativeLayout) mOriginalContentView.findViewById(R.id.relInfo);
        relSystemInfo = (RelativeLayout) mOriginalContentView.findViewById(R.id.relSystemInfo);

        txt_Save = (AppCompatButton) mOriginalContentView.findViewById(R.id.txt_Save);
        // Keeps the save label in the case it was given instead of the button style's all-caps.
        txt_Save.setAllCaps(false);
        txt_Header = (AppCompatTextView) mOriginalContentView.findViewById(R.id.txt_Header);


        imgEveryMinuteLow.setOnClickListener(this);
        imgEveryMinuteHigh.setOnClickListener(this);
        imgEveryStepsLow.setOnClickListener(this);
        imgEveryStepsHigh.setOnClickListener(this);
        imgEveryCalBurnLow.setOnClickListener(this);
        imgEveryCalBurnHigh.setOnClickListener(this);
        imgHeloBatteryLow.setOnClickListener(this);
        imgHeloBatteryLowHigh.setOnClickListener(this);
        imgPhoneBatteryLow.setOnClickListener(this);
        imgPhoneBatteryLowHIgh.setOnClickListener(this);

        imgWhenStop.setOnClickListener(this);
        imgHeartBeatOut.setOnClickListener(this);
        imgNumberOfSteps.setOnClickListener(this);
        imgCalories.setOnClickListener(this);
        imgDuration.setOnClickListener(this);
        imgAveragePace.setOnClickListener(this);
        imgHeartBeat.setOnClickListener(this);
        imgLostBt.setOnClickListener(this);

        txt_Save.setOnClickListener(this);

        relFrequency.setOnClickListener(this);
        relInfo.setOnClickListener(this);
        relSystemInfo.setOnClickListener(this);

        // applyTypeFace skips a null entry because instanceof is false for null, so any view not
        // bound above is passed over without error.
        applyTypeFaceBold(txt_Save, txtVoiceNotification);
        applyTypeFace(txtFrequency, txtSystemNotification, txtInfo, txtEveryMinute,
                txtEveryMinuteVal, txtWhenStop, txtEverySteps, txtEveryStepsVal, txtEveryCalBurn,
                txtEveryCalBurnVal, txtHeartBeatOut, txtNumberOfSteps, txtCalories, txtDuration, txtAveragePace,
                txtHeartBeat, txtLostBt, txtHeloBatteryLow, txtHeloBatteryLowVal,
                txtPhoneBatteryLow, txtPhoneBatteryLowVal, txt_Header);


        // Records that the view was built, through the app's LoggingManager.
        LoggingManager.getInstance().log("VoiceNotificationsFragment onCreateView");

        // Local values are shown first so the screen is filled at once; when the server answers,
        // the frequency and info fields are overwritten and initData runs again.
        initData();
        getUserVoiceSettings();
        return mOriginalContentView;
    }


    /**
     * Flips one collapsible section per header tap, matched by the tapped view's id. isShown is
     * true only when the section and all its ancestors are visible, so a visible section is hidden
     * and shows a down arrow, while a hidden one is shown with an up arrow. setImageResource(0)
     * clears the image source first so only the arrow set as background appears. An id that
     * matches no header does nothing.
     */
    public void toggle_contents(View v) {
        if (v.getId() == R.id.relFrequency) {
            imgFreq.setImageResource(0);
            if (linFrequencyCollapse.isShown()) {
                imgFreq.setBackgroundResource(R.drawable.icon_arrow_down);
                linFrequencyCollapse.setVisibility(View.GONE);
            } else {
                linFrequencyCollapse.setVisibility(View.VISIBLE);
                imgFreq.setBackgroundResource(R.drawable.icon_arrow_up);
            }
        } else if (v.getId() == R.id.relInfo) {
            imgInfo.setImageResource(0);
            if (linInfo.isShown()) {
                linInfo.setVisibility(View.GONE);
                imgInfo.setBackgroundResource(R.drawable.icon_arrow_down);
            } else {
                linInfo.setVisibility(View.VISIBLE);
                imgInfo.setBackgroundResource(R.drawable.icon_arrow_up);
            }
        } else if (v.getId() == R.id.relSystemInfo) {
            imgSystemInfo.setImageResource(0);

            if (linSystemInfo.isShown()) {
                linSystemInfo.setVisibility(View.GONE);
                imgSystemInfo.setBackgroundResource(R.drawable.icon_arrow_down);
            } else {
                linSystemInfo.setVisibility(View.VISIBLE);
                imgSystemInfo.setBackgroundResource(R.drawable.icon_arrow_up);
            }

        }
    }

    /**
     * Plays the slide_down animation on v: it is loaded from resources, reset, and restarted after
     * any running animation is cleared. A null animation or a null view makes the call do nothing.
     */
    public static void slide_down(Context ctx, View v) {

        Animation a = AnimationUtils.loadAnimation(ctx, R.anim.slide_down);

        if (a != null) {
            a.reset();
            if (v != null) {
                v.clearAnimation();
                v.startAnimation(a);
            }
        }
    }

    /**
     * Same as slide_down but with the slide_up animation resource.
     */
    public static void slide_up(Context ctx, View v) {

        Animation a = AnimationUtils.loadAnimation(ctx, R.anim.slide_up);

        if (a != null) {
            a.reset();
            if (v != null) {
                v.clearAnimation();
                v.startAnimation(a);
            }
        }
    }

    // Removes this fragment from its manager when its view is destroyed; failures are ignored.
    @Override
    public void onDestroyView() {
        try {
            // A request's progress closes while its window is still there.
            if (pDialog != null) pDialog.dismiss();
            // A nested fragment is registered with its parent's child manager, so it must be
            // removed there; otherwise the activity's support manager holds it.
            Fragment parent = getParentFragment();
            FragmentManager fragmentManager =
                    parent != null ? parent.getChildFragmentManager() : getActivity().getSupportFragmentManager();
            // commitAllowingStateLoss lets the removal go through even after the activity's state
            // was saved, where commit would throw.
            fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
        } catch (Exception e) {
        }
        super.onDestroyView();
    }


    /**
     * Fetches the regular font once from FontCache and applies it to each view passed.
     */
    private void applyTypeFace(TextView... views) {
        Typeface customTypeFace = FontCache.getInstance().getdeaultfont();
        for (TextView view : views) {
            applyTypeFace(view, customTypeFace);
        }
    }

    /**
     * Same loop as applyTypeFace but with the bold font from FontCache.
     */
    private void applyTypeFaceBold(TextView... views) {
        Typeface customTypeFace = FontCache.getInstance().getdeaultBoldfont();
        for (TextView view : views) {
            applyTypeFace(view, customTypeFace);
        }
    }

    /**
     * Sets the typeface only on TextView instances; any other view, and null, is left untouched.
     */
    private void applyTypeFace(View view, Typeface typeFace) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeFace);
        } else if (view instanceof AppCompatTextView) {
            ((AppCompatTextView) view).setTypeface(typeFace);
        }
    }


    public void initData() {
        // Lost Bluetooth and the battery thresholds live only on the phone, so they are shown
        // whether or not the server's settings come. "5" applies when nothing was saved; stored
        // values lack "%", so it is appended for display.
        try {
            // The toggle is checked only when the stored string equals "true" in any case; with
            // nothing stored the default "false" leaves it unchecked.
            imgLostBt.setChecked(SafePreferences.getInstance().getStringFromSecurePref(Constants.LOST_BT_CONNECTION, "false").equalsIgnoreCase("true"));
            txtHeloBatteryLowVal.setText(SafePreferences.getInstance().getStringFromSecurePref(Constants.HELO_BATTERY_BELOW, "5") + "%");
            txtPhoneBatteryLowVal.setText(SafePreferences.getInstance().getStringFromSecurePref(Constants.PHONE_BATTERY_BELOW, "5") + "%");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Each branch tests the id on its own rather than with else-if, but a view has one id, so a
     * click runs at most one branch. The minute, step and calorie steppers use Integer.parseInt,
     * which expects the text to be a plain integer.
     */
    @Override
    public void onClick(View view) {

        // Lower bound of 1 minute: from 3 a tap gives 2, from 2 it gives 1, and at 1 the tap
        // changes nothing.
        if (view.getId() == R.id.imgEveryMinuteLow) {

            everyMin = Integer.parseInt(txtEveryMinuteVal.getText().toString());

            if (everyMin > 1) {
                --everyMin;
                txtEveryMinuteVal.setText("" + everyMin);
            }
        }
        // Raising the minute interval has no upper limit in this code.
        if (view.getId() == R.id.imgEveryMinuteHigh) {
            everyMin = Integer.parseInt(txtEveryMinuteVal.getText().toString());
            ++everyMin;
            txtEveryMinuteVal.setText("" + everyMin);
        }
        // Subtracts 10 only while the value is above 10. From 20 a tap gives 10 and the next tap
        // does nothing; from 15 a tap gives 5, which then stays.
        if (view.getId() == R.id.imgEveryStepsLow) {
            everyStep = Integer.parseInt(txtEveryStepsVal.getText().toString());
            if (everyStep > 10) {
                everyStep = everyStep - 10;
                txtEveryStepsVal.setText("" + everyStep);
            }
        }
        // The step interval rises by 10 with no upper limit.
        if (view.getId() == R.id.imgEveryStepsHigh) {
            everyStep = Integer.parseInt(txtEveryStepsVal.getText().toString());
            everyStep = everyStep + 10;
            txtEveryStepsVal.setText("" + everyStep);
        }
        // Same floor rule as steps: from 30 taps give 20, then 10, then nothing more.
        if (view.getId() == R.id.imgEveryCalBurnLow) {
            everyCal = Integer.parseInt(txtEveryCalBurnVal.getText().toString());
            if (everyCal > 10) {
                everyCal = everyCal - 10;
                txtEveryCalBurnVal.setText("" + everyCal);
            }
        }
        // Adds 10 only while the value is below 10000; from 9990 a tap reaches 10000 and further
        // taps do nothing.
        if (view.getId() == R.id.imgEveryCalBurnHigh) {
            everyCal = Integer.parseInt(txtEveryCalBurnVal.getText().toString());
            if (everyCal < 10000) {
                everyCal = everyCal + 10;
                txtEveryCalBurnVal.setText("" + everyCal);
            }
        }
        if (view.getId() == R.id.imgHeloBatteryLow) {
            try {
                // NumberFormat.parse reads the leading number and stops at the "%" suffix, so
                // "25%" gives 25. On a ParseException heloBatteryLow keeps its previous value, and
                // the step below applies to that old value.
                heloBatteryLow = NumberFormat.getInstance().parse(txtHeloBatteryLowVal.getText().toString()).intValue();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Floor of 5: from 10 a tap gives "5%", and at 5 the tap changes nothing, so a value
            // of 5 or below is never lowered.
            if (heloBatteryLow > 5) {
                heloBatteryLow = heloBatteryLow - 5;
                txtHeloBatteryLowVal.setText(heloBatteryLow + "%");
            }
        }
        // Cap near 100: from 95 a tap gives "100%", and at 100 further taps change nothing. The
        // same parse rule applies, so a failed parse steps the previous value.
        if (view.getId() == R.id.imgHeloBatteryLowHigh) {
            try {
                heloBatteryLow = NumberFormat.getInstance().parse(txtHeloBatteryLowVal.getText().toString()).intValue();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (heloBatteryLow < 100) {
                heloBatteryLow = heloBatteryLow + 5;
                txtHeloBatteryLowVal.setText(heloBatteryLow + "%");
            }
        }
        if (view.getId() == R.id.imgPhoneBatteryLow) {
            try {
                // Same parsing rule as the Helo threshold: a failed parse leaves phoneBatteryLow at
                // its previous value.
                phoneBatteryLow = NumberFormat.getInstance().parse(txtPhoneBatteryLowVal.getText().toString()).intValue();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Same floor of 5 as the Helo threshold: "10%" becomes "5%" and then stays.
            if (phoneBatteryLow > 5) {
                phoneBatteryLow = phoneBatteryLow - 5;
                txtPhoneBatteryLowVal.setText(phoneBatteryLow + "%");
            }
        }
        // Same cap as the Helo threshold: "95%" becomes "100%", after which taps do nothing.
        if (view.getId() == R.id.imgPhoneBatteryLowHIgh) {
            try {
                phoneBatteryLow = NumberFormat.getInstance().parse(txtPhoneBatteryLowVal.getText().toString()).intValue();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (phoneBatteryLow < 100) {
                phoneBatteryLow = phoneBatteryLow + 5;
                txtPhoneBatteryLowVal.setText(phoneBatteryLow + "%");
            }
        }

        // Each section header only opens or closes its section; toggle_contents picks the section
        // from the id.
        if (view.getId() == R.id.relFrequency) {
            toggle_contents(view);
        }
        if (view.getId() == R.id.relInfo) {
            toggle_contents(view);
        }
        if (view.getId() == R.id.relSystemInfo) {
            toggle_contents(view);
        }
        // Saving goes through validate inside updateUserVoiceSettings, so no request is sent while
        // any value is zero.
        if (view.getId() == R.id.txt_Save) {
            updateUserVoiceSettings();
        }

    }


    public void getUserVoiceSettings() {
        // The dialog blocks input and cannot be cancelled. The response, the failure and a
        // synchronous throw each dismiss it, and so does onDestroyView if the view goes first.
        pDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.please_wait), true);
        pDialog.setCancelable(false);
        try {
            // The Retrofit instance comes from RetrofitObject and a fresh RetroJson service is
            // built from it on each call.
            retrofit = RetrofitObject.getInstance();
            retroJson = retrofit.create(RetroJson.class);
            // The user id comes from secure preferences; with nothing stored, "0" is sent as the
            // id.
            heloId = SafePreferences.getInstance().getStringFromSecurePref("UserIDHelo", "0");
            String type = "voice";
            // Asks for the settings of type "voice" for this user.
            Call<VoiceNotification> call = retroJson.getUserVoiceSettings(heloId, type);
            // enqueue runs the request off the main thread; Retrofit on Android delivers the
            // callbacks on the main thread, so they can update views directly.
            call.enqueue(new Callback<VoiceNotification>() {
                @Override
                public void onResponse(Call<VoiceNotification> call, Response<VoiceNotification> response) {
                    try {
                        // Dismissed first so the dialog closes whatever the rest of the handler
                        // does.
                        pDialog.dismiss();
                        if (response.isSuccessful()) {
                            // The parsed response is kept in the shared
                            // AppInstance.voiceNotification field for other code to read.
                            AppInstance.voiceNotification = response.body();
                            // When the response has no settings, no view or preference changes and
                            // the values from initData stay. A null data object throws here and
                            // the catch below logs it.
                            if (null != AppInstance.voiceNotification.getData().getSettings()) {

                                // Each server value goes to its view and to SafePreferences under
                                // the same key, so the local store mirrors what the screen shows.
                                txtEveryMinuteVal.setText(AppInstance.voiceNotification.getData().getSettings().getFREQUENCY().getEveryMinutes());
                                SafePreferences.getInstance().saveStringToSecurePref(Constants.EVERY_MINUTE, AppInstance.voiceNotification.getData().getSettings().getFREQUENCY().getEveryMinutes());

                                // Only "true" in any case checks the toggle; any other string
                                // unchecks it and stores "false". A null flag throws, and the
                                // catch leaves this and every later field unchanged.
                                if (AppInstance.voiceNotification.getData().getSettings().getFREQUENCY().getWhenIStop().equalsIgnoreCase("true")) {
                                    imgWhenStop.setChecked(true);
                                    SafePreferences.getInstance().saveStringToSecurePref(Constants.WHEN_STOP, "true");
                                } else {
                                    imgWhenStop.setChecked(false);
                                    SafePreferences.getInstance().saveStringToSecurePref(Constants.WHEN_STOP, "false");
                                }
                                txtEveryStepsVal.setText(AppInstance.voiceNotification.getData().getSettings().getFREQUENCY().getEverySteps());
                                SafePreferences.getInstance().saveStringToSecurePref(Constants.EVERY_STEPS, AppInstance.voiceNotification.getData().getSettings().getFREQUENCY().getEverySteps());
                                txtEveryCalBurnVal.setText(AppInstance.voiceNotification.getData().getSettings().getFREQUENCY().getEveryCaloriesBured());
                                SafePreferences.getInstance().saveStringToSecurePref(Constants.EVERY_CALS_BURN, AppInstance.voiceNotification.getData().getSettings().getFREQUENCY().getEveryCaloriesBured());
                                if (AppInstance.voiceNotification.getData().getSettings().getFREQUENCY().getHeartBeatOutOfRange().equalsIgnoreCase("true")) {
                                    imgHeartBeatOut.setChecked(true);
                                    SafePreferences.getInstance().saveStringToSecurePref(Constants.HEART_BEAT_OUT, "true");
                                } else {
                                    imgHeartBeatOut.setChecked(false);
                                    SafePreferences.getInstance().saveStringToSecurePref(Constants.HEART_BEAT_OUT, "false");
                                }

                                // The info flags follow the same rule: case-insensitive "true"
                                // checks the toggle and stores "true", anything else stores
                                // "false".
                                if (AppInstance.voiceNotification.getData().getSettings().getINFO().getNumberOfSteps().equalsIgnoreCase("true")) {
                                    imgNumberOfSteps.setChecked(true);
                                    SafePreferences.getInstance().saveStringToSecurePref(Constants.NUMBER_OF_STEPS, "true");
                                } else {
                                    imgNumberOfSteps.setChecked(false);
                                    SafePreferences.getInstance().saveStringToSecurePref(Constants.NUMBER_OF_STEPS, "false");
                                }
                                if (AppInstance.voiceNotification.getData().getSettings().getINFO().getCalories().equalsIgnoreCase("true")) {
                                    imgCalories.setChecked(true);
                                    SafePreferences.getInstance().saveStringToSecurePref(Constants.CALORIES, "true");
                                } else {
                                    imgCalories.setChecked(false);
                                    SafePreferences.getInstance().saveStringToSecurePref(Constants.CALORIES, "false");
                                }
                                if (AppInstance.voiceNotification.getData().getSettings().getINFO().getDuration().equalsIgnoreCase("true")) {
                                    imgDuration.setChecked(true);
                                    SafePreferences.getInstance().saveStringToSecurePref(Constants.DURATION, "true");
                                } else {
                                    imgDuration.setChecked(false);
                                    SafePreferences.getInstance().saveStringToSecurePref(Constants.DURATION, "false");
                                }
                                if (AppInstance.voiceNotification.getData().getSettings().getINFO().getAveragePace().equalsIgnoreCase("true")) {
                                    imgAveragePace.setChecked(true);
                                    SafePreferences.getInstance().saveStringToSecurePref(Constants.AVG_PACE, "true");
                                } else {
                                    imgAveragePace.setChecked(false);
                                    SafePreferences.getInstance().saveStringToSecurePref(Constants.AVG_PACE, "false");
                                }
                                if (AppInstance.voiceNotification.getData().getSettings().getINFO().getHeartBeatOutOfRange().equalsIgnoreCase("true")) {
                                    imgHeartBeat.setChecked(true);
                                    SafePreferences.getInstance().saveStringToSecurePref(Constants.HEART_BEAT, "true");
                                } else {
                                    imgHeartBeat.setChecked(false);
                                    SafePreferences.getInstance().saveStringToSecurePref(Constants.HEART_BEAT, "false");
                                }


                                // Lost Bluetooth and the battery thresholds come from
                                // SafePreferences, not from the response, because only the local
                                // store holds them; initData shows them.
                                initData();
                            }
                        } else {
                            JSONObject jsonObject = null;
                            // The error body is read and parsed as JSON before the toast; if it is
                            // not valid JSON, the exception is caught below and no toast appears.
                            jsonObject = new JSONObject(response.errorBody().string());
                            Toast.makeText(getActivity(), getResources().getString(R.string.could_not_get), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        // Every failure inside the handler, including a null field or bad JSON,
                        // ends here and is only logged.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<VoiceNotification> call, Throwable t) {
                    pDialog.dismiss();
                    t.printStackTrace();
                    App.showToast(t.toString());
                }
            });
        } catch (Throwable t) {
            pDialog.dismiss();
            t.printStackTrace();
        }

    }

    public void updateUserVoiceSettings() {
        // When validate fails it has already shown its own toast, and no dialog or request
        // follows.
        boolean isValid = validate();
        if (isValid) {
            pDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.please_wait), true);
            pDialog.setCancelable(false);
            try {
                retrofit = RetrofitObject.getInstance();
                retroJson = retrofit.create(RetroJson.class);
                // Same user-id lookup as getUserVoiceSettings, with "0" when none is stored.
                heloId = SafePreferences.getInstance().getStringFromSecurePref("UserIDHelo", "0");
                VoiceData voiceData = new VoiceData();
                VoiceSettings voiceSettings = new VoiceSettings();
                voiceData.setHeloUserId(heloId);

                VoiceFrequency voiceFrequency = new VoiceFrequency();
                // Values are sent as the strings shown on screen. Each preference is written
                // before the request is enqueued, so local settings change even if the server
                // later rejects them.
                voiceFrequency.setEveryMinutes(txtEveryMinuteVal.getText().toString());
                SafePreferences.getInstance().saveStringToSecurePref(Constants.EVERY_MINUTE, txtEveryMinuteVal.getText().toString());

                if (imgWhenStop.isChecked()) {
                    voiceFrequency.setWhenIStop("true");
                    SafePreferences.getInstance().saveStringToSecurePref(Constants.WHEN_STOP, "true");
                } else {
                    voiceFrequency.setWhenIStop("false");
                    SafePreferences.getInstance().saveStringToSecurePref(Constants.WHEN_STOP, "false");
                }

                voiceFrequency.setEverySteps(txtEveryStepsVal.getText().toString());
                SafePreferences.getInstance().saveStringToSecurePref(Constants.EVERY_STEPS, txtEveryStepsVal.getText().toString());
                voiceFrequency.setEveryCaloriesBured(txtEveryCalBurnVal.getText().toString());
                SafePreferences.getInstance().saveStringToSecurePref(Constants.EVERY_CALS_BURN, txtEveryCalBurnVal.getText().toString());

                if (imgHeartBeatOut.isChecked()) {
                    voiceFrequency.setHeartBeatOutOfRange("true");
                    SafePreferences.getInstance().saveStringToSecurePref(Constants.HEART_BEAT_OUT, "true");
                } else {
                    voiceFrequency.setHeartBeatOutOfRange("false");
                    SafePreferences.getInstance().saveStringToSecurePref(Constants.HEART_BEAT_OUT, "false");
                }

                VoiceInfo info = new VoiceInfo();

                if (imgNumberOfSteps.isChecked()) {
                    info.setNumberOfSteps("true");
                    SafePreferences.getInstance().saveStringToSecurePref(Constants.NUMBER_OF_STEPS, "true");
                } else {
                    info.setNumberOfSteps("false");
                    SafePreferences.getInstance().saveStringToSecurePref(Constants.NUMBER_OF_STEPS, "false");
                }


                if (imgCalories.isChecked()) {
                    info.setCalories("true");
                    SafePreferences.getInstance().saveStringToSecurePref(Constants.CALORIES, "true");
                } else {
                    info.setCalories("false");
                    SafePreferences.getInstance().saveStringToSecurePref(Constants.CALORIES, "false");
                }
                if (imgDuration.isChecked()) {
                    info.setDuration("true");
                    SafePreferences.getInstance().saveStringToSecurePref(Constants.DURATION, "true");
                } else {
                    info.setDuration("false");
                    SafePreferences.getInstance().saveStringToSecurePref(Constants.DURATION, "false");
                }

                if (imgAveragePace.isChecked()) {
                    info.setAveragePace("true");
                    SafePreferences.getInstance().saveStringToSecurePref(Constants.AVG_PACE, "true");
                } else {
                    info.setAveragePace("false");
                    SafePreferences.getInstance().saveStringToSecurePref(Constants.AVG_PACE, "false");
                }
                if (imgHeartBeat.isChecked()) {
                    info.setHeartBeatOutOfRange("true");
                    SafePreferences.getInstance().saveStringToSecurePref(Constants.HEART_BEAT, "true");
                } else {
                    info.setHeartBeatOutOfRange("false");
                    SafePreferences.getInstance().saveStringToSecurePref(Constants.HEART_BEAT, "false");
                }

                // Lost Bluetooth is written only to SafePreferences and has no field in the
                // request body.
                if (imgLostBt.isChecked()) {
                    SafePreferences.getInstance().saveStringToSecurePref(Constants.LOST_BT_CONNECTION, "true");
                } else {
                    SafePreferences.getInstance().saveStringToSecurePref(Constants.LOST_BT_CONNECTION, "false");
                }
                // The "%" added for display is stripped so the store keeps the bare number that
                // initData reads back: "25%" is saved as "25".
                SafePreferences.getInstance().saveStringToSecurePref(Constants.HELO_BATTERY_BELOW, txtHeloBatteryLowVal.getText().toString().replaceAll("%", ""));
                SafePreferences.getInstance().saveStringToSecurePref(Constants.PHONE_BATTERY_BELOW, txtPhoneBatteryLowVal.getText().toString().replaceAll("%", ""));
                // The frequency and info groups are assembled into the request body only after
                // every local write.
                voiceSettings.setFREQUENCY(voiceFrequency);
                voiceSettings.setINFO(info);
                voiceData.setSettings(voiceSettings);

                // Posts the assembled settings; the reply is read as a Gson JsonObject.
                Call<JsonObject> call = retroJson.updateUserVoiceSettings(voiceData);
                call.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // The dialog closes before the body is read, so a parse failure below
                        // still leaves the screen usable.
                        pDialog.dismiss();
                        try {
                            if (response.isSuccessful()) {
                                // The Gson object is turned back into text and parsed with
                                // org.json to read "uiMessage"; a missing key throws, which the
                                // catch logs without a toast.
                                JSONObject result = new JSONObject(response.body().toString());
                                Toast.makeText(getActivity(), result.getString("uiMessage"), Toast.LENGTH_SHORT).show();
                            } else {
                                JSONObject jsonObject = null;
                                // An error reply is expected to carry "uiMessage" as well; when it
                                // is absent or the body is not JSON, no message is shown.
                                jsonObject = new JSONObject(response.errorBody().string());
                                Toast.makeText(getActivity(), jsonObject.getString("uiMessage"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // A transport or conversion failure shows the throwable's text in a toast.
                        pDialog.dismiss();
                        t.printStackTrace();
                        App.showToast(t.toString());
                    }
                });
            } catch (Throwable t) {
                // Closes the dialog when building or enqueuing the request throws synchronously.
                pDialog.dismiss();
                t.printStackTrace();
            }
        }

    }

    /**
     * Checks the five values in order and stops at the first one that is zero, showing that
     * field's message and asking it for focus before returning false. The match is exact text, so
     * the minute, step and calorie fields fail only on "0".
     */
    private boolean validate() {
        if ((txtEveryMinuteVal.getText().toString().equals("0"))) {
            Toast.makeText(getActivity(), getResources().getString(R.string.min_interval), Toast.LENGTH_SHORT).show();
            txtEveryMinuteVal.requestFocus();
            return false;
        }
        if ((txtEveryStepsVal.getText().toString().equals("0"))) {
            Toast.makeText(getActivity(), getResources().getString(R.string.steps_cant_zero), Toast.LENGTH_SHORT).show();
            txtEveryStepsVal.requestFocus();
            return false;
        }
        if ((txtEveryCalBurnVal.getText().toString().equals("0"))) {
            Toast.makeText(getActivity(), getResources().getString(R.string.cal_cant_zero), Toast.LENGTH_SHORT).show();
            txtEveryCalBurnVal.requestFocus();
            return false;
        }
        // Battery fields are compared with their "%" suffix, since the screen shows them as "5%";
        // only "0%" fails.
        if ((txtHeloBatteryLowVal.getText().toString().equals("0%"))) {
            Toast.makeText(getActivity(), getResources().getString(R.string.helo_con_stat), Toast.LENGTH_SHORT).show();
            txtHeloBatteryLowVal.requestFocus();
            return false;
        }
        if ((txtPhoneBatteryLowVal.getText().toString().equals("0%"))) {
            Toast.makeText(getActivity(), getResources().getString(R.string.phone_cant_zero), Toast.LENGTH_SHORT).show();
            txtPhoneBatteryLowVal.requestFocus();
            return false;
        }
        return true;
    }
}
