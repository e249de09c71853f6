/*
 * Goes from the launcher intent through the guide's last page into a MainActivity built from the
 * intent the guide started. Each of the four tabs is tapped in turn and must be selected, with its
 * page class shown and visible. A new intent with code 1914 must then bring the home page back.
 */
package com.ellania.toy.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ellania.toy.JobTest;
import com.ellania.toy.R;
import com.ellania.toy.application.App;
import com.ellania.toy.fragment.Mine;
import com.ellania.toy.fragment.OrderOption;
import com.ellania.toy.fragment.ToyMain;
import com.ellania.toy.fragment.Vip;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From the launcher through the guide into MainActivity, whose four tabs show their pages. */
public class MainActivityTest extends JobTest {

    @Test
    public void launcherGuideThenEachTabShowsItsPage() {
        Intent launch = App.get().getPackageManager().getLaunchIntentForPackage(App.get().getPackageName());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, launch).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide);
        // The last page is the one whose enter button is visible.
        pager.setCurrentItem(3, false);
        shadowOf(guide.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        for (int i = 0; i < pager.getChildCount(); i++) {
            View enter = pager.getChildAt(i).findViewById(R.id.enter_main);
            if (enter.getVisibility() == View.VISIBLE) {
                enter.performClick();
            }
        }
        // The intent is read from the guide's shadow so MainActivity is built exactly as the guide
        // started it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                shadowOf(guide).getNextStartedActivity()).setup();
        MainActivity main = controller.get();
        // idle lets the first page's fragment transaction commit.
        idle();

        // tabs[i] must show pages[i]; both arrays must keep the same order.
        int[] tabs = {R.id.tab_home, R.id.tab_vip, R.id.tab_order, R.id.tab_mine};
        Class<?>[] pages = {ToyMain.class, Vip.class, OrderOption.class, Mine.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            idle();
            assertTrue(main.findViewById(tabs[i]).isSelected());
            assertEquals(pages[i], shownTab(main).getClass());
            assertTrue(shownTab(main).getView().isShown());
        }

        // Callers send MainActivity back home with code 1914.
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("code", 1914));
        assertEquals(ToyMain.class, shownTab(main).getClass());
    }

    private static Fragment shown(MainActivity main) {
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }
}
