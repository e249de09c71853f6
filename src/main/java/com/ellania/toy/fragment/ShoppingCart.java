/*
 * Shows the signed-in user's rental cart as a swipe-to-delete list, keeps the selection and its
 * totals, and starts order creation from the chosen toys. The cart is loaded through CartApi into
 * the shared `listener`, which parses a CartInfo, pushes it into the adapter and then calls
 * setCartInfo. setCartInfo recomputes `selectedToys`, `chooseToysCount`, the price and the toolbar
 * title. The submit button reads those stored fields, so the selection on screen must have passed
 * through setCartInfo before an order is presubmitted through OrderApi and CreateOrder is opened.
 * Relet and in-rent toy lists come from the fragment arguments and are forwarded unchanged to
 * every screen this one launches.
 */
package com.ellania.toy.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.ellania.toy.R;
import com.ellania.toy.activity.MainActivity;
import com.ellania.toy.adapter.ShoppingCartAdapter;
import com.ellania.toy.enumHome.RentUnitType;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.helper.GsonHelper;
import com.ellania.toy.menucreator.SwipeMenuDelete;
import com.ellania.toy.model.CartInfo;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.model.Toy;
import com.ellania.toy.model.rentLimit;
import com.ellania.toy.netapi.CartApi;
import com.ellania.toy.netapi.OrderApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.reuse.ReusingActivity;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.DialogUtils;
import com.ellania.toy.utils.NumberConvertUtils;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.SystemUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.UserUtil;
import com.ellania.toy.utils.ViewUtil;
import com.yanzhenjie.recyclerview.swipe.Closeable;
import com.yanzhenjie.recyclerview.swipe.OnSwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShoppingCart extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, ShoppingCartAdapter.OnItemClickListener, ReusingActivity.onBackPressedCallback {
    /**
     * Request codes that onActivityResult uses to tell which launched screen returned a result.
     */
    private static final int REQUEST_CODE_CREATEORDER = 1905;
    private static final int REQUEST_CODE_GOTOYDETAIL = 1926;
    private static final int REQUEST_CODE_GOLOGIN = 1900;
    /**
     * Select-all state is kept per mode: normalSelectAll applies to ordering, editSelectAll to
     * deleting. setCartInfo picks the icon from whichever flag matches isEditMode.
     */
    public boolean normalSelectAll;
    /**
     * Toggled by the toolbar right button; it swaps the bottom bar between submit and delete, and
     * onDestroyView resets it to false.
     */
    public boolean isEditMode;
    public boolean editSelectAll;
    /**
     * Created lazily in onRefresh. deleteToy calls it with no null check, so it expects onRefresh
     * to have run first.
     */
    public CartApi cartApi;
    private ImageView chooseAll;
    private SwipeMenuRecyclerView mSwipeMenuRecyclerView;
    /**
     * Closes the swipe menu before acting. Only direction -1 with menu position 0 deletes; the
     * single toy is wrapped in a list so it takes the same path as bulk deletion.
     */
    private OnSwipeMenuItemClickListener menuItemClickListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction) {
            closeable.smoothCloseMenu();
            if (direction == -1) {
                // 删除商品。
                if (menuPosition == 0) {
                    Toy toy = shoppingCartAdapter.getItemAtPosition(adapterPosition);
                    ArrayList<Toy> toys = new ArrayList<Toy>();
                    toys.add(toy);
                    deleteToy(toys);
                }
            }
        }
    };
    private SwipeRefreshLayout swipeRefreshLayout;
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuDelete();
    private TextView submit;
    private CartInfo cartInfo;
    private TextView delete;
    private TextView rentPrice;
    private TextView rentPeriodType;
    //收否有包含已租赁商品;
    private boolean hasInRentToy;
    /**
     * Taken from the "toys_inrent" argument and passed on unchanged to ToyDetail and CreateOrder.
     */
    private ArrayList<Toy> inRentToyList;
    /**
     * Maps each toyId to its summed quantity over inRentToyList, where a toyNum of 0 counts as 1.
     */
    private Map<Long, Integer> inRentToyMap;
    /**
     * Taken from the "toys_relet" argument and may be null. Its quantities and specialMoney are
     * added to the totals in setCartInfo and reported in goCreateToy.
     */
    private ArrayList<Toy> reletToyList;
    /**
     * Overwritten by every setCartInfo call from the adapter's current selection. The submit
     * check, generateJson and goCreateToy all read this stored copy.
     */
    private ArrayList<Toy> selectedToys;
    /**
     * Set by setCartInfo and includes relet quantities; it is sent to CreateOrder as "toynum".
     */
    private int chooseToysCount;
    /**
     * Written by generateJson immediately before presubmit uses it.
     */
    private String newToysJson;
    private String keepToysJson;

    private OrderApi orderApi;

    private View withoutWifi;
    private ShoppingCartAdapter shoppingCartAdapter;
    private TextView cartHelp;
    private View orderInfoLayout;
    private View parent;
    private TextView warehouse;
    private LinearLayout warehouseLayout;
    private View empty;
    /**
     * Parent order id from the "porderId" argument; forwarded to ToyDetail and CreateOrder.
     */
    private String pOrderId;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments, the lists and inRentToyMap stay null; reletToyList null is handled by
        // later null checks.
        if (getArguments() != null) {
            reletToyList = getArguments().getParcelableArrayList("toys_relet");
            inRentToyList = getArguments().getParcelableArrayList("toys_inrent");
            pOrderId = getArguments().getString("porderId");
            // Defaults to an empty list so the loop below and the later bundles get a non-null
            // list.
            if (inRentToyList == null) {
                inRentToyList = new ArrayList<Toy>();
            }
            inRentToyMap = new HashMap<Long, Integer>();
            // Quantities are summed per toyId. For example, two entries for toyId 5 with toyNum 0
            // and 3 give 5 -> 1 + 3 = 4.
            for (Toy toy : inRentToyList) {
                if (inRentToyMap.get(toy.toyId) == null) {
                    inRentToyMap.put(toy.toyId, toy.toyNum == 0 ? 1 : toy.toyNum);
                } else {
                    inRentToyMap.put(toy.toyId, inRentToyMap.get(toy.toyId) + (toy.toyNum == 0 ? 1 : toy.toyNum));
                }
            }
        }
        // Derived from the relet list only: true when reletToyList holds at least one toy.
        hasInRentToy = reletToyList != null && !reletToyList.isEmpty();
        parent = inflater.inflate(R.layout.shopping_cart, container, false);
        orderInfoLayout = parent.findViewById(R.id.order_info_layout);
        rentPrice = (TextView) parent.findViewById(R.id.rentPrice);
        rentPeriodType = (TextView) parent.findViewById(R.id.rentPeriodType);
        cartHelp = (TextView) parent.findViewById(R.id.cartHelp);
        chooseAll = (ImageView) parent.findViewById(R.id.chooseAll);
        submit = (TextView) parent.findViewById(R.id.submit);
        delete = (TextView) parent.findViewById(R.id.delete);
        withoutWifi = parent.findViewById(R.id.without_wifi);
        warehouseLayout = (LinearLayout) parent.findViewById(R.id.warehouse_layout);
        warehouse = (TextView) parent.findViewById(R.id.warehouse);
        // Tapping the no-network view retries by reloading the cart.
        withoutWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
        mSwipeMenuRecyclerView = (SwipeMenuRecyclerView) parent.findViewById(R.id.recyclerView);
        mSwipeMenuRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mSwipeMenuRecyclerView.setHasFixedSize(true);
        mSwipeMenuRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mSwipeMenuRecyclerView.setSwipeMenuCreator(swipeMenuCreator); // 菜单；
        mSwipeMenuRecyclerView.setSwipeMenuItemClickListener(menuItemClickListener); // 菜单点击监听。
        // The adapter receives this fragment, and its selection state feeds setCartInfo.
        shoppingCartAdapter = new ShoppingCartAdapter(this);
        mSwipeMenuRecyclerView.setAdapter(shoppingCartAdapter); // 设置adapter。
        shoppingCartAdapter.setOnItemClickListener(this); //设置Item点击事件;
        swipeRefreshLayout = (SwipeRefreshLayout) parent.findViewById(R.id.refreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.font_orange);
        swipeRefreshLayout.setOnRefreshListener(this);
        initReletToyList();
        // Clicks on these three views go to onClick below.
        ViewUtil.setChildOnClickListener(parent, new int[]{R.id.chooseAll, R.id.delete, R.id.submit}, this);
        return parent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading waits until the activity exists, because initShoppingCart checks the host
        // activity type to choose the toolbar.
        initShoppingCart();
    }

    /**
     * When logged in, shows the list with an "edit" right button and loads the cart. Otherwise it
     * hides the list, shows the login prompt with no right button and wires its login button. The
     * back icon appears only when hosted in a ReusingActivity.
     */
    private void initShoppingCart() {
        if (UserUtil.getLoginStatus()) {
            if (getActivity() instanceof ReusingActivity) {
                setToolbar(ResUtil.getString(R.string.shopping_cart), R.drawable.back, 0, 0, R.string.edit);
            } else {
                setToolbar(ResUtil.getString(R.string.shopping_cart), 0, 0, 0, R.string.edit);
            }
            ViewUtil.showView(mSwipeMenuRecyclerView, false);
            ViewUtil.showView(swipeRefreshLayout, false);
            ViewUtil.goneView(parent.findViewById(R.id.user_not_login), false);
            onRefresh();
        } else {
            if (getActivity() instanceof ReusingActivity) {
                setToolbar(ResUtil.getString(R.string.shopping_cart), R.drawable.back, 0, 0, 0);
            } else {
                setToolbar(ResUtil.getString(R.string.shopping_cart), 0, 0, 0, 0);
            }
            ViewUtil.goneView(mSwipeMenuRecyclerView, false);
            ViewUtil.goneView(swipeRefreshLayout, false);
            ViewUtil.showView(parent.findViewById(R.id.user_not_login), false);
            ViewUtil.setChildOnClickListener(parent, new int[]{R.id.login}, this);
        }
    }

    private void initReletToyList() {
    }

    //用于接口返回数据，变更界面；
    public ToyNetResponseListener listener = new ToyNetResponseListener() {

        @Override
        public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
            super.onRequestSucceed(request, data);
            ViewUtil.goneView(withoutWifi, false);
            // The parse result may be null, and that is treated as an empty cart below.
            cartInfo = GsonHelper.fromJson(data.data, CartInfo.class);
            swipeRefreshLayout.setRefreshing(false);
            // The cart counts as empty when parsing failed or the three toy lists total zero, for
            // example 0 + 0 + 0.
            if (cartInfo == null || (cartInfo.hsToyList.size() + cartInfo.nhsToyList.size() + cartInfo.neToyList.size() == 0)) {
                showEmpty();
                // With no toys, the price shows a formatted zero.
                rentPrice.setText(ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(0L)));
                // Even when empty, the adapter (when data was parsed), selection and totals are
                // still refreshed, so the list and the summary follow the emptied cart.
                if (cartInfo != null) {
                    rentPeriodType.setText(ResUtil.getString(R.string.unit_input, RentUnitType.getType(cartInfo.rentPeriodType)));
                    cartHelp.setText(cartInfo.deliverMoneyMsg);
                    shoppingCartAdapter.updateToys(cartInfo); // Update cart toys.
                }
                shoppingCartAdapter.checkSelected();
                setCartInfo();
                hiddenLoadingAnimation();
                return;
            }
            if (cartInfo != null) {
                shoppingCartAdapter.updateToys(cartInfo); // Update cart toys.
                shoppingCartAdapter.checkSelected();
                warehouse.setText(cartInfo.depotName);
                ViewUtil.showView(warehouseLayout, false);
                rentPeriodType.setText(ResUtil.getString(R.string.unit_input, RentUnitType.getType(cartInfo.rentPeriodType)));
                cartHelp.setText(cartInfo.deliverMoneyMsg);
                // Looked up lazily, since showEmpty may already have assigned it.
                if (empty == null) {
                    empty = parent.findViewById(R.id.empty);
                }
                empty.setVisibility(View.GONE);
            }
            // Runs after updateToys and checkSelected so the totals reflect the new toy list.
            setCartInfo();
            hiddenLoadingAnimation();
        }

        @Override
        public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
            super.onRequestFailed(request, data);
            if (!TextUtils.isEmpty(UserUtil.getCookie())) {
                super.onRequestFailed(request, data);
            }
            swipeRefreshLayout.setRefreshing(false);
            ViewUtil.showView(withoutWifi, false);
            hiddenLoadingAnimation();
            // For code 106, the no-network view shown just above is hidden again. For code 139 it
            // is hidden and the cart is requested again.
            if (data.code == 106) {
                ViewUtil.goneView(withoutWifi, false);
            }
            if (data.code == 139) {
                ViewUtil.goneView(withoutWifi, false);
                onRefresh();
            }
        }

        @Override
        public void onError(Request<ToyResponse> request, DescribableException error) {
            super.onError(request, error);
            if (!TextUtils.isEmpty(UserUtil.getCookie())) {
                super.onError(request, error);
            }
            ViewUtil.showView(withoutWifi, false);
            swipeRefreshLayout.setRefreshing(false);
            hiddenLoadingAnimation();
        }
    };

    @Override
    public void onRefresh() {
        showLoadingAnimation();
        swipeRefreshLayout.setRefreshing(false);
        Analytics.onEvent(getActivity(), "cart_refrech");
        if (cartApi == null) {
            cartApi = new CartApi();
        }
        cartApi.list(listener);
    }

    @Override
    public void onResume() {
        super.onResume();
        onRefresh();
    }

    @Override
    public void onError(Request<ToyResponse> request, DescribableException error) {
    }

    @Override
    public void onItemClick(View view, int position) {
        Toy toy = shoppingCartAdapter.getItemAtPosition(position);
        if (toy != null) {
            Analytics.onEvent(getActivity(), "cart_click_toy", new StrPair("toy_name", toy.toyName));
            Bundle bundle = new Bundle();
            bundle.putLong("id", toy.toyId);
            bundle.putInt("from", 1934);
            bundle.putString("porderId", pOrderId);
            bundle.putParcelableArrayList("toys_inrent", inRentToyList);
            bundle.putParcelableArrayList("toys_relet", reletToyList);
            startActivityForResult(ReusingActivityHelper.builder(this).setFragment(ToyDetail.class, bundle).build(), REQUEST_CODE_GOTOYDETAIL);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //全选
            case R.id.chooseAll: {
                // Applies the opposite of the current mode's flag, then flips the flag. For
                // example, in edit mode with editSelectAll false, everything is selected and the
                // flag becomes true; setCartInfo then updates the icon.
                if (isEditMode) {
                    if (editSelectAll) {
                        shoppingCartAdapter.notSelectedAll();
                    } else {
                        shoppingCartAdapter.selectedAll();
                    }
                    editSelectAll = !editSelectAll;
                } else {
                    if (normalSelectAll) {
                        Analytics.onEvent(getActivity(), "cart_unselect_all");
                        shoppingCartAdapter.notSelectedAll();
                    } else {
                        Analytics.onEvent(getActivity(), "cart_select_all");
                        shoppingCartAdapter.selectedAll();
                    }
                    normalSelectAll = !normalSelectAll;
                }
                setCartInfo();
                break;
            }
            //删除选中；
            case R.id.delete: {
                // Deletion uses the adapter's edit-mode selection, not the ordering selection.
                // With nothing chosen it only shows a toast; otherwise deletion waits for the
                // confirm dialog.
                final List<Toy> editModeSelectedToys = shoppingCartAdapter.getEditModeSelectedToys();
                if (editModeSelectedToys.isEmpty()) {
                    ToastUtil.toast(getActivity(), "您还没有选中玩具");
                    return;
                }
                DialogUtils.showConfirm(getActivity(), ResUtil.getString(R.string.app_tip), ResUtil.getString(R.string.delete_toy_sure), new
                        DialogUtils.BaseConfirmCallback() {
                            @Override
                            public void onPositive(DialogInterface dialog) {
                                super.onPositive(dialog);
                                deleteToy(editModeSelectedToys);
                            }
                        });
                break;
            }
            case R.id.left: {
                // Only a ReusingActivity host treats the left toolbar button as back.
                if (getActivity() instanceof ReusingActivity) {
                    onBackPressed();
                }
                break;
            }
            case R.id.login: {
                // A successful login is handled under REQUEST_CODE_GOLOGIN, which reveals the list
                // and loads it.
                startActivityForResult(ReusingActivityHelper.builder(this).setFragment(Login.class, null).build(), REQUEST_CODE_GOLOGIN);
                break;
            }
            case R.id.right: {
                //编辑按钮点击事件;
                Analytics.onEvent(getActivity(), "cart_click_edit");
                // Edit mode hides the order summary and submit and shows delete; leaving it
                // restores them. notifyDataSetChanged redraws rows for the new mode, and
                // setCartInfo switches the right button between "complete" and "edit".
                isEditMode = !isEditMode;
                if (isEditMode) {
                    ViewUtil.goneView(orderInfoLayout, false);
                    ViewUtil.goneView(submit, false);
                    ViewUtil.showView(delete, false);
                } else {
                    Analytics.onEvent(getActivity(), "cart_edit_complete");
                    ViewUtil.showView(orderInfoLayout, false);
                    ViewUtil.goneView(delete, false);
                    ViewUtil.showView(submit, false);
                }

                shoppingCartAdapter.notifyDataSetChanged();
                shoppingCartAdapter.checkSelected();
                setCartInfo();
                break;
            }
            case R.id.submit: {
                // Without network, it stops with an error toast and sends nothing.
                if (!SystemUtil.isNetworkAvailable()) {
                    ToastUtil.toastError(this, R.string.no_network);
                    break;
                }
                // Submitting needs at least one selected cart toy or one relet toy. When both are
                // empty it only shows a toast.
                if (selectedToys == null || selectedToys.isEmpty()) {
                    if (reletToyList == null || reletToyList.isEmpty()) {
                        ToastUtil.toast(getActivity(), ResUtil.getString(R.string.cart_empty));
                        return;
                    }
                }
                if (orderApi == null) {
                    orderApi = new OrderApi();
                }
                // The JSON holds only selectedToys; relet toys are not part of it.
                generateJson();
                // On success, the presubmit payload is passed as text to goCreateToy as "psInfo".
                // On failure, the server message is shown.
                orderApi.presubmit(newToysJson, -1L, -1, -1, -2L, -1L, -1L, new ToyNetResponseListener() {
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
                });
                break;
            }
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Requires cartInfo to be non-null, since it reads rentTotalCount and rentPeriodType. Uses an
     * empty list when nothing is selected. Reports a relet or a plain submit event depending on
     * hasInRentToy, then opens CreateOrder for a result.
     */
    private void goCreateToy(String data) {
        ArrayList<Toy> chooseToyList = new ArrayList<Toy>();
        if (selectedToys != null && !selectedToys.isEmpty()) {
            chooseToyList = selectedToys;
        }
        int reletToyCount = 0;
        // Relet quantity counts 0 as 1. For example, relet toys with toyNum 0 and 2 give 1 + 2 =
        // 3.
        if (hasInRentToy) {
            for (Toy toy : reletToyList) {
                reletToyCount += toy.toyNum == 0 ? 1 : toy.toyNum;
            }
        }
        String analyticsToyName = "";
        String analyticsToySize = "";
        for (Toy toy : chooseToyList) {
            // Names and sizes are joined with no separator, so toys "A" and "B" report "AB".
            analyticsToyName += toy.toyName;
            analyticsToySize += toy.toySize;
        }
        if (hasInRentToy) {
            String analyticsReletToyName = "";
            String analyticsReletToySize = "";
            for (Toy toy : reletToyList) {
                analyticsReletToyName += toy.toyName;
                analyticsReletToySize += toy.toySize;
            }
            Analytics.onEvent(getActivity(), "cart_click_relet_order_submit", new StrPair("toy_number", String.valueOf(cartInfo
                    .rentTotalCount)), new StrPair("toy_name", analyticsToyName), new StrPair("toy_size", analyticsToySize), new
                    StrPair("relet_toy_number", reletToyCount), new StrPair("relet_toy_name", analyticsReletToyName), new StrPair
                    ("relet_toy_size", analyticsReletToySize));
        } else {
            Analytics.onEvent(getActivity(), "cart_click_order_submit", new StrPair("toy_number", String.valueOf(cartInfo
                            .rentTotalCount)),
                    new StrPair("toy_name", analyticsToyName), new StrPair("toy_size", analyticsToySize));
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("toys", chooseToyList);
        bundle.putParcelableArrayList("toys_inrent", inRentToyList);
        bundle.putParcelableArrayList("toys_relet", reletToyList);
        bundle.putString("porderId", pOrderId);
        bundle.putInt("toynum", chooseToysCount);
        bundle.putInt("rentUnit", cartInfo.rentPeriodType);
        bundle.putString("psInfo", data);
        startActivityForResult(ReusingActivityHelper.builder(this).setFragment(CreateOrder.class, bundle).build(),
                REQUEST_CODE_CREATEORDER);
    }

    /**
     * Builds one ToyInfo per selected toy, with a quantity of 0 sent as 1. With selectedToys null,
     * an empty list is serialized.
     */
    private void generateJson() {
        List<rentLimit.ToyInfo> newListInfo = new ArrayList<rentLimit.ToyInfo>();
        if (selectedToys != null) {
            for (Toy toy : selectedToys) {
                newListInfo.add(new rentLimit.ToyInfo(toy.toyId, toy.toyNum == 0 ? 1 : toy.toyNum));
            }
        }
        newToysJson = GsonHelper.toJson(newListInfo);
    }

    /**
     * Builds a comma-separated id list for the request and semicolon-separated names, quantities
     * and prices for analytics, skipping null entries. For example, toys 7 and 9 send "7,9". On
     * success the cart reloads through the shared listener; on failure the server message is
     * shown.
     */
    private void deleteToy(List<Toy> editModeSelectedToys) {
        StringBuilder ids = new StringBuilder();
        StringBuilder names = new StringBuilder();
        StringBuilder numbers = new StringBuilder();
        StringBuilder prices = new StringBuilder();
        for (Toy toy : editModeSelectedToys) {
            if (toy != null) {
                ids.append(toy.toyId);
                ids.append(",");
                names.append(toy.toyName);
                names.append(";");
                numbers.append(toy.toyNum == 0 ? 1 : toy.toyNum);
                numbers.append(";");
                prices.append(NumberConvertUtils.formatDouble(toy.rentMoney));
                prices.append(";");
            }
        }
        // Drops the trailing separator, which expects at least one non-null toy to have been
        // appended.
        ids.deleteCharAt(ids.length() - 1);
        names.deleteCharAt(names.length() - 1);
        numbers.deleteCharAt(numbers.length() - 1);
        prices.deleteCharAt(prices.length() - 1);
        Analytics.onEvent(getActivity(), "cart_edit_delete", new StrPair("toy_name", names.toString()), new StrPair("toy_number",
                numbers.toString()), new StrPair("toy_price", prices.toString()));
        cartApi.remove(ids.toString(), new ToyNetResponseListener() {
            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestSucceed(request, data);
                if (cartApi == null) {
                    cartApi = new CartApi();
                }
                cartApi.list(listener);
            }

            @Override
            public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestFailed(request, data);
                ToastUtil.toast(data.msg);
            }
        });

        // Runs immediately, before the server replies; removed toys disappear only when the reload
        // after success updates the adapter.
        shoppingCartAdapter.notifyDataSetChanged();
    }

    /**
     * Sets the select-all icon from the current mode's flag. It then recomputes the selected count
     * and price from the adapter and the relet list, and redraws the toolbar title and the submit
     * and price labels.
     */
    public void setCartInfo() {
        //图标切换等;
        if (isEditMode) {
            if (editSelectAll) {
                chooseAll.setImageResource(R.mipmap.shopcar_icon_choose);
            } else {
                chooseAll.setImageResource(R.mipmap.shopcar_icon_unchoose);
            }
        } else {
            if (normalSelectAll) {
                chooseAll.setImageResource(R.mipmap.shopcar_icon_choose);
            } else {
                chooseAll.setImageResource(R.mipmap.shopcar_icon_unchoose);
            }
        }
        // Called before getSelectedToys reads the adapter's current selection.
        shoppingCartAdapter.saveNotSelected();

        long chooseTotalMoney = 0; //所有已勾选玩具总租金;
        chooseToysCount = 0; //已选中玩具总数量;
        selectedToys = shoppingCartAdapter.getSelectedToys(); //选中商品集合;
        if (selectedToys != null) {
            for (Toy toy : selectedToys) {
                chooseToysCount += toy.toyNum == 0 ? 1 : toy.toyNum;
                // A special price replaces rentMoney when isSpecialMoney is set. For example,
                // rentMoney 500 with toyNum 0 gives 500, special 300 with toyNum 2 gives 600, for
                // 1100 in total.
                chooseTotalMoney += (toy.isSpecialMoney ? toy.specialMoney : toy.rentMoney) * (toy.toyNum == 0 ? 1 : toy.toyNum);
            }
        }
        // The title count starts from the server's rentTotalCount. Relet toys add their quantity
        // to both the title count and the chosen count, and always add their specialMoney
        // regardless of isSpecialMoney.
        int totalToysCount = (cartInfo == null ? 0 : cartInfo.rentTotalCount);//商品总数量;
        if (reletToyList != null) {
            for (Toy toy : reletToyList) {
                totalToysCount += toy.toyNum == 0 ? 1 : toy.toyNum;
                chooseToysCount += toy.toyNum == 0 ? 1 : toy.toyNum;
                chooseTotalMoney += toy.specialMoney * (toy.toyNum == 0 ? 1 : toy.toyNum);
            }
        }
        // A positive count goes into the title, capped so 120 shows "99+" and 5 shows "5". Zero
        // shows the plain title. The right button reads "complete" in edit mode and "edit"
        // otherwise.
        if (totalToysCount > 0) {
            if (isEditMode) {
                if (getActivity() instanceof ReusingActivity) {
                    setToolbar(ResUtil.getString(R.string.shopping_cart_title, String.valueOf(totalToysCount > 99 ?
                                    "99+" : totalToysCount)), R.drawable.back,
                            0, 0, R.string.complete);
                } else {
                    setToolbar(ResUtil.getString(R.string.shopping_cart_title, String.valueOf(totalToysCount > 99 ?
                                    "99+" : totalToysCount)), 0,
                            0, 0, R.string.complete);
                }
            } else {
                if (getActivity() instanceof ReusingActivity) {
                    setToolbar(ResUtil.getString(R.string.shopping_cart_title, String.valueOf(totalToysCount > 99 ?
                                    "99+" : totalToysCount)), R.drawable.back,
                            0, 0, R.string.edit);
                } else {
                    setToolbar(ResUtil.getString(R.string.shopping_cart_title, String.valueOf(totalToysCount > 99 ?
                                    "99+" : totalToysCount)), 0,
                            0, 0, R.string.edit);
                }
            }
        } else {
            if (isEditMode) {
                if (getActivity() instanceof ReusingActivity) {
                    setToolbar(ResUtil.getString(R.string.shopping_cart), R.drawable.back, 0, 0, R.string.complete);
                } else {
                    setToolbar(ResUtil.getString(R.string.shopping_cart), 0, 0, 0, R.string.complete);
                }
            } else {
                if (getActivity() instanceof ReusingActivity) {
                    setToolbar(ResUtil.getString(R.string.shopping_cart), R.drawable.back, 0, 0, R.string.edit);
                } else {
                    setToolbar(ResUtil.getString(R.string.shopping_cart), 0, 0, 0, R.string.edit);
                }
            }
        }
        // The checkout label includes the chosen quantity only when it is above zero.
        if (this.chooseToysCount > 0) {
            submit.setText(ResUtil.getString(R.string.go_pay_input, chooseToysCount));
        } else {
            submit.setText(ResUtil.getString(R.string.go_pay));
        }
        rentPrice.setText(ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(chooseTotalMoney)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_GOLOGIN: {
                if (resultCode == Activity.RESULT_OK) {
                    ViewUtil.showView(mSwipeMenuRecyclerView, false);
                    ViewUtil.showView(swipeRefreshLayout, false);
                    ViewUtil.goneView(parent.findViewById(R.id.user_not_login), false);
                    onRefresh();
                }
                break;
            }
            case REQUEST_CODE_CREATEORDER: {
                if (resultCode == Activity.RESULT_OK) {
                    if (getActivity() instanceof MainActivity) {
                        onRefresh();
                    } else {
                        finish(Activity.RESULT_OK);
                    }
                } else {
                    onRefresh();
                }
                break;
            }
            case REQUEST_CODE_GOTOYDETAIL: {
                if (resultCode == Activity.RESULT_OK) {
                    onRefresh();
                }
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Hides the warehouse row and shows the empty view. Its button opens OptionalToyList with
     * scene 101; the listener is set again on each call.
     */
    private void showEmpty() {
        ViewUtil.goneView(warehouseLayout, false);
        empty = parent.findViewById(R.id.empty);
        View goHomePage = empty.findViewById(R.id.go_home_page);
        goHomePage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putInt("scene", 101);
                startActivity(ReusingActivityHelper.builder(mContext).setFragment(OptionalToyList.class, args).build());
            }
        });
        ViewUtil.showView(empty, false);
    }

    @Override
    public void onDestroyView() {
        if (cartApi != null) {
            cartApi.cancelAll();
        }
        isEditMode = false;
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        if (isEditMode) {
            Analytics.onEvent(getActivity(), "cart_edit_return");
        } else {
            Analytics.onEvent(getActivity(), "cart_return");
        }
        finish();
        return true;
    }
}
