/*
 * Search screen built on the business toy list: it adds a text box, a history panel and toolbar
 * buttons, then reuses the inherited loading by setting name and calling onRefresh.
 * onActivityCreated must run setSearchToolBar before initAutoComplete, because the listeners and
 * the hint both need editText. Past keywords live in one comma-separated string under the history
 * key of the network_url Pref store, newest first; saveHistory writes it and refreshHistory reads
 * at most ten entries into the SearchAdapter. The history panel shows on focus or typing, hides on
 * blur, results or load failure, and also follows soft keyboard visibility through root layout
 * changes.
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

public class BusinessSearch extends BusinessToyList implements ToyListSearchable, View.OnLayoutChangeListener {

    private static final String HISTORY = "history";
    /**
     * Caps only how many entries are shown; saveHistory never trims the stored string, so it can
     * hold more than ten.
     */
    private static final int HISTORY_COUNT = 10;

    private String searchContent;
    private ImageView clear;
    private ListView listview;
    /**
     * A separate Pref store from the default one that holds searchContent.
     */
    private Pref sp = Pref.get("network_url");
    private SearchAdapter adapter;      //历史词库的适配器
    private EditText editText;                  //输入框对象
    private View searchHistoryLayout;
    /**
     * Shared by refreshHistory and initAutoComplete; holds the number of entries last shown.
     */
    private int count;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Asks the window to show the soft keyboard; onActivityCreated sets the same mode again
        // once the activity exists.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View inflateParent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.business_search_toy_list, container, false);
    }
    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inherited setup returns the root view; the history list and panel are then looked up
        // inside it.
        parent = super.initView(inflater, container, savedInstanceState);
        if (parent != null) {
            listview = (ListView) parent.findViewById(R.id.search_list);
            searchHistoryLayout = parent.findViewById(R.id.search_history);
            ViewUtil.setChildOnClickListener(parent, new int[]{R.id.search_history}, this);
        }
        // Hint text comes from the default Pref store, with the literal as fallback;
        // onActivityCreated applies it to the box.
        searchContent = Pref.get().getString("searchContent", "\u641c\u7d22\u73a9\u5177");
        // Every layout pass of the root view reaches onLayoutChange, which ties the history panel
        // to keyboard visibility.
        parent.getRootView().addOnLayoutChangeListener(this);
        return parent;
    }


    @Override
    protected void initData() {
        // The first call loads nothing here and only clears firstIn; each later call reloads with
        // the current name.
        if (!firstIn) {
            onRefresh();
        } else {
            firstIn = false;
        }
    }

    @Override
    public void onClick(View v) {
        // Ignores a second tap that comes too soon after the first.
        if (ViewUtil.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.input_view:
                editText.requestFocus();
                editText.setSelection(editText.getText().length());
                break;
            case R.id.clear:
                editText.setText("");
                ViewUtil.showKeyboard(editText);
                break;
            case R.id.toolbar_search:
                Analytics.onEvent(getActivity(), "search_button_click");
                // An empty argument makes search use whatever is in the box.
                search("");
                break;
            case R.id.search_left:
                onBackPressed();
                break;
            default:
                // Other ids, including search_history and the inherited submit, tips and close, go
                // to BusinessToyList.onClick.
                super.onClick(v);
                break;
        }
    }

    @Override
    public void search(String keyWords) {
        clearQueryStayAgeRange();

        // All four filter panels are hidden together so the results grid is not covered.
        if (filterMixViewLayout.getVisibility() == View.VISIBLE || ageRangeGridViewLayout.getVisibility() == View.VISIBLE || brandGridViewLayout.getVisibility() == View.VISIBLE || filterListViewLayout.getVisibility() == View.VISIBLE) {
            filterMixViewLayout.setVisibility(View.GONE);
            ageRangeGridViewLayout.setVisibility(View.GONE);
            brandGridViewLayout.setVisibility(View.GONE);
            filterListViewLayout.setVisibility(View.GONE);
        }

        // A non-empty argument replaces the box text; an empty one keeps what the user typed.
        if (!TextUtils.isEmpty(keyWords)) {
            editText.setText(keyWords);
            editText.setSelection(keyWords.length());
        }

        //隐藏输入键盘
        ViewUtil.hideKeyboard(getView());
        //获取输入栏内容
        name = ViewUtil.getTextViewText(parent, R.id.content);
        // Blank input falls back to the hint, for example a saved searchContent becomes the
        // keyword; the text is read again because setText changed it.
        if (name == null || TextUtils.isEmpty(name.trim())) {
            editText.setText(editText.getHint());
            editText.setSelection(editText.getText().length());
        }
        name = ViewUtil.getTextViewText(parent, R.id.content);
        // If the keyword is still the search_toy placeholder, a random hot term is used instead:
        // with three hot terms, nextInt(3) picks index 0, 1 or 2. With none, the box is cleared,
        // an error is shown and no request is sent.
        if (ResUtil.getString(R.string.search_toy).equals(name)) {
            if (hotSearchList == null || hotSearchList.size() <= 0) {
                editText.setText("");
                ToastUtil.toastError(this, R.string.empty_keyword);
                return;
            }
            Random random = new Random();
            editText.setText(hotSearchList.get(random.nextInt(hotSearchList.size())));
            name = ViewUtil.getTextViewText(parent, R.id.content);
        }
        Analytics.onEvent(getActivity(), "search_search_suggest", new StrPair("query", name));
        Analytics.onEvent(getActivity(), "search_result_click_search_input", new StrPair("query", name));
        //保存历史到手机SharePreferences中
        saveHistory(name);
        // Order matters: history is saved and reloaded before onRefresh sends name, and clearFocus
        // then hides the panel through the focus listener.
        refreshHistory();
        onRefresh();
        editText.clearFocus();
    }

    @Override
    protected void showLoadFailed(boolean initGrid) {
        super.showLoadFailed(initGrid);
        //隐藏历史词汇列表
        ViewUtil.goneView(searchHistoryLayout, false);
    }

    @Override
    protected void showListView() {
        super.showListView();
        //隐藏历史搜索词库列表
        ViewUtil.goneView(searchHistoryLayout, false);
    }

    /**
     * 从SharedPreferences中读取输入过的字符串对象并显示为列表项
     */
    private void refreshHistory() {
        // With nothing stored, splitting the empty string yields one empty entry, so the list
        // holds a single blank item; split drops trailing empty strings, so "b,a,c," gives three
        // entries.
        String[] hisArrays = sp.getString(HISTORY, "").split(",");
        if (hisArrays.length < HISTORY_COUNT) {
            count = hisArrays.length;
        } else {
            count = HISTORY_COUNT;
        }
        List<String> history = new ArrayList<String>();
        history.addAll(Arrays.asList(hisArrays).subList(0, count));
        // initAutoComplete normally creates the adapter first; updateList then swaps in the fresh
        // history.
        if (adapter == null) {
            adapter = new SearchAdapter(this, history, hotSearchList);
        }
        adapter.updateList(history);
    }

    /**
     * 从SharedPreferences中读取输入过的字符串对象把内容放到listview中
     */
    private void initAutoComplete() {
        // Same read as refreshHistory, but always builds a new adapter and attaches it to listview
        // with the item listener.
        String[] hisArrays = sp.getString(HISTORY, "").split(",");
        if (hisArrays.length < HISTORY_COUNT) {
            count = hisArrays.length;
        } else {
            count = HISTORY_COUNT;
        }
        List<String> history = new ArrayList<String>();
        history.addAll(Arrays.asList(hisArrays).subList(0, count));
        adapter = new SearchAdapter(this, history, hotSearchList);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(listener);
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Blur, including the clearFocus at the end of search, hides the panel so the
                // results can be seen.
                if (hasFocus) {
                    ViewUtil.showView(searchHistoryLayout, false);
                    KeyBoardUtil.showKeyBoard(editText);
                } else {
                    ViewUtil.goneView(searchHistoryLayout, false);
                    KeyBoardUtil.hideSoftInput(editText);
                }
            }

        });
        // 监听输入框内容变化，刷新历史词库列表
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                adapter.notifyDataSetChanged();   //通知adapter执行刷新方法
            }

            @Override
            public void onTextChanged(CharSequence text, int start,
                                      int before, int count) {
                // The clear icon is shown only while the box holds text.
                if (text.length() > 0) {
                    ViewUtil.showView(clear, false);
                } else {
                    ViewUtil.goneView(clear, false);
                }
                // Each keystroke rereads the stored history, reattaches the adapter and listener,
                // and shows the panel even if a result had hidden it.
                refreshHistory();
                ViewUtil.showView(searchHistoryLayout, false);
                listview.setAdapter(adapter);
                listview.setOnItemClickListener(listener);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                adapter.notifyDataSetChanged();   //通知adapter执行刷新方法
            }


        });
        editText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                //按下回车键时执行搜索
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    search("");
                }
                return false;
            }

        });
    }

    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Position 0 is not treated as a keyword; any other row's text is put into the box and
            // searched, which moves it to the front of the history.
            if (position != 0) {
                String keyword = (String) parent.getItemAtPosition(position);
                editText.setText(keyword);
                editText.setSelection(keyword.length());
                Analytics.onEvent(getActivity(), "search_click_history", new StrPair("query", keyword));
                search("");
            }
        }
    };


    /**
     * 保存搜索的关键字
     */
    private void saveHistory(String keyWord) {
        // Null or empty keywords are never stored.
        if ((keyWord == null) || keyWord.equals("")) {
            return;
        }
        String longHistory = sp.getString(HISTORY, "");
        // 按完整条目查找，避免命中其他关键字的一部分
        int index = ("," + longHistory).indexOf("," + keyWord + ",");
        if (index < 0) {
            // A new keyword is prepended with its comma, so "x" on "a," gives "x,a,"; every entry,
            // the last included, ends with a comma.
            StringBuilder sb = new StringBuilder(longHistory);
            sb.insert(0, keyWord + ",");
            sp.put(HISTORY, sb.toString());
        } else {
            // Example: with "a,b,c," and "b", the prefixed ",a,b,c," has ",b," at 2, which is
            // where "b" starts in the stored string, so deleting 2 to 4 removes "b," and
            // prepending gives "b,a,c,".
            StringBuilder sb = new StringBuilder(longHistory);
            sb.delete(index, index + keyWord.length() + 1);
            sb.insert(0, keyWord + ",");
            sp.put(HISTORY, sb.toString());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // Must come before initAutoComplete, which registers listeners on editText.
        setSearchToolBar();
        initAutoComplete();
        if (!TextUtils.isEmpty(searchContent)) {
            editText.setHint(searchContent);
        }
        // Focusing triggers the focus listener, which shows the history panel and keyboard.
        editText.requestFocus();
    }

    //设置toolbar
    protected void setSearchToolBar() {
        editText = (EditText) parent.findViewById(R.id.content);
        clear = (ImageView) parent.findViewById(R.id.clear);
        ViewUtil.setChildOnClickListener(parent, new int[]{R.id.input_view, R.id.clear, R.id.toolbar_search, R.id.search_left}, this);
    }

    @Override
    public boolean onBackPressed() {
        // Hides the keyboard before closing; returning true marks the back press as handled.
        KeyBoardUtil.hideSoftInput(editText);
        finish();
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Skips when the panel was not found; otherwise keyboard visibility alone decides it,
        // overriding what the focus and text listeners set.
        if (searchHistoryLayout != null) {
            if (KeyBoardUtil.isKeyBoardShow(getActivity())) {
                searchHistoryLayout.setVisibility(View.VISIBLE);
            } else {
                searchHistoryLayout.setVisibility(View.GONE);
            }
        }
    }
}
