/*
 * Fills a list with one row per schedule invitation received, showing the inviter's name, city,
 * start date and start time. Each row carries a hidden panel with accept and decline buttons.
 * Tapping a row toggles the panel for that position, found by tag in a list of panels collected as
 * rows are bound. Both buttons go through updateScheduleInvitation. It posts the new status with
 * the row's schedule and invitation ids through Retrofit behind a modal progress dialog, and on a
 * SUCCESS reply asks ScheduleNotificationsFragment to reload the invitations. The dialog, client,
 * service and user id live in static fields, so all instances of the adapter share them.
 */
package com.braveto.helofit.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.braveto.connector.SafePreferences;
import com.braveto.helofit.R;
import com.braveto.helofit.fragments.ScheduleNotificationsFragment;
import com.braveto.helofit.model.ScheduleInvitationListDetail;
import com.braveto.helofit.model.UpdateInvitationStatus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ScheduleNotificationsAdapter extends BaseAdapter {

    /**
     * Static and shared by every instance; each call to updateScheduleInvitation overwrites these.
     */
    private static String heloId;
    private static ProgressDialog pDialog;
    private static RetroJson retroJson;
    private static Retrofit retrofit;
    private static RetrofitObject retrofitObject;
    private Context context;
    /**
     * Grows by one entry per distinct row view and is never cleared.
     */
    private List<LinearLayout> linearLayouts;
    private String rolID, resId, status, empId;
    private int icons[], extra[], count;
    private ArrayList<ScheduleInvitationListDetail> headerList;
    private LayoutInflater inflater;
    private int selectedPosition = 0, mSelectedItem;
    private LinearLayout linLayHide;

    public ScheduleNotificationsAdapter(Context context, ArrayList<ScheduleInvitationListDetail> headerList) {
        // Collects the panel of every row view once; a recycled row's panel is not added again.
        linearLayouts = new LinkedList<>();
        this.context = context;
        // Keeps the caller's list by reference; getView and updateScheduleInvitation both index
        // it.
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
        // The position is the id, so ids shift when items are removed or reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View row;
        // The inflater is fetched on the first bind and kept.
        if (inflater == null)
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled view still shows its previous item, so every field below is set again for
        // this position.
        if (convertView == null)
            row = inflater.inflate(R.layout.layout_schedule_notification_list_item, null);
        else
            row = convertView;

        TextView txtName = (TextView) row.findViewById(R.id.txt_name);
        // First and last names are joined with no space between them, and a null part appears as
        // the text "null".
        txtName.setText(headerList.get(position).getInvitorFirstName() + headerList.get(position).getInvitorLastName());

        TextView txtCity = (TextView) row.findViewById(R.id.txt_city);
        txtCity.setText(headerList.get(position).getCity());

        TextView txtDate = (TextView) row.findViewById(R.id.txt_date);
        txtDate.setText(headerList.get(position).getStartDate());

        TextView txtTime = (TextView) row.findViewById(R.id.txt_time);
        txtTime.setText(headerList.get(position).getStartTime());

        LinearLayout linLayMain = (LinearLayout) row.findViewById(R.id.linLayMain);
        try {
            // The panel keeps R.id.linLayHide and carries its row's position as its tag, so a
            // recycled row finds it again. Collapsing every panel on a bind keeps rows closed by default.
            linLayHide = (LinearLayout) row.findViewById(R.id.linLayHide);
            linLayHide.setVisibility(View.GONE);
            linLayHide.setTag(position);
            if (!linearLayouts.contains(linLayHide))
                linearLayouts.add(linLayHide);
        } catch (NullPointerException npe) {
            // A layout without the panel leaves it null; the resulting exception is logged and the
            // row is bound without a panel.
            npe.printStackTrace();
        }

        Button btnAccept = (Button) row.findViewById(R.id.btn_accept);
        Button btnDecline = (Button) row.findViewById(R.id.btn_decline);

        // Applies the app typeface to the texts and both buttons on every bind, recycled rows
        // included.
        Util.applyTypeFace(txtName, txtCity, txtDate, txtTime, btnAccept, btnDecline);

        linLayMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every collected panel whose tag equals this position is toggled. A panel of a row
                // view that has scrolled away may still match; it is collapsed when bound again.
                for (LinearLayout panel : linearLayouts) {
                    // Boxes the position so equals compares it with the Integer tag; a panel with
                    // no tag never matches.
                    if (Integer.valueOf(position).equals(panel.getTag())) {
                        // isShown is true only when the panel, all its ancestors and the window
                        // are visible, so a panel whose row is detached counts as hidden and is
                        // set to VISIBLE.
                        if (panel.isShown()) {
                            panel.setVisibility(View.GONE);
                        } else {
                            panel.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time chooses the invitation, so the list must not
                // change between bind and tap.
                updateScheduleInvitation(position, "ACCEPTED");
            }
        });
        btnDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateScheduleInvitation(position, "REJECTED");
            }
        });
        return row;

    }

    /**
     * Sends a new status for the invitation at this position in headerList; the buttons pass
     * ACCEPTED or REJECTED.
     */
    public void updateScheduleInvitation(final int position, String status) {

        // The dialog goes into the static field and cannot be cancelled by the user; onResponse,
        // onFailure or the catch below dismisses it.
        pDialog = ProgressDialog.show(context, "", "please wait...", true);
        pDialog.setCancelable(false);
        try {
            // The client and service are fetched again on every call and stored in the static
            // fields.
            retrofit = retrofitObject.getInstance();
            retroJson = retrofit.create(RetroJson.class);
            // Default "0" is returned when no user id is stored.
            heloId = SafePreferences.getInstance().getStringFromSecurePref("UserIDHelo", "0");
            UpdateInvitationStatus updateInvitationStatus = new UpdateInvitationStatus();
            updateInvitationStatus.setHelo_user_id(heloId);
            updateInvitationStatus.setSchedule_id(headerList.get(position).getScheduleId());
            updateInvitationStatus.setInvitation_id(headerList.get(position).getInvitation_id());
            updateInvitationStatus.setInvitation_status(status);
            // On Android, Retrofit runs the request off the main thread and delivers these
            // callbacks on it, so the dialog and toasts are touched directly.
            retroJson.updateScheduleInviatationStatus(updateInvitationStatus).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    pDialog.dismiss();
                    try {
                        JSONObject responseObject;
                        if (response.body() != null) {
                            // Reparses the Gson body with org.json to read statusMessage and
                            // uiMessage; a missing key throws JSONException.
                            responseObject = new JSONObject(response.body().toString());
                            String stsMsg = responseObject.getString("statusMessage");
                            // Only SUCCESS, in any letter case, shows the message and reloads the
                            // invitations; any other status shows nothing.
                            if (stsMsg.equalsIgnoreCase("SUCCESS")) {
                                Toast.makeText(context, responseObject.getString("uiMessage"), Toast.LENGTH_LONG).show();
                                ScheduleNotificationsFragment.getListOfInvitations();
                            }
                        }
                        // Only a response that carries an error body shows its uiMessage.
                        if (response.errorBody() != null) {
                            // The error body is the server's JSON object, parsed as-is.
                            responseObject = new JSONObject(response.errorBody().string());
                            Toast.makeText(context, responseObject.getString("uiMessage"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // Parse and read errors are only logged; the dialog was already dismissed
                        // at the start of onResponse.
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Network and conversion errors land here, and the throwable's text is shown
                    // to the user.
                    pDialog.dismiss();
                    t.printStackTrace();
                    Toast.makeText(context, "Failed -- " + t.toString(), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Throwable throwable) {
            // An error before the request is enqueued, such as a bad position, still closes the
            // dialog.
            pDialog.dismiss();
            throwable.printStackTrace();
        }
    }


}
