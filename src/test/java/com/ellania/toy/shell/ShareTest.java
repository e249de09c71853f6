/*
 * Checks the share panel of toy 108 where none of the share apps is installed: each app target
 * answers with its not-installed toast and closes the panel, Weibo still receives a message naming
 * the toy, and the SMS target runs through the contact picker and SendSMS to the server. The toy's
 * name is what both the Weibo text and the SMS content must contain.
 */
package com.ellania.toy.shell;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ellania.toy.JobTest;
import com.ellania.toy.R;
import com.ellania.toy.application.App;
import com.ellania.toy.fragment.ContactFragment;
import com.ellania.toy.fragment.SendSMS;
import com.ellania.toy.fragment.ToyDetail;
import com.ellania.toy.utils.ResUtil;
import com.google.gson.JsonObject;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing a toy. */
public class ShareTest extends JobTest {

    @Test
    public void theShareTargetsAreAbsentAndTheSmsGoesToTwoContactsThroughTheServer() {
        shadowOf(App.get()).grantPermissions(Manifest.permission.READ_CONTACTS);
        PhoneContacts.install();
        PhoneContacts.add("张三", "13800138000");
        PhoneContacts.add("李四", "13900139000");
        signIn(USER);
        Bundle args = new Bundle();
        args.putLong("id", 108);
        final ToyDetail detail = open(ToyDetail.class, args);
        final View share = detail.getView().findViewById(R.id.right02);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                try {
                    // Clicking before the toy has loaded throws NullPointerException, so the click
                    // is retried; the click that goes through is the one that shows the popup.
                    share.performClick();
                    return true;
                } catch (NullPointerException notYetLoaded) {
                    return false;
                }
            }
        });
        PopupWindow popup = shadowOf(App.get()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View panel = popup.getContentView();
        // zhifubao_share_layout stays INVISIBLE, though its button below is still clickable.
        assertEquals(View.INVISIBLE, panel.findViewById(R.id.zhifubao_share_layout).getVisibility());
        // targets and answers are parallel arrays: the target at index i must produce the toast at
        // index i.
        int[] targets = {R.id.ib_share_weixin, R.id.ib_share_weixincircle, R.id.ib_share_qq, R.id.ib_share_qzone, R.id.ib_share_zhifubao};
        int[] answers = {R.string.not_wechat, R.string.not_wechat, R.string.not_qq, R.string.not_qq, R.string.not_zhifubao};
        for (int i = 0; i < targets.length; i++) {
            // Each choice closes the panel, so it is reopened at the start of every round.
            share.performClick();
            panel.findViewById(targets[i]).performClick();
            assertEquals(ResUtil.getString(answers[i]), ShadowToast.getTextOfLatestToast());
            assertTrue(!popup.isShowing());
        }
        // Weibo: the toy's picture is downloaded and the share reaches the (absent) Weibo.
        share.performClick();
        panel.findViewById(R.id.ib_share_weibo).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // sent stays null until the share request is issued.
                return WeiboShareSDK.sent != null;
            }
        });
        // The request's text must mention the toy's name.
        assertTrue(((SendMultiMessageToWeiboRequest) WeiboShareSDK.sent).multiMessage.textObject.text.contains("遥控工程车"));

        share.performClick();
        panel.findViewById(R.id.ib_share_sms).performClick();
        ContactFragment contacts = follow(detail.getActivity(), ContactFragment.class);
        ListView list = (ListView) contacts.getView().findViewById(R.id.contact_list);
        // Both rows are chosen; there are exactly two because of the contacts added above.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        contacts.getView().findViewById(R.id.right).performClick();
        final SendSMS sms = follow(contacts.getActivity(), SendSMS.class);
        sms.getView().findViewById(R.id.right).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sms.getActivity().isFinishing();
            }
        });
        // shareType 2 marks a toy share, against 1 for an invitation.
        JsonObject sent = server.sms.get(0);
        assertEquals(2, sent.getAsJsonArray("phones").size());
        assertEquals(2, sent.get("shareType").getAsInt());
        assertTrue(sent.get("content").getAsString().contains("遥控工程车"));
    }
}
