/*
 * Binds a list of AddrInfo address records to rows of a ListView, inflating layout_addr_in_list
 * only when no recycled row is offered and caching the row's child views in a Holder kept as the
 * view's tag. Each row shows consignee name, phone and full address. The row at position 0 is
 * drawn differently: the default marker is visible, the arrow is hidden and the address text gets
 * an orange prefix.
 */
package com.ellania.toy.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellania.toy.R;
import com.ellania.toy.model.AddrInfo;
import com.ellania.toy.utils.StringUtil;

import java.util.List;

public class AddrAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference; getCount, getItem and getView all read this same list on every call.
     */
    private List<AddrInfo> mAddrInfoList;
    private LayoutInflater mInflater;

    public AddrAdapter(Context context, List<AddrInfo> mList) {
        this.mContext = context;
        this.mAddrInfoList = mList;
        this.mInflater = LayoutInflater.from(mContext);
    }


    @Override
    public int getCount() {
        return this.mAddrInfoList.size();
    }

    @Override
    public Object getItem(int i) {
        return this.mAddrInfoList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id names a slot in the list rather than a
        // particular address.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        Holder mHolder;
        // A null convertView means no recycled row is available; otherwise the Holder attached as
        // tag on an earlier call is reused, which avoids repeating the findViewById lookups.
        if (convertView == null) {
            mHolder = new Holder();
            convertView = this.mInflater.inflate(R.layout.layout_addr_in_list, viewGroup, false);
            mHolder.defaultImageView = (ImageView) convertView.findViewById(R.id.deafultImage);
            mHolder.nameView = (TextView) convertView.findViewById(R.id.name_content);
            mHolder.phoneView = (TextView) convertView.findViewById(R.id.phone_content);
            mHolder.addrView = (TextView) convertView.findViewById(R.id.addr_content);
            mHolder.arrowImageView = (ImageView) convertView.findViewById(R.id.arrow_view);
            convertView.setTag(mHolder);
        } else {
            mHolder = (Holder) convertView.getTag();
        }
        AddrInfo addrInfo = mAddrInfoList.get(i);
        mHolder.nameView.setText(addrInfo.addressConsignee);
        // String.valueOf makes the phone value displayable whatever its declared type.
        mHolder.phoneView.setText(String.valueOf(addrInfo.consigneePhone));

        // Position 0 is always rendered as the default address; the choice depends only on
        // position, not on any field of AddrInfo, and every other row shows plain text with the
        // arrow.
        if (i != 0) {
            mHolder.defaultImageView.setVisibility(View.GONE);
            mHolder.arrowImageView.setVisibility(View.VISIBLE);
            mHolder.addrView.setText(addrInfo.addressTotal);
        } else {
            mHolder.defaultImageView.setVisibility(View.VISIBLE);
            mHolder.arrowImageView.setVisibility(View.GONE);
            String addrText = StringUtil.ToDBC("[默认]" + addrInfo.addressTotal);
            SpannableStringBuilder builder = new SpannableStringBuilder(addrText);
            // The orange span covers characters 0 to 4, the length of the four-character prefix
            // [默认]; EXCLUSIVE_INCLUSIVE lets text inserted at the span's end take the colour too.
            builder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.font_orange)),
                    0, 4,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            mHolder.addrView.setText(builder);
        }
        return convertView;
    }

    private static class Holder {
        ImageView defaultImageView;
        TextView nameView;
        TextView phoneView;
        TextView addrView;
        ImageView arrowImageView;
    }
}
