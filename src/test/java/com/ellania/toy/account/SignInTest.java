/*
 * Starts signed out on the Mine tab, opens Login from the sign-in prompt and tries the wrong
 * password first: a toast is shown, the screen stays open and the app stays signed out. The seeded
 * password then makes Login finish with RESULT_OK, and once Mine is given that result it shows the
 * seeded nickname and balance.
 */
package com.ellania.toy.account;

import android.app.Activity;
import android.widget.TextView;

import com.ellania.toy.JobTest;
import com.ellania.toy.R;
import com.ellania.toy.fragment.Login;
import com.ellania.toy.fragment.Mine;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.UserUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Sign in from the Mine tab with phone and password. */
public class SignInTest extends JobTest {

    @Test
    public void aWrongPasswordIsRefusedThenTheRightOneSignsInAndMineShowsTheProfile() {
        // No signIn here, so Mine opens signed out and shows the user_not_login prompt.
        final Mine mine = tab(R.id.tab_mine, Mine.class);
        mine.getView().findViewById(R.id.user_not_login).performClick();
        Login login = follow(mine.getActivity(), Login.class);
        final Activity screen = login.getActivity();

        type(login.getView(), R.id.w_input_phone, USER);
        type(login.getView(), R.id.w_input_password, "654321");
        login.getView().findViewById(R.id.login).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A refused sign-in shows only as a toast with the password_error string.
                return ResUtil.getString(R.string.password_error).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(screen.isFinishing());
        assertFalse(UserUtil.getLoginStatus());

        // The password field gets the seeded password, and the phone typed above is kept.
        type(login.getView(), R.id.w_input_password, "123456");
        login.getView().findViewById(R.id.login).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        // RESULT_OK is what the opener reads as a successful sign-in.
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(screen).getResultCode());
        assertTrue(UserUtil.getLoginStatus());

        // Mine loads the profile only after it is given Login's result; the wait covers that load.
        returnResult(mine.getActivity(), screen);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "豆豆妈".equals(((TextView) mine.getView().findViewById(R.id.name)).getText().toString());
            }
        });
        // The balance comes from the seeded user's data.
        assertEquals("50", ((TextView) mine.getView().findViewById(R.id.balance)).getText().toString());
    }
}
