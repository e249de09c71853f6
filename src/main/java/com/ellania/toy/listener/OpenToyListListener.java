/*
 * Reusable click handler that opens the OptionalToyList fragment screen.
 */
package com.ellania.toy.listener;

import android.view.View;

import com.ellania.toy.fragment.OptionalToyList;
import com.ellania.toy.reuse.ReusingActivityHelper;

/**
 * Opens the toy list (where a coupon can be used) from the tapped view.
 */
public class OpenToyListListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        // Builds the intent with the tapped view's own context and passes null as the fragment
        // arguments.
        v.getContext().startActivity(ReusingActivityHelper.builder(v.getContext()).setFragment(OptionalToyList.class, null).build());
    }
}
