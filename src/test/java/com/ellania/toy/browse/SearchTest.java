/*
 * Drives the search screens from the home search box and from the business toy list. Results are
 * checked through HomeTest.shows and the history through the list adapter. The history is kept
 * across Search screens opened later in the same test, so the order of searches in each test fixes
 * the expected history order. Entry 0 of the search list is the clear-history row, which is why
 * history entries are read from index 1. The empty-keyword test changes server.seed before the
 * home tab starts, because the hint and the hot tags come from a start-up call.
 */
package com.ellania.toy.browse;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellania.toy.JobTest;
import com.ellania.toy.R;
import com.ellania.toy.fragment.BusinessSearch;
import com.ellania.toy.fragment.BusinessToyList;
import com.ellania.toy.fragment.PartyWebFragment;
import com.ellania.toy.fragment.Search;
import com.ellania.toy.fragment.ToyMain;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** Search from the home box (hint, history, hot tags, results by name) and the business search. */
public class SearchTest extends JobTest {

    @Test
    public void theStartUpHintHotTagsResultsByNameAndTheHistoryKeptBetweenSearches() throws Exception {
        final ToyMain home = tab(R.id.tab_home, ToyMain.class);
        // The start-up call's recommended words; the home box shows the second (the index advances first).
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // String.valueOf turns a still-null hint into "null", so the wait keeps polling
                // instead of throwing before the hint has arrived.
                return "小火车".equals(String.valueOf(((TextView) home.getView().findViewById(R.id.search_content)).getHint()));
            }
        });
        Search search = openSearch(home);
        EditText box = (EditText) search.getView().findViewById(R.id.content);
        assertEquals("小火车", box.getHint().toString());

        box.setText("车");
        tap(search.getView().findViewById(R.id.toolbar_search));
        // "车" matches three names, listed in the grid's order.
        waitUntil(HomeTest.shows(search, "木质小火车轨道,遥控工程车,钢琴学步车"));
        // 钢琴学步车 has one left: its cell shows the low-stock badge beside its labels.
        GridView grid = (GridView) search.getView().findViewById(R.id.gridView);
        // getView builds the cell straight from the adapter, so the badge can be checked without a
        // layout pass.
        View cell = grid.getAdapter().getView(2, null, grid);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.storageWarning).getVisibility());
        // An empty box searches for the hint.
        box.setText("");
        tap(search.getView().findViewById(R.id.toolbar_search));
        // With the box empty the hint word is searched, and only one toy's name contains it.
        waitUntil(HomeTest.shows(search, "木质小火车轨道"));
        // The hot tags are the start-up call's hot words; a tag searches for itself.
        ListView list = (ListView) search.getView().findViewById(R.id.search_list);
        // Row 0 of the search list holds the hot-tag container, and its fourth tag is the one
        // checked.
        ViewGroup tags = (ViewGroup) list.getAdapter().getView(0, null, list).findViewById(R.id.tag_container);
        assertEquals("帐篷", ((TextView) tags.getChildAt(3)).getText().toString());
        tap(tags.getChildAt(3));
        waitUntil(HomeTest.shows(search, "儿童帐篷球池"));

        // A new search screen keeps the history, newest first; a history line searches again.
        Search again = openSearch(home);
        ListView history = (ListView) again.getView().findViewById(R.id.search_list);
        assertEquals("帐篷", history.getAdapter().getItem(1));
        assertEquals("小火车", history.getAdapter().getItem(2));
        assertEquals("车", history.getAdapter().getItem(3));
        Thread.sleep(600); // the double-tap guard
        // Searching 车 again from the history moves it back to the front, as the later order 火车, 车,
        // 帐篷, 小火车 shows.
        history.performItemClick(null, 3, 3);
        waitUntil(HomeTest.shows(again, "木质小火车轨道,遥控工程车,钢琴学步车"));
        // A word that is part of an older entry is a new entry, and the older one stays whole.
        ((EditText) again.getView().findViewById(R.id.content)).setText("火车");
        tap(again.getView().findViewById(R.id.toolbar_search));
        waitUntil(HomeTest.shows(again, "木质小火车轨道"));
        // Yet another search screen reads the history as it was stored after 火车 was searched.
        ListView kept = (ListView) openSearch(home).getView().findViewById(R.id.search_list);
        assertEquals("火车", kept.getAdapter().getItem(1));
        assertEquals("车", kept.getAdapter().getItem(2));
        assertEquals("帐篷", kept.getAdapter().getItem(3));
        assertEquals("小火车", kept.getAdapter().getItem(4));
    }

    @Test
    public void theBusinessSearchFindsOnlyBusinessToys() throws Exception {
        ToyMain home = tab(R.id.tab_home, ToyMain.class);
        RecyclerView feed = feed(home);
        tap(feed.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.wantList));
        PartyWebFragment party = follow(home.getActivity(), PartyWebFragment.class);
        tap(party.getView().findViewById(R.id.btn_right));
        BusinessToyList business = follow(party.getActivity(), BusinessToyList.class);
        tap(business.getView().findViewById(R.id.right01));
        BusinessSearch search = follow(business.getActivity(), BusinessSearch.class);
        // "儿" is in three toys' names; the business ones are two of them.
        ((EditText) search.getView().findViewById(R.id.content)).setText("儿");
        tap(search.getView().findViewById(R.id.toolbar_search));
        waitUntil(HomeTest.shows(search, "儿童滑滑梯,儿童帐篷球池"));
    }

    @Test
    public void anEmptyKeywordWithoutHotWordsAsksForOne() throws Exception {
        // The server has no search words configured: the box keeps its default hint.
        server.seed.add("hotSearchWords", new JsonArray());
        server.seed.add("recommSearchWords", new JsonArray());
        ToyMain home = tab(R.id.tab_home, ToyMain.class);
        Search search = openSearch(home);
        tap(search.getView().findViewById(R.id.toolbar_search));
        // With no text and no hint, the search stops with a toast and requests nothing, so the
        // grid stays empty.
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((GridView) search.getView().findViewById(R.id.gridView)).getAdapter().getCount());
        // A search is still listed below the clear-history row, and its line is the word it searches.
        ((EditText) search.getView().findViewById(R.id.content)).setText("车");
        tap(search.getView().findViewById(R.id.toolbar_search));
        waitUntil(HomeTest.shows(search, "木质小火车轨道,遥控工程车,钢琴学步车"));
        ListView history = (ListView) openSearch(home).getView().findViewById(R.id.search_list);
        // The row's view for entry 1 must show the same word the adapter stores.
        View line = history.getAdapter().getView(1, null, history);
        assertEquals("车", ((TextView) line.findViewById(R.id.tv_keyword)).getText().toString());
        assertEquals("车", history.getAdapter().getItem(1));
    }

    /**
     * Tapping the home search box starts a new Search screen, which is returned once follow has
     * it.
     */
    private Search openSearch(ToyMain home) throws InterruptedException {
        tap(home.getView().findViewById(R.id.search_content));
        return follow(home.getActivity(), Search.class);
    }
}
