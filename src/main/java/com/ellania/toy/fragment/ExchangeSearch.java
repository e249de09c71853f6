/*
 * Search screen built on the exchange toy list: a keyword box with a recent-history dropdown that
 * reuses the parent's filters, result list and cart. The query comes from the toolbar's content
 * field (editText). search normalizes it, falling back to the hint or a random hot-search term,
 * stores it in a comma-separated history preference, then calls the inherited onRefresh to load
 * results. The history list's visibility follows focus, typing and keyboard state. Back closes the
 * cart if it is open, and otherwise returns newToyList to the caller.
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

/**
 * 兑换界面 搜索页面
 */
public class ExchangeSearch extends ExchangeOptionalToyList
    implements ReusingActivity.onBackPressedCallback, ToyListSearchable,
    View.OnLayoutChangeListener {

  /**
   * Upper bound on history entries shown; refreshHistory and initAutoComplete cap the split
   * preference at this many.
   */
  private static final int HISTORY_COUNT = 10;
  /**
   * Preference key for history; refreshHistory and initAutoComplete read the same literal
   * "history".
   */
  private static final String HISTORY = "history";

  private ListView listview;
  private ImageView clear;
  private View searchHistoryLayout;

  private SearchAdapter adapter;
  private int count;
  private Pref sp = Pref.get("network_url");
  private EditText editText;

  /**
   * Position 0 is ignored. Any other row is read as a keyword, written into the box with the
   * cursor at its end, and searched. search("") then reads the box itself, so the keyword goes
   * through the same checks as typed text.
   */
  AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
    @Override public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
      if (position != 0) {
        String keyword = (String) adapterView.getItemAtPosition(position);
        editText.setText(keyword);
        editText.setSelection(keyword.length());
        Analytics.onEvent(getActivity(), "search_click_history",
            new StrPair("query", keyword));
        search("");
      }
    }
  };

/**
 * Hint text read from the default preferences in initView, with the literal shown there as
 * fallback; onActivityCreated applies it when it is non-empty.
 */
private String searchContent;

  /**
   * Asks for the soft keyboard to be shown before the super call; onActivityCreated repeats the
   * request.
   */
  @Override public void onCreate(Bundle savedInstanceState) {
    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    super.onCreate(savedInstanceState);
  }

  @Override protected View inflateParent(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.exchange_search_toy_list, container, false);
  }

  @Override public View initView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    parent = super.initView(inflater, container, savedInstanceState);
    if (parent != null) {
      listview = (ListView) parent.findViewById(R.id.search_list);
      searchHistoryLayout = parent.findViewById(R.id.search_history);
      ViewUtil.setChildOnClickListener(parent, new int[] { R.id.search_history }, this);
    }
    searchContent = Pref.get().getString("searchContent","搜索玩具");
    // Listening on the root view makes onLayoutChange run on every root layout change, which is
    // where the keyboard state is checked.
    parent.getRootView().addOnLayoutChangeListener(this);
    return parent;
  }

  /**
   * The firstIn flag turns the first call into a no-op and clears the flag; later calls reload
   * results through onRefresh.
   */
  @Override protected void initData() {
    if (!firstIn) {
      onRefresh();
    } else {
      firstIn = false;
    }
  }

  @Override public void onClick(View v) {
    // Taps that arrive in quick succession are dropped before any case runs.
    if (!ViewUtil.isFastDoubleClick()) {
      switch (v.getId()) {
        case R.id.toolbar_search:
          Analytics.onEvent(getActivity(), "search_button_click");
          search("");
          break;
        case R.id.clear:
          editText.setText("");
          ViewUtil.showKeyboard(editText);
          break;
        case R.id.input_view:
          editText.requestFocus();
          editText.setSelection(editText.getText().length());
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

  /**
   * Normalizes the query before loading. It hides every filter panel, optionally puts keyWords in
   * the box, then reads the box into name, and a blank box takes the hint. If the text equals the
   * search_toy string, a random hotSearchList entry replaces it; with no hot terms, the box is
   * cleared and an error toast stops the search. Otherwise the query is logged, moved to the front
   * of the history, and the results reload.
   */
  @Override public void search(String keyWords) {
    clearQueryStayAgeRange();
    if (filterMixViewLayout.getVisibility() == View.VISIBLE
        || ageRangeGridViewLayout.getVisibility() == View.VISIBLE
        || brandGridViewLayout.getVisibility() == View.VISIBLE
        || filterListViewLayout.getVisibility() == View.VISIBLE) {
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
    name = ViewUtil.getTextViewText(parent, R.id.content);
    if (name == null || TextUtils.isEmpty(name.trim())) {
      editText.setText(editText.getHint());
      editText.setSelection(editText.getText().length());
    }
    // name is read again because copying the hint may have changed the box since the first read.
    name = ViewUtil.getTextViewText(parent, R.id.content);
    if (ResUtil.getString(R.string.search_toy).equals(name)) {
      if (hotSearchList != null && hotSearchList.size() > 0) {
        // Example: with three hot terms, nextInt(3) picks index 0, 1 or 2, and that term becomes
        // both the box text and name.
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
    Analytics.onEvent(getActivity(), "search_result_click_search_input",
        new StrPair("query", name));
    saveHistory(name);
    refreshHistory();
    onRefresh();
    // Dropping focus fires the focus listener, which hides the history list and the keyboard.
    editText.clearFocus();
  }

  /**
   * The history list is hidden whenever the failure view or the results take over the screen.
   */
  @Override protected void showLoadFailed(boolean isEmpty) {
    super.showLoadFailed(isEmpty);
    ViewUtil.goneView(searchHistoryLayout, false);
  }

  @Override protected void showListView() {
    super.showListView();
    ViewUtil.goneView(searchHistoryLayout, false);
  }

  /**
   * Reads the comma-separated history and keeps at most HISTORY_COUNT items. split drops trailing
   * empty strings, so "a,b," gives two entries, while an empty preference gives a single empty
   * string. The adapter is only created here if initAutoComplete has not made it yet; otherwise
   * its list is replaced.
   */
  private void refreshHistory() {
    String[] hisArrays = sp.getString("history", "").split(",");
    if (hisArrays.length < 10) {
      count = hisArrays.length;
    } else {
      count = HISTORY_COUNT;
    }
    List<String> history = new ArrayList<>();
    history.addAll(Arrays.asList(hisArrays).subList(0, count));
    if (adapter == null) {
      adapter = new SearchAdapter(this, history, hotSearchList);
    }
    adapter.updateList(history);
  }

  /**
   * Builds the adapter from the same capped history and wires the list, focus, text and Enter-key
   * listeners. It uses editText, so onActivityCreated calls it after setSearchToolBar.
   */
  private void initAutoComplete() {
    String[] hisArrays = sp.getString("history", "").split(",");
    if (hisArrays.length < 10) {
      count = hisArrays.length;
    } else {
      count = HISTORY_COUNT;
    }
    List<String> history = new ArrayList<>();
    history.addAll(Arrays.asList(hisArrays).subList(0, count));
    adapter = new SearchAdapter(this, history, hotSearchList);
    if (listview == null || searchHistoryLayout == null) {
      listview = (ListView) parent.findViewById(R.id.search_list);
      searchHistoryLayout = parent.findViewById(R.id.search_history);
    }
    listview.setAdapter(adapter);
    listview.setOnItemClickListener(listener);

    editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override public void onFocusChange(View view, boolean hasFocus) {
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
      // On every text change, the clear button shows only for non-empty text, history is reloaded,
      // and the adapter and item listener are reattached, keeping the history list visible while
      // typing.
      @Override public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        if (charSequence.length() > 0) {
          ViewUtil.showView(clear, false);
        } else {
          ViewUtil.goneView(clear, false);
        }
        refreshHistory();
        ViewUtil.showView(searchHistoryLayout, false);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(listener);
      }

      @Override public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        adapter.notifyDataSetChanged();
      }

      @Override public void afterTextChanged(Editable editable) {
        adapter.notifyDataSetChanged();
      }
    });

    editText.setOnKeyListener(new View.OnKeyListener() {
      @Override public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Only the release of Enter triggers a search, so one press runs one search; returning
        // false leaves the event to the EditText.
        if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP) {
          search("");
        }
        return false;
      }
    });
  }

  //状态保存搜索历史
  private void saveHistory(String keyWord) {
    // Keeps the newest keyword first with no duplicates. wrappedHistory adds a leading comma, so
    // every stored entry, including the first, sits between commas. Example: with history "a,b,c,"
    // and keyword b, ",b," is found at index 2 of ",a,b,c,", which is where b starts in the
    // unwrapped string; deleting 2 to 4 removes "b,", and inserting at the front gives "b,a,c,".
    if (keyWord == null || keyWord.equals("")) {
      return;
    }
    String longHistory = sp.getString(HISTORY, "");
    String wrappedHistory = "," + longHistory;
    if (!wrappedHistory.contains("," + keyWord + ",")) {
      StringBuilder sb = new StringBuilder(longHistory);
      sb.insert(0, keyWord + ",");
      sp.put(HISTORY, sb.toString());
    } else {
      StringBuilder sb = new StringBuilder(longHistory);
      int start = wrappedHistory.indexOf("," + keyWord + ",");
      sb.delete(start, start + keyWord.length() + 1);
      sb.insert(0, keyWord + ",");
      sp.put(HISTORY, sb.toString());
    }
  }

  /**
   * setSearchToolBar must run before initAutoComplete and the hint and focus calls, since it
   * assigns editText.
   */
  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    getActivity().getWindow()
        .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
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
    ViewUtil.setChildOnClickListener(parent,
        new int[] { R.id.input_view, R.id.clear, R.id.toolbar_search, R.id.search_left }, this);
  }

  /**
   * Always consumes the back press. An open local cart is closed first; otherwise the screen ends
   * with RESULT_OK and newToyList under "toys".
   */
  @Override public boolean onBackPressed() {
    KeyBoardUtil.hideSoftInput(editText);
    if (localCartLayout.getVisibility() == View.VISIBLE) {
      hideLocalCart();
    } else {
      Intent intent = new Intent();
      intent.putParcelableArrayListExtra("toys", newToyList);
      finish(Activity.RESULT_OK, intent);
    }
    return true;
  }

  /**
   * Ties history visibility to whether the keyboard is shown; it does nothing until initView has
   * found searchHistoryLayout.
   */
  @Override
  public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    if(searchHistoryLayout != null){
      if(KeyBoardUtil.isKeyBoardShow(getActivity())){
        searchHistoryLayout.setVisibility(View.VISIBLE);
      }else{
        searchHistoryLayout.setVisibility(View.GONE);
      }
    }

  }
}
