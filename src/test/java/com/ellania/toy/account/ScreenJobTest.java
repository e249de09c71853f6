package com.ellania.toy.account;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellania.toy.JobTest;
import com.ellania.toy.reuse.ReusingActivity;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the account job tests: what a screen shows, the screen it opens, its result.
 */
public abstract class ScreenJobTest extends JobTest {

    /** Lays the activity out and waits until its views show the text. */
    protected void waitFor(final Activity activity, final String text) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(activity).contains(text);
            }
        });
    }

    /** The texts of the shown TextViews of the laid-out activity, one a line. */
    protected static String shown(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
        return shown(root);
    }

    protected static String shown(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(shown(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    /** A user's pause between two taps (the screens ignore a second tap within half a second). */
    protected static void userPause() {
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the row at the adapter position of the list. */
    protected void tapRow(Activity activity, int listId, int position) {
        tapRow(activity, activity.getWindow().getDecorView(), listId, position);
    }

    /** Taps the row at the adapter position of the list under the root view. */
    protected void tapRow(Activity activity, View root, int listId, int position) {
        shown(activity);
        RecyclerView list = (RecyclerView) root.findViewById(listId);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** Taps the shown view under root whose text is the text. */
    protected static boolean tapText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (tapText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Starts the screen that the activity started last, as the system would. */
    protected ReusingActivity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        ReusingActivity shown = Robolectric.buildActivity(ReusingActivity.class, intent).setup().get();
        idle();
        return shown;
    }

    /** Waits until the screen finishes and hands its result to the screen that opened it. */
    protected void resultTo(final Activity screen, Activity opener) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        shadowOf(opener).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        idle();
    }
}
