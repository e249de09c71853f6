/*
 * Reports device and app state through the application context: the network connection, the app's
 * own version code and name, external storage, and whether the app's process is in the foreground.
 * The version getters ask the package manager about the app's own package. When that lookup fails,
 * they fall back to the BuildConfig values compiled into the app.
 */
package com.ellania.toy.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.ellania.toy.BuildConfig;
import com.ellania.toy.application.App;

import java.util.List;

public class SystemUtil {

    public static boolean isRelease() {
        return BuildConfig.API_ENV;
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) App.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Returns null instead of throwing, so the getters below can choose their fallback.
     */
    private static PackageInfo packageInfo() {
        try {
            return App.get().getPackageManager().getPackageInfo(App.get().getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? BuildConfig.VERSION_CODE : info.versionCode;
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        // A null version name also falls back to BuildConfig.
        return info == null || info.versionName == null ? BuildConfig.VERSION_NAME : info.versionName;
    }

    public static String getPackageName() {
        return App.get().getPackageName();
    }

    public static boolean hasExternalStorage() {
        // MEDIA_MOUNTED means mounted for reading and writing, so a read-only mount gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isAppForground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the process named exactly like the package matches, and the loop ends at the
            // first match.
            if (process.processName.equals(context.getPackageName())) {
                // Any importance other than foreground, such as visible or service, returns false.
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
