/*
 * Builds intents for ReusingActivity. builder chooses the starting context, setFragment stores the
 * fragment's class name and arguments under the keys ReusingActivity reads, and build returns the
 * intent for startActivity.
 */
package com.ellania.toy.reuse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Builds the intent that opens a fragment in {@link ReusingActivity}.
 */
public class ReusingActivityHelper {

    public static final String EXTRA_FRAGMENT = "reusing_fragment";
    public static final String EXTRA_ARGS = "reusing_args";

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public static Builder builder(Fragment fragment) {
        // The fragment's host activity becomes the context, so no new-task flag is added while the
        // fragment is attached.
        return new Builder(fragment.getActivity());
    }

    public static class Builder {
        private final Intent intent;

        private Builder(Context context) {
            intent = new Intent(context, ReusingActivity.class);
            if (!(context instanceof Activity)) {
                // Starting an activity from a context that is not an Activity, such as the
                // application, needs a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }

        public Builder setFragment(Class<? extends Fragment> fragment, Bundle args) {
            intent.putExtra(EXTRA_FRAGMENT, fragment.getName());
            // Null arguments leave the extra out, and the fragment is then created with null
            // arguments.
            if (args != null) {
                intent.putExtra(EXTRA_ARGS, args);
            }
            return this;
        }

        public Intent build() {
            // Every call returns the same intent, so a later setFragment call changes intents
            // already returned.
            return intent;
        }
    }
}
