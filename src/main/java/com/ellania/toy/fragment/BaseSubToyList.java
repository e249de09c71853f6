/*
 * Shared base for toy sub-lists: builds a grid with no paging, fetches the whole toy list once
 * through the subclass's loadData(listener), and shows it or a failure view. It also keeps a cart
 * badge in sync with the server and adds toys to the cart. Server error codes on an add lead to
 * follow-up confirm dialogs. Screens opened for a result (cart, toy detail) refresh the badge when
 * they return, and analytics events are tagged by whether the instance is a HotToyList or a
 * PreferentialToyList. The single cartApi is created lazily and shared by the badge, add and
 * update calls, then cancelled in onDestroyView.
 */
package com.ellania.toy.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.android.volley.Request;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.ellania.toy.R;
import com.ellania.toy.customview.LoadMoreGridView;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.helper.GsonHelper;
import com.ellania.toy.model.CartInfo;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.model.Toy;
import com.ellania.toy.netapi.CartApi;
import com.ellania.toy.netapi.UserApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.DialogUtils;
import com.ellania.toy.utils.NumberConvertUtils;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.SystemUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.UserUtil;
import com.ellania.toy.utils.ViewUtil;

import java.util.List;

/**
 * 玩具子列表页面公用基类
 */
public abstract class BaseSubToyList extends BaseOptionalList2 {
  /**
   * Separate loading view: hidden as soon as the view is built, and hidden again after each load
   * succeeds or fails.
   */
  private View  loading;
  /**
   * Created on first use by initShoppingCart or addCard and reused, so one cancelAll in
   * onDestroyView covers every cart request made here.
   */
  private CartApi cartApi;

  @Override
  protected View inflateParent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Supplies the layout that the base class's initView inflates into parent.
    return inflater.inflate(R.layout.sub_toy_list,container,false);
  }

  @Override
  public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The base class builds parent and its shared widgets (gridView, swipeLayout, cart views),
    // which every step below relies on.
    parent = super.initView(inflater, container, savedInstanceState);

    // Paging is off because one request returns the whole list; onLoadMore is left empty for the
    // same reason.
    gridView.setCanLoadMore(false);


    loading = parent.findViewById(R.id.loading);


    ViewUtil.setChildOnClickListener(parent,
        new int[]{R.id.entranceAllToys},
        this);

    // Starts hidden; the pull-to-refresh indicator and showLoadingAnimation report progress
    // instead.
    ViewUtil.goneView(loading,false);

    setShopCartView();

    // A fetch starts on each view creation, not only when the user pulls to refresh.
    onRefresh();
    return parent;
  }

  @Override
  protected void initShoppingCart(){
    // Logged-out users get no request, so the badge keeps whatever state it already had.
    if (UserUtil.getLoginStatus()) {
      if (cartApi == null) {
        cartApi = new CartApi();
      }
      cartApi.list(new ToyNetResponseListener(){
        @Override
        public void onRequestSucceed(Request<ToyResponse> request, ToyResponse response) {
          super.onRequestSucceed(request, response);
          CartInfo cartInfo = GsonHelper.fromJson(response.data, CartInfo.class);
          // The badge shows only for a positive count; zero or below hides it.
          if(cartInfo.rentTotalCount>0){
            ViewUtil.showView(toysCountView,false);
            // The ternary's type is Object, so String.valueOf prints either the label or the
            // number: 150 gives "99+", 7 gives "7".
            toysCountView.setText(String.valueOf(cartInfo.rentTotalCount>99?"99+":cartInfo.rentTotalCount));
          }else{
            ViewUtil.goneView(toysCountView,false);
          }

        }
      });
    }
  }


  @Override
  public void onRefresh() {
    // Without a network, the refresh spinner must be stopped here, because no callback will come
    // back to stop it.
    if(SystemUtil.isNetworkAvailable()){
      loadData();
    }else{
      ToastUtil.toastError(this, R.string.no_network);
      swipeLayout.setRefreshing(false);

    }
  }

  @Override
  public void onLoadMore() {
  }

  /**
   * Subclasses send their own list request and must report back through this listener, which
   * expects data.toys to be a JSON array.
   */
  protected abstract void loadData(ToyNetResponseListener toyNetResponseListener);

  private void loadData() {
    showLoadingAnimation();
    loadData(new ToyNetResponseListener() {
      @Override
      public void onRequestSucceed(Request<ToyResponse> request, ToyResponse response) {
        super.onRequestSucceed(request, response);
        // Parsing expects data to be an object holding a "toys" array; any other shape throws
        // here.
        JsonArray jsonArray = response.data.getAsJsonObject().getAsJsonArray("toys").getAsJsonArray();
        toys = GsonHelper.<List<Toy>>fromJson(jsonArray, new TypeToken<List<Toy>>() {
        }.getType());
        // The adapter is updated only when the parsed list has items; an empty result leaves the
        // grid's earlier contents in place.
        if(toys.size()!= 0 && !toys.isEmpty() && toys!= null){
          optionalToyAdapter.updateToys(toys);

        }

        // Resizes the grid to fit every row, since it sits inside another scroll container.
        ViewUtil.setGridViewHeightBasedOnChildren(gridView,1,10);
        swipeLayout.setRefreshing(false);

        // Posted to the view's queue so the scroll-to-top and hiding of the loading view run after
        // the layout pass caused by the resize.
        gridView.post(new Runnable() {
                        @Override
                        public void run() {
                          gridView.setSelection(0);
                          ViewUtil.goneView(loading,false);
                        }
        });

        hiddenLoadingAnimation();

        // An empty success calls showLoadFailed(true), while failures and errors below call it
        // with false, so the base class can tell an empty list from a failed request.
        if(toys == null || toys.isEmpty()){
          showLoadFailed(true);
        }else{
          showListView();
        }

      }

      @Override
      public void onRequestFailed(Request<ToyResponse> request, ToyResponse response) {
        super.onRequestFailed(request, response);
        hiddenLoadingAnimation();
        swipeLayout.setRefreshing(false);
        showLoadFailed(false);

        ViewUtil.goneView(loading,false);
      }

      @Override
      public void onError(Request<ToyResponse> request, DescribableException error) {
        super.onError(request, error);
        hiddenLoadingAnimation();
        swipeLayout.setRefreshing(false);
        showLoadFailed(false);
        ViewUtil.goneView(loading,false);
      }
    });
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()){
      case R.id.entranceAllToys:
        // Only the two known subclasses send analytics; any other subclass opens the full list
        // without logging.
        if(this instanceof HotToyList){
          Analytics.onEvent(this.getActivity(), "hot_toy_list_click_all_toy");
        }else if(this instanceof PreferentialToyList){
          Analytics.onEvent(this.getActivity(), "spec_offer_toy_list_click_all_toy");
        }
        Bundle bundle = new Bundle();
        // Scene 101 tells OptionalToyList which context it was opened from.
        bundle.putInt("scene", 101);

        Intent intent = ReusingActivityHelper.builder(BaseSubToyList.this).setFragment(OptionalToyList.class, bundle).build();
        startActivity(intent);
        break;
      default:
        super.onClick(v);
        break;
    }

  }

  private void setShopCartView() {
    gridView.setCustomOnScrollListener(new LoadMoreGridView.LoadMoreGridViewOnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // A fling fades the cart button and badge to 10% opacity so they don't hide items; every
        // other state brings them back to full opacity.
        switch(scrollState){
          case SCROLL_STATE_FLING:
            shoppingCartView.setAlpha(0.1f);
            toysCountView.setAlpha(0.1f);
            break;
          case SCROLL_STATE_IDLE:
          case SCROLL_STATE_TOUCH_SCROLL:
          default:
            shoppingCartView.setAlpha(1f);
            toysCountView.setAlpha(1f);
            break;
        }

      }

      @Override
      public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

      }
    });

  }

  @Override
  protected void openShoppingCart() {
    if(this instanceof HotToyList){
      // The event carries how many toys are loaded, with 0 when none have been parsed yet.
      Analytics.onEvent(this.getActivity(), "hot_toy_list_click_cart", new StrPair("toy_number", toys == null ? 0 : toys.size()));
    }else if(this instanceof PreferentialToyList){
      Analytics.onEvent(this.getActivity(), "spec_offer_toy_list_click_cart", new StrPair("toy_number", toys == null ? 0 : toys.size()));
    }
    // Request code 1934 is matched in onActivityResult, where RESULT_OK closes this screen as
    // well.
    startActivityForResult(ReusingActivityHelper.builder(BaseSubToyList.this).setFragment(ShoppingCart.class, null).build(), 1934);

  }
  @Override
  protected void addCartWithAnimation(Toy toy, final BaseOptionalList2.OnAddCartListener onAddCartListener){
    // onPreAddCart comes before the network check, so every path ends in exactly one success or
    // failure callback.
    onAddCartListener.onPreAddCart();
    if(!SystemUtil.isNetworkAvailable()){
      ToastUtil.toastError(getContext(),R.string.no_network);
      onAddCartListener.onAddCartFailed();
    }else{
      addCard(toy,onAddCartListener);
    }
  }

  /**
   * Adds one toy. Failure codes 128, 138 and 173 each open a dialog with a follow-up action, and
   * any other code only reports the failure.
   */
  private void addCard(final Toy toy, final BaseOptionalList2.OnAddCartListener onAddCartListener){
    if(cartApi==null){
      cartApi = new CartApi();
    }
    cartApi.add(toy.toyId,new ToyNetResponseListener() {
      @Override
      public void onRequestSucceed(Request<ToyResponse> request, ToyResponse response) {
        super.onRequestSucceed(request, response);
        onAddCartListener.onAddCartSucceed();
      }

      @Override
      public void onError(Request<ToyResponse> request, DescribableException error) {
        super.onError(request, error);
        onAddCartListener.onAddCartFailed();
      }

      @Override
      public void onRequestFailed(Request<ToyResponse> request, ToyResponse response) {
        //添加失败
        onAddCartListener.onAddCartFailed();
        switch (response.code){
          case 128:
            // Code 128: the positive button calls userApi.want for this toy with scene 101 and
            // toasts the server's message, or the error text.
            DialogUtils.ConfirmCallback callback = new DialogUtils.BaseConfirmCallback() {
              @Override
              public void onPositive(DialogInterface dialog) {
                super.onPositive(dialog);
                if(userApi==null){
                  userApi = new UserApi();
                }

                userApi.want(-1L, toy.toyId, 101, new ToyNetResponseListener() {
                  @Override
                  public void onRequestSucceed(Request<ToyResponse> request, ToyResponse response) {
                    super.onRequestSucceed(request, response);
                    ToastUtil.toast(response.msg);
                  }

                  @Override
                  public void onRequestFailed(Request<ToyResponse> request, ToyResponse response) {
                    super.onRequestFailed(request, response);
                    ToastUtil.toast(response.msg);
                  }

                  @Override
                  public void onError(Request<ToyResponse> request, DescribableException error) {
                    super.onError(request, error);
                    ToastUtil.toast(error.toString());
                  }
                });
              }

              @Override
              public void onNegative(DialogInterface dialog) {
                super.onNegative(dialog);
              }
            };
            DialogUtils.showDIYConfirm(BaseSubToyList.this.getActivity(), ResUtil.getString(R.string.title), response.msg, callback, ResUtil.getString(R.string.not_reservation), ResUtil.getString(R.string.reservation));
            break;
          case 138:
            // Code 138: continuing retries through cartApi.update with quantity 1. cartApi is
            // already set because addCard created it.
            DialogUtils.ConfirmCallback callback1 = new DialogUtils.BaseConfirmCallback() {
              @Override
              public void onPositive(DialogInterface dialog) {
                super.onPositive(dialog);
                // Starts a new pre/after cycle so the retry's result gets its own callback.
                onAddCartListener.onPreAddCart();

                cartApi.update(toy.toyId, 1, new ToyNetResponseListener() {
                  @Override
                  public void onRequestSucceed(Request<ToyResponse> request, ToyResponse response) {
                    super.onRequestSucceed(request, response);
                    onAddCartListener.onAddCartSucceed();
                  }

                  @Override
                  public void onError(Request<ToyResponse> request, DescribableException error) {
                    super.onError(request, error);
                    onAddCartListener.onAddCartFailed();
                  }

                  @Override
                  public void onRequestFailed(Request<ToyResponse> request, ToyResponse response) {
                    //更新失败
                    onAddCartListener.onAddCartFailed();
                    // The update can fail with 128, which gets the same dialog as in the add path,
                    // or with 139, which only shows the server message. Other codes get no dialog.
                    switch (response.code) {
                      case 128:
                        DialogUtils.ConfirmCallback callback = new DialogUtils.BaseConfirmCallback() {
                          @Override
                          public void onPositive(DialogInterface dialog) {
                            super.onPositive(dialog);
                            if (userApi == null) {
                              userApi = new UserApi();
                            }

                            userApi.want(-1L, toy.toyId, 101, new ToyNetResponseListener() {
                              @Override
                              public void onRequestSucceed(Request<ToyResponse> request, ToyResponse response) {
                                super.onRequestSucceed(request, response);
                                ToastUtil.toast(response.msg);
                              }

                              @Override
                              public void onRequestFailed(Request<ToyResponse> request, ToyResponse response) {
                                super.onRequestFailed(request, response);
                                ToastUtil.toast(response.msg);
                              }

                              @Override
                              public void onError(Request<ToyResponse> request, DescribableException error) {
                                super.onError(request, error);
                                ToastUtil.toast(error.toString());
                              }
                            });
                          }

                          @Override
                          public void onNegative(DialogInterface dialog) {
                            super.onNegative(dialog);
                          }
                        };
                        DialogUtils.showDIYConfirm(BaseSubToyList.this.getActivity(), ResUtil.getString(R.string.title), response.msg, callback, ResUtil.getString(R.string.not_reservation), ResUtil.getString(R.string.reservation));
                        break;
                      case 139:
                        DialogUtils.showSingleConfirm(BaseSubToyList.this.getActivity(), ResUtil.getString(R.string.title), response.msg, new DialogUtils.BaseConfirmCallback() {});
                        break;
                    }
                  }
                });
              }

              @Override
              public void onNegative(DialogInterface dialog) {
                super.onNegative(dialog);
              }
            };
            DialogUtils.showDIYConfirm(BaseSubToyList.this.getActivity(), ResUtil.getString(R.string.title), response.msg, callback1, ResUtil.getString(R.string.not_mailing), ResUtil.getString(R.string.continue_to_add));
            break;

          case 173:
            DialogUtils.ConfirmCallback callback2 = new DialogUtils.BaseConfirmCallback() {
              @Override
              public void onPositive(DialogInterface dialog) {
                super.onPositive(dialog);
                //继续添加
                onAddCartListener.onPreAddCart();
                // Retrying calls addCard again, so a repeated 173 reply shows this dialog again
                // each time.
                addCard(toy,onAddCartListener);
              }

              @Override
              public void onNegative(DialogInterface dialog) {
                super.onNegative(dialog);
              }
            };
            DialogUtils.showDIYConfirm(BaseSubToyList.this.getActivity(), ResUtil.getString(R.string.not_mailint_title), response.msg, callback2, ResUtil.getString(R.string.not_mailing), ResUtil.getString(R.string.continue_to_add));
            break;
        }
      }
    });
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    Toy toy = (Toy) adapterView.getItemAtPosition(position);
    // The flags are joined with no separator: a hot, new toy gives "hotnew", and a toy with no
    // flags gives an empty string, logged as "normal".
    String attribute = new StringBuilder().append(toy.isHot?"hot":"").append(toy.isSpecialMoney?"special_offer":"").append(toy.isLatest?"new":"").append(toy.isRecommend?"recommend":"").toString();
    if(this instanceof HotToyList){
      Analytics.onEvent(this.getActivity(), "hot_toy_list_click_toy", new StrPair("toy_name", toy.toyName),
          new StrPair("toy_price", NumberConvertUtils.formatDouble(toy.rentMoney)),
          new StrPair("toy_attribute", TextUtils.isEmpty(attribute) ? "normal" : attribute),
          new StrPair("toy_size", toy.toySize));
    }else if(this instanceof PreferentialToyList){
      Analytics.onEvent(this.getActivity(), "spec_offer_toy_list_click_toy", new StrPair("toy_name", toy.toyName),
        new StrPair("toy_price", NumberConvertUtils.formatDouble(toy.rentMoney)),
        new StrPair("toy_attribute", TextUtils.isEmpty(attribute)?"normal":attribute),
        new StrPair("toy_size", toy.toySize));
    }

    Bundle bundle = new Bundle();
    bundle.putLong("id", toy.toyId);
    // Opens the detail screen under code 1926; the badge is refreshed when it returns.
    startActivityForResult(ReusingActivityHelper.builder(this).setFragment(ToyDetail.class,bundle).build(), 1926);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      // Code 1900 isn't started from this class, but any result under it still refreshes the
      // badge.
      case 1900:
        initShoppingCart();
        break;

      case 1934:
        if (resultCode == Activity.RESULT_OK) {
          // A RESULT_OK from the cart screen closes this list and passes the same result code on.
          finish(resultCode);
        } else {
          initShoppingCart();
        }
        break;
      case 1926:
        initShoppingCart();
        break;

      default:
        super.onActivityResult(requestCode, resultCode, data);
        break;
    }
  }

  @Override
  protected void showCartInfo() {
    initShoppingCart();
  }

  @Override
  public boolean onBackPressed() {
    if(this instanceof HotToyList){
      Analytics.onEvent(this.getActivity(), "hot_toy_list_return");
    }else if(this instanceof PreferentialToyList){
      Analytics.onEvent(this.getActivity(), "spec_offer_toy_list_return");
    }
    finish();
    return true;
  }

  @Override
  public void onDestroyView() {
    if (cartApi != null) {
      // Cancels pending cart requests so their callbacks don't touch views that are being torn
      // down.
      cartApi.cancelAll();
    }
    super.onDestroyView();
  }
}
