/*
 * Walks one signed-in user through the settings screen reached from the Mine tab: the cache size
 * and clearing it, the update check against the test server's latest record, sign-out and its
 * effect on Mine, and a download that fails. Each step depends on the one before, because they
 * share the host activity, the settings fragment and the server's seed, which the test edits
 * between update checks. Dialogs are found by title through dialog, which polls the most recent
 * dialog until it is a showing AlertDialog with that title.
 */
package com.ellania.toy.account;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.ellania.toy.JobTest;
import com.ellania.toy.R;
import com.ellania.toy.activity.MainActivity;
import com.ellania.toy.application.App;
import com.ellania.toy.fragment.Mine;
import com.ellania.toy.fragment.Settings;
import com.ellania.toy.utils.UserUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings from Mine: the cache and clearing it, the update check, sign-out. */
public class SettingsTest extends JobTest {

    /**
     * Only the latest dialog is checked, so once another dialog has appeared, a same-titled one
     * still open underneath does not match.
     */
    private AlertDialog dialog(final String title) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                        && title.equals(((TextView) ShadowDialog.getLatestDialog()
                        .findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
            }
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void clearsTheCacheChecksForUpdatesAndSignsOut() throws Exception {
        final File cached = new File(App.get().getCacheDir(), "images.bin");
        // setLength makes the file 3 × 1024 × 1024 = 3145728 bytes without writing them, and the
        // settings screen is expected to show that as 3.0MB.
        RandomAccessFile f = new RandomAccessFile(cached, "rw");
        f.setLength(3 * 1024 * 1024);
        f.close();
        // The file is created before sign-in and the screens, so it is there when settings first
        // measures the cache.
        signIn(USER);
        ActivityController<MainActivity> host = Robolectric.buildActivity(MainActivity.class).setup();
        host.get().findViewById(R.id.tab_mine).performClick();
        idle();
        Mine mine = (Mine) shownTab(host.get());
        mine.getView().findViewById(R.id.setting).performClick();
        final Settings settings = follow(mine.getActivity(), Settings.class);
        final TextView size = (TextView) settings.getView().findViewById(R.id.cache_size);
        assertEquals("3.0MB", size.getText().toString());

        settings.getView().findViewById(R.id.cache_container).performClick();
        dialog("清除缓存").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polled because clearing completes after the click; the file itself is checked
                // gone afterwards.
                return size.getText().toString().equals("0.0MB");
            }
        });
        assertFalse(cached.exists());

        // The stand-in knows 3.1.0: the dialog offers it and the download runs from the stand-in.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        settings.getView().findViewById(R.id.update_container).performClick();
        AlertDialog offer = dialog("发现新版本");
        assertEquals("修复问题，提升体验", ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final Intent[] install = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity consumes the intent it returns, so the intent is kept in
                // the array the first time it appears.
                install[0] = shadowOf(settings.getActivity()).getNextStartedActivity();
                return install[0] != null;
            }
        });
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File apk = new File(install[0].getData().getPath());
        // The downloaded file's bytes, read as text, hold the version string served by the test
        // server.
        assertTrue(new String(Files.readAllBytes(apk.toPath()), "UTF-8").contains("3.1.0"));

        // With none newer, "latest" is said.
        server.seed.getAsJsonObject("latest").addProperty("version_code", 20180724);
        settings.getView().findViewById(R.id.update_container).performClick();
        dialog("已是最新版本");

        settings.getView().findViewById(R.id.logout).performClick();
        dialog("退出登录").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Sign-out starts MainActivity from the application with code 1901; the user is signed
        // out, but the phone number stays stored.
        Intent main = shadowOf(App.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1901, main.getIntExtra("code", 0));
        assertFalse(UserUtil.getLoginStatus());
        assertEquals(USER, UserUtil.getUserPhone());

        // The tab host takes the code; Mine, shown again, is signed out.
        host.newIntent(main);
        host.get().findViewById(R.id.tab_mine).performClick();
        idle();
        View signedOut = shownTab(host.get()).getView();
        assertEquals(View.VISIBLE, signedOut.findViewById(R.id.user_not_login).getVisibility());
        assertEquals(View.GONE, signedOut.findViewById(R.id.user_profile).getVisibility());

        // A download that the network drops closes its progress dialog.
        server.seed.getAsJsonObject("latest").addProperty("version_code", 20990101);
        settings.getView().findViewById(R.id.update_container).performClick();
        AlertDialog again = dialog("发现新版本");
        // The server is stopped after the offer has arrived but before it is accepted, so only the
        // download meets the closed connection.
        server.stop();
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        // The dialog is polled until it is hidden because the failure is reported asynchronously.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !progress.isShowing();
            }
        });
    }
}
