/*
 * Shared helpers for the Robolectric job tests: starting the HeloServer, draining the main looper,
 * polling for a condition, signing a user in and posting session forms. waitFor is the piece the
 * others rest on. signIn and sessionApi start work whose callbacks write into one-element arrays.
 * They then call waitFor, which idles the main looper between checks until that array changes.
 * signIn gets the PIN back from the server log through lastPin. It then stores the user id in
 * PreferenceHelper, so activities built afterwards find a signed-in user.
 */
package com.braveto.helofit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.braveto.connector.Connector;
import com.braveto.connector.ILoginCallback;
import com.braveto.connector.IPinCallback;
import com.braveto.helofit.http.HttpAsyncTask;
import com.braveto.helofit.http.HttpPostListener;
import com.braveto.helofit.server.HeloServer;
import com.braveto.helofit.utils.HttpConfig;
import com.braveto.helofit.utils.JSONHelper;
import com.braveto.helofit.utils.PreferenceHelper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** What the job tests share: the server stand-in, waiting on the main looper, and a signed-in user. */
public final class HeloTestSupport {

    /**
     * Only static helpers, so no instances.
     */
    private HeloTestSupport() {
    }

    /**
     * Test classes call this from a static initializer, so the server is started before their
     * first activity is built.
     */
    public static HeloServer server() {
        return HeloServer.start();
    }

    public static void idle() {
        // Runs the tasks already due on the main looper without moving its clock forward; delayed
        // tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Connects or disconnects every network the device reports. */
    public static void network(boolean on) {
        // The cast assumes the connectivity service is a ConnectivityManager; every network it
        // lists gets the same state.
        for (NetworkInfo info : ((ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        }
    }

    /** Runs the main looper until the condition holds; HTTP answers arrive from other threads. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        // The deadline is wall-clock time, not looper time. Each round idles, checks and sleeps 20
        // ms, so there are roughly 1000 rounds before the timeout.
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Any checked or runtime exception from the condition or from the sleep is rethrown as
            // an AssertionError labelled with what; an Error from the condition passes through
            // unchanged.
            throw new AssertionError(what, e);
        }
        // Reached only when the deadline passes and the condition never held.
        fail("timed out waiting for " + what);
    }

    /** The last PIN the server's sign-in printed, as the SMS text carries it. */
    public static String lastPin() {
        List<String> log = server().log();
        // Scans from newest to oldest, so after several sign-ins the most recent PIN wins.
        for (int i = log.size() - 1; i >= 0; i--) {
            if (log.get(i).startsWith("this is your confidential PIN: ")) {
                // Everything after the prefix is returned as it stands.
                return log.get(i).substring("this is your confidential PIN: ".length());
            }
        }
        throw new AssertionError("no PIN in the server log");
    }

    /** Signs in by e-mail through the band SDK, as the registration screens do, and returns the user id. */
    public static long signIn(String email) {
        // Makes sure the server is up before the SDK sends the login.
        server();
        // One-element arrays let the anonymous callbacks write results that this method can read;
        // an id of 0 means no answer yet.
        final long[] id = {0};
        final boolean[] pinAsked = {false};
        Connector.getInstance().login(email, new ILoginCallback() {
            @Override
            public void onSuccess(long heloId) {
                id[0] = heloId;
            }

            @Override
            public void onPinverification() {
                pinAsked[0] = true;
            }

            @Override
            public void onFailure(String message) {
                throw new AssertionError(message);
            }
        });
        // A login can end either at the PIN step or with an id straight away, so the wait ends on
        // either.
        waitFor("the PIN request", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pinAsked[0] || id[0] != 0;
            }
        });
        // Still no id means the PIN path was taken, so the PIN is read from the server log and
        // sent back.
        if (id[0] == 0) {
            Connector.getInstance().verifyPin(lastPin(), new IPinCallback() {
                @Override
                public void onSuccess(long heloId) {
                    id[0] = heloId;
                }

                @Override
                public void onFailure(String message) {
                    throw new AssertionError(message);
                }
            });
            waitFor("sign-in", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return id[0] != 0;
                }
            });
        }
        // Stored under USER_HELO_ID so that screens built later treat this user as signed in.
        PreferenceHelper.getInstance().setLong(PreferenceHelper.USER_HELO_ID, id[0]);
        return id[0];
    }

    /** Posts a session API form (HttpConfig's maps) as the app does; returns the answer's user_session_id. */
    public static long sessionApi(Map<String, String> form) {
        // null means no answer yet. An error also ends the wait, because onError stores non-null
        // text, and that text is then passed to JSONHelper.json just like a success body.
        final String[] answer = {null};
        new HttpAsyncTask(HttpConfig.session_api(), form, new HttpPostListener() {
            @Override
            public void onSuccess(String response) {
                answer[0] = response;
            }

            @Override
            public void onError(String error) {
                answer[0] = "error " + error;
            }
        }).start();
        waitFor("the session API", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer[0] != null;
            }
        });
        // The returned id feeds later calls; for example, the id from a session-start form is
        // passed to param_session_end.
        return JSONHelper.getLong(JSONHelper.json(answer[0]), "user_session_id");
    }
}
