/*
 * Lets the user redeem a coupon code and shows the coupon rules fetched from the server. initView
 * builds the screen and immediately calls initIntro, which switches between the exchange layout
 * and an empty/retry view depending on the response; tapping the retry image runs initIntro again.
 * submit validates the typed code, checks connectivity and sends it through the same lazily
 * created CouponApi, closing the screen with RESULT_OK on success. onDestroyView cancels the API's
 * outstanding requests so their callbacks do not reach views that are gone.
 */
package com.ellania.toy.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.Request;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.ellania.toy.R;
import com.ellania.toy.consts.Consts;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.helper.GsonHelper;
import com.ellania.toy.netapi.CouponApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.NavHelper;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.SystemUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.ViewUtil;

import java.util.List;

/**
 * 兑换优惠券
 */
public class ExchangeCoupon extends BaseFragment {
  private View parent;
  /**
   * Created on first use by initIntro or submit and shared by both, so onDestroyView can cancel
   * the requests issued through it.
   */
  private CouponApi couponApi;
  private EditText inputView;
  private View empty;

  @Override
  public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    parent = inflater.inflate(R.layout.exchange_coupon, container, false);
    ViewUtil.setChildOnClickListener(parent, new int[] { R.id.submit, R.id.more_intro }, this);
    inputView = (EditText) parent.findViewById(R.id.input_view);
    empty = parent.findViewById(R.id.empty);
    initIntro();
    return parent;
  }

  /**
   * Shows the loading animation first; the success path hides it again directly, and failure or
   * error hides it through showLoadFailed.
   */
  private void initIntro() {
    showLoadingAnimation();
    if (couponApi == null) couponApi = new CouponApi();
    couponApi.intro(new ToyNetResponseListener() {
      @Override public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
        super.onRequestSucceed(request, data);
        // Expects data.data to be an object holding a couponIntro array; each entry is followed by
        // Consts.Text.newline, so entries A and B give A, newline, B, newline.
        JsonArray jsonArray = data.data.getAsJsonObject().get("couponIntro").getAsJsonArray();
        List<String> couponIntros = GsonHelper.fromJson(jsonArray, new TypeToken<List<String>>() {
        }.getType());
        StringBuilder builder = new StringBuilder();
        for (String intro : couponIntros) {
          builder.append(intro);
          builder.append(Consts.Text.newline);
        }
        String content = builder.toString();
        ViewUtil.setTextView(parent, R.id.coupon_intro, content);
        // Reveals the exchange form and hides the empty view, undoing what showLoadFailed set
        // after an earlier failed attempt.
        ViewUtil.showView(parent.findViewById(R.id.exchange_layout), false);
        ViewUtil.goneView(empty, false);
        hiddenLoadingAnimation();
      }

      @Override
      public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
        super.onRequestFailed(request, data);
        showLoadFailed();
      }

      @Override public void onError(Request<ToyResponse> request, DescribableException error) {
        super.onError(request, error);
        showLoadFailed();
      }
    });
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.submit:
        Analytics.onEvent(getActivity(), "coupon_exchange_click_exchange");
        submit();
        break;
      case R.id.more_intro:
        // The rules are a web page, so they are only opened with a connection; otherwise a
        // no-network toast is shown.
        if (SystemUtil.isNetworkAvailable()) {
          Analytics.onEvent(getActivity(), "coupon_exchange_click_rules");
          NavHelper.openWeb(getActivity(), ResUtil.getString(R.string.coupon_intro),
              "https://www.rental.example/faq/coupon-guide.html");
        } else {
          ToastUtil.toast(getActivity(), ResUtil.getString(R.string.no_network));
        }
        break;
      case R.id.right:
        Analytics.onEvent(getActivity(), "coupon_exchange_click_share");
        startActivity(ReusingActivityHelper.builder(this)
            .setFragment(Invitation.class, null)
            .build());
        break;
      default:
        super.onClick(v);
        break;
    }
  }

  /**
   * The emptiness check uses the trimmed text, but the untrimmed key is what gets sent. Only
   * success is handled here; failures fall to the default handling of ToyNetResponseListener.
   */
  private void submit() {
    String key = inputView.getText().toString();
    if (TextUtils.isEmpty(key.trim())) {
      ToastUtil.toastError(this, R.string.empty_coupon);
    } else {
      ViewUtil.hideKeyboard(inputView);
      if (!SystemUtil.isNetworkAvailable()) {
        ToastUtil.toastError(this, R.string.no_network);
        return;
      }
      if (couponApi == null) {
        couponApi = new CouponApi();
      }
      couponApi.exchange(key, new ToyNetResponseListener() {
        @Override public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
          super.onRequestSucceed(request, data);
          ToastUtil.toast(getActivity(), R.string.exchange_success);
          // Closes the screen with RESULT_OK so the caller can tell that the redemption went
          // through.
          finish(Activity.RESULT_OK);
        }
      });
    }
  }

  /**
   * Turns the empty view into a retry control: its image becomes the no-network icon, and a tap
   * reloads the intro.
   */
  private void showLoadFailed() {
    ImageView emptyImage = (ImageView) empty.findViewById(R.id.empty_image);
    emptyImage.setImageResource(R.mipmap.without_wifi);
    emptyImage.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        initIntro();
      }
    });
    hiddenLoadingAnimation();
    ViewUtil.goneView(parent.findViewById(R.id.exchange_layout), false);
    ViewUtil.showView(empty, false);
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setToolbar(ResUtil.getString(R.string.exchange_coupon), R.drawable.back, 0, 0, R.string.invitation);
  }

  /**
   * Cancels pending CouponApi requests before the views are destroyed, so intro callbacks do not
   * update a layout that is gone.
   */
  @Override public void onDestroyView() {
    if (couponApi != null) {
      couponApi.cancelAll();
    }
    super.onDestroyView();
  }
}
