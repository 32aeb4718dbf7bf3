/*
 * Compares the running device's API level, Build.VERSION.SDK_INT, with a given level.
 */
package com.braveto.helofit.utils;

import android.os.Build;

public final class Compatibility {

    public static int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * This check includes equality, the forward check is strictly greater and the backward check
     * strictly lower. On level 26, isCompatible(26) is true while the other two are false.
     */
    public static boolean isCompatible(final int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    public static boolean isForwardCompatible(final int apiLevel) {
        return Build.VERSION.SDK_INT > apiLevel;
    }

    public static boolean isBackwardCompatible(final int apiLevel) {
        return Build.VERSION.SDK_INT < apiLevel;
    }
}
