/*
 * Runs the dashboard screen: a map centred on the device's location, the selected session type,
 * the step count of the last stored session, the current music track, and panels that lead to
 * other screens or start a session. One GoogleApiClient, built in onCreate, serves both the
 * location settings check and the fused location requests. Once the map is ready,
 * checkLocationSettings runs; on success, initialize registers getLocation and connects or
 * reconnects the client, so onConnected shows the last known location and asks for one fresh fix,
 * and each fix recentres the map through updatemap. onResume and the
 * ACTION_ON_LOCATION_SETTINGS_ENABLE broadcast repeat the check. Every click except the centring
 * button acts only while SessionService.started is false.
 */
package com.braveto.helofit.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.braveto.connector.BroadcastHelper;
import com.braveto.helofit.App;
import com.braveto.helofit.R;
import com.braveto.helofit.activity.HeloFitDashBoardNew;
import com.braveto.helofit.model.SessionReportModel;
import com.braveto.helofit.service.SessionService;
import com.braveto.helofit.utils.Compatibility;
import com.braveto.helofit.utils.FontCache;
import com.braveto.helofit.utils.JSONHelper;
import com.braveto.helofit.utils.PreferenceHelper;
import com.braveto.helofit.utils.Util;
import com.braveto.helofit.utils.logging.LoggingManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own map-ready, marker, info-window, click and track listener. The track listener is
 * registered with App in onCreateView and cleared in onDestroyView.
 */
public class DashboardFragment extends Fragment implements OnMapReadyCallback,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, View.OnClickListener, App.ITrackListener {

    /**
     * Sent by locationSettingsEnabled and received by updateReceiver, which repeats the location
     * settings check.
     */
    public static final String ACTION_ON_LOCATION_SETTINGS_ENABLE = "location_settings_enabled";
    /**
     * Radius in metres of the circle drawn by addorUpdateCircle.
     */
    private final static int RADIUS = 175;
    private AppCompatTextView text_sessionType;
    private AppCompatImageView walk_type;
    private AppCompatTextView last_session_setps;
    private AppCompatImageView last_session;
    private AppCompatButton mBtn_dashboard_startnow;
    /**
     * Set in onMapReady and null before that, which is why onResume skips the settings check until
     * the map exists.
     */
    private GoogleMap googleMap;
    private View mOriginalContentView;
    /**
     * Built and connected once in onCreate, shared by the settings check and the location
     * requests, and disconnected in onDestroy only if it is still connected.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Filled by buildLocationSettingsRequest just before requestLocationUpdates reads it.
     */
    private LocationRequest mLocationRequest;
    /**
     * Created in onCreateView, so Runnables posted by getLocation's delegate run on the thread
     * that created the view, where the map may be touched.
     */
    private Handler handler;
    private Circle circle;
    /**
     * First session parsed from the stored response by updateControls, or null when there is none;
     * the last-session panel opens details only when this is non-null.
     */
    SessionReportModel sessionReportModel;
    private AppCompatTextView music_type;
    private AppCompatTextView music_classic;


    /**
     * These four panels are both click targets and the first four walkthrough targets in
     * onTapViewCreated.
     */
    RelativeLayout mwalk_dairy_layout;
    RelativeLayout mdairy_linear_layout;
    RelativeLayout mmusic_heartrate_layout;
    RelativeLayout mheartbeat_linear_layout;

    public static DashboardFragment getInstance() {
        return new DashboardFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Connecting is asynchronous, so nothing later may assume the client is connected.
        // getLocation is not registered yet, so this first connection does not fetch a location.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addApi(LocationServices.API)
                    .build();

            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onDestroy() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated root is kept because getView is overridden to return it.
        mOriginalContentView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.initial_map)).getMapAsync(this);
        handler = new Handler();
        mBtn_dashboard_startnow = (AppCompatButton) mOriginalContentView.findViewById(R.id.btn_dashboard_startnow);
        text_sessionType = (AppCompatTextView) mOriginalContentView.findViewById(R.id.text_fastWalk);
        last_session_setps = (AppCompatTextView) mOriginalContentView.findViewById(R.id.last_session_setps);

        walk_type = (AppCompatImageView) mOriginalContentView.findViewById(R.id.walk_type);
        last_session = (AppCompatImageView) mOriginalContentView.findViewById(R.id.last_session);
        music_type = (AppCompatTextView) mOriginalContentView.findViewById(R.id.text_musicType);
        music_classic = (AppCompatTextView) mOriginalContentView.findViewById(R.id.text_classic);

        // Fonts are applied either to view references directly or by id inside the root view.
        FontCache.getInstance().applyDefaultFont1(mBtn_dashboard_startnow);
        FontCache.getInstance().applyDefaultBoldFont(text_sessionType, last_session_setps, music_classic);
        FontCache.getInstance().applyDefaultBoldFont(mOriginalContentView, R.id.text_yourReport, R.id.text_classic,R.id.text_heartrateBPM);
        FontCache.getInstance().applyDefaultFont(mOriginalContentView, R.id.text_sessionType, R.id.text_report, R.id.text_musicType, R.id.last_session_lbl, R.id.text_hearbeat);

        mwalk_dairy_layout= (RelativeLayout) mOriginalContentView.findViewById(R.id.walk_dairy_layout);
        mdairy_linear_layout= (RelativeLayout) mOriginalContentView.findViewById(R.id.dairy_linear_layout);
        mmusic_heartrate_layout= (RelativeLayout) mOriginalContentView.findViewById(R.id.music_heartrate_layout);
        mheartbeat_linear_layout= (RelativeLayout) mOriginalContentView.findViewById(R.id.heartbeat_linear_layout);

        // The centring button has no field; onClick recognises it by id and reruns the settings
        // check.
        ImageButton currentLocation = (ImageButton) mOriginalContentView.findViewById(R.id.btn_center);

        mBtn_dashboard_startnow.setOnClickListener(this);
        mwalk_dairy_layout.setOnClickListener(this);
        mdairy_linear_layout.setOnClickListener(this);
        mmusic_heartrate_layout.setOnClickListener(this);
        mheartbeat_linear_layout.setOnClickListener(this);
        currentLocation.setOnClickListener(this);
        // Registered here and unregistered in onDestroyView, so settings broadcasts are handled
        // only while the view exists.
        getActivity().registerReceiver(updateReceiver, new IntentFilter(ACTION_ON_LOCATION_SETTINGS_ENABLE));
        // Fills the session type and last-session panels from stored preferences before the view
        // is returned.
        updateControls();
        LoggingManager.getInstance().log("DashboardFragment onCreateView");
        // App calls onTrackChange on this fragment while it is registered.
        App.getInstance().setTrackListener(this);
        return mOriginalContentView;
    }

    /**
     * Runs a five-step guided tour over the session type, history, music and last-session panels
     * and the start button, in that order, with ids 1 to 5. Finishing stores "Done" and tells the
     * host activity. Cancelling stores "Failed" and shows a dialog whose OK button is itself
     * highlighted.
     */
    public void onTapViewCreated() {
         new TapTargetSequence(getActivity())
                        .targets(tapTargetView(mwalk_dairy_layout, getResources().getString(R.string.session_type), 1),
                                tapTargetView(mdairy_linear_layout, getResources().getString(R.string.your_session_history), 2),
                                tapTargetView(mmusic_heartrate_layout, getResources().getString(R.string.your_pref_music), 3),
                                tapTargetView(mheartbeat_linear_layout, getResources().getString(R.string.your_last_session),  4),
                                tapTargetView(mBtn_dashboard_startnow, getResources().getString(R.string.start_your_session), 5))
                        .listener(new TapTargetSequence.Listener() {
                            @Override
                            public void onSequenceFinish() {
                                // The "load_tiptarget" preference records how the tour ended:
                                // "Done" here, "Failed" on cancel.
                                PreferenceHelper.getInstance().setString("load_tiptarget", "Done");
                                HeloFitDashBoardNew.walkThroughDone();
                            }
                            @Override
                            public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {
                                // lastTarget.id() is the 1 to 5 id given in tapTargetView, so the
                                // log shows which step was passed.
                                com.braveto.helofit.utils.Log.log("TapTargetView", "Clicked on " + lastTarget.id());
                            }

                            @Override
                            public void onSequenceCanceled(final TapTarget lastTarget) {
                                // show() returns the dialog already displayed, so its positive
                                // button exists when it is looked up just below.
                                final AlertDialog dialog = new AlertDialog.Builder(getContext())
                                        .setTitle(getResources().getString(R.string.uh_oh))
                                        .setMessage(getResources().getString(R.string.you_cancelled))
                                        .setPositiveButton(getResources().getString(R.string.oops), null)
                                        .show();

                                // The highlight sits over the dialog's positive button;
                                // cancelable(false) means only tapping it closes the highlight,
                                // which then reports the interruption and dismisses the dialog.
                                TapTargetView.showFor(dialog, TapTarget.forView(dialog.getButton(DialogInterface.BUTTON_POSITIVE),
                                        getResources().getString(R.string.uh_ohs),
                                        getResources().getString(R.string.you_cancelled_step) + lastTarget.id())
                                        .cancelable(false)
                                        .tintTarget(false), new TapTargetView.Listener() {
                                    @Override
                                    public void onTargetClick(TapTargetView view) {
                                        super.onTargetClick(view);
                                        HeloFitDashBoardNew.walkInterrupted();
                                        dialog.dismiss();
                                    }
                                });

                                // Stored as soon as the tour is cancelled, before the user taps
                                // the dialog.
                                PreferenceHelper.getInstance().setString("load_tiptarget", "Failed");
                            }


                        })
                        .start();

        }

    /*
    This function return TapTarget
     */
    private TapTarget tapTargetView(View view, String text, int id) {

        // Every tour target shares these colours; only the view, text and id differ, and the id is
        // what the cancel message shows.
        return TapTarget.forView(view, text)
                .dimColor(R.color.trasparent)              // Specify a color for the dimmed area around the target
                .outerCircleColor(R.color.colorPrimary)      // Specify the color of the outer circle
                .targetCircleColor(R.color.colorAccent)   // Specify a color for the target circle
                .transparentTarget(true)
                .drawShadow(true)
                .textColor(R.color.white)
                .id(id);
    }

    /**
     * Reruns the settings check when another component calls locationSettingsEnabled.
     */
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkLocationSettings();
        }
    };

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(updateReceiver);
        // Likewise the track listener set in onCreateView, so App keeps no dead view.
        App.getInstance().setTrackListener(null);
        // Stops getLocation's updates, then removes this fragment from whichever manager holds it.
        // Any exception is logged so that super.onDestroyView still runs.
        try {
            if (mGoogleApiClient != null) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, getLocation);
            }
            Fragment fragment = getParentFragment();
            // Picks the parent's child manager when the fragment is nested, and the activity's
            // manager otherwise.
            FragmentManager fm = fragment != null ? fragment.getChildFragmentManager() : getActivity().getSupportFragmentManager();
            fm.beginTransaction().remove(this).commitAllowingStateLoss();
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }
        super.onDestroyView();
    }

    /**
     * Returns the root kept from onCreateView rather than the framework's view reference.
     */
    @Override
    public View getView() {
        return mOriginalContentView;
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // This is the first settings check; before it, onResume skips the check because googleMap
        // is null.
        checkLocationSettings();

        this.googleMap.setOnMarkerClickListener(this);
        this.googleMap.setOnInfoWindowClickListener(this);
        // The camera listener does nothing on a change.
        this.googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the settings check on every resume once the map exists, so a location change
        // made outside the app is picked up.
        if (googleMap != null) {
            checkLocationSettings();
        }
    }


    /**
     * Confirmation dialog shown by onClick when Start is pressed with no BLE device connected.
     * Proceed still starts the session through the host activity; close and cancel only dismiss.
     */
    public static class WithoutHeloDialogFragment extends DialogFragment {

        public static WithoutHeloDialogFragment newInstance() {
            return new WithoutHeloDialogFragment();
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = new Dialog(getActivity());
            // requestFeature must be called before setContentView below, or Android throws; the
            // animation style is set on the window attributes first.
            dialog.getWindow().getAttributes().windowAnimations = R.style.Animation_CustomDialog;
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            Rect displayRectangle = new Rect();
            Window window = getActivity().getWindow();
            // The minimum size is a share of the activity's visible frame, e.g. 1080x1920 gives at
            // least 918 wide and 960 high (0.85 and 0.5 scaled, then truncated to int).
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View contentView = inflater.inflate(R.layout.layout_dialog_helo_not_connected, null);
            contentView.setMinimumWidth((int) (displayRectangle.width() * 0.85f));
            contentView.setMinimumHeight((int) (displayRectangle.height() * 0.5f));
            dialog.setContentView(contentView);
            // With outside touches ignored and every key consumed below, the close, cancel and
            // proceed controls are the only ways out.
            dialog.setCanceledOnTouchOutside(false);
            ImageView text_close = (ImageView) dialog.findViewById(R.id.text_close);
            text_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            TextView text_description = (TextView)dialog.findViewById(R.id.session_details);
            text_description.setText(getResources().getString(R.string.please_note));

            Button btn_cancel = (Button)dialog.findViewById(R.id.tv_dialog_cancel);
            Button btn_ok = (Button)dialog.findViewById(R.id.tv_dialog_proceed);
            FontCache.getInstance().applyDefaultFont(text_description, (TextView) dialog.findViewById(R.id.session_alert_title));
            FontCache.getInstance().applyDefaultFont1(btn_cancel, btn_ok);

            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            // Dismisses first, then casts the host to HeloFitDashBoardNew to start the session;
            // any other host activity would throw ClassCastException here.
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    ((HeloFitDashBoardNew)getActivity()).startSession();
                }
            });
            // Consume every key event so the dialog cannot be dismissed with keys
            dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                     KeyEvent event) {
                    return true;
                }
            });
            return dialog;
        }
    }


    /**
     * Reads everything from stored state: the selected session type, plus the first entry of the
     * cached session list response. With no usable entry, the last-session icon is hidden
     * (INVISIBLE, so layout space is kept), the steps show "- -", and sessionReportModel is
     * cleared.
     */
    public void updateControls() {

        try {
            // The type string both picks the icon and, after Util.normalize, becomes the displayed
            // label.
            String session_type = SessionTypeFragment.getSelectedSessionType();
            walk_type.setImageResource(SessionTypeFragment.getSessionIcon(session_type));
            text_sessionType.setText(Util.normalize(session_type));

            boolean has_last_session = false;
            String json_body = PreferenceHelper.getInstance().getSessionResponse();
            if (!TextUtils.isEmpty(json_body)) {
                JSONObject json_object = JSONHelper.json(json_body);
                // A missing "success" key defaults to 0, which counts as no last session.
                int success = JSONHelper.getInt(json_object, "success", 0);
                if (success == 1) {
                    JSONArray json_array = JSONHelper.json(json_object, "session_list");
                    if (json_array.length() > 0) {
                        has_last_session = true;
                        // Index 0 of "session_list" is treated as the last session, e.g. a
                        // two-element list shows the steps_count of its first element.
                        sessionReportModel = SessionReportModel.parse(JSONHelper.json(json_array, 0), 0);
                        last_session.setImageResource(SessionTypeFragment.getSessionIcon(sessionReportModel.session_type));
                        last_session_setps.setText(String.valueOf(sessionReportModel.steps_count));
                    }
                }
            }

            // Runs only when nothing above threw; an exception jumps to the catch and leaves the
            // views as they were.
            if (!has_last_session) {
                last_session.setVisibility(View.INVISIBLE);
                last_session_setps.setText("- -");
                sessionReportModel = null;
            } else {
                last_session.setVisibility(View.VISIBLE);
            }
        } catch (Exception exception) {
            Log.e("Exception", exception.toString());
        }
    }

    /**
     * Static so callers need no fragment instance; the broadcast reaches updateReceiver only while
     * a dashboard view is registered.
     */
    public static void locationSettingsEnabled() {
        BroadcastHelper.sendBroadcast(App.getInstance(), new Intent(ACTION_ON_LOCATION_SETTINGS_ENABLE));
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves marker clicks to the map's default handling.
        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    /**
     * Adds the circle on the first call and only moves it on later calls, so at most one circle
     * exists per field value.
     */
    private void addorUpdateCircle(LatLng currentlatLng) {
        if (circle == null) {
            circle = googleMap.addCircle(new CircleOptions()
                    .center(currentlatLng)
                    .radius(RADIUS)
                    .strokeWidth(2)
                    .strokeColor(Color.parseColor("#4285f4"))
                    .fillColor(Color.parseColor("#00FFFFFF")));
            circle.setCenter(currentlatLng);
        } else {
            circle.setCenter(currentlatLng);
        }
    }

    /**
     * Removes every overlay from the map, animates to the point at zoom 15, and publishes the
     * point through App.currentlatLng for other code; changeCameraposition is not read.
     */
    private void updatemap(LatLng currentlatLng, boolean changeCameraposition) {
        googleMap.clear();
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentlatLng, 15f));
        App.getInstance().currentlatLng = currentlatLng;
    }

    /**
     * Asynchronous: only SUCCESS leads to initialize, and other status codes are dropped here. The
     * check runs again on resume, on the centring button, or on the settings broadcast.
     */
    public void checkLocationSettings() {
        try {
            LocationSettingsRequest settingsRequest = buildSettingsCheckRequest();
            // Runs against mGoogleApiClient, which may still be connecting; any exception thrown
            // here is logged and the check is skipped.
            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, settingsRequest);
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(@NonNull LocationSettingsResult result) {
                    final Status status = result.getStatus();
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            initialize();
                            break;
                    }
                }
            });
        } catch (Exception exception) {
            Log.e("Exception", exception.toString());
        }
    }

    /**
     * Creates a high-accuracy, single-update location request, stores it in
     * mLocationRequest and returns the matching settings request.
     */
    protected LocationSettingsRequest buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Interval and fastest interval are both 5000 ms, but setNumUpdates(1) ends updates after
        // one fix, so each initialize yields at most one new location.
        mLocationRequest.setInterval(5000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setNumUpdates(1);
        builder.addLocationRequest(mLocationRequest);
        // setAlwaysShow(true) asks Play services to always show the enable-location dialog when
        // settings need changing.
        builder.setAlwaysShow(true);
        return builder.build();
    }

    /**
     * Uses a default LocationRequest held only in a local variable, so the mLocationRequest field
     * is left unchanged by the check.
     */
    protected LocationSettingsRequest buildSettingsCheckRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        LocationRequest mLocationRequest = new LocationRequest();
        builder.addLocationRequest(mLocationRequest);
        builder.setAlwaysShow(true);
        return builder.build();
    }

    /**
     * Callback used by GetLocation to hand accurate fixes back to the fragment.
     */
    interface NotifyLoc {
        void onLocation(Location location);
    }

    /**
     * Ignores null locations and posts the map update through handler, so updatemap runs on the
     * handler's thread whatever thread delivered the fix.
     */
    GetLocation getLocation = new GetLocation(new NotifyLoc() {
        @Override
        public void onLocation(final Location location) {
            if (location == null) return;
            try {
                final LatLng currentlatLng = (new LatLng(location.getLatitude(), location.getLongitude()));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updatemap(currentlatLng, true);
                    }
                });
            } catch (Exception exception) {
                Log.e("Exception", exception.toString());
            }
        }
    });

    /**
     * Connection callbacks and location listener for mGoogleApiClient; after initialize registers
     * it, every connect or reconnect runs onLocationReceived.
     */
    class GetLocation implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
        NotifyLoc delegate;

        public GetLocation(NotifyLoc delegate) {
            try {
                this.delegate = delegate;
            } catch (NullPointerException exception) {
                Log.e("Exception", exception.toString());
            }
        }

        @Override
        public void onConnected(@Nullable Bundle bundle) {
            onLocationReceived();
        }

        @Override
        public void onConnectionSuspended(int i) {

        }

        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        }

        /**
         * On Android M and later this returns early only when both fine and coarse permissions are
         * denied. Otherwise it enables the my-location layer, shows the last known location at
         * once if there is one, then requests a single update with this as listener.
         */
        public void onLocationReceived() {
            try {
                if (Compatibility.isCompatible(Build.VERSION_CODES.M) &&
                        (ContextCompat.checkSelfPermission(DashboardFragment.this.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                        && (ContextCompat.checkSelfPermission(DashboardFragment.this.getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                    return;
                }

                googleMap.setMyLocationEnabled(true);
                Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                LatLng currentlatLng;
                if (mLastLocation != null) {
                    currentlatLng = (new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()));
                    updatemap(currentlatLng, true);
                }
                // Must run before requestLocationUpdates because it is what creates
                // mLocationRequest; its returned settings request is discarded.
                buildLocationSettingsRequest();
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            } catch (Exception exception) {
                Log.e("Exception", exception.toString());
            }
        }

        @Override
        public void onLocationChanged(Location location) {
            // Fixes without an accuracy value are dropped and never reach the delegate.
            if (location.hasAccuracy()) {
                if (delegate != null) delegate.onLocation(location);
            }
        }
    }

    /**
     * The registration guard keeps repeated calls from adding getLocation twice. An already
     * connected client is reconnected so onConnected fires again; e.g. pressing the centring
     * button after a successful check produces a fresh fix.
     */
    private void initialize() {
        if (!mGoogleApiClient.isConnectionCallbacksRegistered(getLocation)) {
            mGoogleApiClient.registerConnectionCallbacks(getLocation);
        }
        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        } else {
            mGoogleApiClient.reconnect();
        }
    }

    @Override
    public void onTrackChange(String trackName) {
        try {
            // The label switches to the media text and the second line shows the track name; any
            // failure is logged and the old text stays.
            music_type.setText(getResources().getString(R.string.media));
            music_classic.setText(trackName);
        } catch (Exception exception) {
            Log.e("Exception", exception.toString());
        }
    }

    @Override
    public void onClick(View view) {
        // The view is disabled while its click is handled and enabled again after the branch
        // chosen below.
        view.setEnabled(false);
        if (view.getId() == R.id.btn_center) {
            checkLocationSettings();
        } else if (view.getId() == R.id.btn_dashboard_startnow) {
            if (!SessionService.started) {
                // With a BLE device connected the session starts at once; otherwise
                // WithoutHeloDialogFragment asks before starting.
                if (App.getInstance().isBleConnected()) {
                    ((HeloFitDashBoardNew) getActivity()).startSession();
                } else {
                    DialogFragment dialog = WithoutHeloDialogFragment.newInstance();
                    dialog.show(getActivity().getSupportFragmentManager(), getResources().getString(R.string.dialog));
                }
            }
        } else if (view.getId() == R.id.walk_dairy_layout) {
            if (!SessionService.started) {
                ((HeloFitDashBoardNew) getActivity()).sessionTypeFragment();
            }

        } else if (view.getId() == R.id.dairy_linear_layout) {
            if (!SessionService.started) {
                ((HeloFitDashBoardNew) getActivity()).sessionReportFragment();
            }

        } else if (view.getId() == R.id.music_heartrate_layout) {
            if (!SessionService.started) {
                try {
                    // From ICE_CREAM_SANDWICH_MR1 on, the music-app selector intent is used; older
                    // versions use the plain MUSIC_PLAYER action.
                    Intent intent = Compatibility.isCompatible(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) ? Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MUSIC) : new Intent("android.intent.action.MUSIC_PLAYER");
                    getActivity().startActivity(intent);
                } catch (Exception exception) {
                    // Reached when no activity can handle the intent, for example when no music
                    // app is installed.
                    App.showToast(getResources().getString(R.string.unable_start_music));
                }
            }
        } else if (view.getId() == R.id.heartbeat_linear_layout) {
            // Needs a parsed last session; it is stored in App.selected_session before the details
            // screen opens.
            if (!SessionService.started && sessionReportModel != null) {
                App.getInstance().selected_session = sessionReportModel;
                ((HeloFitDashBoardNew) getActivity()).sessionDirectDetailsFragment();
            }
        }
        view.setEnabled(true);
    }
}
