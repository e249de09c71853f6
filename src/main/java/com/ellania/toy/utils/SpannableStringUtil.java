/*
 * Builds a SpannableString in which text between the 《 and 》 brackets is clickable, drawn in the
 * blue color resource without underline, and calls the listener given to setOnClickListener. Set
 * the listener before getXIEYIString, because each span captures the current listener when it is
 * built.
 */
package com.ellania.toy.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.ellania.toy.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpannableStringUtil {
    private OnATClickListener listener;

    public SpannableStringUtil setOnClickListener(OnATClickListener listener) {
        this.listener = listener;
        return this;
    }

    public SpannableString getXIEYIString(String str) {
        SpannableString spannableString = new SpannableString(str);
        spannableString = getClickableSpan(spannableString);
        return spannableString;
    }

    private SpannableString getClickableSpan(SpannableString spannableString) {
        // Without a listener, a no-op one is substituted so that Clickable.onClick never meets
        // null.
        if (listener == null) {
            listener = new OnATClickListener() {
                @Override
                public void onAtClick() {

                }
            };
        }
        // The greedy (.*) runs from the first opening bracket to the last closing one on a line,
        // so "《A》 and 《B》" gets a single span covering both titles and the text between them.
        Pattern sinaPatten = Pattern.compile("《(.*)》", Pattern.CASE_INSENSITIVE);
        Matcher matcher = sinaPatten.matcher(spannableString);
        while (matcher.find()) {
            String key = matcher.group();
            int start = matcher.start();
            // Equals matcher.end(), since the group is the whole match.
            int end = matcher.start() + key.length();
            spannableString.setSpan(new Clickable(listener), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }

    /**
     * Clicks reach onClick only when the TextView uses a movement method such as
     * LinkMovementMethod.
     */
    class Clickable extends ClickableSpan implements View.OnClickListener {
        private final OnATClickListener mListener;

        public Clickable(OnATClickListener l) {
            mListener = l;
        }

        @Override
        public void onClick(View v) {
            mListener.onAtClick();

        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ResUtil.getColor(R.color.blue));
            ds.setUnderlineText(false);
        }
    }

    public interface OnATClickListener {
        void onAtClick();
    }
}
