package com.ellania.toy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.ellania.toy.application.App;
import com.ellania.toy.consts.Consts;
import com.ellania.toy.netapi.UserApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.reuse.ReusingActivity;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.UserUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import toyserver.ToyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The base of the job tests: the stand-in server in-process with the app pointed at it, a way to
 * sign in as a seeded user, to open a screen as the program does, to wait for the answers, and the
 * taps and reads of what a screen shows that the job tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    /** Seeded users; both have the password 123456. The second is a member. */
    public static final String USER = "13800000001";
    public static final String MEMBER = "13800000002";
    /** md5 of 123456, as the app sends passwords. */
    public static final String PASSWORD_MD5 = "e10adc3949ba59abbe56e057f20f883e";

    protected ToyServer server;

    @Before
    public void startServer() throws InterruptedException {
        // The screens' double-tap guard (half a second) keeps its time from the test before.
        Thread.sleep(600);
        server = ToyServer.start(0);
        Consts.host = server.address();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Signs in through the app's own UserApi and UserUtil, as the sign-in screen does. */
    protected void signIn(String phone) {
        final ToyResponse[] answer = new ToyResponse[1];
        try {
            new UserApi().lor(phone, PASSWORD_MD5, "", "", new ToyNetResponseListener() {
                @Override
                public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                    answer[0] = data;
                }
            });
        } catch (java.io.UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer[0] != null;
            }
        });
        UserUtil.login(phone);
    }

    /** The screen that open() opened last, to pause, resume or recreate it. */
    protected ActivityController<ReusingActivity> opened;

    /** Opens the fragment in ReusingActivity through ReusingActivityHelper, as the screens do. */
    protected <T extends Fragment> T open(Class<T> fragment, Bundle args) {
        Intent intent = ReusingActivityHelper.builder(App.get()).setFragment(fragment, args).build();
        opened = Robolectric.buildActivity(ReusingActivity.class, intent).setup();
        return shownIn(opened.get(), fragment);
    }

    /** Starts the screen that the activity starts next (waiting for it), as Android would. */
    protected ReusingActivity next(final android.app.Activity from) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        ReusingActivity shown = Robolectric.buildActivity(ReusingActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        idle();
        return shown;
    }

    /** Opens the screen that the activity starts next (a ReusingActivity intent), as Android would. */
    protected <T extends Fragment> T follow(android.app.Activity from, Class<T> fragment) {
        return shownIn(next(from), fragment);
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T shownIn(ReusingActivity activity, Class<T> fragment) {
        idle();
        T shown = (T) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(fragment, shown.getClass());
        return shown;
    }

    /** The map picker, opened from the address form, with the location permissions granted. */
    protected ReusingActivity mapPicker(android.app.Activity form) {
        shadowOf(App.get()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE);
        tap(form.findViewById(R.id.address_layout));
        return next(form);
    }

    /** Starts MainActivity and taps one of its tabs, as the user does; answers the tab's page. */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T tab(int tabId, Class<T> page) {
        com.ellania.toy.activity.MainActivity main =
                Robolectric.buildActivity(com.ellania.toy.activity.MainActivity.class).setup().get();
        main.findViewById(tabId).performClick();
        idle();
        Fragment shown = shownTab(main);
        assertEquals(page, shown.getClass());
        return (T) shown;
    }

    /** The tab page that MainActivity shows. */
    protected static Fragment shownTab(com.ellania.toy.activity.MainActivity main) {
        for (Fragment shown : main.getSupportFragmentManager().getFragments()) {
            if (shown.isVisible()) {
                return shown;
            }
        }
        throw new AssertionError("no tab page shown");
    }

    /** The home feed list once its rows have come, laid out on a phone-sized screen. */
    protected RecyclerView feed(com.ellania.toy.fragment.ToyMain home) {
        final RecyclerView list = (RecyclerView) home.getView().findViewById(R.id.recyclerView);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() > 3;
            }
        });
        layout(list, 8000);
        return list;
    }

    /** The screen's list once it holds and shows this many rows. */
    protected RecyclerView shownRows(Fragment screen, int listId, final int count) {
        final RecyclerView list = (RecyclerView) screen.getView().findViewById(listId);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count && list.getChildCount() == count;
            }
        });
        return list;
    }

    /** The text of the view in the list's shown row. */
    protected static String rowText(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Sets the stand-in's stock of the toy. */
    protected void stock(long toyId, int n) {
        for (com.google.gson.JsonElement t : server.seed.getAsJsonArray("toys")) {
            if (t.getAsJsonObject().get("toyId").getAsLong() == toyId) {
                t.getAsJsonObject().addProperty("stockNum", n);
            }
        }
    }

    /** A finger's tap, after the pause that the screens' double-tap guard (half a second) asks for. */
    protected static void tap(View view) {
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        view.performClick();
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Flings the list to its end and lets it settle, as a finger does. */
    protected void scrollToBottom(RecyclerView list) throws InterruptedException {
        Thread.sleep(600);
        layout(list, 800);
        list.scrollBy(0, 100000);
        list.smoothScrollBy(0, 1);
        list.stopScroll();
        idle();
    }

    /** Lays the view out at a phone's width and the height. */
    protected static void layout(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, height);
    }

    /** Every text shown in the view tree, one per line. */
    protected static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        if (view instanceof TextView && view.isShown()) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    private final java.util.List<org.robolectric.shadows.ShadowActivity.IntentForResult> forResult = new java.util.ArrayList<>();

    /**
     * Hands the finished screen's result back to the screen that opened it for a result, as Android
     * would, under the request code it was started with (the screens' intents differ only in extras).
     */
    protected void returnResult(android.app.Activity opener, android.app.Activity finished) {
        assertTrue(finished.isFinishing());
        org.robolectric.shadows.ShadowActivity.IntentForResult next;
        while ((next = shadowOf(opener).getNextStartedActivityForResult()) != null) {
            forResult.add(next);
        }
        Intent started = finished.getIntent();
        for (int i = forResult.size() - 1; i >= 0; i--) {
            Intent request = forResult.get(i).intent;
            if (request.filterEquals(started) && java.util.Objects.equals(request.getStringExtra(ReusingActivityHelper.EXTRA_FRAGMENT),
                    started.getStringExtra(ReusingActivityHelper.EXTRA_FRAGMENT))) {
                try {
                    java.lang.reflect.Method result = android.app.Activity.class.getDeclaredMethod("onActivityResult",
                            int.class, int.class, Intent.class);
                    result.setAccessible(true);
                    result.invoke(opener, forResult.remove(i).requestCode, shadowOf(finished).getResultCode(),
                            shadowOf(finished).getResultIntent());
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                idle();
                return;
            }
        }
        throw new AssertionError("not started for a result");
    }

    /** Runs the main looper, letting the stand-in's answers arrive, until the condition holds. */
    protected void waitUntil(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < deadline);
                idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
