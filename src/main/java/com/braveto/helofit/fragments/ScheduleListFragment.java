/*
 * Shows the current user's own schedules, meaning entries whose inviter id is null or empty, in a
 * list loaded from the schedule endpoint. onCreateView finds the views, stores them and the
 * activity context in static fields, and calls getListOfSchedule. That method asks for up to 200
 * entries from offset 0, clears the shared Constants.CREATED_SCHEDULE list, refills it, and binds
 * a new adapter to it. loadNextDataFromApi appends later pages to the same list and reuses that
 * adapter. deleteSchedule shows a blocking dialog, posts the delete, and on a SUCCESS status
 * reloads the whole list; the static methods act on whichever instance last ran onCreateView.
 */
package com.braveto.helofit.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.braveto.helofit.model.RequestSchedule;
import com.braveto.helofit.utils.AppInstance;
import com.braveto.helofit.utils.Constants;
import com.braveto.helofit.utils.RetroJson;
import com.braveto.helofit.utils.RetrofitObject;
import com.braveto.helofit.utils.ScheduleBottomAdapter;
import com.braveto.helofit.utils.logging.LoggingManager;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ScheduleListFragment extends Fragment implements View.OnClickListener {
    /**
     * Set from getActivity() in onCreateView. The static methods use it to build the adapter, show
     * the progress dialog and raise toasts.
     */
    public static Context mContext;
    private static TextView txtIsSchedule;
    private LinearLayout laySchedule;
    private View mOriginalContentView;

    private Handler dataHandler;

    private static ListView listBottomItem;

    private static ScheduleBottomAdapter bottomAdapter ;

    private static RetrofitObject retrofitObject;
    private static Retrofit retrofit;
    private static RetroJson retroJson;
    private static String heloId;

    private static ProgressDialog pDialog;

    /**
     * Only loadNextDataFromApi changes this value, by adding its step. getListOfSchedule always
     * asks from offset 0 and leaves the value as it is.
     */
    private static int offset = 0;

    /**
     * Each call returns a new fragment with no arguments; all set-up happens in onCreateView.
     */
    public static ScheduleListFragment getInstance() {
        return new ScheduleListFragment();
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
        // Inflated with attachToRoot false, so the fragment manager attaches the view to the
        // container itself.
        mOriginalContentView = inflater.inflate(R.layout.layout_schedule_list, container, false);
        // Must be set before getListOfSchedule runs, because its callback builds the adapter from
        // this context.
        mContext = getActivity();

        laySchedule = (LinearLayout) mOriginalContentView.findViewById(R.id.laySchedule);
        txtIsSchedule = (TextView) mOriginalContentView.findViewById(R.id.txtIsSchedule);
        listBottomItem = (ListView) mOriginalContentView.findViewById(R.id.listBottomItem);

        dataHandler = new Handler();

        // On touch down the list asks its parent to stop intercepting, so a scrolling parent does
        // not take the gesture. On touch up it gives interception back.
        listBottomItem.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Masking with ACTION_MASK strips the pointer-index bits, so multi-touch events
                // compare equal to their base action.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                // Passes the event on to the list's own handling, so it still scrolls and takes
                // clicks. Returning true consumes the event either way.
                view.onTouchEvent(event);
                return true;
            }
        });

        LoggingManager.getInstance().log("ScheduleListFragment onCreateView");

        // Starts the first load. Until the delayed callback runs, the views keep the visibility
        // set in the layout.
        getListOfSchedule();

        return mOriginalContentView;
    }

    @Override
    public void onDestroyView() {
        try {
            Fragment fragment = getParentFragment();
            // A nested fragment is removed through its parent's child manager; otherwise the
            // activity's support manager is used.
            FragmentManager fragmentManager = (fragment != null ? fragment.getChildFragmentManager() : getActivity().getSupportFragmentManager());

            // commitAllowingStateLoss lets the removal go through after state has been saved. Any
            // exception here, such as a missing activity, is ignored so that teardown goes on.
            fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
        } catch (Exception e) {
        }
        // A delete still running must not leave its dialog on the activity this view goes with.
        if (pDialog != null) pDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Loads the next page of 10 schedules. offsetStep is added to the static offset, which
     * persists across instances; three calls with offsetStep = 10 request offsets 10, 20 and 30.
     * Matching items are appended to CREATED_SCHEDULE without clearing it. The existing
     * bottomAdapter, set by getListOfSchedule, is notified.
     */
    public void loadNextDataFromApi(int offsetStep) {
        try {

            retrofit = RetrofitObject.getInstance();
            retroJson = retrofit.create(RetroJson.class);
            // The user id comes from secure preferences, with "0" as the default when none is
            // stored.
            heloId = SafePreferences.getInstance().getStringFromSecurePref("UserIDHelo", "0");
            // The offset moves on before the request is sent, so a page that fails still advances
            // it. With offset 0 and offsetStep 10, the request asks for offset 10.
            offset = offset + offsetStep;
            // The arguments are the user id, an empty string, a page size of "10" and the offset
            // as text.
            retroJson.getListOfSchedule(heloId, "", "10",
                    String.valueOf(offset)).enqueue(new Callback<ListOfSchedule>() {
                @Override
                public void onResponse(Call<ListOfSchedule> call,
                                       final Response<ListOfSchedule> response) {
                    try {
                        if (response.isSuccessful()) {

                            // The views switch to the list at once, before the body has been
                            // parsed.
                            txtIsSchedule.setVisibility(View.GONE);
                            listBottomItem.setVisibility(View.VISIBLE);

                            // Retrofit on Android delivers callbacks on the main thread, so this
                            // Handler posts the runnable to the main looper, where it runs 500 ms
                            // later.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    // The stored response is replaced by this page alone, not
                                    // merged with earlier pages.
                                    AppInstance.listOfSchedule = response.body();

                                    // The null checks sit in the loop condition, so a null body or
                                    // null data adds nothing and skips the loop.
                                    for (int i = 0; response.body() != null && response.body().getData() != null && i < response.body().getData().size(); i++) {
                                        // Only entries with an inviter id that is null or "" are
                                        // kept. For example, ids null, "" and "u5" add the first
                                        // two entries.
                                        if(response.body().getData().get(i).getInvitorUserId()==null ||
                                                response.body().getData().get(i).getInvitorUserId().equalsIgnoreCase("")){
                                            Constants.CREATED_SCHEDULE.add(response.body().getData().get(i));
                                        }
                                    }

                                    if (Constants.CREATED_SCHEDULE != null && Constants.CREATED_SCHEDULE.size() > 0) {
                                        txtIsSchedule.setVisibility(View.GONE);
                                        // A page with no matching entries leaves the views
                                        // untouched.
                                        bottomAdapter.notifyDataSetChanged();
                                    }
                                }
                            }, 500);


                        } else {
                            // The error body must be JSON; any other body throws a JSONException,
                            // which the catch below only logs. The views are not changed on this
                            // path.
                            JSONObject jObjError = new JSONObject(response.errorBody().string());

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ListOfSchedule> call, Throwable t) {
                    // A network failure is only logged; the offset stays advanced.
                    t.printStackTrace();
                }
            });

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so deleteSchedule can call it to refresh the list after a delete.
     */
    public static void getListOfSchedule() {
        try {
            retrofit = RetrofitObject.getInstance();
            retroJson = retrofit.create(RetroJson.class);
            heloId = SafePreferences.getInstance().getStringFromSecurePref("UserIDHelo", "0");
            // One request covers the full reload: up to 200 entries from offset 0.
            retroJson.getListOfSchedule(heloId, "", "200",
                    "0").enqueue(new Callback<ListOfSchedule>() {
                @Override
                public void onResponse(Call<ListOfSchedule> call,
                                       final Response<ListOfSchedule> response) {
                    try {
                        if (response.isSuccessful()) {

                            txtIsSchedule.setVisibility(View.GONE);
                            listBottomItem.setVisibility(View.VISIBLE);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    AppInstance.listOfSchedule = response.body();

                                    // Clearing first makes the reload replace the list rather than
                                    // add to it; loadNextDataFromApi appends without clearing.
                                    Constants.CREATED_SCHEDULE.clear();

                                    for (int i = 0; response.body() != null && response.body().getData() != null && i < response.body().getData().size(); i++) {
                                        if(response.body().getData().get(i).getInvitorUserId()==null ||
                                                response.body().getData().get(i).getInvitorUserId().equalsIgnoreCase("")){
                                            Constants.CREATED_SCHEDULE.add(response.body().getData().get(i));
                                        }
                                    }

                                    if (Constants.CREATED_SCHEDULE != null && Constants.CREATED_SCHEDULE.size() > 0) {
                                        txtIsSchedule.setVisibility(View.GONE);
                                        // Each reload builds a new adapter over CREATED_SCHEDULE,
                                        // using the context from the latest onCreateView.
                                        bottomAdapter = new ScheduleBottomAdapter(mContext, Constants.CREATED_SCHEDULE);
                                        listBottomItem.setAdapter(bottomAdapter);
                                        bottomAdapter.notifyDataSetChanged();
                                    } else {
                                        // When no entries remain after filtering, the empty text
                                        // is shown and the list lets go of its adapter over the
                                        // emptied list.
                                        listBottomItem.setAdapter(null);
                                        txtIsSchedule.setVisibility(View.VISIBLE);
                                    }
                                }
                            }, 500);


                        } else {
                            // On an error status the views switch to the empty text before the
                            // error body is read, so they show the empty state even when that body
                            // does not parse.
                            txtIsSchedule.setVisibility(View.VISIBLE);
                            listBottomItem.setVisibility(View.GONE);
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ListOfSchedule> call, Throwable t) {
                    // A network failure is only logged and the views stay as they were.
                    t.printStackTrace();
                }
            });

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * This method sends request to server for
     * delete the scheduled sessions.
     *
     * @param schedule_id has id of schedule.
     */
    public static void deleteSchedule(String schedule_id) {
        // The dialog is created before the try block, so every path below can dismiss it. It needs
        // mContext to have been set by onCreateView.
        pDialog = ProgressDialog.show(mContext, "",
                mContext.getResources().getString(R.string.please_wait), true);
        // Not cancelable, so the back key cannot close the dialog while the delete is in flight.
        pDialog.setCancelable(false);
        try {
            retrofit = RetrofitObject.getInstance();
            retroJson = retrofit.create(RetroJson.class);
            heloId = SafePreferences.getInstance().getStringFromSecurePref("UserIDHelo", "0");
            // The request body carries the user id and the id of the schedule to delete.
            RequestSchedule requestSchedule = new RequestSchedule();

            requestSchedule.setHelo_user_id(heloId);
            requestSchedule.setSchedule_id(schedule_id);

            retroJson.deleteScheduledSession(requestSchedule).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, final Response<JsonObject> response) {
                    // Dismissing the dialog first closes it on every response path, including
                    // those that throw later.
                    pDialog.dismiss();
                    try {
                        if (response.body() != null) {
                            JSONObject jsonObject = new JSONObject(response.body().toString());
                            // getString throws a JSONException when statusMessage is missing; the
                            // catch below handles it. Only a status equal to SUCCESS, in any case,
                            // shows the message and reloads.
                            if (jsonObject.getString("statusMessage").equalsIgnoreCase("SUCCESS")) {
                                Toast.makeText(mContext, jsonObject.getString("uiMessage"), Toast.LENGTH_LONG).show();
                                // The list is refreshed from the server, not by removing the row
                                // locally.
                                getListOfSchedule();
                            }
                        }
                        // This check is separate from the body check above, so an error response
                        // still shows its uiMessage.
                        if (response.errorBody() != null) {
                            // The error body is a JSON object such as {"uiMessage":"x"}.
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            Toast.makeText(mContext, jObjError.getString("uiMessage"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    pDialog.dismiss();
                    t.printStackTrace();
                    // A network failure shows a generic string resource, not a message from the
                    // server.
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.failed), Toast.LENGTH_LONG).show();
                }
            });

        } catch (Throwable e) {
            // This covers errors raised while the request is being built, before any callback
            // exists.
            pDialog.dismiss();
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
