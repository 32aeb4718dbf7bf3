/*
 * Builds the screen where a user schedules a training session and sees a horizontal weather
 * forecast strip above a tabbed pager of schedule pages. onCreateView wires the views and calls
 * change(), which fetches the forecast asynchronously, fills parallel per-day lists, and hands
 * them to initData() for display. Tapping the set-up button runs validate() and then
 * createSchedule(). createSchedule() looks up the picked date in those lists, attaches that day's
 * weather when found, and posts the request, resetting the form and refreshing the schedule list
 * on success. If the forecast has not arrived yet, the request goes out without weather fields.
 */
package com.braveto.helofit.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.github.florent37.singledateandtimepicker.dialog.DoubleDateAndTimePickerDialog;
import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog;
import com.google.gson.JsonObject;
import com.braveto.connector.SafePreferences;
import com.braveto.helofit.App;
import com.braveto.helofit.R;
import com.braveto.helofit.activity.HeloFitDashBoardNew;
import com.braveto.helofit.model.RequestSchedule;
import com.braveto.helofit.model.Weather;
import com.braveto.helofit.utils.FontCache;
import com.braveto.helofit.utils.RetroJson;
import com.braveto.helofit.utils.RetrofitObject;
import com.braveto.helofit.utils.SchedulePagerAdapter;
import com.braveto.helofit.utils.Util;
import com.braveto.helofit.utils.WeatherApi;
import com.braveto.helofit.utils.WeatherSliderAdapter;
import com.braveto.helofit.utils.logging.LoggingManager;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
 * Several fields are static (viewPager, tabLayout, mContext, the Retrofit objects, pDialog,
 * heloId), so they are shared by all instances: a newer instance's onCreateView or createSchedule
 * overwrites what an older one stored there. The remaining fields belong to the instance and are
 * only valid between onCreateView and onDestroyView.
 */
public class ScheduleFragment extends Fragment implements View.OnClickListener {
    private static ViewPager viewPager;
    private static TabLayout tabLayout;
    private View mOriginalContentView;
    private DoubleDateAndTimePickerDialog.Builder doubleBuilder;
    private SingleDateAndTimePickerDialog.Builder singleBuilder;
    private SimpleDateFormat simpleDateFormat, simpleDateFormatForWeather, simpleTimeFormat, simpleDateOnlyFormat;
    private LinearLayout laySchedule, linSelDateCollapse, linDate, linTime;
    /**
     * Set from getActivity() in onCreateView. Spinner labels, picker titles and the network
     * callbacks read resources through it, so it holds the activity of the most recently created
     * view.
     */
    public static Context mContext;
    private TextView txtSelDatenTime, textView, txtDate, txtTime, txtListOfSchedule, txtInfo, txtWeatherForecast, txtIsSchedule;
    private Spinner txtSessionType;
    private Button btnSetUp, btnAchieve;
    private ImageView imgSelDate, imgSessionIc;
    private RelativeLayout relSelDateTime;
    /**
     * Set only by the date picker's listener and null until a date is picked. createSchedule uses
     * it only to find the forecast day; the request's start_date comes from the txtDate text
     * instead.
     */
    public Date matchDates;
    /**
     * Filled in createSchedule from the spinner label. It is not reset, so a label that matches
     * none of the three checks keeps the previous value, which is null on a fresh instance.
     */
    private String sessionType;
    private static Retrofit retrofit;
    private static RetroJson retroJson;
    private static RetrofitObject retrofitObject;
    /**
     * Modal dialog shown while a schedule request is in flight. Every exit path of createSchedule
     * and its callbacks dismisses it, and onDestroyView dismisses it as well.
     */
    private static ProgressDialog pDialog;
    private static String heloId;
    private SchedulePagerAdapter adapter;
    private RecyclerView weatherList;
    /**
     * Parallel lists filled by change(), one entry per forecast day in response order. dates, days,
     * weather, temp, humidity and wind share an index, so datePos found in dates also selects the
     * matching entries in the others.
     */
    private ArrayList<String> dates, days, weather, temp, wind, humidity;
    /**
     * One drawable id per forecast day, at the same index as days, so the slider adapter can pair
     * each card with its icon.
     */
    private ArrayList<Integer> icons;
    private ArrayList<String> from;
    /**
     * Counts how many times change() has been re-run after a parse failure. It is reset to 0 after
     * a complete parse, so each later failure again gets the full number of retries.
     */
    int ACCESS_LOCATION_ATTEMPTS = 0;
    /**
     * Index of the picked date in dates, or -1 when the forecast has no entry for it. It is only
     * meaningful after createSchedule() has run.
     */
    public int datePos = 0;

    /**
     * Returns a fresh instance on every call, with no arguments bundle and no cached copy.
     */
    public static ScheduleFragment getInstance() {
        return new ScheduleFragment();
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
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        mOriginalContentView = inflater.inflate(R.layout.layout_schedule, container, false);
        mContext = getActivity();
        laySchedule = (LinearLayout) mOriginalContentView.findViewById(R.id.laySchedule);
        // The date text uses this pattern, and validate() parses it back with the same pattern, so
        // the two must change together.
        simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault());
        simpleDateFormatForWeather = new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault());
        // Twelve-hour clock with an AM/PM marker; for example, 14:05 is shown as "02:05 PM".
        // validate() relies on this exact shape.
        simpleTimeFormat = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
        simpleDateOnlyFormat = new SimpleDateFormat("EEE d MMM", Locale.getDefault());
        txtWeatherForecast = (TextView) mOriginalContentView.findViewById(R.id.txtWeatherForecast);
        txtSelDatenTime = (TextView) mOriginalContentView.findViewById(R.id.txtSelDatenTime);
        txtDate = (TextView) mOriginalContentView.findViewById(R.id.txtDate);
        txtSessionType = (Spinner) mOriginalContentView.findViewById(R.id.txtSessionType);
        txtTime = (TextView) mOriginalContentView.findViewById(R.id.txtTime);
        txtListOfSchedule = (TextView) mOriginalContentView.findViewById(R.id.txtListOfSchedule);
        txtInfo = (TextView) mOriginalContentView.findViewById(R.id.txtInfo);
        txtIsSchedule = (TextView) mOriginalContentView.findViewById(R.id.txtIsSchedule);
        btnSetUp = (Button) mOriginalContentView.findViewById(R.id.btnSetUp);
        btnSetUp.setAllCaps(false);
        btnAchieve = (Button) mOriginalContentView.findViewById(R.id.btnAchieve);
        btnAchieve.setAllCaps(false);
        imgSessionIc = (ImageView) mOriginalContentView.findViewById(R.id.imgSessionIc);
        imgSelDate = (ImageView) mOriginalContentView.findViewById(R.id.imgSelDate);
        linSelDateCollapse = (LinearLayout) mOriginalContentView.findViewById(R.id.linSelDateCollapse);
        linDate = (LinearLayout) mOriginalContentView.findViewById(R.id.linDate);
        linTime = (LinearLayout) mOriginalContentView.findViewById(R.id.linTime);

        // The date and time panel starts collapsed; toggle_contents() opens and closes it and
        // swaps the arrow icon.
        linSelDateCollapse.setVisibility(View.GONE);
        relSelDateTime = (RelativeLayout) mOriginalContentView.findViewById(R.id.relSelDateTime);

        weatherList = (RecyclerView) mOriginalContentView.findViewById(R.id.weatherList);
        weatherList.setHasFixedSize(true);
        // Horizontal list so the forecast days scroll sideways as cards. The divider drawable only
        // adds spacing between them.
        weatherList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        DividerItemDecoration itemDecorator = new DividerItemDecoration(getActivity(), LinearLayoutManager.HORIZONTAL);
        itemDecorator.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.layout_space_recycle));
        weatherList.addItemDecoration(itemDecorator);

        btnSetUp.setOnClickListener(this);
        btnAchieve.setOnClickListener(this);
        relSelDateTime.setOnClickListener(this);
        linDate.setOnClickListener(this);
        linTime.setOnClickListener(this);
        viewPager = (ViewPager) mOriginalContentView.findViewById(R.id.viewpagerschedule);
        if (viewPager != null) {
            // Uses the child fragment manager so the pages belong to this fragment and are torn
            // down with it, not with the activity.
            adapter = new SchedulePagerAdapter(getChildFragmentManager(), getActivity());
            adapter.notifyDataSetChanged();
            viewPager.setAdapter(adapter);

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Pages the ViewPager has already created are not resumed again when swiped
                    // to, so onResume() is called by hand so the newly visible page refreshes
                    // itself. getFragment may return null for a page not yet created, hence the
                    // check.
                    Fragment fragment = adapter.getFragment(position);
                    if (fragment != null) {
                        fragment.onResume();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
        tabLayout = (TabLayout) mOriginalContentView.findViewById(R.id.sliding_tabs_schedule);
        // Must run after the adapter is set so the tabs are created from the adapter's pages. The
        // styling loop below needs those tab views to exist, so it has to come after this call.
        tabLayout.setupWithViewPager(viewPager);

        // Relies on the TabLayout's first child being the strip that holds one ViewGroup per tab;
        // the loop walks each tab's children and styles any TextView it finds.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        Typeface tf = FontCache.getInstance().getdeaultfont();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();

            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    // The field is overwritten for each tab, so after the loop it holds the label
                    // of the last tab. That single view is the one the tab listener recolors.
                    textView = (TextView) tabViewChild;
                    textView.setAllCaps(false);
                    textView.setTypeface(tf);
                    textView.setGravity(Gravity.CENTER_HORIZONTAL);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
                }
            }
        }

        // Both checks write the same textView, so the second one decides the result: it ends white
        // when tab 1 is selected and ble_toasttext_color for any other tab.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    textView.setTextColor(getActivity().getResources().getColor(R.color.white));
                } else {
                    textView.setTextColor(getActivity().getResources().getColor(R.color.ble_toasttext_color));
                }

                if (tab.getPosition() == 1) {
                    textView.setTextColor(getActivity().getResources().getColor(R.color.white));
                } else {
                    textView.setTextColor(getActivity().getResources().getColor(R.color.ble_toasttext_color));
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

        });

        Util.applyTypeFaceBold(btnSetUp, btnAchieve);
        Util.applyTypeFace(txtInfo, txtWeatherForecast, txtSelDatenTime, txtDate, txtTime, txtListOfSchedule, txtIsSchedule);
        /*------Spinner Adapter-----*/

        LoggingManager.getInstance().log("ScheduleFragment onCreateView");

        // Labels and icons are parallel arrays read by position in MyAdapter. Index 0 is the
        // prompt entry, and its icon id 0 gives it no image.
        String[] category = new String[]{mContext.getResources().getString(R.string.sessionType), mContext.getResources().getString(R.string.fastwalk),
                mContext.getResources().getString(R.string.running), mContext.getResources().getString(R.string.workouts)};
        int[] icon = new int[]{0, R.drawable.ic_fastwalk, R.drawable.ic_running,
                R.drawable.ic_wordout};
        // This local adapter is separate from the adapter field, which keeps pointing at the pager
        // adapter used by the page listener.
        MyAdapter adapter = new MyAdapter(getActivity(), R.layout.custom_spinner_dropdown_item, category, icon);
        txtSessionType.setAdapter(adapter);

        // Starts the forecast fetch each time the view is created. The strip stays empty until the
        // response has been parsed and initData() runs.
        change();

        return mOriginalContentView;
    }

    /**
     * Does the same pager setup as onCreateView: it installs a new SchedulePagerAdapter in the
     * adapter field and resumes each page by hand when it becomes selected.
     */
    private void setupViewPager(ViewPager viewPager) {

        adapter = new SchedulePagerAdapter(getChildFragmentManager(), getActivity());
        adapter.notifyDataSetChanged();
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Fragment fragment = adapter.getFragment(position);
                if (fragment != null) {
                    fragment.onResume();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Only reacts to the date and time header. isShown() is false when the panel or any ancestor
     * is hidden, and in that case the panel is opened.
     */
    public void toggle_contents(View v) {
        if ((v.getId() == R.id.relSelDateTime)) {

            if (linSelDateCollapse.isShown()) {
                linSelDateCollapse.setVisibility(View.GONE);
                imgSelDate.setBackgroundResource(R.drawable.ic_down);

            } else {
                linSelDateCollapse.setVisibility(View.VISIBLE);
                imgSelDate.setBackgroundResource(R.drawable.ic_up);
            }
        }
    }

    /**
     * Spinner adapter that shows a label only in the closed spinner and a label plus an icon in
     * the dropdown. Both come from the same position, so categories and icons must have the same
     * length.
     */
    public class MyAdapter extends ArrayAdapter<String> {

        private String[] mCategories;
        private int[] mIcons;

        public MyAdapter(Context context, int resourceId, String[] categories, int icons[]) {
            super(context, resourceId, categories);
            this.mCategories = categories;
            this.mIcons = icons;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.my_spinner_categories_dropdown_item, parent, false);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.my_spinner_dropdown_item_text);
            textView.setTextSize(18);
            textView.setText(mCategories[position]);
            Util.applyTypeFace(textView);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.my_spinner_dropdown_item_icon);
            imageView.setImageResource(mIcons[position]);

            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.my_spinner_categories_spinner_item, parent, false);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.my_spinner_item_text);
            textView.setTextSize(18);
            textView.setText(mCategories[position]);
            Util.applyTypeFace(textView);
            return convertView;
        }
    }

    /**
     * Fetches the forecast for App.getInstance().GPS() and parses it on the main thread into the
     * parallel lists. It retries itself after a parse failure, and calls initData() only after
     * every day has been parsed.
     */
    private void change() {

        // The concatenation runs before formatting, so only the single %s is replaced, with the
        // GPS() text inside the quoted place filter.
        String yqlURL = String.format("select * from weather.forecast where woeid in (select woeid from geo.places(1) where text=\"%s\")" +
                " and u='" + 'c' + "'", App.getInstance().GPS());

        Call<Weather> call = WeatherApi.Factory.getInstance().getWeather(yqlURL, "json");

        // Runs asynchronously. Retrofit delivers the callbacks on the Android main thread, so
        // initData() can update views directly from onResponse.
        call.enqueue(new Callback<Weather>() {
            @Override
            public void onResponse(Call<Weather> call, Response<Weather> response) {
                try {
                    // The lists are recreated on every response rather than appended to, so a
                    // retry after a parse that failed partway starts from empty lists. Until that
                    // retry completes, createSchedule may see partly filled lists.
                    dates = new ArrayList<>();
                    days = new ArrayList<>();
                    weather = new ArrayList<>();
                    temp = new ArrayList<>();
                    icons = new ArrayList<>();
                    humidity = new ArrayList<>();
                    wind = new ArrayList<>();

                    // A null anywhere along this chain, or a null body, throws inside the try and
                    // leads to the retry in the catch below.
                    for (int i = 0; i < response.body().getQuery().getResults().getChannel().getItem().getForecast().size(); i++) {
                        days.add(response.body().getQuery().getResults().getChannel().getItem().getForecast().get(i).getDay());
                        // Uses the day's high with a degree sign appended, for example "31"
                        // becomes "31°". This same string is sent as the request's temperature.
                        temp.add(response.body().getQuery().getResults().getChannel().getItem().getForecast().get(i).getHigh() + "°");
                        dates.add(response.body().getQuery().getResults().getChannel().getItem().getForecast().get(i).getDate());
                        // Humidity and wind are channel-level values, not per-day values. The same
                        // value is added once for every forecast day so these lists keep the same
                        // length as dates.
                        humidity.add(response.body().getQuery().getResults().getChannel().getAtmosphere().getHumidity());
                        wind.add(response.body().getQuery().getResults().getChannel().getWind().getSpeed());
                        // The condition text stored here is the same text the icon checks below
                        // compare against.
                        weather.add(response.body().getQuery().getResults().getChannel().getItem().getForecast().get(i).getText());

                        // Each comparison is case-insensitive on the condition text. Texts that match
                        // twice keep their first icon and unmatched ones get icon_44 (below), so each
                        // day adds exactly one resource id.
                        if (response.body().getQuery().getResults().getChannel().getItem().getForecast().get(i).getText().equalsIgnoreCase("tornado")) {
                            icons.add(getActivity().getResources().getIdentifier("drawable/" + "icon_0", null, getActivity().getPackageName()));
                        }

                        if (response.body().getQuery().getResults().getChannel().getItem().getForecast().get(i).getText().equalsIgnoreCase("tropical storm")) {
                            icons.add(getActivity().getResources().getIdentifier("drawable/" + "icon_1", null, getActivity().getPackageName()));
                        }
                        if (response.body().getQuery().getResults().getChannel().getItem().getForecast().get(i).getText().equalsIgnoreCase("hurricane")) {
                            icons.add(getActivity().getResources().getIdentifier("drawable/" + "icon_2", null, getActivity().getPackageName()));
                        }
                        if (response.body().getQuery().getResults().getChannel().getItem().getForecast().get(i).getText().equalsIgnoreCase("severe thunderstorms")) {
                            icons.add(getActivity().getResources().getIdentifier("drawable/" + "icon_3", null, getActivity().getPackageName()));
                        }
                        if (response.body().getQuery().getResults().getChannel().getItem().getForecast().get(i).getText().equalsIgnoreCase("thunderstorms")) {
                            icons.add(getActivity().getResources().getIdentifier("drawable/" + "icon_4", null, getActivity().getPackageName()));
                        }
                        if (response.body().getQuery().getResults().getChannel().getItem().getForecast().get(i).getText().equalsIgnoreCase("mixed rain and snow")) {
                            icons.add(getActivity().getResources().getIdentifier("drawable/" + "icon_5", null, getActivity().getPackageName()));
                        }
                        if (response.body().getQuery().getResults().getChannel().getItem().getForecast().get(i).getText().equalsIgnoreCase("mixed rain and sleet")) {
                            icons.add(getActivity().getResources().getIdentifier("drawable/" + "icon_6", null, getActivity().getPackageName()));
                        }
                        if (response.body().getQuery().getResults().getChannel().getItem().getForecast().get(i).getText().equalsIgnoreCase("mixed snow and sleet")) {
                            icons.add(getActivity().getResources().getIdentifier("drawable/" + "icon_7", null, getActivity().getPackageName()));
                        }
                        if (response.body().getQuery().getResults().getChannel().getItem().getForecast().get(i).getText().equalsIgnoreCase("freezing drizzle")) {
                            icons.add(getActivity().getResources().getIdentifier("drawable/" + "icon_8", null, getActivity().getPackageName()));
                        }
                        if (response.body().getQuery().getResults().getChannel().getItem().getForecast().get(i).getText().equalsIgnoreCase("drizzle")) {
                            icons.add(getActivity().getResources().getIdentifier("drawable/" + "icon_9", null, getActivity().getPackageName()));
                        }
                        if (response.body().getQuery().getResults().getChannel().getItem().getForecast().get(i).getText().equalsIgnoreCase("freezing rain")) {
                            icons.add(getActivity().getResources().getIdentifier("drawable/" + "icon_10", null, getActivity().getPackageName()));
                        }
                        if (response.body().getQuery().getResults().getChannel().getItem().getForecast().get(i).getText().equalsIgnoreCase("showers")) {
                            icons.add(getActivity().getResources().getIdentifier("drawable/" + "icon_11", null, getActivity().getPackageName()));
                        }
                        if (response.body().getQuery().getResults().getChannel().getItem().getForecast().get(i).getText().equalsIgnoreCase("showers")) {
                            icons.add(getActivity().getResources().getIdentifier("drawable/" + "icon_12", null, getActivity().getPackageName()));
                        }
                        if (response.body().getQuery().getResults().getChannel().getItem().getForecast().get(i).getText().equalsIgnoreCase("snow flurries")) {
                            icons.add(getActivity().getResources().getIdentifier("drawable/" + "icon_13", null, getActivity().getPackageName()));
                        }
                        if (response.body().getQuery().getResults().getChannel().getItem().getForecast().get(i).getText().equalsIgnoreCase("light snow showers")) {
                            icons.add(getActivity().getResources().getIdentifier("drawable/" + "icon_14", null, getActivity().getPackageName()));
                        }
                        if (response.body().getQuery().getResults().getChannel().getItem().getForecast().get(i).getText().equalsIgnoreCase("blowing snow")) {
                            icons.add(getActivity().getResources().getIdentifier("drawable/" + "icon_15", null, getActivity().getPackageName()));
                        }
                        // Matching is on the whole string, so "light snow" or "snow showers" do
                        // not match this check; each must equal its own label, ignoring case.
                        if (response.body().getQuery().getResults().getChannel().getItem().getForecast().get(i).getText().equalsIgnoreCase("snow")) {
                            icons.add(getActivity().getResources().getIdentifier("drawable/" + "icon_16", null, getActivity().getPackageName()));
                        }
                        if (response.body().getQuery().getResults().getChannel().getItem().getForecast().get(i).getText().equalsIgnoreCase("hail")) {
                            icons.add(getActivity().getResources().getIdentifier("drawable/" + "icon_17", null, getActivity().getPackageName()));
                        }
                        if (response.body().getQuery().getResults().getChannel().getItem().getForecast().get(i).getText().equalsIgnoreCase("sleet")) {
                            icons.add(getActivity().getResources().getIdentifier("drawable/" + "icon_18", null, getActivity().getPackageName()));
                        }
                        if (response.body().getQuery().getResults().getChannel().getItem().getForecast().get(i).getText().equalsIgnoreCase("dust")) {
                            icons.add(getActivity().getResources().getIdentifier("drawable/" + "icon_19", null, getActivity().getPackageName()));
                        }
                        if (response.body().getQuery().getResults().getChannel().getItem().getForecast().get(i).getText().equalsIgnoreCase("foggy")) {
                            icons.add(getActivity().getResources().getIdentifier("drawable/" + "icon_20", null, getActivity().getPackageName()));
                        }
                        if (response.body().getQuery().getResults().getChannel().getItem().getForecast().get(i).getText().equalsIgnoreCase("haze")) {
                            icons.add(getActivity().getResources().getIdentifier("drawable/" + "icon_21", null, getActivity().getPackageName()));
                        }
                        if (response.body().getQuery().getResults().getChannel().getItem().getForecast().get(i).getText().equalsIgnoreCase("smoky")) {
                            icons.add(getActivity().getResources().getIdentifier("drawable/" + "icon_22", null, getActivity().getPackageName()));
                        }
                        if (response.body().getQuery().getResults().getChannel().getItem().getForecast().get(i).getText().equalsIgnoreCase("blustery")) {
                            icons.add(getActivity().getResources().getIdentifier("drawable/" + "icon_23", null, getActivity().getPackageName()));
                        }
                        if (response.body().getQuery().getResults().getChannel().getItem().getForecast().get(i).getText().equalsIgnoreCase("windy")) {
                            icons.add(getActivity().getResources().getIdentifier("drawable/" + "icon_24", null, getActivity().getPackageName()));
                        }
                        if (response.body().getQuery().getResults().getChannel().getItem().getForecast().get(i).getText().equalsIgnoreCase("cold")) {
                            icons.add(getActivity().getResources().getIdentifier("drawable/" + "icon_25", null, getActivity().getPackageName()));
                        }
                        if (response.body().getQuery().getResults().getChannel().getItem().getForecast().get(i).getText().equalsIgnoreCase("cloudy")) {
                            icons.add(getActivity().getResources().getIdentifier("drawable/" + "icon_26", null, getActivity().getPackageName()));
                        }
                        if (response.body().getQuery().getResults().getChannel().getItem().getForecast().get(i).getText().equalsIgnoreCase("mostly cloudy (night)")) {
                            icons.add(getActivity().getResources().getIdentifier("drawable/" + "icon_27", null, getActivity().getPackageName()));
                        }
                        if (response.body().getQuery().getResults().getChannel().getItem().getForecast().get(i).getText().equalsIgnoreCase("mostly cloudy (day)")) {
                            icons.add(getActivity().getResources().getIdentifier("drawable/" + "icon_28", null, getActivity().getPackageName()));
                        }
                        if (response.body().getQuery().getResults().getChannel().getItem().getForecast().get(i).getText().equalsIgnoreCase("partly cloudy (night)")) {
                            icons.add(getActivity().getResources().getIdentifier("drawable/" + "icon_29", null, getActivity().getPackageName()));
                        }
                        if (response.body().getQuery().getResults().getChannel().getItem().getForecast().get(i).getText().equalsIgnoreCase("partly cloudy (day)")) {
                            icons.add(getActivity().getResources().getIdentifier("drawable/" + "icon_30", null, getActivity().getPackageName()));
                        }
                        if (response.body().getQuery().getResults().getChannel().getItem().getForecast().get(i).getText().equalsIgnoreCase("clear (night)")) {
                            icons.add(getActivity().getResources().getIdentifier("drawable/" + "icon_31", null, getActivity().getPackageName()));
                        }
                        // "sunny" and "Mostly Sunny" both resolve to icon_32, and "partly cloudy"
                        // without a day or night suffix resolves to icon_26, the same as "cloudy".
                        if (response.body().getQuery().getResults().getChannel().getItem().getForecast().get(i).getText().equalsIgnoreCase("sunny")) {
                            icons.add(getActivity().getResources().getIdentifier("drawable/" + "icon_32", null, getActivity().getPackageName()));
                        }
                        if (response.body().getQuery().getResults().getChannel().getItem().getForecast().get(i).getText().equalsIgnoreCase("Mostly Sunny")) {
                            icons.add(getActivity().getResources().getIdentifier("drawable/" + "icon_32", null, getActivity().getPackageName()));
                        }
                        if (response.body().getQuery().getResults().getChannel().getItem().getForecast().get(i).getText().equalsIgnoreCase("fair (night)")) {
                            icons.add(getActivity().getResources().getIdentifier("drawable/" + "icon_33", null, getActivity().getPackageName()));
                        }
                        if (response.body().getQuery().getResults().getChannel().getItem().getForecast().get(i).getText().equalsIgnoreCase("fair (day)")) {
                            icons.add(getActivity().getResources().getIdentifier("drawable/" + "icon_34", null, getActivity().getPackageName()));
                        }
                        if (response.body().getQuery().getResults().getChannel().getItem().getForecast().get(i).getText().equalsIgnoreCase("mixed rain and hail")) {
                            icons.add(getActivity().getResources().getIdentifier("drawable/" + "icon_35", null, getActivity().getPackageName()));
                        }
                        if (response.body().getQuery().getResults().getChannel().getItem().getForecast().get(i).getText().equalsIgnoreCase("hot")) {
                            icons.add(getActivity().getResources().getIdentifier("drawable/" + "icon_36", null, getActivity().getPackageName()));
                        }
                        if (response.body().getQuery().getResults().getChannel().getItem().getForecast().get(i).getText().equalsIgnoreCase("isolated thunderstorms")) {
                            icons.add(getActivity().getResources().getIdentifier("drawable/" + "icon_37", null, getActivity().getPackageName()));
                        }
                        if (response.body().getQuery().getResults().getChannel().getItem().getForecast().get(i).getText().equalsIgnoreCase("scattered thunderstorms")) {
                            icons.add(getActivity().getResources().getIdentifier("drawable/" + "icon_38", null, getActivity().getPackageName()));
                        }
                        if (response.body().getQuery().getResults().getChannel().getItem().getForecast().get(i).getText().equalsIgnoreCase("scattered thunderstorms")) {
                            icons.add(getActivity().getResources().getIdentifier("drawable/" + "icon_39", null, getActivity().getPackageName()));
                        }
                        if (response.body().getQuery().getResults().getChannel().getItem().getForecast().get(i).getText().equalsIgnoreCase("scattered showers")) {
                            icons.add(getActivity().getResources().getIdentifier("drawable/" + "icon_40", null, getActivity().getPackageName()));
                        }
                        if (response.body().getQuery().getResults().getChannel().getItem().getForecast().get(i).getText().equalsIgnoreCase("heavy snow")) {
                            icons.add(getActivity().getResources().getIdentifier("drawable/" + "icon_41", null, getActivity().getPackageName()));
                        }
                        if (response.body().getQuery().getResults().getChannel().getItem().getForecast().get(i).getText().equalsIgnoreCase("scattered snow showers")) {
                            icons.add(getActivity().getResources().getIdentifier("drawable/" + "icon_42", null, getActivity().getPackageName()));
                        }
                        if (response.body().getQuery().getResults().getChannel().getItem().getForecast().get(i).getText().equalsIgnoreCase("heavy snow")) {
                            icons.add(getActivity().getResources().getIdentifier("drawable/" + "icon_43", null, getActivity().getPackageName()));
                        }
                        if (response.body().getQuery().getResults().getChannel().getItem().getForecast().get(i).getText().equalsIgnoreCase("partly cloudy")) {
                            icons.add(getActivity().getResources().getIdentifier("drawable/" + "icon_26", null, getActivity().getPackageName()));
                        }
                        if (response.body().getQuery().getResults().getChannel().getItem().getForecast().get(i).getText().equalsIgnoreCase("thundershowers")) {
                            icons.add(getActivity().getResources().getIdentifier("drawable/" + "icon_45", null, getActivity().getPackageName()));
                        }
                        if (response.body().getQuery().getResults().getChannel().getItem().getForecast().get(i).getText().equalsIgnoreCase("snow showers")) {
                            icons.add(getActivity().getResources().getIdentifier("drawable/" + "icon_46", null, getActivity().getPackageName()));
                        }
                        if (response.body().getQuery().getResults().getChannel().getItem().getForecast().get(i).getText().equalsIgnoreCase("isolated thundershowers")) {
                            icons.add(getActivity().getResources().getIdentifier("drawable/" + "icon_47", null, getActivity().getPackageName()));
                        }
                        // "not available" is mapped explicitly to icon_44, the same resource the
                        // fallback below adds for unknown text.
                        if (response.body().getQuery().getResults().getChannel().getItem().getForecast().get(i).getText().equalsIgnoreCase("not available")) {
                            icons.add(getActivity().getResources().getIdentifier("drawable/" + "icon_44", null, getActivity().getPackageName()));
                        }
                        while (icons.size() > i + 1) icons.remove(icons.size() - 1);
                        // Before this day's checks, icons holds exactly i entries. For example, at
                        // i = 2, "scattered thunderstorms" adds icon_38 and icon_39, making the
                        // size 4, and the trim loop cuts it back to 3. A text such as "rain" adds
                        // nothing, so the size stays 2 and icon_44 is added here.
                        if (icons.size() == i) icons.add(getActivity().getResources().getIdentifier("drawable/" + "icon_44", null, getActivity().getPackageName()));

                        // Logs each day's text. The code on the next line comes from the channel's
                        // current condition, so the same value is logged on every iteration.
                        Log.e("Name-->", response.body().getQuery().getResults().getChannel().getItem().getForecast().get(i).getText());
                        Log.e("Number-->", response.body().getQuery().getResults().getChannel().getItem().getCondition().getCode());

                    }
                    // Reached only when every forecast day has been parsed without an exception.
                    ACCESS_LOCATION_ATTEMPTS = 0;
                    // The adapter gets lists that all have one entry per day, because the display
                    // only starts once the loop has finished.
                    initData();
                } catch (Exception e) {
                    // retry a limited number of times while the location is not yet resolved
                    if (ACCESS_LOCATION_ATTEMPTS < 7) {
                        // change() only enqueues a new request, and its callback also runs on the
                        // main thread, so the counter is incremented before the next response is
                        // handled. Counts 0 to 6 trigger a retry and 7 stops, giving at most 8
                        // requests in a row.
                        change();
                        ACCESS_LOCATION_ATTEMPTS++;

                    }
                }

            }

            // A network failure ends the fetch here without a retry. The lists keep whatever the
            // last parse left, or stay null if none has run yet.
            @Override
            public void onFailure(Call<Weather> call, Throwable t) {

            }

        });

    }


    /**
     * Builds a new slider adapter from days, dates, weather, temp and icons and replaces the
     * list's adapter. Humidity and wind are not displayed; only createSchedule reads them.
     */
    public void initData() {


        WeatherSliderAdapter adapter = new WeatherSliderAdapter(getActivity(), days, dates, weather, temp, icons);
        weatherList.setAdapter(adapter);


    }

    @Override
    public void onDestroyView() {
        try {
            Fragment fragment = getParentFragment();
            // A nested fragment must be removed through its parent's child manager; a top-level
            // one is removed through the activity's manager.
            FragmentManager fragmentManager = (fragment != null) ? fragment.getChildFragmentManager() : getActivity().getSupportFragmentManager();
            // commitAllowingStateLoss avoids an exception when the activity has already saved its
            // state. Any error from the removal is dropped so the rest of the teardown still runs.
            fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
        } catch (Exception e) {

        }
        // A save still running must not leave its dialog on the activity this view goes with.
        if (pDialog != null) pDialog.dismiss();
        super.onDestroyView();

    }

    /**
     * The checks are separate ifs, but the ids are distinct, so a click matches at most one
     * branch.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.relSelDateTime) {
            toggle_contents(v);
        }

        if (v.getId() == R.id.linDate) {

            Date currentDate = new Date();
            Calendar cal = Calendar.getInstance();
            Calendar end_cal = Calendar.getInstance();
            cal.setTime(currentDate);
            // The date wheel is limited to a window from now to 150 days ahead, which is
            // 12,960,000,000 ms added to the current time.
            end_cal.setTime(new Date(currentDate.getTime() + TimeUnit.DAYS.toMillis(150)));
            Date currentDateTime = cal.getTime();
            Date endDateTime = end_cal.getTime();
            singleBuilder = new SingleDateAndTimePickerDialog.Builder(getActivity())
                    .bottomSheet()
                    .curved()
                    .titleTextColor(Color.BLACK).backgroundColor(Color.WHITE).mainColor(Color.BLACK)
                    .minDateRange(currentDateTime)
                    .maxDateRange(endDateTime)
                    .displayHours(false).displayMinutes(false).displayDays(true).mustBeOnFuture()
                    .displayListener(new SingleDateAndTimePickerDialog.DisplayListener() {
                        @Override
                        public void onDisplayed(SingleDateAndTimePicker picker) {
                        }
                    }).title(mContext.getResources().getString(R.string.select_date)).listener(new SingleDateAndTimePickerDialog.Listener() {
                        @Override
                        public void onDateSelected(Date date) {
                            // Only the day is shown, in MM-dd-yyyy form. The full Date is kept in
                            // matchDates for the forecast lookup in createSchedule.
                            txtDate.setText(simpleDateFormat.format(date));
                            matchDates = date;
                        }
                    });
            singleBuilder.display();
        }


        if (v.getId() == R.id.linTime) {

            // Both fields are set from the current clock, so the wheel opens on the present hour
            // and minute.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, Calendar.getInstance().getTime().getHours());
            cal.set(Calendar.MINUTE, Calendar.getInstance().getTime().getMinutes());
            Date currentDateTime = cal.getTime();
            singleBuilder = new SingleDateAndTimePickerDialog.Builder(getActivity())
                    .bottomSheet()
                    .curved()
                    .defaultDate(currentDateTime)
                    .titleTextColor(Color.BLACK).backgroundColor(Color.WHITE).mainColor(Color.BLACK)
                    .displayHours(true).displayMinutes(true).displayDays(false)
                    .displayListener(new SingleDateAndTimePickerDialog.DisplayListener() {
                        @Override
                        public void onDisplayed(SingleDateAndTimePicker picker) {
                        }
                    }).title(mContext.getResources().getString(R.string.select_time)).listener(new SingleDateAndTimePickerDialog.Listener() {
                        @Override
                        public void onDateSelected(Date date) {
                            // Only the formatted text is kept. validate() later joins it with the
                            // date text to rebuild the full start moment.
                            txtTime.setText(simpleTimeFormat.format(date));
                        }
                    });
            singleBuilder.display();

        }

        if (v.getId() == R.id.btnSetUp) {

            // createSchedule reads the date, time and spinner without checking them again, so it
            // must only run after validate() returns true.
            if (validate()) {
                createSchedule();
            }
        }

        // Requires the host activity to be HeloFitDashBoardNew; any other host makes this cast
        // throw.
        if (v.getId() == R.id.btnAchieve) {
            ((HeloFitDashBoardNew) getActivity()).achievedListFragment();
        }
    }

    public void showSnackbar(String message) {
        // Anchored to the schedule layout, so the message appears at the bottom of this screen.
        Snackbar.make(laySchedule, message, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Checks date, time, that the moment lies in the future, and session type, in that order. The
     * first failure shows its message, focuses the field and returns false.
     */
    private boolean validate() {

        // Compares the shown text with the literal placeholder words, so this only detects an
        // unpicked field while the label text is exactly "Date" or "Time".
        if (txtDate.getText().toString().equals("Date")) {
            showSnackbar(getResources().getString(R.string.pl_select_start_date));
            txtDate.requestFocus();
            return false;
        } else if (txtTime.getText().toString().equals("Time")) {
            showSnackbar(getResources().getString(R.string.pl_select_start_time));
            txtTime.requestFocus();
            return false;
        } else {

            if (!txtTime.getText().toString().equals("Time")) {

                // These patterns use the default locale, like the display formats, so the text
                // written by the pickers parses back with the same month and AM/PM names.
                SimpleDateFormat sdfs = new SimpleDateFormat("hh:mm a");
                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
                SimpleDateFormat sdfSS = new SimpleDateFormat("MM-dd-yyyy hh:mm a");
                Date current = null;
                try {
                    // The date text in MM-dd-yyyy form, a space, and the time in hh:mm a form
                    // together match the combined pattern exactly.
                    current = sdfSS.parse(txtDate.getText().toString() + " " + txtTime.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }


                Log.e("Before-->", sdfSS.format(current.getTime()) + "--" + sdfSS.format(new Date(System.currentTimeMillis()).getTime()));
                // Positive when the start lies ahead of now. For example, a time 30 minutes in the
                // past gives -1,800,000 ms, which is -1800 s, and is rejected. A minute that has
                // already begun counts as past, because its parsed seconds are 0.
                long millis = current.getTime() - new Date(System.currentTimeMillis()).getTime();
                long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
                Log.e("Form-|-|->", millis + " " + seconds);

                long elapsedHours = seconds / (60 * 60 * 1000);
                long elapsedMinutes = seconds / (60 * 1000);
                // Any negative millis is rejected here, including -1 to -999 ms, which truncate to
                // 0 seconds.
                if (millis < 0 || seconds < 0) {
                    showSnackbar(getResources().getString(R.string.start_time_should_after));
                    txtTime.requestFocus();
                    return false;

                }

            }

            // Compares the selected label with the prompt text. performClick() opens the dropdown
            // so the user can pick a type right away.
            if (txtSessionType.getSelectedItem().equals("Session Type")) {
                showSnackbar(getResources().getString(R.string.pl_select_session_type));
                txtSessionType.requestFocus();
                txtSessionType.performClick();
                return false;


            }

        }
        // Reached only when every check above has passed.
        return true;
    }

    /**
     * Builds a RequestSchedule from the stored user id, the saved location, the picked day's
     * forecast values when available, and the form fields, then posts it asynchronously. A success
     * resets the form and refreshes the schedule list.
     */
    public void createSchedule() {
        // Blocks the screen until the request finishes. It is dismissed in onResponse, in
        // onFailure, and in the catch below if building the request throws.
        pDialog = ProgressDialog.show(getContext(), "", getResources().getString(R.string.please_wait), true);
        pDialog.setCancelable(false);
        try {
            retrofit = retrofitObject.getInstance();
            retroJson = retrofit.create(RetroJson.class);

            // Falls back to "0" when no user id has been stored.
            heloId = SafePreferences.getInstance().getStringFromSecurePref("UserIDHelo", "0");

            // The city is read from the "Location" preferences and left out of the request when it
            // is "NA", the default, or empty.
            String loc = getActivity().getApplicationContext().getSharedPreferences("Location", Context.MODE_MULTI_PROCESS).getString("current_location", "NA");
            RequestSchedule requestSchedule = new RequestSchedule();

            if (!loc.equalsIgnoreCase("NA") && !loc.equalsIgnoreCase("")) {

                requestSchedule.setCity(loc);

            }
            if (matchDates != null) {

                // The picked date is formatted as "dd MMM yyyy" in the default locale. The lookup
                // only succeeds when the forecast's date strings are in exactly that form.
                String pickedDate = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(matchDates);
                Log.e("matchDate---->", pickedDate);

                // dates is null until the first successful forecast parse, so the lookup is skipped
                // before that.
                if (dates != null && dates.size() > 0) {
                    // indexOf returns the first equal entry, or -1 when the day is outside the
                    // forecast. In that case no weather fields are set and the request is sent
                    // without them.
                    datePos = dates.indexOf(pickedDate);
                    if (datePos != -1) {
                        // The same index selects matching entries because change() fills all these
                        // lists once per forecast day, in the same order.
                        requestSchedule.setHumidity(humidity.get(datePos));
                        requestSchedule.setWind_speed(wind.get(datePos));
                        requestSchedule.setTemperature(temp.get(datePos));
                        requestSchedule.setAtmosphere(weather.get(datePos));
                    }
                }

            }

            requestSchedule.setHelo_user_id(heloId);

            // The spinner label is mapped to the server's session constant, ignoring case. A label
            // matching none of the three leaves sessionType as it was.
            if (txtSessionType.getSelectedItem().toString().equalsIgnoreCase("Fast walk")) {
                sessionType = "FAST_WALK";
            } else if (txtSessionType.getSelectedItem().toString().equalsIgnoreCase("Workout")) {
                sessionType = "WORKOUT";

            } else if (txtSessionType.getSelectedItem().toString().equalsIgnoreCase("Running")) {
                sessionType = "RUNNING";

            }

            requestSchedule.setSession_type(sessionType);
            // Start date and time are sent as the displayed text, MM-dd-yyyy and hh:mm a, not as
            // the Date objects.
            requestSchedule.setStart_date(txtDate.getText().toString());
            requestSchedule.setStart_time(txtTime.getText().toString());

            Call<JsonObject> call = retroJson.createScheduleSession(requestSchedule);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // The dialog is dismissed before parsing, so it closes even if reading the
                    // body throws.
                    pDialog.dismiss();

                    try {
                        // Retrofit fills body() only for successful HTTP codes, and errorBody()
                        // only for unsuccessful ones, so at most one of these two blocks runs.
                        if (response.body() != null) {

                            JSONObject createScheduleSession = new JSONObject(response.body().toString());

                            // Only a "SUCCESS" status changes the screen; any other status in a
                            // successful body shows nothing.
                            if (createScheduleSession.getString("statusMessage").equalsIgnoreCase("SUCCESS")) {
                                Toast.makeText(getActivity(), createScheduleSession.getString("uiMessage"), Toast.LENGTH_LONG).show();

                                // Returns the form to its starting state: placeholder texts,
                                // prompt item selected, and panel collapsed with its down arrow.
                                txtDate.setText(mContext.getResources().getString(R.string.date));
                                txtTime.setText(mContext.getResources().getString(R.string.time));
                                txtSessionType.setSelection(0);
                                linSelDateCollapse.setVisibility(View.GONE);
                                imgSelDate.setBackgroundResource(R.drawable.ic_down);
                                // Tells the schedule list to reload so the new session appears in
                                // the pager pages.
                                ScheduleListFragment.getListOfSchedule();
                            }

                        }

                        if (response.errorBody() != null) {

                            // The error body is read as a string, which can throw IOException, and
                            // parsed for its uiMessage.
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            Toast.makeText(getActivity(), jObjError.getString("uiMessage"), Toast.LENGTH_LONG).show();

                        }
                    } catch (JSONException e) {
                        // Parse, null and read failures are only printed, so the user sees no
                        // message in those cases.
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Called on network or conversion failure. A generic failure toast is shown.
                    pDialog.dismiss();
                    t.printStackTrace();
                    Toast.makeText(getActivity(), mContext.getResources().getString(R.string.failed),
                            Toast.LENGTH_LONG).show();

                }

            });

        } catch (Throwable e) {
            // Catches anything thrown while building or enqueuing the request, so the blocking
            // dialog does not stay on screen.
            pDialog.dismiss();
            e.printStackTrace();


        }

    }

    /**
     * Closes any open picker when the screen pauses, so no bottom sheet outlives the visible
     * fragment.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (singleBuilder != null) {
            singleBuilder.dismiss();
        }
        if (doubleBuilder != null) {
            doubleBuilder.dismiss();
        }
    }


}
