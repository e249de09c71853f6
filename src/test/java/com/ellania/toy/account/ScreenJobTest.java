/*
 * Adds helpers over JobTest for the account tests: reading every TextView text of a laid-out
 * activity, waiting for a text, tapping a list row or a view by its text, and handing a finished
 * screen's result to its opener. shown lays the decor view out before reading, and tapRow relies
 * on that layout so the list's rows exist.
 */
package com.ellania.toy.account;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellania.toy.JobTest;

import java.util.concurrent.Callable;


/**
 * Helpers of the account job tests: what a screen shows, tapping it, its result.
 */
public abstract class ScreenJobTest extends JobTest {

    /** Lays the activity out and waits until its views show the text. */
    protected void waitFor(final Activity activity, final String text) {
        // Each poll lays the views out again, so text set by later asynchronous work is seen.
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
        // Layout runs first, so views added since the last pass are measured and included.
        layout(root, 1600);
        return texts(root);
    }

    /** Taps the row at the adapter position of the list. */
    protected void tapRow(Activity activity, int listId, int position) {
        tapRow(activity, activity.getWindow().getDecorView(), listId, position);
    }

    /** Taps the row at the adapter position of the list under the root view. */
    protected void tapRow(Activity activity, View root, int listId, int position) {
        // shown is called for its layout alone; without a layout pass
        // findViewHolderForAdapterPosition returns null and the click throws.
        shown(activity);
        RecyclerView list = (RecyclerView) root.findViewById(listId);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // idle runs the work the click posted.
        idle();
    }

    /** Taps the view under root whose text is the text. */
    protected static boolean tapText(View root, String text) {
        // Depth-first in child order; if a match's performClick returns false, the search goes on
        // to the remaining views, and false means no view both matched and handled the click.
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

    /** Waits until the screen finishes and hands its result to the screen that opened it. */
    protected void resultTo(final Activity screen, Activity opener) {
        // Waiting for finishing means the screen has set its result before returnResult delivers
        // it.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        returnResult(opener, screen);
    }
}
