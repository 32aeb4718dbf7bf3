/*
 * Loads the user's schedule from the server and lists only the entries that carry an inviter id,
 * with a text shown instead when nothing qualifies or the request fails. The context, views and
 * Retrofit objects are static, so the static getListOfSchedule can be called without an instance,
 * working on the views from the latest onCreateView. Each successful response is also stored in
 * AppInstance.listOfSchedule, and the filtered entries go into Constants.INVITED_SCHEDULE, both
 * app-wide.
 */
package com.braveto.helofit.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.braveto.connector.SafePreferences;
import com.braveto.helofit.R;
import com.braveto.helofit.model.ListOfSchedule;
import com.braveto.helofit.utils.AppInstance;
import com.braveto.helofit.utils.Constants;
import com.braveto.helofit.utils.RetroJson;
import com.braveto.helofit.utils.RetrofitObject;
import com.braveto.helofit.utils.ScheduleBottomInvitationAdapter;
import com.braveto.helofit.utils.logging.LoggingManager;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ScheduleInvitationListFragment extends Fragment implements View.OnClickListener {

    private View mOriginalContentView;

    public ScheduleInvitationListFragment() {
    }

    /**
     * Set in each onCreateView and used when building the adapter; until then it is null.
     */
    public static Context mContext;
    private static TextView txtIsSchedule;
    private LinearLayout laySchedule;
    private static ListView listBottomItem;
    private static ProgressDialog pDialog;
    private static RetroJson retroJson;
    private static RetrofitObject retrofitObject;
    private static Retrofit retrofit;
    private static String heloId;


    public static ScheduleInvitationListFragment getInstance() {
        return new ScheduleInvitationListFragment();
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
        mOriginalContentView = inflater.inflate(R.layout.layout_schedule_invitation_list,
                container, false);
        mContext = getActivity();
        laySchedule = (LinearLayout) mOriginalContentView.findViewById(R.id.laySchedule);
        txtIsSchedule = (TextView) mOriginalContentView.findViewById(R.id.txtIsSchedule);
        listBottomItem = (ListView) mOriginalContentView.findViewById(R.id.listBottomItemInvite);
        // On touch down the parent is told not to intercept, so the list can scroll inside a
        // scrolling parent. On touch up it is released. Returning true after forwarding the event
        // keeps the list's own handling.
        listBottomItem.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                v.onTouchEvent(event);
                return true;
            }
        });

        // A fresh request is sent every time the view is created.
        getListOfSchedule();


        LoggingManager.getInstance().log("ScheduleListFragment onCreateView");
        return mOriginalContentView;
    }

    @Override
    public void onDestroyView() {
        try {
            // Removes itself from whichever manager holds it, the parent fragment's child manager
            // or the activity's. Allowing state loss avoids an exception after state is saved; any
            // other error is ignored.
            Fragment parentFragment = getParentFragment();
            FragmentManager fragmentManager = parentFragment != null ? parentFragment
                    .getChildFragmentManager() :
                    getActivity().getSupportFragmentManager();

            fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();

        } catch (Exception e) {
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }

    public static void getListOfSchedule() {
        try {

            retrofit = RetrofitObject.getInstance();

            retroJson = retrofit.create(RetroJson.class);
            // With no stored id the request goes out with "0".
            heloId = SafePreferences.getInstance().getStringFromSecurePref("UserIDHelo", "0");
            Call<ListOfSchedule> listCall = retroJson.getListOfSchedule(heloId, "", "200", "0");
            listCall.enqueue(new Callback<ListOfSchedule>() {
                @Override
                public void onResponse(Call<ListOfSchedule> call, Response<ListOfSchedule> response) {

                    try {

                        if (response.isSuccessful()) {
                            txtIsSchedule.setVisibility(View.GONE);
                            listBottomItem.setVisibility(View.VISIBLE);
                            // The whole, unfiltered body is kept app-wide before filtering.
                            AppInstance.listOfSchedule = response.body();
                            // Cleared first so repeated calls don't pile up entries.
                            Constants.INVITED_SCHEDULE.clear();
                            // Null checks on the body and its data sit in the loop condition. For
                            // inviter ids "12", "" and null, only the first entry is kept.
                            for (int i = 0; response.body() != null && response.body().getData() != null && i < response.body().getData().size(); i++) {
                                if (response.body().getData().get(i).getInvitorUserId() != null && ! response.body().getData().get(i).getInvitorUserId().equalsIgnoreCase("")) {
                                    Constants.INVITED_SCHEDULE.add(response.body().getData().get(i));
                                }

                            }

                            if (Constants.INVITED_SCHEDULE != null && Constants.INVITED_SCHEDULE.size() > 0) {
                                txtIsSchedule.setVisibility(View.GONE);
                                ScheduleBottomInvitationAdapter mAdapter = new ScheduleBottomInvitationAdapter(mContext, Constants.INVITED_SCHEDULE);
                                mAdapter.notifyDataSetChanged();

                                listBottomItem.setAdapter(mAdapter);
                            } else {
                                // Shown when the request succeeds but no entry has an inviter; the
                                // list lets go of its adapter over the emptied list.
                                listBottomItem.setAdapter(null);
                                txtIsSchedule.setVisibility(View.VISIBLE);
                            }
                        } else {
                            txtIsSchedule.setVisibility(View.VISIBLE);
                            listBottomItem.setVisibility(View.GONE);
                            // The error body is parsed as JSON; a body that isn't JSON throws and
                            // is caught below, after the placeholder is shown.
                            JSONObject errorObject = new JSONObject(response.errorBody().string());

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Call<ListOfSchedule> call, Throwable t) {
                    t.printStackTrace();
                    // A network failure shows the placeholder and hides the list, just as a
                    // non-success response does.
                    txtIsSchedule.setVisibility(View.VISIBLE);
                    listBottomItem.setVisibility(View.GONE);
                }
            });
        } catch (Throwable t) {
            // pDialog is dismissed only when it has been set.
            if (pDialog != null) pDialog.dismiss();
            t.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
