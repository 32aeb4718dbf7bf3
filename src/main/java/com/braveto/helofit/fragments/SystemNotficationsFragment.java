/*
 * Shows the system notifications held in Constants.SYSTEM_NOTIFICATIONS as a list, or a
 * placeholder text when there are none. The list starts hidden and the placeholder visible.
 * initData swaps them only when the shared list is non-empty, passing it to a
 * SystemNotificationAdapter along with two icon resources. After that, the screen marks
 * notifications as seen by setting Constants.IS_NOTIFICATION_SEEN to "yes".
 */
package com.braveto.helofit.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.braveto.helofit.R;
import com.braveto.helofit.utils.Constants;
import com.braveto.helofit.utils.SystemNotificationAdapter;
import com.braveto.helofit.utils.logging.LoggingManager;

import java.util.ArrayList;

public class SystemNotficationsFragment extends Fragment implements View.OnClickListener {
private View mOriginalContentView;


private ArrayList<String> titles;
private ListView listBottomItem;
private TextView txtIsSchedule;
/**
 * Static, so it keeps the adapter from the last view that had notifications. It stays null until
 * such a view has been built.
 */
public static SystemNotificationAdapter notificationAdapter;

public static SystemNotficationsFragment getInstance() {
    return new SystemNotficationsFragment();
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

    mOriginalContentView = inflater.inflate(
            R.layout.layout_system_notification, container, false);

    listBottomItem = (ListView) mOriginalContentView.findViewById(R.id.listBottomItem);
    listBottomItem.setVisibility(View.GONE);
    txtIsSchedule = (TextView) mOriginalContentView.findViewById(R.id.txtIsSchedule);
    txtIsSchedule.setVisibility(View.VISIBLE);

    LoggingManager.getInstance().log("NotificationsFragment onCreateView");

    initData();
    // Set each time the view is created, even when the list is empty, so opening this screen alone
    // counts as seeing the notifications.
    Constants.IS_NOTIFICATION_SEEN="yes";

    return mOriginalContentView;
}

public void initData() {


    listBottomItem.setOnTouchListener(new View.OnTouchListener() {
        // Handles touches on the list inside a scrolling parent
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Disallow the touch request for parent scroll on touch of
            // child view
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    break;

                case MotionEvent.ACTION_UP:
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
            // The event is forwarded to the list by hand because returning true consumes it here.
            // ACTION_UP hands interception back to the parent so it can scroll again.
            v.onTouchEvent(event);
            return true;
        }
    });

    titles = new ArrayList<String>();

    titles.add(getResources().getString(R.string.helo_bat_low));
    titles.add(getResources().getString(R.string.mob_bat_low));

    int[] imgRes = {R.drawable.device_battery, R.drawable.mobile_battery};

    // With an empty list no adapter is built and the placeholder stays visible.
    if (Constants.SYSTEM_NOTIFICATIONS.size() > 0) {
        notificationAdapter = new SystemNotificationAdapter(getActivity(), Constants.SYSTEM_NOTIFICATIONS, imgRes);
        listBottomItem.setAdapter(notificationAdapter);
        notificationAdapter.notifyDataSetChanged();
        listBottomItem.setVisibility(View.VISIBLE);
        txtIsSchedule.setVisibility(View.GONE);
    }

}




@Override
public void onDestroyView() {
    // Removes this fragment from its parent's child manager when nested, otherwise from the
    // activity's, allowing state loss. Any exception is swallowed so that super.onDestroyView
    // still runs.
    try {
        Fragment fragment = this.getParentFragment();
        FragmentManager fragmentManager;
        if (fragment != null)
            fragmentManager = fragment.getChildFragmentManager();
        else
            fragmentManager = getActivity().getSupportFragmentManager();

        FragmentTransaction ft = fragmentManager
                .beginTransaction();
        ft.remove(this);
        ft.commitAllowingStateLoss();
    } catch (Exception e) {

    }

    super.onDestroyView();
}

@Override
public void onClick(View v) {
}
}
