/*
 * Lists date or time strings in which only the last timeCount entries can be chosen. Earlier
 * entries are drawn in grey and choosable ones in a dark colour, and the single selected position
 * gets a highlight background. setSelected ignores positions in the grey part, and setTimeCount
 * clears the selection when the new count is below TimeHelper.TIME.length.
 */
package com.ellania.toy.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellania.toy.R;
import com.ellania.toy.helper.TimeHelper;
import com.ellania.toy.utils.ResUtil;

public class OrderDeliverDateAdapter extends BaseAdapter {
    private String[] dateString;
    private int timeCount;
    /**
     * -1 means nothing is selected, since no row position equals it.
     */
    private int selected = -1;

    /**
     * With this constructor every entry can be chosen, because timeCount equals the array length.
     */
    public OrderDeliverDateAdapter(String[] dateString) {
        this.dateString = dateString;
        this.timeCount = dateString.length;
    }

    public OrderDeliverDateAdapter(String[] dateString, int timeCount) {
        this.dateString = dateString;
        this.timeCount = timeCount;
    }


    public void setSelected(int selected) {
        // Example: with 10 entries and timeCount 4, positions 6 to 9 can be selected;
        // setSelected(3) is ignored and the previous selection stays.
        if (selected >= getCount() - timeCount) {
            this.selected = selected;
            notifyDataSetChanged();
        }

    }

    public int getTimeCount() {
        return timeCount;
    }

    public void setTimeCount(int timeCount) {
        // Lowering timeCount below TimeHelper.TIME.length resets the selection, so a position that
        // just turned grey cannot stay highlighted.
        if (timeCount < TimeHelper.TIME.length) {
            selected = -1;
        }
        this.timeCount = timeCount;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dateString == null ? 0 : dateString.length;
    }

    @Override
    public Object getItem(int position) {
        return dateString[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .item_order_chose_time, parent, false);
            holder.textView = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.textView.setText(dateString[position]);
        // Positions before the last timeCount entries are drawn grey, using the same boundary that
        // setSelected checks.
        if (position < getCount() - timeCount) {
            holder.textView.setTextColor(ResUtil.getColor(R.color.line_gray));
        } else {
            holder.textView.setTextColor(ResUtil.getColor(R.color.font_dark));
        }
        if (position == selected) {
            convertView.setBackgroundColor(ResUtil.getColor(R.color
                    .order_chose_time_item_selected));
        } else {
            convertView.setBackgroundColor(ResUtil.getColor(R.color
                    .white));
        }
        return convertView;
    }


    static class ViewHolder {
        public TextView textView;
    }
}
