/*
 * Opens AboutUs inside ReusingActivity through ReusingActivityHelper's builder and checks that the
 * version label shows SystemUtil's version name. It then taps the label: seven taps leave the
 * vendor line without the channel and the eighth shows it. Pressing back then finishes the
 * activity.
 */
package com.ellania.toy.fragment;

import android.content.Intent;
import android.widget.TextView;

import com.ellania.toy.R;
import com.ellania.toy.application.App;
import com.ellania.toy.reuse.ReusingActivity;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.SystemUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * About us, opened as Settings opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutUsTest {

    @Test
    public void showsVersionAndAfterEightTapsTheChannel() {
        Intent intent = ReusingActivityHelper.builder(App.get()).setFragment(AboutUs.class, null).build();
        ReusingActivity activity = Robolectric.buildActivity(ReusingActivity.class, intent).setup().get();

        TextView version = activity.findViewById(R.id.tv_version);
        assertEquals(SystemUtil.getVersionName(), version.getText().toString());
        TextView vendor = activity.findViewById(R.id.vendor);
        // Seven taps must not reveal the channel, which shows the reveal comes on exactly the
        // eighth.
        for (int i = 0; i < 7; i++) {
            version.performClick();
        }
        assertFalse(vendor.getText().toString().contains("huawei"));
        version.performClick();
        assertEquals("Vendor : huawei", vendor.getText().toString());

        // AboutUs is the only screen in the activity, so back finishes the whole activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
