/*
 * Checks with the plain Robolectric runner that the launcher intent opens GuideActivity, that its
 * pager has four pages and that the cursor moves one step per page, then that the visible enter
 * button starts MainActivity and finishes the guide.
 */
package com.ellania.toy.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ellania.toy.R;
import com.ellania.toy.application.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Test
    public void launcherGuideLeadsPageByPageToMain() {
        Intent launch = App.get().getPackageManager().getLaunchIntentForPackage(App.get().getPackageName());
        assertEquals(GuideActivity.class.getName(), launch.getComponent().getClassName());

        ActivityController<GuideActivity> controller = Robolectric.buildActivity(GuideActivity.class, launch).setup();
        GuideActivity guide = controller.get();
        ViewPager pager = guide.findViewById(R.id.vp_guide);
        View cursor = guide.findViewById(R.id.select);
        assertEquals(4, pager.getAdapter().getCount());

        // The step is 20dp in pixels; at density 1.0, page 3 expects 60px, with 1px tolerance.
        float step = 20 * guide.getResources().getDisplayMetrics().density;
        for (int page = 1; page < 4; page++) {
            pager.setCurrentItem(page, false);
            // Idling for one second lets the cursor's movement settle before it is read.
            shadowOf(guide.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(step * page, cursor.getTranslationX(), 1f);
        }
        View enter = null;
        // Only the pages the pager keeps as children are searched, and the last one whose enter
        // button is visible is used.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.enter_main);
            if (button.getVisibility() == View.VISIBLE) {
                enter = button;
            }
        }
        assertEquals(View.VISIBLE, enter.getVisibility());

        enter.performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
