/*
 * Shows a countdown as a day tens digit and a day units digit, a two-character hour, and separate
 * tens and units digits for minutes and seconds. setTime splits milliseconds into these digits and
 * starts a pool task that fires once per second. Each tick posts a message through WeakHandler,
 * and handleMessage then runs countDown, which decrements the digits straight from their TextViews
 * with borrow, so the views themselves hold the running state. Detaching from the window cancels
 * the task and flags a resume; reattaching recomputes the digits from the stored end time.
 */
package com.ellania.toy.customview;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellania.toy.R;
import com.ellania.toy.utils.ThreadPoolUtil;
import com.ellania.toy.utils.WeakHandler;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 倒数计时器
 */
public class CountDownTimerView extends LinearLayout implements WeakHandler.IHandler {
    /** 天 */
    private TextView dayDecadeView;
    private TextView dayUnitView;
    /** 时 */
    private TextView hourView;
    /** 分 */
    private TextView minDecadeView;
    private TextView minUnitView;
    /** 秒 */
    private TextView secDecadeView;
    private TextView secUnitView;

    /**
     * Receives the empty messages posted by the pool task and hands them to handleMessage; the
     * pool thread itself never touches the TextViews.
     */
    private WeakHandler handler;
    /**
     * Handle of the repeating tick task; non-null means the countdown is ticking.
     */
    private ScheduledFuture<?> future;
    /** True when ticking was cancelled by detaching from the window and should restart on attach. */
    private boolean resumeOnAttach;
    /** When the countdown ends, in System.currentTimeMillis() time; set by setTime. */
    private long endAt;

    public CountDownTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new WeakHandler(this);
        View view = LayoutInflater.from(context).inflate(R.layout.view_count_down_timer, this);
        dayDecadeView = (TextView) view.findViewById(R.id.day_num);
        dayUnitView = (TextView) view.findViewById(R.id.day_unit);
        hourView = (TextView) view.findViewById(R.id.hour_num);
        minDecadeView = (TextView) view.findViewById(R.id.min_num);
        minUnitView = (TextView) view.findViewById(R.id.min_unit);
        secDecadeView = (TextView) view.findViewById(R.id.sec_num);
        secUnitView = (TextView) view.findViewById(R.id.sec_unit);
    }

    @Override
    public void handleMessage(Message msg) {
        countDown();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // True only if a running countdown was cancelled by detaching, so a countdown that was
        // never started or was stopped stays as it is.
        if (resumeOnAttach) {
            resumeOnAttach = false;
            // The digits stood still while detached, so they are set again from the end time.
            setTime(endAt - System.currentTimeMillis());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling here stops ticks from being posted while the view is off screen; the resume
        // flag is set only if a task was actually running.
        if (future != null) {
            future.cancel(true);
            future = null;
            resumeOnAttach = true;
        }
        super.onDetachedFromWindow();
    }

    private void start() {
        // Any earlier task is cancelled first so that two tasks never tick the display twice a
        // second.
        if (future != null) {
            future.cancel(true);
            future = null;
        }
        // With a zero initial delay the first tick runs at once, so the shown value drops by one
        // second right after setTime.
        future = ThreadPoolUtil.getInstance().Scheduled().scheduleWithFixedDelay(new Runnable() {
            public void run() {
                handler.sendEmptyMessage(0);
            }
        }, 0, 1, TimeUnit.SECONDS);
    }

    public void stop() {
        if (future != null) {
            future.cancel(true);
            future = null;
        }
        // Clearing the flag keeps a stopped countdown from restarting on the next attach.
        resumeOnAttach = false;
        setTime0();
    }

    public void setTime(long time) {
        // endAt is recorded even for a non-positive time, so a later reattach computes a
        // non-positive remainder and shows zeros.
        endAt = System.currentTimeMillis() + time;
        if (time <= 0) {
            setTime0();
            return;
        }

        // 毫秒 -> 秒
        long timeInSecond = time / 1000;

        // 天
        int day = (int) (timeInSecond / (60 * 60 * 24));
        // 时
        int hour = (int) ((timeInSecond - day * 24 * 3600L) / 3600);
        // 分
        int min = (int) ((timeInSecond - day * 24 * 3600L - hour * 3600) / 60);
        // 秒
        int sec = (int) (timeInSecond - day * 24 * 3600L - hour * 3600 - min * 60);
        // 天10位
        int _dayDecade = day / 10;
        // 天个位
        int _dayUnit = day - _dayDecade * 10;
        // 分10位
        int _minDecade = min / 10;
        // 分个位
        int _minUnit = min - _minDecade * 10;
        // 秒10位
        int _secDecade = sec / 10;
        // 秒个位
        int _secUnit = sec - _secDecade * 10;

        dayDecadeView.setText(String.valueOf(_dayDecade));
        dayUnitView.setText(String.valueOf(_dayUnit));
        String hourText = String.valueOf(hour);
        // Pads single-digit hours so that 2 shows as "02", matching the format that isHourCarry
        // writes back.
        if (hourText.length() < 2) {
            hourText = String.format("0%s", hourText);
        }
        hourView.setText(hourText);
        minDecadeView.setText(String.valueOf(_minDecade));
        minUnitView.setText(String.valueOf(_minUnit));
        secDecadeView.setText(String.valueOf(_secDecade));
        secUnitView.setText(String.valueOf(_secUnit));

        // Ticking starts only after the digits are written, because countDown reads its state back
        // from these views.
        start();
    }

    /**
     * Writes the all-zero display, "00" for the hour and "0" for every other digit.
     */
    private void setTime0() {
        dayDecadeView.setText("0");
        dayUnitView.setText("0");
        hourView.setText(String.format("0%s", "0"));
        minDecadeView.setText("0");
        minUnitView.setText("0");
        secDecadeView.setText("0");
        secUnitView.setText("0");
    }

    /** 计时器 -1S */
    private void countDown() {
        // The && chain short-circuits, so each digit is decremented only when the one below it
        // borrowed. Example: 0d 00:10:00 gives seconds units 0 to 9 (borrow), seconds tens 0 to 5
        // (borrow), minutes units 0 to 9 (borrow), minutes tens 1 to 0 (no borrow), which leaves
        // 00:09:59. Only a display of all zeros borrows through all seven, and stop then rewrites
        // the zeros. The day tens digit uses the 0-9 rule.
        if (isCarry4Unit(secUnitView) && isCarry4Decade(secDecadeView) && isCarry4Unit(minUnitView)
                && isCarry4Decade(minDecadeView) && isHourCarry(hourView) && isCarry4Unit(dayUnitView)
                && isCarry4Unit(dayDecadeView)) {
            stop();
        }
    }

    /** 0-23 */
    private boolean isHourCarry(TextView view) {
        boolean isCarry = false;
        // Parses the view's text, so "02" reads as 2; this relies on the view holding only digits,
        // as written by setTime, setTime0 and these helpers.
        int _unit = Integer.valueOf(view.getText().toString());
        // 向上进位
        if (--_unit < 0) {
            _unit = 23;
            view.setText(String.valueOf(_unit));
            isCarry = true;
        } else {
            String time = String.valueOf(_unit);
            if (time.length() < 2) {
                // Keeps the hour two characters wide, so 9 is written as "09".
                time = String.format("0%s", time);
            }
            view.setText(time);
        }
        return isCarry;
    }

    /** 0-5 */
    private boolean isCarry4Decade(TextView view) {
        boolean isCarry = false;
        int _unit = Integer.valueOf(view.getText().toString());
        // 向上进位
        if (--_unit < 0) {
            // Wraps a tens digit from 0 to 5 because minutes and seconds run from 00 to 59.
            _unit = 5;
            view.setText(String.valueOf(_unit));
            isCarry = true;
        } else {
            view.setText(String.valueOf(_unit));
        }
        return isCarry;
    }

    /** 0-9 */
    private boolean isCarry4Unit(TextView view) {
        boolean isCarry = false;
        int _unit = Integer.valueOf(view.getText().toString());
        // 向上进位
        if (--_unit < 0) {
            // Wraps a units digit from 0 to 9 and signals the borrow to the next digit up.
            _unit = 9;
            view.setText(String.valueOf(_unit));
            isCarry = true;
        } else {
            view.setText(String.valueOf(_unit));
        }
        return isCarry;
    }
}
