/*
 * Backs a search screen's ListView: row 0 shows hot-search tags and a clear-history control, and
 * each following row shows one history keyword. Tapping a tag hands its keyword to the
 * ToyListSearchable given in the constructor, and the clear control asks for confirmation before
 * emptying both the stored and the in-memory history. updateList and KeywordFilter both replace
 * historyList, and getCount, getItem and getView read it with a one-row offset for the top row.
 * The filter keeps history entries that contain the typed text, ignoring case, and swaps the
 * filtered list in when it publishes.
 */
package com.ellania.toy.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellania.toy.R;
import com.ellania.toy.application.App;
import com.ellania.toy.customview.flowlayout.FlowLayout;
import com.ellania.toy.customview.flowlayout.TagAdapter;
import com.ellania.toy.customview.flowlayout.TagFlowLayout;
import com.ellania.toy.interf.ToyListSearchable;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.DialogUtils;
import com.ellania.toy.utils.ResUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchAdapter extends BaseAdapter implements Filterable {

    /**
     * Serves both as row 0's position and as its view type; HISTORY_LAYOUT is the type for every
     * other row.
     */
    private static final int HOT_LAYOUT = 0;
    private static final int HISTORY_LAYOUT = 1;
    private List<String> historyList;
    private List<String> hotList;
    private KeywordFilter mFilter;
    private ToyListSearchable searchFragment;

    public SearchAdapter(ToyListSearchable toyListSearchActivity, List<String> list, List<String> hotList) {
        this.historyList = list;
        this.hotList = hotList;
        this.searchFragment = toyListSearchActivity;
    }

    /**
     * Replaces the history list and redraws; later filtering starts from this list.
     */
    public void updateList(List<String> list) {
        this.historyList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Row 0 (hot tags and the clear-history button) shows while there are hot tags or
        // history; the history rows follow it. With 5 hot tags and 3 history entries the count is 4.
        int count = 0;
        if (hotList != null && hotList.size() > 0 || historyList != null && historyList.size() > 0) {
            count++;
        }
        if (historyList != null && historyList.size() > 0) {
            count += historyList.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Row 0 has no data item and returns null, while row n maps to history entry n - 1.
        return position == HOT_LAYOUT ? null : historyList.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public boolean hasHistory() {
        // A single blank entry does not count as history. The result is true for two or more
        // entries, or for one entry whose trimmed text is not empty. historyList must not be null
        // here.
        return historyList.size() > 1 || historyList.size() > 0 && !"".equals(historyList.get(0).trim());
    }

    @Override
    public int getItemViewType(int position) {
        return position == HOT_LAYOUT ? HOT_LAYOUT : HISTORY_LAYOUT;
    }

    @Override
    public int getViewTypeCount() {
        // Two types let ListView recycle hot rows and history rows separately, so a convertView
        // passed in always matches the row's layout.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        switch (getItemViewType(position)) {
            case HOT_LAYOUT: {
                convertView = inflateHotLayout(convertView, parent);
                break;
            }
            case HISTORY_LAYOUT: {
                convertView = inflateKeywordView(position, convertView, parent);

                break;
            }
        }
        return convertView;
    }

    /**
     * 填充热门搜索标签和清除历史按钮
     */
    private View inflateHotLayout(View convertView, ViewGroup parent) {

        // View lookups are cached in the row's tag on first inflation and reused when the row is
        // recycled.
        ClearViewHolder clearViewHolder;
        if (convertView == null) {
            clearViewHolder = new ClearViewHolder();
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.item_search_clear, parent, false);
            clearViewHolder.clear_container = (LinearLayout) convertView.findViewById(R.id.clear_container);
            clearViewHolder.tag_container = (TagFlowLayout) convertView.findViewById(R.id.tag_container);
            convertView.setTag(clearViewHolder);
        } else {
            clearViewHolder = (ClearViewHolder) convertView.getTag();
        }
        clearViewHolder.tag_container.setMaxSelectCount(3);
        final ClearViewHolder holder = clearViewHolder;
        // A new TagAdapter is set on every bind, so the tags always reflect the current hotList.
        clearViewHolder.tag_container.setAdapter(new TagAdapter<String>(hotList) {
            @Override
            public View getView(FlowLayout parent, int position, String keyword) {
                TextView tv;
                LayoutInflater mInflater = LayoutInflater.from(holder.tag_container.getContext());
                // Tag colours alternate by index: even positions use the gray layout and odd ones
                // the yellow layout, and the analytics style below uses the same parity.
                if (position % 2 == 0) {
                    tv = (TextView) mInflater.inflate(R.layout.hot_search_tv_gray, holder.tag_container, false);
                } else {
                    tv = (TextView) mInflater.inflate(R.layout.hot_search_tv_yellow, holder.tag_container, false);
                }
                tv.setText(keyword);
                return tv;
            }
        });
        clearViewHolder.tag_container.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Runs the search for the tapped hot keyword first, then logs it; returning true
                // marks the click as handled.
                searchFragment.search(hotList.get(position));
                Analytics.onEvent(holder.tag_container.getContext(), "search_click_hot_query", //热搜
                        new StrPair("query", hotList.get(position)), new StrPair("query_style", position % 2 == 0 ? "normal" : "highlighting"));
                return true;
            }
        });
        clearViewHolder.clear_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Analytics.onEvent(v.getContext(), "search_click_clear_history");//清除按钮
                // Nothing is cleared unless the user confirms, and the confirm handler logs,
                // clears and then redraws.
                DialogUtils.ConfirmCallback callback = new DialogUtils.BaseConfirmCallback() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        super.onPositive(dialog);
                        Analytics.onEvent(v.getContext(), "search_click_confirm_clear_history");//清除确认
                        clearHistory();
                        notifyDataSetChanged();
                    }
                };
                DialogUtils.showConfirm(v.getContext(), ResUtil.getString(R.string.history_delete_title), ResUtil.getString(R.string.history_delete_text), callback);
            }
        });
        return convertView;
    }

    /**
     * 填充搜索列表
     */
    private View inflateKeywordView(int position, View convertView, ViewGroup parent) {
        KeywordViewHolder keywordViewHolder;
        if (convertView == null) {
            keywordViewHolder = new KeywordViewHolder();
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.item_search, parent, false);
            keywordViewHolder.textView = (TextView) convertView.findViewById(R.id.tv_keyword);
            convertView.setTag(keywordViewHolder);
        } else {
            keywordViewHolder = (KeywordViewHolder) convertView.getTag();
        }

        // Row 0 is the hot/clear row, so history rows are read one index lower, as getItem does.
        keywordViewHolder.textView.setText(historyList.get(position - 1));
        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Created on the first request and reused afterwards.
        if (mFilter == null) {
            mFilter = new KeywordFilter();
        }
        return mFilter;
    }

    static class KeywordViewHolder {
        private TextView textView;
    }

    static class ClearViewHolder {
        private LinearLayout clear_container;
        private TagFlowLayout tag_container;
    }

    /**
     * Writes an empty string under "history" in the "network_url" preferences, then empties the
     * in-memory list so getCount drops the history rows.
     */
    private void clearHistory() {
        Context context = App.get();
        final SharedPreferences sp = context.getSharedPreferences("network_url", Context.MODE_PRIVATE);
        sp.edit().putString("history", "").apply();
        historyList.clear();
    }


    private class KeywordFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {

            //返回过滤结果
            final FilterResults results = new FilterResults();

            // Filter runs this method on a worker thread, so it copies historyList first and reads
            // only the copy.
            ArrayList<String> mUnfilteredData = new ArrayList<String>(historyList);
            //如果前缀为空或者空字符串，程序会自动显示所有的缓存结果
            if (prefix == null || prefix.length() == 0) {
                final String str = "prefix is null";
                synchronized (str) {
                    final ArrayList<String> list = new ArrayList<String>(
                            mUnfilteredData);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                // Both the prefix and the entries are lowercased with Locale.ENGLISH, so case is
                // ignored the same way under every device locale. For history ["Lego City",
                // "bricks"] and prefix "Ci", "lego city" contains "ci" and is kept, while "bricks"
                // is dropped, giving a count of 1.
                final String prefixString = prefix.toString().toLowerCase(Locale.ENGLISH);
                //如果前缀有内容，需要返回的项
                final ArrayList<String> newValues = new ArrayList<String>();

                for (final String value : mUnfilteredData) {

                    final String valueText = value.toLowerCase(Locale.ENGLISH);
                    //判断选项里面时候包含关键词
                    if (valueText.contains(prefixString)) {
                        newValues.add(value);
                    } else {//如果选项没有包含，则分割成更细，再查找
                        final String[] words = valueText.split(" ");
                        //查找分割成更细的word是否 ，以关键词开头
                        for (String aWord : words) {
                            if (aWord.startsWith(prefixString)) {
                                newValues.add(value);
                                break;
                            }
                        }
                    }
                }
                //返回结果
                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        /**
         * Runs on the UI thread. The filtered list becomes historyList, so getCount, getView and
         * any later filtering read these results. An empty result invalidates the data set instead
         * of notifying a change.
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            //用过滤结果替换历史列表
            historyList = (List<String>) results.values;
            if (results.count > 0) {
                //不为空的情况下，更新数组
                notifyDataSetChanged();
            } else {
                //为空的情况下，数组应该是已经清空的，直接刷新数据
                notifyDataSetInvalidated();
            }
        }
    }
}
