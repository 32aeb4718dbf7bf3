/*
 * Fills a list with one row per schedule entry, showing its date, session type, start time,
 * weather text and temperature, with the scheduled-session panel shown and the invitation panel
 * hidden. getView inflates or reuses a row and rewrites the start date from month-day-year into a
 * short weekday form when it parses. It also wires four actions to the row. Tapping the row stores
 * the position and tab name in Constants and opens the session screen through the dashboard
 * activity. The delete icon goes through ScheduleListFragment, the invite icon stores the schedule
 * id in Constants first, and the share icon sends a link built from the stored user id and the
 * schedule id.
 */
package com.braveto.helofit.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braveto.connector.SafePreferences;
import com.braveto.helofit.R;
import com.braveto.helofit.activity.HeloFitDashBoardNew;
import com.braveto.helofit.fragments.ScheduleListFragment;
import com.braveto.helofit.model.ListOfScheduleDetail;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ScheduleBottomAdapter extends BaseAdapter {

    private Context context;
    private String rolID, resId, status, empId, dateTime;
    private int icons[], extra[];
    private ArrayList<ListOfScheduleDetail> headerList;
    private LayoutInflater inflater;
    private int selectedPosition = 0, mSelectedItem, mPos;
    private Date date;

    /**
     * Keeps the caller's list by reference, so each getView reads its current contents.
     */
    public ScheduleBottomAdapter(Context context, ArrayList<ListOfScheduleDetail> headerList) {
        this.context = context;
        this.headerList = headerList;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view draws no rows instead of failing.
        if (null != headerList) {
            return headerList.size();
        } else {
            return 0;
        }
    }

    public void setSelectedItem(int selection) {
        mSelectedItem = selection;
    }

    @Override
    public Object getItem(int position) {
        // A position outside the list throws IndexOutOfBoundsException, and a null list throws
        // NullPointerException here even though getCount treats it as empty.
        return headerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View row;
        // The inflater is fetched on the first bind and reused for every later row.
        if (inflater == null)
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled view keeps the text and listeners of its last item, so every widget below is
        // set again for this position.
        if (convertView == null)
            row = inflater.inflate(R.layout.layout_schedule_bottom_list_item, null);
        else
            row = convertView;

        ImageView imgWeather = (ImageView) row.findViewById(R.id.imgWeather);
        imgWeather.setBackgroundResource(R.drawable.cloud);

        ImageView imgDelete = (ImageView) row.findViewById(R.id.imgDelete);
        ImageView imgShare = (ImageView) row.findViewById(R.id.imgShare);
        ImageView inviteFriend = (ImageView) row.findViewById(R.id.invite_friend);

        TextView txtDate = (TextView) row.findViewById(R.id.txtDate);

        // reset values left over from the previously bound row
        date = null;
        dateTime = null;
        String oldDateString = headerList.get(position).getStartDate();
        // The start date must be two-digit month, day and four-digit year joined by dashes; any
        // other shape throws ParseException, which is logged and leaves date null.
        SimpleDateFormat oldSdf = new SimpleDateFormat("MM-dd-yyyy");
        try {
            date = oldSdf.parse(oldDateString);
        } catch (ParseException ex) {
            Log.e("Exception", ex.toString(), ex);
        }
        // Formats as abbreviated weekday, abbreviated month and day without a leading zero, in the
        // device's default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM d");
        if (date != null) {
            try {
                dateTime = dateFormat.format(date);
                System.out.println("Current Date Time : " + dateTime);
            } catch (Exception ex) {
                Log.e("Exception", ex.toString(), ex);
            }
        }

        // Falls back to the raw start-date string when parsing or formatting failed, so the row is
        // never left showing the date of a recycled item.
        if (dateTime != null && !dateTime.isEmpty()) {
            txtDate.setText(dateTime);
        } else {
            txtDate.setText(headerList.get(position).getStartDate());
        }

        TextView txtSessionType = (TextView) row.findViewById(R.id.txtSessionType);
        txtSessionType.setText(headerList.get(position).getSessionType());

        TextView txtTime = (TextView) row.findViewById(R.id.txtTime);
        txtTime.setText(headerList.get(position).getStartTime());

        TextView txtWeather = (TextView) row.findViewById(R.id.txtWeather);
        txtWeather.setText(headerList.get(position).getAtmosphere());

        TextView txtTemp = (TextView) row.findViewById(R.id.txtTemp);
        txtTemp.setText(headerList.get(position).getTemperature());

        LinearLayout linIfSchedule = (LinearLayout) row.findViewById(R.id.linIfSchedule);
        // This layout also serves the invitation list, so both panels are set on every bind.
        linIfSchedule.setVisibility(View.VISIBLE);

        Util.applyTypeFace(txtDate, txtSessionType, txtTemp, txtTime, txtWeather);

        LinearLayout linIfInvite = (LinearLayout) row.findViewById(R.id.linIfInvite);
        linIfInvite.setVisibility(View.GONE);

        LinearLayout linMainAll = (LinearLayout) row.findViewById(R.id.linMainAll);
        linMainAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Static fields carry the choice to the next screen; the cast below throws
                // ClassCastException unless the adapter's context is a HeloFitDashBoardNew.
                Constants.POS_SCHEDULE = position;
                Constants.FROM_TAB = "Created";

                ((HeloFitDashBoardNew) context).futureSessionFragment();

            }
        });

        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes by the schedule id of the item at this row's position, through a static
                // method of ScheduleListFragment.
                ScheduleListFragment.deleteSchedule(headerList.get(position).getScheduleId());
            }
        });

        inviteFriend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Constants.SCHEDULE_ID_FOR_WALL = 0;

                // The schedule id is a string; a non-numeric value throws NumberFormatException,
                // leaving the field at the 0 set above and the invite screen unopened.
                Constants.SCHEDULE_ID_FOR_WALL = Integer.parseInt(headerList.get(position).getScheduleId());
                ((HeloFitDashBoardNew) context).inviteUsersDirectFragment();
            }
        });
        imgShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String userID = null;
                try {
                    // Default "0" is returned when no id is stored; if the read throws, userID
                    // stays null and nothing is shared.
                    userID = SafePreferences.getInstance().getStringFromSecurePref("UserIDHelo", "0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (userID != null) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "https://connector.sessions.example/helofitpro_share_session.php?helo_user_id="
                            + userID + "&schedule_id=" + headerList.get(position).getScheduleId());
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out this site!");

                    // A chooser lets the user pick which app receives the plain-text link.
                    context.startActivity(Intent.createChooser(shareIntent, "Share"));
                }
            }
        });

        return row;

    }


}
