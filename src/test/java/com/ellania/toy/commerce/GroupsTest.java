/*
 * Robolectric tests cover group buying: a pushed landing page opens the group list, a group's
 * detail page leads to paying its deposit, and the orders tab's group page leads to paying the
 * final amount. Alipay's result is set through the static `PayTask.setPaid`, which the @After
 * method turns off again so each test starts unpaid. Each step follows the screen that the
 * previous tap started. Asserts then compare what is shown with the group orders and groups the
 * server holds as JSON.
 */
package com.ellania.toy.commerce;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ellania.toy.R;
import com.ellania.toy.activity.MainActivity;
import com.ellania.toy.adapter.CouponFragmentPageAdapter;
import com.ellania.toy.application.App;
import com.ellania.toy.fragment.GroupDetail;
import com.ellania.toy.fragment.GroupList;
import com.ellania.toy.fragment.GroupOrderDetail;
import com.ellania.toy.fragment.GroupOrderList;
import com.ellania.toy.fragment.GroupOrderPay;
import com.ellania.toy.fragment.OrderOption;
import com.ellania.toy.push.PushDataParser;
import com.ellania.toy.reuse.ReusingActivity;
import com.ellania.toy.utils.ResUtil;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Group buying, from a pushed landing page and from the orders tab's group page. */
public class GroupsTest extends ShopTest {

    /**
     * `PayTask.setPaid` is static and outlives a single test, so it is reset after each one.
     */
    @After
    public void unpaid() {
        PayTask.setPaid(false);
    }

    @Test
    public void theGroupListLeadsToADetailAndItsDepositIsPaid() {
        signIn(USER);
        // A tapped push of landing page 30 (the group list) opens the list over MainActivity.
        PushDataParser.PushData push = new PushDataParser.PushData();
        // Push type 30 is the group list. The intent below carries the push data under
        // push_dispatch_data together with the code extra, and MainActivity opens GroupList from
        // them.
        push.type = 30;
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(App.get(), MainActivity.class)
                .putExtra("code", 20150611).putExtra("push_dispatch_data", push)).setup().get();
        GroupList groups = follow(main, GroupList.class);
        final RecyclerView list = (RecyclerView) view(groups, R.id.group_list);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Three groups come from the server seed; rows 1 and 2 are checked by name.
                return list.getAdapter().getItemCount() == 3;
            }
        });
        assertEquals("滑梯三人团", ((TextView) row(list, 1).findViewById(R.id.name)).getText().toString());
        assertEquals("积木桌五人团", ((TextView) row(list, 2).findViewById(R.id.name)).getText().toString());

        tap(row(list, 2));
        final GroupDetail detail = follow(groups.getActivity(), GroupDetail.class);
        String page = shadowOf((WebView) view(detail, R.id.webView)).getLastLoadedUrl();
        // The detail page's URL carries the tapped group's id, 302, as its last query parameter.
        assertTrue(page, page.contains("/group/detail/page?") && page.endsWith("&groupId=302"));
        // Share, once the share data is in: the group popup; WeChat is absent.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The click is repeated on every poll, because the popup can only open once the
                // share data has arrived.
                view(detail, R.id.right02).performClick();
                return shadowOf(App.get()).getLatestPopupWindow() != null;
            }
        });
        PopupWindow share = shadowOf(App.get()).getLatestPopupWindow();
        // With WeChat absent, the share button only raises the not_wechat toast.
        share.getContentView().findViewById(R.id.ib_share_weixin).performClick();
        assertEquals(ResUtil.getString(R.string.not_wechat), ShadowToast.getTextOfLatestToast());
        share.dismiss();

        tap(view(detail, R.id.submit));
        // Submit starts a ReusingActivity. It is built from that intent by hand, and the pay
        // fragment is read from its container.
        ActivityController<ReusingActivity> screen = Robolectric.buildActivity(ReusingActivity.class,
                shadowOf(detail.getActivity()).getNextStartedActivity()).setup();
        GroupOrderPay pay = (GroupOrderPay) screen.get().getSupportFragmentManager().findFragmentById(R.id.container);
        waitText(pay, R.id.pay_type, "支付定金");
        assertEquals("¥10", text(pay, R.id.pay));
        // Alipay answers unpaid: the screen asks the server again; the order waits for its deposit.
        ((TextView) view(pay, R.id.pay_type)).setText("");
        tap(view(pay, R.id.submit));
        waitText(pay, R.id.pay_type, "支付定金");
        // The group order stays at outputStatus 10, which the order list shows as 待支付定金.
        assertEquals(10, server.user(USER).groupOrders.get(0).get("outputStatus").getAsInt());
        // Back from Alipay, paying again succeeds and opens the group order's detail with its share.
        PayTask.setPaid(true);
        // Pausing and resuming acts as the return from Alipay before the second try.
        screen.pause().resume();
        tap(view(pay, R.id.submit));
        GroupOrderDetail order = follow(screen.get(), GroupOrderDetail.class);
        waitText(order, R.id.btn_right, "邀请好友");
        assertEquals("联系客服", text(order, R.id.btn_left));
        JsonObject held = server.user(USER).groupOrders.get(0);
        assertEquals(1, server.user(USER).groupOrders.size());
        // The deposit moves the order to outputStatus 20, and the group at index 1 of the seed
        // counts its new member (memberNow 2).
        assertEquals(20, held.get("outputStatus").getAsInt());
        assertEquals(2, server.seed.getAsJsonArray("groups").get(1).getAsJsonObject().get("memberNow").getAsInt());
        // The detail opens its share popup by itself after the payment.
        assertTrue(shadowOf(App.get()).getLatestPopupWindow().isShowing());
        String url = shadowOf((WebView) view(order, R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("&mbOrderId=" + held.get("mbOrderId").getAsString() + "&groupId=302"));
        // A link whose address is escaped in its query opens that whole address.
        WebView web = (WebView) view(order, R.id.webView);
        // The client takes over the toysuperman link and starts a view of its decoded url
        // parameter. %3F, %3D and %26 decode to ?, = and &, so both a=1 and b=2 stay in that one
        // address.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "toysuperman:/browserpage?url=https%3A%2F%2Fshop.example%2Frules%3Fa%3D1%26b%3D2"));
        assertEquals("https://shop.example/rules?a=1&b=2",
                shadowOf(order.getActivity()).getNextStartedActivity().getDataString());
    }

    @Test
    public void myGroupOrdersShowTheirButtonsAndTheFinalPaymentIsPaid() {
        signIn(USER);
        // G802 is added last, which makes it the newest, so it heads the list. Status 10 shows as
        // waiting for the deposit, and status 40 shows as 抱团成功 with a final-payment button.
        server.user(USER).groupOrders.add(groupOrder("302", "G801", "GO801", 10));
        server.user(USER).groupOrders.add(groupOrder("301", "G802", "GO802", 40));
        OrderOption orders = tab(R.id.tab_order, OrderOption.class);
        final ViewPager pages = (ViewPager) view(orders, R.id.viewpager);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pages.getAdapter() != null;
            }
        });
        // The right header switches the pager to page 1, the group orders.
        tap(view(orders, R.id.right_container));
        assertEquals(1, pages.getCurrentItem());
        // The group page is read straight from the pager adapter to reach its list.
        final GroupOrderList mine = (GroupOrderList) ((CouponFragmentPageAdapter) pages.getAdapter()).getItem(1);
        final RecyclerView list = (RecyclerView) view(mine, R.id.list_view);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 2;
            }
        });
        // Newest first, each row with the buttons the server gives it.
        View done = row(list, 0);
        assertEquals("G802", ((TextView) done.findViewById(R.id.order_id)).getText().toString());
        assertEquals("抱团成功", ((TextView) done.findViewById(R.id.order_status)).getText().toString());
        assertEquals("支付尾款", ((TextView) done.findViewById(R.id.btn_right)).getText().toString());
        assertEquals("联系客服", ((TextView) done.findViewById(R.id.btn_left)).getText().toString());
        assertEquals("待支付定金", ((TextView) row(list, 1).findViewById(R.id.order_status)).getText().toString());
        assertEquals("支付定金", ((TextView) row(list, 1).findViewById(R.id.btn_right)).getText().toString());

        // The final payment: the rest of the price less the captain's discount, by Alipay.
        PayTask.setPaid(true);
        tap(done.findViewById(R.id.btn_right));
        GroupOrderPay pay = follow(orders.getActivity(), GroupOrderPay.class);
        waitText(pay, R.id.pay_type, "支付尾款");
        // The final payment shows ¥25 with 团长已减5, because the order is marked as the captain's.
        assertEquals("¥25", text(pay, R.id.pay));
        assertEquals("团长已减5", text(pay, R.id.captain_discount));
        tap(view(pay, R.id.submit));
        GroupOrderDetail order = follow(pay.getActivity(), GroupOrderDetail.class);
        waitText(order, R.id.btn_right, "去选玩具");
        // Only the paid order (G802, index 1) moves to outputStatus 60. G801 stays at 10.
        assertEquals(60, server.user(USER).groupOrders.get(1).get("outputStatus").getAsInt());
        assertEquals(10, server.user(USER).groupOrders.get(0).get("outputStatus").getAsInt());
        // The list refreshed after the payment.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Row 0 changes to 团购成功 only once the list reloads after the payment.
                return "团购成功".equals(((TextView) row(list, 0).findViewById(R.id.order_status)).getText().toString());
            }
        });
    }

    /**
     * Builds a group order that the server lists for the user. `captain` is always true, which
     * brings the captain's discount on its final payment.
     */
    private static JsonObject groupOrder(String groupId, String mbOrderId, String orderId, int status) {
        JsonObject o = new JsonObject();
        o.addProperty("groupId", groupId);
        o.addProperty("mbOrderId", mbOrderId);
        o.addProperty("orderId", orderId);
        o.addProperty("outputStatus", status);
        o.addProperty("captain", true);
        return o;
    }
}
