/*
 * Search screen built on a filterable toy list, with a text box, a clear button and a panel of
 * recent keywords. Once onActivityCreated binds the toolbar views, focus, typing and layout
 * changes show or hide the history panel. Enter, the search button and a history tap all end in
 * search, which settles the keyword, stores it and reloads the list. History is one comma-joined
 * string in a Pref store, newest first; saveHistory writes it, and refreshHistory and
 * initAutoComplete read it back capped at ten.
 */
package com.ellania.toy.fragment;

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

public class Search extends OptionalToyList implements ToyListSearchable, View.OnLayoutChangeListener {
    private static final int HISTORY_COUNT = 10;
    private static final String HISTORY = "history";

    private EditText editText;
    private ImageView clear;

    private ListView listview;
    private View searchHistoryLayout;
    /**
     * Pref store holding the comma-joined history under the HISTORY key.
     */
    private Pref sp = Pref.get("network_url");
    private SearchAdapter adapter;
    /**
     * Number of history entries shown, set on each read to the smaller of the stored count and
     * HISTORY_COUNT.
     */
    private int count;

    private String searchContent; // slogan内容;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Asks the window to show the keyboard as the screen opens; onActivityCreated sets the
        // same mode again.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View inflateParent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.search_toy_list, container, false);
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class builds parent, and the history list and panel are looked up in it.
        parent = super.initView(inflater, container, savedInstanceState);
        if (parent != null) {
            listview = (ListView) parent.findViewById(R.id.search_list);
            searchHistoryLayout = parent.findViewById(R.id.search_history);
            ViewUtil.setChildOnClickListener(parent, new int[]{R.id.search_history}, this);
        }

        // Hint text comes from the default Pref store, with a fixed fallback when none is saved;
        // onActivityCreated applies it only if it is non-empty.
        searchContent = Pref.get().getString("searchContent", "搜索玩具");
        // Watching the root view's layout lets onLayoutChange reveal the history panel whenever a
        // layout pass finds the keyboard open.
        parent.getRootView().addOnLayoutChangeListener(this);
        return parent;
    }

    @Override
    protected void initData() {
        // The first call is skipped and only clears firstIn; each later call reloads the results.
        if (!firstIn) {
            onRefresh();
        } else {
            firstIn = false;
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that come too soon after the previous one are ignored.
        if (!ViewUtil.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.input_view:
                    editText.requestFocus();
                    editText.setSelection(editText.getText().length());
                    break;
                case R.id.clear:
                    editText.setText("");
                    ViewUtil.showKeyboard(editText);
                    break;
                case R.id.search_left:
                    Analytics.onEvent(getActivity(), "search_click_cancel");
                    onBackPressed();
                    break;
                case R.id.toolbar_search:
                    // An empty argument makes search use whatever the text box already holds.
                    search("");
                    break;
                default:
                    // Any other id goes to the base class and is also logged as a return from the
                    // results.
                    super.onClick(v);
                    Analytics.onEvent(mContext, "search_result_return");
                    break;
            }
        }

    }

    @Override
    public void search(String keyWords) {
        // A new search drops the age-range filter and closes every open filter panel.
        clearQueryStayAgeRange();
        if (filterMixViewLayout.getVisibility() == View.VISIBLE || ageRangeGridViewLayout.getVisibility() == View.VISIBLE || brandGridViewLayout.getVisibility() == View.VISIBLE || filterListViewLayout.getVisibility() == View.VISIBLE) {
            filterMixViewLayout.setVisibility(View.GONE);
            ageRangeGridViewLayout.setVisibility(View.GONE);
            brandGridViewLayout.setVisibility(View.GONE);
            filterListViewLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(keyWords)) {
            editText.setText(keyWords);
            editText.setSelection(keyWords.length());
        }

        ViewUtil.hideKeyboard(getView());
        // The keyword is read back from the text box (R.id.content); if it is null or blank the
        // hint is copied in, so an empty box searches the hint.
        name = ViewUtil.getTextViewText(parent, R.id.content);
        if (name == null || TextUtils.isEmpty(name.trim())) {
            editText.setText(editText.getHint());
            editText.setSelection(editText.getText().length());
        }
        name = ViewUtil.getTextViewText(parent, R.id.content);
        // When the keyword equals the search_toy resource text, a random hot-search term replaces
        // it. With no hot terms the box is cleared, an error toast is shown and nothing is
        // searched. Example: with three hot terms, nextInt(3) picks index 0, 1 or 2.
        if (ResUtil.getString(R.string.search_toy).equals(name)) {
            if (hotSearchList != null && hotSearchList.size() > 0) {
                Random random = new Random();
                editText.setText(hotSearchList.get(random.nextInt(hotSearchList.size())));
                name = ViewUtil.getTextViewText(parent, R.id.content);
            } else {
                editText.setText("");
                ToastUtil.toastError(this, R.string.empty_keyword);
                return;
            }
        }
        Analytics.onEvent(getActivity(), "search_search_suggest", new StrPair("query", name));
        Analytics.onEvent(getActivity(), "search_result_click_search_input", new StrPair("query", name));
        // Saving and then refreshing keeps the panel's adapter in step with stored history before
        // the list reloads; clearFocus last hides the panel and keyboard through the focus
        // listener.
        saveHistory(name);
        refreshHistory();
        onRefresh();
        editText.clearFocus();
    }

    @Override
    protected void showLoadFailed(boolean toast) {
        super.showLoadFailed(toast);
        // Once a failure view is shown, the history panel is hidden.
        ViewUtil.goneView(searchHistoryLayout, false);
    }

    @Override
    protected void showListView() {
        super.showListView();
        // Once results are shown, the history panel is hidden.
        ViewUtil.goneView(searchHistoryLayout, false);
    }

    private void refreshHistory() {
        // split drops trailing empty strings, so "lego,car," gives two entries, while an empty
        // store gives one empty string and so one blank entry.
        String[] hisArrays = sp.getString(HISTORY, "").split(",");
        if (hisArrays.length < HISTORY_COUNT) {
            count = hisArrays.length;
        } else {
            count = HISTORY_COUNT;
        }

        final List<String> history = new ArrayList<>();
        history.addAll(Arrays.asList(hisArrays).subList(0, count));
        // A new adapter is made here only if initAutoComplete has not yet made one; otherwise the
        // existing adapter gets the new list.
        if (adapter == null) {
            adapter = new SearchAdapter(this, history, hotSearchList);
        }
        adapter.updateList(history);
    }

    /**
     * Shared by initAutoComplete and the text watcher, which both attach it to the list.
     */
    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //去除清除历史记录
            if (position != 0) {
                // Position 0 is skipped; any other row's keyword is put in the box and searched
                // with an empty argument, so search reads it back from the box.
                String keyword = (String) parent.getItemAtPosition(position);
                editText.setText(keyword);
                editText.setSelection(keyword.length());
                Analytics.onEvent(Search.this.getActivity(), "search_click_history", new StrPair("query", keyword));
                search("");
            }
        }
    };

    private void initAutoComplete() {
        // Same capped read as refreshHistory, but this always builds a fresh adapter and attaches
        // it to the list.
        String[] hisArrays = sp.getString(HISTORY, "").split(",");
        if (hisArrays.length < HISTORY_COUNT) {
            count = hisArrays.length;
        } else {
            count = HISTORY_COUNT;
        }
        List<String> history = new ArrayList<>();
        history.addAll(Arrays.asList(hisArrays).subList(0, count));
        adapter = new SearchAdapter(this, history, hotSearchList);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(listener);
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Gaining focus opens the history panel and keyboard; losing it, as search does
                // through clearFocus, closes both.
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
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The clear button is shown only while the box has text.
                if (s.length() > 0) {
                    ViewUtil.showView(clear, false);
                } else {
                    ViewUtil.goneView(clear, false);
                }
                // Each edit rereads history and reattaches the adapter and click listener, which
                // keeps the panel open while typing.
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
                // Only the key-up of Enter starts a search, so one press searches once; returning
                // false lets the EditText still handle the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    search("");
                }
                return false;
            }
        });
    }

    /**
     * @Description 保存历史搜索记录;
     */
    private void saveHistory(String keyWord) {
        // Null or empty keywords are never stored.
        if (keyWord == null || keyWord.equals("")) {
            return;
        }
        String longHistory = sp.getString(HISTORY, "");
        // The dedupe key is a whole entry with its trailing comma. With "lego,car,", saving "car"
        // gives "car,lego," and saving "ball" gives "ball,lego,car,".
        String padded = "," + longHistory;
        if (!padded.contains("," + keyWord + ",")) {
            StringBuilder sb = new StringBuilder(longHistory);
            sb.insert(0, keyWord + ",");
            sp.put(HISTORY, sb.toString());
        } else {//如果已经存在,把旧的记录删除,新增到首位;
            StringBuilder sb = new StringBuilder(longHistory);
            // The index of ",kw," in padded equals the index of "kw," in longHistory, because
            // padded has one extra leading character. Example: "lego,car," with "car" gives padded
            // ",lego,car,", where ",car," is at 5, and deleting 5 to 9 removes "car," before it is
            // reinserted first.
            int start = padded.indexOf("," + keyWord + ",");
            sb.delete(start, start + keyWord.length() + 1);
            sb.insert(0, keyWord + ",");
            // Stored history has no length cap; only reads are limited to HISTORY_COUNT.
            sp.put(HISTORY, sb.toString());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // setSearchToolBar must run before initAutoComplete, which attaches listeners to editText
        // and clear.
        setSearchToolBar();
        initAutoComplete();
        if (!TextUtils.isEmpty(searchContent)) {
            editText.setHint(searchContent);
        }
        // Requesting focus fires the focus listener, so the history panel and keyboard open at
        // start.
        editText.requestFocus();
        super.onActivityCreated(savedInstanceState);
    }

    protected void setSearchToolBar() {
        editText = (EditText) parent.findViewById(R.id.content);
        clear = (ImageView) parent.findViewById(R.id.clear);
        // Only the toolbar ids are wired here; search_history is wired in initView.
        ViewUtil.setChildOnClickListener(parent, new int[]{R.id.input_view, R.id.clear, R.id.toolbar_search, R.id.search_left}, this);
    }

    @Override
    public boolean onBackPressed() {
        // The keyboard is hidden before the screen finishes; returning true marks the back press
        // as handled.
        KeyBoardUtil.hideSoftInput(editText);
        finish();
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // A layout pass only reopens the panel when the keyboard is showing and never hides it.
        if (searchHistoryLayout != null && KeyBoardUtil.isKeyBoardShow(getActivity())) {
            searchHistoryLayout.setVisibility(View.VISIBLE);
        }
    }

}
