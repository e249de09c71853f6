/*
 * Tests that the home feed's banner, enterprise tile and party tile each open the right screen,
 * and that the web screens turn toysuperman: links into native screens. One test walks the whole
 * path in order. Each step takes the screen the last tap started through follow and checks that
 * screen's arguments or content. The business list check counts the "business" flags in
 * server.seed, so the expected number follows the seed data.
 */
package com.ellania.toy.browse;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ellania.toy.JobTest;
import com.ellania.toy.R;
import com.ellania.toy.fragment.BusinessToyList;
import com.ellania.toy.fragment.Login;
import com.ellania.toy.fragment.NormalWebFragment;
import com.ellania.toy.fragment.OptionalToyList;
import com.ellania.toy.fragment.PartyWebFragment;
import com.ellania.toy.fragment.ToyDetail;
import com.ellania.toy.fragment.ToyMain;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Banners, home tiles and toysuperman:// links open their screens; the web screens. */
public class LandingTest extends JobTest {

    @Test
    public void aBannerOpensItsToyAWebLinkAsksForSignInAndThePartyPageOpensTheBusinessList() throws Exception {
        ToyMain home = tab(R.id.tab_home, ToyMain.class);
        RecyclerView feed = feed(home);

        // The first banner lands on toy 101.
        ViewPager pages = (ViewPager) ((ViewGroup) feed.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.convenientBanner)).getChildAt(0);
        ((ViewGroup) pages.getChildAt(0)).getChildAt(0).performClick();
        ToyDetail toy = follow(home.getActivity(), ToyDetail.class);
        assertEquals(101, toy.getArguments().getLong("id"));

        // An enterprise tile opens its web page; the page's want-list link asks for sign-in first.
        layout(feed, 8000);
        View enterprise = feed.findViewHolderForAdapterPosition(9).itemView;
        tap(enterprise.findViewById(R.id.beishu_youshi));
        NormalWebFragment web = follow(home.getActivity(), NormalWebFragment.class);
        assertEquals("生日派对", ((TextView) web.getView().findViewById(R.id.title)).getText().toString());
        WebView page = (WebView) web.getView().findViewById(R.id.webView);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://"));
        // A true return means the WebView does not load the link itself. The app handles it, here
        // by opening Login because no user is signed in.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "toysuperman:/wantlist"));
        follow(web.getActivity(), Login.class);
        // The all-ages link opens the toy list for every age.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "toysuperman:/agerange"));
        // Only the opened list's scene argument is checked, not its rows.
        assertEquals(101, follow(web.getActivity(), OptionalToyList.class).getArguments().getInt("scene"));

        // The party tile (no order to renew) opens the party page; its right button the business toys.
        layout(feed, 8000);
        tap(feed.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.wantList));
        PartyWebFragment party = follow(home.getActivity(), PartyWebFragment.class);
        tap(party.getView().findViewById(R.id.btn_right));
        final BusinessToyList business = follow(party.getActivity(), BusinessToyList.class);
        final android.widget.GridView grid = (android.widget.GridView) business.getView().findViewById(R.id.gridView);
        // Waiting for more than one item only shows that the list has loaded; the exact count is
        // asserted afterwards.
        waitUntil(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() > 1;
            }
        });
        // Counts the seeded toys whose business flag is true, so the assertion keeps matching if
        // the seed changes.
        int expected = 0;
        for (com.google.gson.JsonElement t : server.seed.getAsJsonArray("toys")) {
            expected += t.getAsJsonObject().get("business").getAsBoolean() ? 1 : 0;
        }
        assertEquals(expected, grid.getAdapter().getCount());
    }
}
