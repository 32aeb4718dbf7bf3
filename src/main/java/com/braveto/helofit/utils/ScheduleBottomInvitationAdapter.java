/*
 * Fills a list with one row per schedule the user was invited to, showing the raw start date,
 * session type, start time, weather, temperature and invitation status. Each row shows the
 * invitation panel and hides the scheduled-session panel. Tapping a row stores its position and
 * the tab name in Constants and opens the session screen through the dashboard activity. The
 * decline icon sends a REJECTED status through Retrofit behind a modal progress dialog, and a
 * SUCCESS reply makes ScheduleInvitationListFragment reload its list. The schedule and invitation
 * ids sent are read from Constants.INVITED_SCHEDULE at the row's position, so that list must line
 * up with the one given to this adapter.
 */
package com.braveto.helofit.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.braveto.connector.SafePreferences;
import com.braveto.helofit.R;
import com.braveto.helofit.activity.HeloFitDashBoardNew;
import com.braveto.helofit.fragments.ScheduleInvitationListFragment;
import com.braveto.helofit.model.ListOfScheduleDetail;
import com.braveto.helofit.model.UpdateInvitationStatus;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ScheduleBottomInvitationAdapter extends BaseAdapter {

    private Context context;
    private String rolID, resId, status, empId, heloId;
    private int icons[], extra[];
    private ArrayList<ListOfScheduleDetail> headerList;
    private LayoutInflater inflater;
    private int selectedPosition = 0, mSelectedItem, mPos;
    private RetroJson retroJson;
    private Retrofit retrofit;
    private RetrofitObject retrofitObject;

    /**
     * Keeps the caller's list by reference; each getView reads it as it is at that moment.
     */
    public ScheduleBottomInvitationAdapter(Context context, ArrayList<ListOfScheduleDetail> headerList) {
        this.context = context;
        this.headerList = headerList;
        this.icons = icons;

    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are drawn.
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
        // Throws IndexOutOfBoundsException for a position outside the list.
        return headerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so it does not follow an item that moves.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View row;
        // Fetched once on the first bind, then reused.
        if (inflater == null)
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled view still holds its previous item's text and listeners, so everything below
        // is reset for this position.
        if (convertView == null)
            row = inflater.inflate(R.layout.layout_schedule_bottom_list_item, null);
        else
            row = convertView;

        ImageView imgWeather = (ImageView) row.findViewById(R.id.imgWeather);
        imgWeather.setBackgroundResource(R.drawable.cloud);

        ImageView imgDeletes = (ImageView) row.findViewById(R.id.imgDeletes);

        TextView txtDate = (TextView) row.findViewById(R.id.txtDate);
        // The start date is shown exactly as stored, with no reformatting.
        txtDate.setText(headerList.get(position).getStartDate());

        TextView txtSessionType = (TextView) row.findViewById(R.id.txtSessionType);
        txtSessionType.setText(headerList.get(position).getSessionType());

        TextView txtTime = (TextView) row.findViewById(R.id.txtTime);
        txtTime.setText(headerList.get(position).getStartTime());

        TextView txtWeather = (TextView) row.findViewById(R.id.txtWeather);
        txtWeather.setText(headerList.get(position).getAtmosphere());

        TextView txtTemp = (TextView) row.findViewById(R.id.txtTemp);
        txtTemp.setText(headerList.get(position).getTemperature());

        TextView txtStatusVal = (TextView) row.findViewById(R.id.txtStatusVal);
        // Status text comes straight from the item, so its wording is whatever the server
        // returned.
        txtStatusVal.setText(headerList.get(position).getInvitationStatus());

        LinearLayout linIfSchedule = (LinearLayout) row.findViewById(R.id.linIfSchedule);
        // The layout is shared with the created-schedule list, so the panel choice is made on
        // every bind.
        linIfSchedule.setVisibility(View.GONE);

        LinearLayout linIfInvite = (LinearLayout) row.findViewById(R.id.linIfInvite);
        linIfInvite.setVisibility(View.VISIBLE);

        LinearLayout linMainAll = (LinearLayout) row.findViewById(R.id.linMainAll);
        linMainAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Static fields carry the position and the tab name to the next screen; the cast
                // requires the context to be a HeloFitDashBoardNew.
                Constants.POS_SCHEDULE = position;
                Constants.FROM_TAB = "Invitation";
                ((HeloFitDashBoardNew) context).futureSessionFragment();

            }
        });

        imgDeletes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog cannot be cancelled by the user, so it stays until onResponse,
                // onFailure or the catch below dismisses it.
                final ProgressDialog pDialogs = ProgressDialog.show(context, "", "please wait...", true);
                pDialogs.setCancelable(false);
                try {
                    // The client and service are fetched again on each tap and stored in this
                    // adapter's fields.
                    retrofit = retrofitObject.getInstance();
                    retroJson = retrofit.create(RetroJson.class);
                    // Default "0" is returned when no user id is stored.
                    heloId = SafePreferences.getInstance().getStringFromSecurePref("UserIDHelo", "0");
                    UpdateInvitationStatus updateInvitationStatus = new UpdateInvitationStatus();
                    updateInvitationStatus.setHelo_user_id(heloId);
                    // Indexes Constants.INVITED_SCHEDULE, not headerList; a position past its end
                    // throws and is caught below.
                    updateInvitationStatus.setSchedule_id(Constants.INVITED_SCHEDULE.get(position).getScheduleId());
                    updateInvitationStatus.setInvitation_id(Constants.INVITED_SCHEDULE.get(position).getInvitation_id());
                    updateInvitationStatus.setInvitation_status("REJECTED");
                    // On Android, Retrofit runs the request off the main thread and delivers these
                    // callbacks on it, so the dialog and toasts can be touched directly.
                    retroJson.updateScheduleInviatationStatus(updateInvitationStatus).enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            pDialogs.dismiss();
                            try {
                                JSONObject responseObject;
                                if (response.body() != null) {
                                    // The Gson body is turned back into text and reparsed with
                                    // org.json to read statusMessage and uiMessage; a missing key
                                    // throws JSONException.
                                    responseObject = new JSONObject(response.body().toString());
                                    String stsMsg = responseObject.getString("statusMessage");
                                    // Only SUCCESS, in any letter case, shows the message and
                                    // reloads the list; any other status shows nothing.
                                    if (stsMsg.equalsIgnoreCase("SUCCESS")) {
                                        Toast.makeText(context, responseObject.getString("uiMessage"), Toast.LENGTH_LONG).show();
                                        ScheduleInvitationListFragment.getListOfSchedule();
                                    }
                                }
                                // Only a response that carries an error body shows its uiMessage.
                                if (response.errorBody() != null) {
                                    // The error body is the server's JSON object, parsed as-is.
                                    responseObject = new JSONObject(response.errorBody().string());
                                    Toast.makeText(context, responseObject.getString("uiMessage"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                // Parse and read errors are only logged; the dialog was already
                                // dismissed at the start of onResponse.
                                e.printStackTrace();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            // Network errors and conversion errors land here; the throwable's text
                            // is shown to the user as is.
                            pDialogs.dismiss();
                            t.printStackTrace();
                            Toast.makeText(context, "Failed -- " + t.toString(), Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (Throwable throwable) {
                    // An error while building or enqueueing the request still closes the dialog,
                    // so the screen is not left blocked.
                    pDialogs.dismiss();
                    throwable.printStackTrace();
                }

            }
        });

        return row;

    }


}
