/*
 * Shows a membership screen as one list: a header row with the member's profile, expiry and usage
 * counts, then one row per order, or a single placeholder row when there are no orders.
 * getItemCount and getItemViewType turn the order list into adapter positions, with the header
 * always at position 0. onCreateViewHolder inflates the layout for each type, and onBindViewHolder
 * fills it from the MemberInfo given to the constructor. Header buttons report to the listener
 * given to the constructor. Order rows report to the optional item click and long-click listeners,
 * which must be set before rows are bound to take effect.
 */
package com.ellania.toy.adapter;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellania.toy.R;
import com.ellania.toy.enumHome.VipOrderStatus;
import com.ellania.toy.helper.ImageHelper;
import com.ellania.toy.helper.TimeHelper;
import com.ellania.toy.model.MemberInfo;
import com.ellania.toy.model.Order;
import com.ellania.toy.model.Toy;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.ViewUtil;

import java.util.List;

public class VipOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder; any new
     * code needs a case there or creation throws.
     */
    public interface ITEM_TYPE {
        int HEAD = 0;
        int ORDER = 1;
        int EMPTY = 2;
    }

    /**
     * Same list object as memberInfo.orders; order row at position p shows element p - 1.
     */
    private List<Order> orderList;
    private MemberInfo memberInfo;
    /**
     * Format for the usage line; the span offsets in onBindViewHolder depend on its three leading
     * characters and the five characters between the two numbers.
     */
    private static final String REMAIN_NUM_FORMAT = "已使用%d次，还剩余%d次";
    /**
     * Shared by the select-toy button and the member-detail frame, so the receiver must tell them
     * apart by the clicked view.
     */
    private View.OnClickListener onClickListener;

    /**
     * memberInfo must be non-null, since its orders are read here; a null orders list is allowed
     * and yields the placeholder row.
     */
    public VipOrderAdapter(MemberInfo memberInfo, View.OnClickListener fragment) {
        this.memberInfo = memberInfo;
        this.orderList = memberInfo.orders;
        onClickListener = fragment;
    }

    /**
     * The EMPTY type reuses ItemViewHolder around a different layout; onBindViewHolder returns
     * before touching its fields because that type only appears when the list is empty.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater mLayoutInflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case ITEM_TYPE.HEAD:
                holder = new HeadViewHolder(mLayoutInflater.inflate(R.layout.vip_head, parent, false));
                break;
            case ITEM_TYPE.ORDER:
                holder = new ItemViewHolder(mLayoutInflater.inflate(R.layout.vip_order_item, parent, false));
                break;
            case ITEM_TYPE.EMPTY:
                holder = new ItemViewHolder(mLayoutInflater.inflate(R.layout.vip_order_empty, parent, false));
                break;
            default:
                throw new RuntimeException("there is no type that matches the type " + viewType
                        + " + make sure your using types correctly");
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeadViewHolder) {
            HeadViewHolder headViewHolder = (HeadViewHolder) holder;
            ImageHelper.requestCircleImage(headViewHolder.avatar, memberInfo.avatar, R.mipmap.morentouxiang);
            headViewHolder.userName.setText(memberInfo.userName);
            headViewHolder.userAddress.setText(memberInfo.cityName);
            headViewHolder.selectToyTv.setText(memberInfo.btnText);
            if (memberInfo.isActivated) {
                // The string resource gets the date as yyyy-MM-dd; its first five characters get
                // 13dp text and the remainder gets 15dp in the yellow colour, so the spans assume
                // the resource is at least five characters long.
                String expire_time = ResUtil.getString(R.string.expire_time_input, TimeHelper.formatTime(memberInfo.expireTime, "yyyy-MM-dd"));
                Spannable expireTimeSpannable = new SpannableString(expire_time);
                expireTimeSpannable.setSpan(new AbsoluteSizeSpan(13, true), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                expireTimeSpannable.setSpan(new AbsoluteSizeSpan(15, true), 5, expire_time.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                expireTimeSpannable.setSpan(new ForegroundColorSpan(ResUtil.getColor(R.color.yellow_background)), 5, expire_time.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                headViewHolder.expireTime.setText(expireTimeSpannable);
                headViewHolder.expireTime.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else if (memberInfo.isExpire) {
                headViewHolder.expireTime.setText(memberInfo.snippet);
                headViewHolder.expireMes.setText(memberInfo.descText);
                ViewUtil.showView(headViewHolder.expireMes, false);
            } else {
                headViewHolder.expireTime.setText(memberInfo.activateMsg);
                ViewUtil.goneView(headViewHolder.expireMes, false);
            }

            // Numbers are emphasised by character offsets: the first starts after three leading
            // characters, the second five characters after the first ends. For usedTimes 12 and
            // remainNum 3, the spans cover 3 to 5 and 10 to 11.
            String remainNumText = String.format(REMAIN_NUM_FORMAT, memberInfo.usedTimes, memberInfo.remainNum);
            int usedTimesLen = String.valueOf(memberInfo.usedTimes).length();
            int remainNumLen = String.valueOf(memberInfo.remainNum).length();
            Spannable remainNumSpannable = new SpannableString(remainNumText);
            remainNumSpannable.setSpan(new AbsoluteSizeSpan(36, true), 3, 3 + usedTimesLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            remainNumSpannable.setSpan(new ForegroundColorSpan(ResUtil.getColor(R.color.yellow_background)), 3, 3 + usedTimesLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            remainNumSpannable.setSpan(new AbsoluteSizeSpan(36, true), 3 + usedTimesLen + 5, 3 + usedTimesLen + 5 + remainNumLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            remainNumSpannable.setSpan(new ForegroundColorSpan(ResUtil.getColor(R.color.yellow_background)), 3 + usedTimesLen + 5, 3 + usedTimesLen + 5 + remainNumLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            headViewHolder.remainNum.setText(remainNumSpannable);

            // The button background only reflects canChange; the click listener is attached in
            // both cases.
            if (memberInfo.canChange) {
                headViewHolder.selectToy.setBackgroundResource(R.drawable.bg_vip_yellow);
            } else
                headViewHolder.selectToy.setBackgroundResource(R.drawable.bg_vip_gray);
            headViewHolder.selectToy.setOnClickListener(onClickListener);
            headViewHolder.memberDetail.setOnClickListener(onClickListener);
        } else {
            // Empty or null list means this is the placeholder row, which has nothing to fill;
            // returning here also skips the item listeners below.
            if (orderList == null || orderList.isEmpty())
                return;
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // Subtract one because position 0 is the header.
            Order order = orderList.get(position - 1);
            itemViewHolder.orderTime.setText(TimeHelper.formatTime(order.createTime, "yyyy-MM-dd HH:mm"));
            itemViewHolder.orderStatus.setText(VipOrderStatus.getType(order.status));
            List<Toy> toyList = order.toys;
            // Hide the second and third slots first so a recycled row that last showed more toys
            // doesn't keep them; the cases below show only what they fill.
            ViewUtil.goneView(itemViewHolder.toyImage2, false);
            ViewUtil.goneView(itemViewHolder.toyImage3, false);
            ViewUtil.goneView(itemViewHolder.toyName2, false);
            ViewUtil.goneView(itemViewHolder.toyName3, false);
            // Zero toys shows the empty layout; one or two fill that many slots. Three or more
            // fill the first three, and any further toys are not shown.
            switch (toyList.size()) {
                case 0:
                    itemViewHolder.emptyToyLayout.setVisibility(View.VISIBLE);
                    itemViewHolder.normalToyLayout.setVisibility(View.GONE);
                    break;
                case 1:
                    itemViewHolder.emptyToyLayout.setVisibility(View.GONE);
                    itemViewHolder.normalToyLayout.setVisibility(View.VISIBLE);
                    Toy toy1 = toyList.get(0);
                    ImageHelper.requestImage(itemViewHolder.toyImage1, toy1.image);
                    itemViewHolder.toyName1.setText(toy1.toyName);
                    break;
                case 2:
                    itemViewHolder.emptyToyLayout.setVisibility(View.GONE);
                    itemViewHolder.normalToyLayout.setVisibility(View.VISIBLE);
                    ViewUtil.showView(itemViewHolder.toyImage2, false);
                    ViewUtil.showView(itemViewHolder.toyName2, false);
                    Toy toy11 = toyList.get(0);
                    ImageHelper.requestImage(itemViewHolder.toyImage1, toy11.image);
                    itemViewHolder.toyName1.setText(toy11.toyName);
                    Toy toy2 = toyList.get(1);
                    itemViewHolder.toyName2.setText(toy2.toyName);
                    ImageHelper.requestImage(itemViewHolder.toyImage2, toy2.image);
                    break;
                default:
                    itemViewHolder.emptyToyLayout.setVisibility(View.GONE);
                    itemViewHolder.normalToyLayout.setVisibility(View.VISIBLE);
                    ViewUtil.showView(itemViewHolder.toyImage2, false);
                    ViewUtil.showView(itemViewHolder.toyName2, false);
                    ViewUtil.showView(itemViewHolder.toyImage3, false);
                    ViewUtil.showView(itemViewHolder.toyName3, false);
                    Toy toy12 = toyList.get(0);
                    ImageHelper.requestImage(itemViewHolder.toyImage1, toy12.image);
                    itemViewHolder.toyName1.setText(toy12.toyName);
                    Toy toy22 = toyList.get(1);
                    itemViewHolder.toyName2.setText(toy22.toyName);
                    ImageHelper.requestImage(itemViewHolder.toyImage2, toy22.image);
                    Toy toy3 = toyList.get(2);
                    itemViewHolder.toyName3.setText(toy3.toyName);
                    ImageHelper.requestImage(itemViewHolder.toyImage3, toy3.image);
                    break;
            }
        }

        // Listeners are attached only if set at bind time, so setting them later affects only rows
        // bound afterwards, and clearing them does not remove ones already attached.
        if (!(holder instanceof HeadViewHolder)) {
            if (mOnItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Layout position counts the header, so the first order reports 1, not 0.
                        int pos = holder.getLayoutPosition();
                        mOnItemClickListener.onItemClick(holder.itemView, pos);
                    }
                });
            }
            if (mOnItemLongClickListener != null) {
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int pos = holder.getLayoutPosition();
                        mOnItemLongClickListener.onItemLongClick(holder.itemView, pos);
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // One header row plus either one placeholder row or one row per order; three orders give
        // four rows.
        return (orderList == null || orderList.isEmpty()) ? 2 : orderList.size() + 1;
    }


    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header; every other position shares one type, chosen by whether
        // the list is empty.
        return position == 0 ? ITEM_TYPE.HEAD : ((orderList == null || orderList.isEmpty()) ? ITEM_TYPE.EMPTY : ITEM_TYPE.ORDER);
    }

    /**
     * Looks up the header's child views once per inflation so rebinding doesn't search the layout
     * again.
     */
    public static class HeadViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatar;
        public TextView userName;
        public TextView userAddress;
        public TextView remainNum;
        /**
         * Kept as a plain View because only its background and click listener are set; its label
         * is selectToyTv.
         */
        public View selectToy;
        public TextView expireTime;
        public TextView expireMes;
        public TextView selectToyTv;
        public FrameLayout memberDetail;

        public HeadViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.avatar);
            userName = (TextView) itemView.findViewById(R.id.user_name);
            memberDetail = (FrameLayout) itemView.findViewById(R.id.member_detail);
            expireTime = (TextView) itemView.findViewById(R.id.expire_time);
            remainNum = (TextView) itemView.findViewById(R.id.remainNum);
            userAddress = (TextView) itemView.findViewById(R.id.user_address);
            selectToy = itemView.findViewById(R.id.select_toy);
            selectToyTv = (TextView) itemView.findViewById(R.id.select_toy_tv);
            expireMes = (TextView) itemView.findViewById(R.id.expire_mes);
        }
    }

    /**
     * Holds the order row's views, including both the no-toy and the toy layouts that
     * onBindViewHolder switches between.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView orderTime;
        public TextView orderStatus;
        public ImageView toyImage1;
        public ImageView toyImage2;
        public ImageView toyImage3;
        public TextView toyName1;
        public TextView toyName2;
        public TextView toyName3;
        /**
         * Shown only when an order has no toys; normalToyLayout is shown otherwise.
         */
        public LinearLayout emptyToyLayout;
        public LinearLayout normalToyLayout;

        public ItemViewHolder(View itemView) {
            super(itemView);
            orderTime = (TextView) itemView.findViewById(R.id.order_time);
            orderStatus = (TextView) itemView.findViewById(R.id.order_status);
            toyImage1 = (ImageView) itemView.findViewById(R.id.image1);
            toyImage2 = (ImageView) itemView.findViewById(R.id.image2);
            toyImage3 = (ImageView) itemView.findViewById(R.id.image3);
            toyName1 = (TextView) itemView.findViewById(R.id.name1);
            toyName2 = (TextView) itemView.findViewById(R.id.name2);
            toyName3 = (TextView) itemView.findViewById(R.id.name3);
            emptyToyLayout=(LinearLayout) itemView.findViewById(R.id.empty_toy_layout);
            normalToyLayout=(LinearLayout) itemView.findViewById(R.id.normal_toy_layout);
        }
    }


    //define interface
    public static interface OnItemClickListener {
        /**
         * Receives the clicked row view and its layout position, which includes the header row.
         */
        void onItemClick(View view, int postion);
    }

    public static interface OnItemLongClickListener {
        /**
         * Same position rule as the click callback; its result cannot change whether the long
         * press is consumed.
         */
        void onItemLongClick(View view, int postion);
    }

    /**
     * Null until set; onBindViewHolder checks for null before attaching.
     */
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    /**
     * Call before the list is bound, or call notifyDataSetChanged afterwards, so that rows get the
     * listener.
     */
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * Same timing rule as setOnItemClickListener.
     */
    public void setOnItemLongClickListener(OnItemLongClickListener mOnItemLongClickListener) {
        this.mOnItemLongClickListener = mOnItemLongClickListener;
    }
}
