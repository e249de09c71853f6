/*
 * Shows a group-buy order's detail page in a WebView, with bottom action buttons built from the
 * same order's data. initView reads the order and group ids from the fragment arguments, loads the
 * web page built from them, and then requests the order through GroupApi. The parsed GroupBean is
 * handed to GroupButtonHandleUtils to configure the left and right buttons. When the arguments ask
 * for sharing, the right button is clicked in code once it is configured. A
 * GroupBuyCloseGroupOrderDetail event closes the screen.
 */
package com.ellania.toy.fragment;

import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.volley.Request;
import com.ellania.toy.R;
import com.ellania.toy.enumHome.GroupMBOrderStatus;
import com.ellania.toy.enumHome.GroupOrderStatus;
import com.ellania.toy.eventbus.GroupBuyCloseGroupOrderDetail;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.helper.GsonHelper;
import com.ellania.toy.model.GroupBean;
import com.ellania.toy.netapi.GroupApi;
import com.ellania.toy.netapi.request.ParamBuild;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.utils.GroupButtonHandleUtils;
import com.ellania.toy.utils.HandleLandPageUtils;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.ServerUtil;
import com.ellania.toy.utils.ToastUtil;


import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupOrderDetail extends BaseFragment {
    private View parent;
    /**
     * Built at field initialisation with this fragment; it configures btnRight and btnLeft only
     * after the order data arrives.
     */
    private GroupButtonHandleUtils groupbuttonUtils = new GroupButtonHandleUtils(this);
    private String mMBOrderId, mGroupId,mOrderId;
    /**
     * Stays false when there are no arguments, so the share click only happens when a caller asks
     * for it.
     */
    private boolean isShowShare = false;
    private TextView btnLeft, btnRight;
    private String url;
    private WebView mWebView;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent = inflater.inflate(R.layout.group_order_detail, container, false);

        // Without arguments the ids stay null rather than empty.
        if (null != getArguments()) {
            mMBOrderId = getArguments().getString("mbOrderId", "");
            mGroupId = getArguments().getString("groupId", "");
            mOrderId = getArguments().getString("orderId", "");
            isShowShare = getArguments().getBoolean("groupShowShare");
        }

        btnLeft = (TextView) parent.findViewById(R.id.btn_left);
        btnRight = (TextView) parent.findViewById(R.id.btn_right);

        mWebView = (WebView) parent.findViewById(R.id.webView);

        // The page URL uses mMBOrderId and mGroupId, so the arguments must be read before this
        // call.
        initWebView();

        initData();
        return parent;
    }

    private void initData() {

        GroupApi groupApi = new GroupApi();
        groupApi.orderDetail(mMBOrderId, new ToyNetResponseListener() {
            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestSucceed(request, data);

                // The whole data element is parsed as one GroupBean; a null result leaves the
                // buttons unconfigured.
                GroupBean groupBean = GsonHelper.fromJson(data.data, GroupBean.class);

                if (null != groupBean) {
                    // The orderDetail string tells the helper which screen is asking.
                    groupbuttonUtils.buildBottomButton(groupBean, btnRight, btnLeft, "orderDetail");
                    if (isShowShare) {
                        // performClick runs whatever listener the helper just set on btnRight, so
                        // it must come after buildBottomButton; clicking earlier would hit an
                        // unconfigured button.
                        btnRight.performClick();
                    }
                }
            }

            @Override
            public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                // Only the base handling runs on failure, so the buttons keep their layout
                // defaults.
                super.onRequestFailed(request, data);
            }

            @Override
            public void onError(Request<ToyResponse> request, DescribableException error) {
                super.onError(request, error);
            }
        });
    }


    //开团成功之后，再次进入订单详情显示分享
    private void showShare(GroupBean groupBean) {
        if (GroupOrderStatus.getGroupOrderStatus(groupBean.getGroupStatus()) == GroupOrderStatus.ORDERING &&
                GroupMBOrderStatus.getGroupMBOrderStatus(groupBean.getMbStatus()) == GroupMBOrderStatus.SUCCESS_DOWN_PAYMENT) {
            btnRight.performClick();
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Title only, with the back icon and no right-hand text or icons.
        setToolbar(ResUtil.getString(R.string.order_detail), R.drawable.back, 0, 0, 0);
    }

    private void initWebView() {
        // JavaScript may run and open windows without a user gesture, and LOAD_DEFAULT uses cached
        // copies when HTTP caching allows.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();  // Do not load pages with invalid certificates
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A load error shows the no-network toast and clears any loading animation.
                ToastUtil.toastError(mContext, R.string.no_network);
                hiddenLoadingAnimation();
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Uri decodes each query value itself, so escaped separators stay inside their
                // value. Returning true keeps the WebView from loading the URL itself, leaving it
                // to HandleLandPageUtils.
                return HandleLandPageUtils.handleWebForward(getActivity(), Uri.parse(url));
            }
        });

        // With mbOrderId m1 and groupId g2, the URL is the web address, then
        // /group/order/detail/page, then the common parameters, then &mbOrderId=m1&groupId=g2.
        url = ServerUtil.getWebAddress() + "/group/order/detail/page" + ParamBuild.getCommonUrlParam() + "&mbOrderId="
                + mMBOrderId + "&groupId=" + mGroupId;
        L.e(url);

        // The token header map is sent with this load only; later navigations go through
        // shouldOverrideUrlLoading instead.
        mWebView.loadUrl(url, ParamBuild.getTokenHeader());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeSelf(GroupBuyCloseGroupOrderDetail e){
        finish();
    }
}
