package com.ellania.toy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;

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

import java.util.concurrent.Callable;

import toyserver.ToyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The base of the job tests: the stand-in server in-process with the app pointed at it, a way to
 * sign in as a seeded user, to open a screen as the program does, and to wait for the answers.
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
    public void startServer() {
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

    /** Opens the fragment in ReusingActivity through ReusingActivityHelper, as the screens do. */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T open(Class<T> fragment, Bundle args) {
        Intent intent = ReusingActivityHelper.builder(App.get()).setFragment(fragment, args).build();
        ReusingActivity activity = Robolectric.buildActivity(ReusingActivity.class, intent).setup().get();
        idle();
        T shown = (T) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(fragment, shown.getClass());
        return shown;
    }

    /** Opens the screen that the activity started last (a ReusingActivity intent), as Android would. */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T follow(android.app.Activity from, Class<T> fragment) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        ReusingActivity activity = Robolectric.buildActivity(ReusingActivity.class, intent).setup().get();
        idle();
        T shown = (T) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(fragment, shown.getClass());
        return shown;
    }

    /** Starts MainActivity and taps one of its tabs, as the user does; answers the tab's page. */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T tab(int tabId, Class<T> page) {
        com.ellania.toy.activity.MainActivity main =
                Robolectric.buildActivity(com.ellania.toy.activity.MainActivity.class).setup().get();
        main.findViewById(tabId).performClick();
        idle();
        for (Fragment shown : main.getSupportFragmentManager().getFragments()) {
            if (shown.isVisible()) {
                assertEquals(page, shown.getClass());
                return (T) shown;
            }
        }
        throw new AssertionError("no tab page shown");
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
