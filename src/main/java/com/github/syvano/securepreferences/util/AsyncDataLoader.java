/*
 * Wraps a SharedPreferences instance so that each typed read runs as a task on a cached thread
 * pool and returns a Future holding the stored value or the given default. The constructor rejects
 * a null preferences object and creates the pool. Each getter then submits one Callable, which
 * calls the matching SharedPreferences getter with the same key and default. Callers get the value
 * with Future.get, which blocks until the read has finished.
 */
package com.github.syvano.securepreferences.util;

import android.content.SharedPreferences;

import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Reads values from the given preferences on a background thread and returns them as futures.
 */
public class AsyncDataLoader {

    private final SharedPreferences mPreferences;

    /**
     * A cached pool reuses idle threads and creates new ones when none are free, so concurrent
     * reads do not queue behind one another.
     */
    private final ExecutorService mExecutorService;

    public AsyncDataLoader(SharedPreferences preferences) {
        if (preferences == null) {
            throw new IllegalArgumentException("Param cannot be null!");
        }
        mPreferences = preferences;
        mExecutorService = Executors.newCachedThreadPool();
    }

    public Future<String> getString(final String key, final String defValue) {
        return mExecutorService.submit(new Callable<String>() {
            @Override
            public String call() {
                return mPreferences.getString(key, defValue);
            }
        });
    }

    public Future<Set<String>> getStringSet(final String key, final Set<String> defSet) {
        return mExecutorService.submit(new Callable<Set<String>>() {
            @Override
            public Set<String> call() {
                return mPreferences.getStringSet(key, defSet);
            }
        });
    }

    /**
     * The boxed default is unboxed inside call. A null defValue throws NullPointerException there,
     * and Future.get reports it as an ExecutionException. getLong, getFloat and getBoolean behave
     * the same way.
     */
    public Future<Integer> getInt(final String key, final Integer defValue) {
        return mExecutorService.submit(new Callable<Integer>() {
            @Override
            public Integer call() {
                return mPreferences.getInt(key, defValue);
            }
        });
    }

    public Future<Long> getLong(final String key, final Long defValue) {
        return mExecutorService.submit(new Callable<Long>() {
            @Override
            public Long call() {
                return mPreferences.getLong(key, defValue);
            }
        });
    }

    public Future<Float> getFloat(final String key, final Float defValue) {
        return mExecutorService.submit(new Callable<Float>() {
            @Override
            public Float call() {
                return mPreferences.getFloat(key, defValue);
            }
        });
    }

    public Future<Boolean> getBoolean(final String key, final Boolean defValue) {
        return mExecutorService.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mPreferences.getBoolean(key, defValue);
            }
        });
    }
}
