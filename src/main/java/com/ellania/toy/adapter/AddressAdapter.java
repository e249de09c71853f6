/*
 * Shows a swipeable list of delivery addresses and picks one of two row layouts per entry by
 * whether the entry has a nonzero latitude. Each row gets the consignee name, a salutation, the
 * phone, the address and a check mark. getItemViewType chooses the type, onCreateContentView
 * inflates the matching layout, onCompatCreateViewHolder wraps it, and onBindViewHolder fills it.
 * The adapter pushes its click listener into each holder on every bind, and each holder reports
 * clicks back as a position plus an action code.
 */
package com.ellania.toy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellania.toy.R;
import com.ellania.toy.listener.OnAddressItemClickListener;
import com.ellania.toy.model.AddressBean;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.StringUtil;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.List;

public class AddressAdapter extends SwipeMenuAdapter<AddressAdapter.AddressHolder> {
    /**
     * View-type codes returned by getItemViewType; any other value makes both create methods
     * throw.
     */
    public interface AddressType {
        int OLD_ADDRESS = 1;
        int NEW_ADDRESS = 2;
    }

    /**
     * Held by reference and read on every call, so the owner must call a notify method after
     * changing it before the list redraws.
     */
    private List<AddressBean> mAddressList;
    private OnAddressItemClickListener mOnItemClickListener;

    public AddressAdapter(Context mContext, List<AddressBean> mAddressList) {
        this.mAddressList = mAddressList;
    }

    public void setOnItemClickListener(OnAddressItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(AddressHolder holder, int position) {
        // Set at bind time, not at creation, so a holder recycled into a new row uses the
        // adapter's current listener; a listener set after rows are bound reaches them only when
        // they are bound again.
        holder.setOnItemClickListener(mOnItemClickListener);

        AddressBean bean = mAddressList.get(position);
        holder.addressUserName.setText(bean.getAddressConsignee());
        // Sex code 0 gets the first salutation; every other value, including unexpected ones, gets
        // the second.
        holder.addressUserSex.setText(((bean.getConsigneeSex() == 0) ? "先生" : "女士"));
        holder.addressUserPhone.setText(String.valueOf(bean.getConsigneePhone()));
        if (bean.isDefault()) {
            // Default addresses get a four-character tag in front of the address text.
            String str = StringUtil.ToDBC("[默认]" + bean.getShowAddress());
            SpannableStringBuilder spannable = new SpannableStringBuilder(str);
            // The span covers indices 0 to 4, the tag's length, and is exclusive-inclusive, so
            // text inserted at its end also takes the orange.
            spannable.setSpan(new ForegroundColorSpan(ResUtil.getColor(R.color.font_orange)), 0, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.addressUserAddress.setText(spannable);
        } else {
            holder.addressUserAddress.setText(bean.getShowAddress());
        }
        // Visibility is set in both branches because a recycled row may still show the mark from
        // an earlier item.
        if (bean.isChecked()) {
            holder.addressCheck.setVisibility(View.VISIBLE);
        } else {
            holder.addressCheck.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mAddressList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: an entry with latitude 0 becomes OLD_ADDRESS (1) and gets the old layout; any
        // nonzero latitude, negative included, gives NEW_ADDRESS (2).
        return mAddressList.get(position).getGdLatitude() != 0 ? AddressType.NEW_ADDRESS : AddressType.OLD_ADDRESS;
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case AddressType.NEW_ADDRESS:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address_list_new, parent, false);
                break;
            case AddressType.OLD_ADDRESS:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address_list_old, parent, false);
                break;
            default:
                throw new RuntimeException("there is no type that matches the type " + viewType + "  make sure your using types correctly");
        }
        return view;
    }

    /**
     * Both types share one holder class, so both layouts need the view ids that the holder looks
     * up.
     */
    @Override
    public AddressHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        AddressHolder holder;

        switch (viewType) {
            case AddressType.NEW_ADDRESS:
                holder = new AddressHolder(realContentView);
                break;
            case AddressType.OLD_ADDRESS:
                holder = new AddressHolder(realContentView);
                break;
            default:
                throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }

        return holder;
    }

    /**
     * Lets click handlers map a reported position back to its entry; it throws for positions
     * outside the list, such as -1.
     */
    public AddressBean getDataByPosition(int position) {
        return mAddressList.get(position);
    }

    public class AddressHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        OnAddressItemClickListener mOnItemClickListener;
        public TextView addressUserName;
        public TextView addressUserSex;
        public TextView addressUserPhone;
        public TextView addressUserAddress;
        public ImageView addressCheck;
        public LinearLayout editAddress;

        public AddressHolder(View itemView) {
            super(itemView);
            // A click anywhere on the row that the edit area does not consume reports action 1
            // through onClick below.
            itemView.setOnClickListener(this);
            addressUserName = (TextView) itemView.findViewById(R.id.address_user_name);
            addressUserSex = (TextView) itemView.findViewById(R.id.address_user_sex);
            addressUserPhone = (TextView) itemView.findViewById(R.id.address_user_phone);
            addressUserAddress = (TextView) itemView.findViewById(R.id.address_user_address);
            addressCheck = (ImageView) itemView.findViewById(R.id.address_check);
            editAddress = (LinearLayout) itemView.findViewById(R.id.edit_address);
            editAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 0: edit address
                    mOnItemClickListener.onItemClick(getAdapterPosition(), 0);
                }
            });
        }

        public void setOnItemClickListener(OnAddressItemClickListener onItemClickListener) {
            this.mOnItemClickListener = onItemClickListener;
        }

        @Override
        public void onClick(View v) {
            // Rows bound before any listener was set ignore row clicks because of this check.
            if (mOnItemClickListener != null) {
                // 1: check address
                mOnItemClickListener.onItemClick(getAdapterPosition(), 1);
            }
        }
    }

}
