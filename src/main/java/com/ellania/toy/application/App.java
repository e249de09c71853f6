/*
 * Sets up the app's shared services once at start and keeps a static handle to itself, set first
 * in onCreate, for code without a context. It also holds a table of handlers by key that the pay
 * screens add and remove.
 */
package com.ellania.toy.application;

import android.app.Application;
import android.os.Handler;
import android.util.SparseArray;

import com.easemob.EMCallBack;
import com.ellania.toy.consts.Consts;
import com.ellania.toy.helper.ChatHelper;
import com.ellania.toy.push.BaiduPushHelper;
import com.ellania.toy.database.Dao;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.ServerUtil;
import com.ellania.toy.utils.UserUtil;

public class App extends Application {

    private static App instance;

    /**
     * The pay screens register here under their keys, so that a payment result that arrives
     * elsewhere reaches them.
     */
    private final SparseArray<Handler> handlers = new SparseArray<>();

    /**
     * Null until onCreate has run.
     */
    public static App get() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Dao.init(this);
        Consts.host = ServerUtil.getServerAddress();
        Analytics.init(this);
        // A signed-in user gets push messages from the start.
        if (UserUtil.getLoginStatus()) {
            BaiduPushHelper.setup(this);
        }
        // The customer-service chat signs in from the start, so its messages arrive (and count as
        // unread on the home page) before the chat screen is opened.
        ChatHelper.initSession(null, new EMCallBack() {
            // Success, error and progress of the chat sign-in are all ignored.
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String error) {
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    public void setHandler(Handler handler, int key) {
        // A second handler under the same key replaces the first.
        handlers.put(key, handler);
    }

    public void removeHandler(int key) {
        // Removing a key that is not there does nothing.
        handlers.remove(key);
    }

    public Handler getHandler(int key) {
        // Null when nothing is registered under the key.
        return handlers.get(key);
    }
}
