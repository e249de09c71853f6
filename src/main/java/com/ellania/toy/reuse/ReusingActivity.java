/*
 * A single generic activity that creates the fragment class named in its intent, passes it the
 * intent's argument bundle, and places it in R.id.container. ReusingActivityHelper builds the
 * matching intent with the same extra keys. A Back press is offered to the fragment first when it
 * implements onBackPressedCallback.
 */
package com.ellania.toy.reuse;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ellania.toy.R;
import com.ellania.toy.activity.BaseActivity;

/**
 * Hosts the one fragment that its intent names, with the intent's arguments.
 */
public class ReusingActivity extends BaseActivity {

    public interface onBackPressedCallback {
        /**
         * @return true when the fragment has handled Back itself
         */
        boolean onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reusing);
        // The fragment is added only on first creation. After recreation, the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            String name = getIntent().getStringExtra(ReusingActivityHelper.EXTRA_FRAGMENT);
            // The name must be a Fragment class name. The arguments are null when the helper was
            // given none.
            Fragment fragment = Fragment.instantiate(this, name, getIntent().getBundleExtra(ReusingActivityHelper.EXTRA_ARGS));
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // When the fragment returns true, Back is consumed and the activity stays. Otherwise the
        // default handling runs.
        if (fragment instanceof onBackPressedCallback && ((onBackPressedCallback) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
