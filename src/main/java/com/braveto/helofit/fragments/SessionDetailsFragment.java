/*
 * Shows one recorded session, taken from App.getInstance().selected_session, as summary labels, a
 * route on a Google Map and a line chart of per-sample values. onCreateView fills the labels and
 * starts an asynchronous weather request whose callback fills the temperature and humidity labels.
 * When the map is ready, onMapReady draws the route, except for "Work Out" sessions, which show
 * the chart instead. The metric buttons share mMapKey, which sets the marker titles in redrawLine,
 * and each button also replaces the chart data through setValuesOnChart. Route points and their
 * heart rates are kept in linepoints and pointHrValue, which are rebuilt on every redrawLine call.
 */
package com.braveto.helofit.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.braveto.connector.SafePreferences;
import com.braveto.helofit.App;
import com.braveto.helofit.R;
import com.braveto.helofit.model.SessionHrInfo;
import com.braveto.helofit.model.SessionReportModel;
import com.braveto.helofit.model.Weather;
import com.braveto.helofit.utils.Constants;
import com.braveto.helofit.utils.DateHelper;
import com.braveto.helofit.utils.FontCache;
import com.braveto.helofit.utils.PreferenceHelper;
import com.braveto.helofit.utils.WeatherApi;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SessionDetailsFragment extends Fragment implements OnMapReadyCallback {


    /**
     * Assigned in onMapReady and used by redrawLine to clear the map and add markers, polylines
     * and camera moves.
     */
    private GoogleMap googleMap;
    /**
     * End-of-route marker added by redrawLine. A later redraw removes the previous one before
     * adding a new one.
     */
    private Marker current_marker;
    /**
     * Session being shown, read once in onCreateView. When it is null the labels keep their layout
     * text and onMapReady draws nothing.
     */
    SessionReportModel model;

    AppCompatImageView report_icon;
    AppCompatTextView text_fastWalk, session_location, session_date,
            session_start_value, session_end_value, session_duration_value, session_steps_value, session_distance_value, session_hrmax_value,
            session_hrmin_value, session_avgpace_value, session_calories_value,session_altitude,session_altitude_value,session_temp,session_temp_value,session_humidity,session_humidity_value,txtData,txtDataVal;
    private View mOriginalContentView;
    /**
     * Filled by the weather callback with one entry per forecast item. The lists are appended to
     * and never cleared, and only index 0 is displayed.
     */
    private ArrayList<String> humidity,temp;
    /**
     * Heart rate of each route point, in the same order as linepoints. Built in redrawLine
     * whatever metric is selected, so the line colours always follow heart rate. drawMarker also
     * reads it by index.
     */
    private ArrayList<Integer> pointHrValue;
    /**
     * Humidity text last shown: the reported value followed by "%", or "NA".
     */
    public String Hum;
    AppCompatButton  txt_hr,txt_cal,txt_steps,txt_speed,txt_altitude;
    private RelativeLayout maplayout,maplayout1,chart_layout;
    LineChart lineChart;
    ImageView imgMapChart;
    /**
     * Counts weather re-requests made from change(). A successfully parsed response resets it to
     * 0, and no further re-request is made once it reaches 7.
     */
    int ACCESS_LOCATION_ATTEMPTS = 0;

    private LatLng dest;
    private ArrayList<LatLng> linepoints;
    PolylineOptions options, options1;
    Polyline line, lineRed;
    /**
     * Colour of the first route point, "blue" or "red", set during the colour split in redrawLine.
     * It decides which line gets the join point.
     */
    private String isFirst = "";
    private int i = 0;
    private int j = 0;

    /**
     * Selected metric: "HR", "CAL", "STEP", "SPEED" or "ALT". It picks the marker titles in
     * redrawLine. The default "HR" matches the chart that initData draws first.
     */
    private String mMapKey = "HR";

    /**
     * Returns a new fragment with no arguments. All of its data comes from
     * App.getInstance().selected_session.
     */
    public static SessionDetailsFragment getInstance() {
        return new SessionDetailsFragment();
    }

    /**
     * Builds the view and fills it from the selected session. It also starts the map load, the
     * weather request and the chart setup, which all depend on model being set here first.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without attaching to the container. The root is kept so that v() can look up
        // views later.
        mOriginalContentView = inflater.inflate(R.layout.fragment_session_details, container, false);
        // The map is a child fragment declared in this layout. getMapAsync calls onMapReady later
        // on the main thread, after model has been assigned below.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.initial_map);
        mapFragment.getMapAsync(this);

        report_icon = (AppCompatImageView) mOriginalContentView.findViewById(R.id.walk_type);
        text_fastWalk = (AppCompatTextView) mOriginalContentView.findViewById(R.id.text_fastWalk);
        session_location = (AppCompatTextView) mOriginalContentView.findViewById(R.id.session_location);
        session_date = (AppCompatTextView) mOriginalContentView.findViewById(R.id.session_date);
        session_start_value = (AppCompatTextView) mOriginalContentView.findViewById(R.id.session_start_value);
        session_end_value = (AppCompatTextView) mOriginalContentView.findViewById(R.id.session_end_value);
        session_duration_value = (AppCompatTextView) mOriginalContentView.findViewById(R.id.session_duration_value);
        session_steps_value = (AppCompatTextView) mOriginalContentView.findViewById(R.id.session_steps_value);
        session_distance_value = (AppCompatTextView) mOriginalContentView.findViewById(R.id.session_distance_value);
        session_hrmax_value = (AppCompatTextView) mOriginalContentView.findViewById(R.id.session_hrmax_value);
        session_hrmin_value = (AppCompatTextView) mOriginalContentView.findViewById(R.id.session_hrmin_value);
        session_avgpace_value = (AppCompatTextView) mOriginalContentView.findViewById(R.id.session_avg_pace_value);
        session_calories_value = (AppCompatTextView) mOriginalContentView.findViewById(R.id.session_calories_value);
        session_altitude=(AppCompatTextView)mOriginalContentView.findViewById(R.id.session_altitude);
        session_altitude_value=(AppCompatTextView)mOriginalContentView.findViewById(R.id.session_altitude_value);
        session_temp=(AppCompatTextView)mOriginalContentView.findViewById(R.id.session_temp);
        session_temp_value=(AppCompatTextView)mOriginalContentView.findViewById(R.id.session_temp_value);
        session_humidity=(AppCompatTextView)mOriginalContentView.findViewById(R.id.session_humidity);
        session_humidity_value=(AppCompatTextView)mOriginalContentView.findViewById(R.id.session_humidity_value);
        txtData= (AppCompatTextView) mOriginalContentView.findViewById(R.id.txtData);
        txtDataVal= (AppCompatTextView) mOriginalContentView.findViewById(R.id.txtDataVal);
        txt_hr= (AppCompatButton) mOriginalContentView.findViewById(R.id.txt_hr);
        txt_cal= (AppCompatButton) mOriginalContentView.findViewById(R.id.txt_cal);
        txt_steps= (AppCompatButton) mOriginalContentView.findViewById(R.id.txt_steps);
        txt_speed= (AppCompatButton) mOriginalContentView.findViewById(R.id.txt_speed);
        txt_altitude= (AppCompatButton) mOriginalContentView.findViewById(R.id.txt_altitude);
        // Clearing the transformation method turns off the button's default all-caps display, so
        // the labels appear as written.
        txt_hr.setTransformationMethod(null);
        txt_cal.setTransformationMethod(null);
        txt_steps.setTransformationMethod(null);
        txt_speed.setTransformationMethod(null);
        txt_altitude.setTransformationMethod(null);
        imgMapChart = (ImageView) mOriginalContentView.findViewById(R.id.imgMapChart);

        // Headers get the bold face and values the regular face. The third call applies bold to
        // the static caption labels, found through v().
        Typeface sfBoldfont = FontCache.getInstance().getneosansProBoldfont();
        FontCache.getInstance().applyFont(sfBoldfont, text_fastWalk, session_location, session_date, txtData, txtDataVal);

        FontCache.getInstance().applyFont(FontCache.getInstance().getneosansRegularfont(), session_start_value, session_end_value, session_duration_value, session_steps_value,
                session_distance_value, session_hrmax_value, session_hrmin_value, session_avgpace_value, session_calories_value,session_altitude_value,session_temp_value,session_humidity_value,
                txt_hr,txt_cal,txt_steps,txt_speed,txt_altitude);
        FontCache.getInstance().applyFont(FontCache.getInstance().getneosansProBoldfont(), v(R.id.session_start), v(R.id.session_end), v(R.id.session_duration), v(R.id.session_steps),
                v(R.id.session_distance), v(R.id.session_hrmax), v(R.id.session_hrmin), v(R.id.session_avg_pace), v(R.id.session_calories),
                v(R.id.session_altitude),v(R.id.session_temp),v(R.id.session_humidity));
        // The session must be stored in App before this fragment is created. Nothing is passed in
        // through arguments.
        model = App.getInstance().selected_session;

        // Returning early leaves humidity, temp, the layouts and lineChart unset, so change() and
        // initData are never reached without a session.
        if (model == null)
            return mOriginalContentView;


        // These lists must exist before change() is called below, because its callback appends to
        // them.
        humidity =new ArrayList<>();
        temp=new ArrayList<>();
        maplayout = (RelativeLayout) mOriginalContentView.findViewById(R.id.map_layout);
        maplayout1 = (RelativeLayout) mOriginalContentView.findViewById(R.id.map_layout1);
        chart_layout = (RelativeLayout) mOriginalContentView.findViewById(R.id.chart_layout);
        lineChart = (LineChart) mOriginalContentView.findViewById(R.id.lineChart);


        // The icon is chosen from the session type by SessionTypeFragment.getSessionIcon.
        report_icon.setImageResource(SessionTypeFragment.getSessionIcon(model.session_type));
        text_fastWalk.setText(model.session_type);
        session_location.setText(model.current_location);
        session_date.setText(DateHelper.parseDate(model.datetime));
        session_start_value.setText(DateHelper.parseTime(model.datetime));
        // An end_time of 0 means no end was stored, so the start time is shown for both start and
        // end.
        if(model.end_time == 0){
            session_end_value.setText(DateHelper.parseTime(model.datetime));
        }else {
            session_end_value.setText(DateHelper.parseTime(model.end_time));
        }
        session_duration_value.setText(getDuration(model.total_time));
        session_steps_value.setText(String.valueOf(model.steps_count));
        session_distance_value.setText(getDistance(model.distance_travel));
        // Heart-rate limits are shown as the integer followed by "Bpm", with no space, e.g. 152
        // becomes "152Bpm".
        String hrMax = String.valueOf(model.max_hr)+"Bpm";
        session_hrmax_value.setText(hrMax);
        String hrMin = String.valueOf(model.min_hr)+"Bpm";
        session_hrmin_value.setText(hrMin);
        // Average pace is shown as its string form with ".0" appended, e.g. 7 becomes "7.0".
        session_avgpace_value.setText(String.valueOf(model.avg_pace)+".0");
        // Calories are shown with two decimals using the default locale, e.g. 123.456 becomes
        // "123.46".
        session_calories_value.setText(String.format("%.2f",model.calories));

        // Starts the asynchronous weather lookup. The temperature and humidity labels are filled
        // only when the response arrives.
        change();

        // The session's own altitude, its last sample's in metres; "NA" without samples.
        try{
            session_altitude_value.setText(model.hr_details_list.isEmpty() ? "NA"
                    : String.valueOf(model.hr_details_list.get(model.hr_details_list.size() - 1).altitude));
        }catch (Exception e)
        {
            Log.e("Exception",e.toString(),e);
        }

        // Work Out sessions have no route, so the map and its toggle icon are hidden and the chart
        // is shown directly.
        if (model.session_type.equals("Work Out"))
        {
            maplayout1.setVisibility(View.GONE);
            imgMapChart.setVisibility(View.GONE);
            chart_layout.setVisibility(View.VISIBLE);
        }

        // Draws the initial heart-rate chart and attaches the button and toggle listeners.
        initData();

        return mOriginalContentView;
    }

    /**
     * Geocodes the address text, taking up to 5 matches and using the first. The altitude it
     * returns, however, is that of the device's last known location from the best enabled
     * provider, not of the geocoded place. It returns "NA" when the geocoder gives null, when
     * neither location permission is granted, or on an IOException.
     */
    public String getAltitude(String strAdd) {
        final Geocoder geocoder = new Geocoder(getActivity());
        List<Address> addresses;
        try {
            addresses = geocoder.getFromLocationName(strAdd, 5);
            if (addresses == null) {
                return "NA";
            }
            Address location = addresses.get(0);

            LatLng latlon = new LatLng(location.getLatitude(), location.getLongitude());
            if (latlon != null) {

                LocationManager locationManager;

                locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

                // getBestProvider with true considers only enabled providers. String.valueOf turns
                // a null result into the text "null".
                String PROVIDER = String.valueOf(locationManager.getBestProvider(new Criteria(), true));

                // Either fine or coarse location permission is enough. Only when both are missing
                // does the method stop with "NA".
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return "NA";
                }

                Location location1 = locationManager.getLastKnownLocation(PROVIDER);
                return String.valueOf(location1.getAltitude());

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "NA";
    }

    /**
     * Builds a query text from App.getInstance().GPS() with unit 'c' (Celsius) and enqueues it
     * through WeatherApi, asking for "json". The Retrofit callback runs on the main thread, so it
     * can set the labels directly.
     */
    private void change(){
        String q = String.format("select * from weather.forecast where woeid in (select woeid from geo.places(1) where text=\"%s\") and u='%c'", App.getInstance().GPS(), 'c');
        WeatherApi.Factory.getInstance().getWeather(q, "json").enqueue(new Callback<Weather>() {
            @Override
            public void onResponse(Call<Weather> call, Response<Weather> response) {
                try{
                // Every forecast entry adds the same channel humidity and its own high temperature
                // followed by a degree sign, so both lists grow in step. A null body or any
                // missing level throws and leads to the catch below.
                for (int i=0;i<response.body().getQuery().getResults().getChannel().getItem().getForecast().size();i++){
                    humidity.add(response.body().getQuery().getResults().getChannel().getAtmosphere().getHumidity());
                    temp.add(response.body().getQuery().getResults().getChannel().getItem().getForecast().get(i).getHigh()+"\u00B0");
                }
                ACCESS_LOCATION_ATTEMPTS = 0;

                    // An empty or null humidity sets both labels to "NA". Otherwise the first
                    // entries are shown, e.g. "65%" and "24°C".
                    if(!(humidity.get(0)==null || humidity.get(0).equalsIgnoreCase(""))) {
                        Hum = (humidity.get(0)) + "%";
                        session_humidity_value.setText(Hum);
                        session_temp_value.setText(temp.get(0) + "C");
                    }else{
                        Hum="NA";
                        session_humidity_value.setText(Hum);
                        session_temp_value.setText("NA");
                    }


                }catch (Exception e)
                {
                    // retry the weather request a limited number of times
                    if(ACCESS_LOCATION_ATTEMPTS<7) {
                        // The count is checked before each new request and increased after it is
                        // queued. A response that keeps failing to parse therefore produces at
                        // most 7 further requests.
                        change();
                        ACCESS_LOCATION_ATTEMPTS++;
                    }
                }

            }

            // A transport failure is ignored: there is no retry, and the labels keep their layout
            // text.
            @Override
            public void onFailure(Call<Weather> call, Throwable t) {

            }
        });
    }

    /**
     * Truncates to whole seconds, then shows minutes and seconds joined by a dot without zero
     * padding. For example, 125000 ms gives 125 s, which becomes "2.5 min" (2 min 5 s), and 130000
     * ms gives "2.10 min".
     */
    private static String getDuration(long milliseconds) {
        float sec = milliseconds * 0.001f;
        int secAsIntInit = (int) sec;
        int mins = secAsIntInit / 60;
        int secs = secAsIntInit % 60;
        return mins +"."+ secs +" min";
    }

    /**
     * Unit follows the boolean preference "session_distance_priority_miles", which defaults to
     * false and so to kilometres. Both units are shown with two decimals and two spaces before the
     * unit.
     */
    private static String getDistance(int meters) {
        if (!PreferenceHelper.getInstance().getBoolean("session_distance_priority_miles", false)) {
            return String.format("%.2f  Km", SessionReportModel.toKm(meters) );
        } else {
            return getMilesDistance(meters);
        }
    }

    private static String getMilesDistance(int meters) {
        return String.format("%.2f  Mi", SessionReportModel.toMiles(meters) );
    }

    /**
     * Looks up an id in the inflated root and casts it. The id must exist in this layout and be an
     * AppCompatTextView.
     */
    AppCompatTextView v(int resId) {
        return ((AppCompatTextView) mOriginalContentView.findViewById(resId));

    }


    /**
     * Stores the map and draws the route with the current mMapKey, which is "HR" on first load.
     * Work Out sessions get no route.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        if (model != null)
        {
            if(!model.session_type.equals("Work Out")){redrawLine(model.hr_details_list);}

        }



    }

    /**
     * Formats a millisecond timestamp as 24-hour "HH:mm:ss" in the device's default time zone. It
     * returns "" if anything throws.
     */
    public String getDateCurrentTimeZone(long timestamp) {
        try{
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timestamp);
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            Date currenTimeZone = calendar.getTime();
            Calendar mCalendar = Calendar.getInstance(Locale.ENGLISH);
            mCalendar.setTimeInMillis(timestamp);
            String timeNew = sdf.format(calendar.getTime());
            return sdf.format(currenTimeZone);
        }catch (Exception e) {
        }
        return "";
    }

    /**
     * Sets up the chart with heart-rate data, then attaches touch listeners to the five metric
     * buttons and a click listener to the map/chart toggle icon.
     */
    public void initData()
    {
        //chart data
        try {

            ArrayList<Entry> yVals = new ArrayList<Entry>();

            ArrayList<String> xVals = new ArrayList<String>();

            // setValuesOnChart runs once per sample with the lists built so far, so the last call
            // leaves the chart with every sample. An empty list makes no call and the chart stays
            // without data.
            for(int i=0;i<model.hr_details_list.size();i++){
                if(model.hr_details_list.size()>0){
                    txtData.setText("HR : ");
                    txtDataVal.setText(model.hr_details_list.get(model.hr_details_list.size()-1).hr_value + "");
                    // Each Entry pairs a value with its sample index. xVals holds the matching
                    // time labels at the same index.
                    yVals.add(new Entry(model.hr_details_list.get(i).hr_value, i));
                    xVals.add(DateHelper.parseTime(model.hr_details_list.get(i).timestamp));
                }

                setValuesOnChart(yVals,xVals, "HR");
            }


        } catch (Exception e) {
            Log.e("Exception", e.toString(), e);
        }

        // The listener runs on every touch event of the gesture (down, up and any moves), so one
        // tap can redraw several times. Returning false lets the button handle the touch normally
        // as well.
        txt_hr.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mMapKey = "HR";
                // The map is redrawn before the size check. redrawLine returns on an empty list by
                // itself.
                redrawLine(model.hr_details_list);


                if(model.hr_details_list.size()>0){
                    txtData.setText(getResources().getString(R.string.hr));
                    txtDataVal.setText(model.hr_details_list.get(model.hr_details_list.size()-1).hr_value + "");
                    ArrayList<Entry> yVals = new ArrayList<Entry>();

                    ArrayList<String> xVals = new ArrayList<String>();

                    for(int i=0;i<model.hr_details_list.size();i++){
                        yVals.add(new Entry(model.hr_details_list.get(i).hr_value, i));
                        xVals.add(DateHelper.parseTime(model.hr_details_list.get(i).timestamp));
                    }

                    setValuesOnChart(yVals,xVals, "HR");
                }
                return false;
            }
        });

        txt_cal.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mMapKey = "CAL";
                redrawLine(model.hr_details_list);

                if(model.hr_details_list.size()>0){
                    txtData.setText(getResources().getString(R.string.cal));
                    // The header shows the last sample's calories rounded up, e.g. 12.3 becomes
                    // "13".
                    txtDataVal.setText((int)Math.ceil(model.hr_details_list.get(model.hr_details_list.size()-1).calories) + "");
                    ArrayList<Entry> yVals = new ArrayList<Entry>();

                    ArrayList<String> xVals = new ArrayList<String>();

                    for(int i=0;i<model.hr_details_list.size();i++){
                        yVals.add(new Entry((float)model.hr_details_list.get(i).calories, i));
                        xVals.add(DateHelper.parseTime(model.hr_details_list.get(i).timestamp));
                    }

                    setValuesOnChart(yVals,xVals, "Calories");
                }
                return false;
            }
        });

        txt_steps.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mMapKey = "STEP";
                redrawLine(model.hr_details_list);

                if(model.hr_details_list.size()>0){
                    txtData.setText(getResources().getString(R.string.step));
                    // Steps are rounded up before display in the same way as calories.
                    txtDataVal.setText((int)Math.ceil(model.hr_details_list.get(model.hr_details_list.size()-1).steps) + "");
                    ArrayList<Entry> yVals = new ArrayList<Entry>();

                    ArrayList<String> xVals = new ArrayList<String>();

                    for(int i=0;i<model.hr_details_list.size();i++){
                        yVals.add(new Entry(model.hr_details_list.get(i).steps, i));
                        xVals.add(DateHelper.parseTime(model.hr_details_list.get(i).timestamp));
                    }

                    setValuesOnChart(yVals,xVals, "Steps");
                }
                return false;
            }
        });

        txt_speed.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mMapKey = "SPEED";
                redrawLine(model.hr_details_list);

                if(model.hr_details_list.size()>0){
                    txtData.setText(getResources().getString(R.string.speeds));
                    // The last sample's speed, rounded up, e.g. 4.2 becomes "5".
                    txtDataVal.setText((int)Math.ceil(model.hr_details_list.get(model.hr_details_list.size()-1).speed) + "");
                    ArrayList<Entry> yVals = new ArrayList<Entry>();

                    ArrayList<String> xVals = new ArrayList<String>();

                    for(int i=0;i<model.hr_details_list.size();i++){
                        yVals.add(new Entry(model.hr_details_list.get(i).speed, i));
                        xVals.add(DateHelper.parseTime(model.hr_details_list.get(i).timestamp));
                    }

                    setValuesOnChart(yVals,xVals, "Speed");
                }
                return false;
            }
        });

        txt_altitude.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mMapKey = "ALT";
                redrawLine(model.hr_details_list);

                if(model.hr_details_list.size()>0){
                    try{
                        txtData.setText(getResources().getString(R.string.alti));
                        // The header shows the session altitude label text, the last sample's.
                        txtDataVal.setText( session_altitude_value.getText().toString());
                        ArrayList<Entry> yVals = new ArrayList<Entry>();

                        ArrayList<String> xVals = new ArrayList<String>();

                        for(int i=0;i<model.hr_details_list.size();i++){
                            // Altitude is cast to float for the chart entry.
                            yVals.add(new Entry((float)model.hr_details_list.get(i).altitude, i));
                            xVals.add(DateHelper.parseTime(model.hr_details_list.get(i).timestamp));
                        }

                        setValuesOnChart(yVals,xVals, "Altitude");
                    }catch (Exception e)
                    {
                        // Any failure while building the altitude chart is logged, and the chart
                        // keeps its previous data.
                        Log.e("Error",e.toString());
                    }
                }
                return false;
            }
        });

    // Toggles between views and updates the icon to show which view a click would switch to: the
    // map icon while the chart is visible, the graph icon otherwise.
    imgMapChart.setOnClickListener(new View.OnClickListener() {
            @Override
        public void onClick(View view) {

            // For Work Out sessions the chart is swapped with a workout background image on
            // map_layout, since there is no route map to show.
            if (model.session_type.equals("Work Out")){
                if (!chart_layout.isShown()) {
                    chart_layout.setVisibility(View.VISIBLE);
                    maplayout.setBackgroundResource(R.color.white);
                    imgMapChart.setImageDrawable(getResources().getDrawable(R.drawable.icon_map));
                } else {
                    chart_layout.setVisibility(View.GONE);
                    maplayout.setBackgroundResource(R.drawable.ic_workout_img);
                    imgMapChart.setImageDrawable(getResources().getDrawable(R.drawable.icon_graph));
                }

            }

            else
            {

                // isShown also requires every ancestor to be visible. For other sessions,
                // map_layout1 and the chart swap visibility.
                if (maplayout1.isShown()) {
                    maplayout1.setVisibility(View.GONE);
                    chart_layout.setVisibility(View.VISIBLE);
                    imgMapChart.setImageDrawable(getResources().getDrawable(R.drawable.icon_map));
                } else {
                    maplayout1.setVisibility(View.VISIBLE);
                    chart_layout.setVisibility(View.GONE);
                    imgMapChart.setImageDrawable(getResources().getDrawable(R.drawable.icon_graph));
                }


            }






            }
        });

    }

    /**
     * Replaces the chart data with a single filled dataset labelled with info plus " data". It
     * uses the same text as the description, hides the right y-axis, and animates the y values
     * over 2500 ms.
     */
    public void setValuesOnChart(ArrayList<Entry> yVals,ArrayList<String> xVals, String info){
        LineDataSet set1 = new LineDataSet(yVals, info + " data");

        // create a data object with the datasets
        LineData data = new LineData(xVals, set1);
        // set data
        lineChart.setData(data);
        lineChart.setDescription(info + " data");

        set1.setDrawFilled(true);
        set1.setColor(getActivity().getResources().getColor(R.color.colorPrimaryDark));
        set1.setDrawCircles(false);
        set1.setDrawValues(false);

        set1.setFillColor(getActivity().getResources().getColor(R.color.white_blue));

        lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        lineChart.getAxisLeft().setTextColor(Color.BLACK); // left y-axis
        YAxis axis = lineChart.getAxisRight();
        axis.setDrawAxisLine(false);
        axis.setTextColor(Color.WHITE);
        axis.setDrawGridLines(false);
        axis.setDrawLabels(false);

        lineChart.animateY(2500);
        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, int i, Highlight highlight) {
                try{
                    // Tapping a point writes its value, rounded up, into the header, e.g. 72.4
                    // becomes "73".
                    txtDataVal.setText((int)Math.ceil(entry.getVal()) + "");
                }catch (Exception e)
                {
                    Log.e("Exception",e.toString(),e);
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });

    }

    /**
     * Adds a marker whose snippet is the heart rate at index psition in pointHrValue. That list
     * must already be built by redrawLine, and the index must be within it.
     */
    private void drawMarker(LatLng point, int psition) {
        // Creating an instance of MarkerOptions
        MarkerOptions markerOptions = new MarkerOptions();

        //Show marker
        markerOptions.position(point);
        markerOptions.draggable(true);

        //Set title for marker
        markerOptions.title(getResources().getString(R.string.hr_det));

        // snippet text
        markerOptions.snippet(getResources().getString(R.string.heart_r) + String.valueOf(pointHrValue.get(psition)));

        // adding marker
        googleMap.addMarker(markerOptions);

    }


    /**
     * Clears the map, adds a circular marker per sample titled with the selected metric, splits
     * the points into in-range (blue) and out-of-range (red) heart-rate polylines, then marks the
     * last point and moves the camera there. Sample order is route order.
     */
    private void redrawLine(ArrayList<SessionHrInfo> list) {

        // An empty list returns before clear(), so whatever was drawn before stays on the map.
        if (list.size() == 0) return;
        SessionHrInfo endPoint = list.get(0);

        LatLng latntlng = new LatLng(endPoint.latitude, endPoint.longitude);

        // A single sample clears the map and returns, leaving it empty: a line needs at least two
        // points.
        googleMap.clear();

        if (list.size() <= 1) return;

        linepoints = new ArrayList<LatLng>();
        pointHrValue = new ArrayList<>();
        ArrayList<LatLng> linepointsRed =new ArrayList<LatLng>();
        ArrayList<LatLng> linepointsBlue =new ArrayList<LatLng>();

        // The five blocks differ only in the marker title. Each one fills linepoints and
        // pointHrValue in sample order and leaves dest at the last sample.
        if (mMapKey.equalsIgnoreCase("HR"))
        {
            for(int j =0;j<list.size();j++){
                endPoint = list.get(j);
                dest = new LatLng(endPoint.latitude, endPoint.longitude);
                linepoints.add(dest);
                pointHrValue.add(j,endPoint.hr_value);
                MarkerOptions options = new MarkerOptions();
                options.position(dest);
                options.title("HR : "+endPoint.hr_value);
                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.circular));
                googleMap.addMarker(options);

            }



        }

        if (mMapKey.equalsIgnoreCase("CAL"))
        {
            for(int j =0;j<list.size();j++){
                endPoint = list.get(j);
                dest = new LatLng(endPoint.latitude, endPoint.longitude);
                linepoints.add(dest);
                pointHrValue.add(j,endPoint.hr_value);
                MarkerOptions options = new MarkerOptions();
                options.position(dest);
                options.title("CAL : "+String.format("%.2f",endPoint.calories));
                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.circular));
                googleMap.addMarker(options);

            }



        }

        if (mMapKey.equalsIgnoreCase("STEP"))
        {
            for(int j =0;j<list.size();j++){
                endPoint = list.get(j);
                dest = new LatLng(endPoint.latitude, endPoint.longitude);
                linepoints.add(dest);
                pointHrValue.add(j,endPoint.hr_value);
                MarkerOptions options = new MarkerOptions();
                options.position(dest);
                options.title("Steps : "+endPoint.steps);
                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.circular));
                googleMap.addMarker(options);

            }

        }

        if (mMapKey.equalsIgnoreCase("SPEED"))
        {
            for(int j =0;j<list.size();j++){
                endPoint = list.get(j);
                dest = new LatLng(endPoint.latitude, endPoint.longitude);
                linepoints.add(dest);
                pointHrValue.add(j,endPoint.hr_value);
                MarkerOptions options = new MarkerOptions();
                options.position(dest);
                options.title("Speed : "+ endPoint.speed);
                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.circular));
                googleMap.addMarker(options);

            }

        }

        if (mMapKey.equalsIgnoreCase("ALT"))
        {
            for(int j =0;j<list.size();j++){
                endPoint = list.get(j);
                dest = new LatLng(endPoint.latitude, endPoint.longitude);
                linepoints.add(dest);
                pointHrValue.add(j,endPoint.hr_value);
                MarkerOptions options = new MarkerOptions();
                options.position(dest);
                options.title("Alt : "+ endPoint.altitude);
                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.circular));
                googleMap.addMarker(options);
            }
        }

        // Blue holds the in-range points and red the rest. Both lines are 5 px wide and geodesic.
        options = new PolylineOptions().width(5).clickable(true).color(Color.BLUE).geodesic(true);

        options1 = new PolylineOptions().width(5).clickable(true).color(Color.RED).geodesic(true);

        int heartBeatMin, heartBeatMax;

        try {
            // The limits come from secure preferences, defaulting to 30 and 200 when unset.
            heartBeatMin = (SafePreferences.getInstance().getIntFromSecurePref(Constants.HEART_BEAT_MIN, 30));
            heartBeatMax = (SafePreferences.getInstance().getIntFromSecurePref(Constants.HEART_BEAT_MAX, 200));

            // points inside the heart rate range go to the blue line, the others to the red one
            for (int i = 0; i < linepoints.size(); i++) {
                // If either stored limit is 0 or less, a fixed inclusive range of 60 to 200 is
                // used: 55 goes red, 60 blue, 201 red.
                if (heartBeatMin > 0 && heartBeatMax > 0) {
                    // Both bounds are inclusive. With limits 50 and 150, a heart rate of 150 is
                    // blue and 151 is red.
                    if (pointHrValue.get(i) >= heartBeatMin && pointHrValue.get(i) <= heartBeatMax) {
                        if (i == 0)
                        {isFirst = "blue";}
                        linepointsBlue.add(linepoints.get(i));

                    }
                    else {
                        if(i == 0)
                        {isFirst = "red";}
                        linepointsRed.add(linepoints.get(i));
                    }
                } else {
                    if (pointHrValue.get(i) > 200 || pointHrValue.get(i) < 60) {
                        if(i == 0)
                        {isFirst = "red";}
                        linepointsRed.add(linepoints.get(i));
                    }
                    else {
                        if (i == 0)
                        {
                            isFirst = "blue";
                        }
                        linepointsBlue.add(linepoints.get(i));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When every point falls on one side, nothing is joined and the other line stays empty.
        if (!(linepointsRed.size()>0 && linepointsBlue.size()>0))
        {

        }
        else
        {
            // The line that did not start the route begins at the last point of the one that did.
            // With points A, B red then C, D blue, the blue line becomes B, C, D.
            if (!isFirst.equalsIgnoreCase("") &&
                    isFirst.equalsIgnoreCase("red"))
            {
                linepointsBlue.add(0, linepointsRed.get(linepointsRed.size()-1));
            }

            if (!isFirst.equalsIgnoreCase("") &&
                    isFirst.equalsIgnoreCase("blue"))
            {
                linepointsRed.add(0, linepointsBlue.get(linepointsBlue.size()-1));
            }
        }



        options.addAll(linepointsBlue);
        options1.addAll(linepointsRed);

        // After both adds, line refers to the red polyline, and that is the one given round
        // joints.
        line = googleMap.addPolyline(options);
        line = googleMap.addPolyline(options1);
        line.setJointType(JointType.ROUND);

        // Removes the previous end marker before a new one is created.
        if (current_marker != null) {
            current_marker.remove();
        }
        // dest is the last sample's position, so this marker sits where the session stopped.
        MarkerOptions options2 = new MarkerOptions()
                .position(dest)
                .title(getResources().getString(R.string.stopped_loc));

        current_marker = googleMap.addMarker(options2);

        // Zoom 18 with a 70-degree tilt, centred on the end point and animated rather than jumped.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(dest)
                .zoom(18)
                .tilt(70)
                .build();

        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);

        googleMap.animateCamera(cameraUpdate);
    }

    /**
     * Picks an address text, geocodes it, and returns the altitude of the device's last known
     * location, also storing it in App.getInstance().altitude. It returns 0.0 on a null geocoder
     * result, on missing permission, or when anything throws, including an empty match list or a
     * null last location.
     */
    public double getAltitude(){
        String strAdd = App.getInstance().getCompleteAddressString();
        // strAdd is checked for null first, so the string tests that follow never run on null. An
        // empty value or "NA" also falls back to the stored location.
        if(strAdd==null||strAdd.equalsIgnoreCase("")||strAdd.isEmpty()||strAdd.equalsIgnoreCase("NA"))
        {
            // The fallback is the "current_location" entry of the "Location" preferences, or "NA"
            // when that entry is absent.
            strAdd= getActivity().getSharedPreferences("Location", Context.MODE_MULTI_PROCESS).getString("current_location", "NA");
        }

        final Geocoder geocoder = new Geocoder(getActivity());
        List<Address> addresses;
        try {
            addresses = geocoder.getFromLocationName(strAdd, 5);
            if (addresses == null) {
                return 0.0;
            }
            Address location = addresses.get(0);

            LatLng latlon=new LatLng(location.getLatitude(),location.getLongitude());
            if(latlon!=null)
            {
                LocationManager locationManager;

                locationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);

                String PROVIDER =String.valueOf(locationManager.getBestProvider(new Criteria(),true));

                // As in the other overload, either location permission is enough. Only when both
                // are missing does it return 0.0.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return 0.0;
                }

                Location location1 = locationManager.getLastKnownLocation(PROVIDER);
                App.getInstance().altitude=location1.getAltitude();
                return location1.getAltitude();

            }
        } catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return 0.0;
    }


}
