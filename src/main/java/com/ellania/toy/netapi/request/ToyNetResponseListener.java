/*
 * Handles the outcome of a request in one place. A null reply or a transport error becomes an
 * error toast through onError. A reply with code 0 goes to onRequestSucceed, and any other code
 * goes to onRequestFailed, which hands it to ToyResponse.handleErrorCode. Subclasses override
 * onRequestSucceed and, if needed, the failure hooks. After every reply, the progress dialog of
 * the attached fragment or activity is dismissed.
 */
package com.ellania.toy.netapi.request;

import com.android.volley.Request;
import com.ellania.toy.R;
import com.ellania.toy.activity.BaseActivity;
import com.ellania.toy.application.App;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.fragment.BaseFragment;
import com.ellania.toy.netapi.BaseApi;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.ToastUtil;

/**
 * 对请求返回的数据进行统一处理。<br>
 * 主要是错误码的提示
 */
public class ToyNetResponseListener implements BaseApi.Listener<ToyResponse> {
    /**
     * The fragment and activity are the targets for error toasts and for dismissing the progress
     * dialog. When neither is set, onError shows no toast.
     */
    private BaseFragment fragment;
    private BaseActivity activity;

    public ToyNetResponseListener() {
        super();
    }

    public ToyNetResponseListener(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResponse(Request<ToyResponse> request, ToyResponse data) {
        try {
            if (data == null) {
                // A null body is reported through onError as a server error with code 0, the same
                // path a network failure takes.
                onError(request, new DescribableException(0, ResUtil.getString(R.string.server_error)));
            } else {
                if (data.code == 0) {
                    onRequestSucceed(request, data);
                } else {
                    onRequestFailed(request, data);
                }
            }
        } finally {
            dismissDialog();
        }
    }

    public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
    }

    /**
     * Overrides should call super to keep the error toast and the logout on code 106.
     */
    public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
        dismissDialog();
        // The application context is used, so the toast and the logout do not depend on a fragment
        // or activity being attached.
        ToyResponse.handleErrorCode(App.get(), data);
    }

    @Override
    public void onError(Request<ToyResponse> request, DescribableException error) {
        if (fragment != null) {
            ToastUtil.toastError(fragment, error.getMessage());
        } else if (activity != null) {
            ToastUtil.toastError(activity, error.getMessage());
        }
        dismissDialog();
    }

    /**
     * May run twice for one response, from onRequestFailed or onError and again from the finally
     * block, so repeated dismissal must be harmless.
     */
    private void dismissDialog() {

        if (activity != null) {
            activity.dismissProgressDialog();
        }
        if (fragment != null) {
            fragment.dismissProgressDialog();
        }
    }

}
