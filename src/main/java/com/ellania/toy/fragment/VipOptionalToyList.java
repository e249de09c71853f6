/*
 * Shows the toys a member may choose, next to a cart of chosen toys held in chooseToyList. The
 * cart and the currently rented toys arrive as arguments, and rented copies are counted per toy
 * id. Each change to the cart reloads the list through ToyApi.memberList, sending the cart as
 * toyId/toySize JSON, and then redraws the cart. A toy can only be added while copies are still
 * available. Once the cart reaches tcSelectToyNum entries, showCartInfo opens VipCreateOrder, and
 * results from the search, detail and order screens replace, extend or trim the cart.
 */
package com.ellania.toy.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.ellania.toy.R;
import com.ellania.toy.enumHome.RentUnitType;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.helper.GsonHelper;
import com.ellania.toy.model.MemberInfo;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.model.Toy;
import com.ellania.toy.model.ToyInfo;
import com.ellania.toy.netapi.ToyApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.DialogUtils;
import com.ellania.toy.utils.NumberConvertUtils;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.SystemUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.UserUtil;
import com.ellania.toy.utils.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * When this instance is a VipSearch, the analytics events report access_way "search" instead of
 * "normal"; everything else is shared.
 */
public class VipOptionalToyList extends BaseFilterList {
    /**
     * The cart holds one entry per chosen copy, so the same toy may appear several times. Its
     * order matters because a cancelled order drops the last entry.
     */
    protected ArrayList<Toy> chooseToyList;
    /**
     * The toys the member currently rents are passed on unchanged to the search and order screens,
     * and they mark analytics events as in_rent.
     */
    protected ArrayList<Toy> inRentToyList;
    /**
     * Maps a toy id to the number of rented copies. It is built once in initView and is not
     * rebuilt when the lists are replaced later.
     */
    protected Map<Long, Integer> inRentToyMap;
    protected View cartEmpty;
    protected ViewGroup cartListLayout;
    protected ShoppingCartAdapter shoppingCartAdapter;
    protected TextView chooseToyHelpContent;
    /**
     * Read from member info and only forwarded to VipCreateOrder.
     */
    protected int remainNum;
    /**
     * The cart size that triggers the order screen. It stays 0 when there is no member info.
     */
    protected int tcSelectToyNum;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState) {
        // Scene 101 is the default; the search and detail screens opened from here get 201.
        if (getArguments() != null) {
            super.scene = getArguments().getInt("scene",
                    101);
        }
        if (getArguments() != null) {
            // Either list may be absent from the arguments; a null is replaced by an empty list
            // below.
            chooseToyList = getArguments().getParcelableArrayList("toys");
            inRentToyList = getArguments().getParcelableArrayList("toys_inrent");
        }
        // Without member info both counts stay 0, and showCartInfo's test size() > -1 then holds
        // for any cart, even an empty one.
        MemberInfo memberInfo = UserUtil.UserMemberInfo.getMemberInfo();
        if(memberInfo !=null){
            tcSelectToyNum = memberInfo.tcSelectToyNum;
            remainNum = memberInfo.remainNum;
        }
        if (chooseToyList == null) {
            chooseToyList = new ArrayList<>();
        }
        if (inRentToyList == null) {
            inRentToyList = new ArrayList<>();
        }
        // count how many of each toy are currently rented
        inRentToyMap = new HashMap<>();
        // Example: rented toys [A, A, B] give {A: 2, B: 1}.
        for (Toy t : inRentToyList) {
            if (inRentToyMap.get(t.toyId) == null) {
                inRentToyMap.put(t.toyId, 1);
            } else {
                inRentToyMap.put(t.toyId, inRentToyMap.get(t.toyId) + 1);
            }
        }
        // The lists and counts are set before the base setup runs, so any override it invokes sees
        // non-null values.
        View view = super.initView(inflater, container, savedInstanceState);
        return view;
    }


    @Override
    protected View inflateParent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vip_optional_toy_list, container, false);
    }


    @Override
    protected void initShoppingCart() {
        // Routes the clear button to this fragment's onClick.
        ViewUtil.setChildOnClickListener(parent, new int[]{R.id.cart_clear}, this);
        shoppingCartView = (ImageView) parent.findViewById(R.id.shopping_cart);
        cartListLayout = (ViewGroup) parent.findViewById(R.id.cart_list_layout);
        cartEmpty = parent.findViewById(R.id.cart_list_empty);
        ListView cartListView = (ListView) parent.findViewById(R.id.listView);
        chooseToyHelpContent = (TextView) parent.findViewById(R.id.choose_toy_help_content);
        shoppingCartAdapter = new ShoppingCartAdapter();
        cartListView.setAdapter(shoppingCartAdapter);
        // The cart rows are bound only for a logged-in user; otherwise the adapter's list stays
        // null and it shows the single empty row.
        if (UserUtil.getLoginStatus()) {
            refreshCart();
        }
        // This can open the order screen right away if the passed-in cart is already at the limit.
        showCartInfo();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cart_clear:
                // The network is checked before the dialog and again on confirm, because the
                // connection can drop while the dialog is open.
                if (!SystemUtil.isNetworkAvailable()) {
                    ToastUtil.toastError(this, R.string.no_network);
                    return;
                }
                DialogUtils.ConfirmCallback callback = new DialogUtils.BaseConfirmCallback() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        super.onPositive(dialog);
                        if (!SystemUtil.isNetworkAvailable()) {
                            ToastUtil.toastError(VipOptionalToyList.this, R.string.no_network);
                            return;
                        }
                        // Clearing also reloads the toy list, because the list request includes
                        // the cart contents.
                        clearCart();
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        super.onNegative(dialog);
                    }
                };
                DialogUtils.showConfirm(getActivity(), ResUtil.getString(R.string.cart_clear),
                        ResUtil.getString(R.string.cart_clear_sure), callback);
                break;
            // Opens search with the current cart; result 1923 replaces the cart with the one
            // search returns.
            case R.id.right01:
                Bundle args = new Bundle();
                args.putParcelableArrayList("toys", chooseToyList);
                args.putParcelableArrayList("toys_inrent", inRentToyList);
                args.putInt("scene", 201);
                startActivityForResult(ReusingActivityHelper.builder(this)
                        .setFragment(VipSearch.class, args)
                        .build(), 1923);
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    protected void openShoppingCart() {
        // When the cart panel is hidden, this shows it and turns cartEmpty into a tinted,
        // clickable backdrop that closes it again. Otherwise it hides the panel and makes the
        // backdrop transparent and inert.
        if (cartListLayout.getVisibility() == View.GONE) {
            ViewUtil.showView(cartListLayout, false);
            cartEmpty.setBackgroundColor(ResUtil.getColor(R.color.order_chose_time_bg));
            cartEmpty.setClickable(true);
            cartEmpty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewUtil.goneView(cartListLayout, false);
                    cartEmpty.setBackgroundColor(ResUtil.getColor(R.color.transparent));
                    cartEmpty.setClickable(false);
                }
            });
        } else {
            ViewUtil.goneView(cartListLayout, false);
            cartEmpty.setBackgroundColor(ResUtil.getColor(R.color.transparent));
            cartEmpty.setClickable(false);
        }
    }

    private void refreshCart() {
        // The adapter keeps the same list object as chooseToyList, so changes made in place only
        // need notifyDataSetChanged. After chooseToyList is reassigned, this must run to rebind
        // it.
        shoppingCartAdapter.updateToys(chooseToyList);
    }

    private void clearCart() {
        // Clearing in place keeps the adapter's reference to the list valid.
        chooseToyList.clear();
        onRefresh();
        showCartInfo();
        shoppingCartAdapter.notifyDataSetChanged();
    }

    /**
     * Serialises the cart as ToyInfo(toyId, toySize) entries, one per copy, so duplicates repeat.
     * This JSON goes to every list request.
     */
    private String getToySize() {
        ArrayList<ToyInfo> toyInfoList = new ArrayList<>();
        for (Toy toy : chooseToyList) {
            toyInfoList.add(new ToyInfo(toy.toyId, toy.toySize));
        }
        return GsonHelper.toJson(toyInfoList);
    }


    @Override
    public void onRefresh() {
        if (SystemUtil.isNetworkAvailable()) {
            // A toy id of -1 asks for the first page, and lastToyId is reset so the next load-more
            // is not skipped.
            loadData(GsonHelper.toJson(query), -1, getToySize(), name, false);
            lastToyId = -1;
        } else {
            ToastUtil.toastError(VipOptionalToyList.this, R.string.no_network);
            // No request is made, so the spinner must be stopped here.
            swipeLayout.setRefreshing(false);
        }

    }

    @Override
    public void onLoadMore() {
        if (SystemUtil.isNetworkAvailable()) {
            // The adapter's start id is the paging cursor. Because lastToyId is set when the
            // request is sent, repeat calls with the same cursor are dropped while that page is
            // loading.
            long startToyId = optionalToyAdapter.getStartToyId();
            if (startToyId != lastToyId) {
                loadData(GsonHelper.toJson(query), startToyId, getToySize(), name, true);
                lastToyId = startToyId;
            }
        } else {
            ToastUtil.toastError(VipOptionalToyList.this, R.string.no_network);
        }

    }


    protected void loadData(String queryJson, long toyId, String toySize, String name, final boolean isLoadMore) {
        // The ToyApi is created lazily on the first load and reused afterwards.
        if (toyApi == null) {
            toyApi = new ToyApi();
        }
        toyApi.memberList(queryJson, toyId, toySize, name, new ToyNetResponseListener() {
            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestSucceed(request, data);
                // Expects data to be an object holding a "toys" array and an "isEnd" flag.
                JsonArray asJsonArray = data.data.getAsJsonObject()
                        .getAsJsonArray("toys").getAsJsonArray();
                boolean isEnd = data.data.getAsJsonObject().get("isEnd").getAsBoolean();
                toys = GsonHelper.fromJson(asJsonArray, new TypeToken<List<Toy>>() {
                }.getType());

                // When isEnd is true, further load-more calls are turned off.
                gridView.setCanLoadMore(!isEnd);
                // Load-more appends a page; a refresh replaces the list and ends the swipe
                // spinner.
                if (isLoadMore) {
                    optionalToyAdapter.addToys(toys);
                } else {
                    optionalToyAdapter.updateToys(toys);
                    swipeLayout.setRefreshing(false);
                }

                // An empty first page calls showLoadFailed(true); request failures and errors call
                // it with false.
                if (!isLoadMore && (toys == null || toys.isEmpty())) {

                    showLoadFailed(true);
                    return;
                }
                // A load-more that returns no toys still reaches here and keeps the list visible.
                showListView();

            }

            @Override
            public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestFailed(request, data);
                // Both failure paths end the spinner, so a failed refresh does not leave it
                // running.
                showLoadFailed(false);
                swipeLayout.setRefreshing(false);
            }

            @Override
            public void onError(Request<ToyResponse> request, DescribableException error) {
                super.onError(request, error);
                showLoadFailed(false);
                swipeLayout.setRefreshing(false);
            }
        });
    }


    @Override
    public void addCartWithAnimation(final Toy toy, final OnAddCartListener listener) {
        // Each rejected add calls onAddCartFailed. An accepted add is bracketed by onPreAddCart
        // and onAddCartSucceed.
        if (!SystemUtil.isNetworkAvailable()) {
            ToastUtil.toast(getActivity(), R.string.no_network);
            listener.onAddCartFailed();
        } else {
            // toy_type is "in_rent" when inRentToyList contains an entry equal to this toy under
            // Toy's equals.
            if (this instanceof VipSearch) {
                Analytics.onEvent(getActivity(), "mem_choose_new_add_to_cart",
                        new StrPair("toy_name", toy.toyName),
                        new StrPair("access_way", "search"),
                        new StrPair("toy_price", NumberConvertUtils.formatDouble(toy.rentMoney)),
                        new StrPair("toy_size", toy.toySize),
                        new StrPair("toy_type", inRentToyList.contains(toy) ? "in_rent" : "new_add"));

            } else {
                Analytics.onEvent(getActivity(), "mem_choose_new_add_to_cart",
                        new StrPair("toy_name", toy.toyName),
                        new StrPair("access_way", "normal"),
                        new StrPair("toy_price", NumberConvertUtils.formatDouble(toy.rentMoney)),
                        new StrPair("toy_size", toy.toySize),
                        new StrPair("toy_type", inRentToyList.contains(toy) ? "in_rent" : "new_add"));
            }

            // available = stock + rented copies - copies already in the cart
            Map<Long, Integer> chooseToyMap = new HashMap<>();
            for (Toy t : chooseToyList) {
                if (chooseToyMap.get(t.toyId) == null) {
                    chooseToyMap.put(t.toyId, 1);
                } else {
                    chooseToyMap.put(t.toyId, chooseToyMap.get(t.toyId) + 1);
                }
            }
            // Example: with stock 1 and 1 rented copy, a cart already holding 2 copies gives
            // 1+1-2=0 and is rejected; a cart holding 1 copy gives 1 and is accepted.
            if (toy.stockNum + (inRentToyMap.get(toy.toyId) == null ? 0 :
                    inRentToyMap.get(toy.toyId)) - (chooseToyMap.get(toy.toyId) == null ? 0 :
                    chooseToyMap.get(toy.toyId)) <= 0) {
                ToastUtil.toast(getActivity(), R.string.no_stock);
                listener.onAddCartFailed();
            } else {
                // The toy is added before the list reloads, so the request already carries the new
                // cart. The cart is redrawn before success is reported.
                listener.onPreAddCart();
                chooseToyList.add(toy);
                onRefresh();
                refreshCart();
                listener.onAddCartSucceed();
            }
        }
    }

    @Override
    public void showCartInfo() {
        // size > tcSelectToyNum - 1 means the cart has reached the limit. With a limit of 3, three
        // toys open the order screen and two only update the badge.
        if (chooseToyList.size() > tcSelectToyNum - 1) {
            Bundle args = new Bundle();
            args.putParcelableArrayList("toys", chooseToyList);
            args.putParcelableArrayList("toys_inrent", inRentToyList);
            args.putInt("remainNum", remainNum);
            startActivityForResult(ReusingActivityHelper.builder(VipOptionalToyList.this)
                    .setFragment(VipCreateOrder.class, args)
                    .build(), 1929);
        } else {
            if (chooseToyList.size() > 0) {
                ViewUtil.showView(toysCountView, false);
                // The badge shows the exact count up to 99 and "99+" above that.
                toysCountView.setText(String.valueOf(chooseToyList.size() > 99 ? "99+"
                        : chooseToyList.size()));
            } else {
                ViewUtil.goneView(toysCountView, false);
            }
            // The help text uses size + 1, the number of the next toy to pick.
            chooseToyHelpContent.setText(ResUtil.getString(R.string.choose_toy_count_input, chooseToyList.size() + 1));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1923:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // Search returns the whole cart, so the reference is replaced and
                        // refreshCart rebinds the adapter.
                        chooseToyList = data.getParcelableArrayListExtra("toys");
                        onRefresh();
                        refreshCart();
                    }
                }
                break;
            case 1926:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        if (data != null) {
                            // Toy detail returns toys to add, and they are appended to the
                            // existing cart.
                            List<Toy> toyList = data.getParcelableArrayListExtra("toys");
                            chooseToyList.addAll(toyList);
                            onRefresh();
                            showCartInfo();
                        }
                        break;

                }
                break;
            case 1929:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // The order screen returns an edited cart, which replaces this one.
                        if (data != null) {
                            chooseToyList = data.getParcelableArrayListExtra("toys");
                            onRefresh();
                            refreshCart();
                            showCartInfo();
                        } else {
                            // RESULT_OK without data ends this screen with RESULT_OK.
                            finish(Activity.RESULT_OK);
                        }
                        break;
                    case Activity.RESULT_CANCELED:
                        // On cancel the most recently added toy is dropped, which takes the cart
                        // back under the limit. Example: with a limit of 3 the cart goes from 3 to
                        // 2, so showCartInfo does not reopen the order screen at once.
                        if (chooseToyList.size() - 1 >= 0) {
                            chooseToyList.remove(chooseToyList.size() - 1);
                        }
                        onRefresh();
                        showCartInfo();
                        break;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Logs the click, then opens ToyDetail with from 1931 and scene 201; its result comes back
        // as request 1926.
        Toy toy = (Toy) adapterView.getItemAtPosition(position);
        if (this instanceof VipSearch) {
            Analytics.onEvent(getActivity(), "mem_choose_new_click_toy",
                    new StrPair("toy_name", toy.toyName),
                    new StrPair("access_way", "search"),
                    new StrPair("toy_price", NumberConvertUtils.formatDouble(toy.rentMoney)),
                    new StrPair("toy_size", toy.toySize)

            );
        } else {
            Analytics.onEvent(getActivity(), "mem_choose_new_click_toy",
                    new StrPair("toy_name", toy.toyName),
                    new StrPair("access_way", "normal"),
                    new StrPair("toy_price", NumberConvertUtils.formatDouble(toy.rentMoney)),
                    new StrPair("toy_size", toy.toySize));
        }
        Bundle bundle = new Bundle();
        bundle.putLong("id", toy.toyId);
        bundle.putInt("from", 1931);
        bundle.putInt("scene", 201);
        startActivityForResult(ReusingActivityHelper.builder(this)
                        .setFragment(ToyDetail.class, bundle)
                        .build(),
                1926);
    }

    /**
     * Renders the cart rows. A null or empty list shows one placeholder row of view type 1
     * instead.
     */
    private class ShoppingCartAdapter extends BaseAdapter {
        private List<Toy> toys;

        public void updateToys(List<Toy> toys) {
            this.toys = toys;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // The placeholder needs a count of 1 even when there are no toys.
            return (toys != null && !toys.isEmpty()) ? toys.size() : 1;
        }

        @Override
        public Object getItem(int position) {
            // Only valid while the list is non-empty; the placeholder position is never fetched
            // through this method.
            return toys.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return (toys != null && !toys.isEmpty()) ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (getItemViewType(position) == 0) {
                // Placeholder views carry no tag, so they are never reused as toy rows.
                if (convertView == null || convertView.getTag() == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.vip_shopping_cart_item, parent, false);
                    holder.delete = (ImageView) convertView.findViewById(R.id.delete);
                    holder.rentPrice = (TextView) convertView.findViewById(R.id.rentPrice);
                    holder.toyName = (TextView) convertView.findViewById(R.id.toyName);
                    holder.toySize = (TextView) convertView.findViewById(R.id.toySize);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                final Toy toy = toys.get(position);
                holder.rentPrice.setText(NumberConvertUtils.formatDouble(toy.rentMoney,
                        ResUtil.getString(R.string.price_unit_input,
                                RentUnitType.getType(toy.rentPeriodType))));
                L.e("toy=", toy.toString());
                holder.toyName.setText(toy.toyName);
                // Maps the S/M/L size codes to labels; any other code leaves whatever text a
                // recycled row already held.
                switch (toy.toySize.toUpperCase()) {
                    case "S":
                        holder.toySize.setText("小");
                        break;
                    case "M":
                        holder.toySize.setText("中");
                        break;
                    case "L":
                        holder.toySize.setText("大");
                        break;
                }

                holder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Analytics.onEvent(
                                getActivity(),
                                "mem_choose_new_click_delete",
                                new StrPair("toy_name", toy.toyName),
                                new StrPair("toy_price", NumberConvertUtils.formatDouble(toy
                                        .rentMoney)),
                                new StrPair("toy_size", toy.toySize));
                        // Removes the first equal entry, so only one copy leaves the cart. The
                        // list then reloads, because the request carries the cart.
                        chooseToyList.remove(toy);
                        onRefresh();
                        showCartInfo();
                        // The adapter shares chooseToyList, so a notify is enough to redraw it.
                        shoppingCartAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                // The placeholder row is inflated anew each time it is shown.
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.shopping_cart_empty_item, parent, false);
            }
            return convertView;
        }

        private final class ViewHolder {
            public TextView toyName;
            public TextView rentPrice;
            public ImageView delete;
            public TextView toySize;
        }
    }
}
