/*
 * Turns parsed push messages into system notifications and sends taps on them to a landing page.
 * dispatch logs the push, records an analytics event and calls notify. notify builds a
 * notification whose intent opens MainActivity with a marker code and the serialized PushData.
 * handleDispatch checks that marker on an incoming intent, reads the PushData back, records a
 * click event and passes the type and data fields to HandleLandPageUtils. The push type is both
 * the notification id and the PendingIntent request code, so a newer push of the same type
 * replaces the earlier one.
 */
package com.ellania.toy.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.ellania.toy.R;
import com.ellania.toy.activity.MainActivity;
import com.ellania.toy.application.App;
import com.ellania.toy.enumHome.LandPageType;
import com.ellania.toy.helper.NotificationHelper;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.push.PushDataParser.PushData;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.HandleLandPageUtils;
import com.ellania.toy.utils.LogCat;
import com.ellania.toy.utils.SystemUtil;

public class PushDataDispatcher {

    /**
     * Extra key that notify writes and handleDispatch reads.
     */
    static final String push_dispatch_data = "push_dispatch_data";
    private static final int push_dispatch = 20150611;

    public static void dispatch(PushData data) {
        LogCat.L.e("dispatch data ", data.data);
        Analytics.onEvent(App.get(), "receive_push", new StrPair("push_title", data.title));

        notify(data);
    }

    public static boolean handleDispatch(MainActivity activity, Intent intent) {
        if (intent == null) {
            return false;
        }

        // The default differs from push_dispatch, so an intent with no "code" extra returns false.
        if (intent.getIntExtra("code", 20150610) != push_dispatch) {
            return false;
        }

        // PushData is Serializable, which lets it travel inside the PendingIntent and come back
        // here unchanged.
        PushData data = (PushData)intent.getSerializableExtra(push_dispatch_data);
        if (data == null) {
            return false;
        }

        Analytics.onEvent(activity, "click_push",
                new StrPair("push_title", data.title),
                new StrPair("push_type", data.type));

        LogCat.L.i("handle dispach data with type ", data.type);
        // With no data object, the landing page gets id "0" and empty strings.
        if (data.data == null){
            HandleLandPageUtils.handleLandPage(activity, data.type, "0", "", "", "", "", "", "", 0);
        }else {
            HandleLandPageUtils.handleLandPage(activity, data.type, data.data.id, data.data.at, data.data.lp, "", "", "", "", 0);
        }

        return true;
    }

    /**
     * 通知栏显示
     */
    public static void notify(PushData data) {
        Context context = App.get();

        // A homepage-type push that arrives while the app is in the foreground shows nothing;
        // every other push is posted.
        if (LandPageType.getLandPageType(data.type) == LandPageType.HOMEPAGE && SystemUtil.isAppForground(context)) {

        }else {
            Bitmap btm = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context)
                            .setSmallIcon(R.mipmap.small_notify)
                            .setContentTitle(data.title);

            int type = data.type;
            mBuilder.setContentText(data.msg);
            mBuilder.setTicker(data.msg);
            mBuilder.setLargeIcon(btm);
            mBuilder.setAutoCancel(true);
            mBuilder.setDefaults(Notification.DEFAULT_ALL);

            // Creates an explicit intent for an Activity in your app

            Intent resultIntent = new Intent(App.get(), MainActivity.class);
            // NEW_TASK is needed because the intent starts from the application context; CLEAR_TOP
            // with SINGLE_TOP brings an existing MainActivity forward instead of stacking a new
            // one.
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            resultIntent.putExtra("code", push_dispatch);
            resultIntent.putExtra(push_dispatch_data, data);


            // Because the request code is the type, pushes of the same type share one
            // PendingIntent, and FLAG_UPDATE_CURRENT swaps in the newest extras; pushes of
            // different types keep separate ones.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, data.type, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder.setContentIntent(resultPendingIntent);

            NotificationManager mNotificationManager = NotificationHelper.getNotificationManager();
            // mId allows you to update the notification later on.
            mNotificationManager.cancel(data.type);
            mNotificationManager.notify(data.type, mBuilder.build());
        }
    }

    class AgeRangeModel {
        public String arTitle;
        public long arId;
    }

    public static class NewToyModel {
        public String qTitle; // 测试标题
        public long qId; // 测试ID
    }
}
