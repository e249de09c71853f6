/*
 * Shows NotifyInfo entries as rows in a BaseAdapter-backed list, reusing inflated rows through a
 * Holder kept in each view's tag. Each row shows a title, content and readable send time. isRead
 * switches the unread dot, the title color and the icon.
 */
package com.ellania.toy.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellania.toy.R;
import com.ellania.toy.helper.TimeHelper;
import com.ellania.toy.model.NotifyInfo;

import java.util.ArrayList;
import java.util.List;

public class NotifyListAdapter extends BaseAdapter{

	/**
	 * The constructor replaces this empty list with the caller's list. Passing null there makes
	 * getCount throw.
	 */
	private List<NotifyInfo> mInfoList = new ArrayList<NotifyInfo>();
	

	private LayoutInflater mInflater;


	/**
	 * Despite the Res suffix, these hold resolved color values, not resource ids; both are read
	 * once in the constructor.
	 */
	private int grayColorRes;
    private int orangeColorRes;
	

	public NotifyListAdapter(Context context, List<NotifyInfo> list) {
		mInfoList = list;
		mInflater = LayoutInflater.from(context);
		Resources mResources = context.getResources();
		grayColorRes = mResources.getColor(R.color.font_gray);
		orangeColorRes =mResources.getColor(R.color.order_status_bg);
	}

	@Override
	public int getCount() {
		return mInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		Holder holder = null;
		
		// Child views are inflated and looked up only when no recycled view is given; a recycled
		// view already carries its Holder in its tag.
		if(view == null){
			holder = new Holder();
			view = mInflater.inflate(R.layout.layout_notify_card, viewGroup, false);
			holder.iconView = (ImageView) view.findViewById(R.id.icon_view);
		    holder.unreadView = (ImageView) view.findViewById(R.id.unread_icon);
		    holder.titleView = (TextView) view.findViewById(R.id.title);
		    holder.descripView = (TextView) view.findViewById(R.id.description);
		    holder.dateView = (TextView) view.findViewById(R.id.time);
		    view.setTag(holder);
		}else{
			holder = (Holder)view.getTag();
			
		}

	    // Time text comes from TimeHelper.getReadableTime applied to the ct field.
	    NotifyInfo info = mInfoList.get(position);
		// 标题
		holder.titleView.setText(info.title);
		// 内容
		holder.descripView.setText(info.content);
		// 发送时间
		holder.dateView.setText(TimeHelper.getReadableTime(info.ct));
		// Both branches set visibility, color and icon, because a recycled row keeps whatever the
		// previous item left there.
		if (info.isRead) {
			holder.unreadView.setVisibility(View.GONE);
			holder.titleView.setTextColor(grayColorRes);
			holder.iconView.setImageResource(R.mipmap.xiaoxi);
		} else {
			holder.unreadView.setVisibility(View.VISIBLE);
			holder.titleView.setTextColor(orangeColorRes);
			holder.iconView.setImageResource(R.mipmap.xiaoxiweichakan);
		}

		return view;
	}
	
	
	/**
	 * Caches the row's child views so getView skips findViewById for recycled rows.
	 */
	class Holder {
	    ImageView iconView;
	    ImageView unreadView;
	    TextView titleView;
	    TextView descripView;
	    TextView dateView;
	}

}
