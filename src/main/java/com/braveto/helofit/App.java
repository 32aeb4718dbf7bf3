/*
 * Serves as the process-wide Application that links the app to a Helo band and to the workout
 * SessionService. Connector broadcasts reach HeloConnectionReeiver, which rewrites the shared
 * static bleState, forwards heart-rate and step readings to one listener, buffers pulse-wave
 * samples for a file, and starts or stops a worker that announces the connection to other apps
 * every 30 seconds. Session calls act only once the service binding has connected. Battery alerts
 * come from a receiver and a self-reposting runnable, and SendAllData replays queued offline
 * requests in two phases. The static helpers all dereference the instance set in onCreate.
 */
package com.braveto.helofit;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.braveto.connector.BroadcastHelper;
import com.braveto.connector.Connector;
import com.braveto.connector.Constants;
import com.braveto.connector.DeviceItem;
import com.braveto.connector.SafePreferences;
import com.braveto.helofit.activity.HeloFitDashBoardNew;
import com.braveto.helofit.fragments.SessionFragment;
import com.braveto.helofit.fragments.SessionTypeFragment;
import com.braveto.helofit.fragments.SystemNotficationsFragment;
import com.braveto.helofit.model.SessionReportModel;
import com.braveto.helofit.service.SessionService;
import com.braveto.helofit.utils.DataPreferenceHelper;
import com.braveto.helofit.utils.ErrorReporter;
import com.braveto.helofit.utils.FontCache;
import com.braveto.helofit.utils.GPSTracker;
import com.braveto.connector.HexUtil;
import com.braveto.helofit.utils.HttpConfig;
import com.braveto.helofit.utils.JSONHelper;
import com.braveto.helofit.utils.OfflineDataHandler;
import com.braveto.helofit.utils.PreferenceHelper;
import com.braveto.helofit.utils.SessionHelper;
import com.braveto.helofit.utils.Util;
import com.braveto.helofit.utils.logging.LoggingManager;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TextToSpeech.OnInitListener so that the engine created in onCreate reports back to
 * onInit.
 */
public class App extends Application implements TextToSpeech.OnInitListener {

    /**
     * Asset path of the one font that setFontType puts into FontCache.
     */
    public static final String fontPath = "fonts/roboto_regular.ttf";
    /**
     * Band state shared across the process; onCreate seeds it from whether a paired MAC is stored,
     * and the connector receiver rewrites it on connected, disconnected, bonded and unbonded
     * broadcasts.
     */
    public static BleState bleState;
    public static final String APP_KEY_DEV = "YOUR_APP_KEY_DEV";
    public static final String APP_KEY_PROD = "YOUR_APP_KEY_PROD";
    public static final String APP_TOKEN = "YOUR_APP_TOKEN";
    /**
     * Assigned at the start of onCreate; every static helper here dereferences it, so they can be
     * used only after the Application has been created.
     */
    private static volatile App instance;
    /**
     * Values are held only through weak references, so an entry can lose its value to garbage
     * collection while its key is still present.
     */
    private static SimpleArrayMap<String, WeakReference<Object>> sDataMap = new SimpleArrayMap<>();
    /**
     * Pool threads run at minimum priority so that background work yields to the UI thread.
     */
    public static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            final Thread thread = new Thread(r);
            thread.setPriority(Thread.MIN_PRIORITY);
            return thread;
        }
    };
    /**
     * Each flag ORs in the next newer one, so a newer level implies every older flag; on SDK 22,
     * for example, isLolliPopOrLater and all lower flags are true while isMarshMallowOrLater is
     * false.
     */
    public static final boolean isNougatMR1OrLater = Build.VERSION.SDK_INT >= 25;
    public static final boolean isNougatOrLater = isNougatMR1OrLater || Build.VERSION.SDK_INT >= 24;
    public static final boolean isMarshMallowOrLater = isNougatOrLater || Build.VERSION.SDK_INT >= 23;
    public static final boolean isLolliPopOrLater = isMarshMallowOrLater || Build.VERSION.SDK_INT >= 21;
    public static final boolean isKitKatOrLater = isLolliPopOrLater || Build.VERSION.SDK_INT >= 19;
    public static final boolean isJellyBeanMR2OrLater = isKitKatOrLater || Build.VERSION.SDK_INT >= 18;
    public static final boolean isJellyBeanMR1OrLater = isJellyBeanMR2OrLater || Build.VERSION.SDK_INT >= 17;
    /**
     * Cached session type; getCurrent_session fills it from SessionTypeFragment when it is empty.
     */
    public String current_session;
    /**
     * Last track title taken from a media player broadcast, which is replayed to each newly set
     * track listener.
     */
    public String current_track;
    public static final String ACTION_FROM_APP = "action_from_app";
    /**
     * Uses the processor count on SDK 17 and later and 2 below that, and never less than 1.
     */
    private final int maxThreads = Math.max(isJellyBeanMR1OrLater ? Runtime.getRuntime().availableProcessors() : 2, 1);
    /**
     * The work queue is unbounded, and ThreadPoolExecutor adds threads beyond the core size only
     * when the queue is full; with 8 processors, min(2, 8) = 2 threads run and further tasks wait
     * in the queue.
     */
    private final ThreadPoolExecutor mThreadPool = new ThreadPoolExecutor(Math.min(2, maxThreads), maxThreads, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), THREAD_FACTORY);
    /**
     * Created in onCreate on the thread that runs it; showUIToast and callAsynchronousTask post to
     * it.
     */
    public Handler handler;


    /**
     * Steps since the baseline reading, recomputed on each dynamic steps broadcast; bpm holds the
     * last parsed heart rate and calories the value derived from those steps.
     */
    public int steps;
    public int bpm;
    public float calories;
    /**
     * Records whether dynamic step and heart-rate streaming has been requested from the connector:
     * startSession and startMeasurements set it, and stopMeasurements clears it.
     */
    public boolean _dynamic_measurements_started;
    /**
     * True from onServiceConnected until onServiceDisconnected or stopSession; each session call
     * below checks it together with SessionService.started.
     */
    private boolean connected;
    public double altitude, miles, speed;
    /**
     * Set to 0.762 times the session step count, truncated to an int.
     */
    public int distance;
    public String mHeartRate, mSteps;
    public int pace;
    /**
     * Makes registerTrackReceiver register at most once per process.
     */
    private boolean register_track_receiver;
    /**
     * Only one measurement listener and one track listener are kept, and setting a new one
     * replaces the previous one.
     */
    private IHeloMeasurementListener iHeloMeasurementListener;
    private ITrackListener trackListener;

    /**
     * Runs the task inline when already off the main thread and hands it to the pool only when
     * called from the main thread, so callers cannot rely on it being asynchronous.
     */
    public static void runBackground(Runnable runnable) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runnable.run();
        } else {
            instance.mThreadPool.execute(runnable);
        }
    }

    /**
     * The single listener for band state; registerBleListener replaces it and reports the current
     * state at once.
     */
    private BleStateListener bleStateListener;
    public SessionReportModel selected_session;
    /**
     * Non-null exactly while the connector receiver is registered, which makes
     * registerBLEBroadCastReceivers and unregisterBle safe to call repeatedly.
     */
    private HeloConnectionReeiver heloConnectionReceiver;

    public static Context getAppContext() {
        return instance;
    }

    /**
     * Bound to the main looper when constructed, so runOnMainThread can post to it from any
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public static App getInstance() {
        return instance;
    }

    public static Resources getAppResources() {
        return instance.getResources();
    }

    /**
     * Runs the task immediately when already on the main thread and otherwise posts it, so off the
     * main thread it runs later and not in order with the caller.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            instance.mHandler.post(runnable);
        }
    }

    /**
     * Removes only tasks still waiting in the pool queue; tasks that runBackground ran inline, or
     * that have already started, are not affected.
     */
    public static boolean removeTask(Runnable runnable) {
        return instance.mThreadPool.remove(runnable);
    }

    /**
     * Overwrites any earlier value stored under the same key.
     */
    public static void storeData(String key, Object value) {
        sDataMap.put(key, new WeakReference<>(value));
    }

    /**
     * A read consumes the entry: the key is removed, so a second getData for the same key returns
     * null, and null is also returned when the value was already collected.
     */
    public static Object getData(String key) {
        WeakReference<Object> reference = sDataMap.remove(key);
        return reference != null ? reference.get() : null;
    }

    /**
     * Checks only the key, so it can return true while getData would return null for a collected
     * value.
     */
    public static boolean hasData(String key) {
        return sDataMap.containsKey(key);
    }

    public static void clearData() {
        sDataMap.clear();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that the static helpers and getInstance calls made further down
        // already see this object.
        instance = this;
        handler = new Handler();
        // Each uncaught error report is appended to the log file, followed by a separator line.
        new ErrorReporter().Init(this, new ErrorReporter.IErrorReporter() {
            @Override
            public void onErrorReport(String errorMessage) {
                LoggingManager.getInstance().appendLog(errorMessage);
                LoggingManager.getInstance().appendLog("-------------------------------------");
            }
        });
        Connector.getInstance().initialize(this, APP_KEY_DEV, App.APP_TOKEN);
        FontCache.getInstance().putAll(getAssets());
        // A stored paired MAC means a band was bound before, so the app starts as disconnected
        // rather than unbonded until the connector reports otherwise.
        if (!TextUtils.isEmpty(PreferenceHelper.getInstance().getPairedDeviceMac())) {
            bleState = BleState.HELO_DISCONNECTED;
        } else {
            bleState = BleState.HELO_UNBONDED;
        }

        // Created on the main thread, so BatteryRunnable is posted to and runs on that thread.
        batteryHandler = new Handler();

        try {
            // EVERY_MINUTE holds a minute count as text, and "0" or a missing value leaves the
            // reminder off; "15", for example, gives 15 * 60 * 1000 = 900000 ms between checks,
            // while a non-numeric value throws before postDelayed and also leaves the reminder
            // off.
            if (!SafePreferences.getInstance().getStringFromSecurePref(com.braveto.helofit.utils.Constants.EVERY_MINUTE, "0").equalsIgnoreCase("0")) {
                REPEAT_FREQUENCY = Long.parseLong(SafePreferences.getInstance().getStringFromSecurePref(com.braveto.helofit.utils.Constants.EVERY_MINUTE, "0")) * 60 * 1000;
                batteryHandler.postDelayed(BatteryRunnable, REPEAT_FREQUENCY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Called for its side effect of caching the current address in the Location preferences;
        // the returned string is dropped.
        getCompleteAddressString();

        // Queued offline requests are replayed at startup when a network is up; the enqueue arrays
        // are created fresh here only when nothing is queued.
        if (OfflineDataHandler.hasHttpData()) {
            if (isNetworkAvailable()) {
                SendAllData();
            }
        } else {
            enqueueRequestArray = new JSONArray();
            enqueueHrDetailsArray = new JSONArray();
        }

        // Passing this as the listener makes the engine call onInit when it is ready.
        tts = new TextToSpeech(this, this);

    // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery state
    // right away and again on each change.
    registerReceiver(mBatInfoReceiver,
            new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

    }

    public void setFontType() {
        FontCache.getInstance().put(fontPath, getAppContext().getAssets());
    }

    /**
     * Toast.makeText needs a thread with a looper; showUIToast posts through handler for callers
     * on other threads.
     */
    public static void showToast(String st) {
        Toast.makeText(instance, st, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(String st, int length) {
        Toast.makeText(instance, st, length).show();
    }

    public static void showToast(int stringId) {
        Toast.makeText(instance, instance.getString(stringId), Toast.LENGTH_SHORT).show();
    }

    public static void showUIToast(final String toast) {
        instance.handler.post(new Runnable() {
            public void run() {
                Toast.makeText(instance, toast, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * unregisterReceiver removes every registration of the receiver, so this one call covers both
     * filters added in registerBLEBroadCastReceivers.
     */
    public void unregisterBle() {
        if (heloConnectionReceiver != null) {
            unregisterReceiver(heloConnectionReceiver);
            heloConnectionReceiver = null;
        }
    }

    /**
     * Returns early when the receiver is already registered, so repeated calls never register it
     * twice.
     */
    public void registerBLEBroadCastReceivers() {
        if (heloConnectionReceiver != null) return;
        heloConnectionReceiver = new HeloConnectionReeiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.braveto.connector.BATTERY");
        filter.addAction("com.braveto.connector.DYNAMIC_STEPS_MEASUREMENT");
        filter.addAction("com.braveto.connector.DYNAMIC_HR_MEASUREMENT");
        filter.addAction("com.braveto.connector.ACTION_HELO_BONDED");
        filter.addAction("com.braveto.connector.ACTION_HELO_UNBONDED");
        filter.addAction("com.braveto.connector.ACTION_HELO_FIRMWARE");
        filter.addAction("com.braveto.connector.ACTION_HELO_CONNECTED");
        filter.addAction("com.braveto.connector.ACTION_HELO_DISCONNECTED");
        filter.addAction("com.braveto.connector.ACTION_HELO_DEVICE_RESET");
        filter.addAction("com.braveto.connector.ACTION_PWD");
        // The band's data is heard only from senders holding the connector's signature permission;
        // another Helo app's connection broadcast stays open to all.
        registerReceiver(heloConnectionReceiver, filter, Constants.BAND_DATA_PERMISSION, null);
        // The cross-app announcement comes from other apps' SenderWorker loops and from reset;
        // onReceive ignores copies whose source_identifier is this package.
        registerReceiver(heloConnectionReceiver, new IntentFilter("app_connected_to_helo"));
    }

    public boolean isBleConnected() {
        return App.bleState != null && App.bleState == App.BleState.HELO_CONNECTED;
    }

    /**
     * Reports the current bleState at once, so a screen that registers late still shows the right
     * state; passing null only clears the listener.
     */
    public void registerBleListener(BleStateListener bleStateListener) {
        this.bleStateListener = bleStateListener;
        if (this.bleStateListener != null) {
            bleStateListener.onupdate(App.bleState);
        }
    }

    /**
     * Listens for track-change broadcasts from a fixed list of media players; trackReceiver reads
     * each title from the "track" extra.
     */
    public void registerTrackReceiver() {
        if (register_track_receiver) return;
        register_track_receiver = true;
        IntentFilter iF = new IntentFilter();
        iF.addAction("com.android.music.metachanged");
        iF.addAction("com.htc.music.metachanged");
        iF.addAction("fm.last.android.metachanged");
        iF.addAction("com.sec.android.app.music.metachanged");
        iF.addAction("com.nullsoft.winamp.metachanged");
        iF.addAction("com.amazon.mp3.metachanged");
        iF.addAction("com.miui.player.metachanged");
        iF.addAction("com.real.IMP.metachanged");
        iF.addAction("com.sonyericsson.music.metachanged");
        iF.addAction("com.rdio.android.metachanged");
        iF.addAction("com.samsung.sec.android.MusicPlayer.metachanged");
        iF.addAction("com.andrew.apollo.metachanged");
        registerReceiver(trackReceiver, iF);
    }

    /**
     * Replays the last known track to the new listener so it does not have to wait for the next
     * song change.
     */
    public void setTrackListener(ITrackListener trackListener) {
        this.trackListener = trackListener;
        if (this.trackListener != null) {
            if (!TextUtils.isEmpty(App.getInstance().current_track)) {
                this.trackListener.onTrackChange(App.getInstance().current_track);
            }
        }
    }

    public interface ITrackListener {
        void onTrackChange(String trackTitle);
    }

    public interface IHeloMeasurementListener {
        void onStepMeasurements(int steps, float calories);

        void onHrMeasurements(int bpm);
    }


    /**
     * Empty or missing titles are ignored, so current_track keeps the last real title.
     */
    BroadcastReceiver trackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String trckTitle = intent.getStringExtra("track");
            if (!TextUtils.isEmpty(trckTitle)) {
                App.getInstance().current_track = trckTitle;
                if (App.this.trackListener != null) {
                    App.this.trackListener.onTrackChange(trckTitle);
                }
            }
        }
    };

    /**
     * HELO_CONNECTED and HELO_UNBONDED act as guards in the receiver: a bonded event cannot
     * overwrite CONNECTED, and a disconnected event cannot overwrite UNBONDED.
     */
    public static enum BleState {
        HELO_CONNECTED, HELO_DISCONNECTED, HELO_BONDED, HELO_UNBONDED
    }

    /**
     * onResetHelo fires only on the connector's device-reset broadcast and carries no change of
     * state.
     */
    public interface BleStateListener {
        public void onupdate(BleState bleState);

        public void onResetHelo();
    }

    /**
     * The binder is cast to SessionService.LocalBinder, so this connection works only with that
     * in-process service.
     */
    private ServiceConnection connection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder iservice) {
            boundservice = ((SessionService.LocalBinder) iservice).getService();
            connected = true;
            // Called after boundservice and connected are set, so any call the fragment makes from
            // here passes the connected check.
            SessionFragment.serviceBinded();
        }

        public void onServiceDisconnected(ComponentName className) {
            connected = false;
            boundservice = null;
        }
    };

    /**
     * Session service taken from the binder; it is null until the first connection.
     */
    private SessionService boundservice;
    public ArrayList<LatLng> points = new ArrayList<LatLng>();
    public ArrayList<LatLng> currentPathlist;
    /**
     * Starts at 0,0, which getCompleteAddressString treats as having no position yet.
     */
    public LatLng currentlatLng = new LatLng(0.0, 0.0);
    /**
     * Baseline step count from the band; 0 means no baseline yet, and the next reading becomes the
     * baseline.
     */
    public int last_steps = 0;
    public LatLng origin;
    public LatLng dest;

    public void setHeloMeasurementListener(IHeloMeasurementListener iHeloMeasurementListener) {
        this.iHeloMeasurementListener = iHeloMeasurementListener;
    }

    /**
     * When the service is not running, streaming starts and the service is bound with
     * BIND_AUTO_CREATE, which creates it; the other session calls work only after
     * onServiceConnected sets connected. When the service is already running, only streaming is
     * resumed, and that also needs an existing binding.
     */
    public void startSession() {
        if (!SessionService.started) {
            Connector.getInstance().startStepsHRDynamicMeasurement();
            _dynamic_measurements_started = true;
            bindService(new Intent(this, SessionService.class),
                    connection, Context.BIND_AUTO_CREATE);
        } else {
            startMeasurements();
        }
    }

    /**
     * Each session call below does nothing unless the service reports itself started and this app
     * holds a live binding.
     */
    public void restartSession() {
        if (SessionService.started && connected) {
            boundservice.start(false);
        }
    }

    public void pauseSession() {
        if (SessionService.started && connected) {
            boundservice.pause();
        }
    }

    /**
     * stopMeasurements and startMeasurements toggle band streaming without ending the session and
     * keep _dynamic_measurements_started in step with the connector.
     */
    public void stopMeasurements() {
        if (SessionService.started && connected) {
            Connector.getInstance().stopStepsHRDynamicMeasurement();
            _dynamic_measurements_started = false;
        }
    }

    public void startMeasurements() {
        if (SessionService.started && connected) {
            _dynamic_measurements_started = true;
            Connector.getInstance().startStepsHRDynamicMeasurement();
        }
    }

    /**
     * connected is cleared here because unbindService does not trigger onServiceDisconnected; that
     * callback runs only when the service's process is lost.
     */
    public void stopSession(boolean save, long session_id) {
        if (SessionService.started && connected) {
            boundservice.stop(save, session_id);
            unbindService(connection);
            connected = false;

        }
    }


    /**
     * Location updates reach the service only during a bound, running session and are dropped
     * otherwise.
     */
    public void onLocationFound(Location location) {
        if (SessionService.started && connected) {
            boundservice.onLocationChanged(location);
        }


    }

    /**
     * Ignored when no service has been bound yet, so callers must set the callback after binding
     * completes.
     */
    public void setServiceCallback(SessionService.ISessionServiceCallback callback) {
        if (boundservice != null) {
            boundservice.setCallback(callback);
        }
    }

    /**
     * Falls back to the type selected in SessionTypeFragment and caches it, so once
     * current_session is set, later changes there are not seen.
     */
    public String getCurrent_session() {
        if (TextUtils.isEmpty(current_session)) {
            current_session = SessionTypeFragment.getSelectedSessionType();
        }
        return current_session;
    }

    /**
     * Overload used by the receiver: without showError, an existing pairing is reconnected only
     * when the announced MAC matches it.
     */
    public void checkIfBlePairedWithApp(String connected_ble_mac, String source_app_name) {

        checkIfBlePairedWithApp(false, connected_ble_mac, source_app_name);
    }

    /**
     * With no paired MAC stored, it adopts the MAC another app announced, and that MAC becomes
     * this app's paired device if the system reports it paired and connect returns true. With a
     * paired MAC and no live connection, it reconnects to it whenever showError is true, and
     * otherwise only when connected_ble_mac equals it; a paired "A" and an announced "B" therefore
     * lead to no connect.
     */
    public void checkIfBlePairedWithApp(boolean showError, String connected_ble_mac, String source_app_name) {
        String pairedDevice = PreferenceHelper.getInstance().getPairedDeviceMac();
        if (TextUtils.isEmpty(pairedDevice)) {
            String mac = PreferenceHelper.getInstance().getString("connected_ble_mac", "");
            if (!TextUtils.isEmpty(mac)) {
                if (Connector.isPaired(App.getInstance(), mac)) {
                    DeviceItem item = new DeviceItem();
                    item.setDeviceMac(mac);
                    item.setDeviceName("");
                    boolean is_device_connected = Connector.getInstance().connect(item);
                    if (is_device_connected) {
                        PreferenceHelper.getInstance().setPairedDeviceMac(item.getDeviceMac());
                    }
                }
            }
        } else if (!isBleConnected() && (showError ? true : pairedDevice.equals(connected_ble_mac))) {
            DeviceItem item = new DeviceItem();
            item.setDeviceMac(pairedDevice);
            item.setDeviceName("");
            Connector.getInstance().connect(item);
        }
    }

    public class HeloConnectionReeiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without an action are dropped before any string comparison.
            if (intent == null || intent.getAction() == null) return;
            com.braveto.helofit.utils.Log.log("connector_action", "" + intent.getAction());
            if (intent.getAction().equals("app_connected_to_helo")) {
                // Announcements are ignored until the connector reports a logged-in session.
                if (!Connector.getInstance().isLoggedIn()) {
                    return;
                }
                String package_name = intent.getStringExtra("source_identifier");
                com.braveto.helofit.utils.Log.log("ACTION_BLE_CONNECTED_TO_APP", "" + intent.getAction());
                // Skips this app's own announcements, which the SenderWorker and reset also
                // deliver here.
                if (!context.getPackageName().equals(package_name)) {
                    String connected_ble_mac = intent.getStringExtra("ble_mac");
                    String source_app_name = intent.getStringExtra("source_app_name");
                    boolean ble_connection_status = intent.getBooleanExtra("ble_connection_status", false);
                    String source_device_type = intent.getStringExtra("source_device_type");
                    // A reset from another app stops this app's announcer, wipes both stored MACs
                    // and unbinds the band, and nothing further is processed.
                    if (intent.hasExtra("reset_info")) {
                        stop();
                        PreferenceHelper.getInstance().setString("connected_ble_mac", "");
                        PreferenceHelper.getInstance().setPairedDeviceMac("");
                        unbindBand();
                        return;
                    }
                    // An announced device type that the connector does not accept ends handling;
                    // an empty type skips this check.
                    if (!TextUtils.isEmpty(source_device_type)) {
                        if (!Connector.getInstance().checkDeviceName(source_device_type)) {
                            return;
                        }
                    }
                    // Only the first announced MAC is stored; later announcements do not replace
                    // it until a reset clears it.
                    if (TextUtils.isEmpty(PreferenceHelper.getInstance().getString("connected_ble_mac", ""))) {
                        PreferenceHelper.getInstance().setString("connected_ble_mac", connected_ble_mac);
                    }

                    checkIfBlePairedWithApp(connected_ble_mac, source_app_name);
                }

            } else if (intent.getAction().equals("com.braveto.connector.ACTION_HELO_CONNECTED")) {
                // A connected band starts the 30-second announcer with its MAC and type; start
                // ignores the call while a worker already exists.
                com.braveto.helofit.utils.Log.log("debug_connector_action", "" + intent.getAction());
                App.bleState = BleState.HELO_CONNECTED;
                if (App.this.bleStateListener != null) {
                    App.this.bleStateListener.onupdate(bleState);
                }
                String mac = intent.getStringExtra("HELO_MAC");
                String deviceType = intent.getStringExtra("source_device_type");
                App.getInstance().start(App.getInstance(), mac, deviceType);
            } else if (intent.getAction().equals("com.braveto.connector.ACTION_HELO_DISCONNECTED")) {
                // A disconnect is ignored while the state is UNBONDED, which leaves both the state
                // and the announcer untouched; otherwise the state becomes DISCONNECTED and the
                // announcer stops.
                com.braveto.helofit.utils.Log.log("debug_connector_action", "" + intent.getAction());
                if (App.bleState != null && App.bleState == BleState.HELO_UNBONDED)
                    return;
                App.bleState = BleState.HELO_DISCONNECTED;
                if (App.this.bleStateListener != null) {
                    App.this.bleStateListener.onupdate(bleState);
                }
                App.getInstance().stop();
            } else if (intent.getAction().equals("com.braveto.connector.ACTION_HELO_BONDED")) {
                // A bonded event that arrives while connected is ignored, so the CONNECTED state
                // is kept.
                com.braveto.helofit.utils.Log.log("debug_connector_action", "" + intent.getAction());
                if (App.bleState != null && App.bleState == BleState.HELO_CONNECTED)
                    return;
                App.bleState = BleState.HELO_BONDED;
                if (App.this.bleStateListener != null) {
                    App.this.bleStateListener.onupdate(bleState);
                }
            } else if (intent.getAction().equals("com.braveto.connector.ACTION_HELO_UNBONDED")) {
                // Unbonded is written with no guard, so it replaces any earlier state.
                com.braveto.helofit.utils.Log.log("debug_connector_action", "" + intent.getAction());
                App.bleState = BleState.HELO_UNBONDED;
                if (App.this.bleStateListener != null) {
                    App.this.bleStateListener.onupdate(bleState);
                }
            } else if (intent.getAction().equals("com.braveto.connector.ACTION_HELO_DEVICE_RESET")) {
                // A device reset changes no state; it is only forwarded to the listener.
                if (App.this.bleStateListener != null) {
                    App.this.bleStateListener.onResetHelo();
                }
            } else if (intent.getAction().equals("com.braveto.connector.DYNAMIC_HR_MEASUREMENT")) {
                // The rate arrives as text; Util.parseInt turns it into bpm, which is pushed to
                // the measurement listener.
                com.braveto.helofit.utils.Log.log("data_helo_fit", "BROADCAST_ACTION_DYNAMIC_HR_MEASUREMENT");
                mHeartRate = intent.getStringExtra("HR_MEASUREMENT");
                bpm = Util.parseInt(mHeartRate);
                if (iHeloMeasurementListener != null) {
                    iHeloMeasurementListener.onHrMeasurements(bpm);
                }
                com.braveto.helofit.utils.Log.log("data_helo_fit", " " + mHeartRate);
            } else if (intent.getAction().equals("com.braveto.connector.HR_MEASUREMENT")) {
                // Handled the same way as the dynamic heart-rate broadcast.
                com.braveto.helofit.utils.Log.log("data_helo_fit", "BROADCAST_ACTION_HR_MEASUREMENT");
                mHeartRate = intent.getStringExtra("HR_MEASUREMENT");
                bpm = Util.parseInt(mHeartRate);
                if (iHeloMeasurementListener != null) {
                    iHeloMeasurementListener.onHrMeasurements(bpm);
                }
                com.braveto.helofit.utils.Log.log("data_helo_fit", " " + mHeartRate);
            } else if (intent.getAction().equals("com.braveto.connector.DYNAMIC_STEPS_MEASUREMENT")) {

                // Readings are treated as a running total, so session steps are the difference
                // from a baseline reading.
                com.braveto.helofit.utils.Log.log("data_helo_fit", " BROADCAST_ACTION_DYNAMIC_STEPS_MEASUREMENT");
                mSteps = intent.getStringExtra("STEPS_MEASUREMENT");
                int steps = Util.parseInt(mSteps);
                // Cleared first so that a baseline reading reports 0 steps to the listener.
                App.this.steps = 0;
                // The first reading, or any reading below the baseline, becomes the new baseline.
                // With baseline 500 and reading 1500, for example, steps are 1000, calories are
                // 4.5*1000*1.75/4/2*75/1800 = 41.015625, and distance is (int)(0.762*1000) = 762.
                if (last_steps != 0 && last_steps <= steps) {
                    App.this.steps = steps - last_steps;
                    calories = 0;
                    calories = (float) ((4.5 * App.this.steps * 1.75 / 4 / 2 * 75) / (30 * 60));
                    distance = 0;
                    distance = (int) (0.762 * App.this.steps);
                } else {
                    // On this path calories and distance keep their previous values while steps is
                    // 0.
                    last_steps = steps;
                }
                if (iHeloMeasurementListener != null) {

                    iHeloMeasurementListener.onStepMeasurements(App.this.steps, calories);

                }

                com.braveto.helofit.utils.Log.log("data_helo_fit", " " + mSteps);
            } else if (intent.getAction().equals("com.braveto.connector.BATTERY")) {
                // Logs the value held in Constants.BATTERY_VALUE, not an extra from this intent.
                Log.e("data_helo_fit",

                        Constants.BATTERY_VALUE + "%");
            } else if (intent.getAction().equals("com.braveto.connector.ACTION_PWD")) {

                // The payload is read as five groups of 11 characters at offsets 0, 12, 24, 36 and
                // 48; each group holds four two-digit hex bytes with one separator character
                // between bytes and between groups.
                String pwData = intent.getStringExtra("com.braveto.connector.ACTION_PWD");
                if (pwData != null) {

                    Log.e("pw", pwData);

                    if (pwdataAllList == null) {
                        Log.e("Receiver", "->Adding Pw data");
                        pwdataAllList.add(parsePwdata(pwData.substring(48)));
                        pwdataAllList.add(parsePwdata(pwData.substring(36, 47)));
                        pwdataAllList.add(parsePwdata(pwData.substring(24, 35)));
                        pwdataAllList.add(parsePwdata(pwData.substring(12, 23)));
                        pwdataAllList.add(parsePwdata(pwData.substring(0, 11)));

                        float ppg48 = pwdataAllList.get(0);
                        float ppg36 = pwdataAllList.get(1);
                        float ppg24 = pwdataAllList.get(2);
                        float ppg12 = pwdataAllList.get(3);
                        float ppg0 = pwdataAllList.get(4);

                        String ppg48Text = String.valueOf((int) ppg48);
                        String ppg36Text = String.valueOf((int) ppg36);
                        String ppg24Text = String.valueOf((int) ppg24);
                        String ppg12Text = String.valueOf((int) ppg12);
                        String ppg0Text = String.valueOf((int) ppg0);

                        pwDataSaveStr.add(0, ppg48Text + "," + ppg36Text + "," + ppg24Text + "," + ppg12Text + "," + ppg0Text + ",");
                    } else {
                        Log.e("Receiver", "-> Re adding PW data");

                        // Inserting each value at index 0 in turn leaves the group from offset 48
                        // at index 0 and the group from offset 0 at index 4, ahead of older
                        // samples.
                        pwdataAllList.add(0, parsePwdata(pwData.substring(0, 11)));
                        pwdataAllList.add(0, parsePwdata(pwData.substring(12, 23)));
                        pwdataAllList.add(0, parsePwdata(pwData.substring(24, 35)));
                        pwdataAllList.add(0, parsePwdata(pwData.substring(36, 47)));
                        pwdataAllList.add(0, parsePwdata(pwData.substring(48)));

                        float ppg48 = pwdataAllList.get(0);
                        float ppg36 = pwdataAllList.get(1);
                        float ppg24 = pwdataAllList.get(2);
                        float ppg12 = pwdataAllList.get(3);
                        float ppg0 = pwdataAllList.get(4);

                        String ppg48Text = String.valueOf((int) ppg48);
                        String ppg36Text = String.valueOf((int) ppg36);
                        String ppg24Text = String.valueOf((int) ppg24);
                        String ppg12Text = String.valueOf((int) ppg12);
                        String ppg0Text = String.valueOf((int) ppg0);

                        // Reading the indices backwards writes the values in payload order, so
                        // groups that decode to 1, 2, 3, 4 and 5 give "1,2,3,4,5,". Each record
                        // ends in a comma with no line break, so records run together as one
                        // comma-separated stream.
                        pwDataSaveStr.add(0, ppg0Text + "," + ppg12Text + "," + ppg24Text + "," + ppg36Text + "," + ppg48Text + ",");
                    }

                    if (pwDataSaveStr.size() != 0) {

                        // Empty records and the literal text "null" are not added to the file
                        // buffer.
                        if (!(pwDataSaveStr.get(0) == null) && !(pwDataSaveStr.get(0).equalsIgnoreCase(""))
                                && !(pwDataSaveStr.get(0).equalsIgnoreCase("null"))) {
                            // The buffer starts as null, so the first record begins a new text.
                            pwDataFileText = (pwDataFileText == null ? "" : pwDataFileText) + pwDataSaveStr.get(0);
                        }
                        Log.e("Receiver", "->Data added in data Array");
                    }
                }

            } else {
                com.braveto.helofit.utils.Log.log("data_helo_fit", "" + intent.getAction() + "   else");
            }
        }
    }

    /**
     * Text collected for the next pulse-wave file; savePWData2File1 writes it and resets it to
     * null.
     */
    private static String pwDataFileText;

    private static ArrayList<Float> pwdataAllList = new ArrayList<>();

    /**
     * Formatted records with the newest at index 0; only index 0 is read, right after it is
     * inserted.
     */
    private static List<String> pwDataSaveStr = new ArrayList<>();

    private static String saveFileTime;

    /**
     * Reorders the four bytes of one group, then HexUtil.getInt decodes them; for "01 02 03 04"
     * the string passed on is "04030201". Any failure, including a group shorter than 11
     * characters, returns 0, and the int result is widened to float.
     */
    protected static float parsePwdata(String pwdata) {
        try {

            // the four hex bytes arrive little-endian; reorder them before decoding
            String data = pwdata.substring(9, 11) + pwdata.substring(6, 8) + pwdata.substring(3, 5) + pwdata.substring(0, 2);
            Log.d("sqs", "hex:  " + data);
            byte[] dataBytes = HexUtil.hexStringToBytes(data);
            Log.d("sqs", "PPG+bytesToString:  " + HexUtil.bytesToHexString(dataBytes));

            int result;

            result = HexUtil.getInt(dataBytes, false, 4);
            Log.d("sqs", "PPG+bytesToInt" + result);
            return result;
        } catch (Exception e) {
            Log.e("Exception", e.toString());
            return 0;
        }
    }

    /**
     * Writes the buffered text to a new file named pw plus a yyyy-MM-dd HH-mm-ss timestamp in a
     * PWData folder on external storage, and creates the folder when it is absent. The buffer is
     * cleared only after the write succeeds, so text from a failed write stays for the next call;
     * with nothing buffered, no file is written.
     */
    public static void savePWData2File1() {
        FileOutputStream fos = null;
        try {

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.getDefault());
            saveFileTime = sdf.format(new Date(System.currentTimeMillis()));
            if (pwDataFileText != null) {
                String FOLDER = android.os.Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + "/PWData";
                File dir = new File(FOLDER);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String fileName = "pw" + saveFileTime + ".txt";
                File myFile = new File(FOLDER, fileName);
                fos = new FileOutputStream(myFile);
                fos.write(pwDataFileText.getBytes());
                pwDataFileText = null;
                Log.e("Receiver-->End", "File created");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Receiver", e.toString());
        } finally {
            // Closing in finally releases the stream even when the write throws.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("Receiver", e.toString());
                }
            }
        }
    }

    /**
     * Reposts BatteryRunnable at the interval read in onCreate.
     */
    private Handler batteryHandler;

    /**
     * level, isCharging and both thresholds are written by mBatInfoReceiver and read by
     * BatteryRunnable, and both run on the main thread.
     */
    int level = 0;
    int phoneBatteryThreshold = 0;
    int heloBatteryThreshold = 0;
    String isVoice = "";
    boolean isCharging = false;
    public TextToSpeech tts;

    /**
     * Reminder interval in ms; it stays 0 unless EVERY_MINUTE sets it.
     */
    long REPEAT_FREQUENCY = 0;
    /**
     * Alerts are skipped while a session runs, but the runnable reposts itself every
     * REPEAT_FREQUENCY either way, so checks resume after the session ends.
     */
    public Runnable BatteryRunnable = new Runnable() {
        @Override
        public void run() {
            if (!SessionService.started) {
                try {
                    // Combined alert when the phone is at or below its threshold and not charging,
                    // and a connected band is at or below its own threshold above 0; the next two
                    // branches cover each case alone. A level of 0 means no reading yet, and it
                    // blocks both phone alerts.
                    if (level > 0 && level <= phoneBatteryThreshold && !isCharging && App.bleState == BleState.HELO_CONNECTED && heloBatteryThreshold > 0 && Constants.BATTERY_VALUE<= heloBatteryThreshold) {

                        App.getInstance().speakOut(
                                getResources().getString(R.string.phone_battery) + level +
                                        getResources().getString(R.string.helo_battery_per) + Constants.BATTERY_VALUE +
                                        getResources().getString(R.string.per));

                        String hBatMsg = getResources().getString(R.string.helo_bat_is) + Constants.BATTERY_VALUE +
                                getResources().getString(R.string.per);

                        String pBatMsg = getResources().getString(R.string.phone_bat_is) + level +
                                getResources().getString(R.string.per);

                        // Band and phone notices get different ids in createNotification, so both
                        // stay visible.
                        createNotification(R.drawable.battery_2, getString(R.string.app_name), hBatMsg);
                        createNotification(R.drawable.battery_2, getString(R.string.app_name), pBatMsg);

                    } else if (level > 0 && level <= phoneBatteryThreshold && !isCharging) {

                        App.getInstance().speakOut(getResources().getString(R.string.phone_bat_is) + level +
                                getResources().getString(R.string.per));

                        String pBatMsg = getResources().getString(R.string.phone_bat_is) + level +
                                getResources().getString(R.string.per);

                        App.getInstance().createNotification(R.drawable.battery_2, getString(R.string.app_name),
                                pBatMsg);

                    } else if (App.bleState == BleState.HELO_CONNECTED && heloBatteryThreshold > 0 && Constants.BATTERY_VALUE <= heloBatteryThreshold) {

                        // Band-only alert; like the combined one, it needs a connected band and a
                        // threshold above 0.
                        App.getInstance().speakOut(getResources().getString(R.string.helo_bat_is) + Constants.BATTERY_VALUE +
                                getResources().getString(R.string.per));

                        String hBatMsg = getResources().getString(R.string.helo_bat_is) + Constants.BATTERY_VALUE +
                                getResources().getString(R.string.per);

                        App.getInstance().createNotification(R.drawable.battery_2, getString(R.string.app_name), hBatMsg);
                    }
                } catch (Exception e) {
                    Log.e("Exception", e.toString());
                }
            }
            batteryHandler.postDelayed(this, REPEAT_FREQUENCY);
        }
    };

    /**
     * Starts an upload of queued records when a "sendData" action arrives and a network is up; for
     * other actions the message extra is only logged.
     */
    public BroadcastReceiver mPostDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e("receiver", "Got message: " + intent.getStringExtra("message"));
            if (action != null && action.equalsIgnoreCase("sendData")) {
                if (isNetworkAvailable()) {
                    SendAllData();
                }
            }
        }
    };

    public long session_id = 0;

    /**
     * Polls every 10 seconds until a network is available, then sends any queued records and ends
     * the chain by not reposting. The running runnable is kept in runs so that SendAllData can
     * cancel a pending poll once the queue empties; each call starts its own chain.
     */
    public void callAsynchronousTask() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runs = this;
                if (isNetworkAvailable()) {
                    if (OfflineDataHandler.hasHttpData()) {
                        SendAllData();
                        handler.removeCallbacks(runs);
                        Log.e("Timer", "----Stopped");
                    } else {
                        handler.removeCallbacks(runs);
                        Log.e("Timer", "----Stopped");
                    }
                    return;
                }
                Log.e("Timer", "----Running");
                handler.postDelayed(this, 10000);
            }
        }, 10000);
    }

    public int sessionTime = 0;
    public int mBPM = 0;

    public Runnable runs;

    public JSONArray mNewArray;
    public BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A full battery counts as charging, so a full battery on the charger raises no phone
            // alert.
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    status == BatteryManager.BATTERY_STATUS_FULL;

            int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            // EXTRA_LEVEL is used as given, or 0 when it is absent.
            level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            // Thresholds drop to 0 until they are read below. If the phone value fails to parse,
            // both stay 0; if only the band value fails, the band threshold stays 0. A 0 threshold
            // turns its alert off, because the checks need level <= threshold with level > 0, or a
            // band threshold above 0.
            phoneBatteryThreshold = 0;
            heloBatteryThreshold = 0;

            final String phoneBattery = level + " %";
            final String heloBattery;
            if (App.bleState == BleState.HELO_CONNECTED) {
                heloBattery = Constants.BATTERY_VALUE.intValue() + " %";
            } else {
                heloBattery = "0 %";
            }
            // SYSTEM_NOTIFICATIONS holds the phone battery text at index 0 and, only while the
            // band is connected, the band text at index 1; the visible list is refreshed only when
            // IS_NOTIFICATION_SEEN is "yes".
            com.braveto.helofit.utils.Constants.SYSTEM_NOTIFICATIONS.clear();

            if(App.bleState == BleState.HELO_CONNECTED) {
                com.braveto.helofit.utils.Constants.SYSTEM_NOTIFICATIONS.clear();
                com.braveto.helofit.utils.Constants.SYSTEM_NOTIFICATIONS.add(0,phoneBattery);
                com.braveto.helofit.utils.Constants.SYSTEM_NOTIFICATIONS.add(1,heloBattery);
                if (com.braveto.helofit.utils.Constants.IS_NOTIFICATION_SEEN.equalsIgnoreCase("yes")) {
                    SystemNotficationsFragment.notificationAdapter.notifyDataSetChanged();
                }
            }else {
                com.braveto.helofit.utils.Constants.SYSTEM_NOTIFICATIONS.clear();
                com.braveto.helofit.utils.Constants.SYSTEM_NOTIFICATIONS.add(0, phoneBattery);
                if (com.braveto.helofit.utils.Constants.IS_NOTIFICATION_SEEN.equalsIgnoreCase("yes")) {
                    SystemNotficationsFragment.notificationAdapter.notifyDataSetChanged();
                }
            }

            try {
                // Both thresholds default to 5 when no value is set.
                phoneBatteryThreshold = Integer.parseInt(SafePreferences.getInstance().getStringFromSecurePref(com.braveto.helofit.utils.Constants.PHONE_BATTERY_BELOW, "5"));
                heloBatteryThreshold = Integer.parseInt(SafePreferences.getInstance().getStringFromSecurePref(com.braveto.helofit.utils.Constants.HELO_BATTERY_BELOW, "5"));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Server-issued session id for the replayed start record; it is written into the
     * user_session_id of each later record.
     */
    public long session_id_new =0;


    /**
     * Reset to empty arrays when the offline queue is fully sent or is found empty at startup.
     */
    public JSONArray enqueueRequestArray;
    public JSONArray enqueueHrDetailsArray;
    /**
     * isFirst and isFirstSuccess form a small state machine: 0/0 means nothing is in flight, 1/0
     * means the start record is being posted, and 1/1 means the start succeeded and the other
     * records are being sent with the new id.
     */
    public int isFirst =0;
    public int isFirstSuccess =0;
    /**
     * Replays the offline queue that DataPreferenceHelper stores as a JSON array; each element's
     * "map" field is a JSON array whose first object holds the form fields posted to session_api.
     * For a queue [start, r1, r2], the first call posts start; on success the server id is saved
     * and this method calls itself, posting r1 and r2 with that id. Each record that succeeds
     * leaves storage, and once only start is left the whole queue is cleared and a session sync is
     * requested.
     */
    public void SendAllData(){
           // With an empty queue nothing happens, whatever state the flags are in.
           if(OfflineDataHandler.hasHttpData()) {
               mNewArray = JSONHelper.jsonArray(DataPreferenceHelper.getInstance().getHttpData());
               // Every call writes the whole queued text to the offline log.
               LoggingManager.getOfflineInstance().appendLog(DataPreferenceHelper.getInstance().getHttpData());
               final String[] param = {""};
               // While a start post is in flight (1/0), neither branch runs, so repeated calls
               // cannot post the start record twice.
               if(isFirst ==0 && isFirstSuccess ==0) {
                    isFirst =1;
                    JSONObject mObj = JSONHelper.json(mNewArray, 0);
                    try {
                        param[0] = mObj.getString("map");

                        // Each field of the first object becomes a text form parameter; fields
                        // that cannot be read as strings are skipped.
                        final HashMap<String, String> map = new HashMap<>();
                        try {
                            JSONArray jsonArr = new JSONArray(param[0]);
                            JSONObject childObj = jsonArr.getJSONObject(0);

                            Iterator<?> keys = childObj.keys();

                            while( keys.hasNext() ){
                                String key = keys.next().toString();
                                try {
                                    map.put(key, childObj.getString(key));
                                } catch (org.json.JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        RequestParams params = new RequestParams(map);
                        String url = HttpConfig.session_api();
                        AsyncHttpClient client = new AsyncHttpClient();
                        client.addHeader("Auth-Header","YOUR_AUTH_HEADER");
                        client.post(url,params, new TextHttpResponseHandler() {
                            @Override
                            public void onSuccess(int i, Header[] headers, String s) {
                                Log.e("Response Success",s);
                                try {
                                    JSONObject mRespObj = new JSONObject(s);
                                    int success = JSONHelper.getInt(mRespObj, "success", 0);
                                    if (success == 1) {
                                        // The id comes back as text and is kept as a long for the
                                        // rewrite in the second phase.
                                        session_id_new = Long.parseLong(mRespObj.getString("user_session_id"));
                                        isFirstSuccess =1;
                                        // Calling itself again starts the second phase right away
                                        // instead of waiting for another trigger.
                                        SendAllData();
                                    }
                                } catch (org.json.JSONException e) {
                                    e.printStackTrace();
                                }
                                // A refused or failed start is replayed again at the next call.
                                if (isFirstSuccess == 0) isFirst = 0;
                            }
                            @Override
                            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                                isFirst = 0;
                                try {
                                    Log.e("Response Failure",s);
                                } catch (NullPointerException e) {
                                    Log.e("Error response", e.toString(), e);
                                }
                            }
                        });

                    } catch (Exception e) {
                        Log.e("Exception occured", e.toString(), e);
                    }
                }
                else if(isFirstSuccess ==1){
                    // With isFirst 1 the head is the start replayed above; else nothing has been sent yet.
                    if (mNewArray.length() == isFirst) { DataPreferenceHelper.getInstance().clearHttpData(); mNewArray = new JSONArray(); isFirst = 0; isFirstSuccess = 0; }
                    // Every remaining record is posted at once without waiting for earlier
                    // replies, so the replies can arrive in any order.
                    for (int i=isFirst;i<mNewArray.length();i++){
                            final JSONObject object = JSONHelper.json(mNewArray,i);
                        try {
                            param[0] = object.getString("map");
                            HashMap<String, String> map = new HashMap<>();
                            try {
                                JSONArray jsonArr = new JSONArray(param[0]);
                                JSONObject childObj = jsonArr.getJSONObject(0);
                                Iterator<?> keys = childObj.keys();
                                while (keys.hasNext()) {
                                    String key = keys.next().toString();
                                    try {
                                        // queued records carry a placeholder session id; swap in the one issued by the server
                                        if (isFirst > 0 && session_id_new != 0 && key.equalsIgnoreCase("user_session_id")) {
                                            map.put(key, String.valueOf(session_id_new));
                                        } else
                                            map.put(key, childObj.getString(key));
                                    } catch (org.json.JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (org.json.JSONException e) {
                                e.printStackTrace();
                            }
                            RequestParams params = new RequestParams(map);
                            String url = HttpConfig.session_api();
                            AsyncHttpClient client = new AsyncHttpClient();
                            client.addHeader("Auth-Header", "YOUR_AUTH_HEADER");
                            client.post(url, params, new TextHttpResponseHandler() {
                                @Override
                                public void onSuccess(int i, Header[] headers, String s) {
                                    Log.e("Response Success", s);
                                    try {
                                        JSONObject mRespObj = new JSONObject(s);
                                        int success = JSONHelper.getInt(mRespObj, "success", 0);
                                        if (success == 1) {
                                            String description = mRespObj.getString("description");
                                        }
                                    } catch (org.json.JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Only this record leaves the queue; the rest is cleared once nothing but the replayed start is left.
                                    if (JSONHelper.getInt(JSONHelper.json(s), "success", 0) != 1) return;
                                    // The stored queue is read again on each reply, so removals
                                    // made by earlier replies are kept.
                                    JSONArray left = JSONHelper.jsonArray(DataPreferenceHelper.getInstance().getHttpData());
                                    // Searches from the end and removes one element whose text
                                    // equals this record, so two identical records need two
                                    // successful replies before both leave the queue.
                                    for (int k = left.length() - 1; k >= 0; k--) if (String.valueOf(left.opt(k)).equals(object.toString())) { left.remove(k); break; }
                                    DataPreferenceHelper.getInstance().setHttpData(left.toString());
                                    // With isFirst 1, [start, r1, r2] continues after r1 is
                                    // removed (length 2) and is cleared after r2 (length 1).
                                    if (left.length() > isFirst) return;
                                    enqueueRequestArray = new JSONArray();
                                    enqueueHrDetailsArray = new JSONArray();
                                    mNewArray = new JSONArray();
                                    DataPreferenceHelper.getInstance().clearHttpData();
                                    isFirst = 0;
                                    isFirstSuccess = 0;


                                    // After the last record, the session is flagged for sync and
                                    // synced, and any pending network poll from
                                    // callAsynchronousTask is cancelled.
                                    PreferenceHelper.getInstance().setSessionSyncRequired(true);
                                    SessionHelper.syncSession();
                                    handler.removeCallbacks(runs);
                                }

                                @Override
                                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                                    try {
                                        Log.e("Response Failure", s);
                                    } catch (NullPointerException e) {
                                        Log.e("Error response", e.toString(), e);
                                    }
                                }
                            });

                        } catch (Exception e) {
                            Log.e("Exception occured", e.toString(), e);
                        }
                    }
                }
        }
    }
    /**
     * Expects an array of one-key objects and keeps each object's first key, so [{"a":1},{"b":2}]
     * gives {a=1, b=2}. A later duplicate key overwrites the earlier value, and on a JSON error
     * the entries read so far are returned.
     */
    public HashMap<String, Integer> convertToHashMap(String jsonString) {
        HashMap<String, Integer> map = new HashMap<>();
        JSONArray arr = null;
        try {
            arr = new JSONArray(jsonString);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                String key = obj.names().get(0).toString();
                int value = obj.getInt(key);
                map.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return map;
    }
    public Timer timer;
    /**
     * Returns true as soon as any network known to the ConnectivityManager is in the CONNECTED
     * state; it does not check that the network reaches the internet.
     */
    public boolean isNetworkAvailable() {
        final ConnectivityManager connectivityManager = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
        if (connectivityManager == null) {
            return false;
        }

        NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
        if (networkInfos != null) {
            for (int i=0; i<networkInfos.length; i++) {
                if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Reverse-geocodes the tracker's position to a locality. It returns an empty string when
     * tracking is off or there is no result, the locality itself may be null, and a toast is shown
     * when the geocoder's I/O fails.
     */
    public String GPS() {
        String city ="";
        GPSTracker gps = new GPSTracker(this);

        // check if GPS enabled
        if(gps.getIsGPSTrackingEnabled()){

            Double latitude = gps.getLatitude();
            Double longitude = gps.getLongitude();
            Geocoder geocoder;
            List<Address> addresses = null;
            geocoder = new Geocoder(this, Locale.getDefault());
            try {
                // Asks for at most one address.
                addresses = geocoder.getFromLocation(latitude, longitude, 1);
                if(addresses.size() > 0){
                    city = addresses.get(0).getLocality();
                }
            } catch (IOException e) {
                Toast.makeText(this, getResources().getString(R.string.problem_loc), Toast.LENGTH_LONG).show();
            }
        }
        return city;
    }
    /**
     * Returns "" when neither location permission is granted or when geocoding throws, and "NA"
     * when no position is known at all.
     */
    public String getCompleteAddressString() {
        String strAdd = "";
        LatLng latLng =getInstance().currentlatLng;
        // currentlatLng starts at 0,0 until a fix arrives; the last known location stands in for it.
        if(latLng==null || latLng.latitude == 0 && latLng.longitude == 0) {
            Location lastKnown = null;
            LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            String locationProvider = String.valueOf(lm.getBestProvider(new Criteria(), true));
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return strAdd;
            }
            lastKnown = lm.getLastKnownLocation(locationProvider);
            // With no last known location, latLng becomes null, which leads to the "NA" result.
            latLng = lastKnown == null ? null : new LatLng(lastKnown.getLatitude(), lastKnown.getLongitude());
        }
        if (latLng != null) {
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            try {
                List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                if (addresses != null && addresses.size() > 0) {
                    // Joins feature name, street, locality and admin area; any part the geocoder
                    // left null appears as the text "null" in the string.
                    strAdd = addresses.get(0).getFeatureName()+", "+addresses.get(0).
                            getThoroughfare()+" ,"+addresses.get(0).getLocality()+" ,"+addresses.get(0).
                            getAdminArea();
                    if(TextUtils.isEmpty(strAdd)){
                        strAdd = addresses.get(0).getFeatureName()+", "+addresses.get(0).
                                getThoroughfare()+" ,"+addresses.get(0).getLocality()+" ,"+addresses.get(0).
                                getAdminArea();
                    }
                    if (!TextUtils.isEmpty(strAdd)) {
                        Log.e("Helo_fit  Address-->",strAdd);
                        // Saved under current_location in the Location preferences with commit,
                        // which writes synchronously; MODE_MULTI_PROCESS lets another process read
                        // the file again.
                        SharedPreferences settings = getSharedPreferences("Location", MODE_MULTI_PROCESS);
                        SharedPreferences.Editor edit = settings.edit();
                        edit.putString("current_location",strAdd);
                        edit.commit();
                    }

                }
            }
            catch (Exception e) {
                e.printStackTrace();

            }
        }else strAdd ="NA";
        return strAdd;
    }

    /**
     * Synchronized with a null check so that only one SenderWorker exists; stop clears the field,
     * so a later connect starts a new one.
     */
    private synchronized void start(Context context, String connected_ble_mac, String deviceType) {
        if (senderWorker != null)
            return;
        senderWorker = new SenderWorker(context,connected_ble_mac,deviceType);
        senderWorker.start();
    }

    /**
     * Announces a reset to other apps with an empty MAC and reset_info set; their receivers clear
     * their stored MACs and unbind, while this app skips its own copy.
     */
    public void reset(Context context) {
        String identifier = context.getPackageName();
        String source_app_name = getAppName(context, identifier);
        broadcastConnection(context, true, "", identifier, source_app_name, "", true);
    }

    /** Disconnects and unbinds the band, when it is connected. */
    public void unbindBand() {
        // Disconnect and unbind are tried separately, so a failing disconnect does not prevent the
        // unbind; exceptions from both are discarded.
        if (isBleConnected()) {
            try {
                Connector.getInstance().disconnect();
            } catch (Exception e) {

            }
            try {
                Connector.getInstance().unbindDevice();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Only clears the running flag, so the thread can take up to 30 seconds to end, once its
     * current sleep is over.
     */
    public void stop(){
        if(senderWorker!=null){
            senderWorker.stopThread();
            senderWorker = null;
        }
    }

    private SenderWorker senderWorker;

    /**
     * Announces this app's band connection to other apps every 30 seconds until stopThread is
     * called.
     */
    class SenderWorker extends Thread{
        boolean running;
        Context context;
        String mac;
        String deviceType;
        public SenderWorker(Context context,String connected_ble_mac, String deviceType) {
            this.context = context;
            this.mac = connected_ble_mac;
            this.deviceType = deviceType;
        }

        @Override
        public synchronized void start() {
            // running is set before the thread starts, so the loop condition in run is already
            // true.
            running = true;
            super.start();
        }

        public void stopThread(){
            running = false;
        }

        @Override
        public void run() {
            String identifier = context.getPackageName();
            String source_app_name = getAppName(context, identifier);
            while (running) {
                // isBleConnected is read on each pass, so every announcement reflects bleState at
                // that moment.
                broadcastConnection(context, isBleConnected(), mac, identifier, source_app_name,deviceType);
                delay(30000);
            }
        }
    }

    /**
     * An interrupt only ends the sleep early; it does not stop the worker loop.
     */
    private void delay(long time){
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the installed app's label, or "" when the package is not found.
     */
    public static String getAppName(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();
        String appname = "";
        try {
            ApplicationInfo ai = pm.getApplicationInfo(pkgName, 0);
            appname = String.valueOf(ai.loadLabel(pm));
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appname;
    }

    private static void broadcastConnection(Context context, boolean is_connected, String connected_ble_mac, String identifier, String source_app_name,String deviceType) {
        broadcastConnection(context, is_connected, connected_ble_mac, identifier, source_app_name,deviceType, false);
    }

    /**
     * Builds the app_connected_to_helo intent that HeloConnectionReeiver reads back, with the same
     * extra names; reset_info is added only when true, because the receiver tests whether the
     * extra is present, not its value.
     */
    private static void broadcastConnection(Context context, boolean is_connected, String connected_ble_mac, String identifier, String source_app_name,String deviceType, boolean reset_info) {
        Intent intent = new Intent("app_connected_to_helo");
        intent.putExtra("ble_connection_status", is_connected);
        intent.putExtra("ble_mac", connected_ble_mac);
        intent.putExtra("source_identifier", identifier);
        intent.putExtra("source_app_name", source_app_name);
        intent.putExtra("source_device_type",deviceType);
        if (reset_info)
            intent.putExtra("reset_info", true);
        BroadcastHelper.sendSysBroadcast(context, intent);
    }

    public static void showAlertDialog(Context context){
    }
    /**
     * QUEUE_FLUSH drops any speech still queued, so only the newest alert is spoken.
     */
    public void speakOut(String text) {
        HashMap<String, String> hashMap = new HashMap<String, String>();

        hashMap.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, "0.1");
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
    }
    /**
     * Tapping opens the dashboard with ACTION_FROM_APP set; request code 0 with
     * FLAG_UPDATE_CURRENT means every notification shares one PendingIntent.
     */
    public void createNotification(int smallIcon, String contentTitle, String contentText) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(smallIcon)
                        .setContentTitle(contentTitle)
                        .setContentText(contentText);

        long time = System.currentTimeMillis();

        Intent notificationIntent = new Intent(this, HeloFitDashBoardNew.class);
        notificationIntent.putExtra(ACTION_FROM_APP, true);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        mBuilder.setContentIntent(pendingIntent);

        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Texts that start with the band-battery string use id 2 and all others use id 1, so a new
        // notice replaces the previous one of the same kind.
        mNotifyMgr.notify(contentText.startsWith(getString(R.string.helo_bat_is)) ? 2 : 1, mBuilder.build());

    }
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            int result = tts.setLanguage(Locale.US);
            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("TTS", "This Language is not supported");
            }
        }else{
            Log.e("TTS", "Initilization Failed!");
        }

    }
}
