/*
 * Tests the suite list and the suite detail screens against the server's seeded suites. Each
 * detail screen is reached through suite(), which taps a list row, fires the WebView client's
 * page-finished callback and waits for the suite name. A non-empty suite name is taken as the sign
 * that both the page and the data are in. The rent path ends in CreateOrder with the suite's id
 * and toys in its arguments. The book path is checked through the server's want list, and the
 * retry path through the order arguments.
 */
package com.ellania.toy.browse;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ellania.toy.JobTest;
import com.ellania.toy.R;
import com.ellania.toy.fragment.CreateOrder;
import com.ellania.toy.fragment.SuiteDetail;
import com.ellania.toy.fragment.SuiteList;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The suite list and suite detail; rent a suite or book it. */
public class SuiteTest extends JobTest {

    @Test
    public void listsTheSuitesRentsOneAndBooksOneThatIsOutOfStock() throws Exception {
        signIn(USER);
        SuiteList suites = open(SuiteList.class, null);
        final RecyclerView list = (RecyclerView) suites.getView().findViewById(R.id.recyclerView);
        // The four seeded suites arrive asynchronously, and the adapter may be null until the
        // first answer comes.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == 4;
            }
        });
        // A tall layout binds every row, so texts reads all four names.
        layout(list, 4000);
        String shown = texts(list);
        assertTrue(shown, shown.contains("宝宝早教套餐") && shown.contains("婴儿成长套餐"));

        SuiteDetail detail = suite(suites, list, 0);
        assertEquals("宝宝早教套餐", ((TextView) detail.getView().findViewById(R.id.suite_name)).getText().toString());
        tap(detail.getView().findViewById(R.id.cfm_btn));
        CreateOrder order = follow(detail.getActivity(), CreateOrder.class);
        // Row 0 is suite 201, and its three toys go to the order form with it.
        assertEquals(201, order.getArguments().getLong("suiteId"));
        assertEquals(3, order.getArguments().getParcelableArrayList("toys").size());

        // The infant suite holds a toy that is rented out: its button books the suite.
        SuiteDetail gone = suite(suites, list, 3);
        // Row 3 is suite 204. One of its toys is rented out, so the button adds a want instead of
        // opening an order.
        tap(gone.getView().findViewById(R.id.cfm_btn));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !server.user(USER).wants.isEmpty();
            }
        });
        assertEquals(204, server.user(USER).wants.get(0).get("suiteId").getAsLong());
    }

    /** A suite without pictures opens; when its intro page fails, a retry loads it and the suite's toys stay once. */
    @Test
    public void aSuiteWithoutPicturesOpensAndARetryAfterItsPageFailedKeepsItsToys() throws Exception {
        signIn(USER);
        // Clears suite 201's pictures in the seed before the list loads, so its detail opens with
        // an empty picture set.
        for (JsonElement s : server.seed.getAsJsonArray("suites")) {
            if (s.getAsJsonObject().get("suiteId").getAsLong() == 201) {
                s.getAsJsonObject().add("images", new JsonArray());
            }
        }
        SuiteList suites = open(SuiteList.class, null);
        final RecyclerView list = (RecyclerView) suites.getView().findViewById(R.id.recyclerView);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == 4;
            }
        });
        SuiteDetail detail = suite(suites, list, 0);
        WebView web = (WebView) detail.getView().findViewById(R.id.abstract_content);
        // Reports a load error for the current URL, which shows the empty view as a retry target.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", shadowOf(web).getLastLoadedUrl());
        View failed = detail.getView().findViewById(R.id.empty);
        assertEquals(View.VISIBLE, failed.getVisibility());
        // Tapping the empty view hides it and reloads the page. The finish callback is then fired
        // by hand for that reload.
        tap(failed);
        assertEquals(View.GONE, failed.getVisibility());
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        idle();
        tap(detail.getView().findViewById(R.id.cfm_btn));
        CreateOrder order = follow(detail.getActivity(), CreateOrder.class);
        // The order holds three toys, not six: the second page load must not add the suite's toys
        // again.
        assertEquals(3, order.getArguments().getParcelableArrayList("toys").size());
    }

    /** The suite detail that a tap on row i opens, once its page and data have come. */
    SuiteDetail suite(SuiteList suites, RecyclerView list, int i) {
        layout(list, 4000); // the pictures that came since re-laid it at the window's size
        list.findViewHolderForAdapterPosition(i).itemView.performClick();
        // The WebView loads nothing during the test, so its finish callback is fired here by hand.
        final SuiteDetail detail = follow(suites.getActivity(), SuiteDetail.class);
        WebView web = (WebView) detail.getView().findViewById(R.id.abstract_content);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) detail.getView().findViewById(R.id.suite_name)).getText().length() > 0;
            }
        });
        return detail;
    }
}
