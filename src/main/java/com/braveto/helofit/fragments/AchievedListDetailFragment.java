/*
 * Shows one achieved schedule, picked from Constants.CREATED_SCHEDULE by
 * Constants.POS_SCHEDULE_ACHIEVE, with its weather values, session type, start date and time, and
 * a scrolling row of the members who accepted it. onCreateView binds the views. It then calls
 * initData, which copies the schedule's fields into those views and stores the schedule id in the
 * static scheduleId. getListOfFriends sends that id, with the stored user id, in an asynchronous
 * Retrofit request. The response callback rebuilds rlInvitation and appends a member count or
 * fallback text to the header. When the view is destroyed, the fragment removes itself from
 * whichever fragment manager holds it.
 */
package com.braveto.helofit.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog;
import com.github.mikephil.charting.charts.LineChart;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.braveto.connector.SafePreferences;
import com.braveto.helofit.R;
import com.braveto.helofit.model.ListOfFriends;
import com.braveto.helofit.utils.AppInstance;
import com.braveto.helofit.utils.Constants;
import com.braveto.helofit.utils.RetroJson;
import com.braveto.helofit.utils.RetrofitObject;
import com.braveto.helofit.utils.Util;
import com.braveto.helofit.utils.logging.LoggingManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class AchievedListDetailFragment extends Fragment implements View.OnClickListener {


    private TextView txtListOfSchedule, txtWeatherForecast, txtSelDatenTime;
    private View mOriginalContentView;
    LineChart lineChart;
    int ACCESS_LOCATION_ATTEMPTS = 0;
    private FrameLayout chart_layout;
    private TextView txtTempNowVal, txtTempNow, txtInfo, txtDate, txtTime, txtHumidity, txtHumidityVal, txtWind, txtWindVal;
    private TextView linFutTime, linFutDate;
    private LinearLayout linSelDateCollapse;
    /**
     * Display text for the schedule's start date; it keeps its earlier value (null at first) when
     * the date cannot be parsed.
     */
    private String dateTime;
    private Date date;
    private SimpleDateFormat simpleDateFormat, simpleTimeFormat, simpleDateOnlyFormat;
    private SingleDateAndTimePickerDialog.Builder singleBuilder;
    private LinearLayout layScheduleMain, linearUpdateSchedule;
    private RelativeLayout relSelDateTime;
    private Context mContext;
    private TextView categoryText;
    private TextView txtSessionType;
    private String sessionType;
    private LinearLayout rlInvitation;
    /**
     * These statics are shared by every instance of the fragment, so the latest initData or
     * getListOfFriends call overwrites them for all instances. If initData finds no schedule id,
     * the id left by an earlier instance stays in place and is sent to the server.
     */
    private static RetrofitObject retrofitObject;
    private static RetroJson retroJson;
    private static String scheduleId;
    private static String heloId;
    private static Retrofit retrofit;
    private TextView txtNoAccepted;
    private LayoutInflater inflaters;
    private View views;
    private HorizontalScrollView hsvInvitationToAccept;
    private ProgressDialog pDialog;

    /**
     * Android recreates fragments through a public no-argument constructor, so this must stay
     * empty and public.
     */
    public AchievedListDetailFragment() {
    }

    /**
     * Takes no arguments; the screen's data comes from the static Constants fields rather than
     * from a Bundle.
     */
    public static AchievedListDetailFragment getInstance() {
        return new AchievedListDetailFragment();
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
        mOriginalContentView = inflater.inflate(R.layout.layout_achieved_details, container, false);
        txtWeatherForecast = (TextView) mOriginalContentView.findViewById(R.id.txtWeatherForecast);
        txtSelDatenTime = (TextView) mOriginalContentView.findViewById(R.id.txtSelDatenTime);
        txtDate = (TextView) mOriginalContentView.findViewById(R.id.txtDate);
        txtSessionType = (TextView) mOriginalContentView.findViewById(R.id.txtSessionType);
        // mContext is assigned here; getListOfFriends and its callback read it, so it must be set
        // before that call runs.
        mContext = getActivity();
        txtTime = (TextView) mOriginalContentView.findViewById(R.id.txtTime);
        txtListOfSchedule = (TextView) mOriginalContentView.findViewById(R.id.txtListOfSchedule);
        txtInfo = (TextView) mOriginalContentView.findViewById(R.id.txtInfo);
        txtTempNowVal = (TextView) mOriginalContentView.findViewById(R.id.txtTempNowVal);
        txtTempNow = (TextView) mOriginalContentView.findViewById(R.id.txtTempNow);
        txtHumidity = (TextView) mOriginalContentView.findViewById(R.id.txtHumidity);
        txtHumidityVal = (TextView) mOriginalContentView.findViewById(R.id.txtHumidityVal);
        txtWind = (TextView) mOriginalContentView.findViewById(R.id.txtWind);
        txtWindVal = (TextView) mOriginalContentView.findViewById(R.id.txtWindVal);
        simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault());
        simpleTimeFormat = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
        simpleDateOnlyFormat = new SimpleDateFormat("EEE d MMM", Locale.getDefault());
        linSelDateCollapse = (LinearLayout) mOriginalContentView.findViewById(R.id.linSelDateCollapse);
        // Uses the same R.id.txtTime as txtTime, so both fields point to one TextView; the start
        // time set in initData lands in the view that gets the typeface below.
        linFutTime = (TextView) mOriginalContentView.findViewById(R.id.txtTime);
        linFutDate = (TextView) mOriginalContentView.findViewById(R.id.linFutDate);
        layScheduleMain = (LinearLayout) mOriginalContentView.findViewById(R.id.layScheduleMain);
        linearUpdateSchedule = (LinearLayout) mOriginalContentView.findViewById(R.id.linearUpdateSchedule);
        rlInvitation = (LinearLayout) mOriginalContentView.findViewById(R.id.rlInvitation);
        hsvInvitationToAccept = (HorizontalScrollView) mOriginalContentView.findViewById(R.id.hsvInvitationToAccept);
        // Starts with the "no accepted" text shown and the member row hidden; the response
        // callback swaps them only when at least one member accepted.
        hsvInvitationToAccept.setVisibility(View.GONE);
        txtNoAccepted = (TextView) mOriginalContentView.findViewById(R.id.txtNoAccepted);
        txtNoAccepted.setVisibility(View.VISIBLE);
        relSelDateTime = (RelativeLayout) mOriginalContentView.findViewById(R.id.relSelDateTime);
        relSelDateTime.setOnClickListener(this);

        Util.applyTypeFaceBold(txtInfo);
        Util.applyTypeFace(txtWeatherForecast, txtSelDatenTime, txtSessionType, txtDate, txtTime, txtListOfSchedule, txtTempNowVal,
                txtTempNow, txtHumidity, txtHumidityVal, txtWind, txtWindVal);
        LoggingManager.getInstance().log("AchievedListDetailFragment onCreateView");
        // Order matters: initData sets scheduleId, which getListOfFriends sends, and both rely on
        // mContext, which is assigned above.
        initData();
        getListOfFriends();
        return mOriginalContentView;
    }

    /**
     * Fetches the friends for scheduleId and fills rlInvitation with the accepted ones.
     */
    public void getListOfFriends() {
        try {
            // A fresh RetroJson proxy is created on every call from the shared Retrofit instance.
            retrofit = retrofitObject.getInstance();
            retroJson = retrofit.create(RetroJson.class);
            // Falls back to "0" when no user id has been stored in secure preferences.
            heloId = SafePreferences.getInstance().getStringFromSecurePref("UserIDHelo", "0");
            // enqueue returns at once; the callback runs later, after onCreateView has already
            // returned the view.
            retroJson.getFriendsList("list_friends", heloId, scheduleId).enqueue(new Callback<ListOfFriends>() {
                @Override
                public void onResponse(Call<ListOfFriends> call, Response<ListOfFriends> response) {
                    try {
                        if (response.isSuccessful()) {
                            // The empty object is replaced at once by the response body, which
                            // then becomes the shared AppInstance list.
                            AppInstance.listOfFriends = new ListOfFriends();
                            AppInstance.listOfFriends = response.body();
                            // Clears the rows from any earlier response, so a repeated response
                            // does not duplicate members.
                            rlInvitation.removeAllViews();
                            // With a null ACCEPTED list nothing is appended and the "no accepted"
                            // text stays visible.
                            if (AppInstance.listOfFriends.getFriendsList().getACCEPTED() != null) {
                                if (AppInstance.listOfFriends.getFriendsList().getACCEPTED().size() > 0) {
                                    // The count is appended rather than set, so each successful
                                    // response adds to the header; for example, 3 accepted members
                                    // adds "(3 members)".
                                    txtListOfSchedule.append("(" + AppInstance.listOfFriends.getFriendsList().getACCEPTED().size() + " members" + ")");
                                    txtNoAccepted.setVisibility(View.GONE);
                                    hsvInvitationToAccept.setVisibility(View.VISIBLE);
                                    // Builds one invitation_item row per accepted friend, in list
                                    // order.
                                    for (int i = 0; i < AppInstance.listOfFriends.getFriendsList().getACCEPTED().size(); i++) {
                                        inflaters = (LayoutInflater) mContext
                                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                        // With a null parent the item root's XML layout params are
                                        // not applied; rlInvitation gives it default params in
                                        // addView.
                                        views = inflaters.inflate(R.layout.invitation_item, null);
                                        RelativeLayout rlMainLayout = (RelativeLayout) views.findViewById(R.id.relMainLayout);
                                        // Each row's id becomes its index, so the third member's
                                        // row gets id 2.
                                        rlMainLayout.setId(i);
                                        rlMainLayout.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                            }
                                        });
                                        TextView txtUserName = (TextView) views.findViewById(R.id.txtUserName);
                                        // A null or empty first name shows the generic
                                        // R.string.name text instead.
                                        if (AppInstance.listOfFriends.getFriendsList().getACCEPTED().get(i).getFirstName() != null && !AppInstance.listOfFriends.getFriendsList().getACCEPTED().get(i).getFirstName().isEmpty()) {
                                            txtUserName.setText(AppInstance.listOfFriends.getFriendsList().getACCEPTED().get(i).getFirstName());
                                        } else {
                                            txtUserName.setText(mContext.getResources().getString(R.string.name));
                                        }
                                        // OR-ing in the underline flag keeps the paint flags the
                                        // view already has.
                                        txtUserName.setPaintFlags(txtUserName.getPaintFlags() |
                                                Paint.UNDERLINE_TEXT_FLAG);
                                        Util.applyTypeFace(txtUserName);
                                        AppCompatImageView ivTick = (AppCompatImageView) views.findViewById(R.id.ivEdit);
                                        // The tick marks the member as accepted; it reuses the
                                        // ivEdit image slot of the item layout.
                                        ivTick.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_tick_green));
                                        CircleImageView ivUserImg = (CircleImageView) views.findViewById(R.id.ivUserImg);
                                        if (AppInstance.listOfFriends.getFriendsList().getACCEPTED().get(i).getPicture() != null && !AppInstance.listOfFriends.getFriendsList().getACCEPTED().get(i).getPicture().isEmpty()) {
                                            // NO_CACHE skips the memory-cache lookup, so the
                                            // picture is loaded again each time the row is built.
                                            Picasso.with(mContext)
                                                    .load(AppInstance.listOfFriends.getFriendsList().getACCEPTED().get(i).getPicture())
                                                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                                                    .into(ivUserImg);
                                        } else {
                                            // A null or empty picture URL shows the placeholder
                                            // icon.
                                            ivUserImg.setImageResource(R.drawable.icon_placeholder);
                                        }
                                        rlInvitation.addView(views);
                                    }
                                } else {
                                    // Zero accepted members appends the R.string.members text
                                    // instead of a count.
                                    txtListOfSchedule.append(mContext.getResources().getString(R.string.members));
                                }
                            }
                        } else {
                            // If the error body is not valid JSON, this throws, and the catch
                            // below appends the same text, so the header is still extended exactly
                            // once.
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            txtListOfSchedule.append(mContext.getResources().getString(R.string.members));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        txtListOfSchedule.append(mContext.getResources().getString(R.string.members));
                    }
                }

                @Override
                public void onFailure(Call<ListOfFriends> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills the weather, session type, date and time views from the selected schedule; a
     * NullPointerException partway is logged and the remaining views keep their layout text.
     */
    public void initData() {
        try {
            if (String.valueOf(Constants.POS_SCHEDULE_ACHIEVE) != null && Constants.CREATED_SCHEDULE != null) {
                if (Constants.CREATED_SCHEDULE.get(Constants.POS_SCHEDULE_ACHIEVE).getScheduleId() != null) {
                    scheduleId = Constants.CREATED_SCHEDULE.get(Constants.POS_SCHEDULE_ACHIEVE).getScheduleId();
                }
                // A missing value or the literal string "null" both count as absent, so a server
                // value of "null" shows "0°C".
                if (Constants.CREATED_SCHEDULE.get(Constants.POS_SCHEDULE_ACHIEVE).getTemperature() != null && !Constants.CREATED_SCHEDULE.get(Constants.POS_SCHEDULE_ACHIEVE).getTemperature().equalsIgnoreCase("null")) {
                    txtTempNowVal.setText(Constants.CREATED_SCHEDULE.get(Constants.POS_SCHEDULE_ACHIEVE).getTemperature());
                } else {
                    txtTempNowVal.setText("0\u00B0C");
                }
                if (Constants.CREATED_SCHEDULE.get(Constants.POS_SCHEDULE_ACHIEVE).getHumidity() != null && !Constants.CREATED_SCHEDULE.get(Constants.POS_SCHEDULE_ACHIEVE).getHumidity().equalsIgnoreCase("null")) {
                    // The raw humidity value gets a percent sign, so "65" becomes "65%".
                    txtHumidityVal.setText(Constants.CREATED_SCHEDULE.get(Constants.POS_SCHEDULE_ACHIEVE).getHumidity() + "%");
                } else {
                    txtHumidityVal.setText("0%");
                }
                if (Constants.CREATED_SCHEDULE.get(Constants.POS_SCHEDULE_ACHIEVE).getWindSpeed() != null && !Constants.CREATED_SCHEDULE.get(Constants.POS_SCHEDULE_ACHIEVE).getWindSpeed().equalsIgnoreCase("null")) {
                    // The raw wind value gets a unit, so "12" becomes "12 mph".
                    txtWindVal.setText(Constants.CREATED_SCHEDULE.get(Constants.POS_SCHEDULE_ACHIEVE).getWindSpeed() + " mph");
                } else {
                    txtWindVal.setText("0 mph");
                }
                // The raw title set just below is always overwritten by the if/else chain that
                // follows it; sessionType ends equal to sessionTitle in every branch, even when it
                // is null.
                String sessionTitle = Constants.CREATED_SCHEDULE.get(Constants.POS_SCHEDULE_ACHIEVE).getSessionType();
                if (sessionTitle != null && !sessionTitle.equalsIgnoreCase("")) {
                    txtSessionType.setText(sessionTitle);
                    sessionType = sessionTitle;
                }
                // The match ignores case, so "fast_walk" also shows the fastwalk label; a null
                // title or any title other than these two shows the workouts label.
                if ("FAST_WALK".equalsIgnoreCase(sessionTitle)) {
                    txtSessionType.setText(mContext.getResources().getString(R.string.fastwalk));
                    sessionType = sessionTitle;
                } else if ("RUNNING".equalsIgnoreCase(sessionTitle)) {
                    txtSessionType.setText(mContext.getResources().getString(R.string.running));
                    sessionType = sessionTitle;
                } else {
                    txtSessionType.setText(mContext.getResources().getString(R.string.workouts));
                    sessionType = sessionTitle;
                }
                String startDate = Constants.CREATED_SCHEDULE.get(Constants.POS_SCHEDULE_ACHIEVE).getStartDate();
                // Expects month first, then day and year with dashes, in the same form
                // simpleDateFormat uses; a parse failure is logged and date keeps its earlier
                // value.
                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
                try {
                    date = sdf.parse(startDate);
                } catch (ParseException ex) {
                    android.util.Log.e("Exception", ex.toString(), ex);
                }
                // Formats the date as a short weekday, a short month name and the day number,
                // separated by commas.
                SimpleDateFormat displayFormat = new SimpleDateFormat("EEE, MMM, d");
                if (date != null) {
                    try {
                        dateTime = displayFormat.format(date);
                        System.out.println("Current Date Time : " + dateTime);
                    } catch (Exception ex) {
                        android.util.Log.e("Exception", ex.toString(), ex);
                    }
                }
                // If no date was ever formatted, dateTime is still null here.
                linFutDate.setText(dateTime);
                // The start time is shown exactly as stored, without reformatting.
                linFutTime.setText(Constants.CREATED_SCHEDULE.get(Constants.POS_SCHEDULE_ACHIEVE).getStartTime());
            }
        } catch (NullPointerException e) {
            android.util.Log.e("error", e.toString(), e);
        } catch (ArrayIndexOutOfBoundsException e) {
            android.util.Log.e("ArrayIndexError", e.toString(), e);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onDestroyView() {    // Remove this fragment from whichever manager holds it
        try {
            Fragment childFragment = getParentFragment();
            FragmentManager childFragmentManager;
            if (childFragment != null) {
                childFragmentManager = childFragment.getChildFragmentManager();
            } else {
                childFragmentManager = getActivity().getSupportFragmentManager();
            }
            FragmentTransaction trans = childFragmentManager.beginTransaction();
            trans.remove(this);
            trans.commitAllowingStateLoss();
        } catch (Exception e) {

        }
        super.onDestroyView();
    }
}
