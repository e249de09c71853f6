/*
 * Shows a list of toys as rows of image plus name, each row inflated from
 * order_toy_horizontal_item. Callers hand the list in through setToyList, which triggers a full
 * rebind. onBindViewHolder then reads the toy at the row's position, loads its image through
 * ImageHelper and sets its name text.
 */
package com.ellania.toy.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellania.toy.R;
import com.ellania.toy.helper.ImageHelper;
import com.ellania.toy.model.Toy;

import java.util.List;

public class OrderToyHorizontalRecyclerViewAdapter extends RecyclerView.Adapter<OrderToyHorizontalRecyclerViewAdapter.OrderToyHorizontalViewHolder> {

    /**
     * Held by reference and stays null until setToyList is called; getItemCount treats null as
     * zero rows.
     */
    private List<Toy> toyList;

    public void setToyList(List<Toy> toyList) {
        // The list is stored as given, so later changes by the caller only show after another
        // notify call.
        this.toyList = toyList;
        notifyDataSetChanged();
    }

    @Override
    public OrderToyHorizontalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        OrderToyHorizontalViewHolder orderToyHorizontalViewHolder = new OrderToyHorizontalViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.order_toy_horizontal_item, parent, false));
        return orderToyHorizontalViewHolder;
    }

    @Override
    public void onBindViewHolder(OrderToyHorizontalViewHolder holder, int position) {
        Toy toy = toyList.get(position);
        ImageHelper.requestImage(holder.imageView, toy.image);
        holder.toyName.setText(toy.toyName);
    }

    @Override
    public int getItemCount() {
        return toyList == null ? 0 : toyList.size();
    }

    /**
     * Looks up the two child views once per inflated row so binding does not repeat findViewById.
     */
    public static class OrderToyHorizontalViewHolder extends RecyclerView.ViewHolder{
        public ImageView imageView;
        public TextView toyName;

        public OrderToyHorizontalViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            toyName = (TextView) itemView.findViewById(R.id.toyName);
        }
    }
}
