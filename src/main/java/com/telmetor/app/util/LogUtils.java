package com.telmetor.app.util;

import android.util.Log;

/**
 * Logging helpers tagged with the simple class name of the caller.
 */
public class LogUtils {

    public static void LOGD(Object source, String message) {
        Log.d(source.getClass().getSimpleName(), message);
    }

    public static void LOGE(Object source, String message) {
        Log.e(source.getClass().getSimpleName(), message);
    }
}
