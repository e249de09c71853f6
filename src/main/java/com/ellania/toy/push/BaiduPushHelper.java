/*
 * Starts, stops and registers the Baidu push service with the app's server. setup starts the
 * service, and the public bindServer compares the given user and channel ids with those saved in
 * the "pref_push" preferences. It then either begins a bind chain or clears the saved values and
 * restarts the service. The private bindServer sends each bind through PushApi, saving the ids and
 * the current phone on success and calling itself again on failure or error. Shared static state
 * (bindCount, pushapi, api_key) links the calls, and api_key is assigned only in setup, so setup
 * has to run before the restart branch of bindServer.
 */
package com.ellania.toy.push;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.baidu.android.pushservice.PushManager;
import com.ellania.toy.application.App;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.netapi.PushApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.utils.LogCat;
import com.ellania.toy.utils.Pref;
import com.ellania.toy.utils.UserUtil;

public class BaiduPushHelper {

    private static String api_key;

    private static final String perf_push = "pref_push";
    private static final String key_userid = "user_id";
    private static final String key_channelid = "channelid";
    private static final String key_userphone = "phone";

    /**
     * With a limit of 3, calls one to three send requests and the fourth stops the chain: one
     * first try plus at most two retries.
     */
    private static final int maxBindCount = 3;
    /**
     * Counts attempts in the current bind chain; an init call resets it, so an exhausted earlier
     * chain does not block a new one.
     */
    private static int bindCount = 0;


    public static void setup(Context ctx) {
        api_key = "YOUR_BAIDU_PUSH_API_KEY";

        // 启动百度推送服务，未连接时再尝试一次
        PushManager.startWork(App.get(), 0, api_key);
        if (!PushManager.isConnected(App.get())) {
            PushManager.startWork(App.get(), 0, api_key);
        }

        // Unlike the other calls, this one uses the caller's context rather than the application
        // context.
        if (!PushManager.isPushEnabled(App.get())) {
            PushManager.resumeWork(ctx);
        }
    }

    public static void stop() {
        PushManager.stopWork(App.get());
    }

    public static void bindServer(final String userid, final String channelId) {
        // These three values are written only by a successful bind and cleared together in the
        // else branch.
        String pre_userid = Pref.get(perf_push).getString(key_userid, null);
        String pre_channel = Pref.get(perf_push).getString(key_channelid, null);
        String pre_phone = Pref.get(perf_push).getString(key_userphone, null);

        // 之前没有保存过userid和channelid，或者保存的userid和手机号与当前一致时，向服务器绑定
        if ((TextUtils.isEmpty(pre_userid) && TextUtils.isEmpty(pre_channel))
                || ((!TextUtils.isEmpty(pre_channel) || !pre_channel.equals(channelId))
                        && !TextUtils.isEmpty(pre_userid) && pre_userid.equals(userid)
                        && !TextUtils.isEmpty(pre_phone) && pre_phone.equals(UserUtil.getUserPhone()))) {
            // 如果传入的参数不是空，那么用传入的参数
            String user = userid;
            String channel = channelId;

            // 如果是空，那么使用保存的user和channel
            if (TextUtils.isEmpty(user) || TextUtils.isEmpty(channel)) {
                // Both values are replaced together even if only one argument was empty; if the
                // saved ones are empty too, the private bindServer logs and returns.
                user = Pref.get(perf_push).getString(key_userid, null);
                channel = Pref.get(perf_push).getString(key_channelid, null);
            }

            // Passing true starts a fresh chain, so bindCount begins again at zero.
            bindServer(user, channel, true);
        } else {
            // 否则清除之前保存的绑定信息，并重新启动推送服务
            stop();
            // Clearing the phone as well as the ids puts the next call into the first arm of the
            // condition above, where nothing was saved.
            Pref.get(perf_push).put(key_userid, null);
            Pref.get(perf_push).put(key_channelid, null);
            Pref.get(perf_push).put(key_userphone, null);

            PushManager.startWork(App.get(), 0, api_key);
        }
    }

    /**
     * Returns the user id from the last successful bind, or null before any bind or after the
     * saved values are cleared.
     */
    public static String getUserId() {
        return Pref.get(perf_push).getString(key_userid, null);
    }

    /**
     * Holds the PushApi of the attempt in progress and is set to null when an attempt ends or the
     * chain gives up.
     */
    private static PushApi pushapi;
    private static void bindServer(final String userid, final String channelId, boolean init) {
        // Empty ids end the call before bindCount is touched, so they do not use up an attempt.
        if (TextUtils.isEmpty(userid) || TextUtils.isEmpty(channelId)) {
            LogCat.L.e("userid or channelId is empty, cancel bind");
            return;
        }

        if (init) {
            bindCount = 0;
        }

        bindCount++;
        if (bindCount > maxBindCount) {
            LogCat.L.e("Bind failed for ", maxBindCount, " times, stop do it");
            pushapi = null;
            return;
        }

        // Each attempt uses a new PushApi instance.
        pushapi = new PushApi();
        pushapi.bind(userid, channelId, new ToyNetResponseListener() {
            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestSucceed(request, data);
                Pref.get(perf_push).put(key_userid, userid);
                Pref.get(perf_push).put(key_channelid, channelId);
                // The phone is read at success time; the public bindServer later compares it with
                // the current phone to decide whether to bind again.
                Pref.get(perf_push).put(key_userphone, UserUtil.getUserPhone());
                pushapi = null;
            }

            @Override
            public void onRequestFailed(Request<ToyResponse> request, ToyResponse response) {
                super.onRequestFailed(request, response);
                // Retries with init false, so each failure moves bindCount towards the limit
                // instead of resetting it.
                bindServer(userid, channelId, false);
                pushapi = null;
            }

            @Override
            public void onError(Request<ToyResponse> request, DescribableException error) {
                super.onError(request, error);
                bindServer(userid, channelId, false);
                pushapi = null;
            }
        });
    }
}
