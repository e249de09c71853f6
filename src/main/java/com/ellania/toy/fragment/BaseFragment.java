/*
 * Abstract base for the app's fragments: a subclass builds its view in initView, and onCreateView
 * keeps it as rootView and looks up the toolbar in it. The fragment registers itself on the
 * default EventBus in onCreate and unregisters in onDestroy, and reports page start and end to
 * Analytics on resume and pause. As a network listener, onResponse first dismisses the progress
 * dialog, then sends the result to onRequestSucceed or onRequestFailed. A full-screen loading
 * popup is shown on demand and hidden by a delayed handler message, and at most one progress
 * dialog is tracked at a time.
 */
package com.ellania.toy.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.ellania.toy.R;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.netapi.BaseApi;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.DialogUtils;
import com.ellania.toy.utils.LoadingAnimationPopup;
import com.ellania.toy.utils.LogCat;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.ViewUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment extends Fragment implements BaseApi.Listener<ToyResponse>, View.OnClickListener {
    public LogCat L = LogCat.createInstance(this);
    public View rootView;
    private ProgressDialog progressDialog;
    private PopupWindow popupWindow;
    public Toolbar toolbar;
    public Context mContext;
    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * creates the fragment; it acts only on the message code that showLoadingAnimation schedules,
     * hiding the loading popup as a timeout.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg != null && msg.what == 100000) {
                    hiddenLoadingAnimation();
                }
            } catch (Exception e) {
                // Even if handling the message fails, the popup is still asked to hide so it
                // cannot stay on screen.
                hiddenLoadingAnimation();
            }
        }
    };

    /**
     * Must return a non-null view: onCreateView calls findViewById on the result straight away.
     */
    public abstract View initView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        L.i("onCreateView");
        rootView = initView(inflater, container, savedInstanceState);
        // Stays null when the layout has no view with the toolbar id.
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Holds the host activity from onCreate on, so it is null before that point.
        mContext = getActivity();
        // EventBus rejects a subscriber class with no @Subscribe method, so the catch-all
        // onMainThread below keeps this registration valid for every subclass.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Clears sticky events for all subscribers on the default bus, not only those aimed at
        // this fragment.
        EventBus.getDefault().removeAllStickyEvents();
        // Hides the loading popup so it does not outlive the fragment.
        hiddenLoadingAnimation();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        L.i("onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        L.i("onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The simple class name is the page key, matching the onPageStart call in onResume.
        Analytics.onPageEnd(getClass().getSimpleName());
        L.i("onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onPageStart(getClass().getSimpleName());
        L.i("onResume");
    }

    protected void finish() {
        finish(Activity.RESULT_CANCELED, null);
    }

    protected void finish(int resultCode) {
        finish(resultCode, null);
    }

    /**
     * Does nothing once the fragment is detached; with null data the one-argument setResult is
     * used.
     */
    public void finish(int resultCode, Intent data) {
        if (getActivity() != null) {
            if (data == null) {
                getActivity().setResult(resultCode);
            } else {
                getActivity().setResult(resultCode, data);
            }
            getActivity().finish();
        }
    }

    /**
     * A resource argument of 0 hides that item. For example, setToolbar("", R.drawable.x, 0, 0, 0)
     * shows the app name as title and the left icon, and hides both right icons and the right
     * text. If any of the five views is missing, nothing is changed, including click listeners.
     * The title must not be null, since isEmpty is called on it.
     */
    protected void setToolbar(String title,
            int leftRes,
            int rightPos1,
            int rightPos2,
            int rightTextRes) {
        ImageView left = (ImageView) rootView.findViewById(R.id.left);
        TextView titleTextView = (TextView) rootView.findViewById(R.id.title);
        ImageView right_image_01 = (ImageView) rootView.findViewById(R.id.right01);
        ImageView right_image_02 = (ImageView) rootView.findViewById(R.id.right02);
        TextView right_text = (TextView) rootView.findViewById(R.id.right);
        if (left != null && titleTextView != null && right_image_01 != null
                && right_image_02 != null && right_text != null) {
            if (title.isEmpty()) {
                titleTextView.setText(R.string.app_name);
            } else {
                titleTextView.setText(title);
            }
            if (rightTextRes == 0) {
                right_text.setVisibility(View.GONE);
            } else {
                right_text.setVisibility(View.VISIBLE);
                right_text.setText(rightTextRes);
            }
            if (leftRes != 0) {
                left.setVisibility(View.VISIBLE);
                left.setImageResource(leftRes);
            } else {
                left.setVisibility(View.GONE);
            }
            if (rightPos1 != 0) {
                right_image_01.setVisibility(View.VISIBLE);
                right_image_01.setImageResource(rightPos1);
            } else {
                right_image_01.setVisibility(View.GONE);
            }
            if (rightPos2 != 0) {
                right_image_02.setVisibility(View.VISIBLE);
                right_image_02.setImageResource(rightPos2);
            } else {
                right_image_02.setVisibility(View.GONE);
            }
            // Routes clicks on all five toolbar items to this fragment's onClick, where subclasses
            // can handle the items the base class ignores.
            ViewUtil.setChildOnClickListener(rootView,
                    new int[] {
                            R.id.left,
                            R.id.title,
                            R.id.right,
                            R.id.right01,
                            R.id.right02,
                    },
                    this);
        }
    }

    /** The older screens' toolbar call: title, left icon and one right icon. */
    protected void setCustomActionBar(String title, int leftRes, int rightRes) {
        setToolbar(title, leftRes, rightRes, 0, 0);
    }

    /** The older screens' toolbar call: title, left icon and a right text. */
    protected void setCustomActionBarText(String title, int leftRes, int rightTextRes) {
        setToolbar(title, leftRes, 0, 0, rightTextRes);
    }

    @Override
    public void onClick(View v) {
        // Only the left item is handled here: it hides the keyboard and finishes the activity as
        // cancelled.
        switch (v.getId()) {
            case R.id.left:
                ViewUtil.hideKeyboard(v);
                finish();
                break;
        }
    }

    /**
     * Receives every event type posted to the default bus, on the main thread; the empty body does
     * nothing until a subclass overrides it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThread(Object object) {

    }

    /**
     * The popup is created once with the current activity and reused. Showing is posted to the
     * decor view so it runs on the UI thread after the window can host it. Each show restarts a
     * 5000 ms timeout that hides the popup.
     */
    public void showLoadingAnimation() {
        try {
            if (popupWindow == null) {
                //保证构造器的Context是当前Activity
                popupWindow = new LoadingAnimationPopup(getActivity());
            }
            if (popupWindow != null && !popupWindow.isShowing()) {
                View popupWindowView = getActivity().getWindow().getDecorView().getRootView();
                popupWindowView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            popupWindow.setClippingEnabled(false);
                            popupWindow.setBackgroundDrawable(
                                    new ColorDrawable(16777215));
                            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                            popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                            popupWindow.setTouchable(true);
                            popupWindow.setOutsideTouchable(true);
                            popupWindow.setClippingEnabled(false);
                            // offset by the status bar and toolbar height
                            popupWindow.showAtLocation(getActivity().getWindow()
                                            .getDecorView()
                                            .getRootView(),
                                    Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL,
                                    0,
                                    ViewUtil.getStatusBarHeight(getActivity())
                                            + (int) ResUtil.getDimen(R.dimen.toolbar_hight));
                            if (handler != null) {
                                // Drops any earlier pending timeout, so repeated calls restart the
                                // five-second window instead of hiding early.
                                handler.removeCallbacksAndMessages(null);
                                handler.sendEmptyMessageDelayed(100000,
                                        5000L);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Covers failures before the post, such as the fragment having no activity.
            hiddenLoadingAnimation();
        }
    }

    /**
     * The reference is cleared only when the popup was showing, so the next show builds a new
     * popup for the current activity; a popup created but never shown stays cached.
     */
    public void hiddenLoadingAnimation() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Asks the window to keep the soft keyboard hidden when it is first shown.
     */
    protected void hideKeyboardAtStart() {
        if (getActivity() != null && getActivity().getWindow() != null) {
            getActivity().getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    /**
     * A null response toasts a server error and calls neither hook; code 0 counts as success and
     * any other code as failure.
     */
    @Override
    public void onResponse(final Request<ToyResponse> request, final ToyResponse data) {
        dismissProgressDialog();
        if (data == null) {
            ToastUtil.toast(this, R.string.server_error);
        } else if (data.code == 0) {
            onRequestSucceed(request, data);
        } else {
            onRequestFailed(request, data);
        }
    }

    /**
     * Empty by default; subclasses override it to consume successful results.
     */
    public void onRequestSucceed(final Request<ToyResponse> request, final ToyResponse data) {
    }

    /**
     * By default the error code is handed to ToyResponse for app-wide handling.
     */
    public void onRequestFailed(final Request<ToyResponse> request, final ToyResponse data) {
        ToyResponse.handleErrorCode(getActivity(), data);
    }

    @Override
    public void onError(Request<ToyResponse> request, DescribableException error) {
        dismissProgressDialog();
        ToastUtil.toastError(this, error.getMessage());
    }

    /**
     * Every showProgress overload ends in the four-argument version, with resource ids resolved to
     * strings first.
     */
    protected Dialog showProgress(final String title, int message) {
        return showProgress(title, ResUtil.getString(message), null);
    }

    public Dialog showProgress(final String title, final String message) {
        return showProgress(title, message, null);
    }

    protected Dialog showProgress(final String title,
            int message,
            DialogInterface.OnCancelListener cancelListener) {
        return showProgress(title, ResUtil.getString(message), cancelListener);
    }

    protected Dialog showProgress(final String title,
            final String message,
            DialogInterface.OnCancelListener cancelListener) {
        // Any dialog already tracked is dismissed first, so only one progress dialog is held at a
        // time.
        dismissProgressDialog();
        progressDialog = DialogUtils.showProgressDialog(getActivity(), title, message);
        // Without a listener, whether the dialog can be cancelled is left to DialogUtils.
        if (cancelListener != null) {
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(cancelListener);
        }
        return progressDialog;
    }

    /**
     * The finally block always clears the field, even when dismiss throws; an
     * IllegalArgumentException from dismiss is ignored and other exceptions are only logged.
     */
    public void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (IllegalArgumentException iae) {
            // ignore
        } catch (Exception e) {
            L.e(e);
        } finally {
            progressDialog = null;
        }
    }

    /**
     * Shown against the host activity, so it needs the fragment to be attached.
     */
    protected AlertDialog showConfirmDialog(CharSequence title,
            CharSequence message,
            DialogUtils.ConfirmCallback callback) {
        return DialogUtils.showConfirm(getActivity(), title, message, callback);
    }
}
