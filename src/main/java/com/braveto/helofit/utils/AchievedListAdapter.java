/*
 * Binds a list of completed schedule entries to rows of layout_schedule_bottom_list_item. Each row
 * shows a session type label, the start date reformatted, start time, atmosphere, temperature or
 * NA, and a fixed completed status. Tapping a row stores its position in
 * Constants.POS_SCHEDULE_ACHIEVE and asks the hosting HeloFitDashBoardNew to show the achieved
 * session. Tapping the delete icon passes that row's schedule id to
 * AchievedListFragment.deleteSchedule. The list is held by reference, so changes made to it
 * elsewhere show up when rows are next bound.
 */
package com.braveto.helofit.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braveto.helofit.R;
import com.braveto.helofit.activity.HeloFitDashBoardNew;
import com.braveto.helofit.fragments.AchievedListFragment;
import com.braveto.helofit.model.ListOfScheduleDetail;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import retrofit2.Retrofit;

public class AchievedListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ListOfScheduleDetail> headerList;
    private LayoutInflater inflater;
    /**
     * date and dateTime are shared by every getView call rather than local to one row, which is
     * why getView resets them before parsing.
     */
    private Date date;
    private int[] icons;
    private String dateTime;
    private String status;
    private int[] extra;
    private RetrofitObject retrofitObject;
    private Retrofit retrofit;
    private RetroJson retroJson;
    private String rolID;
    private String heloId;
    private String empId;
    private String resId;
    private int selectedPosition = 0;
    private int mSelectedItem;
    private int mPos;


    /**
     * Only the context and the list are used later. The context must be a HeloFitDashBoardNew,
     * because the row click handler casts it to that type.
     */
    public AchievedListAdapter(Context context, ArrayList<ListOfScheduleDetail> headerList) {
        this.context = context;
        this.headerList = headerList;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        // A null list counts as empty here, but getItem and getView read the list directly and so
        // assume it is non-null.
        return headerList != null ? headerList.size() : 0;
    }

    public void setSelectedItem(int selectedItem) {
        mSelectedItem = selectedItem;
    }

    @Override
    public Object getItem(int position) {
        return headerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so an id does not stay with its entry if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // The inflater is fetched from the context once and reused for every later row.
        if (inflater == null)
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled view is reused as it is. Every child touched below is reassigned on each
        // call, so no text, visibility or listener carries over from the row it showed before.
        if (view == null)
            view = inflater.inflate(R.layout.layout_schedule_bottom_list_item, null);
        ImageView imgWeather = (ImageView) view.findViewById(R.id.imgWeather);
        imgWeather.setBackgroundResource(R.drawable.cloud);
        final ImageView imgDeletes = (ImageView) view.findViewById(R.id.imgDeletes);
        TextView txtSessionType = (TextView) view.findViewById(R.id.txtSessionType);
        // The session type must be non-null. FAST_WALK and RUNNING, matched in any letter case,
        // get their own labels; every other value gets the workouts label.
        String type = headerList.get(position).getSessionType();
        if (type.equalsIgnoreCase("FAST_WALK")) {
            txtSessionType.setText(context.getResources().getString(R.string.fastwalk));
        } else if (type.equalsIgnoreCase("RUNNING")) {
            txtSessionType.setText(context.getResources().getString(R.string.running));
        } else {
            txtSessionType.setText(context.getResources().getString(R.string.workouts));
        }
        String old = headerList.get(position).getStartDate();
        // Start dates must match MM-dd-yyyy to be shown as "EEE, MMM d". A parse failure or a missing date is only
        // logged and the row is still built, with no date.
        SimpleDateFormat inputFormat = new SimpleDateFormat("MM-dd-yyyy");
        // Without this reset, a row whose date fails to parse would show the previous row's
        // formatted date.
        date = null;
        dateTime = null;
        try {
            date = inputFormat.parse(old);
        } catch (ParseException | NullPointerException e) {
            android.util.Log.e("Exception", e.toString(), e);
        }

        SimpleDateFormat outputFormat = new SimpleDateFormat("EEE, MMM d");
        if (date != null) {
            try {
                dateTime = outputFormat.format(date);
                System.out.println("Current Date Time : " + dateTime);

            } catch (Exception e) {
                android.util.Log.e("Exception", e.toString(), e);

            }
        }
        TextView txtDate = (TextView) view.findViewById(R.id.txtDate);
        // When no date was produced, dateTime is null and the date field shows empty.
        txtDate.setText(dateTime);

        TextView txtTime = (TextView) view.findViewById(R.id.txtTime);
        txtTime.setText(headerList.get(position).getStartTime());

        TextView txtWeather = (TextView) view.findViewById(R.id.txtWeather);
        txtWeather.setText(headerList.get(position).getAtmosphere());

        TextView txtTemp = (TextView) view.findViewById(R.id.txtTemp);
        // Both a null and an empty temperature show NA.
        if (headerList.get(position).getTemperature() != null && !headerList.get(position).getTemperature().equalsIgnoreCase("")) {
            txtTemp.setText(headerList.get(position).getTemperature());
        } else
            txtTemp.setText("NA");

        TextView txtStatusVal = (TextView) view.findViewById(R.id.txtStatusVal);
        txtStatusVal.setText(context.getResources().getString(R.string.completed));

        LinearLayout linIfSchedule = (LinearLayout) view.findViewById(R.id.linIfSchedule);
        LinearLayout linIfInvite = (LinearLayout) view.findViewById(R.id.linIfInvite);

        // Completed rows always show the invite block and hide the schedule block.
        linIfSchedule.setVisibility(View.GONE);
        linIfInvite.setVisibility(View.VISIBLE);

        LinearLayout linMainAll = (LinearLayout) view.findViewById(R.id.linMainAll);
        linMainAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the final parameter captured when the row was bound, so a tap
                // reports the row's index from that binding.
                Constants.POS_SCHEDULE_ACHIEVE = position;
                ((HeloFitDashBoardNew) context).achievedSessionFragment();
            }
        });

        imgDeletes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The schedule id is looked up in the list when the icon is tapped, not when the
                // row was bound.
                AchievedListFragment.deleteSchedule(headerList.get(position).getScheduleId());
            }
        });


        return view;
    }


}
