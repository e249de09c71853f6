/*
 * Shows a full-screen popup listing toys with a total count and a per-day price, either for an
 * order being created or for an existing Order. Each show call dismisses any popup still open,
 * inflates a fresh view and PopupWindow into the shared fields, and fills the RecyclerView with
 * the matching adapter. It then shows the popup at the top-left of the given view's window.
 * popupView and popupWindow always point at the latest popup, so the click listeners dismiss
 * whichever one is current.
 */
package com.ellania.toy.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ellania.toy.R;
import com.ellania.toy.adapter.OrderToyListAdapter;
import com.ellania.toy.adapter.OrderToyListSuiteAdapters;
import com.ellania.toy.customview.FullyLinearLayoutManager;
import com.ellania.toy.model.CreateOrderToysBean;
import com.ellania.toy.model.Order;
import com.ellania.toy.model.Toy;
import com.ellania.toy.utils.NumberConvertUtils;

import java.util.ArrayList;
import java.util.List;

public class ToyListHelp {

    /**
     * Also passed as the Context for the adapters and layout managers.
     */
    private Activity mContext;
    private ArrayList<Toy> newToyList;
    private ArrayList<Toy> reletToyList;
    private View popupView;
    private android.widget.PopupWindow popupWindow;
    /**
     * Left null when the constructor gets a null Activity; either show method then throws
     * NullPointerException at inflate, so a non-null Activity is required.
     */
    private LayoutInflater mLayoutInflater;
    private ScrollView mScrollView;
    private OrderToyListAdapter optionalToyListAdapter;
    private OrderToyListSuiteAdapters suiteToyListAdapter;

    public ToyListHelp(Activity context) {
        mContext = context;
        if (mContext != null) {
            mLayoutInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }


    /**
     * The listed toys come from toyList when isOptional is true and from newToyList otherwise. The
     * price and count text are shown exactly as the caller passes them and are not recomputed from
     * the list.
     */
    public void invite2Share(View v, CreateOrderToysBean toyList, long mRentPrice,int mToyCount, List<Toy> newToyList, Boolean isOptional) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        initInvite2Share(toyList,mRentPrice,mToyCount,newToyList,isOptional);
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Unlike invite2Share, count and price here are computed from order.toys.
     */
    public void invite3Share(View v, Order order) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        initInvite3Share(order);
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
    }

    private void initInvite3Share(Order order) {
        popupView = mLayoutInflater.inflate(R.layout.popupwindow_toy_list, null);
        // Created with full width and wrap-content height, then both are set to MATCH_PARENT (-1),
        // so the popup covers the whole window.
        popupWindow = new PopupWindow(popupView, -1, -2);
        popupWindow.setWidth(-1);
        popupWindow.setHeight(-1);
        // A background drawable is what lets PopupWindow react to outside touches and dismiss
        // itself on older Android releases.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupView.findViewById(R.id.toy_list_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        // The empty listener makes the inner panel clickable so it consumes its own taps. Without
        // it, those taps would reach the outer layout, whose listener closes the popup.
        popupView.findViewById(R.id.toy_list_layout_no_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        initToyList2(order);
    }
    private void initToyList2(Order order) {
        RecyclerView toyListView = (RecyclerView) popupView.findViewById(R.id.toy_list);
        TextView toyListNum = (TextView) popupView.findViewById(R.id.toy_list_num);
        TextView toyListPrice = (TextView) popupView.findViewById(R.id.toy_list_price);

        int toyNum = 0;
        long toyMoney = 0;
        // Example: three toys at rentMoney 5 plus one special toy at specialMoney 2 give count 4
        // and money 3*5 + 1*2 = 17 per day. A null order.toys throws NullPointerException here.
        for (Toy toy : order.toys) {
            toyNum += toy.toyNum;
            toyMoney += (toy.isSpecialMoney ? toy.specialMoney : toy.rentMoney) * toy.toyNum;
        }
        toyListNum.setText("共" + toyNum + "件");
        toyListPrice.setText(NumberConvertUtils.formatDouble(toyMoney) + "元/天");
        LinearLayoutManager mManager = new FullyLinearLayoutManager(mContext);
        toyListView.setLayoutManager(mManager);
        toyListView.setItemAnimator(new DefaultItemAnimator());
        newToyList = order.toys;
        // Passes null where the optional path passes keepToys.
        optionalToyListAdapter = new OrderToyListAdapter(mContext, null, newToyList, false);
        toyListView.setAdapter(optionalToyListAdapter);
    }

    private void initInvite2Share(CreateOrderToysBean toyList, long mRentPrice,int mToyCount, List<Toy> newToy, Boolean isOptional) {
        popupView = mLayoutInflater.inflate(R.layout.popupwindow_toy_list, null);
        popupWindow = new PopupWindow(popupView, -1, -2);
        popupWindow.setWidth(-1);
        popupWindow.setHeight(-1);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupView.findViewById(R.id.toy_list_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        // Here the inner panel also dismisses, so any tap on the popup closes it.
        popupView.findViewById(R.id.toy_list_layout_no_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        initToyList(toyList,mRentPrice,mToyCount,newToy, isOptional);
    }

    /**
     * 初始化玩具列表（自选或套装）
     */
    private void initToyList(CreateOrderToysBean toyList,long mRentPrice,int mToyCount,List<Toy> newToyLists, Boolean isOptional) {
        RecyclerView toyListView = (RecyclerView) popupView.findViewById(R.id.toy_list);
        TextView toyListNum = (TextView) popupView.findViewById(R.id.toy_list_num);
        TextView view = (TextView) popupView.findViewById(R.id.title);
        TextView toyListPrice = (TextView) popupView.findViewById(R.id.toy_list_price);
        toyListPrice.setText(NumberConvertUtils.formatDouble(mRentPrice) + "元/天");
        toyListNum.setText("共" + mToyCount + "件");
        // isOptional is a Boolean and is unboxed here, so a null value throws
        // NullPointerException.
        if (isOptional) {
            // The optional path reads newToys and keepToys from toyList and keeps them in fields;
            // newToyLists is not used.
            newToyList = toyList.newToys;
            reletToyList = toyList.keepToys;

            LinearLayoutManager mManager = new FullyLinearLayoutManager(mContext);
            toyListView.setLayoutManager(mManager);
            toyListView.setItemAnimator(new DefaultItemAnimator());
            optionalToyListAdapter = new OrderToyListAdapter(mContext, reletToyList, newToyList, false);
            toyListView.setAdapter(optionalToyListAdapter);
        } else {
            LinearLayoutManager mManager = new FullyLinearLayoutManager(mContext);
            toyListView.setLayoutManager(mManager);
            toyListView.setItemAnimator(new DefaultItemAnimator());
            // The suite path uses only newToyLists; toyList is not read.
            suiteToyListAdapter = new OrderToyListSuiteAdapters(mContext, newToyLists);
            toyListView.setAdapter(suiteToyListAdapter);
        }
    }

}
