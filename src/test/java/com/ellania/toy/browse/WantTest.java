/*
 * Books two out-of-stock toys from the age list, then checks the want list under Mine: its order,
 * moving the in-stock toy to the cart and deleting the other. stock() sets the server's count for
 * a toy. Toy 110 is set to zero before the list loads, so its tile offers booking, and back to
 * three before the want list loads, so it shows as in stock. Every check reads both the screen and
 * the server's per-user wants and cart.
 */
package com.ellania.toy.browse;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.ellania.toy.JobTest;
import com.ellania.toy.R;
import com.ellania.toy.fragment.Mine;
import com.ellania.toy.fragment.OptionalToyList;
import com.ellania.toy.fragment.ToyMain;
import com.ellania.toy.fragment.WantList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Book toys from a list, then the want list shows, deletes and moves to the cart. */
public class WantTest extends JobTest {

    @Test
    public void booksTwoToysThenTheWantListShowsThemDeletesOneAndMovesTheOtherToTheCart() throws Exception {
        signIn(USER);
        stock(110, 0); // its last one is rented out
        ToyMain home = tab(R.id.tab_home, ToyMain.class);
        RecyclerView feed = feed(home);
        tap(feed.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.oneAge));
        OptionalToyList list = follow(home.getActivity(), OptionalToyList.class);
        waitUntil(HomeTest.shows(list, "声光早教积木桌,儿童滑滑梯,木质小火车轨道,音乐摇马,过家家厨房套装,婴儿健身架"));
        // The tall layout loads page two, so all nine toys are in the grid.
        layout(list.getView(), 8000);
        waitUntil(HomeTest.shows(list, "声光早教积木桌,儿童滑滑梯,木质小火车轨道,音乐摇马,过家家厨房套装,婴儿健身架,室内秋千,钢琴学步车,儿童帐篷球池"));
        // The out-of-stock tiles' buttons book them.
        layout(list.getView(), 8000);
        GridView grid = (GridView) list.getView().findViewById(R.id.gridView);
        // Grid children 5 and 7 are the two out-of-stock toys (婴儿健身架, and 钢琴学步车, which is toy
        // 110), so their buttons book instead of adding to the cart.
        tap(grid.getChildAt(5).findViewById(R.id.shopping_cart_layout));
        tap(grid.getChildAt(7).findViewById(R.id.shopping_cart_layout));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.user(USER).wants.size() == 2;
            }
        });
        stock(110, 3); // back in stock

        // Mine's want-list row: the in-stock toy first, then the one still to arrive.
        Mine mine = tab(R.id.tab_mine, Mine.class);
        tap(mine.getView().findViewById(R.id.mWantList));
        WantList wants = follow(mine.getActivity(), WantList.class);
        final RecyclerView rows = (RecyclerView) wants.getView().findViewById(R.id.recyclerView);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2;
            }
        });
        layout(rows, 1600);
        String shown = texts(rows);
        // The in-stock 钢琴学步车 is listed before 婴儿健身架, which still shows an arrival notice.
        assertTrue(shown, shown.indexOf("钢琴学步车") < shown.indexOf("婴儿健身架") && shown.contains("到货"));

        // The in-stock toy's button puts it in the cart; the badge counts it.
        final View screen = wants.getView();
        // Row 0 is toy 110, as the order check above showed.
        tap(rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_shopping_cart));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.user(USER).cart.size() == 1
                        && "1".equals(((android.widget.TextView) screen.findViewById(R.id.toys_count)).getText().toString());
            }
        });
        assertEquals(110, server.user(USER).cart.get(0).get("toyId").getAsLong());

        // A long press deletes the other after a confirm.
        rows.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Both counts must drop to one: the server's want list and the rows shown.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.user(USER).wants.size() == 1 && rows.getAdapter().getItemCount() == 1;
            }
        });
        // Adding toy 110 to the cart left it in the want list; only the long-pressed toy was
        // removed.
        assertEquals(110, server.user(USER).wants.get(0).get("toyId").getAsLong());
    }
}
