/*
 * Shows a pageable toy list next to a local cart built from two lists, toys kept from the current
 * order (reletToyList) and newly chosen toys (newToyList), both read from the fragment arguments.
 * Adding a toy from the list or from a detail screen goes through addCartWithAnimation, which
 * checks duplicates and stock and then refreshes the cart totals in updateShoppingCartData. On
 * submit the two lists are turned into JSON and sent to one of three OrderApi presubmit calls
 * chosen by which lists are non-empty. A successful presubmit opens the CreateOrder screen with
 * both lists and the response. EventBus events from other screens can add a toy, replace both
 * lists, or close this screen.
 */
package com.ellania.toy.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.ellania.toy.R;
import com.ellania.toy.activity.MainActivity;
import com.ellania.toy.adapter.LocalShoppingCartAdapter;
import com.ellania.toy.enumHome.RentUnitType;
import com.ellania.toy.eventbus.CreateOrderSucceedEvent;
import com.ellania.toy.eventbus.LocalCartAddToy;
import com.ellania.toy.eventbus.UnderstockEvent;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.helper.GsonHelper;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.model.Toy;
import com.ellania.toy.model.rentLimit;
import com.ellania.toy.netapi.OrderApi;
import com.ellania.toy.netapi.ToyApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.DataHandleUtil;
import com.ellania.toy.utils.DialogUtils;
import com.ellania.toy.utils.NumberConvertUtils;
import com.ellania.toy.utils.Pref;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.SystemUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.UserUtil;
import com.ellania.toy.utils.ViewUtil;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The relet and new lists are shared by the cart adapter, the totals, the JSON builders and the
 * screens this one starts, so every change to them is followed by updateShoppingCartData or an
 * adapter update.
 */
public class ExchangeOptionalToyList extends BaseFilterList {

    private RecyclerView localCart;
    public RelativeLayout localCartLayout;
    private RelativeLayout localTitleContainer;

    private LocalShoppingCartAdapter localShoppingCartAdapter;
    private TextView rentPrice, rentPeriodType;
    private TextView submit, shoppingCartImage, localTitle;

    /**
     * Both JSON strings are rebuilt by generateJson right before each submit and are not kept in
     * sync with later list changes.
     */
    private String newToysJson;
    private String keepToysJson;
    private String pOrderId;
    private View clickView;
    /**
     * Recomputed by updateShoppingCartData as the sum of toyNum over both lists, then passed to
     * CreateOrder as "toynum".
     */
    private int toyCount;
    /**
     * Rent period code used for the unit label and passed to CreateOrder; it falls back to 3 when
     * the argument is absent.
     */
    private int argsRentPeriodType;
    private boolean isExchange;
    /**
     * Set only when an add arrives from the detail screen event, so the success toast shows once
     * for that add and is then cleared.
     */
    private boolean fromDetail;
    public ArrayList<Toy> newToyList;
    public ArrayList<Toy> reletToyList;
    private Context mContext;
    private LinearLayoutManager mManager;
    private OrderApi orderApi;
    /**
     * Toys in the current rental, passed through unchanged to the search and order screens.
     */
    private ArrayList<Toy> toyInrent;

    @Override
    protected View inflateParent(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.exchange_optional_toy_list, container, false);
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        if (getArguments() != null) {
            isExchange = getArguments().getBoolean("isExchange");
            reletToyList = getArguments().getParcelableArrayList("toys_relet");
            newToyList = getArguments().getParcelableArrayList("newToys");
            toyInrent = getArguments().getParcelableArrayList("toys_inrent");
            pOrderId = getArguments().getString("porderId");
            // getInt returns 3 here when "rentPeriodType" is missing from the arguments.
            argsRentPeriodType = getArguments().getInt("rentPeriodType", 3);
        }
        // Missing lists become empty ones so the size checks and loops later in this class never
        // meet a null list from the arguments.
        if (reletToyList == null) {
            reletToyList = new ArrayList<>();
        }
        if (newToyList == null) {
            newToyList = new ArrayList<>();
        }
        // The views below are looked up in the root view returned by the base class, so these
        // lookups must follow this call.
        parent = super.initView(inflater, container, savedInstanceState);
        localCartLayout = (RelativeLayout) parent.findViewById(R.id.local_cart_layout);
        localCart = (RecyclerView) parent.findViewById(R.id.local_cart);
        localTitleContainer = (RelativeLayout) parent.findViewById(R.id.title_container);
        localTitle = (TextView) parent.findViewById(R.id.local_cart_title);

        // The cart panel starts gone and is opened only through the shopping_cart_layout click.
        ViewUtil.goneView(localCartLayout, false);
        mManager = new LinearLayoutManager(mContext);
        localCart.setLayoutManager(mManager);
        localCart.setItemAnimator(new DefaultItemAnimator());
        localShoppingCartAdapter = new LocalShoppingCartAdapter(this);
        localCart.setAdapter(localShoppingCartAdapter);

        initLocalCartTool();

        ViewUtil.setChildOnClickListener(parent,
                new int[]{R.id.submit, R.id.tips, R.id.close, R.id.shopping_cart_layout}, this);

        // The member tips banner is offered only on a non-exchange entry by a logged-in user.
        if (!isExchange && UserUtil.getLoginStatus()) {
            initTips();
        }
        return parent;
    }

    /**
     * Sets the cart header title and makes it behave like a sticky section header while the cart
     * scrolls.
     */
    private void initLocalCartTool() {
        if (reletToyList.size() == 0) {
            localTitle.setText(ResUtil.getString(R.string.title_new_toy));
        } else {
            localTitle.setText(ResUtil.getString(R.string.title_relet_toy));
        }
        localCart.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int position;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scrollToolAndHeader(recyclerView, dy);
            }

            private void scrollToolAndHeader(RecyclerView recyclerView, int dy) {
                // Reset first, so the header returns to its place once the last relet row has
                // scrolled past.
                ViewHelper.setTranslationY(localTitleContainer, 0);
                position = mManager.findFirstVisibleItemPosition();
                // The header is pushed up only while the first visible row is the last relet row;
                // position >= 0 skips the no-position value -1 and also the case of an empty relet
                // list, where size() - 1 is -1. Example: relet size 3, first visible row 2 with
                // bottom 30 and header height 48 gives a translation of -18.
                if (position >= 0 && position == reletToyList.size() - 1) {
                    View view = mManager.findViewByPosition(position);
                    int bottom = view.getBottom();
                    int height = localTitleContainer.getHeight();
                    if (bottom < height) {
                        ViewHelper.setTranslationY(localTitleContainer, bottom - height);
                    }
                }
                // Rows below reletToyList.size() are treated as relet rows, so the title switches
                // once the first visible row passes them.
                if (position < reletToyList.size()) {
                    localTitle.setText(ResUtil.getString(R.string.title_relet_toy));
                } else {
                    localTitle.setText(ResUtil.getString(R.string.title_new_toy));
                }
            }
        });
    }

    /**
     * Only for a logged-in user: a relet toy may be raised no higher than its current count and a
     * new toy no higher than its stock, before totals are redrawn.
     */
    @Override
    protected void initShoppingCart() {
        if (UserUtil.getLoginStatus()) {
            for (Toy toy : reletToyList) {
                toy.toyLimit = toy.toyNum;
            }
            for (Toy toy : newToyList) {
                toy.toyLimit = toy.stockNum;
            }
            updateShoppingCartData();
        }
    }

    /**
     * Views are fetched lazily because this public method can be called from the adapter as well
     * as from this class; each lookup happens once.
     */
    public void updateShoppingCartData() {
        if (rentPrice == null) {
            rentPrice = (TextView) parent.findViewById(R.id.rentPrice);
        }
        if (rentPeriodType == null) {
            rentPeriodType = (TextView) parent.findViewById(R.id.rentPeriodType);
        }
        if (shoppingCartImage == null) {
            shoppingCartImage = (TextView) parent.findViewById(R.id.shopping_cart_image);
        }
        if (submit == null) {
            submit = (TextView) parent.findViewById(R.id.submit);
        }
        if (localTitle == null) {
            localTitle = (TextView) parent.findViewById(R.id.local_cart_title);
        }
        if (reletToyList.size() + newToyList.size() <= 0) {
            ViewUtil.goneView(toysCountView, false);
        } else {
            ViewUtil.showView(toysCountView, false);
        }
        // Count and price come from the merged lists; a toyNum of 0 is priced as one toy but adds
        // 0 to the count. Example: specialMoney 500 with toyNum 0 adds 500 and 0, with toyNum 2
        // adds 1000 and 2.
        toyCount = 0;
        long toyPrice = 0;
        ArrayList<Toy> allList = DataHandleUtil.mergeToyList(reletToyList, newToyList);
        for (Toy toy : allList) {
            toyCount += toy.toyNum;
            toyPrice += toy.specialMoney * (toy.toyNum == 0 ? 1 : toy.toyNum);
        }
        toysCountView.setText(String.valueOf(toyCount));
        rentPrice.setText(ResUtil.getString(R.string.price_input,
                NumberConvertUtils.formatDouble(toyPrice)));
        rentPeriodType.setText(ResUtil.getString(R.string.unit_input, RentUnitType.getType(argsRentPeriodType)));
        // An empty cart closes the panel, for example after the last toy is removed.
        if (toyCount == 0 && toyPrice == 0) {
            hideLocalCart();
        }
        if (reletToyList.size() == 0 && newToyList.size() > 0) {
            localTitle.setText(ResUtil.getString(R.string.title_new_toy));
        }
        // Submit and the cart icon are disabled when both lists are empty; onClick checks
        // submit.isEnabled, so an empty cart can never be presubmitted.
        if (reletToyList.size() + newToyList.size() <= 0) {
            shoppingCartImage.setEnabled(false);
            submit.setEnabled(false);
        } else {
            shoppingCartImage.setEnabled(true);
            submit.setEnabled(true);
        }
    }

    /**
     * The per-phone counter "clickCount" grows on each close of the banner, so the banner stops
     * appearing for members after three closes.
     */
    private void initTips() {
        if (UserUtil.isMember() &&
                Pref.get(UserUtil.getUserPhone()).getInt("clickCount", 0) < 3) {
            ViewUtil.setTextView(parent, R.id.tips_content, R.string.vip_tips);
            ViewUtil.showView(parent.findViewById(R.id.tips), false);
        }
    }

    @Override
    public void onClick(View v) {
        // Case order inside the switch has no effect; ids not listed fall through to the base
        // class handler.
        switch (v.getId()) {
            default:
                super.onClick(v);
                break;
            case R.id.left:
                onBackPressed();
                break;
            case R.id.right01:
                // Search opens only while the cart panel is closed; its result comes back under
                // request code 1935 with a new list of new toys.
                if (localCartLayout.getVisibility() != View.VISIBLE) {
                    Analytics.onEvent(getActivity(), "search_button_click");
                    Bundle args = new Bundle();
                    args.putString("porderId", pOrderId);
                    args.putParcelableArrayList("newToys", newToyList);
                    args.putParcelableArrayList("toys_relet", reletToyList);
                    args.putParcelableArrayList("toys_inrent", toyInrent);
                    startActivityForResult(ReusingActivityHelper
                            .builder(this).setFragment(ExchangeSearch.class, args)
                            .build(), 1935);
                }
                break;
            case R.id.shopping_cart_layout:
                if (localCartLayout.getVisibility() == View.VISIBLE) {
                    hideLocalCart();
                } else {
                    showLocalCart();
                }
                break;
            case R.id.submit:
                // generateJson must run first so the JSON matches the current lists. Only relet
                // toys use keepPresubmit, only new toys use newPresubmit, and both use presubmit.
                // pOrderId must be a decimal long, or Long.parseLong throws.
                if (submit.isEnabled()) {
                    generateJson();
                    if (orderApi == null) {
                        orderApi = new OrderApi();
                    }
                    if (reletToyList.size() != 0 && newToyList.size() == 0) {
                        orderApi.keepPresubmit(-2, Long.parseLong(pOrderId), keepToysJson, -1, -1, listener);
                    } else if (newToyList.size() != 0 && reletToyList.size() == 0) {
                        orderApi.newPresubmit(-2, Long.parseLong(pOrderId), newToysJson, -1, -1, listener);
                    } else {
                        orderApi.presubmit(-2, Long.parseLong(pOrderId), keepToysJson,
                                newToysJson, -1, -1, listener);
                    }
                }
                break;
            case R.id.tips:
                Analytics.onEvent(getActivity(), "toy_list_click_reminder");
                // Returns to MainActivity with code 1925, clearing screens above it, and then
                // closes this one.
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("code", 1925);
                startActivity(intent);
                finish();
                break;
            case R.id.close:
                // Hides the banner and counts the close in the per-phone "clickCount" read by
                // initTips.
                ViewUtil.goneView(parent.findViewById(R.id.tips), false);
                Analytics.onEvent(getActivity(), "toy_list_close_reminder");
                Pref.get(UserUtil.getUserPhone()).put("clickCount",
                        Pref.get(UserUtil.getUserPhone()).getInt("clickCount", 0) + 1);
                break;
        }
    }

    /**
     * Handles all three presubmit calls: success forwards the response body as text to
     * goCreateToy, a failed request toasts the server message, and errors only get the base
     * handling.
     */
    ToyNetResponseListener listener = new ToyNetResponseListener() {
        @Override
        public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
            super.onRequestSucceed(request, data);
            goCreateToy(data.data.toString());
        }

        @Override
        public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
            super.onRequestFailed(request, data);
            ToastUtil.toast(data.msg);
        }

        @Override
        public void onError(Request<ToyResponse> request, DescribableException error) {
            super.onError(request, error);
        }
    };

    /**
     * Names are joined with a trailing comma, e.g. "A,B,", for the analytics event. The order
     * screen gets the new toys under "toys" and the presubmit response as "psInfo", and is started
     * with request code 1905.
     */
    private void goCreateToy(String data) {
        StringBuffer sb = new StringBuffer();
        for (Toy toy : reletToyList) {
            sb.append(toy.toyName + ",");
        }
        for (Toy toy : newToyList) {
            sb.append(toy.toyName + ",");
        }
        Analytics.onEvent(mContext, "ex_click_confirm",
                new StrPair("toy_total_price", rentPrice.getText().toString()),
                new StrPair("toy_number", "in_rent:" + reletToyList.size() + "/cart:" + newToyList.size()),
                new StrPair("toy_name", sb.toString()));
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("toys", newToyList);
        bundle.putParcelableArrayList("toys_inrent", toyInrent);
        bundle.putParcelableArrayList("toys_relet", reletToyList);
        bundle.putString("porderId", pOrderId);
        bundle.putInt("toynum", toyCount);
        bundle.putInt("rentUnit", argsRentPeriodType);
        bundle.putString("psInfo", data);
        startActivityForResult(ReusingActivityHelper
                .builder(this).setFragment(CreateOrder.class, bundle)
                .build(), 1905);
    }

    /**
     * Each toy becomes an id and count pair, with a count of 0 sent as 1; an empty list still
     * yields JSON for an empty array.
     */
    private void generateJson() {
        List<rentLimit.ToyInfo> newListInfo = new ArrayList<rentLimit.ToyInfo>();
        for (Toy toy : newToyList) {
            newListInfo.add(new rentLimit.ToyInfo(toy.toyId, toy.toyNum == 0 ? 1 : toy.toyNum));
        }
        newToysJson = GsonHelper.toJson(newListInfo);
        List<rentLimit.ToyInfo> reletListInfo = new ArrayList<rentLimit.ToyInfo>();
        for (Toy toy : reletToyList) {
            reletListInfo.add(new rentLimit.ToyInfo(toy.toyId, toy.toyNum == 0 ? 1 : toy.toyNum));
        }
        keepToysJson = GsonHelper.toJson(reletListInfo);
    }

    /**
     * Overridden with no action; this screen opens its cart through the shopping_cart_layout click
     * instead.
     */
    @Override
    protected void openShoppingCart() {
    }

    /**
     * A refresh requests the first page with toyId -1 and clears lastToyId so a later load-more is
     * not mistaken for a repeat.
     */
    @Override
    public void onRefresh() {
        if (SystemUtil.isNetworkAvailable()) {
            loadData(GsonHelper.toJson(query), -1, name, false);
            lastToyId = -1;
            if (!isExchange && UserUtil.getLoginStatus()) {
                initTips();
            }
        } else {
            ToastUtil.toastError(this, R.string.no_network);
            swipeLayout.setRefreshing(false);
        }
    }

    @Override
    public void onLoadMore() {
        if (SystemUtil.isNetworkAvailable()) {
            // The adapter's start id acts as the paging cursor; a request is skipped when it
            // equals the last one sent, so the same page is not fetched twice.
            long startToyId = optionalToyAdapter.getStartToyId();
            if (startToyId != lastToyId) {
                loadData(GsonHelper.toJson(query), startToyId, name, true);
                lastToyId = startToyId;
            }
        } else {
            ToastUtil.toastError(this, R.string.no_network);
        }
    }

    /**
     * The response body holds a "toys" array and an "isEnd" flag; isEnd turns load-more off.
     * Load-more appends to the adapter, while a refresh replaces its contents, stops the spinner
     * and scrolls to the top.
     */
    protected void loadData(String q, long toyId, String name, final boolean isLoadMore) {
        if (toyApi == null) {
            toyApi = new ToyApi();
        }

        toyApi.list(q, toyId, name, new ToyNetResponseListener() {
            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestSucceed(request, data);
                JsonArray asJsonArray = data.data.getAsJsonObject().getAsJsonArray("toys").getAsJsonArray();
                boolean isEnd = data.data.getAsJsonObject().get("isEnd").getAsBoolean();
                toys = GsonHelper.fromJson(asJsonArray, new TypeToken<List<Toy>>() {
                }.getType());
                gridView.setCanLoadMore(!isEnd);
                if (isLoadMore) {
                    optionalToyAdapter.addToys(toys);
                } else {
                    optionalToyAdapter.updateToys(toys);
                    swipeLayout.setRefreshing(false);
                    gridView.post(new Runnable() {
                        @Override
                        public void run() {
                            gridView.setSelection(0);
                        }
                    });
                }
                // A null or empty first page shows the failed state with true; an empty load-more
                // page keeps the list already shown. Request failures and errors pass false.
                if (!isLoadMore && (toys == null || toys.isEmpty())) {
                    showLoadFailed(true);
                } else {
                    showListView();
                }
            }

            @Override
            public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestFailed(request, data);
                swipeLayout.setRefreshing(false);
                showLoadFailed(false);
            }

            @Override
            public void onError(Request<ToyResponse> request, DescribableException error) {
                super.onError(request, error);
                swipeLayout.setRefreshing(false);
                showLoadFailed(false);
            }
        });
    }

    /**
     * If an equal toy is already in either list, the user must confirm first; the dialog shows the
     * total count of entries with the same toyId. Example: one relet copy and two new copies show
     * 3.
     */
    @Override
    public void addCartWithAnimation(final Toy toy, final OnAddCartListener onAddCartListener) {
        onAddCartListener.onPreAddCart();

        final ArrayList<Toy> allToy = DataHandleUtil.mergeToyList(reletToyList, newToyList);
        if (allToy.contains(toy)) {
            int hasCount = 0;
            for (Toy t : allToy) {
                if (t.toyId == toy.toyId) {
                    hasCount += t.toyNum;
                }
            }
            DialogUtils.ConfirmCallback callback = new DialogUtils.BaseConfirmCallback() {
                @Override
                public void onPositive(final DialogInterface dialog) {
                    super.onPositive(dialog);
                    // A toy already among the new toys is raised by one unless that exceeds stock,
                    // e.g. toyNum 2 with stockNum 2 gives 3 > 2 and the understock dialog. A toy
                    // found only among relet toys is added to the new list with a count of 1.
                    if (newToyList.contains(toy)) {
                        for (Toy t : newToyList) {
                            if (t.toyId == toy.toyId) {
                                if ((t.toyNum + 1) > t.stockNum) {
                                    DialogUtils.showSingleConfirm(getActivity(),
                                            ResUtil.getString(R.string.app_tip),
                                            ResUtil.getString(R.string.toy_understock,
                                                    t.toyNum),
                                            new DialogUtils.BaseConfirmCallback() {
                                                @Override
                                                public void onPositive(DialogInterface dialog) {
                                                    super.onPositive(dialog);
                                                }
                                            });
                                    onAddCartListener.onAddCartFailed();
                                } else {
                                    onAddCartListener.onAddCartSucceed();
                                    addSucceedUmeng(toy);
                                    t.toyNum += 1;
                                }
                            }
                        }
                    } else {
                        toy.toyNum = 1;
                        newToyList.add(toy);
                        onAddCartListener.onAddCartSucceed();
                        addSucceedUmeng(toy);
                    }
                    updateShoppingCartData();
                }

                @Override
                public void onNegative(DialogInterface dialog) {
                    super.onNegative(dialog);
                    onAddCartListener.onAddCartFailed();
                }
            };
            DialogUtils.showDIYConfirm(getActivity(),
                    ResUtil.getString(R.string.app_tip),
                    ResUtil.getString(R.string.cart_has_this_toy, hasCount),
                    callback,
                    ResUtil.getString(R.string.cancel),
                    ResUtil.getString(R.string.add));
        } else {
            // A toy not yet in the cart is added right away, with a count of 0 raised to 1.
            onAddCartListener.onAddCartSucceed();
            toy.toyNum = toy.toyNum == 0 ? 1 : toy.toyNum;
            newToyList.add(toy);
            updateShoppingCartData();
            // The toast appears only for adds that came from the detail screen event, and the flag
            // is cleared so later list adds stay silent.
            if (fromDetail) {
                ToastUtil.toast(mContext, "添加成功");
                fromDetail = false;
            }
            addSucceedUmeng(toy);
        }
        localShoppingCartAdapter.updateToys(reletToyList, newToyList);
    }

    /**
     * Attribute names are joined without separators, e.g. hot and new give "hotnew"; no flags give
     * "normal". The toy type is "in_rent" when the toy is in the relet list.
     */
    private void addSucceedUmeng(Toy toy) {
        String attribute = "";
        attribute += toy.isHot ? "hot" : "";
        attribute += toy.isSpecialMoney ? "special_offer" : "";
        attribute += toy.isLatest ? "new" : "";
        attribute += toy.isRecommend ? "recommend" : "";
        Analytics.onEvent(mContext, "ex_add_to_cart",
                new StrPair("toy_name", toy.toyName),
                new StrPair("toy_price", NumberConvertUtils.formatDouble(toy.rentMoney)),
                new StrPair("toy_attribute", TextUtils.isEmpty(attribute) ? "normal" : attribute),
                new StrPair("toy_size", toy.toySize),
                new StrPair("access_way", "default"),
                new StrPair("toy_type", reletToyList.contains(toy) ? "in_rent" : "cart_add")
        );
    }

    @Override
    public void showCartInfo() {
        initShoppingCart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbar(ResUtil.getString(R.string.optional_suite), R.drawable.back,
                R.mipmap.search, 0, 0);
    }

    /**
     * 1900 reapplies limits and totals; 1935 replaces the new toys with the search result and then
     * reloads the list and totals.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1900:
                initShoppingCart();
                break;
            case 1935:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    newToyList = data.getParcelableArrayListExtra("toys");
                    onRefresh();
                    updateShoppingCartData();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }


    /**
     * The clicked row is remembered because addToyFromToyDetail reads its view holder from the tag
     * to animate the add.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Toy toy = (Toy) adapterView.getItemAtPosition(i);
        clickView = view;
        Bundle args = new Bundle();
        args.putLong("id", toy.toyId);
        args.putInt("from", 1932);
        args.putString("porderId", pOrderId);
        args.putBoolean("isExchange", true);
        startActivityForResult(ReusingActivityHelper.
                builder(this).setFragment(ToyDetail.class, args)
                .build(), 1926);
    }

    /**
     * Back closes an open cart panel first and only finishes when the panel is closed; the event
     * is always consumed.
     */
    @Override
    public boolean onBackPressed() {
        Analytics.onEvent(getActivity(), "toy_list_return");
        if (localCartLayout.getVisibility() == View.VISIBLE) {
            hideLocalCart();
        } else {
            finish();
        }
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void showLocalCart() {
        // An empty cart never opens; touching the panel closes it again.
        if (reletToyList.size() + newToyList.size() > 0) {
            ViewUtil.showView(localCartLayout, true, 600);
            localCartLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideLocalCart();
                    return true;
                }
            });
            localShoppingCartAdapter.updateToys(reletToyList, newToyList);
            Analytics.onEvent(mContext, "ex_click_cart",
                    new StrPair("toy_number", "in_rent:" + reletToyList.size() + "/cart:" + newToyList.size()));
        }
    }

    public void hideLocalCart() {
        ViewUtil.goneView(localCartLayout, true, 600);
    }


    /**
     * Relies on clickView set by onItemClick. The toy is matched in the adapter's own list and its
     * stock updated from the event, so counts change on the shown item rather than on the event
     * copy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addToyFromToyDetail(LocalCartAddToy event) {
        L.e("eventbus:LocalCartAddToy-----reciever");
        final OptionalToyAdapter.ViewHolder holder = (OptionalToyAdapter.ViewHolder) clickView.getTag();
        fromDetail = true;
        Toy toyInList = null;
        for (Toy toy : optionalToyAdapter.getAllToys()) {
            if (toy.equals(event.toy)) {
                toy.stockNum = event.toy.stockNum;
                toyInList = toy;
                optionalToyAdapter.notifyDataSetChanged();
                break;
            }
        }
        addCartWithAnimation(toyInList, new OnAddCartListener() {
            @Override
            public void onPreAddCart() {
                ViewUtil.goneView(holder.shoppingCart, true);
                ViewUtil.showView(holder.progressBar, true);
            }

            @Override
            public void onAddCartSucceed() {
                int[] startLocation = new int[2];
                holder.shoppingCart.getLocationInWindow(startLocation);
                L.e(startLocation[0], "::::" + startLocation[1]);
                ImageView ball = new ImageView(holder.shoppingCart.getContext());
                ball.setImageResource(R.mipmap.paowuxian);
                setAnim(ball, startLocation);// 开始执行动画

                ViewUtil.goneView(holder.progressBar, true);
                ViewUtil.showView(holder.shoppingCart, true);
            }

            @Override
            public void onAddCartFailed() {
                // Clearing canAdd lets the user try adding again after a failed or cancelled add.
                canAdd = true;
                ViewUtil.goneView(holder.progressBar, true);
                ViewUtil.showView(holder.shoppingCart, true);
            }
        });
    }

    /**
     * Both lists are replaced by the event's lists; initShoppingCart then resets the limits and
     * redraws the totals.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void understock(UnderstockEvent event) {
        reletToyList = event.getIrToysis();
        newToyList = event.getNewToysis();
        localShoppingCartAdapter.updateToys(reletToyList, newToyList);
        initShoppingCart();
    }

    /**
     * Closes this screen once an order has been created elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishSelf(CreateOrderSucceedEvent event) {
        finish();
    }

}
