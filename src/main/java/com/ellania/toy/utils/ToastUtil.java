/*
 * Shows short toasts for hints and long ones for errors, taking either a string or a string id,
 * and either a context or a fragment. Every path ends in toast(Context, String) or
 * toastError(Context, String). Those two drop null or empty text and show through the application
 * context.
 */
package com.ellania.toy.utils;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.ellania.toy.application.App;

public class ToastUtil {

    public static void toast(String msg) {
        toast(App.get(), msg);
    }

    public static void toast(Context context, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            // A null context, such as from a fragment not attached to an activity, falls back to
            // App. Otherwise the application context is used, so the toast holds no reference to
            // an activity.
            Toast.makeText(context == null ? App.get() : context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void toast(Context context, int resId) {
        // The id is looked up through App, so a null context works here too.
        toast(context, ResUtil.getString(resId));
    }

    public static void toast(Fragment fragment, String msg) {
        toast(fragment.getActivity(), msg);
    }

    public static void toast(Fragment fragment, int resId) {
        toast(fragment.getActivity(), resId);
    }

    /**
     * An error is shown longer than a plain hint.
     */
    public static void toastError(Context context, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(context == null ? App.get() : context.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
        }
    }

    public static void toastError(Context context, int resId) {
        toastError(context, ResUtil.getString(resId));
    }

    public static void toastError(Fragment fragment, String msg) {
        toastError(fragment.getActivity(), msg);
    }

    public static void toastError(Fragment fragment, int resId) {
        toastError(fragment.getActivity(), resId);
    }
}
