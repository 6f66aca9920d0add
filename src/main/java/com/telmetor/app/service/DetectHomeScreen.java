package com.telmetor.app.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells the overlay services whether one of this app's screens is in front, in which case the
 * overlays stay hidden.
 */
public class DetectHomeScreen {

    public static boolean isSpeakRunning(Context context) throws PackageManager.NameNotFoundException {
        String process = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).processName;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.processName.equals(process)) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
