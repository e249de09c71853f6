/*
 * Robolectric tests of the home tab, built on the inherited helpers that start MainActivity, lay
 * out the feed and read its rows as text for comparison with the seeded server data. The cache
 * test depends on the order of its two home() calls, since the second start comes only after the
 * host is redirected. The paging and city tests sign in first, and the paging test also stores a
 * city code in the "City" preferences before the home tab starts, because the feed's start-up
 * requests read that state. shows builds a wait condition that the other browse tests pass to
 * waitUntil.
 */
package com.ellania.toy.browse;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellania.toy.JobTest;
import com.ellania.toy.R;
import com.ellania.toy.application.App;
import com.ellania.toy.consts.Consts;
import com.ellania.toy.fragment.CityPicker;
import com.ellania.toy.fragment.ToyMain;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The home feed and its cache, "guess you like" paging, the city. */
public class HomeTest extends JobTest {

    @Test
    public void showsTheFeedAndAfterARestartWithoutTheServerShowsItFromTheCache() {
        RecyclerView list = feed(home());
        String shown = texts(list);
        // Entrance, recommended, hot, limited-time, member-card and enterprise rows, from the stand-in's feed.
        assertTrue(shown, shown.contains("新手指南") && shown.contains("声光早教积木桌") && shown.contains("钢琴学步车"));
        assertTrue(shown, shown.contains("热租榜") && shown.contains("限时特惠") && shown.contains("遥控工程车"));
        assertTrue(shown, shown.contains("¥1299/年") && shown.contains("生日派对"));

        // Redirecting the host before the second start leaves the server out of reach, so whatever
        // the second feed shows can only come from what the first start cached.
        Consts.host = "http://127.0.0.1:1";
        String again = texts(feed(home()));
        assertTrue(again, again.contains("热租榜") && again.contains("声光早教积木桌") && again.contains("生日派对"));
    }

    @Test
    public void guessYouLikeLoadsTheNextPageAtTheBottomUntilTheEnd() throws Exception {
        // Signed in with a stored city, the start asks for the first page more than once.
        signIn(USER);
        App.get().getSharedPreferences("City", Context.MODE_PRIVATE).edit().putString("cityCode", "110000").commit();
        RecyclerView list = feed(home());
        // The guess-you-like row is the feed's second-to-last row, and its own RecyclerView holds
        // the paged toys.
        final RecyclerView guess = (RecyclerView) list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 2)
                .itemView.findViewById(R.id.recycleView);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return guess.getAdapter().getItemCount() == 6;
            }
        });
        // The pause lets the repeated first-page answers arrive. The count still being 6 after
        // idle shows that a later first page replaces the list rather than appending a duplicate
        // page.
        Thread.sleep(1000);
        idle();
        assertEquals(6, guess.getAdapter().getItemCount());
        // Reaching the bottom asks for page two, which takes the count from 6 to 12.
        scrollToBottom(list);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return guess.getAdapter().getItemCount() == 12;
            }
        });
        assertTrue(texts(guess), texts(guess).contains("儿童帐篷球池"));
        // A further bottom reach finds no more pages, so the end toast shows and nothing is
        // appended.
        scrollToBottom(list);
        assertEquals("没有更多玩具了", ShadowToast.getTextOfLatestToast());
        assertEquals(12, guess.getAdapter().getItemCount());
    }

    @Test
    public void theChosenCityShowsOnHomeIsKeptAndReachesTheServer() throws Exception {
        signIn(USER);
        ToyMain home = home();
        feed(home);
        home.getView().findViewById(R.id.search_left_city).performClick();
        CityPicker picker = follow(home.getActivity(), CityPicker.class);
        final ListView cities = (ListView) picker.getView().findViewById(R.id.listView);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return cities.getAdapter() != null && cities.getAdapter().getCount() == 3;
            }
        });
        // Position 1 of the three listed cities is the one with code 310000. The pick closes the
        // picker, writes the name to home's label and writes the code to the preferences.
        cities.performItemClick(null, 1, 1);
        assertTrue(picker.getActivity().isFinishing());
        idle();
        assertEquals("上海", ((TextView) home.getView().findViewById(R.id.search_city)).getText().toString());
        assertEquals("310000", App.get().getSharedPreferences("City", Context.MODE_PRIVATE).getString("cityCode", ""));

        // A refresh sends the stored city with its request, so the server's record of the user
        // takes the new code.
        home.onRefresh();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "310000".equals(server.user(USER).cityCode);
            }
        });
        // Reloading the feed must keep the chosen label rather than reset it.
        feed(home);
        assertEquals("上海", ((TextView) home.getView().findViewById(R.id.search_city)).getText().toString());
    }

    /** The home tab of a freshly started MainActivity. */
    ToyMain home() {
        return tab(R.id.tab_home, ToyMain.class);
    }

    /** Whether the screen's toy grid shows these toys (comma-joined names), in this order. */
    static Callable<Boolean> shows(final android.support.v4.app.Fragment screen, final String names) {
        // Joins the grid adapter's toy names in order with commas and no trailing comma, so three
        // toys a, b, c give "a,b,c". The match also requires the grid to be shown, so a hidden
        // grid that already holds the right items still reads as false.
        return new Callable<Boolean>() {
            public Boolean call() {
                android.widget.GridView grid = (android.widget.GridView) screen.getView().findViewById(R.id.gridView);
                StringBuilder shown = new StringBuilder();
                for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                    shown.append(i > 0 ? "," : "").append(((com.ellania.toy.model.Toy) grid.getAdapter().getItem(i)).toyName);
                }
                return shown.toString().equals(names) && grid.isShown();
            }
        };
    }
}
