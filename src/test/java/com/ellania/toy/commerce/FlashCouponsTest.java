/*
 * Opens the flash coupon list from the last row of my valid coupons and takes the one coupon that
 * is on sale. Navigation runs from the mine tab to the coupon list and then to the flash list.
 * held counts coupons by their couponName, first to show the coupon is absent and at the end to
 * show it arrived. Taking one is checked three ways: the row's buttons change, the seeded stock on
 * the server drops, and a refresh of the valid page lists the coupon.
 */
package com.ellania.toy.commerce;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ellania.toy.R;
import com.ellania.toy.adapter.CouponFragmentPageAdapter;
import com.ellania.toy.fragment.BaseCoupons;
import com.ellania.toy.fragment.CouponList;
import com.ellania.toy.fragment.Mine;
import com.ellania.toy.fragment.RobCouponListFragment;
import com.ellania.toy.model.Coupon;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** Flash coupons from my coupons' bottom row; taking one puts it among my coupons. */
public class FlashCouponsTest extends ShopTest {

    @Test
    public void listsFlashCouponsAndTakesOne() {
        signIn(USER);
        Mine mine = tab(R.id.tab_mine, Mine.class);
        tap(view(mine, R.id.coupon));
        CouponList coupons = follow(mine.getActivity(), CouponList.class);
        final BaseCoupons page = (BaseCoupons) ((CouponFragmentPageAdapter) ((ViewPager) view(coupons, R.id.viewpager)).getAdapter()).getItem(0);
        final ListView valid = (ListView) view(page, R.id.list_view);
        // More than two rows means coupons have loaded beside the header and footer.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return valid.getAdapter() != null && valid.getAdapter().getCount() > 2;
            }
        });
        assertEquals(0, held(valid, "20元券"));
        // The list's last row leads to the flash coupons.
        layout(valid, 4000);
        // Adapter position count - 2 is the row that opens the flash list; subtracting the first
        // visible position turns it into a child index, e.g. count 14 with first visible 3 gives
        // child 9.
        tap(valid.getChildAt(valid.getAdapter().getCount() - 2 - valid.getFirstVisiblePosition()));
        RobCouponListFragment flash = follow(coupons.getActivity(), RobCouponListFragment.class);
        final RecyclerView list = (RecyclerView) view(flash, R.id.coupon_list);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 5;
            }
        });
        // One on sale to take, one sold out, one not yet started: only the first can be taken.
        View open = row(list, 1);
        // Row 1 is the coupon on sale and shows its take button; row 2 is sold out with only look,
        // and row 3 has not started and shows its start time instead.
        assertEquals("20元租金券", ((TextView) open.findViewById(R.id.coupon_title)).getText().toString());
        assertEquals(View.VISIBLE, open.findViewById(R.id.take_button).getVisibility());
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.look_button).getVisibility());
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.take_button).getVisibility());
        assertEquals("明天10点开抢", ((TextView) row(list, 3).findViewById(R.id.coupon_validity)).getText().toString());
        assertEquals(View.GONE, row(list, 3).findViewById(R.id.take_button).getVisibility());

        tap(open.findViewById(R.id.take_button));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(list, 1).findViewById(R.id.use_button).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("领取成功，已放入您的优惠券", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.take_button).getVisibility());
        // The first seeded flash coupon's stock reads 9 after this take.
        assertEquals(9, server.seed.getAsJsonArray("flashCoupons").get(0).getAsJsonObject().get("stock").getAsInt());

        // Back in my coupons, a pull to refresh shows the coupon taken.
        page.onRefresh();
        // onRefresh is called directly in place of a pull gesture; the taken coupon then appears
        // once.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return held(valid, "20元券") == 1;
            }
        });
    }

    /**
     * No null check on the adapter, so it is called only after a wait has seen one.
     */
    private static int held(ListView list, String name) {
        int n = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            n += item instanceof Coupon && name.equals(((Coupon) item).couponName) ? 1 : 0;
        }
        return n;
    }
}
