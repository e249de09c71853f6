/*
 * Tests the toy detail screen: the pictures and video in its header pager, and the add-to-cart,
 * rent-now and book buttons. Each button is checked both on screen and in the server's per-user
 * cart and want lists. The steps share one signed-in user, so their order matters: the rent-now
 * dialog appears only because the add-to-cart step already put toy 101 in the cart. detail() opens
 * the screen with arguments like a home tile's and waits until the toy's name is filled in.
 */
package com.ellania.toy.browse;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.ellania.toy.JobTest;
import com.ellania.toy.R;
import com.ellania.toy.activity.FullImageActivity;
import com.ellania.toy.activity.VideoActivity;
import com.ellania.toy.fragment.CreateOrder;
import com.ellania.toy.fragment.ToyDetail;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Toy detail. */
public class ToyDetailTest extends JobTest {

    @Test
    public void showsTheToyItsPicturesAddsToTheCartRentsNowAndBooksWhenOutOfStock() throws Exception {
        signIn(USER);
        final ToyDetail detail = detail(101);
        // A header picture opens the full-screen viewer on that picture.
        ViewPager pager = (ViewPager) detail.getView().findViewById(R.id.image_pager);
        // A tall layout gives the pager its first page view before that view is clicked.
        layout(detail.getView(), 1600);
        pager.getChildAt(0).findViewById(R.id.image_pager).performClick();
        // The viewer is started by an intent, so the test builds it from that intent. "1/2" shows
        // the viewer opened on the first of the toy's two pictures.
        Intent full = shadowOf(detail.getActivity()).getNextStartedActivity();
        assertEquals(FullImageActivity.class.getName(), full.getComponent().getClassName());
        FullImageActivity viewer = Robolectric.buildActivity(FullImageActivity.class, full).setup().get();
        assertEquals("1/2", ((TextView) viewer.findViewById(R.id.cur_num)).getText().toString());

        // A limited-time toy counts down to the end of home's limited-time row (30 hours: 1 day); its video header plays.
        ToyDetail limited = detail(104);
        // Thirty hours remaining comes to one whole day in the day unit.
        assertEquals("1", ((TextView) limited.getView().findViewById(R.id.countDownTimerView).findViewById(R.id.day_unit)).getText().toString());
        layout(limited.getView(), 1600);
        ((ViewPager) limited.getView().findViewById(R.id.image_pager)).getChildAt(0).findViewById(R.id.image_pager).performClick();
        Intent video = shadowOf(limited.getActivity()).getNextStartedActivity();
        // For toy 104 the first pager page is the video, and its URL is built on the server's
        // address.
        assertEquals(server.address() + "/files/toy104.mp4", video.getStringExtra("videoUrl"));
        // Building the activity checks that it starts from that intent without throwing.
        Robolectric.buildActivity(VideoActivity.class, video).setup();

        // Add to cart: the stand-in's cart holds it and the badge counts it.
        tap(detail.getView().findViewById(R.id.bottom_button));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(((TextView) detail.getView().findViewById(R.id.toys_count)).getText().toString());
            }
        });
        assertEquals(101, server.user(USER).cart.get(0).get("toyId").getAsLong());

        // Rent now: it is in the cart already, so the code's dialog offers one more; then CreateOrder.
        tap(detail.getView().findViewById(R.id.bottom_button_now));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        CreateOrder order = follow(detail.getActivity(), CreateOrder.class);
        assertEquals(1, order.getArguments().getInt("toynum"));
        assertEquals(2, server.user(USER).cart.get(0).get("toyNum").getAsInt());

        // Out of stock: the button books it.
        final ToyDetail gone = detail(107);
        tap(gone.getView().findViewById(R.id.bottom_button));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !server.user(USER).wants.isEmpty();
            }
        });
        JsonObject want = server.user(USER).wants.get(0);
        assertEquals(107, want.get("toyId").getAsLong());
        // After booking, the button's text changes to the booked string.
        assertEquals(com.ellania.toy.utils.ResUtil.getString(R.string.has_book), ((TextView) gone.getView().findViewById(R.id.bottom_button)).getText().toString());
    }

    /** ToyDetail as a home toy tile opens it, once its data has come. */
    ToyDetail detail(long id) {
        Bundle args = new Bundle();
        args.putLong("id", id);
        args.putInt("from", 1918);
        final ToyDetail detail = open(ToyDetail.class, args);
        // The name field filling in is the sign that the toy's data has been shown.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) detail.getView().findViewById(R.id.name)).getText().length() > 0;
            }
        });
        return detail;
    }
}
