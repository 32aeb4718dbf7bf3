/*
 * Runs one workout session as a bound, sticky service: a one-second clock, heart-rate and step
 * readings from App's measurement listener, and fused-location fixes that grow the route and
 * distance kept in App's shared fields. All of these are forwarded to a single
 * ISessionServiceCallback while the session is not paused. Start, pause, end and heart-rate detail
 * calls go straight to the session API through HttpAsyncTask when the network is up and no earlier
 * call went offline; otherwise they are queued with OfflineDataHandler. onCreate connects the
 * GoogleApiClient and calls start(true), which either restores a session flagged in the "App"
 * preferences or begins a new one. pause() and stop() cancel the scheduled runnables, and
 * onDestroy clears the stored session keys.
 */
package com.braveto.helofit.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.braveto.connector.Connector;
import com.braveto.connector.SafePreferences;
import com.braveto.helofit.App;
import com.braveto.helofit.R;
import com.braveto.helofit.fragments.SessionFragment;
import com.braveto.helofit.fragments.SessionTypeFragment;
import com.braveto.helofit.http.HttpAsyncTask;
import com.braveto.helofit.http.HttpPostListener;
import com.braveto.helofit.utils.AvgPeaceMaintainer;
import com.braveto.helofit.utils.Constants;
import com.braveto.helofit.utils.HttpConfig;
import com.braveto.helofit.utils.JSONHelper;
import com.braveto.helofit.utils.OfflineDataHandler;
import com.braveto.helofit.utils.PreferenceHelper;
import com.braveto.helofit.utils.SessionHelper;
import com.braveto.helofit.utils.SessionNotification;
import com.braveto.helofit.utils.SharedPreference;
import com.braveto.helofit.utils.logging.LoggingManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance receives sensor readings, fused location fixes and GoogleApiClient connection
 * events, and pushes the results to the bound UI through callback.
 */
public class SessionService extends Service implements App.IHeloMeasurementListener,LocationListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{
	/**
	 * Set true in onCreate once the location permission check passes, and false again in
	 * onDestroy.
	 */
	public static boolean started;
	/**
	 * started_now is 1 for a fresh session and 0 for a restored one; startSession reads it to
	 * decide whether to reuse the stored session_id or post a new start. counts is reset to 0 in
	 * onDestroy.
	 */
	public static int counts,started_now;
	/**
	 * session_id comes from the start response or from the "session_id" preference;
	 * session_start_time is the wall-clock time taken in onCreate and sent in the start request.
	 */
	private long session_id,session_start_time;
	private long temp_session_id;
	/**
	 * hour, minutes and seconds are recomputed from updateTime on every timeRunnable tick and are
	 * also read by the voice announcements.
	 */
	private int seconds;
	private int minutes;
	private int hour;
	/**
	 * Static so that ispause() works without an instance; it stays null until the first start().
	 */
	private static STATE state;
	/**
	 * Becomes 1 as soon as any session call has to be queued. While it is 1, later calls are
	 * queued too, even with the network back. Only sendFinalDataOnServer resets it to 0.
	 */
	private static int isSessionOffline;
	/**
	 * 45 seconds, the age difference beyond which isBetterLocation prefers the newer fix
	 * regardless of accuracy.
	 */
	private static final int TIME_THRESHOLD = 45000;
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Fused location timing in milliseconds: ask for a fix every 3 s and accept one as often as
	 * every 2 s.
	 */
	private static final long INTERVAL = 3000;
	private static final long FASTEST_INTERVAL = 2000;
	private static final float SMALLEST_DISPLACEMENT = 0.25F; //quarter of a meter
	private LocationRequest mLocationRequest;
	/**
	 * Period in milliseconds of dataRunnable, which saves one sample every 10 s.
	 */
	public static final long SAVE_FREQUENCY = 10000;
	private Handler dataHandler;
	private Handler voiceHandler;
    private int isStarted = 0;
    private int isPaused = 0;
    private int isResumed = 0;
	private Handler handler;
	/**
	 * Only one listener is kept; setCallback replaces it. Null means that no UI is bound, and
	 * every push checks for that.
	 */
	private ISessionServiceCallback callback;

	/**
	 * Turns distance and whole minutes into pace; reset in stop().
	 */
	private AvgPeaceMaintainer avgMaintainer;
    Location currentBestLocation;
    /** Metres travelled along the route of this session. */
    private float pathMetres;
    public static boolean paused;


    /**
     * Returned from every bind, so all clients reach this same instance through
     * LocalBinder.getService().
     */
    private final IBinder mBinder = new LocalBinder();

    public boolean restored;
    HttpAsyncTask task;
    /**
     * startTime is the uptime at the last start() and timeBuff is the milliseconds accumulated
     * before it. millisecondTime is the time elapsed since startTime, and updateTime is the total
     * session time. minute_val holds the parsed EVERY_MINUTE setting.
     */
    long startTime,timeBuff,millisecondTime,updateTime = 0L, minute_val = 0L;
    /**
     * Interval of the voice announcements in milliseconds; 0 means VoiceRunnable is never posted.
     */
    public long REPEAT_FREQUENCY = 0;

	SharedPreference sharedPreference;
    /**
     * Counts dataRunnable runs; heart-rate details are uploaded on runs 0, 3, 6 and so on, that is
     * about every 30 s.
     */
    int dataRunCount = 0;
	private LocationManager locationManager;
	SessionNotification sessionNotification;
	public static boolean screenOn;
	/**
	 * Wall-clock time of the last start(); pauseSession sends it with the pause request.
	 */
	long startPauseSessionTime=0;

	public interface IBpmListener {
		void onBPMUpdate(int bpm);
	}
	public SessionService() throws  Exception {}

	public enum STATE {
		START, PAUSE, STOP
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Forwards the reading only while a UI is bound and the session is not paused; the log entry
	 * is written either way.
	 */
	@Override
	public void onHrMeasurements(int bpm)
	{
		if (callback != null && !ispause()) {
			callback.onBPMUpdate(bpm);
		}
		LoggingManager.getInstance().log("Hr Measure Service "+bpm);
	}

	/**
	 * Steps and calories arrive together and go out together under the same bound-and-not-paused
	 * rule.
	 */
	@Override
	public void onStepMeasurements(int steps, float cal)
	{
		if (callback != null && !ispause()) {
			callback.onSteps(steps);
			callback.onCaloriesUpdate(cal);

		}
		LoggingManager.getInstance().log("Steps measure Service"+steps);
	}

    /**
     * Each non-null fix is persisted, becomes the current position and is appended to App's shared
     * point list. Once there are at least two points, the route distance, altitude, origin and
     * destination, pace and speed are updated and pushed to the UI.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (null != location) {
        	LatLng newlatLng =new LatLng(location.getLatitude(),location.getLongitude());
        	// Persisted points are what start(true) reloads through loadFavorites when a killed
        	// session is restored.
        	if(sharedPreference!=null){
				sharedPreference.addFavorite(getApplicationContext(), newlatLng);
			}

				currentBestLocation = location;

				App.getInstance().currentlatLng = newlatLng;
				ArrayList<LatLng> pointsArray = App.getInstance().points;
				// This is App's own list, so the point is visible wherever App.points is read, and
				// stop() clears it.
				pointsArray.add(newlatLng);
				int pointsCount = pointsArray.size();
				// With a single point there is nothing to measure yet, so the first fix reports
				// nothing.
				if(pointsCount>1)
				{
					LatLng point1 = pointsArray.get(0);
					LatLng point2 = pointsArray.get(pointsCount - 1);
					for (int i = 0; i < pointsCount; i++)
					{
						try {
							// Built from the second-to-last route point, which is the point before
							// the fix just added, despite its name.
							Location firstLocation = new Location(LocationManager.GPS_PROVIDER);
							firstLocation.setLatitude(pointsArray.get(pointsCount - 2).latitude);
							firstLocation.setLongitude(pointsArray.get(pointsCount - 2).longitude);

							// Metres along the route: each fix adds its distance from the previous
							// route point (once, on the first pass), truncated to an int.
							if (i == 0) pathMetres += location.distanceTo(firstLocation);
							int distances = (int) pathMetres;
							// A fix without altitude reports 0, and the stored altitude is then
							// 0.0.
							if (location.getAltitude() != 0)
								App.getInstance().altitude = location.getAltitude();
							else
								App.getInstance().altitude = 0.0;
							App.getInstance().currentPathlist = pointsArray;
							if (pointsArray.size() > 1) {
								point1 = pointsArray.get(0);
								point2 = pointsArray.get(pointsArray.size() - 1);
							}
							App.getInstance().origin = point1;
							App.getInstance().dest = point2;

							// The route distance replaces App.distance only while no BLE
							// connection is reported; otherwise the distance stays as set
							// elsewhere.
							if (!App.getInstance().isBleConnected())
								App.getInstance().distance = distances;

							// Pace and speed change only after a full minute. For example, 1250 m
							// over 6 min gives speed 1250/6 = 208 in integer division, stored as
							// 208.0f.
							if(App.getInstance().distance>0) {
								int min = getMinutes();
								if (min > 0) {
									App.getInstance().pace = avgMaintainer.calculatePace(App.getInstance().distance, min);
									 App.getInstance().speed = (float)(App.getInstance().distance/min);

								}
							}
							if (callback != null && !ispause()) {

								callback.onDistanceUpdate(App.getInstance().distance);
								callback.onPaceUpdate(App.getInstance().pace);

								// The full point list is only sent to the map while the screen-on
								// flag is set; distance and pace are pushed regardless.
								if(Constants.IS_SCREEN_ON) {
									Log.e("Screennn is----->","Onnnn");
									callback.onMapResults(pointsArray, point1, point2);
								}
								else
								{
									Log.e("Screennn is----->","OFFFF");

								}
							}
						}catch (Exception e)
						{
							// Any exception logs, prints and ends the loop, so the remaining
							// passes are skipped.
							com.braveto.helofit.utils.Log.log("onResponse","There is an error");
							e.printStackTrace();
							break;
						}
					}
					LoggingManager.getInstance().log("Location status Service"+location.getLatitude() + " , "+location.getLongitude()+","+App.getInstance().origin +","+App.getInstance().dest +","+App.getInstance().distance +","+ App.getInstance().speed + "," + App.getInstance().pace+" Screen->"+Constants.IS_SCREEN_ON);

				}
        }
    }

	/**
	 * Asks for high-accuracy fixes every 3 s, at most every 2 s, and only after a move of at least
	 * 0.25 m. An exception is only logged.
	 */
	@SuppressLint("RestrictedApi")
	protected void createLocationRequest() {
		try {
			mLocationRequest = new LocationRequest();
			mLocationRequest.setInterval(INTERVAL);
			mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
			mLocationRequest.setSmallestDisplacement(SMALLEST_DISPLACEMENT);
			mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		}catch(Exception e)
		{
			Log.e("Exception",e.toString());
		}
	}

    /**
     * Called from onConnected. Without either location permission it returns silently and no fixes
     * ever arrive.
     */
    protected void startLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
		LoggingManager.getInstance().log("Location Update started in Service");
    }

    protected void stopLocationUpdates()
    {
        // Updates are requested only once connected, and an unconnected client refuses removal.
        if (mGoogleApiClient.isConnected())
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
		// Reached from stop() and onConnectionFailed.
		LoggingManager.getInstance().log("Location Update stopped in Service");
    }

	/**
	 * Runs only when the network is up and the session had gone offline. The offline flag is
	 * cleared before the queue is checked, so later calls go direct even if nothing is broadcast.
	 * The "sendData" broadcast reaches App.mPostDataReceiver, which onCreate registered.
	 */
	public void sendFinalDataOnServer(){
 		if (App.getInstance().isNetworkAvailable() && isSessionOffline==1) {
			isSessionOffline = 0;
			if (OfflineDataHandler.hasHttpData()) {
 				if(App.getInstance().enqueueRequestArray.length()>0) {
					Intent intent = new Intent("sendData");
					Log.e("data-sent-broadcast",App.getInstance().enqueueRequestArray.toString());
					intent.putExtra("message", "data");
					LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
				}
			}
		}
	}

    /**
     * Example: a fix more than 45 s newer wins, and one more than 45 s older loses. Within that
     * window, a smaller accuracy radius wins, and so does a newer fix that is not less accurate. A
     * newer fix 10 m worse wins only when it comes from the same provider; one more than 200 m
     * worse loses.
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            return true;
        }

        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > TIME_THRESHOLD;
        boolean isSignificantlyOlder = timeDelta < -TIME_THRESHOLD;
        boolean isNewer = timeDelta > 0;

        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }


        // The cast truncates, so a difference under 1 m, such as 0.6, counts as neither more nor
        // less accurate.
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isMuchLessAccurate = accuracyDelta > 200;

        boolean isFromSameProvider = isSameProvider(location.getProvider(),
                currentBestLocation.getProvider());

        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isMuchLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    /**
     * Null-safe comparison: two null providers count as the same.
     */
    private boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }
	/**
	 * On a failed connection, any updates that were requested are removed; stopLocationUpdates
	 * skips the removal while the client is unconnected.
	 */
	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		stopLocationUpdates();
	}
	@Override
	public void onConnectionSuspended(int i) {

	}
	/**
	 * False before the first start(), while state is still null.
	 */
	public static boolean ispause() {
		return state !=null&&state == STATE.PAUSE;
	}

	/**
	 * Location updates are requested only from here, after the client has connected, which is why
	 * stopLocationUpdates checks the connection.
	 */
	@Override
	public void onConnected(@Nullable Bundle bundle) {
		startLocationUpdates();
	}

	/**
	 * Pushes the current clock, state and App metrics straight away, so a newly bound UI shows
	 * current values without waiting for the next tick. This push ignores the pause state. The
	 * route is sent only when both the path list and the destination exist.
	 */
	public void setCallback(ISessionServiceCallback callback) {
		this.callback = callback;
		if (this.callback != null) {
			this.callback.onUpdate(hour, minutes, seconds);
			this.callback.onStateUpdate(state);
			this.callback.onDistanceUpdate(App.getInstance().distance);
			this.callback.onPaceUpdate(App.getInstance().pace);
			this.callback.onCaloriesUpdate(App.getInstance().calories);
			this.callback.onBPMUpdate(App.getInstance().bpm);
			this.callback.onSteps(App.getInstance().steps);
			if (App.getInstance().currentPathlist != null && App.getInstance().dest!=null) {
				this.callback.onMapResults(App.getInstance().currentPathlist, App.getInstance().origin, App.getInstance().dest);
			}
		}
	}

	public interface ISessionServiceCallback {
		void onPaceUpdate(int pace);
		void onStateUpdate(STATE state);

		void onNewLocation(LatLng latLng);

		void onUpdate(int hour, int minutes, int seconds);

		void onDistanceUpdate(int distance);

		void onCaloriesUpdate(float value);

		void onBPMUpdate(int value);

		void onSteps(int steps);

		void onMapResults(List<LatLng> pointsArray, LatLng point1, LatLng point2);
	}

	/**
	 * The location request is built before the client connects, so onConnected always has
	 * mLocationRequest to pass. The handlers, the receiver registration and start(true) all come
	 * after the permission check.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		sessionNotification =new SessionNotification(this);

		sharedPreference=new SharedPreference();
        createLocationRequest();
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            mGoogleApiClient.connect();
        }
        Criteria criteria = new Criteria();
        String bestProvider = String.valueOf(locationManager.getBestProvider(criteria, true));
        // Without location permission the session is not started here
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The best enabled provider's cached fix seeds App.origin before any live fix arrives.
        Location location = locationManager.getLastKnownLocation(bestProvider);

		// getLastKnownLocation can return null; the resulting NullPointerException is caught and
		// App.origin is left unchanged.
		try
		{
			App.getInstance().origin=new LatLng(location.getLatitude(),location.getLongitude());
		} catch (NullPointerException e) {
			Log.e("exception",e.toString(),e);
		}
		// Pairs with the unregisterReceiver in onDestroy; sendFinalDataOnServer sends to this
		// action.
		LocalBroadcastManager.getInstance(this).registerReceiver(App.getInstance().mPostDataReceiver,
				new IntentFilter("sendData"));
		started = true;
		// A new or restored session starts with an empty point list; a restore refills
		// currentPathlist separately.
		App.getInstance().points.clear();
		handler = new Handler();
		dataHandler = new Handler();
		voiceHandler = new Handler();
		avgMaintainer = new AvgPeaceMaintainer();
		session_start_time = System.currentTimeMillis();
		start(true);
	}


	/**
	 * START_STICKY asks the system to recreate the service after it is killed. The new instance
	 * runs onCreate and start(true) again, which takes the restore branch while the "Service"
	 * preference is still true.
	 */
	@Override
	public int onStartCommand(Intent intent,int flags, int startId)
	{
		super.onStartCommand(intent, flags, startId);
		LoggingManager.getInstance().log("Service On start command");
		return START_STICKY;
	}

	/**
	 * Storing "Service" as false means the next onCreate begins a new session instead of
	 * restoring. The saved clock, counters and session id keys are removed and the persisted route
	 * is cleared.
	 */
	@Override
	public void onDestroy() {
		started = false;
		counts = 0;
		LoggingManager.getInstance().log("Service destroyed ");
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
        }
		LocalBroadcastManager.getInstance(this).unregisterReceiver(App.getInstance().mPostDataReceiver);
		try {
			if (sessionNotification != null) {
				sessionNotification.onServiceDestroy();
			}
		}catch(Exception e)
		{
			Log.e("Exception",e.toString());
		}
		com.braveto.connector.Constants.SERVICE_STARTED =false;
		try {
			Context context = getApplicationContext();
			SharedPreferences sharedPreferences = context.getSharedPreferences("App", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("Service", com.braveto.connector.Constants.SERVICE_STARTED);
			editor.commit();
		}
		catch(Exception e){
			Log.e("Exception-Service",e.toString());
		}
		SharedPreferences startPreferences = getApplicationContext().getSharedPreferences("App", Context.MODE_PRIVATE);
		// Each key is removed with its own editor and apply.
		startPreferences.edit().remove("secondss").apply();
		startPreferences.edit().remove("minutess").apply();
		startPreferences.edit().remove("hours").apply();
		startPreferences.edit().remove("stepss").apply();
		startPreferences.edit().remove("distances").apply();
		startPreferences.edit().remove("avg_peace").apply();
		startPreferences.edit().remove("cals").apply();
		startPreferences.edit().remove("session_id").apply();
		new SharedPreference().removeAllFavorite(getApplicationContext());

		super.onDestroy();
	}

	/**
	 * Only onCreate passes true, which restores or begins a session. With false, as on a resume,
	 * only the clock, state and data saving restart, and the time already in timeBuff carries
	 * over. Example: pausing at 90 s leaves timeBuff at 90000; 5 s after the resume the clock
	 * shows 0:01:35.
	 */
	public void start(boolean flag) {
		startTime = SystemClock.uptimeMillis();
		startPauseSessionTime = System.currentTimeMillis();
		// A zero delay runs the first tick on the next pass of the main looper, not inside this
		// call.
		handler.postDelayed(timeRunnable, 0);
		state = STATE.START;
		if (callback != null) {
			callback.onStateUpdate(state);
			callback.onPaceUpdate(App.getInstance().pace);
		}

		// A true "Service" preference means a session was running when the previous instance went
		// away.
		if(flag)
		{
			SharedPreferences prefs = getSharedPreferences("App", Context.MODE_PRIVATE);
			restored = prefs.getBoolean("Service", false);
			if (restored) {
				// When "Pause" was saved as true, the session restarts already paused, and App and
				// SessionFragment are told about it.
				boolean pause = prefs.getBoolean("Pause", false);
				if(pause)
				{
					paused = true;
					state = STATE.PAUSE;
					App.getInstance().pauseSession();
					SessionFragment.pauseIt();
				}
				else
					paused = false;

				LoggingManager.getInstance().log("Resuming lost Service from background");
				App.getInstance().setHeloMeasurementListener(this);
				Connector.getInstance().startStepsHRDynamicMeasurement();
				Connector.getInstance().measurePW();
				// Makes startSession reuse the stored session_id instead of posting a new start
				// request.
				started_now = 0;
				startSession();
				// onCreate has already created a notification, so it is replaced with one showing
				// the saved session type.
				if(sessionNotification!=null)
				{
					sessionNotification = new SessionNotification(this,prefs.getString("SessionType",""),"Session in progress");
				}
				try {
					if (!pause) {
						if (paused) {
							int sessionTimeHour = prefs.getInt("hours", 0);
							int sessionTimeMin = prefs.getInt("minutess", 0);
							int sessionTimeSec = prefs.getInt("secondss", 0);
							hour = hour + sessionTimeHour;
							minutes = minutes + sessionTimeMin;
							seconds = seconds + sessionTimeSec;
						}
						else
							paused = false;
					}
					// timeRunnable derives the clock from timeBuff, so the time saved at the last pause goes there.
					timeBuff = ((prefs.getInt("hours", 0) * 60L + prefs.getInt("minutess", 0)) * 60 + prefs.getInt("secondss", 0)) * 1000;

					// Saved counters are added to App's current values. Example: stored
					// "distances" 800 with App.distance 0 gives 800.
					int pace = (int)prefs.getFloat("avg_peace", 0);
					float cal = prefs.getFloat("cals", 0);
					int steps = prefs.getInt("stepss", 0);

					int distance = prefs.getInt("distances", 0);
					App.getInstance().pace = App.getInstance().pace + pace;
					App.getInstance().calories = App.getInstance().calories + cal;
					App.getInstance().steps = App.getInstance().steps + steps;
					App.getInstance().distance = App.getInstance().distance + distance;

					// If anything in this block throws, the steps after it are skipped and the
					// exception is only printed.
					App.getInstance().currentPathlist.addAll(sharedPreference.loadFavorites(getApplicationContext()));
				}catch (Exception e)
				{
					e.printStackTrace();
				}
				try {
					// EVERY_MINUTE is a number of minutes, so "5" gives 300000 ms. A value that
					// does not parse leaves REPEAT_FREQUENCY unchanged.
					minute_val = Long.parseLong(SafePreferences.getInstance().getStringFromSecurePref(Constants.EVERY_MINUTE,"0"));
					REPEAT_FREQUENCY = minute_val * 60 * 1000;
				}catch (Exception e)
				{
					e.printStackTrace();
				}
				if(REPEAT_FREQUENCY!=0)
					voiceHandler.postDelayed(VoiceRunnable, REPEAT_FREQUENCY);
				// The first sample is saved after 10 s; dataRunnable then reschedules itself every
				// SAVE_FREQUENCY.
				dataHandler.postDelayed(dataRunnable, 10000);

			}
			else
			{
				LoggingManager.getInstance().log("Normal Service starting");
				// A fresh session takes its type from the selection in SessionTypeFragment.
				App.getInstance().current_session = SessionTypeFragment.getSelectedSessionType();
				App.getInstance().setHeloMeasurementListener(this);
				Connector.getInstance().startStepsHRDynamicMeasurement();
				Connector.getInstance().measurePW();
                App.getInstance().speakOut(getResources().getString(R.string.session_started));
				// Persisting "Service" as true with the session type is what lets a recreated
				// service take the restore branch.
				com.braveto.connector.Constants.SERVICE_STARTED = true;
				SharedPreferences startedPreferences = getSharedPreferences("App", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = startedPreferences.edit();
				editor.putBoolean("Service", com.braveto.connector.Constants.SERVICE_STARTED);
				editor.putString("SessionType", App.getInstance().current_session);
				editor.commit();
				// This local handler only delays the second announcement by 2 s; the handler field
				// is untouched.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {

						App.getInstance().speakOut(getResources().getString(R.string.you_will_get_voice));
					}
				}, 2000);
				started_now = 1;
				startSession();
				// App.session_id stays 0 while the session runs; stop() copies the real id into
				// it.
				App.getInstance().session_id = 0;
				sessionNotification =new SessionNotification(this,SessionTypeFragment.getSelectedSessionType(),"Session in progress");
				try {

					minute_val = Long.parseLong(SafePreferences.getInstance().getStringFromSecurePref(Constants.EVERY_MINUTE,"0"));
					REPEAT_FREQUENCY = minute_val * 60 * 1000;
				}catch (Exception e)
				{
					e.printStackTrace();
				}
				if(REPEAT_FREQUENCY!=0)
					voiceHandler.postDelayed(VoiceRunnable, REPEAT_FREQUENCY);
				dataHandler.postDelayed(dataRunnable, 10000);

			}
		} else dataHandler.postDelayed(dataRunnable, SAVE_FREQUENCY);
	}

	/**
	 * The pause request goes out with the time of the last start(). The elapsed time is added to
	 * timeBuff before the clock is cancelled so that a later start(false) continues from it.
	 * VoiceRunnable is not cancelled, so it keeps running and announces the paused message.
	 */
	public void pause() {
		pauseSession();
		timeBuff += millisecondTime;
		handler.removeCallbacks(timeRunnable);
		dataHandler.removeCallbacks(dataRunnable);
		state = STATE.PAUSE;
		if (callback != null) {
			callback.onStateUpdate(state);
		}
	}

	private void startSession() {
		SharedPreferences startPreferences = getSharedPreferences("App", Context.MODE_PRIVATE);
		boolean isServiceStarted = startPreferences.getBoolean("Service",false);
		// Both flags together identify a restore: the id saved under "session_id" is reused and no
		// start request is sent.
		if(isServiceStarted && started_now == 0){
			if(App.getInstance().isNetworkAvailable()){
				App.getInstance().isFirstSuccess = 1;
				session_id = startPreferences.getLong("session_id",0);

			}
			else{
				// Offline, the session is marked offline so later calls are queued, but session_id
				// still ends as the stored value.
				session_id = temp_session_id;
				isSessionOffline = 1;
				session_id = startPreferences.getLong("session_id",0);
			}

		}
		else{
			// A new session. Online, session_id changes only when the response has success 1;
			// until then it keeps its previous value, which starts at 0.
			if(App.getInstance().isNetworkAvailable()) {
				task = new HttpAsyncTask(HttpConfig.session_api(),
						HttpConfig.param_session_start(session_start_time, App.getInstance().getCurrent_session(),"NA"), new HttpAsyncTask.IPreThread() {
					@Override
					public void onThreadStart() {
						String currentAddress = App.getInstance().getCompleteAddressString();
						// When App cannot give an address, the last one saved under "Location" is
						// used, with "NA" as the default.
						if(currentAddress == null || currentAddress.equalsIgnoreCase("") || currentAddress.isEmpty() || currentAddress.equalsIgnoreCase("NA"))
						{
							currentAddress = getApplicationContext().getSharedPreferences("Location", Context.MODE_MULTI_PROCESS).getString(
									"current_location", "NA");
						}
						// Added in onThreadStart so the address is looked up when the task runs,
						// not when it is built.
						task.add("current_location", currentAddress);
						Log.e("Start Location::::-->>>",currentAddress);
					}
				}, new HttpPostListener() {

					@Override
					public void onSuccess(String response) {
						com.braveto.helofit.utils.Log.log("Helo_fit_session", "startSession onSuccess");
						com.braveto.helofit.utils.Log.log("Helo_fit_session", response);
						JSONObject ret = JSONHelper.json(response);
						// Only a success of 1 stores the id, both in the field and under
						// "session_id" for a later restore.
						if (JSONHelper.getInt(ret,"success",0) == 1){
							session_id = JSONHelper.getLong(ret, "user_session_id");
							App.getInstance().isFirstSuccess = 1;
							SharedPreferences setSesndPreferences = getApplicationContext().getSharedPreferences("App", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = setSesndPreferences.edit();
							editor.putLong("session_id",session_id);
							editor.commit();
						}
					}

					@Override
					public void onError(String error) {
						com.braveto.helofit.utils.Log.log("Helo_fit_session", "startSession onError");
						com.braveto.helofit.utils.Log.log("Helo_fit_session", error);
					}
				});
				task.start();
			}
			else{
				// Offline, session_id becomes temp_session_id and that value is stored, and a
				// start request is queued.
				session_id = temp_session_id;
				isSessionOffline = 1;
				// The queue starts with this start: App.SendAllData must replay it first.
				App.getInstance().isFirstSuccess = 0;
				SharedPreferences setPreferences = getApplicationContext().getSharedPreferences("App", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = setPreferences.edit();
				editor.putLong("session_id",session_id);
				editor.commit();
				// The same mode onThreadStart uses to read this preference.
				String currentAddress = getSharedPreferences("Location" ,Context.MODE_MULTI_PROCESS).getString(
						"current_location", "NA");
				// The queued request uses the fragment's selected type and the stored address
				// directly, while the online request is built with "NA" and gets current_location
				// added by onThreadStart.
				OfflineDataHandler.enqueHttpRequest(HttpConfig.session_api(),
						HttpConfig.param_session_start(session_start_time, SessionTypeFragment.getSelectedSessionType(),currentAddress));
			}
		}
	}

	/**
	 * A direct post is made only when online and never offline during this session; success with
	 * showDetailInBackground sets the sync flag and syncs the session. Online after an offline
	 * period, the end is queued and the queue flushed. Offline, it is queued and App's async task
	 * is started.
	 */
	private void endSession(long id, long duration, final int steps, long distance, int pace, float cal, final boolean showDetailInBackground) {
		if(App.getInstance().isNetworkAvailable()){
			if(isSessionOffline==0) {
				new HttpAsyncTask(HttpConfig.session_api(),
						HttpConfig.param_session_end(id, duration, steps, distance, pace, cal), new HttpPostListener() {

					@Override
					public void onSuccess(String response) {
						com.braveto.helofit.utils.Log.log("Helo_fit_session", "endSession onSuccess");
						com.braveto.helofit.utils.Log.log("Helo_fit_session", response);
						JSONObject ret = JSONHelper.json(response);

						if (JSONHelper.getInt(ret, "success", 0) == 1){
							if(showDetailInBackground) {
								PreferenceHelper.getInstance().setSessionSyncRequired(true);
								SessionHelper.syncSession();
							}
						}
					}

					@Override
					public void onError(String error) {
						com.braveto.helofit.utils.Log.log("Helo_fit_session", "endSession onError");
						com.braveto.helofit.utils.Log.log("Helo_fit_session", error);
					}
				}).start();
			}
			else {
				OfflineDataHandler.enqueHttpRequest(HttpConfig.session_api(),
						HttpConfig.param_session_end(id, duration, steps, distance, pace, cal));
				sendFinalDataOnServer();
			}
		}
		else{
			isSessionOffline = 1;
			OfflineDataHandler.enqueHttpRequest(HttpConfig.session_api(),
					HttpConfig.param_session_end(id, duration, steps, distance, pace, cal));
			if(OfflineDataHandler.hasHttpData())
				App.getInstance().callAsynchronousTask();
		}
	}

	private void pauseSession(){
		if(App.getInstance().isNetworkAvailable()) {
			// Same routing as endSession: a direct post only when online and never offline;
			// otherwise the pause request is queued. The response's success value is read but not
			// acted on.
			if(isSessionOffline==0) {
				new HttpAsyncTask(HttpConfig.session_api(),
						HttpConfig.param_session_pause(session_id, startPauseSessionTime), new HttpPostListener() {

					@Override
					public void onSuccess(String response) {
						com.braveto.helofit.utils.Log.log("Helo_fit_session", "pauseSession onSuccess");
						com.braveto.helofit.utils.Log.log("Helo_fit_session", response);
						JSONObject ret = JSONHelper.json(response);
						JSONHelper.getInt(ret, "success", 0);
					}

					@Override
					public void onError(String error) {
						com.braveto.helofit.utils.Log.log("Helo_fit_session", "pauseSession onError");
						com.braveto.helofit.utils.Log.log("Helo_fit_session", error);
					}
				}).start();
			}
			else
			{
				OfflineDataHandler.enqueHttpRequest(HttpConfig.session_api(),
						HttpConfig.param_session_pause(session_id, startPauseSessionTime));
			}
		}
		else {
			isSessionOffline = 1;
			OfflineDataHandler.enqueHttpRequest(HttpConfig.session_api(),
					HttpConfig.param_session_pause(session_id, startPauseSessionTime));
		}
	}

	/**
	 * Sends the samples saved by dataRunnable, bundled by getHrData, using the same online or
	 * queued routing as the other calls.
	 */
	private void sessionHrDetails(){
		if(App.getInstance().isNetworkAvailable()) {
			if(isSessionOffline==0) {
				HttpAsyncTask task = new HttpAsyncTask(HttpConfig.session_api(),
						HttpConfig.param_session_hr_details(session_id, OfflineDataHandler.getHrData()),
						new HttpPostListener() {
							@Override
							public void onSuccess(String response) {
								com.braveto.helofit.utils.Log.log("Helo_fit_session", "sessionHrDetails onSuccess");
								com.braveto.helofit.utils.Log.log("Helo_fit_session", response);
								JSONObject ret = JSONHelper.json(response);
								JSONHelper.getInt(ret, "success", 0);
							}

							@Override
							public void onError(String error) {
								com.braveto.helofit.utils.Log.log("Helo_fit_session", "sessionHrDetails onError");
								com.braveto.helofit.utils.Log.log("Helo_fit_session", error);
							}
						});
				task.print = true;
				task.start();
			}
			else
			{
				OfflineDataHandler.enqueHttpRequest(HttpConfig.session_api(),
						HttpConfig.param_session_hr_details(session_id, OfflineDataHandler.getHrData()));
			}
		}
		else
		{
			isSessionOffline = 1;
			OfflineDataHandler.enqueHttpRequest(HttpConfig.session_api(),
					HttpConfig.param_session_hr_details(session_id, OfflineDataHandler.getHrData()));
		}



	}

	/**
	 * Wraps a single sample with the current wall-clock timestamp in a one-element array.
	 */
	private JSONArray session_details(int hrValue, double latitude, double longitude) {
		JSONArray array = new JSONArray();
		JSONObject detail = new JSONObject();
		JSONHelper.put(detail, "hr_value", hrValue);
		JSONHelper.put(detail, "latitude", latitude);
		JSONHelper.put(detail, "longitude", longitude);
		JSONHelper.put(detail, "current_timestamp", System.currentTimeMillis());
		JSONHelper.put(array, detail);
		return array;
	}

	/**
	 * Every run saves a sample of the App metrics at App.currentlatLng, which onLocationChanged
	 * sets. On every third run with pending heart-rate data, it uploads the data if the band is
	 * connected and otherwise speaks the out-of-range warning.
	 */
	public Runnable dataRunnable = new Runnable() {
		public void run() {
			LatLng latlng = App.getInstance().currentlatLng;
			OfflineDataHandler.saveHRInfo(App.getInstance().bpm, latlng.latitude, latlng.longitude, App.getInstance().calories, App.getInstance().steps, App.getInstance().speed, App.getInstance().altitude);
			if(dataRunCount%3==0) {
				if (OfflineDataHandler.hasHRData()) {
					if (App.getInstance().isBleConnected()) {
						sessionHrDetails();
					}
					else {
						App.getInstance().speakOut(getResources().getString(R.string.blue_loss_range));
					}
				}
			}
			dataRunCount++;
			// Reschedules itself; only pause() and stop() cancel it.
			dataHandler.postDelayed(this, SAVE_FREQUENCY);
		}
	};

	/**
	 * The elapsed time is folded into timeBuff and all three runnables are cancelled before the
	 * session is reported. The end request is sent with updateTime, the total last computed by
	 * timeRunnable.
	 */
	public void stop(final boolean showDetailInBackground,long millisecondsSession_time) {
		timeBuff += millisecondTime;
		handler.removeCallbacks(timeRunnable);
		dataHandler.removeCallbacks(dataRunnable);
		voiceHandler.removeCallbacks(VoiceRunnable);
		// A connected band gets one last heart-rate upload; otherwise the loss message is spoken
		// on a separate thread.
		if(App.getInstance().isBleConnected()){
			sessionHrDetails();
		}
		else{
			new Thread(new Runnable() {
				@Override
				public void run() {
					App.getInstance().speakOut(getResources().getString(R.string.blue_loss));

				}
			}).start();
		}
		try {
			if (SafePreferences.getInstance().getStringFromSecurePref(Constants.WHEN_STOP, "false").equalsIgnoreCase("true")) {
                // Calling run() instead of start() builds and speaks the summary on the calling
                // thread, before measurement stops and the counters are reset.
                new Thread(new Runnable() {
					@Override
					public void run() {
						App.getInstance().speakOut(getResources().getString(R.string.session_stop) + App.getInstance().distance +
								getResources().getString(R.string.meter_in) + App.getInstance().steps + getResources().getString(R.string.steps_burned) + App.getInstance().calories +
								getResources().getString(R.string.calories_in) + hour + getResources().getString(R.string.hours)
								+ minutes + getResources().getString(R.string.minutes) + seconds + getResources().getString(R.string.seconds));
					}
				}).run();

			}
		}catch (Exception e){
			e.printStackTrace();
		}
		// Stops band measurement, saves its data and detaches this service, so no readings arrive
		// after the end.
		Connector.getInstance().stopStepsHRDynamicMeasurement();
		Connector.getInstance().stopMeasurePW();
		App.getInstance().savePWData2File1();
		App.getInstance().setHeloMeasurementListener(null);
		// Must come before the resets below, because it sends the live App counters.
		endSession(session_id, updateTime, App.getInstance().steps, App.getInstance().distance, App.getInstance().pace, App.getInstance().calories, showDetailInBackground);
		// Exposes the finished session's id through App after the session ends.
		App.getInstance().session_id = session_id;
		App.getInstance().points.clear();
		App.getInstance().distance = 0;
		App.getInstance().steps = 0;
		App.getInstance().pace = 0;
		App.getInstance().last_steps = 0;
		App.getInstance().bpm = 0;
		App.getInstance().calories = 0.0f;
		// Clearing the path, origin and destination means setCallback sends no map results until
		// new fixes arrive.
		App.getInstance().currentPathlist = null;
		App.getInstance().origin = null;
		App.getInstance().dest = null;
		avgMaintainer.reset();
		state = STATE.STOP;
		if (callback != null) {
			callback.onStateUpdate(state);
		}
        // Location fixes stop last, after the counters are cleared.
        stopLocationUpdates();
		App.getInstance().current_session = "";
	}


	public Runnable timeRunnable = new Runnable() {
		public void run() {
			// Uptime is used for the elapsed time, so changes to the wall clock do not affect the
			// session time.
			millisecondTime = SystemClock.uptimeMillis() - startTime;
			updateTime = timeBuff + millisecondTime;
			seconds = (int) (updateTime * 0.001F);
			SessionService.this.getSharedPreferences("App", Context.MODE_PRIVATE);

			// Example: 3725000 ms gives 3725 s, so hour 1, minutes (3725 % 3600) / 60 = 2 and
			// seconds 3725 % 60 = 5, or 1:02:05.
			hour = seconds / 3600;

			minutes = (seconds % 3600) / 60;

			seconds = seconds % 60;

			// Every tenth tick, about every 10 s, the slower-changing metrics are pushed to an
			// unpaused, bound UI.
			if(tickCount %10 ==0 ) {
				if (App.getInstance().distance > 0) {
					getMinutes();
				}

				if (callback != null && !ispause()) {

					callback.onPaceUpdate(App.getInstance().pace);
					callback.onCaloriesUpdate(App.getInstance().calories);
					callback.onBPMUpdate(App.getInstance().bpm);
					callback.onSteps(App.getInstance().steps);
				}
			}

			tickCount++;
			// The tick reschedules itself every second in both branches; only the UI update
			// depends on being bound and not paused.
			if (callback != null && !ispause()) {
				callback.onUpdate(hour, minutes, seconds);
				handler.postDelayed(this, 1000);

			}else{
				handler.postDelayed(this, 1000);
			}

		}
	};

	private int tickCount;

	/**
	 * Builds the announcement on a worker thread, then reschedules itself on the main handler
	 * every REPEAT_FREQUENCY. Nothing is spoken unless the EVERY_MINUTE setting is non-zero; the
	 * lost-band message also needs LOST_BT_CONNECTION. Any parse error drops the whole announcement.
	 */
	public Runnable VoiceRunnable = new Runnable() {
		public void run() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
						// Nothing is said while EVERY_MINUTE is "0". A band that is not connected
						// produces only the lost-band message, and only when LOST_BT_CONNECTION is
						// enabled.
						if (!SafePreferences.getInstance().getStringFromSecurePref(Constants.EVERY_MINUTE, "0").equalsIgnoreCase("0")) {
							if (App.getInstance().isBleConnected() || SafePreferences.getInstance().getStringFromSecurePref(Constants.LOST_BT_CONNECTION, "false").equalsIgnoreCase("true")) {
								if (App.getInstance().isBleConnected()) {
									StringBuilder sb = new StringBuilder(100);
									// While paused, the announcement is only the paused message,
									// and the enabled items below are skipped.
									if (ispause()) {
										sb = new StringBuilder(100);
										sb.append(getResources().getString(R.string.session_paused));
									} else {
										if(SafePreferences.getInstance().getStringFromSecurePref(Constants.NUMBER_OF_STEPS, "false").equalsIgnoreCase("true")) {
											String stepString = SafePreferences.getInstance().getStringFromSecurePref(Constants.EVERY_STEPS,"0");
											// Example: with EVERY_STEPS "1000" and 1500 steps
											// taken, the milestone sentence names 1000; at 800
											// steps the current count is spoken instead.
											if(!stepString.equalsIgnoreCase("0") && App.getInstance().steps > Integer.parseInt(stepString)){
												sb.append(getResources().getString(R.string.covered_walking) + stepString + getResources().getString(R.string.steps));
											}
											else {
												sb.append(getResources().getString(R.string.have_covered) + App.getInstance().steps + getResources().getString(R.string.steps));
											}
                                        }
										if(SafePreferences.getInstance().getStringFromSecurePref(Constants.CALORIES, "false").equalsIgnoreCase("true")) {

											String calString = SafePreferences.getInstance().getStringFromSecurePref(Constants.EVERY_CALS_BURN,"0");
											if(!calString.equalsIgnoreCase("0") && App.getInstance().calories > Integer.parseInt(calString)){
												sb.append(getResources().getString(R.string.have_completed_burning) + calString + getResources().getString(R.string.caloriess));
											}
											else {
												sb.append(getResources().getString(R.string.have_burned) + App.getInstance().calories + getResources().getString(R.string.caloriess));

											}
                                        }
										if(SafePreferences.getInstance().getStringFromSecurePref(Constants.HEART_BEAT_OUT, "false").equalsIgnoreCase("true")) {
											// The safe range defaults to 30 to 200 bpm; a reading
											// outside it adds the warning.
											int min_hb =  SafePreferences.getInstance().getIntFromSecurePref(Constants.HEART_BEAT_MIN,30);
											int max_hb =  SafePreferences.getInstance().getIntFromSecurePref(Constants.HEART_BEAT_MAX,200);
											if(App.getInstance().bpm < min_hb || App.getInstance().bpm > max_hb){
												sb.append(getResources().getString(R.string.your_hb_out));
											}
											else if(App.getInstance().bpm > 200 && App.getInstance().bpm < 60){
												sb.append(getResources().getString(R.string.your_hb_out));
											}

                                        }
										if(SafePreferences.getInstance().getStringFromSecurePref(Constants.DURATION, "false").equalsIgnoreCase("true")) {
											sb.append(getResources().getString(R.string.your_working_from) + hour + getResources().getString(R.string.hours)
													+ minutes + getResources().getString(R.string.minutes) + seconds + getResources().getString(R.string.seconds));
                                        }
										if(SafePreferences.getInstance().getStringFromSecurePref(Constants.AVG_PACE, "false").equalsIgnoreCase("true")) {
											sb.append(getResources().getString(R.string.avg_pace_rate) + App.getInstance().pace);
                                        }
										if(SafePreferences.getInstance().getStringFromSecurePref(Constants.HEART_BEAT, "false").equalsIgnoreCase("true")) {
											sb.append(getResources().getString(R.string.avg_heart_rate) + App.getInstance().bpm + getResources().getString(R.string.beats_per_minute));
                                        }
										if(!SafePreferences.getInstance().getStringFromSecurePref(Constants.HELO_BATTERY_BELOW, "0").equalsIgnoreCase("0")){
											// A setting such as "20%" has the percent sign
											// stripped and becomes 20, which is compared with the
											// band's BATTERY_VALUE.
											if(com.braveto.connector.Constants.BATTERY_VALUE < Integer.parseInt(SafePreferences.getInstance().getStringFromSecurePref(Constants.HELO_BATTERY_BELOW,"0").replaceAll("%","").trim())){
												sb.append(getResources().getString(R.string.helo_low));
											}
										}
										if(!SafePreferences.getInstance().getStringFromSecurePref(Constants.PHONE_BATTERY_BELOW, "0").equalsIgnoreCase("0")){
											// Registering a null receiver returns the last battery
											// broadcast. When EXTRA_LEVEL is missing, the level
											// defaults to -1, which is below any positive
											// threshold.
											Intent bIntent = getBaseContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
											int level = bIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
											if(level < Integer.parseInt(SafePreferences.getInstance().getStringFromSecurePref(Constants.PHONE_BATTERY_BELOW,"0").replaceAll("%","").trim())){
												sb.append(getResources().getString(R.string.phone_low));
											}
										}
									}
									Log.e("String", sb.toString());
									App.getInstance().speakOut(sb.toString());
								} else {
									App.getInstance().speakOut(getResources().getString(R.string.helo_lost));
								}
							}
						}
                    } catch (Exception e) {
                        Log.e("Exception", e.toString(), e);
                    }
                }
            }).start();
			// The announcement itself runs on a new worker thread, while the rescheduling stays on
			// voiceHandler; stop() removes it from there.
			voiceHandler.postDelayed(this, REPEAT_FREQUENCY);
		}
	};

	private int getMinutes() {
		// Uses millisecondTime from the last tick and truncates. Example: timeBuff 120000 plus
		// millisecondTime 50000 is 170 s, or 2.83 min, which gives 2.
		return (int) ((timeBuff + millisecondTime) * 0.001F / 60.0f);
	}

	/**
	 * Bound clients call getService to reach this instance directly, then use setCallback, pause
	 * and stop on it.
	 */
	public class LocalBinder extends Binder{
		public SessionService getService()
		{
			return SessionService.this;
		}
	}
}
