/*
 * Shows a list of session reports: onCreate binds a ListView to an empty SessionReportAdapter and
 * starts loadSessions, which builds the rows on a background thread and hands them to the adapter
 * on the UI thread. The adapter keeps its own list, inflates rows through the activity's shared
 * inflater and reuses recycled rows.
 */
package com.braveto.helofit.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.braveto.helofit.R;
import com.braveto.helofit.model.SessionReportModel;
import com.braveto.helofit.utils.AsyncTaskHelper;
import com.braveto.helofit.utils.FontCache;

import java.util.ArrayList;

public class HeloFitSessionReport extends BaseActivity {

    private SessionReportAdapter adapter;
    private LayoutInflater inflater;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_seesion_report);
        inflater = getLayoutInflater();
        ListView listView = findViewById(R.id.session_report_listview);
        adapter = new SessionReportAdapter();
        listView.setAdapter(adapter);
        loadSessions();
    }

    /**
     * Rows are built in doInBackground and only added to the adapter in onPostExecute, so the
     * adapter's list is changed on the UI thread only.
     */
    private void loadSessions() {
        AsyncTaskHelper.execute(new AsyncTask<Void, Void, ArrayList<SessionReportModel>>() {
            @Override
            protected ArrayList<SessionReportModel> doInBackground(Void... voids) {
                ArrayList<SessionReportModel> datalist = new ArrayList<SessionReportModel>();
                // Each sample entry is stamped with the current time in milliseconds when it is
                // built.
                datalist.add(new SessionReportModel(R.drawable.ic_fastwalk, "Fast Walk", "Miami", System.currentTimeMillis()));
                datalist.add(new SessionReportModel(R.drawable.ic_wordout, "Work Out", "Miami", System.currentTimeMillis()));
                datalist.add(new SessionReportModel(R.drawable.ic_running, "Running", "Miami", System.currentTimeMillis()));
                return datalist;
            }

            @Override
            protected void onPostExecute(ArrayList<SessionReportModel> sessionReportModels) {
                super.onPostExecute(sessionReportModels);
                adapter.addAll(sessionReportModels);
                // addAll alone does not refresh the ListView; notifyDataSetChanged makes it query
                // getCount and getView again.
                adapter.notifyDataSetChanged();
            }
        });
    }

    class SessionReportAdapter extends BaseAdapter{

        /**
         * Starts empty, so the list shows no rows until the background load finishes.
         */
        ArrayList<SessionReportModel> datalist = new ArrayList<SessionReportModel>();

        public void clear(){
            datalist.clear();
        }

        public void add(SessionReportModel item){
            datalist.add(item);
        }

        public void addAll(ArrayList<SessionReportModel> list){
            datalist.addAll(list);
        }

        @Override
        public int getCount() {
            return datalist.size();
        }

        @Override
        public SessionReportModel getItem(int i) {
            return datalist.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // A null view means the ListView has no recycled row to give, so a new one is
            // inflated; the bold title font is set only then, because a recycled row already has
            // it.
            boolean newView = false;

            if(view == null){
                view = inflater.inflate(R.layout.session_report_list_item, viewGroup, false);
                newView =true;
            }

            SessionReportModel item = getItem(i);

            TextView sesstionListItemTitle = view.findViewById(R.id.session_report_list_item_title);
            TextView sesstionListItemlocation = view.findViewById(R.id.session_report_list_item_location);
            TextView sesstionListItemtime = view.findViewById(R.id.session_report_list_item_time);
            TextView sesstionListItemdate = view.findViewById(R.id.session_report_list_item_date);
            ImageView sesstionListItemImage = view.findViewById(R.id.session_report_list_item_image);

            if(newView){
                sesstionListItemTitle.setTypeface(FontCache.getInstance().getdeaultBoldfont());
            }

            sesstionListItemTitle.setText(item.title);
            sesstionListItemlocation.setText(item.location);
            // Time and date are the same fixed strings for every row, while title, location and
            // icon come from the item.
            sesstionListItemtime.setText("09:45am");
            sesstionListItemdate.setText("30.09.2017");
            sesstionListItemImage.setImageResource(item.resId);
             return view;
        }
    }

}
