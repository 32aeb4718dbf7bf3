/*
 * Shows a list of three session kinds and, when one is tapped, stores its name under the
 * "selected_type" preference and asks the dashboard activity to go back a page. A background task
 * builds the list. The adapter then marks the row whose name matches the stored preference
 * (default "Fast Walk"), and that row gets a tick. onResume marks the rows again once they exist.
 * While the stored hint status is still the default "Failed", a one-step tap-target hint points at
 * the list. Static helpers map a type name to drawables, falling back to the fast walk icons.
 */
package com.braveto.helofit.fragments;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.braveto.helofit.R;
import com.braveto.helofit.activity.HeloFitDashBoardNew;
import com.braveto.helofit.model.SessionType;
import com.braveto.helofit.utils.AsyncTaskHelper;
import com.braveto.helofit.utils.FontCache;
import com.braveto.helofit.utils.Log;
import com.braveto.helofit.utils.PreferenceHelper;
import com.braveto.helofit.utils.logging.LoggingManager;

import java.util.ArrayList;

public class SessionTypeFragment extends Fragment {
    private SessionTypeAdapter adapter;
    /**
     * Kept so the adapter's getView can inflate rows; it is set in onCreateView before the list
     * can ask for any row.
     */
    private LayoutInflater inflater;

    /**
     * Takes no arguments and returns a new fragment on each call, so all state comes from
     * preferences.
     */
    public static SessionTypeFragment getInstance() {
        return new SessionTypeFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_seesion_type, container, false);

        this.inflater = inflater;


        TextView title = (TextView) view.findViewById(R.id.session_type_title);
        title.setTypeface(FontCache.getInstance().getdeaultBoldfont());

        final ListView listView = (ListView) view.findViewById(R.id.session_type_listview);
        adapter = new SessionTypeAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes the adapter's list directly, because this ListView adds no
                // header rows.
                final SessionType item = adapter.getItem(position);

                // The stored value is the row's own type string, which is what updateSelection
                // compares and what getStatusBarIcon and getSessionIcon match. The next line casts
                // the host, so this fragment must live in HeloFitDashBoardNew or the click throws
                // ClassCastException.
                PreferenceHelper.getInstance().setString("selected_type", item.type);
                ((HeloFitDashBoardNew) getActivity()).onPageBack();
            }
        });

        // Loading is asynchronous, so the view is returned with an empty list and rows appear only
        // after onPostExecute runs.
        loadSessions();
        LoggingManager.getInstance().log("SessionTypeFragment onCreateView");
        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // A missing key reads as "Failed", so the hint appears on first use.
        String tiptarget_session_List_status = PreferenceHelper.getInstance().getString("load_tiptarget_session", "Failed");

        if (tiptarget_session_List_status.equals("Failed"))
            intlizeTapTarget(view.findViewById(R.id.session_type_listview));

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * doInBackground only builds the fixed list, and onPostExecute runs on the main thread, where
     * touching the adapter is allowed. A fresh adapter is made in each onCreateView, so appending
     * here does not duplicate rows when the view is recreated.
     */
    private void loadSessions() {
        AsyncTaskHelper.execute(new AsyncTask<Void, Void, ArrayList<SessionType>>() {
            @Override
            protected ArrayList<SessionType> doInBackground(Void... params) {
                ArrayList<SessionType> arrayList = new ArrayList<>();
                arrayList.add(new SessionType(R.drawable.ic_fastwalk, "Fast Walk"));
                arrayList.add(new SessionType(R.drawable.ic_running, "Running"));
                arrayList.add(new SessionType(R.drawable.ic_wordout, "Work Out"));
                return arrayList;
            }

            @Override
            protected void onPostExecute(ArrayList<SessionType> result) {
                super.onPostExecute(result);
                // The order matters: rows are added, then flagged, then the list is notified, so
                // the first draw already shows the tick.
                adapter.addAll(result);
                adapter.updateSelection();
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before the load finishes there are no rows to flag. This only refreshes the flags and
        // does not notify the list, so rows already drawn pick up a change when they are next
        // redrawn.
        if (adapter.getCount() > 0)
            adapter.updateSelection();
    }

    /**
     * An inner class so it can use the fragment's saved inflater.
     */
    class SessionTypeAdapter extends BaseAdapter {
        ArrayList<SessionType> datalist = new ArrayList<>();


        public SessionTypeAdapter() {
            super();
        }

        public void clear() {
            datalist.clear();
        }

        public void add(SessionType sessionType) {
            datalist.add(sessionType);
        }

        public void addAll(ArrayList<SessionType> result) {
            datalist.addAll(result);
        }

        /**
         * Sets each row's flag from a fresh preference read. With "Running" stored, row 1 becomes
         * selected and rows 0 and 2 are cleared. A stored name that matches no row leaves every
         * tick hidden.
         */
        private void updateSelection() {
            String selected_type = PreferenceHelper.getInstance().getString("selected_type", "Fast Walk");
            for (int i = 0; i < datalist.size(); i++) {
                SessionType item = getItem(i);
                if (item.type.equals(selected_type))
                    item.selected = true;
                else
                    item.selected = false;
            }
        }

        @Override
        public int getCount() {
            return datalist.size();
        }

        @Override
        public SessionType getItem(int position) {
            return datalist.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler relies on the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            boolean isFirstTime = false;

            // A null convertView means a new row; otherwise a recycled row is reused and its views
            // already exist.
            if (convertView == null) {
                isFirstTime = true;
                convertView = inflater.inflate(R.layout.session_type_item, parent, false);
            }

            SessionType item = getItem(position);

            TextView title = (TextView) convertView.findViewById(R.id.session_type_list_item_title);
            ImageView icon = (ImageView) convertView.findViewById(R.id.session_type_list_item_image);
            TextView tick = (TextView) convertView.findViewById(R.id.session_type_list_item_tick);

            // The typeface only needs to be set on freshly inflated rows
            if (isFirstTime) {
                title.setTypeface(FontCache.getInstance().getdeaultBoldfont());
            }
            title.setText(item.type);
            icon.setImageResource(item.resId);

            // Both branches set visibility because a recycled row may still show the previous
            // item's tick.
            if (item.selected) {
                tick.setText(R.string.tick_icon);
                tick.setVisibility(View.VISIBLE);
            } else {
                tick.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }

    public static String getSelectedSessionType() {
        return PreferenceHelper.getInstance().getString("selected_type", "Fast Walk");
    }

    /**
     * Matches the exact strings used in loadSessions, so "Work Out" gives ic_status_bar_workout
     * and any other name gives the fast walk icon. A null type throws NullPointerException.
     */
    public static int getStatusBarIcon(String type) {

        if (type.equals("Fast Walk")) {
            return R.drawable.ic_status_bar_fastwalk;
        } else if (type.equals("Work Out")) {
            return R.drawable.ic_status_bar_workout;
        } else if (type.equals("Running")) {
            return R.drawable.ic_status_bar_running;
        } else {
            return R.drawable.ic_status_bar_fastwalk;
        }
    }

    /**
     * Returns the same list icons that loadSessions assigns, with the same fast walk fallback.
     */
    public static int getSessionIcon(String type) {

        if (type.equals("Fast Walk")) {
            return R.drawable.ic_fastwalk;
        } else if (type.equals("Work Out")) {
            return R.drawable.ic_wordout;
        } else if (type.equals("Running")) {
            return R.drawable.ic_running;
        } else {
            return R.drawable.ic_fastwalk;
        }
    }

    /**
     * Builds a sequence with a single target, id 1, anchored on the given view. Finishing it
     * stores "Done", which stops onViewCreated from showing it again.
     */
    private void intlizeTapTarget(View icon) {
        TapTargetSequence sequence = new TapTargetSequence(
                getActivity()).targets(
                tapListTargetView(icon, "", getResources().getString(R.string.select_type_of_ses), 1));

        sequence.listener(new TapTargetSequence.Listener() {

            @Override
            public void onSequenceFinish() {
                PreferenceHelper.getInstance().setString("load_tiptarget_session", "Done");
            }

            @Override
            public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {
                Log.log("TapTargetView", "Clicked on " + lastTarget.id());
            }

            @Override
            public void onSequenceCanceled(TapTarget lastTarget) {
                // Cancelling opens a dialog and places a non-cancelable tap target over its
                // positive button. Tapping that target dismisses the dialog, and the message
                // appends the id of the step that was cancelled.
                final AlertDialog dialog = new AlertDialog.Builder(getContext())
                        .setTitle(getResources().getString(R.string.uh_oh))
                        .setMessage(getResources().getString(R.string.you_cancelled))
                        .setPositiveButton(getResources().getString(R.string.oops), null)
                        .show();
                TapTargetView.showFor(dialog,
                        TapTarget.forView(dialog.getButton(AlertDialog.BUTTON_POSITIVE),
                                getResources().getString(R.string.uh_ohs),
                                getResources().getString(R.string.you_cancelled_step) + lastTarget.id())
                                .cancelable(false)
                                .tintTarget(false), new TapTargetView.Listener() {
                            @Override
                            public void onTargetClick(TapTargetView view) {
                                super.onTargetClick(view);
                                dialog.dismiss();
                            }
                        });
                // Stores the R.string.failed text, so the hint returns on the next view only if
                // that text equals "Failed".
                PreferenceHelper.getInstance().setString("load_tiptarget_session", getResources().getString(R.string.failed));
            }
        });


        sequence.start();
    }


    /**
     * The target is always built with an empty title, whatever title is passed. The id is what
     * onSequenceStep logs and what the cancel message reports.
     */
    private TapTarget tapListTargetView(View view, String title, String description, int id) {
        return TapTarget.forView(view, "", description)
                .dimColor(R.color.trasparent)
                .outerCircleColor(R.color.colorPrimary)
                .targetCircleColor(R.color.colorAccent)
                .transparentTarget(true)
                .drawShadow(true)
                .targetRadius(20)
                .descriptionTextColor(R.color.black)
                .textColor(R.color.white)
                .id(id);
    }
}
