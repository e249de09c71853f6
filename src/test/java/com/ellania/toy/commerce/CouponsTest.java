/*
 * Checks the my-coupons screen, whose pager holds a valid page and a used page, each a ListView
 * with header and footer rows. The server is seeded with thirteen coupons, one of them marked
 * used, so the valid list has twelve, loaded ten at a time. rows counts only Coupon items, which
 * skips the header and footer. header re-lays the list and returns its first child, where the
 * redeem input lives. The redeem part checks the server's error toast for a bad code and one extra
 * row for a good one.
 */
package com.ellania.toy.commerce;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ellania.toy.R;
import com.ellania.toy.fragment.BaseCoupons;
import com.ellania.toy.fragment.CouponList;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** My coupons page after page, and redeeming a code in the list's header. */
public class CouponsTest extends ShopTest {

    @Test
    public void listsValidAndExpiredCouponsAndRedeemsACode() {
        signIn(USER);
        server.user(USER).coupons.clear();
        server.user(USER).coupons.add(CheckoutTest.coupon(7001, "5元", 5000, 0));
        server.user(USER).coupons.add(CheckoutTest.coupon(7002, "20元", 20000, 80000));
        server.user(USER).coupons.add(CheckoutTest.coupon(7003, "8元", 8000, 0));
        // Index 2 is coupon 7003, which moves it to the used page: 12 valid, 1 used.
        server.user(USER).coupons.get(2).addProperty("isUsed", true);
        for (int i = 0; i < 10; i++) {
            server.user(USER).coupons.add(CheckoutTest.coupon(7100 + i, "3元", 3000, 0));
        }
        CouponList coupons = open(CouponList.class, null);
        ViewPager pages = (ViewPager) view(coupons, R.id.viewpager);
        com.ellania.toy.adapter.CouponFragmentPageAdapter adapter = (com.ellania.toy.adapter.CouponFragmentPageAdapter) pages.getAdapter();
        final ListView valid = list((BaseCoupons) adapter.getItem(0));
        final ListView used = list((BaseCoupons) adapter.getItem(1));
        // The first page stops at ten coupons.
        waitUntil(rows(valid, 10));
        waitUntil(rows(used, 1));
        // Scrolling to the end brings the second (last) page, each coupon once.
        header(valid);
        // The header call just above lays the list out 4000 tall, which reaches the end and loads
        // the second page: 12 rows.
        waitUntil(rows(valid, 12));
        java.util.Set<Long> ids = new java.util.HashSet<>();
        for (int i = 0; i < valid.getAdapter().getCount(); i++) {
            if (valid.getAdapter().getItem(i) instanceof com.ellania.toy.model.Coupon) {
                ids.add(((com.ellania.toy.model.Coupon) valid.getAdapter().getItem(i)).couponId);
            }
        }
        // Collecting ids in a set and expecting 12 proves no coupon was added twice when the pages
        // were merged.
        assertEquals(12, ids.size());
        assertEquals(true, ids.contains(7001L) && ids.contains(7109L));

        // A bad code gets the server's message; a good one adds its coupon to the list.
        View header = header(valid);
        ((EditText) header.findViewById(R.id.input)).setText("NOPE");
        // The toast text is the server's message for the unknown code.
        tap(header.findViewById(R.id.btn_redeem));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "兑换码无效".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // ListView reuses its children across layouts, so the header is fetched again rather than
        // reused from before the redeem.
        header = header(valid);
        ((EditText) header.findViewById(R.id.input)).setText("WELCOME5");
        tap(header.findViewById(R.id.btn_redeem));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Laying the list out on every poll lets the refreshed rows bind; rows(...).call()
                // is declared to throw Exception, so it is wrapped.
                header(valid);
                try {
                    return rows(valid, 13).call();
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        // 13 seeded coupons plus the redeemed one.
        assertEquals(14, server.user(USER).coupons.size());
    }

    private static ListView list(BaseCoupons page) {
        return (ListView) page.getView().findViewById(R.id.list_view);
    }

    /**
     * Child 0 is the header only while the list is scrolled to the top after layout.
     */
    private static View header(ListView list) {
        layout(list, 4000);
        return list.getChildAt(0);
    }

    /** The list shows this many coupon rows (besides its header and footer rows). */
    private static Callable<Boolean> rows(final ListView list, final int coupons) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A missing adapter ends the loop at once, so the check reads 0 rows instead of
                // failing.
                int n = 0;
                for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                    if (list.getAdapter().getItem(i) instanceof com.ellania.toy.model.Coupon) {
                        n++;
                    }
                }
                return n == coupons;
            }
        };
    }
}
