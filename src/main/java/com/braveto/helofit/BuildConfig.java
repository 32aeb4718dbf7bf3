package com.braveto.helofit;

/**
 * Build flags. utils.Log writes to logcat only while DEBUG_MODE is true.
 */
public final class BuildConfig {
    public static final boolean DEBUG_MODE = true;
}
