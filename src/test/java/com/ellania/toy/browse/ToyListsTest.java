/*
 * Tests three toy lists reached from the home feed, waiting on each grid's names in order through
 * HomeTest.shows. The age list steps build on one another: the brand filter, the sort and the type
 * filter each narrow or reorder the result of the step before. click performs an item click on a
 * filter panel without passing a row view.
 */
package com.ellania.toy.browse;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ellania.toy.JobTest;
import com.ellania.toy.R;
import com.ellania.toy.fragment.HotToyList;
import com.ellania.toy.fragment.OptionalToyList;
import com.ellania.toy.fragment.PreferentialToyList;
import com.ellania.toy.fragment.ToyMain;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The filtered toy list from a home age tile, the hot toys and the limited-time list. */
public class ToyListsTest extends JobTest {

    @Test
    public void anAgeTileListPagesAndFiltersAndTheHotAndLimitedTimeListsShowTheirToys() throws Exception {
        ToyMain home = tab(R.id.tab_home, ToyMain.class);
        RecyclerView feed = feed(home);

        // The 0~1 age tile: the age preset's toys, a page, then the next page at the bottom.
        tap(feed.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.oneAge));
        OptionalToyList list = follow(home.getActivity(), OptionalToyList.class);
        View v = list.getView();
        assertEquals("0~3个月、3~6个月、6~12个月", ((TextView) v.findViewById(R.id.ageRangeText)).getText().toString());
        waitUntil(HomeTest.shows(list, "声光早教积木桌,儿童滑滑梯,木质小火车轨道,音乐摇马,过家家厨房套装,婴儿健身架"));
        // Laying the list out tall brings its end into view, which loads page two and grows the
        // list from six to nine toys.
        layout(v, 8000);
        waitUntil(HomeTest.shows(list, "声光早教积木桌,儿童滑滑梯,木质小火车轨道,音乐摇马,过家家厨房套装,婴儿健身架,室内秋千,钢琴学步车,儿童帐篷球池"));

        // A brand, then the dearest first, then two toy types.
        tap(v.findViewById(R.id.brandLayout));
        click(v, R.id.brandGridView, 1); // 费雪
        tap(v.findViewById(R.id.brandGridSubmit));
        // Only three of the nine toys carry the chosen brand.
        waitUntil(HomeTest.shows(list, "声光早教积木桌,音乐摇马,钢琴学步车"));
        tap(v.findViewById(R.id.toySortLayout));
        click(v, R.id.filterListView, 3); // 价格最高
        // The sort reorders those same three toys by price, highest first, and keeps the brand
        // filter.
        waitUntil(HomeTest.shows(list, "钢琴学步车,音乐摇马,声光早教积木桌"));
        tap(v.findViewById(R.id.toyFilterLayout));
        click(v, R.id.toyTypeGridView, 0); // 益智
        click(v, R.id.toyTypeGridView, 1); // 运动
        tap(v.findViewById(R.id.filterMixSubmit));
        // The two types together keep two of the three toys.
        waitUntil(HomeTest.shows(list, "音乐摇马,声光早教积木桌"));

        // The hot row's weekly tile: the most rented toys.
        layout(feed, 8000);
        tap(feed.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.the_week_hot));
        HotToyList hot = follow(home.getActivity(), HotToyList.class);
        waitUntil(HomeTest.shows(hot, "音乐摇马,婴儿健身架,钢琴学步车,木质小火车轨道,磁力片建构,室内秋千"));

        // The limited-time row's "more": the toys on special.
        layout(feed, 8000);
        tap(feed.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.more_yohui));
        PreferentialToyList special = follow(home.getActivity(), PreferentialToyList.class);
        waitUntil(HomeTest.shows(special, "音乐摇马,遥控工程车,儿童帐篷球池"));
    }

    /**
     * Passes a null view and uses the position as the id as well, so the panel's item click
     * listener gets both.
     */
    private static void click(View screen, int grid, int position) {
        AdapterView<?> panel = (AdapterView<?>) screen.findViewById(grid);
        panel.performItemClick(null, position, position);
    }
}
