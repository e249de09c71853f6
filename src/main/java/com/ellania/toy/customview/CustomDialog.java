/*
 * Builds the app's dialog from w_custom_dialog: the Builder collects text, listeners and a mode,
 * and create() wires them onto a new dialog each time it is called. Both buttons dismiss the
 * dialog first and then call their listener. In mode 1 the message line is swapped for the account
 * field, and the positive button hands the trimmed text of that field to the account listener.
 */
package com.ellania.toy.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ellania.toy.R;

/**
 * The app's own confirm dialog: a title, a message and up to two buttons (a button without text
 * is left out). Mode 1 asks for an Alipay account instead of showing a message and hands the
 * typed account to the AccountOnClickListener.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
        // The platform title bar is turned off before the content is set, as the platform
        // requires; the layout brings its own title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.w_custom_dialog);
    }

    public void showDialog() {
        show();
    }

    /**
     * Called by the positive button in mode 1 with the dialog, BUTTON_POSITIVE and the typed
     * account.
     */
    public interface AccountOnClickListener {
        void onClick(DialogInterface dialog, int which, String account);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private CharSequence message;
        private String positiveText;
        private String negativeText;
        private OnClickListener positiveListener;
        private OnClickListener negativeListener;
        /**
         * 0 by default, the plain message dialog; only 1 changes the behaviour.
         */
        private int dialogMode;
        private AccountOnClickListener accountListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * The dialog shows message + highlight + tail, with the highlight in the accent colour.
         */
        public Builder setMessage(String message, String highlight, String tail) {
            // A null message starts the text as empty, so a highlight alone still shows.
            SpannableStringBuilder text = new SpannableStringBuilder(message == null ? "" : message);
            if (!TextUtils.isEmpty(highlight)) {
                // Example: message "Pay ", highlight "12" and tail " now" colour the characters
                // from 4 to 6, which is the highlight only.
                int start = text.length();
                text.append(highlight);
                text.setSpan(new ForegroundColorSpan(Color.parseColor("#FF9C00")), start, text.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (!TextUtils.isEmpty(tail)) {
                text.append(tail);
            }
            this.message = text;
            return this;
        }

        public Builder setPositiveButton(String text, OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /** 1: account input. */
        public Builder setDialogMode(int dialogMode) {
            this.dialogMode = dialogMode;
            return this;
        }

        public Builder setAccountListener(AccountOnClickListener accountListener) {
            this.accountListener = accountListener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            final EditText account = (EditText) dialog.findViewById(R.id.w_dialog_account);
            TextView messageView = (TextView) dialog.findViewById(R.id.w_dialog_message);
            if (dialogMode == 1) {
                // Defaults fill only what the caller left null; they are written into the Builder,
                // so a later create() keeps them.
                if (title == null) title = "请输入支付宝账号";
                if (positiveText == null) positiveText = "确定";
                if (negativeText == null) negativeText = "取消";
                account.setVisibility(View.VISIBLE);
                messageView.setVisibility(View.GONE);
            } else {
                // Outside mode 1 the message line stays visible even when the message is null, and
                // it is then empty.
                messageView.setText(message);
            }
            setText((TextView) dialog.findViewById(R.id.w_dialog_title), title);

            Button positive = (Button) dialog.findViewById(R.id.w_dialog_positive);
            setText(positive, positiveText);
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // In mode 1 without an account listener, the positive listener is used
                    // instead, without the typed account.
                    if (dialogMode == 1 && accountListener != null) {
                        // Trimmed, so spaces around the typed account are dropped; an empty field
                        // gives an empty string.
                        accountListener.onClick(dialog, BUTTON_POSITIVE, account.getText().toString().trim());
                    } else if (positiveListener != null) {
                        positiveListener.onClick(dialog, BUTTON_POSITIVE);
                    }
                }
            });
            Button negative = (Button) dialog.findViewById(R.id.w_dialog_negative);
            setText(negative, negativeText);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (negativeListener != null) {
                        negativeListener.onClick(dialog, BUTTON_NEGATIVE);
                    }
                }
            });
            return dialog;
        }

        private static void setText(TextView view, String text) {
            view.setText(text);
            // Empty or null text hides the button or title, which is how a dialog shows one button
            // or none.
            view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }
}
