/*
 * Hosts the app's main flow. onCreate wires the pager, the drawer and a fragment container whose
 * visibility follows the back stack. It also hooks App's band listener so the band-state text and
 * the reset dialog follow the connection, starts a session sync, and puts off the location request
 * until the walkthrough ends. A static instance lets walkThroughDone, walkInterrupted and
 * sessionSynced reach the live activity. Back unwinds in order: open drawer, then stacked screens,
 * then pager page, then the activity.
 */
package com.braveto.helofit.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.braveto.helofit.App;
import com.braveto.helofit.R;
import com.braveto.helofit.fragments.AchievedListDetailFragment;
import com.braveto.helofit.fragments.AchievedListFragment;
import com.braveto.helofit.fragments.DashboardFragment;
import com.braveto.helofit.fragments.FutureScheduleFragment;
import com.braveto.helofit.fragments.InviteUsersFragment;
import com.braveto.helofit.fragments.NotificationsFragment;
import com.braveto.helofit.fragments.ScheduleFragment;
import com.braveto.helofit.fragments.SessionDetailsFragment;
import com.braveto.helofit.fragments.SettingsFragment;
import com.braveto.helofit.fragments.VoiceNotificationsFragment;
import com.braveto.helofit.utils.Constants;
import com.braveto.helofit.utils.MenuSliderLisAdapter;
import com.braveto.helofit.utils.PreferenceHelper;
import com.braveto.helofit.utils.SessionHelper;
import com.braveto.helofit.utils.SessionNotification;
import com.braveto.helofit.utils.TabsPagerAdapter;

/**
 * Main screen: a pager with the dashboard, session type, session report and live session pages,
 * and a drawer whose screens (schedule, notifications, invite friends, settings, voice
 * notifications) and the detail screens are shown in a container over the pager.
 */
public class HeloFitDashBoardNew extends BaseActivity {

    /**
     * The request code that onRequestPermissionsResult matches.
     */
    private static final int REQUEST_LOCATION = 11;
    private static HeloFitDashBoardNew instance;
    private ViewPager pager;
    private DrawerLayout drawer;
    private View container;
    private TextView bandState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard_new);
        instance = this;
        pager = findViewById(R.id.dashboard_pager);
        // dashboard() finds this adapter's pages by a tag built from the pager id and the page
        // position.
        pager.setAdapter(new TabsPagerAdapter(getSupportFragmentManager()));
        container = findViewById(R.id.dashboard_container);
        bandState = findViewById(R.id.text_band_state);
        drawer = findViewById(R.id.drawer_layout);
        findViewById(R.id.btn_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(GravityCompat.START);
            }
        });

        // Rows: 0 schedule, 1 notifications (row 1 shows the count), 2 invite friends, 3 settings,
        // 4 voice notifications.
        ListView menu = findViewById(R.id.drawer_list);
        int[] icons = {android.R.drawable.ic_menu_my_calendar, android.R.drawable.ic_dialog_info,
                android.R.drawable.ic_menu_add, android.R.drawable.ic_menu_preferences,
                android.R.drawable.ic_lock_silent_mode_off};
        // The notification count is read once, when the activity is created.
        menu.setAdapter(new MenuSliderLisAdapter(this, getResources().getStringArray(R.array.dash_menu),
                icons, new int[icons.length], Constants.SYSTEM_NOTIFICATIONS.size()));
        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The drawer closes before the page opens, so the new page is not covered.
                drawer.closeDrawers();
                showMenuPage(position);
            }
        });
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // The container is visible only while something is on the back stack: after show
                // the count is 1 and it becomes VISIBLE, and after Back the count is 0 and it
                // becomes GONE, revealing the pager.
                container.setVisibility(getSupportFragmentManager().getBackStackEntryCount() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        App app = App.getInstance();
        app.registerBLEBroadCastReceivers();
        // The anonymous listener holds this activity, which is why onDestroy passes null for it.
        app.registerBleListener(new App.BleStateListener() {
            @Override
            public void onupdate(App.BleState state) {
                // Any state other than HELO_CONNECTED shows the not-connected text.
                bandState.setText(state == App.BleState.HELO_CONNECTED ? R.string.dash_band_connected : R.string.dash_band_not_connected);
            }

            @Override
            public void onResetHelo() {
                // Only OK clears the stored MACs and unbinds; closing the dialog any other way
                // leaves the pairing as it is.
                new AlertDialog.Builder(HeloFitDashBoardNew.this)
                        .setTitle(R.string.dash_band_reset_title)
                        .setMessage(R.string.dash_band_reset_message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The reset band must be paired again; other Helo apps are told too.
                                PreferenceHelper.getInstance().setPairedDeviceMac("");
                                // Both stored MACs are emptied before the unbind and the reset
                                // run.
                                PreferenceHelper.getInstance().setString("connected_ble_mac", "");
                                App.getInstance().unbindBand();
                                App.getInstance().reset(HeloFitDashBoardNew.this);
                            }
                        }).show();
            }
        });
        app.registerTrackReceiver();
        app.checkIfBlePairedWithApp(true, "", "");
        SessionHelper.syncSession();

        // The walkthrough runs until it is finished ("Done") or interrupted ("Failed") once; the location
        // permission is asked after it.
        if (PreferenceHelper.getInstance().getString("load_tiptarget", "").isEmpty()) {
            // Posted so the pager has created its pages first. If the dashboard page still cannot
            // be found, the walkthrough is skipped and location is asked for at once.
            pager.post(new Runnable() {
                @Override
                public void run() {
                    DashboardFragment dashboard = dashboard();
                    if (dashboard != null) dashboard.onTapViewCreated();
                    else requestLocation();
                }
            });
        } else {
            requestLocation();
        }
        // onNewIntent handles the same extras, for a notification that reaches an existing
        // activity.
        handleExtras(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() in step with the newest extras.
        setIntent(intent);
        handleExtras(intent);
    }

    private void handleExtras(Intent intent) {
        if (intent.getBooleanExtra(SessionNotification.ACTION_FROM_NOTIFICATION, false)) {
            // Clears the stacked screens so the session page shows, not a menu screen over it.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            pager.setCurrentItem(TabsPagerAdapter.PAGE_SESSION);
        } else if (intent.getBooleanExtra(App.ACTION_FROM_APP, false)) {
            // Battery notifications: their System tab lists the battery levels.
            showMenuPage(1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // True only between onResume and onPause.
        Constants.IS_SCREEN_ON = true;
    }

    @Override
    protected void onPause() {
        Constants.IS_SCREEN_ON = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A newer activity may already have replaced the static field; in that case nothing is
        // cleared, so the newer activity's listener survives.
        if (instance == this) {
            instance = null;
            App.getInstance().registerBleListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawers();
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 0
                && pager.getCurrentItem() != TabsPagerAdapter.PAGE_DASHBOARD) {
            // From another pager page with no stacked screen, Back returns to the dashboard
            // instead of closing the activity.
            onPageBack();
        } else {
            super.onBackPressed();
        }
    }

    private void requestLocation() {
        // Only FINE is checked, but FINE and COARSE are requested together. If FINE is already
        // granted, nothing happens and locationSettingsEnabled is not called.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result (FINE) decides. A denial, or the empty result that a cancelled
        // dialog gives, does nothing.
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            DashboardFragment.locationSettingsEnabled();
        }
    }

    /**
     * The live dashboard page, or null while the pager holds none (FragmentPagerAdapter's tag).
     */
    private DashboardFragment dashboard() {
        // The tag is rebuilt on each call, so it stays valid after the pager recreates its pages.
        return (DashboardFragment) getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.dashboard_pager + ":" + TabsPagerAdapter.PAGE_DASHBOARD);
    }

    private void showMenuPage(int position) {
        Fragment fragment;
        // Any position past 3 opens voice notifications.
        if (position == 0) fragment = ScheduleFragment.getInstance();
        else if (position == 1) fragment = NotificationsFragment.getInstance();
        else if (position == 2) fragment = InviteUsersFragment.getInstance();
        else if (position == 3) fragment = SettingsFragment.getInstance();
        else fragment = VoiceNotificationsFragment.getInstance();
        // Clears earlier menu or detail screens, so menu pages never stack on each other.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        show(fragment);
    }

    /**
     * The page below is hidden, not replaced: its view, and the pager pages it keeps, must live on
     * for Back (a replaced page removes itself).
     */
    private void show(Fragment fragment) {
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        Fragment below = getSupportFragmentManager().findFragmentById(R.id.dashboard_container);
        // Only the top fragment in the container is hidden; older ones were already hidden when
        // they were covered.
        if (below != null) t.hide(below);
        // commitAllowingStateLoss lets this run even after the state is saved, but the transaction
        // may then be lost when the activity is restored.
        t.add(R.id.dashboard_container, fragment).addToBackStack(null).commitAllowingStateLoss();
    }

    public void startSession() {
        App.getInstance().startSession();
        pager.setCurrentItem(TabsPagerAdapter.PAGE_SESSION);
    }

    public void sessionTypeFragment() {
        pager.setCurrentItem(TabsPagerAdapter.PAGE_SESSION_TYPE);
    }

    public void sessionReportFragment() {
        pager.setCurrentItem(TabsPagerAdapter.PAGE_SESSION_REPORT);
    }

    /**
     * Back to the dashboard page, with its session type and last session refreshed.
     */
    public void onPageBack() {
        // Every stacked screen is popped first, so the dashboard page is not hidden behind the
        // container.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        pager.setCurrentItem(TabsPagerAdapter.PAGE_DASHBOARD);
        DashboardFragment dashboard = dashboard();
        // Null while the page is not created yet; then no refresh happens.
        if (dashboard != null) dashboard.updateControls();
    }

    public void sessionDetailsFragment() {
        show(SessionDetailsFragment.getInstance());
    }

    public void sessionDirectDetailsFragment() {
        show(SessionDetailsFragment.getInstance());
    }

    public void achievedListFragment() {
        show(AchievedListFragment.getInstance());
    }

    public void achievedSessionFragment() {
        show(AchievedListDetailFragment.getInstance());
    }

    public void futureSessionFragment() {
        show(FutureScheduleFragment.getInstance());
    }

    public void inviteUsersFragment() {
        show(InviteUsersFragment.getInstance());
    }

    public void inviteUsersDirectFragment() {
        show(InviteUsersFragment.getInstance());
    }

    public static void walkThroughDone() {
        // Static, so the walkthrough can call it without a reference to the activity; it does
        // nothing once the activity is destroyed.
        if (instance != null) instance.requestLocation();
    }

    public static void walkInterrupted() {
        // An interruption asks for location exactly as a completed walkthrough does.
        if (instance != null) instance.requestLocation();
    }

    /**
     * Called by SessionHelper before it stores the new response, so the refresh is posted.
     */
    public static void sessionSynced() {
        // Copied to a local so the posted runnable keeps this activity even if instance changes
        // before it runs.
        final HeloFitDashBoardNew activity = instance;
        if (activity == null) return;
        // The runnable runs on the main thread, so sessionSynced may be called from any thread.
        activity.pager.post(new Runnable() {
            @Override
            public void run() {
                DashboardFragment dashboard = activity.dashboard();
                if (dashboard != null) dashboard.updateControls();
            }
        });
    }
}
