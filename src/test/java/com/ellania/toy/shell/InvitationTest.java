package com.ellania.toy.shell;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ellania.toy.JobTest;
import com.ellania.toy.R;
import com.ellania.toy.application.App;
import com.ellania.toy.fragment.ContactFragment;
import com.ellania.toy.fragment.Invitation;
import com.ellania.toy.fragment.SendSMS;
import com.ellania.toy.utils.ResUtil;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Invite friends. */
public class InvitationTest extends JobTest {

    @Test
    public void showsThePageAndItsQrCodeAndSendsTheSmsInvitationToTwoContacts() throws Exception {
        // The permission is granted before the contacts are added and the screen opens, because
        // the contact picker reached through the SMS link reads these two phone contacts.
        shadowOf(App.get()).grantPermissions(Manifest.permission.READ_CONTACTS);
        PhoneContacts.install();
        PhoneContacts.add("张三", "13800138000");
        PhoneContacts.add("李四", "13900139000");
        signIn(USER);
        final Invitation invitation = open(Invitation.class, null);
        final WebView web = (WebView) invitation.getView().findViewById(R.id.webView);
        // Only the server address and path are compared; the query after "?" is left unchecked
        // here.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.address() + "/user/invitation/page?"));
        final WebViewClient page = shadowOf(web).getWebViewClient();

        // The page's QR link works once the invitation has come: the code holds the share address.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.shouldOverrideUrlLoading(web, "toysuperman://x/shareqr");
            }
        });
        // The application's latest popup is the one the shareqr link opened.
        PopupWindow popup = shadowOf(App.get()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The drawable is cast to BitmapDrawable, so any other drawable type in qrcode_view makes
        // this line throw ClassCastException.
        Bitmap qr = ((BitmapDrawable) ((ImageView) popup.getContentView().findViewById(R.id.qrcode_view)).getDrawable()).getBitmap();
        // getPixels fills one int per pixel, row after row, with the stride equal to the width,
        // which is the layout RGBLuminanceSource reads; a 300 by 300 code gives 90000 ints.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // The bitmap is the code alone, so it is read as a pure code, not searched for in a photo.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        // For a user whose uid is 7, the text must end in "?code=INV7".
        assertEquals(server.address() + "/user/invitation/page?code=INV" + server.user(USER).uid, text);

        // WeChat is not on this phone.
        page.shouldOverrideUrlLoading(web, "toysuperman://x/sharewechat");
        assertEquals(ResUtil.getString(R.string.not_wechat), ShadowToast.getTextOfLatestToast());

        // SMS: choose no one (refused), then both contacts, and send.
        page.shouldOverrideUrlLoading(web, "toysuperman://x/sharemsg");
        ContactFragment contacts = follow(invitation.getActivity(), ContactFragment.class);
        contacts.getView().findViewById(R.id.right).performClick();
        // With nothing selected, the right button only shows this toast and starts no activity, so
        // the SMS screen is never reached.
        assertEquals("请至少选择一个联系人", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(contacts.getActivity()).getNextStartedActivity());
        ListView list = (ListView) contacts.getView().findViewById(R.id.contact_list);
        assertEquals(2, list.getAdapter().getCount());
        // The rows are clicked by position with a null view, and positions 0 and 1 cover both
        // rows, since the adapter holds exactly two.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        contacts.getView().findViewById(R.id.right).performClick();
        final SendSMS sms = follow(contacts.getActivity(), SendSMS.class);
        String content = ((TextView) sms.getView().findViewById(R.id.sms_contant)).getText().toString();
        assertEquals("送你10元玩具租赁券，下载App即可领取", content);
        sms.getView().findViewById(R.id.right).performClick();
        // The checks below read the server's SMS record and the toast only after the SMS activity
        // is finishing, which marks the send as done.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sms.getActivity().isFinishing();
            }
        });
        JsonObject sent = server.sms.get(0);
        assertEquals(2, sent.getAsJsonArray("phones").size());
        assertEquals(1, sent.get("shareType").getAsInt());
        assertEquals(content, sent.get("content").getAsString());
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        // A successful send also finishes the contact picker, not just the SMS screen.
        assertTrue(contacts.getActivity().isFinishing());
    }

    @Test
    public void theLoadingEndsWhenThePageFinishesBeforeTheInvitationComes() {
        signIn(USER);
        final WebView web;
        PopupWindow loading;
        // The stand-in answers only after the page has finished.
        synchronized (server) {
            Invitation invitation = open(Invitation.class, null);
            web = (WebView) invitation.getView().findViewById(R.id.webView);
            // The shadow WebView loads no page, so onPageFinished is called by hand, while the
            // lock is still held and before any invitation can arrive.
            shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
            loading = shadowOf(App.get()).getLatestPopupWindow();
            // This check runs inside the lock, so the loading popup is seen after page finish with
            // no invitation yet.
            assertTrue(loading.isShowing());
        }
        // Once the lock is released, the shareqr link returns true only after the invitation has
        // come, and only then is the loading popup checked as closed.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "toysuperman://x/shareqr");
            }
        });
        assertFalse(loading.isShowing());
    }
}
