/*
 * Renders the home screen: a feed list from HomeApi on top and a paged "guess you like" toy list
 * below it, both shown through one ToyMainAdapter in a RecyclerView. onStart and pull-to-refresh
 * call onRefresh, which loads the feed and caches it through Dao, falling back to that cache when
 * offline or when the request fails. After the feed arrives, getNearHotToy fetches toy pages using
 * tid as a cursor, and a scroll listener requests the next page when the bottom item is fully
 * visible. Toolbar and list clicks route to other screens; the exchange entry first fetches the
 * user's orders and picks a destination from how many there are.
 */
package com.ellania.toy.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.ellania.toy.R;
import com.ellania.toy.adapter.ToyMainAdapter;
import com.ellania.toy.database.Dao;
import com.ellania.toy.enumHome.OrderStatus;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.helper.ChatHelper;
import com.ellania.toy.helper.GsonHelper;
import com.ellania.toy.helper.OpenChatHelper;
import com.ellania.toy.model.FeedObject;
import com.ellania.toy.model.Order;
import com.ellania.toy.model.PackDetailGroup;
import com.ellania.toy.model.Query;
import com.ellania.toy.model.StartConfigData;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.model.Toy;
import com.ellania.toy.model.ToySort;
import com.ellania.toy.netapi.CityUpdateApi;
import com.ellania.toy.netapi.HomeApi;
import com.ellania.toy.netapi.OnStartApi;
import com.ellania.toy.netapi.OrderApi;
import com.ellania.toy.netapi.ToyApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.DialogUtils;
import com.ellania.toy.utils.NavHelper;
import com.ellania.toy.utils.Pref;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.SystemUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.UserUtil;
import com.ellania.toy.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

// 渲染首页数据
public class ToyMain extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, ToyMainAdapter.OnItemClickListener {


    private LinearLayout gotoSearchPage;
    private TextView searchContent, unreadMessageCountView;

    /**
     * 服务器错误或者无网络的展示视图
     */
    private View empty;
    /**
     * Root of the inflated layout; setSearchToolBar and showLoadFailed look their views up through
     * it, so initView must have run first.
     */
    private View parent;
    /**
     * 首页数据
     */
    private List<FeedObject> feeds;
    private TextView searchCity;
    private PackDetailGroup exchangeSuiteDetail;

    //正在换的订单
    private ArrayList<Order> orders;

    /**
     * Its spinner is stopped both when the feed request succeeds and in the database fallback, so
     * a refresh ends on either path.
     */
    private SwipeRefreshLayout swipeLayout;

    private RecyclerView recyclerView;
    private ToyMainAdapter recycleAdapter;
    private LinearLayout contentView;

    private OrderApi orderApi;
    //  获取首页数据
    private HomeApi homeApi;
    //   猜你喜欢
    private ToyApi toyApi;
    /**
     * 上传当前城市
     */
    private CityUpdateApi cityUpdateApi;

    /**
     * The "City" preferences: cityName is shown in the toolbar and cityCode is uploaded on
     * refresh.
     */
    private SharedPreferences sp;

    //    猜你喜欢的请求参数
    protected Query query = new Query();
    //  猜你喜欢组接口 tid
    private long tid = -1L;
    private boolean isEnd;
    /**
     * Adapter index of the last completely visible item, written by onScrolled and read when
     * scrolling stops; it is -1 when no item is fully visible.
     */
    private int lastVisibleItem;
    /**
     * The isEnd flag from the latest toy page response; once true, reaching the bottom shows a
     * toast instead of requesting another page.
     */
    private boolean isEnd1 = false;

    /**
     * Builds the view tree once: list, scroll paging and pull-to-refresh. The loading animation
     * starts here, before any data, and is hidden by loadData or loadDataFromDataBase.
     */
    public View initView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle state) {
        parent = paramLayoutInflater.inflate(R.layout.toy_main, paramViewGroup, false);
        sp = getActivity().getSharedPreferences("City", Context.MODE_PRIVATE);
        contentView = (LinearLayout) parent.findViewById(R.id.content_view);
        showLoadingAnimation();
        searchCity = (TextView) parent.findViewById(R.id.search_city);

        // 未读消息数量的ui，已读的时候黑点
        unreadMessageCountView = (TextView) parent.findViewById(R.id.unreadMessageCountView);
        //    相应到显示有几条未读消息
        if (ChatHelper.conversation != null && ChatHelper.conversation.getUnreadMsgCount() > 0) {
            // The badge is shown only when a conversation exists and has unread messages;
            // otherwise it keeps its state from the layout.
            ViewUtil.showView(unreadMessageCountView, false);
        }
        recyclerView = (RecyclerView) parent.findViewById(R.id.recyclerView);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        //在SimpleItemAnimator中有个方法setSupportsChangeAnimations，默认为true，如果不设置为false,notify指定item会导致闪动
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        recycleAdapter = new ToyMainAdapter(this);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(recycleAdapter);
        RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 当不滚动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {//表示是否正在滚动
                    // Bottom reached: with 12 items and item 11 fully visible, 11 + 1 == 12 and a
                    // page may be requested. The double-click guard stops repeat requests, then
                    // the network check and the end flag decide between a toast and getNearHotToy.
                    if (lastVisibleItem + 1 == recycleAdapter.getItemCount()) {
                        if (!ViewUtil.isFastDoubleClick()) {
                            if (!SystemUtil.isNetworkAvailable()) {
                                ToastUtil.toast(recyclerView.getContext(), ResUtil.getString(R.string.no_network));
                            } else if (isEnd1) {
                                ToastUtil.toast("没有更多玩具了");
                            } else {
                                getNearHotToy();
                            }
                        }
                    }
                }
            }
            //跟踪滑动到底部的状态

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Logged on every scroll callback, not once per gesture.
                Analytics.onEvent(getActivity(), "main_recommend_toy_slide");
                // The cast holds because a LinearLayoutManager was set on this list in initView.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                //获取最后一个完全显示的ItemPosition
                lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
            }
        };

        recyclerView.addOnScrollListener(onScrollListener);// 和滑动到底的接口
        swipeLayout = (SwipeRefreshLayout) parent.findViewById(R.id.refreshLayout);
        swipeLayout.setColorSchemeResources(R.color.font_orange);
        // The fragment itself handles pull-down, which calls onRefresh.
        swipeLayout.setOnRefreshListener(this);

        if (UserUtil.getLoginStatus()) {
        }
        return parent;
    }

    /**
     * Fills the toolbar city, defaulting to "未定位" when no cityName is stored, hands the feed to
     * the adapter and switches from the error view to the list.
     */
    private void initView(List<FeedObject> feeds) {
        searchCity.setText(sp.getString("cityName", "未定位"));

        recycleAdapter.setList(feeds);
        recycleAdapter.setOnItemClickListener(this);
        showListView();
    }

    /**
     * 获取正在进行的订单列表
     */
    private void initOrders() {
        if (orderApi == null)
            orderApi = new OrderApi();
        // Cleared first so the previous list is not used while this request is pending.
        orders = null;
        orderApi.canChangeList(new ToyNetResponseListener() {
            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestSucceed(request, data);
                // The response body is an object whose "data" member holds the order array.
                JsonArray jsonOrder = data.data.getAsJsonObject().getAsJsonArray("data").getAsJsonArray();
                orders = (ArrayList) GsonHelper.fromJson(jsonOrder, new TypeToken<List<Order>>() {
                }.getType());
                // Three outcomes: one order opens its detail or exchange screen, several open a
                // filtered order list, none shows a prompt to place an order.
                if (orders != null && !orders.isEmpty()) {
                    Analytics.onEvent(getActivity(), "main_click_exchange", new StrPair("relet_order+number", String.valueOf(orders.size())), new StrPair("account_state", UserUtil.getLoginStatus() ? "login"
                            : "logout"));
                    if (orders.size() == 1) {
                        Order order = orders.get(0);
                        // orderRole 0, 1 and 2 choose the order_type reported; for role 0,
                        // orderCategory 0 reports "normal" and any other value "mem_card". Other
                        // roles send no event but still navigate.
                        switch (order.orderRole) {
                            case 0:
                                Analytics.onEvent(getActivity(), "order_dtl_change_toy", new StrPair("order_state", OrderStatus.getType(order.status)),
                                        new StrPair("order_type", order.orderCategory == 0 ? "normal" : "mem_card"));
                                break;
                            case 1:
                                Analytics.onEvent(getActivity(), "order_dtl_change_toy", new StrPair("order_state", OrderStatus.getType(order.status)),
                                        new StrPair("order_type", "exchange_parents"));
                                break;
                            case 2:
                                Analytics.onEvent(getActivity(), "order_dtl_change_toy", new StrPair("order_state", OrderStatus.getType(order.status)),
                                        new StrPair("order_type", "exchange_child"));
                                break;
                        }
                        // 跳转到换取页
                        if (order.orderId.indexOf("M") != -1) {
                            // An orderId containing "M" opens VipOrderDetail under the key
                            // orderId; any other id opens ExchangeToy under porderId, together
                            // with the order's toys.
                            Bundle bundle = new Bundle();
                            bundle.putString("orderId", order.orderId);
                            startActivity(ReusingActivityHelper.builder(ToyMain.this).setFragment(VipOrderDetail.class, bundle).build());
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("porderId", order.orderId);
                            bundle.putParcelableArrayList("toys", order.toys);

                            // allChoose is false only when the status maps to APPROACH_DDL; every
                            // other status passes true.
                            if (OrderStatus.APPROACH_DDL == OrderStatus.getOrderStatus(order.status)) {
                                bundle.putBoolean("allChoose", false);
                            } else {
                                bundle.putBoolean("allChoose", true);
                            }
                            startActivity(ReusingActivityHelper.builder(ToyMain.this).setFragment(ExchangeToy.class, bundle).build());
                        }
                    } else {
                        // With two or more orders the user picks one from the order list, limited
                        // to exchangeable orders.
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("hasToolbar", true);
                        bundle.putBoolean("onlyExhangeOrder", true);
                        startActivity(ReusingActivityHelper.builder(getActivity()).setFragment(OrderList.class, bundle).build());
                    }
                } else {
                    // With no exchangeable order, a dialog offers to close or to go to
                    // OptionalToyList and order.
                    DialogUtils.ConfirmCallback confirmCallback = new DialogUtils.BaseConfirmCallback() {
                        @Override
                        public void onPositive(DialogInterface dialog) {
                            super.onPositive(dialog);
                            Analytics.onEvent(getActivity(), "main_click_exchange_place_order");
                            startActivity(ReusingActivityHelper.builder(ToyMain.this).setFragment(OptionalToyList.class, null).build());
                        }
                    };
                    DialogUtils.showDIYConfirm(getActivity(), ResUtil.getString(R.string.app_tip),
                            "您还没有可以续租/换租的订单噢～",
                            confirmCallback, ResUtil.getString(R.string.close), "立即下单");
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        if (SystemUtil.isNetworkAvailable()) {
            loadData();
            // "".equals(null) is false, so the second check is what rules out a missing code;
            // together they require a non-empty stored code.
            if (!"".equals(sp.getString("cityCode", "")) && sp.getString("cityCode", null) != null && UserUtil.getLoginStatus()) {
                if (null == cityUpdateApi) {
                    cityUpdateApi = new CityUpdateApi();
                }
                cityUpdateApi.cityUp(sp.getString("cityCode", ""), new ToyNetResponseListener());
                // The cursor is reset and old toys cleared so the response is treated as a first
                // page and replaces the list.
                tid = -1;
                recycleAdapter.clearNearHots();
                getNearHotToy();
            }
            Analytics.onEvent(getActivity(), "main_pull_down");
        } else {
            ToastUtil.toastError(this, R.string.no_network);
            loadDataFromDataBase();
        }
    }


    private void loadData() {
        // The cursor is reset before the request so toy paging restarts together with the feed.
        tid = -1L;
        showLoadingAnimation();
        if (homeApi == null) {
            homeApi = new HomeApi();
        }
        homeApi.list(new ToyNetResponseListener() {
            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestSucceed(request, data);
                feeds = GsonHelper.fromJson(data.data, new TypeToken<List<FeedObject>>() {
                }.getType());
                swipeLayout.setRefreshing(false);
                if (feeds != null && !feeds.isEmpty()) {
                    // The table is cleared before saving, so the cache holds only the latest feed
                    // rather than a growing union.
                    Dao.clear(FeedObject.class);
                    Dao.save(feeds);
                    // initView sets the same list again and also switches from the error view to
                    // the list.
                    recycleAdapter.setList(feeds);
                    initView(feeds);
                } else {
                    showLoadFailed();
                }
                // Requested even when the feed list came back empty, from the first page: another
                // first-page answer may have moved the cursor since loadData reset it.
                tid = -1L;
                getNearHotToy();
                hiddenLoadingAnimation();
            }

            @Override
            public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestFailed(request, data);
                // Both a failed response and a transport error fall back to the cached feed.
                loadDataFromDataBase();
            }

            @Override
            public void onError(Request<ToyResponse> request, DescribableException ex) {
                super.onError(request, ex);
                loadDataFromDataBase();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // These guards cover every id: offline taps only toast, and quick repeat taps are dropped.
        if (!SystemUtil.isNetworkAvailable()) {
            ToastUtil.toast(v.getContext(), ResUtil.getString(R.string.no_network));
        } else if (!ViewUtil.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.userHelp:  // 免费领取玩具
                    // New users open the guide page. Others open the coupon list when logged in;
                    // otherwise they go to Login with request code 1900.
                    if (recycleAdapter.getIsNewUser()) {
                        if (!SystemUtil.isNetworkAvailable()) {
                            ToastUtil.toast(this, ResUtil.getString(R.string.no_network));
                        } else {
                            Analytics.onEvent(getActivity(), "main_click_new_user_guide");
                            NavHelper.openWeb(getContext(), ResUtil.getString(R.string.user_help), "https://www.playshop.example/lp/user-guide.html");
                        }
                    } else {
                        if (!SystemUtil.isNetworkAvailable()) {
                            ToastUtil.toast(v.getContext(), ResUtil.getString(R.string.no_network));
                        } else if (UserUtil.getLoginStatus()) {
                            startActivity(ReusingActivityHelper.builder(this).setFragment(RobCouponListFragment.class, null).build());
                        } else {
                            // onActivityResult consumes 1900 without action, so returning from
                            // login only triggers the usual onStart refresh.
                            startActivityForResult(ReusingActivityHelper.builder(this).setFragment(Login.class, null).build(), 1900);
                        }
                    }
                    break;
                case R.id.wantList:                                     //换租/续租
                    // Only a logged-in user whose adapter data reports a rerent order gets the
                    // order lookup; everyone else opens the adapter's web page with its title.
                    if (UserUtil.getLoginStatus() && recycleAdapter.getHasRerentOrder()) {
                        initOrders();
                    } else {
                        NavHelper.openWebPartyPage(getActivity(), recycleAdapter.getTitle(), recycleAdapter.getLandPage());
                    }
                    break;
                case R.id.all_toys:  // 更多套餐进入精选
                    if (!SystemUtil.isNetworkAvailable()) {
                        ToastUtil.toast(v.getContext(), ResUtil.getString(R.string.no_network));
                    } else {
                        Analytics.onEvent(v.getContext(), "main_click_more_suit", new StrPair("account_state", UserUtil.getLoginStatus() ? "login"
                                : "logout"));
                        startActivity(ReusingActivityHelper.builder(v.getContext()).setFragment(SuiteList.class, null).build());
                    }
                    break;
                case R.id.goto_search_page:
                case R.id.search_content:
                    Analytics.onEvent(getActivity(), "main_click_search");
                    Bundle bundle = new Bundle();
                    bundle.putInt("scene", 101);
                    startActivity(ReusingActivityHelper.builder(this).setFragment(Search.class, bundle).build());
                    break;
                case R.id.search_left_city:
                    startActivity(ReusingActivityHelper.builder(this).setFragment(CityPicker.class, null).build());
                    break;
                case R.id.search_right:
                    OpenChatHelper.contactUs(this);
                    // The unread badge is hidden once the chat is opened.
                    ViewUtil.goneView(unreadMessageCountView, false);
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1900 is consumed here and not passed to super; every other code is forwarded.
        switch (requestCode) {
            case 1900:
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Only request code 2 is handled, by the chat helper; other codes are ignored and not
            // passed to super.
            case 2:
                OpenChatHelper.handleRequestPermissionsResult(this, permissions, grantResults);
                break;
        }
    }

    /**
     * Any exception while reading the cache counts as no cache. Both branches stop the refresh
     * spinner and hide the loading animation.
     */
    private void loadDataFromDataBase() {
        try {
            feeds = Dao.findAll(FeedObject.class);
        } catch (Exception ex) {
            feeds = null;
        }
        swipeLayout.setRefreshing(false);
        if (feeds != null && !feeds.isEmpty()) {
            recycleAdapter.setList(feeds);
            initView(feeds);
            hiddenLoadingAnimation();
        } else {
            showLoadFailed();
            hiddenLoadingAnimation();
        }
    }

    private void showLoadFailed() {
        // The view is looked up on every call, which also sets the field that showListView later
        // hides.
        empty = parent.findViewById(R.id.empty);
        ImageView emptyImage = (ImageView) empty.findViewById(R.id.empty_image);
        emptyImage.setImageResource(R.mipmap.without_wifi);
        emptyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying hides both list and error view until the refresh result shows one of
                // them again.
                ToyMain.this.onRefresh();
                ViewUtil.goneView(recyclerView, false);
                ViewUtil.goneView(empty, false);
            }
        });
        ViewUtil.goneView(recyclerView, false);
        ViewUtil.showView(empty, false);
    }

    protected void showListView() {
        ViewUtil.showView(recyclerView, false);
        ViewUtil.goneView(empty, false);
    }

    /**
     * 一进入app就设置tolbar
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // setSearchToolBar must run before initHotSearch, because initHotSearch writes the hint
        // into the searchContent view that setSearchToolBar finds.
        super.onActivityCreated(savedInstanceState);
        setSearchToolBar();
        initHotSearch();
    }

    /**
     * With a cached start config, the search hint advances one word per call. Without one, the
     * config is fetched, cached only when both word lists are non-empty, and this method runs
     * again to show a hint.
     */
    private void initHotSearch() {
//        获取搜索推荐词
        String hotSearchData = Pref.get().getString("hotSearchData", "");
        int currentDisplay = Pref.get().getInt("currentDisplayHotSearch", 0);
        if (!TextUtils.isEmpty(hotSearchData)) {
            try {
                StartConfigData hotSearch = GsonHelper.fromJson(hotSearchData, StartConfigData.class);
                if (hotSearch != null) {
                    List<String> searchWords = hotSearch.getRecommSearchWords();
                    if (null != searchWords && !searchWords.isEmpty()) {
                        // The index wraps around the word list: with 3 words, a stored 0 becomes
                        // 1, 1 becomes 2, and 2 becomes 2 - 2 = 0. A fresh install starts from 0,
                        // so it first shows word 1.
                        if (currentDisplay < searchWords.size() - 1) {
                            currentDisplay++;
                        } else {
                            currentDisplay = currentDisplay - (searchWords.size() - 1);
                        }
                        searchContent.setHint(searchWords.get(currentDisplay));
                        // The shown word and its index are saved so the next entry continues the
                        // rotation.
                        Pref.get().put("searchContent", searchWords.get(currentDisplay));
                        Pref.get().put("currentDisplayHotSearch", currentDisplay);
                    }
                }
            } catch (Exception ex) {
                // An unparseable cache is emptied, so the next call takes the network branch and
                // refetches.
                Pref.get().put("hotSearchData", "");
            }
        } else {
            OnStartApi onStartApi = new OnStartApi();
            onStartApi.onStart(new ToyNetResponseListener() {
                @Override
                public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                    super.onRequestSucceed(request, data);
                    StartConfigData startData = GsonHelper.fromJson(data.data.toString(), StartConfigData.class);
                    if (startData != null && startData.getRecommSearchWords() != null && !startData.getRecommSearchWords().isEmpty()
                            && startData.getHotSearchWords() != null && !startData.getHotSearchWords().isEmpty()) {
                        Pref.get().put("hotSearchData", data.data.toString());
                        // The cache is now non-empty, so this call takes the first branch and sets
                        // the hint.
                        initHotSearch();
                    }
                }
            });
        }
    }

    /**
     * 更换城市
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getCityFir(String city) {
        // As a sticky MAIN-thread subscriber it receives the last posted city string, even one
        // posted before registration, and updates the view on the UI thread. Only logged-in users
        // get the toy list restarted from the first page.
        searchCity.setText(city);
        if (UserUtil.getLoginStatus()) {
            tid = -1;
            recycleAdapter.clearNearHots();
            getNearHotToy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ConvenientBanner banner = recycleAdapter.getBanner();
        if (banner != null && !banner.isTurning()) {
            // Starts the adapter's banner rotating every 5000 ms; onPause stops it, so it turns
            // only while the fragment is resumed.
            banner.startTurning(5000);
        }
    }

    public void getNearHotToy() {
        // Requests one page of toys, sorted by id 0 "综合排序", starting after the cursor tid (-1 for
        // the first page). The response carries the toy array and an isEnd flag used by the scroll
        // listener.
        if (toyApi == null)
            toyApi = new ToyApi();
        query.setToySort(new ToySort(0L, "综合排序"));
        // The page asked for; several first-page requests can be out at once.
        final long from = tid;
        toyApi.list(GsonHelper.toJson(query), tid, null, new ToyNetResponseListener() {
            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestSucceed(request, data);
                JsonArray json = data.data.getAsJsonObject().getAsJsonArray("toys").getAsJsonArray();
                // Set from every response, first pages included, so a restart clears a previous
                // end state.
                isEnd1 = data.data.getAsJsonObject().get("isEnd").getAsBoolean();
                List<Toy> toys = (List<Toy>) GsonHelper.fromJson(json, new TypeToken<List<Toy>>() {
                }.getType());
                // A first page replaces what is shown; a later one is appended.
                if (from == -1L) {
                    recycleAdapter.clearNearHots();
                }
                recycleAdapter.getNearHotToys(toys);
                //添加数据
                if (from == -1L) {
                    // A first page replaces the whole toy section, so the full list is refreshed.
                    recycleAdapter.notifyDataSetChanged();
                } else {
                    // A later page refreshes the single item at position feeds.size(), just after
                    // the feed items: with 5 feed items that is position 5, the item that holds
                    // the toys.
                    recycleAdapter.notifyItemChanged(feeds.size(), false);
                }
                // 以最后一个玩具的 id 作为下一页的 tid
                if (toys != null && !toys.isEmpty() && tid != toys.get(toys.size() - 1).toyId) {
                    // Example: a page ending with toyId 580 makes the next request start from 580.
                    // An empty page leaves tid unchanged, so the next request asks for the same
                    // page again.
                    tid = toys.get(toys.size() - 1).toyId;
                }
            }
        });
    }

    // toolbar
    protected void setSearchToolBar() {
        // Finds the toolbar views and routes clicks on all five toolbar ids to onClick.
        searchContent = (TextView) parent.findViewById(R.id.search_content);
        gotoSearchPage = (LinearLayout) parent.findViewById(R.id.goto_search_page);
        ViewUtil.setChildOnClickListener(parent, new int[]{R.id.search_content, R.id.search_left_city, R.id.unreadMessageCountView, R.id.goto_search_page, R.id.search_right}, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ConvenientBanner banner = recycleAdapter.getBanner();
        if (banner != null && banner.isTurning()) {
            // Paired with onResume, so the banner does not rotate while the fragment is paused.
            banner.stopTurning();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if (!SystemUtil.isNetworkAvailable()) {
            ToastUtil.toast(this, ResUtil.getString(R.string.no_network));
        } else {
            // Only feed items whose hpmt is 6 react, opening OptionalToyList; taps on other items
            // do nothing.
            FeedObject feedObject = feeds.get(position);
            if (feeds != null && !feeds.isEmpty() && feedObject != null && feedObject.hpmt == 6) {
                Analytics.onEvent(getActivity(), "main_click_all_toy", new StrPair("account_state", UserUtil.getLoginStatus() ? "login"
                        : "logout"));
                Bundle bundle = new Bundle();
                // 传入当前的Scene
                bundle.putInt("scene", 101);
                startActivity(ReusingActivityHelper.builder(ToyMain.this).setFragment(OptionalToyList.class, bundle).build());
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The feed reloads every time the fragment starts, including when the user returns from
        // another screen.
        onRefresh();
    }

    @Override
    public void onDestroyView() {
        // Each API is created lazily, hence the null checks. Pending requests are cancelled so
        // their callbacks do not update views after they are destroyed.
        if (homeApi != null)
            homeApi.cancelAll();
        if (orderApi != null)
            orderApi.cancelAll();
        if (toyApi != null)
            toyApi.cancelAll();
        super.onDestroyView();
    }
}
