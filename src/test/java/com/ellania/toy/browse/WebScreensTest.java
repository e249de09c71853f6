/*
 * Drives two web screens reached from the home feed: a banner page with its share popup, and the
 * party page with its call-and-save flow. Both start from the home tab's feed and use JobTest's
 * tab, feed, follow, layout and tap helpers. The banner half taps share targets that are not
 * installed and checks the toast each one shows. The party half walks a chain of confirm dialogs,
 * the call started for a result and the save toast. Permissions are granted and PhoneContacts
 * installed before the home tab opens.
 */
package com.ellania.toy.browse;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ellania.toy.JobTest;
import com.ellania.toy.R;
import com.ellania.toy.application.App;
import com.ellania.toy.fragment.BannerWebFragment;
import com.ellania.toy.fragment.PartyWebFragment;
import com.ellania.toy.fragment.ToyMain;
import com.ellania.toy.shell.PhoneContacts;
import com.ellania.toy.utils.ResUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A banner's web page and its share; the party page's hotline. */
public class WebScreensTest extends JobTest {

    @Test
    public void aWebBannerSharesToAbsentAppsAndThePartyPageCallsAndSavesTheHotline() throws Exception {
        // Both permissions are granted up front, so permission checks for the call and the contact
        // save pass without a request.
        shadowOf(App.get()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_CONTACTS);
        PhoneContacts.install();
        ToyMain home = tab(R.id.tab_home, ToyMain.class);
        RecyclerView feed = feed(home);

        // The third banner is a web page with share fields.
        ViewPager pages = (ViewPager) ((ViewGroup) feed.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.convenientBanner)).getChildAt(0);
        // Passing false jumps straight to page 2 without a smooth scroll, so the layout below sees
        // the final page.
        pages.setCurrentItem(2, false);
        layout(feed, 8000);
        ((ViewGroup) pages.getChildAt(pages.getChildCount() - 1)).getChildAt(0).performClick();
        // follow returns the fragment the click opened over the home activity; the title and last
        // loaded URL then show which banner was opened.
        BannerWebFragment banner = follow(home.getActivity(), BannerWebFragment.class);
        assertEquals("暑期活动", ((TextView) banner.getView().findViewById(R.id.title)).getText().toString());
        android.webkit.WebView page = (android.webkit.WebView) banner.getView().findViewById(R.id.webView);
        assertEquals("https://www.web.example/act/summer", shadowOf(page).getLastLoadedUrl());
        View share = banner.getView().findViewById(R.id.right01);
        share.performClick();
        PopupWindow popup = shadowOf(App.get()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.ib_share_weixin).performClick();
        assertEquals(ResUtil.getString(R.string.not_wechat), ShadowToast.getTextOfLatestToast());
        // The popup closed after the WeChat tap, so share is tapped again before the QQ button;
        // both buttons are looked up in the popup captured above.
        share.performClick();
        popup.getContentView().findViewById(R.id.ib_share_qq).performClick();
        assertEquals(ResUtil.getString(R.string.not_qq), ShadowToast.getTextOfLatestToast());

        // The party page's left button: confirm, call, then the offer to save the number.
        layout(feed, 8000);
        // The feed is laid out again after the banner screen, so the view holder at position 1 is
        // bound when it is looked up.
        tap(feed.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.wantList));
        PartyWebFragment party = follow(home.getActivity(), PartyWebFragment.class);
        assertEquals(server.address() + "/party/page", shadowOf((android.webkit.WebView) party.getView().findViewById(R.id.webView)).getLastLoadedUrl());
        tap(party.getView().findViewById(R.id.btn_left));
        ShadowDialog.getLatestDialog().findViewById(R.id.w_dialog_positive).performClick();
        ShadowActivity screen = shadowOf(party.getActivity());
        // The call is started for a result, so it appears as the next activity started for a
        // result; its intent carries ACTION_CALL and the tel: URI.
        Intent call = screen.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());
        // Returning RESULT_OK for that intent moves the flow on to the second dialog, whose
        // positive button saves the number.
        screen.receiveResult(call, Activity.RESULT_OK, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.w_dialog_positive).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }
}
