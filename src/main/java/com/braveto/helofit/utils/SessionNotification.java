/*
 * Puts the given context into the foreground with an ongoing notification for the current session,
 * picking the platform call by reflection. onServiceCreate looks up startForeground and
 * stopForeground on the context's class, falls back to setForeground, and marks the instance
 * ready; createNotification returns null until that has happened. The three-argument constructor
 * runs onServiceCreate, builds the notification from the session name's icons and starts the
 * foreground state, and onServiceDestroy later removes it. Each reflective call goes through
 * invokeMethod, which logs failures rather than throwing.
 */
package com.braveto.helofit.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.braveto.helofit.App;
import com.braveto.helofit.R;
import com.braveto.helofit.activity.HeloFitDashBoardNew;
import com.braveto.helofit.fragments.SessionTypeFragment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SessionNotification {

    /**
     * Parameter types used to find setForeground(boolean) by reflection; the two below match
     * startForeground(int, Notification) and stopForeground(boolean).
     */
    @SuppressWarnings("rawtypes")
    private static final Class[] mSetForegroundSignature = new Class[]{
            boolean.class};
    @SuppressWarnings("rawtypes")
    private static final Class[] mStartForegroundSignature = new Class[]{
            int.class, Notification.class};
    @SuppressWarnings("rawtypes")
    private static final Class[] mStopForegroundSignature = new Class[]{
            boolean.class};
    private static final String THIS_FILE = "Notifications";
    public static final String ACTION_FROM_NOTIFICATION = "action_from_notification";
    /*
     * ----------------------------------------------------------------
     * App Notification
     * ----------------------------------------------------------------
     */
    public static final int APP_NOTIFICATION = 20;
    private final Context context;
    private final NotificationManager notificationManager;
    private Method mSetForeground;
    private Method mStartForeground;
    private Method mStopForeground;
    /* Compatibility code for old Android API */
    private Object[] mSetForegroundArgs = new Object[1];
    /**
     * These argument arrays, with mSetForegroundArgs above, are filled and reused on each
     * reflective call instead of being allocated per call.
     */
    private Object[] mStartForegroundArgs = new Object[2];
    private Object[] mStopForegroundArgs = new Object[1];
    private boolean isServiceWrapper = false;

    public SessionNotification(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public SessionNotification(Context context, String sessionName, String sesionText) {
        this.context = context;
        this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.onServiceCreate();
        // The session name chooses both icons through SessionTypeFragment; because onServiceCreate
        // already ran, createNotification returns a real notification here rather than null.
        this.startForegroundCompat(APP_NOTIFICATION, getNotification(SessionTypeFragment.getSessionIcon(sessionName), SessionTypeFragment.getStatusBarIcon(sessionName), sessionName,sesionText));

    }

    /**
     * This is a wrapper around the new startForeground method, using the older
     * APIs if it is not available.
     */
    private void startForegroundCompat(int id, Notification notification) {
        // If we have the new startForeground API, then use it.
        if (this.mStartForeground != null) {
            this.mStartForegroundArgs[0] = Integer.valueOf(id);
            this.mStartForegroundArgs[1] = notification;
            this.invokeMethod(this.mStartForeground, this.mStartForegroundArgs);
            return;
        }

        // Fall back on the old API.
        this.mSetForegroundArgs[0] = Boolean.TRUE;
        this.invokeMethod(this.mSetForeground, this.mSetForegroundArgs);
        // setForeground takes no notification, so it is posted through the manager under the same
        // id that stopForegroundCompat later cancels.
        this.notificationManager.notify(id, notification);
    }

    /**
     * This is a wrapper around the new stopForeground method, using the older
     * APIs if it is not available.
     */
    private void stopForegroundCompat(int id) {
        // If we have the new stopForeground API, then use it.
        if (this.mStopForeground != null) {
            // Passing TRUE to stopForeground also removes the notification, which is why no
            // separate cancel follows on this path.
            this.mStopForegroundArgs[0] = Boolean.TRUE;
            this.invokeMethod(this.mStopForeground, this.mStopForegroundArgs);
            return;
        }

        // Fall back on the old API. Note to cancel BEFORE changing the
        // foreground state, since we could be killed at that point.
        this.notificationManager.cancel(id);
        this.mSetForegroundArgs[0] = Boolean.FALSE;
        this.invokeMethod(this.mSetForeground, this.mSetForegroundArgs);

    }

    private void invokeMethod(Method method, Object[] args) {
        try {
            // Methods are invoked on the context itself, so they only act when it is an instance
            // of the class they were looked up on. If onServiceCreate never ran, method is null
            // and the resulting NullPointerException is caught and logged below.
            method.invoke(this.context, args);
        } catch (InvocationTargetException e) {
            // Should not happen.
            android.util.Log.v(THIS_FILE, "Unable to invoke method", e);
        } catch (IllegalAccessException e) {
            // Should not happen.
            android.util.Log.v(THIS_FILE, "Unable to invoke method", e);
        } catch (NullPointerException e) {
            // Should not happen.
            android.util.Log.v(THIS_FILE, "Null pointer", e);
        }
    }

    public void onServiceCreate() {
        try {
            // getMethod also finds inherited public methods, so a Service subclass matches; a
            // context with neither method ends in the IllegalStateException below.
            this.mStartForeground = this.context.getClass().getMethod(
                    "startForeground", mStartForegroundSignature);
            this.mStopForeground = this.context.getClass().getMethod(
                    "stopForeground", mStopForegroundSignature);
            // Set on both successful paths; createNotification checks it before building anything.
            this.isServiceWrapper = true;
        } catch (NoSuchMethodException e) {
            // Running on an older platform.
            this.mStartForeground = this.mStopForeground = null;
            try {
                this.mSetForeground = this.context.getClass().getMethod(
                        "setForeground", mSetForegroundSignature);
            } catch (NoSuchMethodException ee) {
                throw new IllegalStateException(
                        "OS doesn't have Service.startForeground OR Service.setForeground!");
            }
            this.isServiceWrapper = true;
        }

    }

    /**
     * Without a prior onServiceCreate both reflective methods are null, so the fallback path
     * cancels the notification and the setForeground call is only logged.
     */
    public void onServiceDestroy() {

        // Make sure our notification is gone.
        try {
            this.stopForegroundCompat(APP_NOTIFICATION);
            this.cancelAll();
        } catch (NullPointerException e) {
            android.util.Log.e("Exception",e.toString());
        }
    }

    public final void cancelAll() {
    }

    public Notification getNotification(int largeIcon, int smallIcon, String contentTitle, String contentText) {
        // The large icon is decoded from the application's resources, not from context, before
        // building.
        Bitmap largeBitmap = BitmapFactory.decodeResource(App.getInstance().getResources(), largeIcon);
        return createNotification(largeBitmap, smallIcon, contentTitle, contentText);
    }

    public Notification createNotification(Bitmap icon, int smallIcon, String contentTitle, String contentText) {
        // Null comes back whenever onServiceCreate has not succeeded, as with the one-argument
        // constructor, so callers passing the result on must allow for it.
        if (!isServiceWrapper)
            return null;
        long when = System.currentTimeMillis();

        Intent notificationIntent = new Intent(context, HeloFitDashBoardNew.class);
        notificationIntent.putExtra(ACTION_FROM_NOTIFICATION, true);
        // Tapping opens the dashboard with ACTION_FROM_NOTIFICATION set to true; request code 0
        // with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        //Notification using builder
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

        notificationBuilder.setWhen(when);
        // The title reads as the app name, then " : ", then contentTitle.
        notificationBuilder.setContentTitle(context.getResources().getString(R.string.app_name) + " : " + contentTitle);
        notificationBuilder.setContentText(contentText);
        // Ongoing together with auto-cancel off keeps the notification after a tap and out of
        // swipe dismissal.
        notificationBuilder.setOngoing(true);
        notificationBuilder.setSmallIcon(smallIcon);
        notificationBuilder.setAutoCancel(false);
        notificationBuilder.setContentIntent(contentIntent);
        notificationBuilder.setLargeIcon(icon);

        // setPriority needs Jelly Bean and setShowWhen needs Jelly Bean MR1, hence the version
        // checks; where supported, the time set by setWhen is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notificationBuilder.setPriority(Notification.PRIORITY_MAX);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            notificationBuilder.setShowWhen(false);
        }

        Notification notification = notificationBuilder.build();
        // FLAG_NO_CLEAR keeps "clear all" from removing it, and zeroing defaults drops the default
        // sound, vibration and lights.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.defaults = 0;

        return notification;
    }
}
