/*
 * Builds and shows AppCompat dialogs: confirmations whose button texts and click handling come
 * from a ConfirmCallback, item lists, and a spinner progress dialog. showConfirm is the one place
 * a confirmation is built. The showDIYConfirm and showSingleConfirm variants wrap or replace the
 * callback and end up there, so a null negative text anywhere in the chain removes the second
 * button. Every method shows its dialog at once and returns it, so the caller can dismiss it
 * later.
 */
package com.ellania.toy.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.ellania.toy.R;

public class DialogUtils {

    /**
     * Supplies both the button texts and the click reactions; showConfirm reads the texts once,
     * when it builds the dialog.
     */
    public interface ConfirmCallback {
        void onPositive(DialogInterface dialog);

        void onNegative(DialogInterface dialog);

        String getPositiveHint();

        /**
         * Null leaves the dialog without a negative button.
         */
        String getNegativeHint();
    }

    /**
     * Does nothing on either button and labels them with the app's ok and cancel strings; subclass
     * it to override only what is needed.
     */
    public static class BaseConfirmCallback implements ConfirmCallback {
        @Override
        public void onPositive(DialogInterface dialog) {
        }

        @Override
        public void onNegative(DialogInterface dialog) {
        }

        @Override
        public String getPositiveHint() {
            return ResUtil.getString(R.string.ok);
        }

        @Override
        public String getNegativeHint() {
            return ResUtil.getString(R.string.cancel);
        }
    }

    public static AlertDialog showConfirm(Context context, CharSequence title, CharSequence msg, final ConfirmCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton(callback.getPositiveHint(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onPositive(dialog);
                    }
                });
        // getNegativeHint is called twice, once for this test and once for the label, so it should
        // return the same value each time.
        if (callback.getNegativeHint() != null) {
            builder.setNegativeButton(callback.getNegativeHint(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.onNegative(dialog);
                }
            });
        }
        // Builder.show creates and shows the dialog in one step; the context must be able to host
        // a window, such as an activity.
        return builder.show();
    }

    /**
     * A confirm with the given button words in place of the callback's.
     */
    public static AlertDialog showDIYConfirm(Context context, String title, String msg, final ConfirmCallback callback,
                                             final String negative, final String positive) {
        // Forwards the clicks to the caller's callback but takes the texts from the parameters, so
        // the callback's own hints are ignored.
        return showConfirm(context, title, msg, new ConfirmCallback() {
            @Override
            public void onPositive(DialogInterface dialog) {
                callback.onPositive(dialog);
            }

            @Override
            public void onNegative(DialogInterface dialog) {
                callback.onNegative(dialog);
            }

            @Override
            public String getPositiveHint() {
                return positive;
            }

            @Override
            public String getNegativeHint() {
                return negative;
            }
        });
    }

    /**
     * A notice with one button that only closes it.
     */
    public static AlertDialog showDIYConfirm(Context context, String title, String msg, String button) {
        // BaseConfirmCallback makes the single button do nothing beyond the dialog closing itself,
        // and the null negative text leaves the second button out.
        return showDIYConfirm(context, title, msg, new BaseConfirmCallback(), null, button);
    }

    public static AlertDialog showSingleConfirm(Context context, String title, String msg, ConfirmCallback callback) {
        // Keeps the callback's positive text and handler but passes null as the negative text, so
        // only one button is shown.
        return showDIYConfirm(context, title, msg, callback, null, callback.getPositiveHint());
    }

    public static AlertDialog showItemsDialog(Context context, String title, String[] items, DialogInterface.OnClickListener listener) {
        // The listener receives the index of the tapped entry in items as its which argument, and
        // the list closes after a tap.
        return new AlertDialog.Builder(context).setTitle(title).setItems(items, listener).show();
    }

    public static ProgressDialog showProgressDialog(Context context, String title, String msg) {
        // Indeterminate and cancelable, so Back closes it; otherwise the caller must dismiss it
        // when the work ends.
        return ProgressDialog.show(context, title, msg, true, true);
    }
}
