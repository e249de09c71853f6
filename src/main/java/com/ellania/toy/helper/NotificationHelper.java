/*
 * Returns the system NotificationManager from the application context, so a caller needs no screen
 * or Context of its own.
 */
package com.ellania.toy.helper;

import android.app.NotificationManager;
import android.content.Context;

import com.ellania.toy.application.App;

/**
 * Access to the system's notifications.
 */
public class NotificationHelper {

    public static NotificationManager getNotificationManager() {
        return (NotificationManager) App.get().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
