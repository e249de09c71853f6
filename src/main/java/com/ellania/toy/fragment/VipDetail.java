/*
 * Loads the current member's detail from the network and shows it. Cards go in a swipe-to-refresh
 * RecyclerView, and a purchase log goes in a ListView inside an overlay that clicks show and hide.
 * onRefresh sends the request with this fragment as callback. On success the JSON becomes a
 * MemberDetail and both adapters are built; on failure, error or a null parse, the list is swapped
 * for an empty view whose image retries. Tapping a card opens payment for result (code 1927) when
 * logged in, else login, and an OK result reloads; memberDetail links the request callbacks to the
 * click handlers.
 */
package com.ellania.toy.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.ellania.toy.R;
import com.ellania.toy.adapter.VipDetailAdapter;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.helper.GsonHelper;
import com.ellania.toy.helper.TimeHelper;
import com.ellania.toy.model.Card;
import com.ellania.toy.model.MemberDetail;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.netapi.MemberApi;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.reuse.ReusingActivity;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.NumberConvertUtils;
import com.ellania.toy.utils.Pref;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.SystemUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.UserUtil;
import com.ellania.toy.utils.ViewUtil;

import java.util.List;

public class VipDetail extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, ReusingActivity.onBackPressedCallback, VipDetailAdapter.OnItemClickListener {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeLayout;
    /**
     * parent is the inflated root, and every later view lookup (list, overlay, empty view) goes
     * through it.
     */
    private View empty,parent;
    /**
     * Created lazily and reused, so onDestroyView can cancel every request it has started.
     */
    private MemberApi memberApi;
    /**
     * Set only on a successful parse; onItemClick reads its cards and couponMoney.
     */
    private MemberDetail memberDetail;
    private VipDetailAdapter vipDetailAdapter;
    private boolean isMumber;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent = inflater.inflate(R.layout.vip_detail, container, false);
        recyclerView = (RecyclerView) parent.findViewById(R.id.recyclerView);
        swipeLayout = (SwipeRefreshLayout) parent.findViewById(R.id.swipeContainer);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        swipeLayout.setColorSchemeResources(R.color.font_orange);
        swipeLayout.setOnRefreshListener(this);
        // The overlay handles its own taps, so tapping it hides it again.
        ViewUtil.setChildOnClickListener(parent, new int[]{R.id.bg}, this);
        // The first load starts here; recyclerView and swipeLayout are assigned above because the
        // callbacks use them.
        onRefresh();
        return parent;
    }

    @Override
    public void onRefresh() {
        if (memberApi == null)
            memberApi = new MemberApi();
        // This fragment is the callback, so the reply comes back to onRequestSucceed,
        // onRequestFailed or onError.
        memberApi.detail(this);
    }

    @Override
    public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
        super.onRequestSucceed(request, data);
        memberDetail = GsonHelper.fromJson(data.data, MemberDetail.class);
        // A null parse shows the no-card image (true), which differs from the no-network image
        // used by the failure paths.
        if (memberDetail == null) {
            showLoadFailed(true);
            swipeLayout.setRefreshing(false);
        } else {
            // Each success builds a fresh adapter instead of updating the old one, and wires card
            // taps to onItemClick.
            vipDetailAdapter = new VipDetailAdapter(memberDetail,this);
            vipDetailAdapter.setOnItemClickListener(this);
            recyclerView.setAdapter(vipDetailAdapter);
            swipeLayout.setRefreshing(false);
            initBuyLog(memberDetail);
        }
    }

    private void initBuyLog(MemberDetail memberDetail){
        ListView listView = (ListView) parent.findViewById(R.id.listView);
        // A fresh log adapter is set on each load; a null orders list gives a count of zero.
        listView.setAdapter(new VipBuyLogAdapter(memberDetail.orders));
    }

    @Override
    public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
        super.onRequestFailed(request, data);
        showLoadFailed(false);
        swipeLayout.setRefreshing(false);
    }

    @Override
    public void onError(Request<ToyResponse> request, DescribableException error) {
        super.onError(request, error);
        showLoadFailed(false);
        swipeLayout.setRefreshing(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bg:
                // The purchase-log overlay is hidden by tapping it and shown by the look button
                // below.
                ViewUtil.goneView(parent.findViewById(R.id.bg), false);
                break;
            case R.id.left:
                onBackPressed();
                break;
            case R.id.look:
                Analytics.onEvent(getActivity(),"mem_dtl_buy_dtl");
                ViewUtil.showView(parent.findViewById(R.id.bg), false);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 1927 is the request code used when opening the payment screen in onItemClick, so a
            // successful payment reloads the detail.
            case 1927:
                if (resultCode == Activity.RESULT_OK) {
                    onRefresh();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void showLoadFailed(boolean isEmpty) {
        // Looked up here and stored in the field, which showLoading hides later; showLoading is
        // only reached from the retry listener set below, after this assignment.
        empty = parent.findViewById(R.id.empty);
        ImageView emptyImage = (ImageView) empty.findViewById(R.id.empty_image);
        if (isEmpty)
            emptyImage.setImageResource(R.mipmap.without_vipcard);
        else
            emptyImage.setImageResource(R.mipmap.without_wifi);
        emptyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry hides the empty view, shows the loading animation, sends the request again
                // and shows the list before the result is known.
                showLoading(true);
                onRefresh();
                ViewUtil.showView(recyclerView, false);
            }
        });
        hiddenLoadingAnimation();
        // The list is hidden and the empty view shown, and the loading animation is stopped.
        ViewUtil.goneView(recyclerView, false);
        ViewUtil.showView(empty, false);
    }

    private void showLoading(boolean isShow) {
        ViewUtil.goneView(empty, false);
        if (isShow)
            showLoadingAnimation();
        else
            hiddenLoadingAnimation();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbar(ResUtil.getString(R.string.vip_detail), R.drawable.back, 0, 0, 0);

    }

    @Override
    public void onDestroyView() {
        // Stops pending member requests so no callback touches views after they are gone.
        if (memberApi != null)
            memberApi.cancelAll();
        // Clears the stored ISEXPIRE preference each time this view is destroyed.
        Pref.get("ISEXPIRE").clear();
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        Analytics.onEvent(getActivity(),"mem_dtl_return");
        finish();
        // Returning true marks the back press as handled after logging it and finishing.
        return true;
    }

    @Override
    public void onItemClick(View view, int position) {
        // With no network, a toast is shown and nothing opens.
        if (!SystemUtil.isNetworkAvailable()){
            ToastUtil.toast(getActivity(),R.string.no_network);
        } else {
            // Positions are offset by one from the card list, so position 1 reads cards.get(0).
            Card card = memberDetail.cards.get(position - 1);
            if (UserUtil.getLoginStatus()) {
                Bundle args = new Bundle();
                args.putInt("type", 1);
                args.putInt("tcType", card.tcType);
                args.putInt("validityPeriod", card.validityPeriod);
                // The logged discount is the display price minus the coupon, e.g. 100 - 20 gives
                // 80, formatted into the RMB string.
                Analytics.onEvent(getActivity(),"non_mem_click_buy",new StrPair("card_type", card.cardName),
                        new StrPair("preferential_money",
                                ResUtil.getString(R.string.RMB_input, NumberConvertUtils.formatDouble(card.disPlayPrice - memberDetail.couponMoney))));
                // from = 1928 tells the payment screen where it was opened from; 1927 below is the
                // code that onActivityResult matches.
                args.putInt("from", 1928);
                startActivityForResult(ReusingActivityHelper.builder(this).setFragment(VipPay.class, args).build(), 1927);
            } else {
                // Login is started without a result, so returning from it does not refresh this
                // screen.
                startActivity(ReusingActivityHelper.builder(this).setFragment(Login.class, null).build());
            }
        }
    }

    /**
     * Backs the purchase-log ListView with the member's orders using the view-holder pattern.
     */
    private class VipBuyLogAdapter extends BaseAdapter {
        private List<MemberDetail.Order> orderList;

        public VipBuyLogAdapter(List<MemberDetail.Order> orderList) {
            this.orderList = orderList;
        }

        @Override
        public int getCount() {
            // A null order list counts as empty, so the ListView shows no rows instead of failing.
            return orderList == null ? 0 : orderList.size();
        }

        @Override
        public Object getItem(int position) {
            return orderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated and their text views cached in a holder on the tag; recycled
            // rows reuse the holder without new lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vip_buy_log, parent, false);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.money = (TextView) convertView.findViewById(R.id.money);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MemberDetail.Order order = orderList.get(position);
            // The order time is shown as date and time to the minute, using the given pattern.
            holder.time.setText(TimeHelper.formatTime(order.time,"yyyy-MM-dd  HH:mm"));
            // The amount is formatted by NumberConvertUtils, with the yuan sign added after it.
            holder.money.setText(String.format("%s元", NumberConvertUtils.formatDouble(order.money)));
            holder.name.setText(order.validityPeriod);
            return convertView;
        }
    }

    /**
     * Holds one row's text views between getView calls.
     */
    private final class ViewHolder {
        public TextView time;
        public TextView money;
        public TextView name;
    }
}
