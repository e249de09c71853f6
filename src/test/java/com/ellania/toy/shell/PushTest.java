/*
 * Checks the push path: after sign-in the push ids reach both the server and the stored
 * preference, a delivered payload becomes one system notification carrying its title and message,
 * and the notification's tap intent, handed to a running MainActivity, leads to the Notify screen.
 */
package com.ellania.toy.shell;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushManager;
import com.ellania.toy.JobTest;
import com.ellania.toy.activity.MainActivity;
import com.ellania.toy.application.App;
import com.ellania.toy.fragment.Notify;
import com.ellania.toy.push.BaiduPushHelper;
import com.ellania.toy.utils.Pref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push. */
public class PushTest extends JobTest {

    @Test
    public void signingInBindsAndATappedMessageOpensItsLandingPage() {
        signIn(USER);
        // The push service hands its ids to the app's receiver, which binds them with the server.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getUserId turns non-null once the push service's ids have arrived.
                return BaiduPushHelper.getUserId() != null;
            }
        });
        assertNotNull(server.user(USER).pushChannel);
        // The channel recorded by the server must be the one kept in the pref_push preferences
        // under channelid.
        assertEquals(server.user(USER).pushChannel, Pref.get("pref_push").getString("channelid", null));

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The test requires deliver to return true; the JSON carries the title and msg expected on
        // the notification, type 5 and a data block with empty at and lp.
        assertTrue(PushManager.deliver(App.get(), "{\"title\":\"消息中心\",\"type\":5,\"msg\":\"您有一条新消息\",\"data\":{\"id\":\"0\",\"at\":\"\",\"lp\":\"\"}}"));
        idle();
        NotificationManager manager = (NotificationManager) App.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification: the payload must not produce a duplicate.
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("消息中心", shadowOf(shown.get(0)).getContentTitle());
        assertEquals("您有一条新消息", shadowOf(shown.get(0)).getContentText());

        // Tapping it brings MainActivity (single top) the notification's intent.
        PendingIntent tap = shown.get(0).contentIntent;
        // The PendingIntent's saved intent is what a tap would fire; it must name MainActivity.
        Intent intent = shadowOf(tap).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // newIntent hands it to the activity already created above, which must then move on to
        // Notify.
        main.newIntent(intent);
        follow(main.get(), Notify.class);
    }
}
