/*
 * Shows the user's pending schedule invitations in a list. onCreateView starts with the empty text
 * shown and the list hidden, sets up touch handling, and calls getListOfInvitations. That method
 * shows a blocking dialog and asks for up to 100 PENDING invitations from offset 0, sending the
 * device's raw time zone offset. On success the response is stored in AppInstance and the list
 * gets a new adapter over its data; on an error status or a failure the empty text shows and a
 * toast appears. The context, views and dialog are static fields set in onCreateView, so the
 * static method acts on the latest view.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.braveto.connector.SafePreferences;
import com.braveto.helofit.R;
import com.braveto.helofit.model.ScheduleInvitationList;
import com.braveto.helofit.utils.AppInstance;
import com.braveto.helofit.utils.RetroJson;
import com.braveto.helofit.utils.RetrofitObject;
import com.braveto.helofit.utils.ScheduleNotificationsAdapter;
import com.braveto.helofit.utils.logging.LoggingManager;

import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ScheduleNotificationsFragment extends Fragment implements View.OnClickListener {
    private static Context mContext;
    private static TextView txtIsSchedule;
    private View mOriginalContentView;
    private static ListView listBottomItem;

    private static ProgressDialog pDialog;

    private static RetrofitObject retrofitObject;
    private static Retrofit retrofit;
    private static RetroJson retroJson;
    private static String heloId;

    private ArrayList<String> Day;

    public static ScheduleNotificationsFragment getInstance() {
        return new ScheduleNotificationsFragment();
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
        mOriginalContentView = inflater.inflate(R.layout.layout_constraints_schedule_notification, container, false);


        listBottomItem = (ListView) mOriginalContentView.findViewById(R.id.listBottomItem);
        // The list stays hidden and the empty text stays visible until a successful response swaps
        // them.
        listBottomItem.setVisibility(View.GONE);
        txtIsSchedule = (TextView) mOriginalContentView.findViewById(R.id.txtIsSchedule);
        txtIsSchedule.setVisibility(View.VISIBLE);
        // Must be set before getListOfInvitations, which uses it at once to show the dialog.
        mContext = getActivity();

        LoggingManager.getInstance().log("ScheduleNotificationsFragment onCreateView");

        // Must run after listBottomItem has been found, since it attaches the listener to that
        // view.
        initData();
        getListOfInvitations();

        return mOriginalContentView;
    }


    /**
     * This method sends request to server for get the all
     * the invitation list.
     */
    public static void getListOfInvitations() {
        // The dialog is created before the try block, so the catch and both callbacks can dismiss
        // it.
        pDialog = ProgressDialog.show(mContext, "",
                mContext.getResources().getString(R.string.please_wait), true);
        pDialog.setCancelable(false);
        try {
            retrofit = RetrofitObject.getInstance();
            retroJson = retrofit.create(RetroJson.class);
            heloId = SafePreferences.getInstance().getStringFromSecurePref("UserIDHelo", "0");

            // getRawOffset gives the standard offset in milliseconds, without daylight saving. For
            // example, UTC+5:30 sends "19800000".
            String mTimeZone = String.valueOf(TimeZone.getDefault().getRawOffset());

            // The arguments are the time zone, the user id, a limit of "100", an offset of "0" and
            // the status "PENDING".
            retroJson.getInvitationsList(mTimeZone, heloId, "100",
                    "0", "PENDING").enqueue(new Callback<ScheduleInvitationList>() {
                @Override
                public void onResponse(Call<ScheduleInvitationList> call,
                                       final Response<ScheduleInvitationList> response) {
                    // Dismissing the dialog first closes it before any of the parsing below can
                    // throw.
                    pDialog.dismiss();
                    try {
                        if (response.isSuccessful()) {
                            AppInstance.scheduleInvitationList = response.body();
                            txtIsSchedule.setVisibility(View.GONE);
                            listBottomItem.setVisibility(View.VISIBLE);
                            // A new adapter is built over the returned data on each load.
                            ScheduleNotificationsAdapter adapter = new ScheduleNotificationsAdapter(mContext, response.body().getData());
                            adapter.notifyDataSetChanged();
                            listBottomItem.setAdapter(adapter);

                        } else {
                            txtIsSchedule.setVisibility(View.VISIBLE);
                            listBottomItem.setVisibility(View.GONE);
                            // The toast is raised before the error body is parsed, so it still
                            // shows when that body is not valid JSON.
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.could_not_get), Toast.LENGTH_LONG).show();
                            JSONObject jObjError = new JSONObject(response.errorBody().string());

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ScheduleInvitationList> call, Throwable t) {
                    pDialog.dismiss();
                    t.printStackTrace();
                    // A network failure gives the same message as an error status, but as a short
                    // toast.
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.could_not_get), Toast.LENGTH_SHORT).show();
                }
            });

        } catch (Throwable e) {
            pDialog.dismiss();
            e.printStackTrace();
        }
    }


    /**
     * On touch down the list asks its parent to stop intercepting, so it can scroll inside a
     * scrolling parent. It then handles the event itself and consumes it by returning true.
     */
    public void initData() {

        listBottomItem.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Masking with ACTION_MASK drops the pointer-index bits, so multi-touch downs and
                // ups match these cases.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                view.onTouchEvent(event);
                return true;
            }
        });

    }

    @Override
    public void onDestroyView() {
        try {
            Fragment fragment = getParentFragment();
            FragmentManager fragmentManager = (fragment != null ? fragment.getChildFragmentManager() : getActivity().getSupportFragmentManager());

            // commitAllowingStateLoss allows the removal after state has been saved. A failure,
            // such as having no activity, is ignored.
            fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
        } catch (Exception e) {
        }
        // The request may outlive this view: its dialog goes now, while the activity still shows it,
        // so the late dismiss in the callbacks finds it gone.
        if (pDialog != null) pDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
    }
}
