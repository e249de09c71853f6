/*
 * A Handler that passes each message to an IHandler held only weakly, so pending messages do not
 * keep it alive; once it is collected, messages are dropped.
 */
package com.ellania.toy.utils;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler {

    private WeakReference<IHandler> mWeaActivity;

    /**
     * Uses Handler's no-argument constructor, so it binds to the Looper of the thread that creates
     * it.
     */
    public WeakHandler(IHandler activity) {
        mWeaActivity = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        if (mWeaActivity != null) {
            IHandler handler = mWeaActivity.get();
            if (handler != null) {
                handler.handleMessage(msg);
            }
        }
    }

    public interface IHandler {
        public void handleMessage(Message msg);
    }
}
