/*
 * Shows one membership order and lets the user act on it. initView inflates and binds the layout,
 * then calls initData, which reads the order id and source page from the arguments and either
 * shows the no-network layout or calls initOrder. initOrder fetches the order through
 * OrderApi.memberDetail; on success it stores the result in the order field, fills the text views,
 * the preview images and the toy list, and calls showBottomButton to pick buttons from the order
 * status. The order is loaded again after a cancel, after any activity result, and when the
 * no-network layout is tapped; onDestroyView cancels pending requests.
 */
package com.ellania.toy.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.ellania.toy.R;
import com.ellania.toy.activity.MainActivity;
import com.ellania.toy.adapter.CreateOrderOptionalAdapter;
import com.ellania.toy.enumHome.OrderStatus;
import com.ellania.toy.enumHome.RentUnitType;
import com.ellania.toy.enumHome.VipOrderStatus;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.helper.GsonHelper;
import com.ellania.toy.helper.ImageHelper;
import com.ellania.toy.helper.OpenChatHelper;
import com.ellania.toy.helper.TimeHelper;
import com.ellania.toy.helper.ToyListHelp;
import com.ellania.toy.model.Order;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.model.Toy;
import com.ellania.toy.netapi.OrderApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.reuse.ReusingActivity;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.DialogUtils;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.SystemUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.ViewUtil;

/**
 * Besides its own back arrow, the fragment gets back presses from its ReusingActivity through
 * onBackPressedCallback, so both routes end in onBackPressed.
 */
public class VipOrderDetail extends BaseFragment implements ReusingActivity.onBackPressedCallback {

    /**
     * Read again from the "orderId" argument on every initData call and sent to memberDetail.
     */
    private String mOrderId;
    /**
     * Created lazily by initOrder and reused by cancelOrder. cancelOrder is only reachable from a
     * button set up after a load, so the field is set by then.
     */
    private OrderApi orderApi;
    /**
     * Holds the last parsed order detail and stays null until the first successful load. The share
     * click and exchangeToy read this field, while the button listeners use the order passed to
     * showBottomButton.
     */
    private Order order;
    /**
     * Source page code from the "from" argument; getInt gives 0 when the key is absent, which
     * takes the default branch in onBackPressed.
     */
    private int from;
    private View parent;
    /**
     * Shown when there is no network or a request fails; a tap on it runs initData again.
     */
    private View withoutWifiLayout;
    /**
     * Used only by the go_showList click, to share the current order.
     */
    private ToyListHelp help;


    /**
     * The first three toys of the order fill these three preview slots in order.
     */
    private ImageView toy_list_image_1;
    private ImageView toy_list_image_2;
    private ImageView toy_list_image_3;
    private TextView showListNum;

    /**
     * Views are bound before initData runs at the end, because initData and the request callbacks
     * use parent and withoutWifiLayout.
     */
    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent = inflater.inflate(R.layout.vip_order_detail, container, false);
        help=new ToyListHelp(getActivity());
        withoutWifiLayout = parent.findViewById(R.id.without_wifi_layout);
        toy_list_image_1= (ImageView) parent.findViewById(R.id.toy_list_image_1);
        toy_list_image_2= (ImageView) parent.findViewById(R.id.toy_list_image_2);
        toy_list_image_3= (ImageView) parent.findViewById(R.id.toy_list_image_3);
        showListNum = (TextView) parent.findViewById(R.id.showListNum);
        // The fragment itself is the listener, so this click goes to onClick below.
        parent.findViewById(R.id.go_showList).setOnClickListener(this);
        withoutWifiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });
        initData();
        return parent;
    }


    /**
     * Arguments are read again on every call, including retries. Without arguments the screen
     * closes; when offline no request is made and no loading animation starts.
     */
    private void initData() {
        if (getArguments() != null) {
            mOrderId = getArguments().getString("orderId");
            from = getArguments().getInt("from");
            if (!SystemUtil.isNetworkAvailable()) {
                ToastUtil.toast(mContext, R.string.no_network);
                withoutWifiLayout.setVisibility(View.VISIBLE);
            } else {
                withoutWifiLayout.setVisibility(View.GONE);
                initOrder();
            }
        } else {
            finish();
        }

    }



    /**
     * R.id.left takes the same path as a system back press; ids not handled here go to the base
     * class.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_showList:
                // Passes whatever order the last successful load stored.
                help.invite3Share(v,order);
                break;
            case R.id.left:
                onBackPressed();
                break;
            default:
                super.onClick(v);
                break;
        }

    }


    /**
     * Shows the loading animation before the request; the error and failure callbacks and the
     * normal success branch hide it again.
     */
    private void initOrder() {
        showLoadingAnimation();
        if (orderApi == null) {
            orderApi = new OrderApi();
        }
        orderApi.memberDetail(mOrderId, new ToyNetResponseListener() {
            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestSucceed(request, data);
                withoutWifiLayout.setVisibility(View.GONE);
                // The response payload is JSON, parsed into an Order and kept in the field for
                // later clicks.
                order = GsonHelper.fromJson(data.data, Order.class);
                // The rent unit is only used as a check: an unknown rentPeriodType toasts an error
                // and closes the screen before anything is rendered.
                RentUnitType rentUnitType = RentUnitType.getRentUnitType(order.rentPeriodType);
                if (rentUnitType == null) {
                    ToastUtil.toast(VipOrderDetail.this, ResUtil.getString(R.string.order_error));
                    finish();
                } else {
                    ViewUtil.setTextView(parent, R.id.order_status, VipOrderStatus.getType(order.status));
                    ViewUtil.setTextView(parent, R.id.order_id, String.valueOf(order.orderId));
                    ViewUtil.setTextView(parent, R.id.warehouse,  order.depotName);
                    // Creation time is shown to the minute in the given pattern.
                    ViewUtil.setTextView(parent, R.id.create_time, TimeHelper.formatTime(order.createTime,"yyyy-MM-dd HH:mm"));
                    // The payment label is a fixed string, not taken from the order.
                    ViewUtil.setTextView(parent, R.id.payment, "年卡");

                    ViewUtil.setTextView(parent, R.id.deliver_time, R.string.deliver_timed);

                    ViewUtil.setTextView(parent, R.id.name, order.userName);
                    ViewUtil.setTextView(parent, R.id.phone, order.phone);
                    ViewUtil.setTextView(parent, R.id.address, order.address);

                    // Fills only as many image slots as there are toys, up to three. With 2 toys,
                    // size<2 is false and size<3 is true, so slots 1 and 2 are filled; with 5 toys
                    // the last branch fills slots 1 to 3. With no toys no image is requested.
                    if (order.toys.isEmpty()) {
                        // no toy images to preview
                    } else if (order.toys.size()<2){
                        ImageHelper.requestImage(toy_list_image_1,order.toys.get(0).image);
                    }else if (order.toys.size()<3){
                        ImageHelper.requestImage(toy_list_image_1,order.toys.get(0).image);
                        ImageHelper.requestImage(toy_list_image_2,order.toys.get(1).image);
                    }else {
                        ImageHelper.requestImage(toy_list_image_1,order.toys.get(0).image);
                        ImageHelper.requestImage(toy_list_image_2,order.toys.get(1).image);
                        ImageHelper.requestImage(toy_list_image_3,order.toys.get(2).image);
                    }
                    // The count uses the full list size, so 5 toys show 5 even though only three
                    // images appear.
                    showListNum.setText("共"+order.toys.size()+"件");
                    ScrollView mScrollView = (ScrollView) parent.findViewById(R.id.scroll_view);
                    final ListView toyListView = (ListView) parent.findViewById(R.id.toy_list);
                    // An empty toy list shows the empty layout in place of the list.
                    if (order.toys.isEmpty()) {
                        parent.findViewById(R.id.empty_toy_layout).setVisibility(View.VISIBLE);
                        toyListView.setVisibility(View.GONE);
                    } else {
                        parent.findViewById(R.id.empty_toy_layout).setVisibility(View.GONE);
                        toyListView.setVisibility(View.VISIBLE);
                        toyListView.setAdapter(new CreateOrderOptionalAdapter(order.toys));
                        toyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The clicked Toy comes from the adapter. Its name, price and id
                                // go to ToyDetail, along with a fixed scene value of 201.
                                Toy toy = (Toy) parent.getItemAtPosition(position);

                                Bundle bundle = new Bundle();
                                bundle.putString("title", toy.toyName);
                                bundle.putDouble("rentprice", toy.price);
                                bundle.putLong("id", toy.toyId);
                                bundle.putInt("scene", 201);
                                startActivity(ReusingActivityHelper.builder(VipOrderDetail.this)
                                        .setFragment(ToyDetail.class,bundle)
                                        .build());
                            }
                        });

                        // The list sits inside the scroll view; its height is set after the
                        // adapter is attached so the helper can work from the list's rows.
                        ViewUtil.setListViewHeightBasedOnChildren(toyListView);
                    }
                    // Returns the scroll view to the top after the content is filled.
                    mScrollView.smoothScrollTo(0, 0);

                    showBottomButton(order);
                    hiddenLoadingAnimation();
                }
            }

            @Override
            public void onError(Request<ToyResponse> request, DescribableException error) {
                super.onError(request, error);
                // Any transport error leaves the retry layout visible so the user can reload.
                withoutWifiLayout.setVisibility(View.VISIBLE);
                hiddenLoadingAnimation();
            }

            @Override
            public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestFailed(request, data);
                withoutWifiLayout.setVisibility(View.VISIBLE);
                hiddenLoadingAnimation();
                // Response code 108 closes the screen; any other failure code leaves the retry
                // layout showing.
                if (data.code == 108) {
                    finish();
                }
            }
        });
    }

    /**
     * Maps the raw status through VipOrderStatus.getOrderStatus. A null result leaves the bottom
     * buttons unchanged. Each handled status sets the text and listener of both buttons, or
     * removes the right one.
     */
    private void showBottomButton(final Order order) {
        VipOrderStatus orderStatus = VipOrderStatus.getOrderStatus(order.status);
        if (orderStatus != null) {
            LinearLayout bottomButton = (LinearLayout) parent.findViewById(R.id.bottom_button_layout);
            TextView left = (TextView) parent.findViewById(R.id.btn_left);
            TextView right = (TextView) parent.findViewById(R.id.btn_right);

            switch (orderStatus) {
                // Before delivery the order can still be cancelled or the user can contact
                // support.
                case WAIT_DELIVERY:
                    left.setText(ResUtil.getString(R.string.cancel_order));
                    left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // isFastDoubleClick filters out a second tap that comes quickly after
                            // the first.
                            if (!ViewUtil.isFastDoubleClick()) {
                                cancelOrder(order);
                                // cancelOrder logs the same event name again, that time with the
                                // order state attached.
                                Analytics.onEvent(mContext, "mem_order_dtl_cancel");
                            }
                        }
                    });
                    right.setText(ResUtil.getString(R.string.contact_us));
                    right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!ViewUtil.isFastDoubleClick()) {
                                OpenChatHelper.contactUs(VipOrderDetail.this);
                                Analytics.onEvent(mContext, "mem_order_dtl_contact");
                            }
                        }
                    });
                    break;
                // A cancelled order offers a way back home or a restart of ordering through
                // MainActivity.
                case ORDER_CANCELED:
                    left.setText(ResUtil.getString(R.string.return_home));
                    left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            returnHome(order);
                        }
                    });
                    right.setText(ResUtil.getString(R.string.retry));
                    right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!ViewUtil.isFastDoubleClick()) {
                                Analytics.onEvent(mContext, "mem_order_dtl_reorder");
                                reOrder();
                            }
                        }
                    });
                    break;
                // After the toys come back, the right button offers an exchange through the same
                // checks as exchangeToy.
                case TOY_RETURNED:
                    left.setText(ResUtil.getString(R.string.contact_us));
                    left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!ViewUtil.isFastDoubleClick())
                                OpenChatHelper.contactUs(VipOrderDetail.this);
                        }
                    });
                    right.setText(ResUtil.getString(R.string.exchange_toy_2));
                    right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!ViewUtil.isFastDoubleClick()) {
                                exchangeToy();
                                Analytics.onEvent(mContext, "mem_order_dtl_change_toy");
                            }
                        }
                    });

                    break;
                // The share button opens the Invitation screen with no arguments.
                case TOY_RECYCLED:
                    left.setText(ResUtil.getString(R.string.contact_us));
                    left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!ViewUtil.isFastDoubleClick())
                                OpenChatHelper.contactUs(VipOrderDetail.this);
                        }
                    });
                    right.setText(ResUtil.getString(R.string.share));
                    right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Analytics.onEvent(getActivity(), "mem_order_dtl_share");
                            startActivity(ReusingActivityHelper.builder(VipOrderDetail.this)
                                    .setFragment(Invitation.class, null)
                                    .build());
                        }
                    });
                    break;
                // A closed order always offers share. The exchange button is kept only when
                // canExchange is set; otherwise it is removed, leaving share alone.
                case ORDER_CLOSED:
                    left.setText(ResUtil.getString(R.string.share));
                    left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Analytics.onEvent(getActivity(), "mem_order_dtl_share");
                            startActivity(ReusingActivityHelper.builder(VipOrderDetail.this)
                                    .setFragment(Invitation.class, null)
                                    .build());
                        }
                    });
                    if (order.canExchange) {
                        right.setText(ResUtil.getString(R.string.exchange_toy_2));
                        right.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!ViewUtil.isFastDoubleClick()) {
                                    exchangeToy();
                                }
                            }
                        });
                    } else {
                        bottomButton.removeView(right);
                    }

                    break;
                // Any other status keeps only a contact button.
                default:
                    bottomButton.removeView(right);
                    left.setText(ResUtil.getString(R.string.contact_us));
                    left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!ViewUtil.isFastDoubleClick()) {
                                OpenChatHelper.contactUs(VipOrderDetail.this);
                            }
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Brings MainActivity back to the front, clearing activities above it. The code extra is left
     * for MainActivity to act on.
     */
    private void reOrder() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("code", 1925);
        getActivity().startActivity(intent);
    }

    /**
     * Checks run in this order and the first match stops: expiry, then used-up count, then
     * canExchange. For example, with isExpire false and isRunOut true, the used-up toast appears
     * even if canExchange is true. Only when all checks pass is VipExchangeToy opened, with no
     * arguments.
     */
    private void exchangeToy() {
        if (order.isExpire){
            ToastUtil.toast(getActivity(),"您的会员卡已经过期，续费后可继续下单");
            return;
        }
        if (order.isRunOut){
            ToastUtil.toast(getActivity(),"您的会员卡次数已用尽，续费后可继续下单");
            return;
        }
        if (!order.canExchange) {
            ToastUtil.toast(this, ResUtil.getString(R.string.can_not_exchange_toy));
        } else {
            // The event records the status through OrderStatus, not VipOrderStatus.
            Analytics.onEvent(getActivity(),"mem_order_dtl_change_toy", new StrPair("order_state", OrderStatus.getType(order.status)));
            startActivity(ReusingActivityHelper.builder(this)
                    .setFragment(VipExchangeToy.class, null)
                    .build());
        }
    }

    /**
     * Asks for confirmation first; nothing is sent unless the positive button is pressed.
     */
    private void cancelOrder(final Order order) {
        Analytics.onEvent(getActivity(), "mem_order_dtl_cancel", new StrPair("order_state", OrderStatus.getType(order.status)));
        DialogUtils.ConfirmCallback callback = new DialogUtils.BaseConfirmCallback() {
            @Override
            public void onPositive(DialogInterface dialog) {
                super.onPositive(dialog);
                // A successful cancel reloads the order through initOrder, so the status text and
                // bottom buttons are redrawn for the new state.
                orderApi.cancel(order.orderId, new ToyNetResponseListener() {
                    @Override
                    public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                        super.onRequestSucceed(request, data);
                        initOrder();
                    }
                });
            }

            @Override
            public void onNegative(DialogInterface dialog) {
                super.onNegative(dialog);
            }
        };
        DialogUtils.showDIYConfirm(getActivity(), ResUtil.getString(R.string.confirm), ResUtil.getString(R.string.order_cancel_sure), callback, ResUtil.getString(R.string.close), ResUtil.getString(R.string.ok));
    }

    /**
     * Uses the same flags as reOrder but a different code extra for MainActivity.
     */
    private void returnHome(Order order) {
        Analytics.onEvent(getActivity(), "mem_order_dtl_home", new StrPair("order_state", OrderStatus.getType(order.status)));
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("code", 1914);
        getActivity().startActivity(intent);
    }

    /**
     * Only request code 2 is forwarded to OpenChatHelper; results for any other code are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 2: {
                OpenChatHelper.handleRequestPermissionsResult(this, permissions, grantResults);
                return;
            }
        }
    }

    /**
     * Reloads the order after any result, whatever the request or result code, so changes made on
     * a screen opened from here show up.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        initOrder();
    }

    /**
     * The toolbar is set once the host activity exists, with a back icon and no other actions.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbar(ResUtil.getString(R.string.order_detail), R.drawable.back, 0, 0, 0);
    }

    /**
     * Logs the source page for the three known codes and nothing for others. Every path closes the
     * screen and returns true so the host treats the back press as handled.
     */
    @Override
    public boolean onBackPressed() {
        switch (from) {
            case 1920:
                Analytics.onEvent(getActivity(), "mem_order_dtl_return", new StrPair("riginal_page", "message_center"));
                break;
            case 1919:
                Analytics.onEvent(getActivity(), "mem_order_dtl_return", new StrPair("riginal_page", "push"));
                break;
            case 1912:
                Analytics.onEvent(getActivity(), "mem_order_dtl_return", new StrPair("riginal_page", "order_list"));
                break;
            default:
                break;
        }
        finish();
        return true;
    }

    @Override
    public void onDestroyView() {
        // Pending order requests are cancelled along with the view; the null check covers views
        // torn down before initOrder created the API.
        if (orderApi != null) {
            orderApi.cancelAll();
        }
        super.onDestroyView();
    }
}
