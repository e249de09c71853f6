/*
 * Shows the list of group-buy groups in a pull-to-refresh RecyclerView, with a placeholder image
 * when there are no groups or the request fails. initView builds the views, wires item clicks and
 * then calls initGroupData, which fetches the groups through a lazily created GroupApi and fills
 * the adapter from the response. onRefresh reruns the same request. Each outcome of the request
 * hides the loading animation and stops the refresh spinner. The toolbar's right-hand text opens
 * the user's own group orders in GroupOrderList.
 */
package com.ellania.toy.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.ellania.toy.R;
import com.ellania.toy.adapter.GroupListAdapter;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.helper.GsonHelper;
import com.ellania.toy.model.GroupBean;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.netapi.GroupApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.ResUtil;

import java.util.List;

public class GroupList extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView groupList;
    private GroupListAdapter adapter;
    private LinearLayoutManager mManager;
    private SwipeRefreshLayout swipeLayout;
    private FrameLayout empty;
    private ImageView emptyImage;
    private View parent;
    private GroupApi groupApi;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The loading animation starts before anything is inflated and is hidden only by one of
        // the callbacks in initGroupData.
        showLoadingAnimation();
        parent = inflater.inflate(R.layout.group_list, container, false);
        groupList = (RecyclerView) parent.findViewById(R.id.group_list);
        empty = (FrameLayout) parent.findViewById(R.id.empty);
        emptyImage = (ImageView) parent.findViewById(R.id.empty_image);
        mManager = new LinearLayoutManager(mContext);
        groupList.setItemAnimator(new DefaultItemAnimator());
        groupList.setLayoutManager(mManager);
        adapter = new GroupListAdapter(this);
        adapter.setOnItemClickListener(new GroupListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position, GroupBean group) {

                // Records which group was opened and its position in the list before navigating.
                Analytics.onEvent(mContext, "group_list_click_open_group",
                        new StrPair("group_item_id", group.getGroupId()),
                        new StrPair("group_item_sequence", position));

                Bundle bundle = new Bundle();
                // GroupDetail receives the id as a String, converted here whatever type getGroupId
                // returns.
                bundle.putString("groupId", String.valueOf(group.getGroupId()));
                v.getContext().startActivity(ReusingActivityHelper.builder(v.getContext()).setFragment(GroupDetail.class, bundle).build());

            }
        });
        groupList.setAdapter(adapter);
        swipeLayout = (SwipeRefreshLayout) parent.findViewById(R.id.swipe_container);
        swipeLayout.setColorSchemeResources(R.color.font_orange);
        swipeLayout.setOnRefreshListener(this);
        // The first load starts only after the adapter and swipe layout exist, because the
        // callbacks write to both.
        initGroupData();
        return parent;
    }

    private void initGroupData() {
        // Created once and reused by every pull-to-refresh.
        if (null == groupApi) {
            groupApi = new GroupApi();
        }
        groupApi.list(new ToyNetResponseListener() {
            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                hiddenLoadingAnimation();
                // This local list shadows the RecyclerView field of the same name, so inside this
                // callback groupList means the parsed data.
                List<GroupBean> groupList = GsonHelper.fromJson(data.data.getAsJsonObject().get("groupList"), new TypeToken<List<GroupBean>>() {
                }.getType());
                // The response object must carry an image field next to groupList, because it is
                // read before the list is checked for emptiness.
                String image = data.data.getAsJsonObject().get("image").getAsString();
                // A null or empty list keeps the old adapter contents and shows the no-group
                // placeholder over them; a non-empty list replaces the data and hides the
                // placeholder.
                if (groupList != null && groupList.size() > 0) {
                    adapter.setData(groupList, image);
                    empty.setVisibility(View.GONE);
                } else {
                    emptyImage.setImageResource(R.mipmap.without_group);
                    empty.setVisibility(View.VISIBLE);
                }
                swipeLayout.setRefreshing(false);
            }

            @Override
            public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                hiddenLoadingAnimation();
                // Failures and transport errors both show the no-network image rather than the
                // no-group one.
                emptyImage.setImageResource(R.mipmap.without_wifi);
                empty.setVisibility(View.VISIBLE);
                super.onRequestFailed(request, data);
                swipeLayout.setRefreshing(false);
            }

            @Override
            public void onError(Request<ToyResponse> request, DescribableException error) {
                hiddenLoadingAnimation();
                emptyImage.setImageResource(R.mipmap.without_wifi);
                empty.setVisibility(View.VISIBLE);
                super.onError(request, error);
                swipeLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // The right toolbar text opens GroupOrderList with hasToolbar true, so that screen
            // shows its own toolbar and tags its analytics as myGroup.
            case R.id.right: {
                Analytics.onEvent(mContext, "group_list_click_my_group");

                Bundle bundle = new Bundle();
                bundle.putBoolean("hasToolbar", true);
                startActivity(ReusingActivityHelper.builder(this).setFragment(GroupOrderList.class, bundle).build());
            }
            break;
            default:
                break;
        }

        // Other ids, such as the toolbar's back icon, fall through to the base handling after the
        // switch.
        super.onClick(v);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The last argument puts the my_group text in the right slot, which is the R.id.right view
        // that onClick handles.
        setToolbar(ResUtil.getString(R.string.group_buy), R.mipmap.back, 0, 0, R.string.my_group);

        ((TextView) parent.findViewById(R.id.right)).setTextColor(ResUtil.getColor(R.color.font_orange));

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh reruns the same request; the full-screen loading animation is not
        // shown again.
        initGroupData();
    }

}
