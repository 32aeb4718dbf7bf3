/*
 * A per-context singleton over one private SharedPreferences file. init stores the context
 * statically, and getInstance builds a new wrapper whenever that context changes. init must
 * therefore run first; otherwise getInstance passes a null context and the constructor throws.
 * Reads block on AsyncDataLoader's futures, and writes go straight to the same preferences through
 * apply.
 */
package com.braveto.connector;

import android.content.Context;
import android.content.SharedPreferences;

import com.github.syvano.securepreferences.util.AsyncDataLoader;

import java.util.concurrent.ExecutionException;

/**
 * The connector's preferences. Reads go through AsyncDataLoader's futures, hence the checked
 * exceptions; writes are applied at once. Connector.initialize supplies the context.
 */
public class SafePreferences {
    private static SafePreferences instance;
    private static Context context;
    private final Context ownContext;
    private final SharedPreferences preferences;
    private final AsyncDataLoader loader;

    private SafePreferences(Context context) {
        ownContext = context;
        preferences = context.getSharedPreferences("helo_secure_prefs", Context.MODE_PRIVATE);
        loader = new AsyncDataLoader(preferences);
    }

    static synchronized void init(Context appContext) {
        context = appContext;
    }

    public static synchronized SafePreferences getInstance() {
        // This is an identity comparison, so any different context object rebuilds the wrapper,
        // even one from the same app.
        if (instance == null || instance.ownContext != context) {
            instance = new SafePreferences(context);
        }
        return instance;
    }

    public String getStringFromSecurePref(String key, String defValue) throws InterruptedException, ExecutionException {
        // Blocks the calling thread until the loader's future completes. An interruption or a
        // loader failure surfaces as the checked exceptions.
        return loader.getString(key, defValue).get();
    }

    public void saveStringToSecurePref(String key, String value) {
        // apply returns at once and does not report whether the disk write succeeds.
        preferences.edit().putString(key, value).apply();
    }

    public int getIntFromSecurePref(String key, int defValue) throws InterruptedException, ExecutionException {
        return loader.getInt(key, defValue).get();
    }

    public void saveIntToSecurePref(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
