/*
 * Shows one toy's detail page and the actions for renting, adding to a cart or reserving it.
 * initView reads the arguments, sizes the header carousel and calls loadData, which loads the
 * toy's HTML abstract into a WebView and requests the toy's data from ToyApi in parallel. Two
 * flags, isPageLoaded and isWebViewLoaded, record which load has finished; whichever finishes
 * second hides the loading animation and starts the automatic carousel. The parsed Toy and
 * mStockNum decide what the bottom buttons do: with stock they add to the server cart, rent now or
 * hand the toy back to the caller, and with zero stock they send a reservation request through
 * UserApi. Failed cart requests open confirm dialogs chosen by the server response code, and
 * onDestroyView cancels the cart, toy and user requests and stops the carousel's scheduler.
 */
package com.ellania.toy.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.JsonObject;
import com.ellania.toy.R;
import com.ellania.toy.activity.FullImageActivity;
import com.ellania.toy.activity.VideoActivity;
import com.ellania.toy.adapter.ImagePagerAdapter;
import com.ellania.toy.customview.CountDownTimerView;
import com.ellania.toy.customview.ImageScroller;
import com.ellania.toy.customview.InsideWebView;
import com.ellania.toy.customview.SwitchScrollView;
import com.ellania.toy.enumHome.RentUnitType;
import com.ellania.toy.enumHome.ToyHeaderType;
import com.ellania.toy.eventbus.LocalCartAddToy;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.helper.GsonHelper;
import com.ellania.toy.helper.ImageHelper;
import com.ellania.toy.helper.OpenChatHelper;
import com.ellania.toy.helper.ShareHelper;
import com.ellania.toy.listener.CyclicViewPagerChangeListener;
import com.ellania.toy.listener.ImagePagerOnItemClickListener;
import com.ellania.toy.model.CartInfo;
import com.ellania.toy.model.HeadersBean;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.model.Toy;
import com.ellania.toy.model.rentLimit;
import com.ellania.toy.netapi.CartApi;
import com.ellania.toy.netapi.OrderApi;
import com.ellania.toy.netapi.ToyApi;
import com.ellania.toy.netapi.UserApi;
import com.ellania.toy.netapi.request.ParamBuild;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.reuse.ReusingActivity;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.DataHandleUtil;
import com.ellania.toy.utils.DialogUtils;
import com.ellania.toy.utils.HandleLandPageUtils;
import com.ellania.toy.utils.NumberConvertUtils;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.ServerUtil;
import com.ellania.toy.utils.SystemUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.UserUtil;
import com.ellania.toy.utils.ViewUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * 玩具详情页
 */

public class ToyDetail extends BaseFragment implements ReusingActivity.onBackPressedCallback {
    /**
     * Passed to DataHandleUtil.setToyLable in initView, together with the toySize image and the
     * toy's special, recommend, hot and latest flags and its rent type.
     */
    private LinearLayout toyIconLayout;
    /**
     * Background, icon and text of the stock notice next to the price. initView gives all three
     * the out-of-stock look when stockNum is at most 0, the warning look when stock is positive
     * and stockText is non-empty, and hides them when stock is positive and stockText is empty.
     */
    private View storageBackground;
    private ImageView storageImage;
    private TextView storageContent;
    private ImageView toySize;
    /**
     * Shown only for special-price toys. initView sets it to the time left until toy.endTime and
     * turns its inner digit and unit views white at text size 20.
     */
    private CountDownTimerView countDownTimerView;
    private TextView countDownTimerContent;
    private LinearLayout limitedTimeSpecialLayout;
    private ImageView toyLoge;
    /**
     * initView enables this scroll container as its last step, once every field of the toy has
     * been shown.
     */
    private SwitchScrollView mScrollView;
    /**
     * Header carousel. adjustView sizes it, initView gives it mAdapter, and disappearLoadingLayout
     * starts the timed page changes once both loads have finished.
     */
    private ViewPager mImageViewPager;

    /**
     * initIndicate adds one ImageView per header to this layout. changeIndicateChecked repaints
     * the views only while their count equals mImgUrlList.size().
     */
    private LinearLayout mIndicatorLayout;
    /**
     * These four drawables are loaded on first use in initIndicate: a selected and an unselected
     * look for image headers, and the same pair for video headers.
     */
    private Drawable mImageNotSelectedDrawable;
    private Drawable mImageSelectedDrawable;
    private Drawable mVideoNotSelectedDrawable;
    private Drawable mVideoSelectedDrawable;
    /**
     * Built once, the first time initView receives a non-null header list, over mImgUrlList.
     */
    private ImagePagerAdapter mAdapter;
    /**
     * Resized with the same screen-width rule as the carousel.
     */
    private RelativeLayout toyDetailLayout;
    /**
     * Made visible only when the toy is out of stock, which is when depotName shows the depot with
     * its restocking text.
     */
    private LinearLayout linearLayout;
    /**
     * Shown when there is no network or the detail request fails or errors. Tapping its image
     * hides it again and repeats loadData.
     */
    private FrameLayout mNoNetworkLayout;
    /**
     * Screen width in pixels, read once in initView before adjustView uses it.
     */
    private int mScreenWidth;

    private InsideWebView mWebView;
    /**
     * Root view of the page. It stays INVISIBLE until the detail request succeeds or fails, or
     * loadData finds no network.
     */
    private View parent;
    private TextView mTitleView;
    private TextView mRentPriceView;
    private TextView mPriceView;
    private ImageView mCartImage;
    private TextView depotName;
    private TextView mSuitAgeView; // 适合年龄
    private TextView toyPlayNum;
    private TextView toyAge;
    private TextView mToysCountView;
    /**
     * Bottom button that add2Cart handles. Its label and colour switch between the add, choose,
     * reservation and booked states.
     */
    private TextView mBottomButton;
    /**
     * The rent-now button. initShoppingCart shows it only while mStockNum is above zero.
     */
    private TextView mBottonButtonNow;
    /**
     * Label of the add area. initView and initShoppingCart give it the same text and colour
     * changes as mBottomButton.
     */
    private TextView btnAddCart;
    /**
     * Toy id from the "id" argument, or -1 when the argument is absent. loadData sends it both in
     * the WebView URL and in the detail request.
     */
    private long mToyId;

    /**
     * Copied from toy.stockNum when the detail request succeeds, and 0 until then. bookToy and
     * add2Cart take the reservation path when it is exactly 0.
     */
    private int mStockNum;

    private Context mContext;
    private Resources mResources;

    /**
     * Fixed page address. loadData appends the common URL parameters, the toy id and the scene to
     * it.
     */
    private final String URL = ServerUtil.getWebAddress() + "/app/toy_detail.html";

    /**
     * Headers are appended here by initView. The same list is given to the adapter and to
     * FullImageActivity, and its size is the count that changeIndicateChecked expects.
     */
    private ArrayList<HeadersBean> mImgUrlList = new ArrayList<>();
    private UserApi userApi;

    private CartApi cartApi;
    private OrderApi orderApi;
    private ToyApi toyApi;

    /**
     * inRentToyList, pOrderId and reletToyList come from the arguments and are only passed on, in
     * the bundles for CreateOrder and ShoppingCart.
     */
    private ArrayList<Toy> inRentToyList;// 在租的玩具
    private String pOrderId;

    /**
     * Value of the "from" argument. When it is 1931, add2Cart returns the toy to the caller
     * instead of using the server cart. The values 1931 and 1932 also choose the original_page
     * value sent with analytics events.
     */
    private int mFrom;

    /**
     * Same list as toy.headers. initIndicate and changeIndicateChecked index it by page position,
     * so it must hold at least as many entries as there are indicators.
     */
    private List<HeadersBean> headers;

    /**
     * When true, the local-cart button replaces the cart button, and the detail success callback
     * skips initShoppingCart.
     */
    private boolean isExchange;

    /**
     * Null until the detail request succeeds. loadFinished keeps every click except back from
     * reaching code that reads it before then.
     */
    private Toy toy;

    /**
     * From the "fromCreateOrderActionNoCart" argument. It shows the local-cart button with the
     * add-cart label and sends its clicks to add2Cart.
     */
    private boolean createOrderNoCart;
    /**
     * When true, both the cart button and the local-cart button are hidden, whatever the other
     * modes choose.
     */
    private boolean hiddenTools;
    /**
     * From the "scene" argument, or 101 when absent. It is sent with the detail request, the
     * WebView URL and most reservation requests.
     */
    private int scene;
    private ArrayList<Toy> reletToyList;
    /**
     * Built from the toy's share fields when the detail request succeeds. The share click reaches
     * it only after loadFinished is set, which happens earlier in that same callback.
     */
    private ShareHelper helper;
    /**
     * Concatenation of the toy's flag names, for example "hotrecommend" for a hot, recommended
     * toy. An empty value is reported to analytics as "normal".
     */
    private String attribute;
    /**
     * Set at the start of initView(Toy). Until then onClick ignores everything except the back
     * button.
     */
    private boolean loadFinished;
    /**
     * The two values doSwipe takes. initView picks ENABLE_SWIPE_SWITCH only for more than one
     * header, and disappearLoadingLayout starts the carousel only on that value.
     */
    private static final int DISABLE_SWIPE_SWITCH = 0;
    private static final int ENABLE_SWIPE_SWITCH = 100;
    private int doSwipe;
    private Random random = new Random();
    /**
     * Created in initExecutorService on the thread that calls it. It receives the executor's
     * messages, so the page change itself happens on that thread's looper rather than on the
     * executor thread.
     */
    private Handler scrollHandler;
    /**
     * Non-null once the carousel has started. disappearLoadingLayout checks it so a second call
     * does not start another scheduler.
     */
    ScheduledExecutorService mExecutorService;
    /**
     * isWebViewLoaded is set by onPageFinished and isPageLoaded by the detail success callback.
     * disappearLoadingLayout acts only when both are true.
     */
    private boolean isWebViewLoaded;
    private boolean isPageLoaded;

    /**
     * Shared callback for the want (reservation) requests. It toasts the server message on success
     * or failure, and the exception text on error, after calling the superclass handler.
     */
    public ToyNetResponseListener listener = new ToyNetResponseListener() {
        @Override
        public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
            super.onRequestSucceed(request, data);
            ToastUtil.toast(data.msg);
        }

        @Override
        public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
            super.onRequestFailed(request, data);
            ToastUtil.toast(data.msg);
        }

        @Override
        public void onError(Request<ToyResponse> request, DescribableException error) {
            super.onError(request, error);
            ToastUtil.toast(error.toString());
        }
    };

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The loading animation starts before inflation. It is hidden by disappearLoadingLayout,
        // by the failure and error callbacks, or by a WebView error.
        showLoadingAnimation();
        hideKeyboardAtStart();

        parent = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_toydetail, container, false);
        parent.setVisibility(View.INVISIBLE);
        // mContext must be set before getScreenWidthAndHeight, which casts it to Activity to reach
        // the window manager.
        mContext = getActivity();
        mResources = mContext.getResources();
        getScreenWidthAndHeight();

        // Sends clicks on the four bottom-bar views to this fragment's onClick.
        ViewUtil.setChildOnClickListener(parent, new int[]{
                R.id.bottom_button, R.id.add_cart, R.id.bottom_button_now, R.id.add_local_cart
        }, this);

        mScrollView = (SwitchScrollView) parent.findViewById(R.id.container);

        mImageViewPager = (ViewPager) parent.findViewById(R.id.image_pager);
        toyDetailLayout = (RelativeLayout) parent.findViewById(R.id.toy_detail_layout);
        toyPlayNum = (TextView) parent.findViewById(R.id.toy_play_num);
        toyAge = (TextView) parent.findViewById(R.id.toy_age);
        linearLayout = (LinearLayout) parent.findViewById(R.id.linearLayout);
        toyLoge = (ImageView) parent.findViewById(R.id.toy_loge);

        //断网布局
        mNoNetworkLayout = (FrameLayout) parent.findViewById(R.id.empty);
        // 购物车玩具数量
        mToysCountView = (TextView) parent.findViewById(R.id.toys_count);
        ImageView mNoNetworkImageView = (ImageView) mNoNetworkLayout.findViewById(R.id.empty_image);
        // Retry: hides the empty layout and runs loadData again, which restarts both the WebView
        // load and the detail request.
        mNoNetworkImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mNoNetworkLayout.setVisibility(View.GONE);
                loadData();
            }
        });

        toyIconLayout = (LinearLayout) parent.findViewById(R.id.toyIconLayout);
        //价格后的温馨提醒
        storageBackground = parent.findViewById(R.id.storageBackground);
        storageContent = (TextView) parent.findViewById(R.id.storageContent);
        storageImage = (ImageView) parent.findViewById(R.id.storageImage);
        toySize = (ImageView) parent.findViewById(R.id.toySize);
        countDownTimerView = (CountDownTimerView) parent.findViewById(R.id.countDownTimerView);
        countDownTimerContent = (TextView) parent.findViewById(R.id.countDownTimerContent);
        limitedTimeSpecialLayout = (LinearLayout) parent.findViewById(R.id.limited_time_special_layout);

        // 轮播图相关
        mIndicatorLayout = (LinearLayout) parent.findViewById(R.id.indicator_container);
        // 玩具名称
        mTitleView = (TextView) parent.findViewById(R.id.name);
        // 租金
        mRentPriceView = (TextView) parent.findViewById(R.id.rentPrice);
        // 适合年龄
        mSuitAgeView = (TextView) parent.findViewById(R.id.ageName);
        // 吊牌价
        mPriceView = (TextView) parent.findViewById(R.id.price);
        // 购物车
        mCartImage = (ImageView) parent.findViewById(R.id.cart_image);
        //库存
        depotName = (TextView) parent.findViewById(R.id.depotName);
        //加载玩具详情页面的abstract
        mWebView = (InsideWebView) parent.findViewById(R.id.abstract_content);
        // bottomBar
        mBottomButton = (TextView) parent.findViewById(R.id.bottom_button);
        // bottomBar 现在租
        mBottonButtonNow = (TextView) parent.findViewById(R.id.bottom_button_now);
        // 购物车
        View addCart = parent.findViewById(R.id.add_cart);
        // 本地购物车
        View addLocalCart = parent.findViewById(R.id.add_local_cart);
        btnAddCart = (TextView) parent.findViewById(R.id.btn_add_cart);
        // The WebView client is installed here, before loadData calls loadUrl, so onPageFinished
        // can report the first load.
        initWebView(mWebView);
        /**==========从bundle中获取动态的判断值======*/
        if (null != getArguments()) {
            // Every argument is read before loadData runs below, because mToyId and scene go into
            // both requests.
            reletToyList = getArguments().getParcelableArrayList("toys_relet"); // 续租需要的
            inRentToyList = getArguments().getParcelableArrayList("toys_inrent");
            pOrderId = getArguments().getString("porderId");
            isExchange = getArguments().getBoolean("isExchange");
            String title = getArguments().getString("title");
            mToyId = getArguments().getLong("id", -1); // 玩具id
            mFrom = getArguments().getInt("from");
            createOrderNoCart = getArguments().getBoolean("fromCreateOrderActionNoCart");
            hiddenTools = getArguments().getBoolean("hiddenTools");
            scene = getArguments().getInt("scene", 101);
            mTitleView.setText(title);
        }
        // Starts the loads before the rest of the layout work; the views are already bound above,
        // so the callbacks can update them.
        loadData();
        // Both views need mScreenWidth, which getScreenWidthAndHeight set above.
        adjustView(toyDetailLayout);
        adjustView(mImageViewPager);
        // Exchange mode, mFrom 1931 and createOrderNoCart each show the local-cart button instead
        // of the cart button. Only createOrderNoCart gets the add-cart label; the other two get
        // the choose-this-toy label.
        if (isExchange || mFrom == 1931 || createOrderNoCart) {
            ViewUtil.goneView(addCart, false);
            ViewUtil.showView(addLocalCart, false);
            if (createOrderNoCart) {
                btnAddCart.setText(ResUtil.getString(R.string.add_cart));
            } else {
                btnAddCart.setText(ResUtil.getString(R.string.choose_this_toy));
            }
        } else {
            ViewUtil.showView(addCart, false);
            ViewUtil.goneView(addLocalCart, false);
        }
        // hiddenTools is checked last, so it hides both buttons even after the block above has
        // shown one.
        if (hiddenTools) {
            ViewUtil.goneView(addCart, false);
            ViewUtil.goneView(addLocalCart, false);
        }
        return parent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after initView, once the activity exists, to set the toolbar title and its back,
        // contact and share icons.
        setToolbar("玩具详情", R.drawable.back, R.drawable.contact, R.drawable.share, 0);
    }

    /**
     * Reads the default display's width in pixels; only the width is kept.
     */
    private void getScreenWidthAndHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
    }

    /**
     * Width becomes the screen width and height becomes width*50/71 in integer arithmetic. For
     * example, 1080 px gives 54000/71 = 760 px high. Multiplying before dividing keeps the
     * precision.
     */
    private void adjustView(View view) {
        view.getLayoutParams().width = mScreenWidth;
        view.getLayoutParams().height = mScreenWidth * 50 / 71;
    }

    /**
     * 更新购物车数量以及按钮状态
     */
    private void initShoppingCart() {
        // With stock, the rent-now button and cart icon are shown. Only the choose and exchange
        // modes relabel the buttons here, using the same rule as in initView.
        if (mStockNum > 0) {
            ViewUtil.showView(mBottonButtonNow, false);
            mCartImage.setImageResource(R.mipmap.toydetail_icon_shoppingcar);
            if (isExchange || mFrom == 1931 || createOrderNoCart) {// 选玩具和兑换的玩具中
                if (createOrderNoCart) {
                    mBottomButton.setText(ResUtil.getString(R.string.add_cart));
                    btnAddCart.setText(ResUtil.getString(R.string.add_cart));
                } else {
                    mBottomButton.setText(ResUtil.getString(R.string.choose_this_toy));
                    btnAddCart.setText(ResUtil.getString(R.string.choose_this_toy));
                }
            }
        } else {
            // Without stock this reads toy, so it must run only after the detail request has
            // filled it. A non-zero isReserved greys both buttons as booked; otherwise both become
            // yellow reservation buttons.
            if (toy.isReserved != 0) {
                btnAddCart.setBackgroundColor(ResUtil.getColor(R.color.hint_gray_2));
                btnAddCart.setText(R.string.has_book);
                mBottomButton.setBackgroundColor(ResUtil.getColor(R.color.hint_gray_2));
                mBottomButton.setText(R.string.has_book);
            } else {
                mBottomButton.setText("预约登记");
                btnAddCart.setText("预约登记");
                mBottomButton.setBackgroundColor(ResUtil.getColor(R.color.yellow_background));
                btnAddCart.setBackgroundColor(ResUtil.getColor(R.color.yellow_background));
            }

            ViewUtil.goneView(mBottonButtonNow, false);
        }
        // The cart count badge is fetched only for a logged-in user; a logged-out user gets the
        // badge hidden.
        if (UserUtil.getLoginStatus()) {
            if (null == cartApi) {
                cartApi = new CartApi();
            }
            cartApi.list(new ToyNetResponseListener() {
                @Override
                public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                    super.onRequestSucceed(request, data);
                    CartInfo cartInfo = GsonHelper.fromJson(data.data, CartInfo.class);
                    // A count above 99 is capped in the text. For example, 120 shows "99+", 5
                    // shows "5", and 0 hides the badge.
                    if (cartInfo.rentTotalCount > 0) {
                        ViewUtil.showView(mToysCountView, false);
                        mToysCountView.setText(String.valueOf(cartInfo.rentTotalCount > 99 ? "99+" : cartInfo.rentTotalCount));
                    } else {
                        ViewUtil.goneView(mToysCountView, false);
                    }
                }
            });
        } else {
            ViewUtil.goneView(mToysCountView, false);
        }
    }

    private void initView(Toy toy) {
        // Set first, so clicks start working as soon as the toy's data is being shown.
        loadFinished = true;
        headers = toy.headers;
        if (headers != null) {
            // Headers are appended to mImgUrlList, the list given to the adapter and to
            // FullImageActivity.
            mImgUrlList.addAll(headers);
            if (mAdapter == null) {
                mAdapter = new ImagePagerAdapter(mContext, mImgUrlList);
                // A video header opens VideoActivity with its video URL. Any other header type
                // opens FullImageActivity with the whole list and the clicked position.
                mAdapter.setOnItemClickListener(new ImagePagerOnItemClickListener() {
                    @Override
                    public void onItemClick(int position, HeadersBean headersBean) {
                        if (ToyHeaderType.VIDEO == ToyHeaderType.getType(headersBean.getType())) {
                            Intent intent = new Intent(mContext, VideoActivity.class);
                            intent.putExtra("videoUrl", headersBean.getVideo());
                            mContext.startActivity(intent);
                            Analytics.onEvent(getContext(), "toy_dtl_click_head_video");
                        } else {
                            Intent intent = new Intent(mContext, FullImageActivity.class);
                            intent.putParcelableArrayListExtra("fullImg", mImgUrlList);
                            intent.putExtra("curNum", position);
                            mContext.startActivity(intent);
                            Analytics.onEvent(getContext(), "toy_dtl_click_head_pic");
                        }
                    }
                });
            }
            // One header, or none, leaves swiping disabled, so disappearLoadingLayout never starts
            // the carousel. Two or more headers enable it.
            doSwipe = DISABLE_SWIPE_SWITCH;
            if (headers.size() > 1) {
                doSwipe = ENABLE_SWIPE_SWITCH;
            }
            mImageViewPager.setAdapter(mAdapter);
        }

        // Zero or negative stock shows the restocking notice and turns the add button into a
        // yellow reservation button, or a grey booked button when isReserved is non-zero.
        if (toy.stockNum <= 0) {
            ViewUtil.showView(linearLayout, false);
            depotName.setText(toy.depotName + "补货中");
            storageBackground.setBackgroundResource(R.mipmap.toy_not_storage_bg);
            storageImage.setImageResource(R.mipmap.toy_not_storage_car);
            storageContent.setText("可预约");
            btnAddCart.setText("预约登记");
            btnAddCart.setBackgroundColor(ResUtil.getColor(R.color.yellow_background));
            if (toy.isReserved != 0) {
                btnAddCart.setBackgroundColor(ResUtil.getColor(R.color.hint_gray_2));
                btnAddCart.setText(R.string.has_book);
                mBottomButton.setBackgroundColor(ResUtil.getColor(R.color.hint_gray_2));
                mBottomButton.setText(R.string.has_book);
            }
        } else {
            ViewUtil.goneView(linearLayout, false);
            // With stock, the notice appears only when the server sent stockText; otherwise all
            // three notice views are hidden.
            if (TextUtils.isEmpty(toy.stockText)) {
                ViewUtil.goneView(storageBackground);
                ViewUtil.goneView(storageImage);
                ViewUtil.goneView(storageContent);
            } else {
                storageBackground.setBackgroundResource(R.mipmap.toy_storage_warning);
                storageImage.setImageResource(R.mipmap.warning);
                L.e("库存", toy.stockText + "");
                storageContent.setText(toy.stockText);
            }
        }
        DataHandleUtil.setToyLable(mContext, toy.toySize, toySize, toyIconLayout, toy.isSpecialMoney, toy.isRecommend, toy.isHot, toy.isLatest, toy.rentType);
        //判断是否是限时特惠
        if (toy.isSpecialMoney) {
            countDownTimerContent.setVisibility(View.VISIBLE);
            limitedTimeSpecialLayout.setVisibility(View.VISIBLE);
            countDownTimerView.setVisibility(View.VISIBLE);
            // Time left is toy.endTime minus the current time in System.currentTimeMillis units.
            // For example, an end time one hour ahead passes 3,600,000; an end time already passed
            // gives a negative value.
            countDownTimerView.setTime(toy.endTime - System.currentTimeMillis());

            TextView dayUnit = (TextView) countDownTimerView.findViewById(R.id.day_unit);
            TextView dayNum = (TextView) countDownTimerView.findViewById(R.id.day_num);
            TextView hourNum = (TextView) countDownTimerView.findViewById(R.id.hour_num);
            TextView minNum = (TextView) countDownTimerView.findViewById(R.id.min_num);
            TextView minUnit = (TextView) countDownTimerView.findViewById(R.id.min_unit);
            TextView secNum = (TextView) countDownTimerView.findViewById(R.id.sec_num);
            TextView secUnit = (TextView) countDownTimerView.findViewById(R.id.sec_unit);

            TextView tvDaty = (TextView)countDownTimerView.findViewById(R.id.tv_daty);
            TextView tvHour = (TextView)countDownTimerView.findViewById(R.id.tv_hour);
            TextView tvMin = (TextView)countDownTimerView.findViewById(R.id.tv_min);
            TextView tvSec = (TextView)countDownTimerView.findViewById(R.id.tv_sec);

            // The timer's inner labels and digits are looked up by id and restyled here: white
            // text, with digits and units at size 20 in scaled pixels.
            tvDaty.setTextColor(getResources().getColor(R.color.white));
            tvHour.setTextColor(getResources().getColor(R.color.white));
            tvMin.setTextColor(getResources().getColor(R.color.white));
            tvSec.setTextColor(getResources().getColor(R.color.white));

            dayUnit.setTextColor(getResources().getColor(R.color.white));
            dayNum.setTextColor(getResources().getColor(R.color.white));
            hourNum.setTextColor(getResources().getColor(R.color.white));
            minUnit.setTextColor(getResources().getColor(R.color.white));
            secNum.setTextColor(getResources().getColor(R.color.white));
            secUnit.setTextColor(getResources().getColor(R.color.white));
            minNum.setTextColor(getResources().getColor(R.color.white));
            dayUnit.setTextSize(20);
            dayNum.setTextSize(20);
            hourNum.setTextSize(20);
            minUnit.setTextSize(20);
            secNum.setTextSize(20);
            secUnit.setTextSize(20);
            minNum.setTextSize(20);
            // The special price replaces the normal rent price, formatted with the unit string for
            // toy.rentPeriodType.
            mRentPriceView.setText(NumberConvertUtils.formatDouble(toy.specialMoney, ResUtil.getString(R.string.price_unit_input, RentUnitType.getType(toy.rentPeriodType))));
        } else {
            // The timer views become INVISIBLE and keep their space, while the special-offer
            // layout is GONE and takes no space.
            countDownTimerContent.setVisibility(View.INVISIBLE);
            limitedTimeSpecialLayout.setVisibility(View.GONE);
            countDownTimerView.setVisibility(View.INVISIBLE);
            mRentPriceView.setText(NumberConvertUtils.formatDouble(toy.rentMoney, ResUtil.getString(R.string.price_unit_input, RentUnitType.getType(toy.rentPeriodType))));
        }
        mTitleView.setText(toy.toyName);
        // Tag price, formatted by NumberConvertUtils with a per-day suffix.
        mPriceView.setText("吊牌价：" + NumberConvertUtils.formatDouble(toy.price) + "/天");
        mSuitAgeView.setText(String.format("适合年龄：%s", toy.limit));
        ImageHelper.requestImage(toyLoge, toy.brandImg);
        toyPlayNum.setText(toy.rentNum + "个宝宝玩过同款玩具");
        toyAge.setText(toy.limit);
        mScrollView.setEnabled(true);
    }

    /**
     * Runs on scrollHandler's looper. It smooth-scrolls to the page after the index carried in
     * message.what; for example, what 2 moves to item 3.
     */
    public class ScrollerHandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message message) {
            mImageViewPager.setCurrentItem(message.what + 1, true);
            return true;
        }
    }

    /**
     * Runs on the executor thread. It reads the pager's current item and posts it as the message's
     * what to scrollHandler, which performs the actual move.
     */
    public class ViewPagerScroller implements Runnable {

        @Override
        public void run() {
            int currentItem = mImageViewPager.getCurrentItem();
            scrollHandler.obtainMessage(currentItem).sendToTarget();
        }

    }

    /**
     * Any value other than DISABLE_SWIPE_SWITCH starts the carousel. The pager's scroll animation
     * is slowed to 1000 ms, and the first move comes after 2 s, then 4 s after each run finishes
     * (about 2 s, 6 s, 10 s).
     */
    private void initExecutorService(int doSwipe) {
        if (doSwipe != DISABLE_SWIPE_SWITCH) {
            scrollHandler = new Handler(new ScrollerHandlerCallback());
            setPagerVelocity(1000, mImageViewPager);
            mExecutorService = Executors.newSingleThreadScheduledExecutor();
            mExecutorService.scheduleWithFixedDelay(new ViewPagerScroller(), 2L, 4L, TimeUnit.SECONDS);
        }
    }

    /**
     * With no network it shows the empty layout at once and sends no request. Otherwise the
     * WebView load and the detail request run in parallel, and each reports completion separately.
     */
    private void loadData() {
        if (!SystemUtil.isNetworkAvailable()) {
            ToastUtil.toast(this, R.string.no_network);
            hiddenLoadingAnimation();
            mNoNetworkLayout.setVisibility(View.VISIBLE);
            parent.setVisibility(View.VISIBLE);
        } else {
            // For example, id 42 and scene 101 load URL + common params + "&tid=42&scene=101",
            // sent with the token header.
            mWebView.loadUrl(URL + ParamBuild.getCommonUrlParam() + "&tid=" + String.valueOf(mToyId) + "&scene=" + scene, ParamBuild.getTokenHeader());//加载玩具详情abstract
            Log.e("loadUrl", URL + ParamBuild.getCommonUrlParam() + "&tid=" + String.valueOf(mToyId) + "&scene=" + scene);
            ToyNetResponseListener mRequestListener = initRequestListener();
            if (toyApi == null) {
                toyApi = new ToyApi();
            }
            toyApi.detail(mToyId, scene, mRequestListener);
        }
    }

    /**
     * 接口监听
     *
     * @return 接口监听器
     */
    private ToyNetResponseListener initRequestListener() {
        // Callbacks for the detail request only. Success fills the page; failure and error hide
        // the animation and show the retry layout.
        return new ToyNetResponseListener() {

            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse response) {
                super.onRequestSucceed(request, response);
                // The response data is parsed as a Toy; a null result returns at once, leaving the
                // page invisible and the animation running.
                JsonObject data = response.data.getAsJsonObject();
                toy = GsonHelper.fromJson(data, Toy.class);

                if (toy == null) {
                    return;
                }
                // For example, a hot, special-offer toy gives "hotspecial_offer", and a toy with
                // no flags gives "".
                attribute = (toy.isHot ? "hot" : "") + (toy.isSpecialMoney ? "special_offer"
                        : "") + (toy.isLatest ? "new" : "") + (toy.isRecommend ? "recommend" : "");
                //初始化购物车上面的数量和购物车的状态.
                mStockNum = toy.stockNum;
                initView(toy);
                helper = new ShareHelper(getActivity(), false, toy.content, toy.title, toy.url, toy.images);
                // isPageLoaded must be set before disappearLoadingLayout, which returns without
                // acting unless both flags are true.
                isPageLoaded = true;
                disappearLoadingLayout();
                // Exchange mode skips initShoppingCart, so the buttons keep the labels and colours
                // set by initView.
                if (!isExchange) {
                    initShoppingCart();
                }
                parent.setVisibility(View.VISIBLE);
            }


            @Override
            public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestFailed(request, data);
                // Shows the retry layout and the root view, so a failed request does not leave a
                // blank, invisible page.
                hiddenLoadingAnimation();
                // 避免展示无组件
                mNoNetworkLayout.setVisibility(View.VISIBLE);
                parent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Request<ToyResponse> request, DescribableException exception) {
                super.onError(request, exception);
                hiddenLoadingAnimation();
                mNoNetworkLayout.setVisibility(View.VISIBLE);
                parent.setVisibility(View.VISIBLE);
            }
        };

    }

    /**
     * 设置ViewPager滑动
     *
     * @param duration 滑动动画时长
     */
    private void setPagerVelocity(int duration, ViewPager viewpager) {
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            Interpolator interpolator = new LinearOutSlowInInterpolator();
            ImageScroller scroller = new ImageScroller(mContext, interpolator);
            scroller.setDuration(duration);
            mScroller.set(viewpager, scroller);
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one indicator per page, each drawn as a video or image indicator according to
     * headers.get(i). Padding is in pixels: for 3 pages it is 16/8, 8/8 and 8/16 (left/right).
     * Page 0 is then marked selected.
     */
    private void initIndicate(int totalPage) {
        if (mIndicatorLayout != null) {
            if (mImageNotSelectedDrawable == null) {
                mImageNotSelectedDrawable = ResUtil.getDrawable(R.drawable.circle_indicator_not_selected);
            }
            if (mImageSelectedDrawable == null) {
                mImageSelectedDrawable = ResUtil.getDrawable(R.drawable.circle_indicator);
            }
            if (mVideoNotSelectedDrawable == null) {
                mVideoNotSelectedDrawable = ResUtil.getDrawable(R.mipmap.video_unchecked);
            }
            if (mVideoSelectedDrawable == null) {
                mVideoSelectedDrawable = ResUtil.getDrawable(R.mipmap.video_checked);
            }

            for (int i = 0; i < totalPage; i++) {
                ImageView indicateImage = new ImageView(mContext);
                if (ToyHeaderType.VIDEO == ToyHeaderType.getType(headers.get(i).getType())) {
                    indicateImage.setImageDrawable(mVideoNotSelectedDrawable);// 默认不选中的视频颜色
                } else {
                    indicateImage.setImageDrawable(mImageNotSelectedDrawable);// 默认不选中的图片颜色
                }
                if (i == 0) {
                    indicateImage.setPadding(16, 6, 8, 6);
                } else if (i == totalPage - 1) {
                    indicateImage.setPadding(8, 6, 16, 6);
                } else {
                    indicateImage.setPadding(8, 6, 8, 6);
                }

                mIndicatorLayout.addView(indicateImage);
            }
            changeIndicateChecked(0);
        }
    }

    /**
     * Returns without change unless the indicator count matches mImgUrlList.size(). The indicator
     * at the position gets the selected look for its type; a position out of range leaves every
     * indicator unselected.
     */
    private void changeIndicateChecked(int position) {
        if (mIndicatorLayout != null) {
            int totalIndicateCount = mIndicatorLayout.getChildCount();
            if (totalIndicateCount != mImgUrlList.size()) {
                return;
            }
            for (int i = 0; i < totalIndicateCount; i++) {
                ImageView childView = (ImageView) mIndicatorLayout.getChildAt(i);
                if (null == childView) {
                    return;
                }
                boolean isVideo = (ToyHeaderType.VIDEO == ToyHeaderType.getType(headers.get(i).getType()));
                if (i == position) {
                    childView.setImageDrawable(isVideo ? mVideoSelectedDrawable : mImageSelectedDrawable);
                } else {
                    childView.setImageDrawable(isVideo ? mVideoNotSelectedDrawable : mImageNotSelectedDrawable);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Taps in quick succession are dropped before any other check.
        if (ViewUtil.isFastDoubleClick()) {
            return;
        }
        // Back is handled before the loadFinished check, so the page can be left while it is still
        // loading.
        if (view.getId() == R.id.left) {
            onBackPressed();
        }
        if (!loadFinished) {
            return; // 未加载完成不响应操作
        }
        switch (view.getId()) {
            case R.id.add_cart:
                openCart();
                break;
            case R.id.bottom_button:
                add2Cart();
                break;
            // 现在租(先登录)
            case R.id.bottom_button_now:
                // Rent now checks the network first, then the login state, sending a logged-out
                // user to Login and a logged-in one to add3Cart.
                if (!SystemUtil.isNetworkAvailable()) {
                    ToastUtil.toast(this, ResUtil.getString(R.string.no_network));
                } else {
                    if (!UserUtil.getLoginStatus()) {
                        startActivity(ReusingActivityHelper.builder(this).setFragment(Login.class, null).build());
                    } else {
                        add3Cart();
                    }
                }
                break;
            case R.id.right01:
                OpenChatHelper.contactUs(this);
                break;
            case R.id.right02:
                // The event carries toy id 0 when toy is still null.
                Analytics.onEvent(getActivity(), "toy_dtl_share", new StrPair("toy_id", toy == null ? 0L : toy.toyId));
                helper.invite2Share(view);
                break;
            // 本地购物车
            case R.id.add_local_cart:
                // mFrom 1931 and createOrderNoCart go through add2Cart. Otherwise a stock of
                // exactly 0 reserves the toy, and any other stock posts the toy on EventBus and
                // closes the page.
                if (mFrom == 1931 || createOrderNoCart) {
                    add2Cart();
                } else if (toy.stockNum == 0) {
                    bookToy();
                } else {
                    EventBus.getDefault().post(new LocalCartAddToy(toy));
                    finish();
                }
                break;
        }
    }

    /**
     * Sends the want request only for a logged-in user with mStockNum exactly 0. Both buttons are
     * greyed as booked right after sending, without waiting for the response; only mFrom 1931 and
     * 1932 log an analytics event.
     */
    private void bookToy() {
        if (!SystemUtil.isNetworkAvailable()) {
            ToastUtil.toast(this, ResUtil.getString(R.string.no_network));
        } else {
            if (!UserUtil.getLoginStatus()) {
                startActivity(ReusingActivityHelper.builder(this).setFragment(Login.class, null).build());
            } else if (mStockNum == 0) {
                if (userApi == null) {
                    userApi = new UserApi();
                }
                switch (mFrom) {
                    case 1931:
                        Analytics.onEvent(getActivity(), "toy_dtl_book_toy",
                                new StrPair("toy_name", toy.toyName), new StrPair("toy_name", toy.toyName), new StrPair("toy_price", NumberConvertUtils.formatDouble(toy.rentMoney)),
                                new StrPair("toy_attribute", TextUtils.isEmpty(attribute) ? "normal" : attribute),
                                new StrPair("toy_size", toy.toySize), new StrPair("original_page", "mem_choose_new"));
                        break;
                    case 1932:
                        Analytics.onEvent(getActivity(), "toy_dtl_book_toy",
                                new StrPair("toy_name", toy.toyName), new StrPair("toy_name", toy.toyName), new StrPair("toy_price", NumberConvertUtils.formatDouble(toy.rentMoney)),
                                new StrPair("toy_attribute", TextUtils.isEmpty(attribute) ? "normal" : attribute),
                                new StrPair("toy_size", toy.toySize), new StrPair("original_page", "normal_cart"));
                        break;
                }
                userApi.want(-1, mToyId, scene, listener);
                btnAddCart.setBackgroundColor(ResUtil.getColor(R.color.hint_gray_2));
                btnAddCart.setText(R.string.has_book);
                mBottomButton.setBackgroundColor(ResUtil.getColor(R.color.hint_gray_2));
                mBottomButton.setText(R.string.has_book);
            }
        }
    }

    /**
     * Adds the toy to the server cart and, on success, goes straight to order creation through
     * goCreateToy. Only codes 128, 138 and 173 get a dialog on failure; for any other code nothing
     * is shown and the superclass handler is not called.
     */
    private void add3Cart() {
        if (null == cartApi) {
            cartApi = new CartApi();
        }
        Analytics.onEvent(getActivity(), "toy_dtl_add_to_cart",
                new StrPair("toy_name", toy.toyName), new StrPair("toy_price", NumberConvertUtils.formatDouble(toy.rentMoney)),
                new StrPair("toy_attribute", TextUtils.isEmpty(attribute) ? "normal" : attribute),
                new StrPair("toy_size", toy.toySize), new StrPair("original_page", "normal_cart"));

        cartApi.add(mToyId, new ToyNetResponseListener() {
            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestSucceed(request, data);
                goCreateToy();
            }

            @Override
            public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                switch (data.code) {
                    case 128:
                        // Code 128: the positive choice sends a want request for the toy with the
                        // page's scene; the negative choice closes the page.
                        DialogUtils.ConfirmCallback dialogBack = new DialogUtils.BaseConfirmCallback() {
                            public void onPositive(DialogInterface dialog) {
                                super.onPositive(dialog);
                                if (userApi == null) {
                                    userApi = new UserApi();
                                }
                                userApi.want(-1, toy.toyId, scene, listener);
                            }

                            @Override
                            public void onNegative(DialogInterface dialog) {
                                super.onNegative(dialog);
                                finish();
                            }
                        };
                        DialogUtils.showDIYConfirm(getActivity(), ResUtil.getString(R.string.title),
                                data.msg, dialogBack, ResUtil.getString(R.string.not_reservation), ResUtil.getString(R.string.reservation));

                        break;
                    case 138:
                        // Code 138: the positive choice sets the cart quantity to 1 and then calls
                        // goCreateToy. A failed update opens a dialog for 128, whose want request
                        // uses scene 101 and an empty listener, or a single-button notice for 139.
                        DialogUtils.BaseConfirmCallback doAdd = new DialogUtils.BaseConfirmCallback() {
                            public void onPositive(DialogInterface dialog) {
                                super.onPositive(dialog);
                                cartApi.update(toy.toyId, 1, new ToyNetResponseListener() {
                                    @Override
                                    public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                                        super.onRequestSucceed(request, data);
                                        goCreateToy();
                                    }

                                    @Override
                                    public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                                        switch (data.code) {
                                            // 未预约状态
                                            case 128:
                                                DialogUtils.ConfirmCallback dialogBack = new DialogUtils.BaseConfirmCallback() {
                                                    public void onPositive(DialogInterface dialog) {
                                                        super.onPositive(dialog);
                                                        if (userApi == null) {
                                                            userApi = new UserApi();
                                                        }
                                                        userApi.want(-1, toy.toyId, 101, new ToyNetResponseListener() {
                                                        });
                                                    }

                                                    @Override
                                                    public void onNegative(DialogInterface dialog) {
                                                        super.onNegative(dialog);
                                                        finish();
                                                    }
                                                };
                                                DialogUtils.showDIYConfirm(getActivity(), ResUtil.getString(R.string.title),
                                                        data.msg, dialogBack, ResUtil.getString(R.string.not_reservation), ResUtil.getString(R.string.reservation));
                                                break;
                                            case 139:
                                                DialogUtils.showSingleConfirm(getActivity(), ResUtil.getString(R.string.title),
                                                        data.msg, new DialogUtils.BaseConfirmCallback() {
                                                            public void onPositive(DialogInterface dialog) {
                                                                super.onPositive(dialog);
                                                            }
                                                        });
                                                break;
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onNegative(DialogInterface dialog) {
                                super.onNegative(dialog);
                            }
                        };
                        DialogUtils.showDIYConfirm(getActivity(), ResUtil.getString(R.string.title),
                                data.msg, doAdd, ResUtil.getString(R.string.not_mailing), ResUtil.getString(R.string.continue_to_add));
                        break;
                    // 未寄送状态
                    case 173:
                        // Code 173: the positive choice runs add3Cart again, which can show this
                        // dialog again if the server keeps returning 173.
                        DialogUtils.ConfirmCallback doContinue = new DialogUtils.BaseConfirmCallback() {
                            public void onPositive(DialogInterface dialog) {
                                super.onPositive(dialog);
                                add3Cart();
                            }

                            @Override
                            public void onNegative(DialogInterface dialog) {
                                super.onNegative(dialog);
                            }
                        };
                        DialogUtils.showDIYConfirm(getActivity(), ResUtil.getString(R.string.not_mailint_title),
                                data.msg, doContinue, ResUtil.getString(R.string.not_mailing), ResUtil.getString(R.string.continue_to_add));
                        break;
                }
            }
        });
    }

    private void goCreateToy() {
        // Builds a one-item JSON list for presubmit. A toyNum of 0 is sent as 1; for example,
        // toyNum 3 sends 3.
        List<rentLimit.ToyInfo> newListInfo = new ArrayList<rentLimit.ToyInfo>();
        newListInfo.add(new rentLimit.ToyInfo(toy.toyId, (toy.toyNum == 0) ? 1 : toy.toyNum));
        String newToysJson = GsonHelper.toJson(newListInfo);
        if (null == orderApi) {
            orderApi = new OrderApi();
        }
        orderApi.presubmit(newToysJson, -1, -1, -1, -2, -1, -1, new ToyNetResponseListener() {
            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestSucceed(request, data);
                // On success, CreateOrder opens with the toy, the lists passed through from the
                // arguments, and the presubmit response as psInfo. Request code 1905 has no case
                // in onActivityResult, so its result goes to the superclass.
                ArrayList<Toy> chooseToyList = new ArrayList<Toy>();
                chooseToyList.add(toy);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("toys", chooseToyList);
                bundle.putParcelableArrayList("toys_inrent", inRentToyList);
                bundle.putParcelableArrayList("toys_relet", reletToyList);
                bundle.putString("porderId", pOrderId);
                bundle.putInt("toynum", 1);
                bundle.putInt("rentUnit", toy.rentPeriodType);
                bundle.putString("psInfo", data.data.toString());
                startActivityForResult(ReusingActivityHelper.builder(ToyDetail.this)
                        .setFragment(CreateOrder.class, bundle).build(), 1905);
                // The cart badge is refreshed right after starting CreateOrder, since the toy was
                // just added to the server cart.
                initShoppingCart();
            }

            @Override
            public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestFailed(request, data);
                ToastUtil.toast(data.msg);
            }
        });
    }

    /**
     * Same network and login checks as bookToy. At zero stock it reserves the toy; with stock,
     * mFrom 1931 returns the toy to the caller as an activity result, and any other mFrom adds it
     * to the server cart.
     */
    private void add2Cart() {
        if (!SystemUtil.isNetworkAvailable()) {
            ToastUtil.toast(this, ResUtil.getString(R.string.no_network));
        } else {
            if (!UserUtil.getLoginStatus()) {
                startActivity(ReusingActivityHelper.builder(this).setFragment(Login.class, null).build());
            } else if (mStockNum == 0) {
                if (userApi == null) {
                    userApi = new UserApi();
                }
                switch (mFrom) {
                    case 1931:
                        Analytics.onEvent(getActivity(), "toy_dtl_book_toy",
                                new StrPair("toy_name", toy.toyName), new StrPair("toy_name", toy.toyName), new StrPair("toy_price", NumberConvertUtils.formatDouble(toy.rentMoney)),
                                new StrPair("toy_attribute", TextUtils.isEmpty(attribute) ? "normal" : attribute),
                                new StrPair("toy_size", toy.toySize), new StrPair("original_page", "mem_choose_new"));
                        break;
                    case 1932:
                        Analytics.onEvent(getActivity(), "toy_dtl_book_toy",
                                new StrPair("toy_name", toy.toyName), new StrPair("toy_name", toy.toyName), new StrPair("toy_price", NumberConvertUtils.formatDouble(toy.rentMoney)),
                                new StrPair("toy_attribute", TextUtils.isEmpty(attribute) ? "normal" : attribute),
                                new StrPair("toy_size", toy.toySize), new StrPair("original_page", "normal_cart"));
                        break;
                }
                userApi.want(-1, mToyId, scene, listener);
                btnAddCart.setBackgroundColor(ResUtil.getColor(R.color.hint_gray_2));
                btnAddCart.setText(R.string.has_book);
                mBottomButton.setBackgroundColor(ResUtil.getColor(R.color.hint_gray_2));
                mBottomButton.setText(R.string.has_book);
            } else {
                switch (mFrom) {
                    case 1931:
                        Analytics.onEvent(getActivity(), "toy_dtl_add_to_cart",
                                new StrPair("toy_name", toy.toyName), new StrPair("toy_price", NumberConvertUtils.formatDouble(toy.rentMoney)),
                                new StrPair("toy_attribute", TextUtils.isEmpty(attribute) ? "normal" : attribute),
                                new StrPair("toy_size", toy.toySize), new StrPair("original_page", "mem_choose_new"));
                        // The toy goes back in a "toys" list with RESULT_OK, so the caller
                        // receives it without a server request.
                        Intent intent = new Intent();
                        ArrayList<Toy> list = new ArrayList<>();
                        list.add(toy);
                        ToastUtil.toast(getActivity(), "添加成功");
                        intent.putParcelableArrayListExtra("toys", list);
                        finish(Activity.RESULT_OK, intent);
                        break;
                    default:
                        if (null == cartApi) {
                            cartApi = new CartApi();
                        }
                        Analytics.onEvent(getActivity(), "toy_dtl_add_to_cart",
                                new StrPair("toy_name", toy.toyName), new StrPair("toy_price", NumberConvertUtils.formatDouble(toy.rentMoney)),
                                new StrPair("toy_attribute", TextUtils.isEmpty(attribute) ? "normal" : attribute),
                                new StrPair("toy_size", toy.toySize), new StrPair("original_page", "normal_cart"));
                        // Same failure handling as in add3Cart, except that success toasts and
                        // refreshes the cart badge instead of starting an order, and code 173
                        // retries add2Cart.
                        cartApi.add(mToyId, new ToyNetResponseListener() {
                            @Override
                            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                                super.onRequestSucceed(request, data);
                                ToastUtil.toast(getActivity(), "添加成功");
                                // 刷新购物车数量
                                initShoppingCart();
                            }

                            @Override
                            public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                                switch (data.code) {
                                    case 128:
                                        DialogUtils.ConfirmCallback dialogBack = new DialogUtils.BaseConfirmCallback() {
                                            public void onPositive(DialogInterface dialog) {
                                                super.onPositive(dialog);
                                                if (userApi == null) {
                                                    userApi = new UserApi();
                                                }
                                                userApi.want(-1, toy.toyId, scene, listener);
                                            }

                                            @Override
                                            public void onNegative(DialogInterface dialog) {
                                                super.onNegative(dialog);
                                                finish();
                                            }
                                        };
                                        DialogUtils.showDIYConfirm(getActivity(), ResUtil.getString(R.string.app_tip),
                                                data.msg, dialogBack, ResUtil.getString(R.string.not_reservation), ResUtil.getString(R.string.reservation));

                                        break;
                                    case 138:
                                        DialogUtils.BaseConfirmCallback doAdd = new DialogUtils.BaseConfirmCallback() {
                                            public void onPositive(DialogInterface dialog) {
                                                super.onPositive(dialog);
                                                cartApi.update(toy.toyId, 1, new ToyNetResponseListener() {
                                                    @Override
                                                    public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                                                        super.onRequestSucceed(request, data);
                                                        ToastUtil.toast(getActivity(), "添加成功");
                                                        // 刷新购物车数量
                                                        initShoppingCart();
                                                    }

                                                    @Override
                                                    public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                                                        switch (data.code) {
                                                            // 未预约状态
                                                            case 128:
                                                                DialogUtils.ConfirmCallback dialogBack = new DialogUtils.BaseConfirmCallback() {
                                                                    public void onPositive(DialogInterface dialog) {
                                                                        super.onPositive(dialog);
                                                                        if (userApi == null) {
                                                                            userApi = new UserApi();
                                                                        }
                                                                        userApi.want(-1, toy.toyId, scene, listener);
                                                                    }

                                                                    @Override
                                                                    public void onNegative(DialogInterface dialog) {
                                                                        super.onNegative(dialog);
                                                                        finish();
                                                                    }
                                                                };
                                                                DialogUtils.showDIYConfirm(getActivity(), ResUtil.getString(R.string.title),
                                                                        data.msg, dialogBack, ResUtil.getString(R.string.not_reservation), ResUtil.getString(R.string.reservation));
                                                                break;
                                                            case 139:
                                                                DialogUtils.showSingleConfirm(getActivity(), ResUtil.getString(R.string.title),
                                                                        data.msg, new DialogUtils.BaseConfirmCallback() {
                                                                            public void onPositive(DialogInterface dialog) {
                                                                                super.onPositive(dialog);
                                                                            }
                                                                        });
                                                                break;
                                                        }
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onNegative(DialogInterface dialog) {
                                                super.onNegative(dialog);
                                            }
                                        };
                                        DialogUtils.showDIYConfirm(getActivity(), ResUtil.getString(R.string.title),
                                                data.msg, doAdd, ResUtil.getString(R.string.not_mailing), ResUtil.getString(R.string.continue_to_add));
                                        break;
                                    // 未寄送状态
                                    case 173:
                                        DialogUtils.ConfirmCallback doContinue = new DialogUtils.BaseConfirmCallback() {
                                            public void onPositive(DialogInterface dialog) {
                                                super.onPositive(dialog);
                                                add2Cart();
                                            }

                                            @Override
                                            public void onNegative(DialogInterface dialog) {
                                                super.onNegative(dialog);
                                            }
                                        };
                                        DialogUtils.showDIYConfirm(getActivity(), ResUtil.getString(R.string.not_mailint_title),
                                                data.msg, doContinue, ResUtil.getString(R.string.not_mailing), ResUtil.getString(R.string.continue_to_add));
                                        break;
                                }
                            }
                        });
                        break;
                }
            }
        }
    }

    /**
     * Logs the cart click for mFrom 1931 or 1932 with an empty toy name before the toy has loaded,
     * then opens ShoppingCart with request code 1934. onActivityResult uses that code to refresh
     * the badge.
     */
    private void openCart() {
        if (!SystemUtil.isNetworkAvailable()) {
            ToastUtil.toast(this, ResUtil.getString(R.string.no_network));
        } else {
            switch (mFrom) {
                case 1931:
                    Analytics.onEvent(getActivity(), "toy_dtl_click_cart", new StrPair("toy_name", toy == null ? "" : toy.toyName), new StrPair("original_page", "mem_choose_new"));
                    break;
                case 1932:
                    Analytics.onEvent(getActivity(), "toy_dtl_click_cart", new StrPair("toy_name", toy == null ? "" : toy.toyName), new StrPair("original_page", "normal_cart"));
                    break;
            }
            Bundle bundle = new Bundle();
            bundle.putString("porderId", pOrderId);
            bundle.putParcelableArrayList("toys_inrent", inRentToyList);
            bundle.putParcelableArrayList("toys_relet", reletToyList);

            startActivityForResult(ReusingActivityHelper
                    .builder(this)
                    .setFragment(ShoppingCart.class, bundle)
                    .build(), 1934);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 2 is handled, by passing the result to OpenChatHelper; other codes are
        // ignored.
        switch (requestCode) {
            case 2:
                OpenChatHelper.handleRequestPermissionsResult(this, permissions, grantResults);
                break;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(WebView webView) {
        // Both WebView callbacks run on the UI thread. onPageFinished marks the abstract as
        // loaded, and onReceivedError only hides the animation and leaves isWebViewLoaded false.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                isWebViewLoaded = true;
                disappearLoadingLayout();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书无效时不继续加载
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Log.e("error", error.toString());
                hiddenLoadingAnimation();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Uri decodes each query value itself, so encoded query parts reach
                // HandleLandPageUtils in plain form.
                boolean interceptResult = HandleLandPageUtils.handleWebForward(getActivity(), Uri.parse(url));
                // Returning true stops the WebView from loading the URL itself; false lets it
                // navigate to the URL.
                return interceptResult;
            }
        });
        // LOAD_DEFAULT uses cached content according to the HTTP cache headers. JavaScript is
        // turned on for the abstract page.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setJavaScriptEnabled(true);
    }

    private void disappearLoadingLayout() {
        // Called by both loads; only the second one to finish passes this check. The carousel
        // starts once, because mExecutorService is non-null afterwards, and headers is non-null
        // whenever doSwipe is ENABLE_SWIPE_SWITCH.
        if (isWebViewLoaded && isPageLoaded) {
            hiddenLoadingAnimation();
            if (doSwipe == ENABLE_SWIPE_SWITCH && mExecutorService == null) {
                mImageViewPager.setEnabled(true);
                initIndicate(headers.size());

                initExecutorService(ENABLE_SWIPE_SWITCH);
                // CyclicViewPagerChangeListener receives the header count and reports page
                // selection. Each reported position repaints the indicators and logs a slide
                // event.
                mImageViewPager.addOnPageChangeListener(
                        new CyclicViewPagerChangeListener(mImgUrlList.size()) {

                            @Override
                            public void onPageSelect(int position) {
                                changeIndicateChecked(position);
                                Analytics.onEvent(mContext, "toy_dtl_slide_head_pic");
                            }
                        });
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Back from ShoppingCart, the cart count and button state are reloaded, since the user
            // may have changed the cart there.
            case 1934:
                initShoppingCart();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }


    @Override
    public boolean onBackPressed() {
        // Logs the return event and closes the page; returning true tells the caller the back
        // press was handled.
        Analytics.onEvent(getActivity(), "toy_dtl_return");
        finish();
        return true;
    }

    @Override
    public void onDestroyView() {
        // 取消请求
        if (cartApi != null) {
            // Cancels the outstanding cart, toy and user requests, so their callbacks do not touch
            // views that are being destroyed.
            cartApi.cancelAll();
        }
        if (toyApi != null) {
            toyApi.cancelAll();
        }
        if (userApi != null) {
            userApi.cancelAll();
        }
        if (mExecutorService != null) {
            // shutdownNow stops the scheduler and interrupts any running task. Removing the
            // handler's queued messages then keeps a page change that is already posted from
            // reaching the destroyed pager.
            mExecutorService.shutdownNow();
            mExecutorService = null;
        }
        if (scrollHandler != null) {
            scrollHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

}
