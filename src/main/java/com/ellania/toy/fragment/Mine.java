/*
 * Builds the account screen. On view creation it inflates the layout, routes clicks from a fixed
 * set of child views to onClick, and starts two requests through one lazily created UserApi: the
 * profile, which fills avatar, name, balance, deposit and baby info, and the notice counts, which
 * set the toolbar message icon, the coupon dot and the expiring-coupon hint. Both counts are kept
 * in fields for the analytics events sent from onClick. Screens that can change the account are
 * opened for result with code 1900 or 1909, and onActivityResult reloads both requests.
 * Pull-to-refresh also reloads both, while a ChargeBalanceSucceed event reloads only the profile.
 * onDestroyView cancels outstanding requests on each API object that exists.
 */
package com.ellania.toy.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.ellania.toy.R;
import com.ellania.toy.eventbus.ChargeBalanceSucceed;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.helper.GsonHelper;
import com.ellania.toy.helper.ImageHelper;
import com.ellania.toy.helper.OpenChatHelper;
import com.ellania.toy.model.NoticeBean;
import com.ellania.toy.model.ProfileInfo;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.netapi.CouponApi;
import com.ellania.toy.netapi.MsgApi;
import com.ellania.toy.netapi.UserApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.NavHelper;
import com.ellania.toy.utils.NumberConvertUtils;
import com.ellania.toy.utils.Pref;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.SystemUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.UserUtil;
import com.ellania.toy.utils.ViewUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Mine extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private View parent;
    private SwipeRefreshLayout refreshLayout;
    private ImageView couponNotify;
    private TextView couponHint;
    /**
     * New-message count from the last successful notice response, 0 before one arrives; it picks
     * the red-dot toolbar icon and the analytics state of the message-center click.
     */
    private int messageCount;
    /**
     * New-coupon count from the last successful notice response; it is only ever set there, so
     * while logged out it keeps the last fetched value, or 0 if none was fetched.
     */
    private int couponCount;
    /**
     * Created on first use by getUserProfile or showNotify and shared by both, so the single
     * cancelAll in onDestroyView stops both kinds of request.
     */
    private UserApi userapi;
    private CouponApi couponApi;
    private MsgApi msgApi;

    /**
     * Last parsed profile; it stays null until the first profile request succeeds, which is why
     * the balance click falls back to "0" for its analytics value.
     */
    private ProfileInfo profileInfo;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the returned view is handed back to the fragment
        // framework, which attaches it.
        parent = inflater.inflate(R.layout.mine, container, false);
        couponNotify = (ImageView) parent.findViewById(R.id.coupon_notify);
        couponHint = (TextView)parent.findViewById(R.id.coupon_hint);
        refreshLayout = (SwipeRefreshLayout) parent.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeResources(R.color.font_orange);
        // A swipe calls onRefresh, which reruns the login check and the notice request.
        refreshLayout.setOnRefreshListener(this);
        // Each listed view sends its clicks to onClick, which branches on the view id.
        ViewUtil.setChildOnClickListener(parent, new int[]{R.id.user_profile
                , R.id.user_not_login, R.id.deposit, R.id.coupon, R.id.mWantList
                , R.id.remaining_balance, R.id.address, R.id.contact_us
                , R.id.share, R.id.faq, R.id.setting, R.id.deposit_layout}, this);
        // The hint comes from preferences with an empty default, so it stays blank until something
        // has stored a "shareHint" value.
        ViewUtil.setTextView(parent, R.id.share_hint, Pref.get().getString("shareHint", ""));
        // The profile load runs before the notice load; each checks login status on its own.
        initProfile();
        showNotify();
        return parent;
    }

    private void initProfile() {
        if (UserUtil.getLoginStatus()) {
            getUserProfile();
        } else {
            showNoLogin();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void getUserProfile() {
        if (userapi == null) {
            userapi = new UserApi();
        }
        // setRefreshing(false) stops the swipe spinner at once, which leaves the loading animation
        // as the only progress indicator while the request runs.
        showLoadingAnimation();
        refreshLayout.setRefreshing(false);
        userapi.profile(new ToyNetResponseListener() {
            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse result) {
                super.onRequestSucceed(request, result);
                profileInfo = GsonHelper.fromJson(result.data, ProfileInfo.class);
                // The numeric uid is turned into a string by concatenating it with an empty
                // string.
                UserUtil.saveProfile(profileInfo.nickname, profileInfo.avatar
                        , profileInfo.redeemDescription, profileInfo.chargeDescription, profileInfo.uid + "");
                // This flag is what the remaining_balance click reads through getHasInBalance to
                // choose between BalanceDetail and BalanceOption.
                if (profileInfo.balanceUsed) {
                    UserUtil.setHasInBalacne();
                }
                ImageView avatar = (ImageView) parent.findViewById(R.id.avatar);
                ImageHelper.requestCircleImage(avatar, profileInfo.avatar, R.mipmap.morentouxiang);
                ViewUtil.setTextView(parent, R.id.name, profileInfo.nickname);
                ViewUtil.setTextView(parent, R.id.balance, NumberConvertUtils.formatDouble(profileInfo.userBalance));
                // A balance of 0 or less hides the amount view and shows the text view instead;
                // for example, 0.0 shows balance_text and 12.5 shows balance_money.
                if (profileInfo.userBalance <= 0) {
                    ViewUtil.goneView(parent.findViewById(R.id.balance_money), false);
                    ViewUtil.showView(parent.findViewById(R.id.balance_text), false);
                } else {
                    ViewUtil.showView(parent.findViewById(R.id.balance_money), false);
                    ViewUtil.goneView(parent.findViewById(R.id.balance_text), false);
                }
                ViewUtil.setTextView(parent, R.id.deposit_money, NumberConvertUtils.formatDouble(profileInfo.allDepositBalance));
                // With no baby entries the label shows the not-complete string in its own color.
                // Otherwise it shows the first entry's age and sex joined by a space.
                if (profileInfo.babys == null || profileInfo.babys.size() <= 0) {
                    ViewUtil.setTextView(parent, R.id.baby_message, ResUtil.getString(R.string.not_complete));
                    ViewUtil.setTextViewTextColor(parent, R.id.baby_message, ResUtil.getColor(R.color.not_complete_color));
                } else {
                    ViewUtil.setTextView(parent, R.id.baby_message, profileInfo.babys.get(0).ageStr + " " + profileInfo.babys.get(0).sexStr);
                    ViewUtil.setTextViewTextColor(parent, R.id.baby_message, ResUtil.getColor(R.color.mine_nickname_color));
                }
                hiddenLoadingAnimation();
            }

            @Override
            public void onRequestFailed(Request<ToyResponse> request, ToyResponse result) {
                // A failure is handled only while a cookie is stored: base handling runs, both
                // balance views are hidden, and the loading animation is removed.
                if (!TextUtils.isEmpty(UserUtil.getCookie())) {
                    super.onRequestFailed(request, result);
                    ViewUtil.goneView(parent.findViewById(R.id.balance_money), false);
                    ViewUtil.goneView(parent.findViewById(R.id.balance_text), false);
                    hiddenLoadingAnimation();
                }
            }

            @Override
            public void onError(Request<ToyResponse> request, DescribableException error) {
                super.onError(request, error);
                // Unlike onRequestFailed, base error handling always runs here; only the view
                // cleanup depends on a stored cookie.
                if (!TextUtils.isEmpty(UserUtil.getCookie())) {
                    ViewUtil.goneView(parent.findViewById(R.id.balance_money), false);
                    ViewUtil.goneView(parent.findViewById(R.id.balance_text), false);
                    hiddenLoadingAnimation();
                }
            }
        });
    }

    /**
     * Logged-out state: the login prompt replaces the profile block and the swipe spinner is
     * stopped, with no request sent.
     */
    private void showNoLogin() {
        ViewUtil.showView(parent.findViewById(R.id.user_not_login), false);
        ViewUtil.goneView(parent.findViewById(R.id.user_profile), false);
        refreshLayout.setRefreshing(false);

    }

    private void showNotify() {
        // While logged out no notice request is sent and the coupon dot is hidden; the toolbar
        // keeps whatever icon it already shows.
        if (!UserUtil.getLoginStatus()) {
            ViewUtil.goneView(couponNotify, false);
        } else {
            if (userapi == null) {
                userapi = new UserApi();
            }
            userapi.getNotice(new ToyNetResponseListener() {
                @Override
                public void onRequestSucceed(Request<ToyResponse> request, ToyResponse result) {
                    super.onRequestSucceed(request, result);
                    NoticeBean noticeBean = GsonHelper.fromJson(result.data, NoticeBean.class);
                    messageCount = noticeBean.getCountNewMsg();
                    couponCount = noticeBean.getCountNewCoupon();
                    // A positive count of coupons about to expire is shown as that number followed
                    // by a fixed text, for example 3 gives "3" plus the text; otherwise the hint
                    // is removed from the layout.
                    if (noticeBean.getWillExpiredNum() > 0) {
                        couponHint.setVisibility(View.VISIBLE);
                        couponHint.setText(noticeBean.getWillExpiredNum() + "张优惠券即将过期");
                    } else {
                        couponHint.setVisibility(View.GONE);
                    }
                    // The message-center icon switches to the red-dot variant only when there are
                    // new messages.
                    if (messageCount > 0) {
                        setToolbar(ResUtil.getString(R.string.mine), 0, R.mipmap.xiaoxizhongxin_red_point, 0, 0);
                    } else {
                        setToolbar(ResUtil.getString(R.string.mine), 0, R.mipmap.xiaoxizhongxin, 0, 0);
                    }
                    // The dot is shown when there are new coupons or expiring coupons. The current
                    // visibility is checked first, so show or hide runs only when the state
                    // actually changes.
                    if (couponCount > 0 || noticeBean.getCountWillExpiredCoupon() > 0) {
                        if (couponNotify.getVisibility() != View.VISIBLE) {
                            ViewUtil.showView(couponNotify, false);
                        }
                    } else {
                        if (couponNotify.getVisibility() != View.GONE) {
                            ViewUtil.goneView(couponNotify, false);
                        }

                    }
                }

                @Override
                public void onRequestFailed(Request<ToyResponse> request, ToyResponse result) {
                    super.onRequestFailed(request, result);
                    // A request that reaches the server but fails shows the server's message as a
                    // toast.
                    ToastUtil.toast(result.msg);
                }

                @Override
                public void onError(Request<ToyResponse> request, DescribableException error) {
                    super.onError(request, error);
                    L.e(error.error);
                }
            });
        }
    }

    // 1900: returned from login or deposit, 1909: returned from profile editing
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1900 reloads only on RESULT_OK, and first swaps the login prompt for the profile
        // block. Code 1909 reloads whatever the result code. Any other code goes to the base
        // class.
        switch (requestCode) {
            case 1900:
                if (resultCode == Activity.RESULT_OK) {
                    ViewUtil.goneView(parent.findViewById(R.id.user_not_login), false);
                    ViewUtil.showView(parent.findViewById(R.id.user_profile), false);
                    getUserProfile();
                    showNotify();
                }
                break;
            case 1909:
                getUserProfile();
                showNotify();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // The network check comes before the id switch, so while offline every click, including
        // contact, FAQ and settings, only shows the no-network toast.
        if (!SystemUtil.isNetworkAvailable()) {
            ToastUtil.toast(v.getContext(), ResUtil.getString(R.string.no_network));
        } else {
            switch (v.getId()) {
                case R.id.user_not_login:
                    Analytics.onEvent(getActivity(), "main_enter_profile", new StrPair("account_state", "login"));
                    // Login is opened with code 1900, so a successful login reloads this screen
                    // through onActivityResult.
                    startActivityForResult(ReusingActivityHelper.builder(this).setFragment(Login.class, null).build(), 1900);
                    break;
                case R.id.user_profile:
                    // The analytics state reports whether the profile is complete; the editor is
                    // opened with code 1909 so the screen reloads on return.
                    if (UserUtil.isComplete()) {
                        Analytics.onEvent(getActivity(), "pro_modify_information", new StrPair("state", "complete"));
                    } else {
                        Analytics.onEvent(getActivity(), "pro_modify_information", new StrPair("state", "not_complete"));
                    }
                    Bundle bundle = new Bundle();
                    bundle.putInt("editProfile", 4);
                    startActivityForResult(ReusingActivityHelper.builder(this).setFragment(Profile.class, bundle).build(), 1909);
                    break;
                // Message-center icon: the toolbar is reset to the plain icon before Notify opens,
                // which clears the red dot until the next notice response. Logged-out users are
                // sent to Login instead.
                case R.id.right01:
                    if (UserUtil.getLoginStatus()) {
                        if (messageCount > 0) {
                            Analytics.onEvent(getActivity(), "pro_click_message_center", new StrPair("state", "new_message"));
                        } else {
                            Analytics.onEvent(getActivity(), "pro_click_message_center", new StrPair("state", "normal"));
                        }
                        setToolbar(ResUtil.getString(R.string.mine), 0, R.mipmap.xiaoxizhongxin, 0, 0);
                        startActivity(ReusingActivityHelper.builder(this).setFragment(Notify.class, null).build());
                    } else {
                        startActivityForResult(ReusingActivityHelper.builder(this).setFragment(Login.class, null).build(), 1900);
                    }
                    break;
                // Both the logged-in and logged-out branches log couponCount; the state value is
                // "new_coupon" whenever that count is positive.
                case R.id.coupon:
                    if (UserUtil.getLoginStatus()) {
                        if (couponCount > 0) {
                            Analytics.onEvent(getActivity(), "pro_click_coupon", new StrPair("state", "new_coupon"), new StrPair("login_status", "login"), new StrPair("coupon_number", couponCount));
                        } else {
                            Analytics.onEvent(getActivity(), "pro_click_coupon", new StrPair("state", "normal"), new StrPair("login_status", "login"), new StrPair("coupon_number", couponCount));
                        }
                        // The dot is hidden locally before the list opens; the next showNotify
                        // call works it out again from the server counts.
                        ViewUtil.goneView(couponNotify, false);
                        startActivity(ReusingActivityHelper.builder(this).setFragment(CouponList.class, null).build());
                    } else {
                        if (couponCount > 0) {
                            Analytics.onEvent(getActivity(), "pro_click_coupon", new StrPair("state", "new_coupon"), new StrPair("login_status", "logout"), new StrPair("coupon_number", couponCount));
                        } else {
                            Analytics.onEvent(getActivity(), "pro_click_coupon", new StrPair("state", "normal"), new StrPair("login_status", "logout"), new StrPair("coupon_number", couponCount));
                        }
                        startActivityForResult(ReusingActivityHelper.builder(this).setFragment(Login.class, null).build(), 1900);
                    }
                    break;
                case R.id.mWantList:
                    if (!SystemUtil.isNetworkAvailable()) {
                        ToastUtil.toast(this, ResUtil.getString(R.string.no_network));
                    } else {
                        Analytics.onEvent(getActivity(), "main_click_my_want_list", new StrPair("account_state", UserUtil.getLoginStatus() ? "login" : "logout"));
                        startActivity(ReusingActivityHelper.builder(this).setFragment(WantList.class, null).build());
                    }
                    break;
                case R.id.remaining_balance:
                    if (UserUtil.getLoginStatus()) {
                        // The flag saved from the profile decides which screen opens:
                        // BalanceDetail if set, otherwise BalanceOption with
                        // order_pay_open_balance_charge set to true.
                        if (UserUtil.getHasInBalance()) {
                            startActivity(ReusingActivityHelper.builder(this).setFragment(BalanceDetail.class, null).build());
                            Analytics.onEvent(mContext, "pro_click_balance", new StrPair("balance_money", profileInfo != null ? NumberConvertUtils.formatDouble(profileInfo.userBalance) : "0"), new StrPair("login_status", "login"));
                        } else {
                            Bundle bundle2 = new Bundle();
                            bundle2.putBoolean("order_pay_open_balance_charge", true);
                            startActivity(ReusingActivityHelper.builder(this).setFragment(BalanceOption.class, bundle2).build());
                        }
                        Analytics.onEvent(mContext, "pro_click_balance", new StrPair("balance_money", profileInfo != null ? NumberConvertUtils.formatDouble(profileInfo.userBalance) : "0"), new StrPair("login_status", "login"));
                    } else {
                        Analytics.onEvent(mContext, "pro_click_balance", new StrPair("login_status", "logout"));
                        startActivityForResult(ReusingActivityHelper.builder(this).setFragment(Login.class, null).build(), 1900);
                    }
                    break;
                case R.id.deposit_layout:
                    if (UserUtil.getLoginStatus()) {
                        // Deposit is opened with code 1900, so returning with RESULT_OK reloads
                        // the profile and notices the same way a login does.
                        startActivityForResult(ReusingActivityHelper.builder(this).setFragment(Deposit.class, null).build(), 1900);
                    } else {
                        startActivityForResult(ReusingActivityHelper.builder(this).setFragment(Login.class, null).build(), 1900);
                    }
                    break;
                case R.id.share:
                    if (UserUtil.getLoginStatus()) {
                        Analytics.onEvent(getActivity(), "pro_click_share");
                        startActivity(ReusingActivityHelper.builder(this).setFragment(Invitation.class, null).build());
                    } else {
                        startActivityForResult(ReusingActivityHelper.builder(this).setFragment(Login.class, null).build(), 1900);
                    }
                    break;
                case R.id.address:
                    if (UserUtil.getLoginStatus()) {
                        Analytics.onEvent(getActivity(), "pro_click_address");
                        Bundle bundle2 = new Bundle();
                        bundle2.putInt("from", 1943);
                        startActivity(ReusingActivityHelper.builder(this).setFragment(AddressList.class, bundle2).build());
                    } else {
                        startActivityForResult(ReusingActivityHelper.builder(this).setFragment(Login.class, null).build(), 1900);
                    }
                    break;
                // Contacting support needs no login; the permission result it may trigger comes
                // back through onRequestPermissionsResult with code 2.
                case R.id.contact_us:
                    OpenChatHelper.contactUs(this);
                    break;
                case R.id.faq:
                    Analytics.onEvent(getActivity(), "pro_click_FAQ");
                    NavHelper.openWeb(getActivity(), ResUtil.getString(R.string.faq), "https://www.kidstore.example/faq.html");
                    break;
                case R.id.setting:
                    Analytics.onEvent(getActivity(), "pro_click_setting");
                    startActivity(ReusingActivityHelper.builder(this).setFragment(Settings.class, null).build());
                    break;
                // This id is consumed without any action, so it never reaches the base class
                // handler in the default branch.
                case R.id.left:
                    break;
                // Ids not matched above, such as views wired by the base class, are passed to the
                // base handler.
                default:
                    super.onClick(v);
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 2 is forwarded to the chat helper; results for any other code are
        // ignored here.
        switch (requestCode) {
            case 2:
                OpenChatHelper.handleRequestPermissionsResult(this, permissions, grantResults);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The screen starts with the plain message icon; a later notice response may replace it
        // with the red-dot variant.
        setToolbar(ResUtil.getString(R.string.mine), 0, R.mipmap.xiaoxizhongxin, 0, 0);
    }

    @Override
    public void onDestroyView() {
        // Pending requests are cancelled before the view is torn down, so their callbacks do not
        // run against this view once it is gone.
        if (couponApi != null) {
            couponApi.cancelAll();
        }
        if (msgApi != null) {
            msgApi.cancelAll();
        }
        if (userapi != null) {
            userapi.cancelAll();
        }
        super.onDestroyView();
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, where getUserProfile touches views.
     * Only the profile is reloaded, not the notice counts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(ChargeBalanceSucceed event) {
        getUserProfile();
    }

    @Override
    public void onRefresh() {
        initProfile();
        showNotify();
    }
}
