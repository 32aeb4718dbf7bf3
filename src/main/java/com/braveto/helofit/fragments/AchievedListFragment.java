/*
 * Shows the user's past schedules in a list and lets one be deleted. onCreateView inflates the
 * layout, stores the context and views in static fields and starts getListOfSchedule. The static
 * request callbacks and deleteSchedule update the UI through those fields, so onCreateView must
 * have run before either method is called. Loading refills the shared Constants.CREATED_SCHEDULE
 * list. A successful delete reloads the list. onDestroyView dismisses any pending dialog and has
 * ScheduleListFragment reload its schedules.
 */
package com.braveto.helofit.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.braveto.connector.SafePreferences;
import com.braveto.helofit.R;
import com.braveto.helofit.model.ListOfSchedule;
import com.braveto.helofit.model.ListOfScheduleDetail;
import com.braveto.helofit.model.RequestSchedule;
import com.braveto.helofit.utils.AchievedListAdapter;
import com.braveto.helofit.utils.AppInstance;
import com.braveto.helofit.utils.Constants;
import com.braveto.helofit.utils.RetroJson;
import com.braveto.helofit.utils.RetrofitObject;
import com.braveto.helofit.utils.logging.LoggingManager;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class AchievedListFragment extends Fragment implements View.OnClickListener {

    /**
     * Static so the static callbacks can build adapters and show dialogs and toasts; it is
     * replaced each time onCreateView runs.
     */
    public static Context mContext;
    private static Retrofit retrofit;
    private static RetroJson retroJson;
    private static RetrofitObject retrofitObject;
    /**
     * Shared by deleteSchedule, which creates it, and by onDestroyView and getListOfSchedule's
     * outer catch, which dismiss it if it exists.
     */
    private static ProgressDialog pDialog;
    private static String heloId;
    /**
     * Static, so callbacks always update the views of the latest onCreateView, even after an
     * earlier view was destroyed.
     */
    private static ListView listAchievedItem;
    private static TextView txtIsSchedule;
    private View mOriginalContentView;
    private LinearLayout laySchedule;

    public static AchievedListFragment getInstance() {
        return new AchievedListFragment();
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
        mOriginalContentView = inflater.inflate(R.layout.layout_achieved_list, container, false);
        mContext = getActivity();
        laySchedule = (LinearLayout) mOriginalContentView
                .findViewById(R.id.laySchedule);
        txtIsSchedule = (TextView) mOriginalContentView.findViewById(R.id.txtIsSchedule);
        listAchievedItem = (ListView) mOriginalContentView.findViewById(R.id.listAchievedItem);
        // Every new view triggers a fresh request, so returning to this screen reloads the past
        // list.
        getListOfSchedule();
        LoggingManager.getInstance().log("ScheduleListFragment onCreateView");
        return mOriginalContentView;
    }

    @Override
    public void onDestroyView() {
        try {
            // A nested fragment is removed through its parent's child manager, otherwise through
            // the activity's manager; any exception here, such as from a null activity, is
            // swallowed so teardown continues.
            Fragment fragment = this.getParentFragment();
            FragmentManager fm;

            if (fragment != null) {
                fm = fragment.getChildFragmentManager();
            } else {
                fm = getActivity().getSupportFragmentManager();
            }

            fm.beginTransaction().remove(this).commitAllowingStateLoss();
        } catch (Exception e) {
            // no need to handle
        }
        // A delete still running must not leave its dialog on the activity this view goes with.
        if (pDialog != null) pDialog.dismiss();
        super.onDestroyView();
        // The past list refilled CREATED_SCHEDULE, so the Created tab reloads its own schedules.
        ScheduleListFragment.getListOfSchedule();
    }

    /**
     * This method hits the api to get list of past schedule
     */
    public static void getListOfSchedule() {
        try {
            retrofit = retrofitObject.getInstance();
            retroJson = retrofit.create(RetroJson.class);
            // Falls back to "0" when no user id is stored, and the request is still sent with that
            // value.
            heloId = SafePreferences.getInstance().getStringFromSecurePref("UserIDHelo",
                    "0");

            // Asks only for "PAST" schedules; the call is asynchronous, so this method returns
            // before any view changes.
            Call call = retroJson.getListOfSchedule(heloId, "PAST", "200", "0");
            call.enqueue(new Callback<ListOfSchedule>() {
                @Override
                public void onResponse(final Call<ListOfSchedule> call, final Response<ListOfSchedule> response) {

                    try {
                        if (response.isSuccessful()) {
                            txtIsSchedule.setVisibility(View.GONE);
                            listAchievedItem.setVisibility(View.VISIBLE);
                            // The visibility switch above is immediate, but the list contents are
                            // replaced 500 ms later on this thread's looper.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AppInstance.listOfSchedule = response.body();
                                    // Cleared first so repeated loads never accumulate duplicates
                                    // in the list other screens also read.
                                    Constants.CREATED_SCHEDULE.clear();
                                    // The guard is re-checked on each pass, so a null body or null
                                    // data leaves the list empty and the empty message is shown
                                    // below.
                                    for (int i = 0; response.body() != null && response.body().getData() != null && i < response.body().getData().size(); i++) {
                                        // Only entries with a null or empty invitor id are kept;
                                        // for three entries with invitor ids null, "" and "42",
                                        // two are added.
                                        if (response.body().getData().get(i).getInvitorUserId() == null || response.body().getData().get(i).getInvitorUserId().equalsIgnoreCase("")) {
                                            Constants.CREATED_SCHEDULE.add(response.body().getData().get(i));
                                        }
                                    }
                                    if (Constants.CREATED_SCHEDULE != null &&
                                            Constants.CREATED_SCHEDULE.size() > 0) {
                                        txtIsSchedule.setVisibility(View.GONE);

                                        final AchievedListAdapter adapter = new
                                                AchievedListAdapter(mContext,
                                                Constants.CREATED_SCHEDULE);
                                        adapter.notifyDataSetChanged();
                                        listAchievedItem.setAdapter(adapter);
                                    } else {
                                        // Removing the adapter clears rows left from an earlier
                                        // load when nothing qualifies.
                                        listAchievedItem.setAdapter(null);
                                        txtIsSchedule.setVisibility(View.VISIBLE);
                                    }
                                }
                            }, 500);

                        } else {

                            // Any unsuccessful status shows the empty message; parsing the error
                            // body can throw, which the catch below absorbs.
                            txtIsSchedule.setVisibility(View.VISIBLE);
                            listAchievedItem.setVisibility(View.GONE);
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ListOfSchedule> call, Throwable t) {
                    t.printStackTrace();
                    // Network failures show the same empty state as an unsuccessful response.
                    txtIsSchedule.setVisibility(View.VISIBLE);
                    listAchievedItem.setVisibility(View.GONE);
                }
            });
        } catch (Throwable t) {
            // Only failures before the call is queued land here; a dialog left by a delete is
            // closed.
            if (pDialog != null) pDialog.dismiss();
            t.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public static void deleteSchedule(String scheduleId) {
        // Needs mContext from onCreateView; the dialog cannot be cancelled, so it stays until a
        // callback or the catch below dismisses it.
        pDialog = ProgressDialog.show(mContext, "", mContext.getResources().getString(R.string.please_wait), true);
        pDialog.setCancelable(false);
        try {
            retrofit = retrofitObject.getInstance();
            retroJson = retrofit.create(RetroJson.class);
            heloId = SafePreferences.getInstance().getStringFromSecurePref("UserIDHelo", "0");

            RequestSchedule requestSchedule = new RequestSchedule();
            requestSchedule.setHelo_user_id(heloId);
            requestSchedule.setSchedule_id(scheduleId);
            Call<JsonObject> call = retroJson.deleteScheduledSession(requestSchedule);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(final Call<JsonObject> call, final Response<JsonObject> response) {
                    // Dismissed first so every outcome of the response closes the dialog,
                    // including ones that throw later.
                    pDialog.dismiss();
                    try {
                        if (response.body() != null) {
                            final JSONObject jsonObject = new JSONObject(response.body().toString());
                            // Only a "SUCCESS" status, compared ignoring case, shows the server's
                            // message and reloads the list, which also refills CREATED_SCHEDULE.
                            if (jsonObject.getString("statusMessage").equalsIgnoreCase("SUCCESS")) {
                                Toast.makeText(mContext, jsonObject.getString("uiMessage"), Toast.LENGTH_LONG).show();
                                getListOfSchedule();
                            }
                        }
                        // Retrofit fills either the body or the error body, so at most one of
                        // these two branches shows a toast.
                        if (response.errorBody() != null) {
                            // The error body is a JSON object that must include uiMessage.
                            final JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            Toast.makeText(mContext, jsonObject.getString("uiMessage"), Toast.LENGTH_LONG).show();
                        }
                    } catch (final JSONException e) {
                        e.printStackTrace();
                    } catch (final NullPointerException e) {
                        e.printStackTrace();
                    } catch (final IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    pDialog.dismiss();
                    t.printStackTrace();
                    // Transport failures get a fixed message because no server text is available.
                    Toast.makeText(mContext, "Failed", Toast.LENGTH_LONG).show();
                }
            });
        } catch (Throwable t) {
            // Reached only if building or queuing the request throws, so the dialog is closed here
            // instead.
            pDialog.dismiss();
            t.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

    }

}
