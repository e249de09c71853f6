/*
 * Signs the seeded user in, opens the Mine tab and checks that the name and the coupon notice are
 * filled from the server's data, then taps each row and checks which fragment the next started
 * intent asks for. The first two of the user's coupons are given an expiry one day ahead before
 * the tab opens, so the notice counts exactly two. The rows and screens arrays are read in step,
 * so their orders must match.
 */
package com.ellania.toy.account;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ellania.toy.JobTest;
import com.ellania.toy.R;
import com.ellania.toy.fragment.AddressList;
import com.ellania.toy.fragment.BalanceOption;
import com.ellania.toy.fragment.CouponList;
import com.ellania.toy.fragment.Deposit;
import com.ellania.toy.fragment.Invitation;
import com.ellania.toy.fragment.Mine;
import com.ellania.toy.fragment.Notify;
import com.ellania.toy.fragment.Profile;
import com.ellania.toy.fragment.Settings;
import com.ellania.toy.fragment.WantList;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The Mine tab, signed in: the profile, the server's notices, and each row's screen. */
public class MineTest extends JobTest {

    @Test
    public void showsTheProfileAndNoticesAndEachRowOpensItsScreen() {
        signIn(USER);
        // Two of the user's coupons run out within three days.
        for (JsonObject coupon : server.user(USER).coupons.subList(0, 2)) {
            // 86400000 ms is 24 hours, so each of these coupons expires one day from now; this
            // must run before the tab is opened so Mine loads the changed coupons.
            coupon.addProperty("expireTime", System.currentTimeMillis() + 86400000L);
        }
        final Mine mine = tab(R.id.tab_mine, Mine.class);
        final View view = mine.getView();
        // Both texts arrive asynchronously; waiting on the two together keeps the asserts from
        // running before the server has answered.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) view.findViewById(R.id.coupon_hint)).getText().length() > 0
                        && ((TextView) view.findViewById(R.id.name)).getText().length() > 0;
            }
        });
        assertEquals("豆豆妈", ((TextView) view.findViewById(R.id.name)).getText().toString());
        assertEquals("2张优惠券即将过期", ((TextView) view.findViewById(R.id.coupon_hint)).getText().toString());
        // Signed in, the coupon badge shows and the sign-in prompt is gone.
        assertEquals(View.VISIBLE, view.findViewById(R.id.coupon_notify).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.user_not_login).getVisibility());

        // rows[i] must open screens[i]; a new row needs its screen added at the same index.
        int[] rows = {R.id.user_profile, R.id.right01, R.id.coupon, R.id.mWantList, R.id.remaining_balance,
                R.id.deposit_layout, R.id.share, R.id.address, R.id.setting};
        Class<?>[] screens = {Profile.class, Notify.class, CouponList.class, WantList.class, BalanceOption.class,
                Deposit.class, Invitation.class, AddressList.class, Settings.class};
        for (int i = 0; i < rows.length; i++) {
            view.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each click's intent is read
            // once and the next pass sees only the next start.
            Intent next = shadowOf(mine.getActivity()).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getStringExtra(ReusingActivityHelper.EXTRA_FRAGMENT));
        }
    }
}
