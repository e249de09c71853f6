/*
 * Calls UserApi against the test server, and Answer records which ToyNetResponseListener callback
 * fired. signUp asks for an SMS code, reads it back from the server, registers and signs in, which
 * stores a session cookie that later requests send. One test walks codes 0, 105 and 106 and a
 * stopped server through the listener. The other follows the cookie from sign-up to logout. Order
 * matters, because restarting the server is what makes the old session unknown.
 */
package com.ellania.toy.netapi;

import android.content.Intent;
import android.os.Looper;

import com.android.volley.Request;
import com.ellania.toy.JobTest;
import com.ellania.toy.R;
import com.ellania.toy.activity.MainActivity;
import com.ellania.toy.application.App;
import com.ellania.toy.consts.Consts;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyRequest;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.UserUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import toyserver.ToyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Requests through an Api class against the stand-in server, and the
 * session cookie.
 */
public class UserApiTest extends JobTest {
    /**
     * The phone number both tests register and sign in with.
     */
    private static final String PHONE = "13900001111";

    /** Keeps what reached the listener. */
    static class Answer extends ToyNetResponseListener {
        /**
         * One request is expected to set just one of these three; await stops as soon as any is
         * set.
         */
        ToyResponse succeed;
        ToyResponse failed;
        DescribableException error;

        @Override
        public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
            succeed = data;
        }

        @Override
        public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
            // The super calls keep the base listener's handling, the toasts and sign-out asserted
            // below, alongside the recording.
            super.onRequestFailed(request, data);
            failed = data;
        }

        @Override
        public void onError(Request<ToyResponse> request, DescribableException e) {
            super.onError(request, e);
            error = e;
        }

        /**
         * Polls for up to 15 seconds, running the main looper each round so callbacks posted there
         * are delivered. It returns even on timeout with all three fields null, so a lost answer
         * shows up as a null field.
         */
        Answer await() throws InterruptedException {
            long deadline = System.currentTimeMillis() + 15000;
            while (succeed == null && failed == null && error == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return this;
        }
    }

    /** Registers PHONE with an SMS code read from the stand-in, as VCode does. */
    private Answer signUp(UserApi api) throws Exception {
        Answer code = new Answer();
        api.code(PHONE, code);
        assertNotNull(code.await().succeed);
        Answer lor = new Answer();
        // server.lastCode reads the SMS code the server just issued to PHONE, as the user would
        // type it in.
        api.lor(PHONE, PASSWORD_MD5, server.lastCode(PHONE), "110100", lor);
        lor.await();
        // The local sign-in flag is set only after the server has answered and set the cookie.
        UserUtil.login(PHONE);
        return lor;
    }

    @Test
    public void answersReachTheListener() throws Exception {
        UserApi api = new UserApi();
        // code 0: onRequestSucceed with the parsed data
        Answer lor = signUp(api);
        assertEquals(0, lor.succeed.code);
        assertTrue(lor.succeed.data.getAsJsonObject().has("isComplete"));

        // code 105: onRequestFailed, and the password hint
        Answer wrong = new Answer();
        // A wrong password hash with no SMS code gets code 105. The base listener then toasts the
        // password error.
        api.lor(PHONE, "0123456789abcdef0123456789abcdef", "", "110100", wrong);
        assertEquals(105, wrong.await().failed.code);
        assertEquals(ResUtil.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());

        // code 106 (a server that forgot the session): signs out and shows the server's message
        server.stop();
        // A new server holds no session, so the old cookie earns 106 on the next request.
        server = ToyServer.start(0);
        // Requests go to Consts.host, which must name the restarted server.
        Consts.host = server.address();
        Answer expired = new Answer();
        api.profile(expired);
        assertEquals(106, expired.await().failed.code);
        assertFalse(UserUtil.getLoginStatus());
        assertEquals(expired.failed.msg, ShadowToast.getTextOfLatestToast());
        // On 106 the listener starts MainActivity with code 1901 in the intent.
        Intent main = shadowOf(App.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1901, main.getIntExtra("code", 0));

        // no server: onError with a message
        server.stop();
        // With the server stopped, no response arrives, and onError carries the no_network text.
        Answer none = new Answer();
        api.profile(none);
        assertEquals(ResUtil.getString(R.string.no_network), none.await().error.getMessage());
        // Starts a server again, so server names a running one once the test ends.
        server = ToyServer.start(0);
    }

    @Test
    public void sessionCookieIsKeptSentAndDropped() throws Exception {
        UserApi api = new UserApi();
        signUp(api);
        String cookie = UserUtil.getCookie();
        // The cookie stored at sign-up is the server's sid.
        assertTrue(cookie.startsWith("sid="));

        Answer profile = new Answer();
        ToyRequest request = api.profile(profile);
        // The header is read from the returned request at once, before its answer arrives.
        assertEquals(cookie, request.getHeaders().get(UserUtil.COOKIE));
        assertEquals(0, profile.await().succeed.code);

        UserUtil.logout(App.get(), true);
        // Logging out leaves the stored cookie as an empty string.
        assertEquals("", UserUtil.getCookie());
        Answer after = new Answer();
        request = api.profile(after);
        // After logout no cookie header is sent at all, not an empty one, and the server answers
        // 106.
        assertFalse(request.getHeaders().containsKey(UserUtil.COOKIE));
        assertEquals(106, after.await().failed.code);
    }
}
