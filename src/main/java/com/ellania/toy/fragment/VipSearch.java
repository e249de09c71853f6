/*
 * Toy search screen built on VipOptionalToyList. The query typed in the toolbar EditText, or a
 * fallback taken from the hint or a random hot keyword, is stored in the inherited name field and
 * recorded in a comma-separated history under the "history" key of the "network_url" Pref before
 * onRefresh reloads the list. The history panel shows while the field has focus or the keyboard is
 * up (tracked through a root layout listener), and hides when results or a load failure appear.
 * onActivityCreated must bind the toolbar views before initAutoComplete attaches its listeners to
 * them. Back returns chooseToyList with RESULT_OK.
 */
package com.ellania.toy.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.ellania.toy.R;
import com.ellania.toy.adapter.SearchAdapter;
import com.ellania.toy.interf.ToyListSearchable;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.reuse.ReusingActivity;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.KeyBoardUtil;
import com.ellania.toy.utils.Pref;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.ViewUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class VipSearch extends VipOptionalToyList implements ReusingActivity.onBackPressedCallback, ToyListSearchable, View.OnLayoutChangeListener {
    /**
     * Holds the search history string under HISTORY.
     */
    private Pref sp = Pref.get("network_url");
    private EditText editText;
    private ImageView clear;
    private ListView listview;
    private SearchAdapter adapter;
    /**
     * Hint text loaded from the default Pref, falling back to a fixed string; it is applied in
     * onActivityCreated only when non-empty.
     */
    private String searchContent;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the keyboard opens with the screen; onActivityCreated sets
        // the same mode again.
        this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View inflateParent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vip_search_toy_list, container, false);
    }

    private View searchHistoryLayout;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent = super.initView(inflater, container, savedInstanceState);
        if (parent != null) {
            listview = (ListView) parent.findViewById(R.id.search_list);
            searchHistoryLayout = parent.findViewById(R.id.search_history);
            ViewUtil.setChildOnClickListener(parent, new int[]{R.id.search_history}, this);
        }
        searchContent = Pref.get().getString("searchContent", "搜索玩具");
        // Opening or closing the keyboard changes the root layout, which fires onLayoutChange to
        // toggle the history panel.
        parent.getRootView().addOnLayoutChangeListener(this);
        return parent;
    }

    @Override
    protected void initData() {
        if (!firstIn) {
            onRefresh();
        } else {
            firstIn = false;
        }
    }

    @Override
    public void onClick(View v) {
        // A fast repeat click skips the whole switch, including the clicks handled by super.
        if (!ViewUtil.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.clear:
                    editText.setText("");
                    ViewUtil.showKeyboard(editText);
                    break;
                case R.id.input_view:
                    editText.requestFocus();
                    editText.setSelection(editText.getText().length());
                    break;
                case R.id.toolbar_search:
                    Analytics.onEvent(getActivity(), "search_button_click");//搜索页面:点击搜索
                    // An empty argument means the current field text is searched.
                    search("");
                    break;
                case R.id.search_left:
                    onBackPressed();
                    break;
                default:
                    super.onClick(v);
                    break;
            }
        }
    }

    @Override
    public void search(String value) {
        clearQueryStayAgeRange();
        if (filterMixViewLayout.getVisibility() == View.VISIBLE || ageRangeGridViewLayout.getVisibility() == View.VISIBLE ||
                brandGridViewLayout.getVisibility() == View.VISIBLE || filterListViewLayout.getVisibility() == View.VISIBLE) {
            filterMixViewLayout.setVisibility(View.GONE);
            ageRangeGridViewLayout.setVisibility(View.GONE);
            brandGridViewLayout.setVisibility(View.GONE);
            filterListViewLayout.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(value)) {
            clearQueryStayAgeRange();
            editText.setText(value);
            editText.setSelection(value.length());
        }
        ViewUtil.hideKeyboard(getView());

        name = ViewUtil.getTextViewText(parent, R.id.content);
        if (name == null || TextUtils.isEmpty(name.trim())) {
            editText.setText(editText.getHint());
            editText.setSelection(editText.getText().length());
        }
        // Read again because the hint may have just been copied into the field.
        name = ViewUtil.getTextViewText(parent, R.id.content);
        if (ResUtil.getString(R.string.search_toy).equals(name)) {
            if (hotSearchList == null || hotSearchList.size() <= 0) {
                editText.setText("");
                ToastUtil.toastError(this, R.string.empty_keyword);
                return;
            } else {
                Random random = new Random();
                editText.setText(hotSearchList.get(random.nextInt(hotSearchList.size())));
                name = ViewUtil.getTextViewText(parent, R.id.content);
            }

        }
        //搜索完毕后埋点
        Analytics.onEvent(getActivity(), "search_search_suggest", new StrPair("query", name));//搜索页面:获取到建议并搜索(包括点击单品热卖关键词搜索)
        Analytics.onEvent(getActivity(), "search_result_click_search_input", new StrPair("query", name));//搜索结果页:点击搜索框返回搜索页
        saveHistory(name);
        refreshHistory();
        onRefresh();
        editText.clearFocus();
    }


    @Override
    protected void showLoadFailed(boolean isAppendMode) {
        super.showLoadFailed(isAppendMode);
        ViewUtil.goneView(searchHistoryLayout, false);
    }

    @Override
    protected void showListView() {
        // Shown results replace the history panel.
        super.showListView();
        ViewUtil.goneView(searchHistoryLayout, false);
    }

    /**
     * Limits how many entries are shown; saveHistory never trims the stored string.
     */
    private static final int HISTORY_COUNT = 10;
    private static final String HISTORY = "history";
    /**
     * Shared by refreshHistory and initAutoComplete as the number of entries taken from the split.
     */
    private int count;

    /**
     * Splitting drops trailing empty strings, so "a,b," gives ["a","b"]. An empty history splits
     * into one empty entry, so count becomes 1. At most HISTORY_COUNT leading entries go to the
     * adapter.
     */
    private void refreshHistory() {

        String his = sp.getString("history", "");
        String[] hisArrays = his.split(",");
        if (hisArrays.length < HISTORY_COUNT) {
            count = hisArrays.length;
        } else {
            count = HISTORY_COUNT;
        }

        List<String> listArray = new ArrayList<String>();
        listArray.addAll(Arrays.asList(hisArrays).subList(0, count));
        // Normally already built by initAutoComplete; this covers a search that runs before it.
        if (adapter == null)
            adapter = new SearchAdapter(this, listArray, hotSearchList);
        adapter.updateList(listArray);
    }

    @SuppressWarnings("deprecation")
    private void initAutoComplete() {
        String his = sp.getString(HISTORY, "");
        String[] hisArrays = his.split(",");
        if (hisArrays.length < HISTORY_COUNT) {
            count = hisArrays.length;
        } else {
            count = HISTORY_COUNT;
        }
        List<String> listArray = new ArrayList<String>();
        listArray.addAll(Arrays.asList(hisArrays).subList(0, count));
        adapter = new SearchAdapter(this, listArray, hotSearchList);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(listener);
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v,
                                      boolean hasFocus) {
                // Focus shows the history and the keyboard; losing focus, as at the end of search,
                // hides both.
                if (hasFocus) {
                    ViewUtil.showView(searchHistoryLayout, false);
                    KeyBoardUtil.showKeyBoard(editText);
                } else {
                    ViewUtil.goneView(searchHistoryLayout, false);
                    KeyBoardUtil.hideSoftInput(editText);
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, int start,
                                      int before, int count) {
                // The clear button shows only while there is text. Every edit reloads the history,
                // shows the panel and rebinds the adapter and row listener.
                if (s.length() > 0) {
                    ViewUtil.showView(clear, false);
                } else {
                    ViewUtil.goneView(clear, false);
                }
                refreshHistory();
                ViewUtil.showView(searchHistoryLayout, false);
                listview.setAdapter(adapter);
                listview.setOnItemClickListener(listener);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
                adapter.notifyDataSetChanged();
            }
        });

        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacts only to key-up, so a single Enter press searches once. Returning false
                // leaves the key for the EditText as well.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    search("");
                }
                return false;
            }
        });

    }

    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

            // Row 0 is ignored; any other row's item is a String that is put into the field and
            // searched.
            if (position != 0) {
                String keyword = (String) parent.getItemAtPosition(position);
                editText.setText(keyword);
                editText.setSelection(keyword.length());
                //搜索页面:点击历史纪录并搜索
                Analytics.onEvent(getActivity(), "search_click_history", new StrPair("query", keyword));
                search("");
            }
        }
    };

    /**
     * Null or empty keys are ignored. A key found as a whole entry has its first occurrence moved
     * to the front, for example "b,a," plus "a" gives "a,b,". Any other key is prepended.
     */
    private void saveHistory(String key) {
        if (key == null || key.equals("")) {
            return;
        }
        String lastHis = sp.getString(HISTORY, "");

        // The leading comma lets the first entry match, and the trailing comma stops "a" from
        // matching inside "ab".
        if (("," + lastHis).contains("," + key + ",")) {

            StringBuilder builder = new StringBuilder(lastHis);
            int keySize = key.length();
            // The index comes from the comma-prefixed string, so in lastHis it points at the key
            // itself. For "c,a,b," with key "a": ",c,a,b," gives 2, firstEnd is 2+1+1=4, deleting
            // [2,4) leaves "c,b,", and prepending gives "a,c,b,".
            int firstStart = ("," + lastHis).indexOf("," + key + ",");
            int firstEnd = firstStart + keySize + ",".length();
            builder.delete(firstStart, firstEnd);

            builder.insert(0, key + ",");
            sp.put(HISTORY, builder.toString());
        } else {
            StringBuilder builder = new StringBuilder(lastHis);
            builder.insert(0, key + ",");
            sp.put(HISTORY, builder.toString());
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onActivityCreated(Bundle savedInstanceState) {
        // setSearchToolBar must come before initAutoComplete. The final requestFocus fires the
        // focus listener, which shows the history and the keyboard.
        super.onActivityCreated(savedInstanceState);
        this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        setSearchToolBar();
        initAutoComplete();
        if (!TextUtils.isEmpty(searchContent)) {
            editText.setHint(searchContent);
        }
        editText.requestFocus();
    }

    protected void setSearchToolBar() {
        editText = (EditText) parent.findViewById(R.id.content);
        clear = (ImageView) parent.findViewById(R.id.clear);
        ViewUtil.setChildOnClickListener(parent, new int[]{R.id.input_view, R.id.clear, R.id.toolbar_search, R.id.search_left}, this);
    }

    @Override
    public boolean onBackPressed() {
        KeyBoardUtil.hideSoftInput(editText);
        Intent data = new Intent();
        data.putParcelableArrayListExtra("toys", chooseToyList); //返回已经选择的玩具.
        finish(Activity.RESULT_OK, data);
        return true;
    }

    @Override
    public void onLayoutChange(View v, int l, int t, int r, int b, int oldl, int oldt, int oldr, int oldb) {
        if (searchHistoryLayout != null) {
            if (KeyBoardUtil.isKeyBoardShow(getActivity())) {
                searchHistoryLayout.setVisibility(View.VISIBLE);
            } else {
                searchHistoryLayout.setVisibility(View.GONE);
            }
        }
    }
}
