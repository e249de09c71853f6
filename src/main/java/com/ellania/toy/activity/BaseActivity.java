/*
 * Base for the app's screens: each one reports its resume and pause to Analytics in pairs, gets
 * its own LogCat as L, and can fill the shared toolbar and close a progress dialog that its
 * subclass made.
 */
package com.ellania.toy.activity;

import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellania.toy.R;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.LogCat;
import com.ellania.toy.utils.ViewUtil;

public class BaseActivity extends AppCompatActivity {

    /**
     * Built with this activity when the field is set, so each screen has its own logger.
     */
    public LogCat L = LogCat.createInstance(this);
    protected ProgressDialog progressDialog;

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    /**
     * Fills the shared toolbar: a title and the icons of the left and the two right buttons;
     * an icon of 0 hides its button.
     */
    public void setCustomActionBarForDetail(String title, int leftRes, int right1Res, int right2Res) {
        ((TextView) findViewById(R.id.title)).setText(title);
        setActionIcon(R.id.left, leftRes);
        setActionIcon(R.id.right01, right1Res);
        setActionIcon(R.id.right02, right2Res);
    }

    private void setActionIcon(int id, int res) {
        ImageView view = (ImageView) findViewById(id);
        if (res == 0) {
            ViewUtil.goneView(view);
        } else {
            view.setImageResource(res);
            ViewUtil.showView(view);
        }
    }

    public void dismissProgressDialog() {
        // Subclasses create and own the dialog; nothing happens when none was made or it is
        // already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
