/*
 * Runs the member order confirmation screen. The fragment takes the chosen toys, the toys
 * currently out on rent and the remaining count from its arguments, asks the server to check the
 * order, and then shows the toy list, the address and a delivery-date picker. The check response
 * supplies seqId, the delivery days and a default address. Submit later sends these back together
 * with the toy JSON built during the check and the picked date. Address changes arrive through an
 * EventBus subscriber that overwrites addrInfo; a stock shortage (code 114) trims the selection
 * and returns it to the caller.
 */
package com.ellania.toy.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.ellania.toy.R;
import com.ellania.toy.adapter.CreateOrderOptionalAdapter;
import com.ellania.toy.adapter.OrderDeliverDateAdapter;
import com.ellania.toy.eventbus.CreateOrderAddressChangeEvent;
import com.ellania.toy.eventbus.RefreshOrderListEvent;
import com.ellania.toy.eventbus.VipUnderstockEvent;
import com.ellania.toy.helper.GsonHelper;
import com.ellania.toy.model.AddressBean;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.model.TimeInfo;
import com.ellania.toy.model.Toy;
import com.ellania.toy.model.ToyStockNumInfo;
import com.ellania.toy.model.rentLimit;
import com.ellania.toy.netapi.AddressApi;
import com.ellania.toy.netapi.OrderApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.reuse.ReusingActivity;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.runnable.UpdateLocationRunnable;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.DialogUtils;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.SystemUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.ViewUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VipCreateOrder extends BaseFragment implements ReusingActivity.onBackPressedCallback {
    /**
     * 可选玩具列表
     */
    private ArrayList<Toy> chooseToyList;
    /**
     * 待还中的玩具列表
     */
    private ArrayList<Toy> inRentToyList;
    /**
     * Remaining member count from the arguments, shown in card_times and reported with the submit
     * analytics event.
     */
    private int remainNum;
    /**
     * Delivery days from the check response; initDeliverTimeView turns them into parallel label
     * and timestamp arrays.
     */
    private List<TimeInfo> deliveryDay;
    private OrderApi orderApi;
    /**
     * Current address; a null value or a zero getGdLongitude counts as no usable address, both for
     * the view state and for the submit check.
     */
    private AddressBean addrInfo;
    /**
     * Built once in checkOrder and sent unchanged with both the check request and the submit
     * request.
     */
    private String toysJson;
    /**
     * Label of the picked delivery day; it starts at the first entry and changes together with
     * deliverDateMillis on each date tap.
     */
    private String deliverDate;
    /**
     * Order sequence id issued by the check response and required by memberSubmit.
     */
    private String seqId;
    /**
     * Filled in submit from extractLocation when the address is usable.
     */
    private String address;
    /**
     * Timestamp of the picked delivery day, which is the value submit actually sends.
     */
    private long deliverDateMillis;
    private String cityPicker;
    private AddressApi addressApi;
    private View parent;

    public VipCreateOrder() {
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent = inflater.inflate(R.layout.vip_create_order, container, false);
        // The loading animation stays until initOrder hides it after a successful check.
        showLoadingAnimation();
        if (getArguments() != null) {
            chooseToyList = getArguments().getParcelableArrayList("toys");
            inRentToyList = getArguments().getParcelableArrayList("toys_inrent");
            remainNum = getArguments().getInt("remainNum");
            // Runs only when arguments exist, because it iterates chooseToyList.
            checkOrder();
        }
        ViewUtil.setChildOnClickListener(parent, new int[]{R.id.select_time_empty, R.id.select_address_empty, R.id.select_address_layout, R.id.submit}, this);
        return parent;
    }


    /**
     * Sends the chosen toys to the check endpoint. On success it stores seqId, deliveryDay and
     * addrInfo before building the rest of the screen; on failure it closes the screen with
     * RESULT_OK.
     */
    private void checkOrder() {
        if (orderApi == null) {
            orderApi = new OrderApi();
        }

        // One entry per chosen toy with quantity 1, so a toy chosen twice yields two entries with
        // the same id; for example, ids [5, 5, 9] become three entries.
        List<rentLimit.ToyInfo> toyInfoList = new ArrayList<>();
        for (Toy toy : chooseToyList) {
            toyInfoList.add(new rentLimit.ToyInfo(toy.toyId, 1));
        }
        toysJson = GsonHelper.toJson(toyInfoList);

        orderApi.memberBuyCheck(toysJson, new ToyNetResponseListener() {
            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestSucceed(request, data);
                seqId = data.data.getAsJsonObject().get("seqId").getAsString();
                deliveryDay = GsonHelper.fromJson(data.data.getAsJsonObject().getAsJsonArray("deliveryDay"), new TypeToken<List<TimeInfo>>() {
                }.getType());
                addrInfo = GsonHelper.fromJson(data.data.getAsJsonObject().getAsJsonObject().getAsJsonObject("address"), AddressBean.class);
                // Same usable-address test as submit: a present address with non-zero longitude
                // shows the filled card, otherwise the empty prompt.
                if (addrInfo != null && addrInfo.getGdLongitude() != 0) {
                    ViewUtil.showView(parent.findViewById(R.id.select_address_layout), false);
                    ViewUtil.goneView(parent.findViewById(R.id.select_address_empty), false);
                    ViewUtil.setTextView(parent, R.id.address, addrInfo.getShowAddress());
                    ViewUtil.setTextView(parent, R.id.name, addrInfo.getAddressConsignee());
                    ViewUtil.setTextView(parent, R.id.phone, addrInfo.getConsigneePhone());
                } else {
                    ViewUtil.showView(parent.findViewById(R.id.select_address_empty), false);
                    ViewUtil.goneView(parent.findViewById(R.id.select_address_layout), false);
                }
                // The screen is built only after the check, because initDeliverTimeView needs
                // deliveryDay.
                initOrder();

            }

            @Override
            public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestFailed(request, data);
                // A failed check leaves no seqId to submit with, so the screen closes.
                finish(Activity.RESULT_OK);
            }
        });
    }

    /**
     * Fills in the remaining count and the toy list, makes a tap open that toy's detail page, then
     * builds the date picker and hides the loading animation.
     */
    private void initOrder() {

        ScrollView mScrollView = (ScrollView) parent.findViewById(R.id.scroll_view);
        ListView toyListView = (ListView) parent.findViewById(R.id.toy_list);
        ViewUtil.setTextView(parent, R.id.card_times, String.valueOf(remainNum));
        toyListView.setAdapter(new CreateOrderOptionalAdapter(chooseToyList));
        toyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes chooseToyList directly because the adapter was built from the
                // same list.
                Toy singleToy = chooseToyList.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("title", singleToy.toyName);
                bundle.putDouble("rentprice", singleToy.price);
                bundle.putLong("id", singleToy.toyId);
                bundle.putBoolean("hiddenTools", true);
                bundle.putInt("scene", 201);
                startActivity(ReusingActivityHelper.builder(VipCreateOrder.this).setFragment(ToyDetail.class, bundle).build());
            }
        });
        ViewUtil.setListViewHeightBasedOnChildren(toyListView);
        // The list sits inside a ScrollView, which is scrolled back to the top after the list is
        // sized.
        mScrollView.smoothScrollTo(0, 0);

        // 初始化配送时间数据源
        initDeliverTimeView();

        hiddenLoadingAnimation();
    }


    /**
     * 配送时间
     */
    private void initDeliverTimeView() {
        // Parallel arrays: index i holds the label and timestamp of deliveryDay entry i, so a
        // tapped position selects both values at once.
        final String[] dateStrings = new String[deliveryDay.size()];
        final long[] dateMillis = new long[deliveryDay.size()];
        for (int i = 0; i < deliveryDay.size(); i++) {
            dateStrings[i] = deliveryDay.get(i).string;
            dateMillis[i] = deliveryDay.get(i).timestamp;

        }

        // The first delivery day is preselected, so deliveryDay must hold at least one entry here.
        // With days [A, B], the order uses A until B is tapped.
        deliverDateMillis = dateMillis[0];
        deliverDate = dateStrings[0];


        // 日期
        ListView listViewDate = (ListView) parent.findViewById(R.id.list_view_date);
        final OrderDeliverDateAdapter orderDeliverDateAdapter = new OrderDeliverDateAdapter(dateStrings);
        listViewDate.setAdapter(orderDeliverDateAdapter);
        listViewDate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                deliverDateMillis = dateMillis[position];
                deliverDate = dateStrings[position];
                orderDeliverDateAdapter.setSelected(position);
            }
        });

        // Confirm only closes the picker overlay and fills in the summary row; the chosen date
        // itself was already stored by the date tap.
        ViewUtil.setChildOnClickListener(parent, R.id.confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // deliverDate is a label taken from the server list, so this check guards against
                // an empty label.
                if (TextUtils.isEmpty(deliverDate)) {
                    ToastUtil.toast(getActivity(), ResUtil.getString(R.string.deliver_time_not_empty));
                } else {
                    ViewUtil.showView(parent.findViewById(R.id.select_time_layout), false);
                    ViewUtil.goneView(parent.findViewById(R.id.select_time_empty), false);
                    ViewUtil.setTextView(parent, R.id.time_name, ResUtil.getString(R.string.deliver_time));
                    ViewUtil.setTextView(parent, R.id.deliver_time, R.string.deliver_timed);

                    Analytics.onEvent(getActivity(), "mem_order_sub_time_confirm",
                            new StrPair("time", deliverDate));

                    ViewUtil.goneView(parent.findViewById(R.id.choose_time_layout), false);
                }
            }
        });
    }

    /**
     * Shows the time picker overlay. The touch listener returns true, so it consumes every touch
     * on the overlay and taps do not reach the views beneath until confirm hides it again.
     */
    private void showDeliverTime() {
        View chooseTime = parent.findViewById(R.id.choose_time_layout);
        ViewUtil.showView(chooseTime, false);
        chooseTime.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

    }


    /**
     * Checks run in this order: network, then a usable address, then whether the selection differs
     * from the toys out on rent. Only after all three does it log the event and send the order.
     */
    private void submit() {
        cityPicker = getActivity().getSharedPreferences("City", Context.MODE_PRIVATE).getString("cityName", null);
        if (addrInfo != null && addrInfo.getGdLongitude() != 0) {
            address = extractLocation(addrInfo.getGdCityName(), addrInfo.getGdAdName());
        }

        if (!SystemUtil.isNetworkAvailable()) {
            ToastUtil.toast(this, ResUtil.getString(R.string.no_network));
            return;
        }
        if (orderApi == null) {
            orderApi = new OrderApi();
        }

        if (addrInfo == null || addrInfo.getGdLongitude() == 0) {
            ToastUtil.toast(getActivity(), ResUtil.getString(R.string.address_empty));
            return;
        }

        // toyNames joins names with no separator ("A" and "B" give "AB"), and inRentCount counts
        // the chosen toys flagged as out on rent.
        String toyNames = "";
        int inRentCount = 0;

        for (Toy toy : chooseToyList) {
            toyNames += toy.toyName;
            if (toy.isInRent) {
                inRentCount += 1;
            }
        }

        // Both lists are sorted in place by Toy's natural order, so List.equals, which compares
        // element by element, treats the same toys in any order as equal. For example, out on rent
        // [B, A] and chosen [A, B] are rejected as unchanged.
        Collections.sort(inRentToyList);
        Collections.sort(chooseToyList);

        if (inRentToyList.equals(chooseToyList)) {
            ToastUtil.toast(getActivity(), "您没有更换玩具");
            return;

        }

        Analytics.onEvent(getActivity(), "mem_order_sub_submit",
                new StrPair("toy_name", toyNames),
                new StrPair("mem_left_times", remainNum),
                new StrPair("in_rent_toy_number", inRentCount));

        orderApi.memberSubmit(seqId, toysJson, addrInfo.getAddressId(), deliverDateMillis, new ToyNetResponseListener() {
            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestSucceed(request, data);
                // The new order id links the location upload to the detail page.
                final String orderId = data.data.getAsJsonObject().get("orderId").getAsString();

                // 订单提交成功之后，上传最后一个定位
                Thread updateLocationThread = new Thread(new UpdateLocationRunnable(getActivity()) {
                    // This anonymous class has its own orderApi, created on first use and separate
                    // from the fragment's field.
                    private OrderApi orderApi;

                    @Override
                    public void locationComplete(AddressBean bean) {
                        if (orderApi == null) {
                            orderApi = new OrderApi();
                        }
                        orderApi.uploadLastLocation(bean.toJSON(), orderId);
                    }
                });
                updateLocationThread.start();


                // After success the detail page opens, order lists are told to refresh, and this
                // screen closes with RESULT_OK.
                Bundle args = new Bundle();
                args.putString("orderId", orderId);
                startActivity(ReusingActivityHelper.builder(VipCreateOrder.this).setFragment(VipOrderDetail.class, args).build());
                EventBus.getDefault().post(new RefreshOrderListEvent());
                finish(Activity.RESULT_OK);
            }

            @Override
            public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                switch (data.code) {
                    //会员提交订单时候因玩具库存不足返回信息
                    case 114:
                        // For code 114, the response data is read as a list of per-toy stock
                        // counts.
                        ArrayList<ToyStockNumInfo> toyStockNumInfos = GsonHelper.fromJson(data.data, new TypeToken<ArrayList<ToyStockNumInfo>>() {
                        }.getType());

                        // 组装库存数量信息
                        HashMap<Long, Integer> stockNumMap = new HashMap<>();
                        for (ToyStockNumInfo info : toyStockNumInfos) {
                            stockNumMap.put(info.toyId, info.toyStockNum);
                        }

                        // 组装用户选中的玩具信息，key为id，value为对应的选中个数
                        Map<Long, Integer> chooseToyMap = new HashMap<>();
                        for (Toy toy : chooseToyList) {
                            if (chooseToyMap.get(toy.toyId) == null) {
                                chooseToyMap.put(toy.toyId, 1);
                            } else {
                                chooseToyMap.put(toy.toyId, chooseToyMap.get(toy.toyId) + 1);
                            }
                        }

                        // 组装用户待还中的玩具信息，key为id，value为对应的待还中个数
                        if (inRentToyList == null) {
                            inRentToyList = new ArrayList<>();
                        }
                        Map<Long, Integer> inRentToyMap = new HashMap<>();
                        for (Toy inRentToy : inRentToyList) {
                            if (inRentToyMap.get(inRentToy.toyId) == null) {
                                inRentToyMap.put(inRentToy.toyId, 1);
                            } else {
                                inRentToyMap.put(inRentToy.toyId, inRentToyMap.get(inRentToy.toyId) + 1);
                            }
                        }

                        // 备份用户选择玩具的列表数据
                        ArrayList<Toy> cloneChooseToyList = new ArrayList<>(chooseToyList.size());
                        for (Toy toy : chooseToyList) {
                            cloneChooseToyList.add((Toy) toy.clone());
                        }

                        // 计算库存不足的玩具列表记录，用于提示界面展示
                        Set<Toy> removeToyList = new HashSet<>();
                        Iterator<Toy> iterator = cloneChooseToyList.iterator();
                        // Each copy is checked against stock plus the same-id toys out on rent,
                        // minus the current chosen count. A failing copy lowers that count by one
                        // and is removed, so later copies of the same id are checked against a
                        // smaller count. Example: id 5 chosen twice, stock 1, none on rent. First
                        // copy: 1 - 2 < 0, so it is removed and the count becomes 1. Second copy:
                        // 1 - 1 = 0, so it is kept. With stock 0, both copies are removed.
                        while (iterator.hasNext()) {
                            Toy next = iterator.next();
                            long id = next.toyId;
                            // 如不在待还list中，使用"库存 - 选中库存"(结果为负则记录为库存不足)
                            // 如在待还list中，使用"库存 + 待还库存 - 选中库存"(结果为负则记录为库存不足)
                            if (inRentToyMap.get(id) != null) {
                                if (stockNumMap.get(id) + inRentToyMap.get(id) - chooseToyMap.get(id) < 0) {
                                    chooseToyMap.put(id, chooseToyMap.get(id) - 1);
                                    iterator.remove();
                                    removeToyList.add(next);
                                }
                            } else {
                                if (stockNumMap.get(id) - chooseToyMap.get(id) < 0) {
                                    chooseToyMap.put(id, chooseToyMap.get(id) - 1);
                                    iterator.remove();
                                    removeToyList.add(next);
                                }
                            }
                        }

                        // Names are joined with 、, and the trailing separator is dropped before
                        // the prompt is appended. If nothing was removed, the message stays empty.
                        StringBuilder builder = new StringBuilder();
                        for (Toy toy : removeToyList) {
                            builder.append(toy.toyName);
                            builder.append("、");
                        }
                        if (builder.length() > 1) {
                            builder.deleteCharAt(builder.length() - 1);
                            builder.append("没有库存了，请重新选择其他玩具");
                        }


                        //显示库存不足的界面
                        DialogUtils.ConfirmCallback callback = new DialogUtils.BaseConfirmCallback() {
                            @Override
                            public void onPositive(DialogInterface dialog) {
                                super.onPositive(dialog);
                                Intent args = new Intent();
                                args.putParcelableArrayListExtra("toys", cloneChooseToyList);
                                finish(Activity.RESULT_OK, args);
                            }
                        };

                        DialogUtils.showSingleConfirm(getActivity(), ResUtil.getString(R.string.title),
                                builder.toString(), callback);

                        // The trimmed list is also broadcast, independently of the dialog.
                        EventBus.getDefault().post(new VipUnderstockEvent().setNewToysis(cloneChooseToyList));
                        break;
                    default:
                        // Any other failure code shows the server message and then falls back to
                        // the base handler.
                        ToastUtil.toast(data.msg);
                        super.onRequestFailed(request, data);
                }
            }
        });
    }


    /**
     * 区县名含"县"时取去掉末字的区县名，否则取去掉末字的城市名
     */
    public static String extractLocation(String city, String district) {
        // For example, city "上海市" with district "浦东新区" gives "上海". Both inputs must be non-null,
        // and the chosen string must be non-empty, or substring throws.
        if (district.contains("县")) {
            return district.substring(0, district.length() - 1);
        } else {

            return city.substring(0, city.length() - 1);
        }
    }


    private void searchAddressAgen() {
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(getActivity());
        normalDialog.setTitle("提示");
        if (address.equals("北京")) {
            normalDialog.setMessage("所选玩具为上海仓玩具，不支持邮寄");
        } else if (address.equals("上海")) {
            normalDialog.setMessage("所选玩具为北京仓玩具，不支持邮寄");
        }

        normalDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }

        });
        normalDialog.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }

        });
// 显示
        normalDialog.show();
    }


    @Override

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                onBackPressed();
                break;
            case R.id.select_address_empty:
            case R.id.select_address_layout:
                Analytics.onEvent(mContext, "mem_order_sub_set_address");
                // Without an address, the user goes to the address form to create one; with an
                // address, the address list opens and receives the current address id.
                if (addrInfo == null) {
                    Analytics.onEvent(getActivity(), "order_sub_set_address",
                            new StrPair("state", "no_address"));

                    Bundle args = new Bundle();
                    args.putInt("from", 1905);
                    startActivity(ReusingActivityHelper.builder(this).setFragment(AddressDetail.class, args).build());
                } else {
                    Analytics.onEvent(getActivity(), "order_sub_set_address",
                            new StrPair("state", "have_address"));

                    Bundle args = new Bundle();
                    args.putLong("whichAddr", addrInfo.getAddressId());
                    args.putInt("from", 1905);
                    startActivity(ReusingActivityHelper.builder(this).setFragment(AddressList.class, args).build());
                }
                break;
            // Time taps log an event and open the time picker overlay.
            case R.id.select_time_empty:
            case R.id.select_time_layout:
                Analytics.onEvent(getActivity(), "mem_order_sub_set_time");
                showDeliverTime();
                break;
            case R.id.submit:
                submit();
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbar(ResUtil.getString(R.string.confirm_order), R.drawable.back, 0, 0, 0);
    }

    @Override
    public boolean onBackPressed() {
        Analytics.onEvent(getActivity(), "mem_order_sub_return");
        DialogUtils.ConfirmCallback callback = new DialogUtils.BaseConfirmCallback() {
            @Override
            public void onPositive(DialogInterface dialog) {
                super.onPositive(dialog);
                VipCreateOrder.this.finish();
            }
        };

        DialogUtils.showConfirm(getActivity(), ResUtil.getString(R.string.close), ResUtil.getString(R.string.order_close_sure), callback);
        return true;
    }

    /**
     * Runs on the main thread because it updates views. A null address resets the card to the
     * empty prompt and clears its text, after which submit refuses until an address is set again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeAddress(final CreateOrderAddressChangeEvent event) {
        addrInfo = event.getAddrInfo();
        if (addrInfo != null) {
            L.e("eventbus:CreateOrderAddressChangeEvent-----reciever" + event.getAddrInfo().toString());
            ViewUtil.showView(parent.findViewById(R.id.select_address_layout), false);
            ViewUtil.goneView(parent.findViewById(R.id.select_address_empty), false);
            ViewUtil.setTextView(parent, R.id.address, addrInfo.getShowAddress());
            ViewUtil.setTextView(parent, R.id.name, addrInfo.getAddressConsignee());
            ViewUtil.setTextView(parent, R.id.phone, addrInfo.getConsigneePhone());
        } else {
            ViewUtil.showView(parent.findViewById(R.id.select_address_empty), false);
            ViewUtil.goneView(parent.findViewById(R.id.select_address_layout), false);
            ViewUtil.setTextView(parent, R.id.address, "");
            ViewUtil.setTextView(parent, R.id.name, "");
            ViewUtil.setTextView(parent, R.id.phone, "");
        }
    }

}
