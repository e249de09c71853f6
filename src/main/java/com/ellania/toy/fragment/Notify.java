/*
 * Shows the signed-in user's notification messages in a list. loadData asks MsgApi for them, and
 * the success callback saves the parsed items with Dao. loadDataFromDataBase then reloads the
 * stored rows for the current phone number, sorts them newest first and gives them to a new
 * NotifyListAdapter. An empty layout shows either a no-network image, which can be tapped to
 * retry, or a no-message image. Tapping a row opens its landing page and marks it read,
 * long-pressing offers to delete it, and pending MsgApi calls are cancelled in onDestroyView.
 */
package com.ellania.toy.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.ellania.toy.R;
import com.ellania.toy.adapter.NotifyListAdapter;
import com.ellania.toy.database.Dao;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.helper.GsonHelper;
import com.ellania.toy.model.NotifyInfo;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.netapi.MsgApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.HandleLandPageUtils;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.SystemUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Notify extends BaseFragment implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
    private Context mContext;
    private ListView mListView;
    private MsgApi mMsgApi;
    private ToyNetResponseListener mListener;
    private NotifyListAdapter mAdapter;
    /**
     * Reassigned on every load, so list positions from click callbacks index directly into
     * whichever list was set last.
     */
    private List<NotifyInfo> mInfoList = new ArrayList<>();
    private RelativeLayout mLoadingLayout;
    private FrameLayout mNullLayout;//网络条件差或消息体为空界面
    private ImageView emptyImage;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Title comes from a string resource, with the back drawable as the navigation icon.
        setToolbar(ResUtil.getString(R.string.notify), R.drawable.back, 0, 0, 0);
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_notify, container, false);
        mLoadingLayout = (RelativeLayout) view.findViewById(R.id.loading);
        mNullLayout = (FrameLayout) view.findViewById(R.id.empty);
        emptyImage = (ImageView)mNullLayout.findViewById(R.id.empty_image);
        emptyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//无网络情况下加载数据
               // Swaps the empty view for the loading view before retrying, so the spinner shows
               // while the request runs.
               mNullLayout.setVisibility(View.GONE);
                mLoadingLayout.setVisibility(View.VISIBLE);
                loadData();
            }
        });
        mNullLayout.setVisibility(View.GONE);
        mListView = (ListView) view.findViewById(R.id.notify_list);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        // The listener must exist before loadData runs, because loadData passes mListener straight
        // to MsgApi.list.
        mListener = initListener();
        loadData();
        return view;
    }

    private ToyNetResponseListener initListener() {
        return new ToyNetResponseListener() {
            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestSucceed(request, data);
                mLoadingLayout.setVisibility(View.GONE);
                // Expects data.data to be a JSON array of NotifyInfo. The list is re-read from Dao
                // rather than shown directly, so the screen reflects what is stored for the
                // current phone number, not only this response.
                JsonArray json = data.data.getAsJsonArray();
                mInfoList = GsonHelper.fromJson(json, new TypeToken<List<NotifyInfo>>() {
                }.getType());
                Dao.save(mInfoList);
                loadDataFromDataBase();
            }

            @Override
            public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestFailed(request, data);
                // Failure shows the no-network image in the empty layout.
                mNullLayout.setVisibility(View.VISIBLE);
                emptyImage.setImageResource(R.mipmap.without_wifi);
            }

            @Override
            public void onError(Request<ToyResponse> request, DescribableException e) {
                super.onError(request, e);
            }
        };
    }

    private void loadDataFromDataBase() {
        // Only rows whose userPhone field matches the signed-in user are read.
        mInfoList = Dao.findAll(NotifyInfo.class, "userPhone", UserUtil.getUserPhone());
        mInfoList = sortTime(mInfoList);
        // When nothing is stored, the no-message image is shown and made non-clickable, so tapping
        // it no longer calls loadData. An adapter is still set, replacing any earlier one.
        if (mInfoList == null || mInfoList.isEmpty()) {
            mNullLayout.setVisibility(View.VISIBLE);
            emptyImage.setImageResource(R.mipmap.without_message);
            emptyImage.setClickable(false);
        }
        mAdapter = new NotifyListAdapter(mContext, mInfoList);
        mListView.setAdapter(mAdapter);
    }

    private void loadData() {
        // Without a network, the empty layout shows the no-network image and becomes clickable, so
        // the click handler from initView can retry.
        if (!SystemUtil.isNetworkAvailable()) {
            ToastUtil.toast(this, R.string.no_network);
            mLoadingLayout.setVisibility(View.GONE);
            mNullLayout.setVisibility(View.VISIBLE);
            emptyImage.setImageResource(R.mipmap.without_wifi);
            emptyImage.setClickable(true);
        }
        // Created once and reused, so onDestroyView cancels through the same instance.
        if (mMsgApi == null) {
            mMsgApi = new MsgApi();
        }
        mMsgApi.list(mListener);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a network only a toast appears, and the message is not marked read.
        if (!SystemUtil.isNetworkAvailable()) {
            ToastUtil.toast(this, ResUtil.getString(R.string.no_network));
        } else {
            NotifyInfo info = mInfoList.get(position);
            HandleLandPageUtils.handleLandPage(getActivity(), info.lpType, info.lpId, info.title, info.content,"","","","",0L);

            // Both branches log the same event name and differ only in message_state. An unread
            // item is flagged, saved and redrawn through the adapter.
            if (info.isRead) {
                Analytics.onEvent(getActivity(), "mes_center_click_mes", new StrPair("message_state", "old"));
            } else {
                Analytics.onEvent(getActivity(), "mes_center_click_mes", new StrPair("message_state", "new"));
                //点击消息影响红点
                info.isRead = true;
                Dao.save(info);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Captured as final so the dialog's button callback can delete this exact item later.
        final NotifyInfo info = mInfoList.get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("").setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deleting reloads from the database, which builds and sets a fresh adapter for
                // the remaining rows.
                Dao.delete(info);
                loadDataFromDataBase();
                mAdapter.notifyDataSetChanged();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).setTitle("提示").setMessage("删除这条消息？");
        builder.show();
        return true;
    }

    // Orders the messages by creation time, newest first
    private List<NotifyInfo> sortTime(List<NotifyInfo> infoList) {
        // Maps each ct to its item, sorts the ct values ascending, then walks them from the end to
        // collect items. For example, ct values 5, 9, 2 sort to [2, 5, 9], so the items come out
        // in the order 9, 5, 2.
        List<NotifyInfo> list = new ArrayList<>();
        HashMap<Long, NotifyInfo> map = new HashMap<>();
        long[] time = new long[infoList.size()];
        for (int i = 0, len = infoList.size(); i < len; i++) {
            NotifyInfo entity = infoList.get(i);
            map.put(entity.ct, entity);
            time[i] = entity.ct;
        }
        quickSort(time, 0, time.length - 1);
        for (int i = time.length - 1; i >= 0; i--) {
            long t = time[i];
            NotifyInfo entity = map.get(t);
            list.add(entity);
        }
        return list;
    }

    /**
     * Sorts the inclusive range [i, j] ascending in place. For an empty array j is -1, so nothing
     * happens.
     */
    private void quickSort(long[] a, int i, int j) {
        if (i < j) {
            int k = parition(a, i, j);
            quickSort(a, i, k - 1);
            quickSort(a, k + 1, j);
        }
    }

    /**
     * Uses a[i] as the pivot. It scans from the right for a smaller value and swaps, then from the
     * left for a larger one and swaps, until the pivot settles at i. For [5, 9, 2] the array
     * becomes [2, 5, 9] and 1 is returned.
     */
    private int parition(long[] a, int i, int j) {
        long x = a[i];
        while (i < j) {
            while ((i < j) && (a[j] >= x))
                j--;
            swap(a, i, j);
            while ((i < j) && (a[i] <= x))
                i++;
            swap(a, i, j);
        }
        return i;
    }

    private void swap(long[] a, int i, int j) {
        long temp = a[i];
        a[i] = a[j];
        a[j] = temp;
    }

    @Override
    public void onDestroyView() {
        // mMsgApi is still null if loadData never ran, so the check avoids calling cancelAll on
        // nothing.
        if (mMsgApi != null) {
            mMsgApi.cancelAll();
        }
        super.onDestroyView();
    }
}
