/*
 * Lists stored session reports and lets the user open or delete each one. loadSessions parses the
 * saved session response string on a background thread when its success flag is 1. It then appends
 * the models to the adapter on the main thread. Tapping a row stores its model on the App
 * singleton and asks the dashboard to show session details. Each row's delete button carries its
 * position as a tag, and the shared listener deletes that session through SessionHelper behind the
 * activity's progress, then drops the row locally; both paths cast the host activity to
 * HeloFitDashBoardNew.
 */
package com.braveto.helofit.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.braveto.helofit.App;
import com.braveto.helofit.R;
import com.braveto.helofit.activity.HeloFitDashBoardNew;
import com.braveto.helofit.model.SessionReportModel;
import com.braveto.helofit.utils.AsyncTaskHelper;
import com.braveto.helofit.utils.FontCache;
import com.braveto.helofit.utils.JSONHelper;
import com.braveto.helofit.utils.PreferenceHelper;
import com.braveto.helofit.utils.SessionHelper;
import com.braveto.helofit.utils.logging.LoggingManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SessionReportFragment extends Fragment {
    TextView titleText;
    ListView listView;
    TextView emptyText;
    private SessionReportAdapter adapter;
    /**
     * Kept from onCreateView so the inner adapter can inflate its rows.
     */
    private LayoutInflater inflater;

    public static SessionReportFragment getInstance() {
        return new SessionReportFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_seesion_report, container, false);
        this.inflater = inflater;
        titleText = (TextView) view.findViewById(R.id.session_report_title);

        emptyText = (TextView) view.findViewById(R.id.txtIsSession);
        emptyText.setVisibility(View.GONE);

        titleText.setTypeface(FontCache.getInstance().getdeaultBoldfont());
        emptyText.setTypeface(FontCache.getInstance().getdeaultfont());

        listView = (ListView) view.findViewById(R.id.session_report_listview);

        adapter = new SessionReportAdapter();
        listView.setAdapter(adapter);

        // The adapter reads this field each time it binds a row, so setting it after setAdapter
        // still reaches every row.
        adapter.listener = new View.OnClickListener() {
            @Override
            public synchronized void onClick(View v) {
                // The tag is the row position that getView stored on the button, boxed as an
                // Integer and unboxed here.
                final int position = (int) v.getTag();
                SessionReportModel model = adapter.getItem(position);
                ((HeloFitDashBoardNew) getActivity()).showProgress("", getResources().getString(R.string.please_wait));
                SessionHelper.deleteSession(model.session_id, new SessionHelper.ISessionDeleteListener() {
                    @Override
                    public void onSuccess() {
                        // Without an activity the screen is gone, and its progress with it.
                        if (getActivity() != null) ((HeloFitDashBoardNew) getActivity()).dismiss();
                        // The row is removed by the position captured at click time.
                        // notifyDataSetChanged rebinds the rows, so the tags match again: deleting
                        // position 1 of 3 moves the old position 2 to position 1.
                        adapter.remove(position);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError() {
                        if (getActivity() != null) ((HeloFitDashBoardNew) getActivity()).dismiss();
                        // On error the row stays in the list and only a toast appears.
                        App.showToast(R.string.unable_to);
                    }
                });
            }
        };

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SessionReportModel model = adapter.getItem(position);

                // Stored on the App singleton, where the details screen that opens next can read
                // it.
                App.getInstance().selected_session = model;

                ((HeloFitDashBoardNew) getActivity()).sessionDetailsFragment();
            }
        });

        loadSessions();

        LoggingManager.getInstance().log("SessionReportFragment onCreateView");

        return view;
    }

    private void loadSessions() {
        // doInBackground runs on a worker thread and onPostExecute on the main thread, so the
        // adapter is only changed on the main thread.
        AsyncTaskHelper.execute(new AsyncTask<Void, Void, ArrayList<SessionReportModel>>() {
            @Override
            protected ArrayList<SessionReportModel> doInBackground(Void... params) {
                ArrayList<SessionReportModel> datalist = new ArrayList<>();

                String data = PreferenceHelper.getInstance().getSessionResponse();
                // TextUtils.isEmpty is true for both null and "", so with no stored response the
                // list comes back empty.
                if (!TextUtils.isEmpty(data)) {
                    JSONObject response = JSONHelper.json(data);
                    // A missing success key defaults to 0, which also yields an empty list.
                    if (JSONHelper.getInt(response, "success", 0) == 1) {
                        final JSONArray array = JSONHelper.json(response, "session_list");
                        for (int i = 0; i < array.length(); i++) {
                            // Each entry is parsed together with its index in session_list.
                            final SessionReportModel reportModel = SessionReportModel.parse(JSONHelper.json(array, i), i);
                            datalist.add(reportModel);
                        }
                    }
                }
                return datalist;
            }

            @Override
            protected void onPostExecute(ArrayList<SessionReportModel> sessionReportModels) {
                super.onPostExecute(sessionReportModels);
                // The models are appended to any rows already present; the list is not cleared
                // first.
                adapter.addAll(sessionReportModels);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Holds the session models in one list and inflates rows with the fragment's inflater. It is
     * an inner class, so it needs the fragment's inflater to have been set.
     */
    class SessionReportAdapter extends BaseAdapter {
        ArrayList<SessionReportModel> datalist = new ArrayList<>();
        View.OnClickListener listener;

        public SessionReportAdapter() {

        }

        public void clear() {
            datalist.clear();
        }

        public void remove(int pos) {
            datalist.remove(pos);
        }

        public void add(SessionReportModel model) {
            datalist.add(model);
        }

        public void addAll(ArrayList<SessionReportModel> list) {
            datalist.addAll(list);
        }

        @Override
        public int getCount() {
            return datalist.size();
        }

        @Override
        public SessionReportModel getItem(int position) {
            return datalist.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the id passed to item clicks means nothing and rows are
            // told apart only by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            boolean isNew = false;
            // A recycled view keeps its typefaces, so fonts are set only when a row is first
            // inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.session_report_list_item, parent, false);
                isNew = true;
            }
            SessionReportModel model = getItem(position);

            TextView title = (TextView) convertView.findViewById(R.id.session_report_list_item_title);
            TextView location = (TextView) convertView.findViewById(R.id.session_report_list_item_location);
            TextView time = (TextView) convertView.findViewById(R.id.session_report_list_item_time);
            TextView date = (TextView) convertView.findViewById(R.id.session_report_list_item_date);
            ImageView image = (ImageView) convertView.findViewById(R.id.session_report_list_item_image);
            ImageButton deleteButton = (ImageButton) convertView.findViewById(R.id.session_report_list_item_delete_button);

            // The tag is set again on every bind, because a recycled button may now stand for a
            // different position.
            deleteButton.setTag(position);
            deleteButton.setOnClickListener(listener);

            if (isNew) {
                title.setTypeface(FontCache.getInstance().getdeaultBoldfont());
                location.setTypeface(FontCache.getInstance().getdeaultfont());
                time.setTypeface(FontCache.getInstance().getdeaultfont());
                date.setTypeface(FontCache.getInstance().getdeaultfont());
            }

            title.setText(model.title);

            if (model.location!=null) {
                try {
                    // Shows the city, the third part of App's "feature, street ,city ,state"
                    // address, spaces kept. An address with fewer parts throws and shows "NA".
                    String cityName = model.location.split(",")[2];
                    if (cityName != null) {
                        location.setText(cityName);
                    } else {
                        location.setText("NA");
                    }
                } catch (IndexOutOfBoundsException e) {
                    location.setText("NA");
                    Log.e("Error",e.toString());
                }
            } else {
                location.setText("NA");
            }
            time.setText(model.time);
            date.setText(model.date);
            // The image comes from the model's resource id.
            image.setImageResource(model.resId);

            return convertView;
        }
    }
}
