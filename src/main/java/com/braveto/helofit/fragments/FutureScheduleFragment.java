/*
 * Shows one future schedule picked from shared lists and lets the user edit it or, for a schedule
 * they were invited to, reject the invitation. onCreateView binds the views and fills the
 * session-type spinner. It then calls initData, which reads the entry at Constants.POS_SCHEDULE
 * from Constants.INVITED_SCHEDULE or Constants.CREATED_SCHEDULE, depending on Constants.FROM_TAB,
 * and stores its id in the static scheduleId. For a created schedule, getListOfFriends loads the
 * pending friends for that id and draws one row per friend. onClick dispatches the date and time
 * pickers, validation followed by updateSchedule, and the second button. Context, progress dialog
 * and invitation views are static fields so that the static getListOfFriends can reach them, so
 * they hold whatever the most recent onCreateView assigned.
 */
package com.braveto.helofit.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatImageView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog;
import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.JsonObject;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.braveto.connector.SafePreferences;
import com.braveto.helofit.App;
import com.braveto.helofit.R;
import com.braveto.helofit.activity.HeloFitDashBoardNew;
import com.braveto.helofit.model.ListOfFriends;
import com.braveto.helofit.model.RequestSchedule;
import com.braveto.helofit.model.UpdateInvitationStatus;
import com.braveto.helofit.model.Weather;
import com.braveto.helofit.utils.AppInstance;
import com.braveto.helofit.utils.Constants;
import com.braveto.helofit.utils.RetroJson;
import com.braveto.helofit.utils.RetrofitObject;
import com.braveto.helofit.utils.Util;
import com.braveto.helofit.utils.WeatherApi;
import com.braveto.helofit.utils.logging.LoggingManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * One listener serves every clickable view registered in onCreateView, and onClick tells them
 * apart by view id.
 */
public class FutureScheduleFragment extends Fragment implements
                                    View.OnClickListener {

    /**
     * Assigned from getActivity() in onCreateView and read by the static getListOfFriends callback
     * to inflate rows, load images and resolve strings.
     */
    private static Context mContext;
    private View mOriginalContentView;
    private Button btnSetUp, btnToWall;
    private Spinner txtSessionType;
    private ImageView imgSessionIc, imgSelDate;
    /**
     * scheduleId is written by initData and read by getListOfFriends and by the second button's
     * handler, which parses it as an integer. heloId is reloaded from preferences before each
     * request.
     */
    private static String heloId, scheduleId;
    /**
     * The Retrofit instance and RetroJson service are fetched again at the start of every request
     * method, so these fields only hold the most recent ones.
     */
    private static RetrofitObject retrofitObject;
    private static Retrofit retrofit;
    private static RetroJson retroJson;
    /**
     * Holds the dialog that updateSchedule shows, so that onDestroyView can dismiss it.
     * updateScheduleInvitation uses its own local dialog instead.
     */
    private static ProgressDialog pDialog;
    /**
     * Rebuilt on every date or time click, so only the most recently opened picker is referenced.
     */
    private SingleDateAndTimePickerDialog.Builder singleBuilder;
    /**
     * The date and time patterns must agree with the "MM-dd-yyyy hh:mm a" pattern that validate
     * parses, because validate reads back the text these formats write.
     */
    private SimpleDateFormat simpleDateFormat, simpleTimeFormat, simpleDateOnlyFormat;
    private LinearLayout linSelDateCollapse, linFutDate, linButUpd;
    private LinearLayout linFutTime, layScheduleMain;
    private RelativeLayout relSelDateTime;
    private FrameLayout chart_layout;
    LineChart lineChart;
    private TextView txtTemp, txtCity, txtWeather,
        txtTempNow, txtHumidity, txtWind, txtTempNowVal,
        txtHumidityVal, txtWindVal;
    private TextView 	txtInfo, txtSelDatenTime, txtDate, txtTime, txtListOfSchedule,
        txtWeatherForecast, txtSelDatenTimes, txtSessionTypes, linFutDates, txtTimes;
    /**
     * Holds the server code FAST_WALK, RUNNING or WORKOUT. initData sets it from the stored
     * schedule, and updateSchedule overwrites it from the spinner label when the label matches.
     */
    private String sessionType;
    private LinearLayout linearUpdateSchedule, linearInviteSchedule;
    /**
     * These are static only so the static getListOfFriends callback can clear and fill the
     * pending-friends row.
     */
    private static LinearLayout rlInvitation;
    private static HorizontalScrollView hsvInvitationToAccept;
    private static TextView txtNoAccepted;
    private static View views;
    private static LayoutInflater inflaters;

    /**
     * Returns a new fragment on every call and sets no arguments. The fragment takes its data from
     * the Constants fields when its view is built.
     */
    public static FutureScheduleFragment getInstance(){
        return new FutureScheduleFragment();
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

        // Inflates with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        mOriginalContentView = inflater.inflate(R.layout.layout_future_schedule, container, false);
        txtWeatherForecast = (TextView) mOriginalContentView.findViewById( R.id.txtWeatherForecast);
        txtSelDatenTime = (TextView) mOriginalContentView.findViewById( R.id.txtSelDatenTime);
        txtDate = (TextView) mOriginalContentView.findViewById( R.id.txtDate);
        txtSessionType = (Spinner) mOriginalContentView.findViewById( R.id.txtSessionType);
        // Must be set before getListOfFriends runs at the end of this method, because that
        // method's callback inflates rows through mContext.
        mContext = getActivity();
        txtTime = (TextView) mOriginalContentView.findViewById( R.id.txtTime);
        txtListOfSchedule = (TextView) mOriginalContentView.findViewById( R.id.txtListOfSchedule);
        txtInfo = (TextView) mOriginalContentView.findViewById( R.id.txtInfo);

        
        txtTempNowVal = (TextView) mOriginalContentView.findViewById( R.id.txtTempNowVal);
        txtTempNow = (TextView) mOriginalContentView.findViewById( R.id.txtTempNow);
        txtHumidity = (TextView) mOriginalContentView.findViewById( R.id.txtHumidity);
        txtHumidityVal = (TextView) mOriginalContentView.findViewById( R.id.txtHumidityVal);
        txtWind = (TextView) mOriginalContentView.findViewById( R.id.txtWind);
        txtWindVal = (TextView) mOriginalContentView.findViewById( R.id.txtWindVal);
        txtSelDatenTimes  = (TextView) mOriginalContentView.findViewById( R.id.txtSelDatenTimes);
        txtSessionTypes = (TextView) mOriginalContentView.findViewById( R.id.txtSessionTypes);
        linFutDates = (TextView) mOriginalContentView.findViewById( R.id.linFutDates);
        txtTimes = (TextView) mOriginalContentView.findViewById( R.id.txtTimes);

        btnSetUp = (Button) mOriginalContentView.findViewById(R.id.btnSetUp);
        btnSetUp.setAllCaps(false);
        btnToWall = (Button) mOriginalContentView.findViewById(R.id.btnToWall);
        btnToWall.setAllCaps(false);
        imgSessionIc = (ImageView) mOriginalContentView.findViewById( R.id.imgSessionIc);
        imgSelDate = (ImageView) mOriginalContentView.findViewById( R.id.imgSelDate);

        simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault());
        simpleTimeFormat = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
        simpleDateOnlyFormat = new SimpleDateFormat("EEE d MMM", Locale.getDefault());

        linSelDateCollapse = (LinearLayout) mOriginalContentView.findViewById( R.id.linSelDateCollapse);
        linFutTime = (LinearLayout) mOriginalContentView.findViewById( R.id.linFutTime);
        linFutDate = (LinearLayout) mOriginalContentView.findViewById( R.id.linFutDate);
        layScheduleMain = (LinearLayout) mOriginalContentView.findViewById( R.id.layScheduleMain);
        linButUpd = (LinearLayout) mOriginalContentView.findViewById( R.id.linButUpd);

        linearUpdateSchedule = (LinearLayout) mOriginalContentView.findViewById( R.id.linearUpdateSchedule);
        linearInviteSchedule = (LinearLayout) mOriginalContentView.findViewById( R.id.linearInviteSchedule);

        rlInvitation = (LinearLayout)mOriginalContentView.findViewById(R.id.rlInvitation);

        hsvInvitationToAccept = (HorizontalScrollView)mOriginalContentView.findViewById( R.id.hsvInvitationToAccept);
        // The pending-friends strip starts hidden with the "none" text showing. getListOfFriends
        // swaps them only when at least one pending friend comes back.
        hsvInvitationToAccept.setVisibility(View.GONE);
        txtNoAccepted = (TextView)mOriginalContentView.findViewById( R.id.txtNoAccepted);
        txtNoAccepted.setVisibility(View.VISIBLE);

        // for make visibility of layout gone
        linSelDateCollapse.setVisibility(View.GONE);
        // for rel layout change image and toggle layout
        relSelDateTime = (RelativeLayout) mOriginalContentView.findViewById( R.id.relSelDateTime);
        // Every one of these views routes to onClick, which chooses the action by id.
        btnSetUp.setOnClickListener(this);
        linFutDate.setOnClickListener(this);
        linFutTime.setOnClickListener(this);
        btnToWall.setOnClickListener(this);
        relSelDateTime.setOnClickListener(this);


        Util.applyTypeFaceBold(btnSetUp, btnToWall);
        Util.applyTypeFace(txtInfo,txtWeatherForecast, txtSelDatenTime, txtDate, txtTime, txtListOfSchedule,
                txtTempNowVal, txtTempNow, txtHumidity, txtHumidityVal
           , txtWind,txtWindVal, txtSelDatenTimes, txtSessionTypes, linFutDates, txtTimes);

        LoggingManager.getInstance().log("FutureScheduleFragment onCreateView");
        // The order of this array is relied on elsewhere. Index 0 is the placeholder that validate
        // rejects, then fast walk, running and workouts at indices 1, 2 and 3, which initData
        // selects by number.
        String[] categories = {getResources().getString(R.string.sessionType),getResources().getString(R.string.fastwalk),getResources().getString(R.string.running),getResources().getString(R.string.workouts)};
        // Parallel to categories, so each index gives a label and its icon. The 0 entry belongs to
        // the placeholder row, which has no drawable.
        int[] icons = {0, R.drawable.ic_fastwalk, R.drawable.ic_running, R.drawable.ic_wordout};

        /* Create an Array Adapter for the session type spinner. */
        MyAdapter adapters = new MyAdapter(getActivity(), R.layout.custom_spinner_dropdown_item, categories, icons);
        // The adapter must be set before initData, because initData calls setSelection on this
        // spinner.
        txtSessionType.setAdapter(adapters);

        // Runs before the branch below so that scheduleId is already set when getListOfFriends
        // sends it.
        initData();

        // For an invitation, the editing controls and the pending-friends strip are hidden, the
        // invitation panel is shown, and the second button is relabelled to exit the session.
        if(Constants.FROM_TAB.equalsIgnoreCase("Invitation")){
            btnToWall.setText(getResources().getString(R.string.exit_session));
            txtNoAccepted.setVisibility(View.GONE);
            hsvInvitationToAccept.setVisibility(View.GONE);
            txtListOfSchedule.setVisibility(View.GONE);
            linButUpd.setVisibility(View.GONE);
            linearUpdateSchedule.setVisibility(View.GONE);
            linearInviteSchedule.setVisibility(View.VISIBLE);
        }else {
            // For a created schedule, the update panel is shown and the pending invitations for
            // the schedule are fetched.
            linearUpdateSchedule.setVisibility(View.VISIBLE);
            linearInviteSchedule.setVisibility(View.GONE);
            getListOfFriends();
        }

        return mOriginalContentView;
    }

    // for opening and closing layout according to date and time
    public void toggle_contents(View v){
        // isShown is true only when the panel and all its ancestors are visible, so each tap flips
        // between collapsed and expanded and swaps the arrow icon to match.
        if( v.getId() == R.id.relSelDateTime ) {
            if (linSelDateCollapse.isShown()) {
                linSelDateCollapse.setVisibility(View.GONE);
                imgSelDate.setBackgroundResource(R.drawable.ic_down);
            }
            else {
                linSelDateCollapse.setVisibility(View.VISIBLE);
                imgSelDate.setBackgroundResource(R.drawable.ic_up);
            }
        }
    }

    // This method used for get list of friends with pending invitations
    public static void getListOfFriends() {
        // Any error thrown while the request is being built is caught below and only printed. The
        // list is then left as it was.
        try {
            retrofit = RetrofitObject.getInstance();
            retroJson = retrofit.create(RetroJson.class);

            // Falls back to "0" when no user id is stored, and the request is still sent with that
            // value.
            heloId = SafePreferences.getInstance().getStringFromSecurePref("UserIDHelo", "0");
            // The call runs asynchronously and Retrofit on Android delivers the callback on the
            // main thread, so the view changes inside it are made there. It sends whatever
            // scheduleId initData last stored.
            retroJson.getFriendsList("list_friends", heloId, scheduleId).enqueue(new Callback<ListOfFriends>() {
                @Override
                public void onResponse(Call<ListOfFriends> call,
                                       Response<ListOfFriends> response) {
                    try {
                        if (response.isSuccessful()) {
                            // The shared AppInstance.listOfFriends is replaced by the new response
                            // body, so other readers see the latest list.
                            AppInstance.listOfFriends = new ListOfFriends();
                            AppInstance.listOfFriends = response.body();
                            // Clearing first means a repeated call rebuilds the strip instead of
                            // appending duplicate rows.
                            rlInvitation.removeAllViews();
                            // Rows are drawn only when the PENDING list exists and has at least
                            // one entry. Otherwise the views keep their previous visibility.
                            if ((AppInstance.listOfFriends.getFriendsList().getPENDING() != null)&& AppInstance.listOfFriends.getFriendsList().getPENDING().size() > 0) {
                                txtNoAccepted.setVisibility(View.GONE);
                                hsvInvitationToAccept.setVisibility(View.VISIBLE);
                                for (int i = 0; i < AppInstance.listOfFriends.getFriendsList().getPENDING().size(); i++) {
                                    inflaters = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    // Each row is inflated without a parent and added to
                                    // rlInvitation at the end of the loop body.
                                    views = inflaters.inflate(R.layout.invitation_item, null);
                                    RelativeLayout rel=(RelativeLayout)views.findViewById(R.id.relMainLayout);
                                    // The row's layout id is replaced by its position in the
                                    // PENDING list, so the first friend's row gets id 0, the next
                                    // gets 1, and so on.
                                    rel.setId(i);
                                    rel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                        }
                                    });

                                    TextView txtUserName = (TextView) views.findViewById(R.id.txtUserName);
                                    // A null or empty first name falls back to the generic name
                                    // string.
                                    if ((AppInstance.listOfFriends.getFriendsList().getPENDING().get(i).getFirstName() != null) && !AppInstance.listOfFriends.getFriendsList().getPENDING().get(i).getFirstName().isEmpty()) {
                                        txtUserName.setText(AppInstance.listOfFriends.getFriendsList().getPENDING().get(i).getFirstName());
                                    } else {
                                        txtUserName.setText(mContext.getResources().getString(R.string.name));
                                    }
                                    // OR-ing in the flag adds underlining without clearing the
                                    // paint flags already set.
                                    txtUserName.setPaintFlags(txtUserName.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                    Util.applyTypeFace(txtUserName);
                                    AppCompatImageView ivEdit= (AppCompatImageView) views.findViewById(R.id.ivEdit);
                                    ivEdit.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_tick_green));

                                    CircleImageView ivProfilePic = (CircleImageView) views.findViewById(R.id.ivUserImg);
                                    if ((AppInstance.listOfFriends.getFriendsList().getPENDING().get(i).getPicture() != null) && !AppInstance.listOfFriends.getFriendsList().getPENDING().get(i).getPicture().isEmpty()) {
                                        // MemoryPolicy.NO_CACHE makes Picasso skip its memory
                                        // cache for this load, so a picture changed behind the
                                        // same URL is fetched again.
                                        Picasso.with(mContext)
                                                .load(AppInstance.listOfFriends.getFriendsList().getPENDING().get(i)
                                                        .getPicture()).memoryPolicy(MemoryPolicy.NO_CACHE).into(ivProfilePic);
                                    } else {
                                        // A null or empty picture URL shows the local placeholder
                                        // drawable.
                                        ivProfilePic.setImageResource(R.drawable.icon_placeholder);
                                    }

                                    rlInvitation.addView(views);
                                }

                            }

                        } else {
                            // An error body that is not valid JSON throws here and ends up in the
                            // catch below, which only prints it.
                            JSONObject jsonObject = new JSONObject(response
                                    .errorBody().string());

                        }

                    } catch (Exception e) {
                        // Every exception from drawing the rows is printed and swallowed, so a bad
                        // entry can leave the strip partly filled.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ListOfFriends> call, Throwable t) {
                    t.printStackTrace();
                }
            });

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    // This method used for call WeatherApi
    private void change() {
        // Builds a query whose text is the GPS string from App, inserted with %s, and asks the
        // weather service for JSON.
        String q = String.format("select * from weather.forecast where woeid in (select woeid from geo.places(1) where text=\"%s\") and u='c'", App.getInstance().GPS());
        Call<Weather> weather_call = WeatherApi.Factory.getInstance().getWeather(q, "json");
        weather_call.enqueue(new Callback<Weather>() {
            @Override
            public void onResponse(Call<Weather> call, Response<Weather> response) {
                try {
                    // A degree sign is appended to the temperature value.
                    txtTemp.setText(response.body().getQuery().getResults().getChannel().getItem().getCondition().getTemp() + "\u00B0");
                    txtCity.setText(response.body().getQuery().getResults().getChannel().getLocation().getCity());
                    txtWeather.setText(response.body().getQuery().getResults().getChannel().getItem().getCondition().getText());
                    // A successful read resets the retry counter, so a later failure gets a full
                    // set of retries again.
                    ACCESS_LOCATION_ATTEMPTS = 0;
                } catch (Exception e) {
                    // retry a limited number of times
                    if (ACCESS_LOCATION_ATTEMPTS < 7) {
                        // Any exception while reading the response queues another request. The
                        // counter is raised after the new call is queued, and the new callback
                        // cannot run before this method returns, so retries stop once the counter
                        // reaches 7.
                        change();
                        ACCESS_LOCATION_ATTEMPTS++;
                    }
                }
            }

            @Override
            public void onFailure(Call<Weather> call, Throwable t) {
            }
        });
    }

    /**
     * Counts consecutive failed reads in change. It is per instance and starts at 0.
     */
    int ACCESS_LOCATION_ATTEMPTS = 0;

    // This method used for set data according to invitation list and create schedule list
    public void initData() {
        try {
            // FROM_TAB decides which shared list is read. "Invitation" reads INVITED_SCHEDULE, and
            // any other value reads CREATED_SCHEDULE.
            if (Constants.FROM_TAB.equalsIgnoreCase("Invitation")) {


                if (String.valueOf(Constants.POS_SCHEDULE) != null && Constants.INVITED_SCHEDULE != null) {


                    // scheduleId is overwritten only when the entry has a non-null id. Otherwise
                    // it keeps the value from an earlier schedule.
                    if (Constants.INVITED_SCHEDULE.get(Constants.POS_SCHEDULE).getScheduleId() != null) {
                        scheduleId = Constants.INVITED_SCHEDULE.get(Constants.POS_SCHEDULE).getScheduleId();
                    }

                    // The literal text "null" from the server is treated like a missing value.
                    // Temperature then shows "0°C", humidity "0%" and wind "0 mph".
                    if ((Constants.INVITED_SCHEDULE.get(Constants.POS_SCHEDULE).getTemperature() != null)&& !Constants.INVITED_SCHEDULE.get(Constants.POS_SCHEDULE).getTemperature().equalsIgnoreCase("null")) {
                        txtTempNowVal.setText(Constants.INVITED_SCHEDULE.get(Constants.POS_SCHEDULE).getTemperature());
                    }else {txtTempNowVal.setText("0"+"\u00B0C");}

                    if ((Constants.INVITED_SCHEDULE.get(Constants.POS_SCHEDULE).getHumidity() != null)&& !Constants.INVITED_SCHEDULE.get(Constants.POS_SCHEDULE).getHumidity().equalsIgnoreCase("null")) {
                        // Units are appended here. Humidity gets "%" and wind gets " mph", while
                        // temperature is shown exactly as received.
                        txtHumidityVal.setText(Constants.INVITED_SCHEDULE.get(Constants.POS_SCHEDULE).getHumidity()+"%");
                    }else {txtHumidityVal.setText("0%");}

                    if ((Constants.INVITED_SCHEDULE.get(Constants.POS_SCHEDULE).getWindSpeed() != null)&& !Constants.INVITED_SCHEDULE.get(Constants.POS_SCHEDULE).getWindSpeed().equalsIgnoreCase("null")) {
                        txtWindVal.setText(Constants.INVITED_SCHEDULE.get(Constants.POS_SCHEDULE).getWindSpeed()+" mph");
                    }else {txtWindVal.setText("0"+" mph");}


                    // The invitation path fills read-only text views, while the created path below
                    // fills the editable date and time fields and the spinner.
                    linFutDates.setText(Constants.INVITED_SCHEDULE.get(Constants.POS_SCHEDULE).getStartDate());
                    txtTimes.setText(Constants.INVITED_SCHEDULE.get(Constants.POS_SCHEDULE).getStartTime());
                    String invitedSessionType = Constants.INVITED_SCHEDULE.get(Constants.POS_SCHEDULE).getSessionType();
                    // Any code other than FAST_WALK or RUNNING is shown as a workout.
                    if (invitedSessionType.equalsIgnoreCase("FAST_WALK")) {
                        txtSessionTypes.setText(getResources().getString(R.string.fast_walk));
                    } else if (invitedSessionType.equalsIgnoreCase("RUNNING")) {
                        txtSessionTypes.setText(getResources().getString(R.string.runn));
                    } else {
                        txtSessionTypes.setText(getResources().getString(R.string.worko));
                    }
                }

            } else if (String.valueOf(Constants.POS_SCHEDULE) != null && Constants.CREATED_SCHEDULE != null) {


                // Fills the same fields as the invitation path from the CREATED_SCHEDULE entry at
                // the same position.
                if ((Constants.CREATED_SCHEDULE.get(Constants.POS_SCHEDULE).getScheduleId()) != null) {
                    scheduleId = Constants.CREATED_SCHEDULE.get(Constants.POS_SCHEDULE).getScheduleId();
                }
                if ((Constants.CREATED_SCHEDULE.get(Constants.POS_SCHEDULE).getTemperature() != null)&& !Constants.CREATED_SCHEDULE.get(Constants.POS_SCHEDULE).getTemperature().equalsIgnoreCase("null")) {
                    txtTempNowVal.setText(Constants.CREATED_SCHEDULE.get(Constants.POS_SCHEDULE).getTemperature());
                }else {txtTempNowVal.setText("0"+"\u00B0C");}

                if ((Constants.CREATED_SCHEDULE.get(Constants.POS_SCHEDULE).getHumidity() != null)&& !Constants.CREATED_SCHEDULE.get(Constants.POS_SCHEDULE).getHumidity().equalsIgnoreCase("null")) {
                    txtHumidityVal.setText(Constants.CREATED_SCHEDULE.get(Constants.POS_SCHEDULE).getHumidity()+"%");
                }else {txtHumidityVal.setText("0%");}

                if ((Constants.CREATED_SCHEDULE.get(Constants.POS_SCHEDULE).getWindSpeed() != null)&& !Constants.CREATED_SCHEDULE.get(Constants.POS_SCHEDULE).getWindSpeed().equalsIgnoreCase("null")) {
                    txtWindVal.setText(Constants.CREATED_SCHEDULE.get(Constants.POS_SCHEDULE).getWindSpeed()+" mph");
                }else {txtWindVal.setText("0"+" mph");}

                // validate later parses these two texts as "MM-dd-yyyy" and "hh:mm a", so the
                // server's start date and time must arrive in those forms for an unchanged
                // schedule to pass.
                txtDate.setText(Constants.CREATED_SCHEDULE.get(Constants.POS_SCHEDULE).getStartDate());
                txtTime.setText(Constants.CREATED_SCHEDULE.get(Constants.POS_SCHEDULE).getStartTime());
                String sessionType = Constants.CREATED_SCHEDULE.get(Constants.POS_SCHEDULE).getSessionType();
                // The spinner indices follow the categories array: 1 is fast walk, 2 is running,
                // and 3 is workouts, which also receives any unrecognised code.
                if (sessionType.equalsIgnoreCase("FAST_WALK")) {
                    txtSessionType.setSelection(1);
                    this.sessionType = "FAST_WALK";
                } else if (sessionType.equalsIgnoreCase("RUNNING")) {
                    txtSessionType.setSelection(2);
                    this.sessionType="RUNNING";
                } else {
                    txtSessionType.setSelection(3);
                    this.sessionType="WORKOUT";
                }

            }
        } catch (NullPointerException e) {
            // A null inside the selected schedule, such as a null session type reaching
            // equalsIgnoreCase, stops the filling at that point. Views not yet set keep their
            // layout defaults.
            Log.e("error", e.toString(), e);
        }
        catch (ArrayIndexOutOfBoundsException ae){
            Log.e("ArrayIndexError", ae.toString(), ae);
        }

    }

    @Override
    public void onDestroyView() {
        try {
            // The fragment removes itself from the manager that holds it: the parent fragment's
            // child manager when there is a parent, otherwise the activity's.
            // commitAllowingStateLoss lets this run even after state has been saved, and any
            // exception is ignored.
            Fragment fragment = this.getParentFragment();
            FragmentManager fm = fragment != null ? fragment.getChildFragmentManager() : getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm
                    .beginTransaction();
            ft.remove(this).commitAllowingStateLoss();
        } catch (Exception e) {

        }

        // A save still running must not leave its dialog on the activity this view goes with.
        if (pDialog != null) pDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        // Each check is a separate if rather than else-if. Each id matches only one view, so at
        // most one branch acts per click.
        if(view.getId()==R.id.relSelDateTime){
            toggle_contents(view);
        }

        if(view.getId()==R.id.linFutDate){

            // The date picker's range runs from now until 150 days later. For example, opening it
            // on day 0 allows dates up to day 150.
            Date defaultDate = new Date();

            Calendar calendarFrom = Calendar.getInstance();
            Calendar calendarTo = Calendar.getInstance();

            calendarFrom.setTime(defaultDate);
            calendarTo.setTime(new Date(defaultDate.getTime() + TimeUnit.DAYS.toMillis(150)));

            Date minDateRange = calendarFrom.getTime();
            Date maxDateRange = calendarTo.getTime();

                // A date-only bottom sheet. The chosen date is written as "MM-dd-yyyy", the form
                // validate parses.
                singleBuilder = new SingleDateAndTimePickerDialog
                        .Builder(getActivity())
                        .bottomSheet()
                        .curved()
                        .titleTextColor(Color.BLACK)
                        .backgroundColor(Color.WHITE)
                        .mainColor(Color.BLACK)
                        .minDateRange(minDateRange)
                        .maxDateRange(maxDateRange)
                        .displayHours(false)
                        .displayMinutes(false)
                        .displayDays(true)
                        .mustBeOnFuture()

                        .displayListener(new SingleDateAndTimePickerDialog.DisplayListener() {
                            @Override
                            public void onDisplayed(SingleDateAndTimePicker picker) {
                            }
                        })

                        .title(mContext.getResources().getString(R.string.select_date))
                        .listener(new SingleDateAndTimePickerDialog.Listener() {
                            @Override
                            public void onDateSelected(Date date) {
                                txtDate.setText(simpleDateFormat.format(date));
                            }
                        });


            singleBuilder.display();
        }

        if(view.getId()==R.id.linFutTime) {
            // Sets the current hour and minute as the default time through the Date getters. The
            // other calendar fields already hold the current time.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY , Calendar.getInstance().getTime().getHours());
            calendar.set(Calendar.MINUTE, Calendar.getInstance().getTime().getMinutes());

            Date defaultDate = calendar.getTime();

            // A time-only bottom sheet that starts at the current time.
            singleBuilder = new SingleDateAndTimePickerDialog
                    .Builder(getActivity())
                    .bottomSheet()
                    .curved()
                    .defaultDate(defaultDate)
                    .titleTextColor(Color.BLACK)
                    .backgroundColor(Color.WHITE)
                    .mainColor(Color.BLACK)
                    .displayHours(true)
                    .displayMinutes(true)
                    .displayDays(false)
                    .displayListener(new SingleDateAndTimePickerDialog.DisplayListener() {
                        @Override
                        public void onDisplayed(SingleDateAndTimePicker picker) {
                        }
                    })
                    .title(mContext.getResources().getString(R.string.select_time))
                    .listener(new SingleDateAndTimePickerDialog.Listener() {
                        @Override
                        public void onDateSelected(Date date) {
                            // For example, a chosen 14:05 is written as "02:05 PM" under an
                            // English default locale, matching the "hh:mm a" that validate parses
                            // with the same locale.
                            txtTime.setText(simpleTimeFormat.format(date));
                        }
                    });

            singleBuilder.display();
        }

        // The update request is sent only after every check in validate passes.
        if (view.getId()==R.id.btnSetUp){
            if (validate())
                updateSchedule();

        }
        if (view.getId()==R.id.btnToWall){
            // For an invitation this button shows the schedule id in a toast and then sends a
            // REJECTED status for the entry at POS_SCHEDULE.
            if (Constants.FROM_TAB.equalsIgnoreCase("Invitation")){

                Toast.makeText(mContext, Constants.INVITED_SCHEDULE.get(Constants.POS_SCHEDULE).getScheduleId(),Toast.LENGTH_SHORT).show();
                // for update schedule invitation status
                updateScheduleInvitation(Constants.POS_SCHEDULE,"REJECTED");
            }
            else {
                // Integer.parseInt requires scheduleId to be a decimal integer string. The parsed
                // value is stored for the invite screen that opens next, and the cast requires the
                // host activity to be the dashboard activity class.
                Constants.SCHEDULE_ID_FOR_WALL =0;
                Constants.SCHEDULE_ID_FOR_WALL = Integer.parseInt(scheduleId);
                ((HeloFitDashBoardNew)getActivity()).inviteUsersFragment();
            }

        }
    }

    /**
     * The checks run in order and stop at the first failure: the date placeholder, the time
     * placeholder, a start in the past, and the session type placeholder. Each failure shows a
     * snackbar and moves focus.
     */
    private boolean validate() {

       // The literal strings "Date" and "Time" are the unchosen states these checks detect. They
       // match only if the fields still hold exactly that text.
       if(txtDate.getText().toString().equals("Date")){
            showSnackbar(mContext.getResources().getString(R.string.pl_select_start_date));
            txtDate.requestFocus();
            return false;
        }
        if(txtTime.getText().toString().equals("Time")){
            showSnackbar(mContext.getResources().getString(R.string.pl_select_start_time));
            txtTime.requestFocus();
            return false;
        }

        if(!txtTime.getText().toString().equals("Time")) {
            // These formats use the default locale, the same as the picker formats, so the AM/PM
            // marker parses back.
            SimpleDateFormat displayFormat = new SimpleDateFormat("hh:mm a");
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy");
            SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MM-dd-yyyy hh:mm a");
            Date newDate = null;
            try {
                // Date and time are joined with a space. For example, "03-15-2030" and "07:30 PM"
                // are parsed as "03-15-2030 07:30 PM".
                newDate = dateTimeFormat.parse(txtDate.getText().toString() + " " + txtTime.getText().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            Log.e("Before-->", dateTimeFormat.format(newDate.getTime()) + "--"
                    + dateTimeFormat.format(new Date(System.currentTimeMillis()).getTime()));

            // dif is the planned start minus now, in milliseconds, and a negative value means the
            // start is in the past. For example, a start 90 seconds ago gives dif -90000 and
            // seconds -90.
            long dif = newDate.getTime() - new Date(System.currentTimeMillis()).getTime();

            long seconds = TimeUnit.MILLISECONDS.toSeconds(dif);

            Log.e("Form-|-|->", "" + dif + " " + seconds);
            long elapsedHours = seconds / 3600000L;
            long elapsedMinutes = seconds / 60000L;
            // A start exactly at the current millisecond gives dif 0 and passes. Any earlier start
            // is rejected.
            if(dif<0||seconds<0){
                showSnackbar(mContext.getResources().getString(R.string.start_time_should_after));
                txtTime.requestFocus();
                return false;
            }
        }

        // Compares against the literal "Session Type", so the check works only while
        // R.string.sessionType resolves to exactly that text.
        if(txtSessionType.getSelectedItem().equals("Session Type")){
            showSnackbar(mContext.getResources().getString(R.string.pl_select_session_type));
            txtSessionType.requestFocus();
            // performClick opens the spinner's dropdown so the user can choose a type right away.
            txtSessionType.performClick();
            return false;
        }
        return true;
    }

    public void showSnackbar(String message) {
        // The snackbar is anchored to the main schedule layout, so that view must already be bound
        // when this is called.
        Snackbar.make(layScheduleMain, message, Snackbar.LENGTH_SHORT).show();
    }

    public void updateSchedule() {
        // Shows an indeterminate dialog that the user cannot dismiss. It closes on response, on
        // failure, on a build error, or in onDestroyView.
        pDialog = ProgressDialog.show(getContext(),"",
                mContext.getResources().getString(R.string.please_wait),true);
        pDialog.setCancelable(false);
        try {
            retrofit = RetrofitObject.getInstance();
            retroJson = retrofit.create(RetroJson.class);
            heloId = SafePreferences.getInstance().getStringFromSecurePref("UserIDHelo", "0");

            RequestSchedule requestBody = new RequestSchedule();
            requestBody.setHelo_user_id(heloId);
            // The schedule id is read from the CREATED_SCHEDULE entry at POS_SCHEDULE rather than
            // from the scheduleId field.
            requestBody.setSchedule_id(Constants.CREATED_SCHEDULE.get(Constants.POS_SCHEDULE).getScheduleId());

                // Maps the spinner labels to server codes. A label that matches none of the three,
                // such as the text of another language, leaves sessionType at the value initData
                // set.
                if (txtSessionType.getSelectedItem().toString().equalsIgnoreCase("Fast walk")){
                    sessionType = "FAST_WALK";
                }else if (txtSessionType.getSelectedItem().toString().equalsIgnoreCase("Workout")){
                    sessionType = "WORKOUT";
                }else if (txtSessionType.getSelectedItem().toString().equalsIgnoreCase("Running")){
                    sessionType = "RUNNING";
                }

            requestBody.setSession_type(sessionType);
            // The date and time are sent as the text shown in the fields, in the picker formats.
            requestBody.setStart_date(txtDate.getText().toString());
            requestBody.setStart_time(txtTime.getText().toString());


            retroJson.updateScheduleSession(requestBody).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // The dialog is closed before the body is read, so a parse error cannot leave
                    // it open.
                    pDialog.dismiss();
                    String apiResponse = null;
                    try {
                        if (response.body() != null) {
                            JSONObject jsonMainNode = new JSONObject(response.body().toString());
                            apiResponse = jsonMainNode.getString("statusMessage");

                            // Only a statusMessage of "SUCCESS" counts as success. The server's
                            // uiMessage is shown, the edit panel collapses, and the schedule list
                            // refreshes through its static method.
                            if (apiResponse.equalsIgnoreCase("SUCCESS")) {
                                String msgResponse = jsonMainNode.getString("uiMessage");
                                Toast.makeText(getActivity(), msgResponse, Toast.LENGTH_LONG).show();

                                linSelDateCollapse.setVisibility(View.GONE);
                                imgSelDate.setBackgroundResource(R.drawable.ic_down);

                                ScheduleListFragment.getListOfSchedule();

                            }
                        }
                        // Checked separately from the body. For a non-2xx response, Retrofit
                        // leaves body null and fills errorBody, whose uiMessage is shown instead.
                        if (response.errorBody() != null) {
                            JSONObject jsonObjectError = new JSONObject(response.errorBody().string());
                            Toast.makeText(getActivity(), jsonObjectError.getString("uiMessage"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NullPointerException ne) {
                        ne.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Network-level failures close the dialog and show the generic failure string.
                    pDialog.dismiss();
                    t.printStackTrace();
                    Toast.makeText(getActivity(),
                            mContext.getResources().getString(R.string.failed), Toast.LENGTH_LONG)
                            .show();


                }
            });
        }
        catch (Throwable t)
        {
            // Covers errors thrown while building the request, before any callback could close the
            // dialog.
            pDialog.dismiss();
            t.printStackTrace();
        }
    }

    // This method used for update invitation status
    public void updateScheduleInvitation(final int position, String invitationStatus) {
        // A local final dialog captured by the callbacks, so this request does not touch the
        // shared pDialog.
        final ProgressDialog pDialogs = ProgressDialog.show(getActivity(),"",
                mContext.getResources().getString(R.string.please_wait),true);
        pDialogs.setCancelable(false);
        try {
            retrofit = RetrofitObject.getInstance();
            retroJson = retrofit.create(RetroJson.class);
            heloId = SafePreferences.getInstance().getStringFromSecurePref("UserIDHelo", "0");

            UpdateInvitationStatus requestBody = new UpdateInvitationStatus();

            requestBody.setHelo_user_id(heloId);
            // The schedule and invitation ids come from the INVITED_SCHEDULE entry at
            // Constants.POS_SCHEDULE.
            requestBody.setSchedule_id(Constants.INVITED_SCHEDULE.get(Constants.POS_SCHEDULE).getScheduleId());
            requestBody.setInvitation_status(invitationStatus);
            requestBody.setInvitation_id(Constants.INVITED_SCHEDULE.get(Constants.POS_SCHEDULE).getInvitation_id());

            retroJson.updateScheduleInviatationStatus(requestBody).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    pDialogs.dismiss();
                    String apiResponse = null;
                    try {
                        if (response.body() != null) {
                            JSONObject jsonMainNode = new JSONObject(response.body().toString());
                            apiResponse = jsonMainNode.getString("statusMessage");


                            // On "SUCCESS" the invitation list refreshes and the button is
                            // disabled and made non-clickable and non-focusable, so the same
                            // status cannot be sent twice from this screen.
                            if (apiResponse.equalsIgnoreCase("SUCCESS")) {
                                String msgResponse = jsonMainNode.getString("uiMessage");
                                Toast.makeText(getActivity(), msgResponse, Toast.LENGTH_LONG).show();


                                ScheduleInvitationListFragment.getListOfSchedule();
                                btnToWall.setEnabled(false);
                                btnToWall.setClickable(false);
                                btnToWall.setFocusable(false);
                                btnToWall.setFocusableInTouchMode(false);

                            }
                        }
                        // Shows the server's uiMessage from the error body of a non-2xx response.
                        if (response.errorBody() != null) {
                            JSONObject jsonObjectError = new JSONObject(response.errorBody().string());
                            Toast.makeText(getActivity(), jsonObjectError.getString("uiMessage"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NullPointerException ne) {
                        ne.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    pDialogs.dismiss();
                    t.printStackTrace();
                    // Unlike updateSchedule, the failure toast includes the throwable's text.
                    Toast.makeText(getActivity(),"Failed -- "+t.toString(), Toast.LENGTH_LONG)
                            .show();


                }
            });
        }
        catch (Throwable t)
        {
            pDialogs.dismiss();
            t.printStackTrace();
        }
    }

    /**
     * A spinner adapter that shows an icon beside each label in the dropdown. mIcons is indexed
     * with the same positions as mCategories, so it must be at least as long.
     */
    public class MyAdapter extends ArrayAdapter<String> {

        private String[] mCategories;
        private int[] mIcons;

        public MyAdapter(Context context, int textViewResourceId,   String[] objects, int[] objectIcons) {
            super(context, textViewResourceId, objects);
            mCategories = objects;
            mIcons = objectIcons;
        }

        @Override
        public View getDropDownView(int position, View convertView,ViewGroup parent) {
            // Inflating the layout for the custom Spinner
            View view;

            // Reuses the recycled row when one is given and inflates a new one only when
            // convertView is null.
            if (convertView == null) {
                final LayoutInflater layoutInflater= LayoutInflater.from(parent.getContext());
                view = layoutInflater.inflate(R.layout.my_spinner_categories_dropdown_item, parent, false);
            } else {
                view = convertView;
            }

            categoryText = (TextView) view.findViewById(R.id.my_spinner_dropdown_item_text);
            categoryText.setTextSize(18);
            categoryText.setText(mCategories[position]);
            Util.applyTypeFace(categoryText);

            ImageView categoryIcon = (ImageView) view.findViewById(R.id.my_spinner_dropdown_item_icon);
            // The placeholder row passes resource 0, so it shows no icon.
            categoryIcon.setImageResource(mIcons[position]);

            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflating the layout for the custom Spinner
            View view;
            if (convertView == null) {
                final LayoutInflater layoutInflater= LayoutInflater.from(parent.getContext());
                view = layoutInflater.inflate(R.layout.my_spinner_categories_spinner_item, parent, false);
            } else {
                view = convertView;
            }
            // The closed spinner shows only the label with no icon, using a different item layout
            // from the dropdown.
            categoryText = (TextView) view.findViewById(R.id.my_spinner_item_text);
            categoryText.setTextSize(18);
            categoryText.setText(mCategories[position]);
            Util.applyTypeFace(categoryText);
            return view;
        }
    }
    /**
     * Used by both adapter methods as a temporary for the label view being bound. It holds only
     * the most recently bound label.
     */
    private TextView categoryText;

}
