package com.ellania.toy.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ellania.toy.R;

public class LoadingAnimationPopup extends PopupWindow {

    /**
     * Shared by all callers and built from the activity passed in; it is rebuilt once the activity
     * it was built from is finishing, otherwise later activity arguments are ignored.
     */
    private static LoadingAnimationPopup popupWindow;

    public static synchronized LoadingAnimationPopup getInstance(Activity activity) {
        if (popupWindow == null || (popupWindow.getContentView().getContext() instanceof Activity
                && ((Activity) popupWindow.getContentView().getContext()).isFinishing())) {
            popupWindow = new LoadingAnimationPopup(activity);
        }
        return popupWindow;
    }

    public LoadingAnimationPopup(Activity activity) {
        // Fills the window in both directions and is created non-focusable.
        super(activity.getLayoutInflater().inflate(R.layout.loading_dialog_layout, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        RelativeLayout dialog_view = (RelativeLayout) getContentView().findViewById(R.id.dialog_view);
        dialog_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the shared instance, and does nothing if no popup was made through
                // getInstance.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
    }
}
