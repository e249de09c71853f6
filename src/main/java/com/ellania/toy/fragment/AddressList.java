/*
 * Shows the user's saved addresses in a swipeable list where they can add, pick, edit or delete
 * one. initView reads the from and whichAddr arguments, wires the views and calls loadData.
 * loadData fetches the list through AddressApi, marks entries and builds a fresh AddressAdapter on
 * each success. A confirmed swipe delete calls delete, whose success posts a
 * RefreshAddressListEvent; the refresh subscriber then calls loadData, so rows disappear by
 * re-fetching. Item clicks branch on from: 1905 picks or repairs an address for an order, and 1943
 * opens it for editing. loadData, delete and the click listener all share addressBeanList, indexed
 * by adapter position.
 */
package com.ellania.toy.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.ellania.toy.R;
import com.ellania.toy.adapter.AddressAdapter;
import com.ellania.toy.customview.CustomDialog;
import com.ellania.toy.eventbus.CreateOrderAddressChangeEvent;
import com.ellania.toy.eventbus.RefreshAddressListEvent;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.helper.GsonHelper;
import com.ellania.toy.listener.OnAddressItemClickListener;
import com.ellania.toy.menucreator.SwipeMenuDelete;
import com.ellania.toy.model.AddressBean;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.netapi.AddressApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.SystemUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.ViewUtil;
import com.yanzhenjie.recyclerview.swipe.Closeable;
import com.yanzhenjie.recyclerview.swipe.OnSwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 地址列表fragment
 */
public class AddressList extends BaseFragment {

    /**
     * Starts empty rather than null, so delete can read it before the first
     * load; each successful load replaces it.
     */
    private List<AddressBean> addressBeanList = new ArrayList<>();
    // 地址列表
    private SwipeMenuRecyclerView mSwipeMenuRecyclerView;
    // 地址列表适配器
    private AddressAdapter mAdapter;
    // 加载失败, 没有地址
    private FrameLayout mNoNet, mNoAddress;
    // 加载失败的刷新图片
    private ImageView mEmptyImage;
    /**
     * Created lazily by loadData or delete. onDestroyView cancels whatever requests it still has
     * pending.
     */
    private AddressApi mAddressApi;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Set before loadData runs, because the toasts, dialogs, analytics calls and activity
        // starts below all read mContext.
        mContext = getActivity();

        View v = inflater.inflate(R.layout.layout_address, container, false);

        // 添加地址
        v.findViewById(R.id.add_addr).setOnClickListener(this);

        // 加载失败, 没有地址布局和图片
        mNoNet = (FrameLayout) v.findViewById(R.id.empty);
        mNoAddress = (FrameLayout) v.findViewById(R.id.no_addr);
        mEmptyImage = (ImageView) v.findViewById(R.id.empty_image);

        // With no arguments, or with absent keys, from and whichAddr stay 0 because Bundle getters
        // return zero for missing keys. With from at 0, item clicks match neither branch and do
        // nothing.
        if (getArguments() != null) {

            from = getArguments().getInt("from");

            whichAddr = getArguments().getLong("whichAddr");

        }

        // 加载失败界面点击加载图标刷新请求
        mEmptyImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The failure view is hidden before retrying. If the device is still offline,
                // loadData shows it again.
                mNoNet.setVisibility(View.GONE);

                loadData();
            }
        });

        mSwipeMenuRecyclerView = (SwipeMenuRecyclerView) v.findViewById(R.id.recycler_view);

        mSwipeMenuRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));// 布局管理器。

        mSwipeMenuRecyclerView.setHasFixedSize(true);// 如果Item够简单，高度是确定的，打开FixSize将提高性能。

        mSwipeMenuRecyclerView.setItemAnimator(new DefaultItemAnimator());// 设置Item默认动画，加也行，不加也行。

        // SwipeMenuDelete builds the menu. Its clicks go to menuItemClickListener, which acts only
        // on menu position 0 in direction -1.
        mSwipeMenuRecyclerView.setSwipeMenuCreator(swipeMenuCreator);// 添加滑动菜单。

        mSwipeMenuRecyclerView.setSwipeMenuItemClickListener(menuItemClickListener);// 添加菜单点击监听

        // Runs on every view creation, so a rebuilt view always re-fetches instead of reusing the
        // old list.
        loadData();

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // 设置 toolbar title, left, right
        setToolbar(ResUtil.getString(R.string.address), R.drawable.back, 0, 0, 0);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // 添加地址
            case R.id.add_addr:

                // The original_page value is "order" only when from is 1905, and "mine" for any
                // other value, including 0.
                Analytics.onEvent(getActivity(), "choose_address_add_new", new StrPair("original_page", from == 1905 ? "order" : "mine"));

                // Offline, only a toast appears. Otherwise AddressDetail opens with actionCode 0
                // and the same from value passed on.
                if (!SystemUtil.isNetworkAvailable()) {

                    ToastUtil.toast(mContext, R.string.no_network);

                } else {

                    Bundle bundle = new Bundle();
                    bundle.putInt("actionCode", 0);
                    bundle.putInt("from", from);

                    startActivity(ReusingActivityHelper.builder(mContext).setFragment(AddressDetail.class, bundle).build());

                }
                break;
            case R.id.left:

                ViewUtil.hideKeyboard(v);

                Analytics.onEvent(mContext, "choose_address_return", new StrPair("original_page", from == 1905 ? "order" : "mine"));

                // The back button closes the host with RESULT_OK, whether or not anything changed.
                finish(Activity.RESULT_OK);

                break;
            default:

                break;
        }
    }

    /**
     * 获取数据
     */
    private void loadData() {

        // Offline branch: stop the loading animation, show the failure view, and hide both the
        // no-address view and the list. The refresh image becomes clickable for a retry.
        if (!SystemUtil.isNetworkAvailable()) {

            hiddenLoadingAnimation();

            ToastUtil.toast(this, R.string.no_network);

            // 加载是否失败界面显示
            mNoNet.setVisibility(View.VISIBLE);
            mNoAddress.setVisibility(View.GONE);

            mSwipeMenuRecyclerView.setVisibility(View.GONE);

            mEmptyImage.setClickable(true);

        } else {

            if (mAddressApi == null) {
                mAddressApi = new AddressApi();
            }

            mAddressApi.list(new ToyNetResponseListener() {
                @Override
                public void onRequestSucceed(Request<ToyResponse> request, ToyResponse response) {

                    super.onRequestSucceed(request, response);

                    // Each success replaces the shared list, so delete and item clicks index the
                    // newest data.
                    addressBeanList = (List<AddressBean>) GsonHelper.fromJson(response.data, new TypeToken<List<AddressBean>>() {
                    }.getType());

                    // An empty result shows only the no-address view and keeps the previous
                    // adapter, if there was one, behind the hidden list.
                    if (addressBeanList.isEmpty()) {

                        mNoNet.setVisibility(View.GONE);
                        mNoAddress.setVisibility(View.VISIBLE);
                        mSwipeMenuRecyclerView.setVisibility(View.GONE);

                    } else {

                        mNoNet.setVisibility(View.GONE);
                        mNoAddress.setVisibility(View.GONE);
                        mSwipeMenuRecyclerView.setVisibility(View.VISIBLE);

                        for (int i = 0; i < addressBeanList.size(); i++) {

                            AddressBean address = addressBeanList.get(i);

                            // The first entry in server order is flagged as default. Later entries
                            // keep whatever flag parsing gave them.
                            if (i == 0) {

                                address.setDefault(true);
                            }

                            // An entry is checked only when it matches whichAddr and has a nonzero
                            // latitude. For example, whichAddr 42 with gdLatitude 0 stays
                            // unchecked. With whichAddr left at 0, only an address id of 0 could
                            // match.
                            if (whichAddr == address.getAddressId()) {

                                if (address.getGdLatitude() != 0) {
                                    address.setChecked(true);
                                }
                            }
                        }

                        // A new adapter is built on every load, so the click listener has to be
                        // attached again on the next line.
                        mAdapter = new AddressAdapter(mContext, addressBeanList);

                        mSwipeMenuRecyclerView.setAdapter(mAdapter);

                        mAdapter.setOnItemClickListener(onItemClickListener);
                    }

                    hiddenLoadingAnimation();
                }

                @Override
                public void onRequestFailed(Request<ToyResponse> request, ToyResponse response) {

                    super.onRequestFailed(request, response);

                    // 加载失败
                    mNoNet.setVisibility(View.VISIBLE);

                    hiddenLoadingAnimation();
                }

                @Override
                public void onError(Request<ToyResponse> request, DescribableException error) {

                    super.onError(request, error);

                    // An error only stops the loading animation and leaves all three views as they
                    // were.
                    hiddenLoadingAnimation();
                }
            });
        }
    }

    // 删除菜单的点击
    private OnSwipeMenuItemClickListener menuItemClickListener = new OnSwipeMenuItemClickListener() {
        /**
         * Item的菜单被点击的时候调用。
         *
         * @param closeable       closeable. 用来关闭菜单。
         * @param adapterPosition adapterPosition. 这个菜单所在的item在Adapter中position。
         * @param menuPosition    menuPosition. 这个菜单的position。比如你为这个Item创建了2个MenuItem，那么这个position可能是是 0、1，
         * @param direction       菜单所在的方向。
         */
        @Override
        public void onItemClick(Closeable closeable, final int adapterPosition, int menuPosition, int direction) {
            // The menu closes first, so the row slides back whether or not the delete is
            // confirmed.
            closeable.smoothCloseMenu();// 关闭被点击的菜单。

            // Only the first menu item in direction -1 asks to delete. Any other position or
            // direction is ignored.
            if (direction == -1) {
                if (menuPosition == 0) {// 菜单项被点击
                    new CustomDialog.Builder(mContext).setTitle("提示").setMessage("确定删除此收货地址吗？", "", "").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        // Cancel leaves the list and the server untouched.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // adapterPosition was captured when the menu was clicked. delete reads
                            // the list only after confirmation.
                            delete(adapterPosition);
                        }
                    }).create().showDialog();
                }
            }
        }
    };

    /**
     * 删除地址
     *
     * @param adapterPosition
     */
    private void delete(final int adapterPosition) {

        if (mAddressApi == null) {
            mAddressApi = new AddressApi();
        }

        // The position indexes addressBeanList because the adapter was built from it. If a reload
        // lands between the swipe and the confirmation, the index refers to the new list.
        AddressBean addressBean = addressBeanList.get(adapterPosition);

        // Only success is handled here. It triggers a full reload through refresh instead of
        // removing the row locally.
        mAddressApi.deleteAddr(addressBean.getAddressId(), new ToyNetResponseListener() {
            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse response) {
                super.onRequestSucceed(request, response);

                // 更新数据
                EventBus.getDefault().post(new RefreshAddressListEvent());
            }
        });
    }

    // 创建菜单：
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuDelete();

    // 地址item被点击
    private OnAddressItemClickListener onItemClickListener = new OnAddressItemClickListener() {
        @Override
        public void onItemClick(int position, int shouldFinish) {

            // The clicked position is read straight from the shared list, matching the adapter
            // built from it.
            AddressBean address = addressBeanList.get(position);

            if (from == 1905) {

                // In order mode, an address with either coordinate at 0 cannot be chosen. It opens
                // AddressDetail to be updated instead.
                if (address.getGdLongitude() == 0 || address.getGdLatitude() == 0) {

                    Analytics.onEvent(mContext, "choose_address_update", new StrPair("original_page", from == 1905 ? "order" : "mine"));

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("addressBean", address);
                    bundle.putInt("from", 1905);

                    startActivity(ReusingActivityHelper.builder(mContext).setFragment(AddressDetail.class, bundle).build());

                } else {

                    Analytics.onEvent(mContext, "choose_address_choose", new StrPair("customer_name", address.getAddressConsignee()), new StrPair("customer_name", address.getAddressConsignee()),
                            new StrPair("customer_phone", address.getConsigneePhone()), new StrPair("address_city", address.getGdCityName()),
                            new StrPair("address_building", address.getShowAddress()), new StrPair("address_room_no", address.getAddressDetail()));

                    // A shouldFinish of 1 hands the address back to the order and closes this
                    // screen. Any other value opens the detail screen in order mode.
                    if (shouldFinish == 1) {

                        // The backToCreateOrder subscriber also receives this event, because its
                        // address is non-null.
                        EventBus.getDefault().post(new CreateOrderAddressChangeEvent().setAddrInfo(address));

                        finish();
                    } else {

                        Bundle bundle = new Bundle();
                        bundle.putParcelable("addressBean", address);
                        bundle.putInt("from", 1905);

                        startActivity(ReusingActivityHelper.builder(mContext).setFragment(AddressDetail.class, bundle).build());
                    }
                }
            } else if (from == 1943) {

                // The type value comes from isDefault, which loadData set for the first entry in
                // the list.
                Analytics.onEvent(mContext, "choose_address_edit", new StrPair("type", address.isDefault() ? "default" : "normal"), new StrPair("original_page", from == 1905 ? "order" : "mine"));

                Bundle bundle = new Bundle();
                bundle.putParcelable("addressBean", address);
                bundle.putInt("from", 1943);

                startActivity(ReusingActivityHelper.builder(mContext).setFragment(AddressDetail.class, bundle).build());
            }
        }
    };

    /**
     * Set from the arguments in initView; only 1905 and 1943 have branches in the item click
     * listener.
     */
    private int from;
    private long whichAddr;

    @Override
    public void onDestroyView() {

        // Pending list and delete requests are cancelled as the view is torn down, because their
        // callbacks touch this view's widgets.
        if (mAddressApi != null) mAddressApi.cancelAll();

        super.onDestroyView();
    }

    /**
     * EventBus runs this on the main thread, so finish is called from the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void backToCreateOrder(CreateOrderAddressChangeEvent event) {

        // An address chosen here or added in AddressDetail closes the list. No null address is
        // posted back: it would reach this subscriber again and follow the new address to the order.
        if (event.getAddrInfo() != null) {
            finish();
        }
    }

    /**
     * delete posts this event on success. It reloads through loadData, including the offline
     * failure path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(RefreshAddressListEvent event) {

        loadData();
    }

    private Context mContext;
}
