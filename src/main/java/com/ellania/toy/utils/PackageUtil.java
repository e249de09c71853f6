/*
 * Asks the package manager whether a package is installed; a lookup that throws
 * NameNotFoundException means it is not.
 */
package com.ellania.toy.utils;

import android.content.pm.PackageManager;

import com.ellania.toy.application.App;

public class PackageUtil {

    /**
     * Whether the app of the given package is installed on the device.
     */
    public static boolean appInstalledOrNot(String packageName) {
        try {
            // Flags 0 asks for the basic record only; the result itself is not used.
            App.get().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
