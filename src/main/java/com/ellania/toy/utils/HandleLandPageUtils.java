/*
 * Turns a navigation request into a screen launch. There are two entry points: handleLandPage
 * takes a numeric landing-page type plus an id and web/share fields, and handleWebForward takes a
 * URI with the "toysuperman" scheme. Both follow the same pattern: check login (and, for URIs,
 * network) first, then build one Intent and start it from the caller's Activity. Most screens are
 * fragments wrapped by ReusingActivityHelper, given arguments in a Bundle, while top-level tabs go
 * to MainActivity with an integer "code" extra. Customer service in both entry points goes through
 * customerServer, which logs analytics and may ask for permissions before opening the chat.
 */
package com.ellania.toy.utils;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.ellania.toy.R;
import com.ellania.toy.activity.MainActivity;
import com.ellania.toy.enumHome.LandPageType;
import com.ellania.toy.fragment.BalanceDetail;
import com.ellania.toy.fragment.BalanceOption;
import com.ellania.toy.fragment.Chat;
import com.ellania.toy.fragment.CouponList;
import com.ellania.toy.fragment.Deposit;
import com.ellania.toy.fragment.DepositCharge;
import com.ellania.toy.fragment.DepositWithdraw;
import com.ellania.toy.fragment.GroupDetail;
import com.ellania.toy.fragment.GroupList;
import com.ellania.toy.fragment.GroupOrderDetail;
import com.ellania.toy.fragment.HotToyList;
import com.ellania.toy.fragment.Invitation;
import com.ellania.toy.fragment.Login;
import com.ellania.toy.fragment.Notify;
import com.ellania.toy.fragment.OptionalToyList;
import com.ellania.toy.fragment.OrderDetail;
import com.ellania.toy.fragment.PreferentialToyList;
import com.ellania.toy.fragment.RobCouponListFragment;
import com.ellania.toy.fragment.ShoppingCart;
import com.ellania.toy.fragment.SuiteDetail;
import com.ellania.toy.fragment.SuiteList;
import com.ellania.toy.fragment.ToyDetail;
import com.ellania.toy.fragment.VipOrderDetail;
import com.ellania.toy.fragment.WantList;
import com.ellania.toy.helper.ChatHelper;
import com.ellania.toy.helper.ShareHelper;
import com.ellania.toy.reuse.ReusingActivityHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state; every method is static and acts only through the Activity passed in, so each
 * call is independent and must run where startActivity is allowed, normally the main thread.
 */
public class HandleLandPageUtils {

	/**
	 * @param baseActivity 上下文
	 * @param landingPageName 着陆页类型
	 * @param landingPageSid 着陆页id
	 * @param webPageTitle 网页标题
	 * @param webPageUrl 网页url
	 * @param WebViewShareTitle 着陆页分享的标题
	 * @param WebViewShareContent 着陆页分享的内容
	 * @param webViewSharePicUrl 着陆页分享的图片路径
	 * @param WebViewTargetPageUrl 着陆页分享的地址
	 * @param adId 广告id
	 */
	public static void handleLandPage(Activity baseActivity, int landingPageName,
			String landingPageSid, String webPageTitle, String webPageUrl, String WebViewShareTitle,
			String WebViewShareContent, String webViewSharePicUrl, String WebViewTargetPageUrl,
			long adId) {
		// A null or empty id becomes "0" so the later String.valueOf and Long parsing always see a
		// number; for example, a TOY_DETAIL banner with no sid opens ToyDetail with id 0L.
		if(TextUtils.isEmpty(landingPageSid)){
			landingPageSid = "0";
		}
		// If the integer matches no LandPageType, the lookup gives null and the whole method does
		// nothing, so an unknown type never reaches the default branch below.
		LandPageType landPageType = LandPageType.getLandPageType(landingPageName);
		if(landPageType != null){
			// Login gate, run before the dispatch switch: the listed types need a signed-in user.
			// It has no default, so every other type falls straight through to the second switch.
			switch(landPageType){
			case ORDER_LIST:
			case ORDER_DETAIL:
			case MESSAGE_CENTER:
			case MEMBER_ORDER_DETAIL:
			case CART:
			case COUPON_CODE:
			case COUPON_LIST:
			case WANT_LIST:
			case USER_CHARGE:
			case USER_REDEEM:
			case BALANCE_DETIAL:
			case DEPOSIT_DETAIL:
			case DEOISIT_CHARGE:
			case DEPOSIT_WITHDRAW:
			case GROUP_ORDER_DETAIL:
			case GROUP_ORDER_LIST:
				// When logged out, only the Login screen is started and the method returns. The
				// requested page is not opened afterwards, and the caller gets no signal that it
				// was skipped.
				if (! UserUtil.getLoginStatus()) {
					// 未登录，跳转到登录界面
					Intent intent = ReusingActivityHelper.builder(baseActivity). //
							setFragment(Login.class, null). //
							build();
					baseActivity.startActivity(intent);
					return;
				}
				// A logged-in user reaches this break and continues into the dispatch switch with
				// the same landPageType.
				break;
			}
			// Dispatch switch: exactly one branch builds and starts one Intent. Variables declared
			// in an earlier case (bundle, intent, TabIntent) are reused in later cases because a
			// switch shares one scope.
			switch(landPageType){	
			case ORDER_LIST:
				// CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and removes any
				// activities above it, so the "code" extra arrives through onNewIntent instead of
				// stacking a new MainActivity; NEW_TASK also lets this start outside an existing
				// task.
				Intent TabIntent = new Intent(baseActivity, MainActivity.class).setFlags(//
						Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				TabIntent.putExtra("code", 1939);
				baseActivity.startActivity(TabIntent);//
				break;
			case ORDER_DETAIL:
				// The id travels as a String under "orderId", with a fixed "from" value of 1919.
				// MEMBER_ORDER_DETAIL builds the same two keys for VipOrderDetail.
				Bundle bundle = new Bundle();
				bundle.putString("orderId", String.valueOf(landingPageSid));
				bundle.putInt("from", 1919);
				// ReusingActivityHelper's builder wraps the fragment class and its argument Bundle
				// into an Intent; a null Bundle, as in the cases below, means the fragment gets no
				// arguments.
				Intent intent = ReusingActivityHelper.builder(baseActivity). //
						setFragment(OrderDetail.class, bundle). //
						build();
				baseActivity.startActivity(intent);
				break;
			case MESSAGE_CENTER:
				intent = ReusingActivityHelper.builder(baseActivity). //
						setFragment(Notify.class, null). //
						build();
				baseActivity.startActivity(intent);
				break;
			case MEMBER_ORDER_DETAIL:
				bundle = new Bundle();
				bundle.putString("orderId", String.valueOf(landingPageSid));
				bundle.putInt("from", 1919);
				intent = ReusingActivityHelper.builder(baseActivity). //
						setFragment(VipOrderDetail.class, bundle). //
						build();
				baseActivity.startActivity(intent);
				break;
			case CART:
				intent = ReusingActivityHelper.builder(baseActivity). //
						setFragment(ShoppingCart.class, null). //
						build();
				baseActivity.startActivity(intent);
				break;
			case COUPON_CODE:
				intent = ReusingActivityHelper.builder(baseActivity). //
						setFragment(Invitation.class, null). //
						build();
				baseActivity.startActivity(intent);
				break;
			case COUPON_LIST:
				intent = ReusingActivityHelper.builder(baseActivity). //
						setFragment(CouponList.class, null). //
						build();
				baseActivity.startActivity(intent);
				break;
			case WANT_LIST: 
				intent = ReusingActivityHelper.builder(baseActivity). //
						setFragment(WantList.class, null). //
						build();
				baseActivity.startActivity(intent);
				break;
			case USER_CHARGE:
				bundle = new Bundle();
				// USER_CHARGE and USER_REDEEM both open BalanceOption; the only difference is this
				// true flag, which USER_REDEEM leaves out by passing a null Bundle.
				bundle.putBoolean("order_pay_open_balance_charge", true);
				intent = ReusingActivityHelper.builder(baseActivity). //
						setFragment(BalanceOption.class, bundle). //
						build();
				baseActivity.startActivity(intent);
				break;
			case USER_REDEEM: 
				intent = ReusingActivityHelper.builder(baseActivity). //
						setFragment(BalanceOption.class, null). //
						build();
				baseActivity.startActivity(intent);
				break;
			case BALANCE_DETIAL:
				intent = ReusingActivityHelper.builder(baseActivity). //
						setFragment(BalanceDetail.class, null). //
						build();
				baseActivity.startActivity(intent);
				break;	
			case DEPOSIT_DETAIL:
				intent = ReusingActivityHelper.builder(baseActivity). //
						setFragment(Deposit.class, null). //
						build();
				baseActivity.startActivity(intent);
				break;
			case DEOISIT_CHARGE: 
				intent = ReusingActivityHelper.builder(baseActivity). //
						setFragment(DepositCharge.class, null). //
						build();
				baseActivity.startActivity(intent);
				break;	
			case DEPOSIT_WITHDRAW:
				intent = ReusingActivityHelper.builder(baseActivity). //
						setFragment(DepositWithdraw.class, null). //
						build();
				baseActivity.startActivity(intent);
				break;
			case GROUP_ORDER_DETAIL :
				// The sid goes under "mbOrderId", while "orderId" and "groupId" are set to empty
				// strings rather than left out, and sharing is turned off with
				// groupShowShare=false.
				bundle = new Bundle();
				bundle.putString("mbOrderId", String.valueOf(landingPageSid));
				bundle.putString("orderId", "");
				bundle.putString("groupId", "");
				bundle.putBoolean("groupShowShare",false);
				intent = ReusingActivityHelper.builder(baseActivity). //
						setFragment(GroupOrderDetail.class, bundle). //
						build();
				baseActivity.startActivity(intent);
				break;
			case GROUP_ORDER_LIST :
				Intent TabIntent2 = new Intent(baseActivity, MainActivity.class).setFlags(//
						Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				TabIntent2.putExtra("code", 1940);
				baseActivity.startActivity(TabIntent2);//
				break;
			// HOMEPAGE sends code 1914, the same intent the default branch builds for types that
			// have no case of their own.
			case HOMEPAGE:
				Intent TabIntent4 = new Intent(baseActivity, MainActivity.class).setFlags(//
						Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				TabIntent4.putExtra("code", 1914);
				baseActivity.startActivity(TabIntent4);
				break;
			case SUITE_DETAIL:
				bundle = new Bundle();
				// Long.parseLong throws NumberFormatException for a non-numeric sid such as "abc".
				// An empty sid cannot reach here because it was replaced with "0" above.
				bundle.putLong("id", Long.parseLong(landingPageSid));
				intent = ReusingActivityHelper.builder(baseActivity). //
						setFragment(SuiteDetail.class, bundle). //
						build();
				baseActivity.startActivity(intent);
				break;
			case TOY_DETAIL:
				bundle = new Bundle();
				// Long.valueOf parses the same way as parseLong in SUITE_DETAIL and then boxes the
				// result, which putLong unboxes again.
				bundle.putLong("id", Long.valueOf(landingPageSid));
				intent = ReusingActivityHelper.builder(baseActivity). //
						setFragment(ToyDetail.class, bundle). //
						build();
				baseActivity.startActivity(intent);
				break;
			case WEB_PAGE_URL:
				// Four outcomes come from two checks. A missing title falls back to the
				// R.string.sys_activity text. A non-empty share title picks openWeb4Banner, which
				// also takes the target URL, share text, picture and adId; otherwise plain openWeb
				// gets only a title and URL.
				if (TextUtils.isEmpty(webPageTitle)) {
					if (! TextUtils.isEmpty(WebViewShareTitle)) {
						// 带转发功能
						NavHelper.openWeb4Banner(baseActivity,//
								ResUtil.getString(R.string.sys_activity), //
								webPageUrl,//
								WebViewTargetPageUrl, WebViewShareTitle, webViewSharePicUrl, WebViewShareContent, adId);
					} else {
						// 不带转发功能
						NavHelper.openWeb(baseActivity,//
								ResUtil.getString(R.string.sys_activity), //
								webPageUrl);
					}
				} else {
					// The same share-title test as the branch above, but here the caller's
					// webPageTitle is shown instead of the resource string.
					if (! TextUtils.isEmpty(WebViewShareTitle)) {
						// 带转发功能
						NavHelper.openWeb4Banner(baseActivity, //
								webPageTitle, webPageUrl,//
								WebViewTargetPageUrl, WebViewShareTitle, webViewSharePicUrl, WebViewShareContent, adId);
					} else {
						// 不带转发功能
						NavHelper.openWeb(baseActivity, //
								webPageTitle, webPageUrl);
					}
				}
				break;
			case OPEN_BROWSER:
				// This hands the URL to whatever external app handles ACTION_VIEW. Uri.parse does
				// not validate the URL, and startActivity throws ActivityNotFoundException when no
				// app can handle it.
				Intent TabIntent6 = new Intent(Intent.ACTION_VIEW, Uri.parse(webPageUrl));
				baseActivity.startActivity(TabIntent6);   
				break;
			case OPTIONAL_TOYS:
				// OPTIONAL_TOYS passes id 0 with a fixed title under "id"/"title". NEW_TOYS below
				// opens the same OptionalToyList but uses the "toySortTypeId"/"toySortTypeName"
				// keys instead, so the fragment receives different arguments; both set scene 101.
				bundle = new Bundle();
				bundle.putLong("id", 0);
				bundle.putString("title","全部年龄");
				bundle.putInt("scene",101);
				intent = ReusingActivityHelper.builder(baseActivity). //
						setFragment(OptionalToyList.class, bundle). //
						build();
				baseActivity.startActivity(intent);
				break;	
			case MEMBER:
				TabIntent = new Intent(baseActivity, MainActivity.class).setFlags(//
						Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				TabIntent.putExtra("code", 1925);
				baseActivity.startActivity(TabIntent);//
				break;	
			case HOT_TOYS:
				intent = ReusingActivityHelper.builder(baseActivity). //
						setFragment(HotToyList.class, null). //
						build();
				baseActivity.startActivity(intent);
				break;	
			case NEW_TOYS:
				bundle = new Bundle();
				bundle.putLong("toySortTypeId", 2);
				bundle.putString("toySortTypeName","最新上架");
				bundle.putInt("scene",101);
				intent = ReusingActivityHelper.builder(baseActivity). //
						setFragment(OptionalToyList.class, bundle). //
						build();
				baseActivity.startActivity(intent);
				break;
			case SPECIAL_TOYS:
				intent = ReusingActivityHelper.builder(baseActivity). //
						setFragment(PreferentialToyList.class, null). //
						build();
				baseActivity.startActivity(intent);
				break;	
			case SUITES:
				intent = ReusingActivityHelper.builder(baseActivity).
						setFragment(SuiteList.class, null).
						build();
				baseActivity.startActivity(intent);
				break;
			// Only webPageTitle and webPageUrl are forwarded here; the sid and all share fields
			// are ignored for this type.
			case BUSINESS_OPTIONAL:
				NavHelper.openWebPartyPage(baseActivity, 
						// 页面标题
						webPageTitle, 
						// 页面链接
						webPageUrl);
				break;
			// Not login-gated here; customerServer opens the chat whatever the login state.
			case CUSTOMER_SERVICE:
				customerServer(baseActivity);
				break;
			case GROUP_LIST :
				intent = ReusingActivityHelper.builder(baseActivity). //
						setFragment(GroupList.class, null). //
						build();
				baseActivity.startActivity(intent);
				break;
			// GROUP_DETAIL_GROUP and GROUP_DETAIL_ORDER open the same GroupDetail fragment and
			// differ only in the key, "groupId" or "orderId", under which the sid is stored.
			case GROUP_DETAIL_GROUP :
				bundle = new Bundle();
				bundle.putString("groupId", String.valueOf(landingPageSid));
				intent = ReusingActivityHelper.builder(baseActivity). //
						setFragment(GroupDetail.class, bundle). //
						build();
				baseActivity.startActivity(intent);
				break;
			case GROUP_DETAIL_ORDER :
				bundle = new Bundle();
				bundle.putString("orderId", String.valueOf(landingPageSid));
				intent = ReusingActivityHelper.builder(baseActivity). //
						setFragment(GroupDetail.class, bundle). //
						build();
				baseActivity.startActivity(intent);
				break;
				// 抢券活动
			case ROB_COUPON_LIST:
				intent = ReusingActivityHelper.builder(baseActivity).
						setFragment(RobCouponListFragment.class, null).
						build();
				baseActivity.startActivity(intent);
				break;
			// Reached by any LandPageType that has no case of its own; it shows MainActivity with
			// code 1914, exactly like HOMEPAGE.
			default:
				intent = new Intent(baseActivity, MainActivity.class).setFlags(//
						Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("code", 1914);
				baseActivity.startActivity(intent);
			}
		}
	}

	/**
	 * Shared by both entry points. It logs an entry event, may request runtime permissions, logs a
	 * failure event if no chat conversation exists yet, and always ends by opening the Chat
	 * fragment.
	 */
	private static void customerServer(Activity baseActivity) {
		// Runtime permissions only exist from API 23 (Android 6.0); on older versions, permissions
		// granted at install time make this check unnecessary.
		if (Build.VERSION.SDK_INT >= 23) {
			int write_permission_check = baseActivity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			int read_phone_state_permission_check = baseActivity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
			// The request is made when either of the two checked permissions is denied.
			// requestPermissions is asynchronous, with the answer arriving in the Activity's
			// onRequestPermissionsResult under request code 2, so the Chat screen below opens
			// before the user responds.
			if(write_permission_check != PERMISSION_GRANTED || read_phone_state_permission_check != PERMISSION_GRANTED){
				String permids [] = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
				baseActivity.requestPermissions(permids, 2);
			}
		}
		// "custom_service_enter" is logged on every call, while "click_customer_service_fail" is
		// added only when ChatHelper.conversation is still null. The chat screen is opened in both
		// cases.
		Analytics.onEvent(baseActivity, "custom_service_enter");
		// 直接打开对话框
		if (ChatHelper.conversation == null) {
			// 获取客服对话 ID 失败
			Analytics.onEvent(baseActivity, "click_customer_service_fail");
		}

		Intent intent = ReusingActivityHelper.builder(baseActivity). //
				setFragment(Chat.class, null). //
				build();
		baseActivity.startActivity(intent);
	}


	/**
	 * Returns false only when the URI scheme is not "toysuperman", leaving the caller free to
	 * handle the link itself. Every path under that scheme returns true, including offline toasts,
	 * login redirects and unknown paths.
	 */
	public static boolean handleWebForward(Activity activity, Uri uri) {
		Intent intent;
		Bundle bundle;
		// The literal comes first in the comparison's receiver position only after getScheme; a
		// URI without a scheme gives null here.
		if (uri.getScheme().equals("toysuperman")) {
			switch (uri.getPath()) {
			case "/orderlist": //订单列表
				// Most paths start with this offline guard: it shows a toast and returns true, so
				// the link counts as handled while nothing opens. "/coupon/acts", "/webpage",
				// "/browserpage", "/groups", "/customerservice" and the default branch skip it.
				if (! SystemUtil.isNetworkAvailable()) {
					ToastUtil.toast(ResUtil.getString(R.string.no_network));
					return true;
				}
				Intent TabIntent = new Intent(activity, MainActivity.class).setFlags(//
						Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// The URI route sends code 1912, which is not the 1939 that handleLandPage sends
				// for ORDER_LIST. This route also has no login check.
				TabIntent.putExtra("code", 1912);
				activity.startActivity(TabIntent);//
				break;

			case "/msgcenter": //消息中心
				if (! SystemUtil.isNetworkAvailable()) {
					ToastUtil.toast(ResUtil.getString(R.string.no_network));
					return true;
				}
				// Here login is checked with an if/else rather than an early return; either way
				// exactly one screen, Notify or Login, is started.
				if (UserUtil.getLoginStatus()) {
					intent = ReusingActivityHelper.builder(activity). //
							setFragment(Notify.class, null). //
							build();
					activity.startActivity(intent);
				} else {
					// 未登录，跳转到登录界面
					intent = ReusingActivityHelper.builder(activity). //
							setFragment(Login.class, null). //
							build();
					activity.startActivity(intent);
				}
				break;

			case "/member": //会员
				if (! SystemUtil.isNetworkAvailable()) {
					ToastUtil.toast(ResUtil.getString(R.string.no_network));
					return true;
				}
				intent = new Intent(activity, MainActivity.class).setFlags(//
						Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("code", 1925);
				activity.startActivity(intent);
				break;

			case "/hottoys": //热销玩具
				if (! SystemUtil.isNetworkAvailable()) {
					ToastUtil.toast(ResUtil.getString(R.string.no_network));
					return true;
				}
				intent = ReusingActivityHelper.builder(activity). //
						setFragment(HotToyList.class, null). //
						build();
				activity.startActivity(intent);
				break;	
			case "/newtoys": //最新上架
				if (! SystemUtil.isNetworkAvailable()) {
					ToastUtil.toast(ResUtil.getString(R.string.no_network));
					return true;
				}
				bundle = new Bundle();
				// Missing query parameters come back as null. Long.valueOf(null) or a non-numeric
				// qId throws NumberFormatException, while a missing qTitle is simply stored as
				// null.
				bundle.putLong("toySortTypeId", Long.valueOf(uri.getQueryParameter("qId")));
				bundle.putString("toySortTypeName",uri.getQueryParameter("qTitle"));
				bundle.putInt("scene",101);
				intent = ReusingActivityHelper.builder(activity). //
						setFragment(OptionalToyList.class, bundle). //
						build();
				activity.startActivity(intent);
				break;
			case "/specialtoys": //特惠商品
				if (! SystemUtil.isNetworkAvailable()) {
					ToastUtil.toast(ResUtil.getString(R.string.no_network));
					return true;
				}
				intent = ReusingActivityHelper.builder(activity). //
						setFragment(PreferentialToyList.class, null). //
						build();
				activity.startActivity(intent);
				break;	
			case "/toydetail"://玩具详情
				if (! SystemUtil.isNetworkAvailable()) {
					ToastUtil.toast(ResUtil.getString(R.string.no_network));
					return true;
				}
				bundle = new Bundle();
				// Same parsing rule as "/newtoys": "id" must be present and numeric, otherwise
				// NumberFormatException is thrown before any screen opens.
				bundle.putLong("id", Long.valueOf(uri.getQueryParameter("id")));
				intent = ReusingActivityHelper.builder(activity). //
						setFragment(ToyDetail.class, bundle). //
						build();
				activity.startActivity(intent);
				break;
			case "/suites": //超值组合
				if (! SystemUtil.isNetworkAvailable()) {
					ToastUtil.toast(ResUtil.getString(R.string.no_network));
					return true;
				}
				intent = ReusingActivityHelper.builder(activity).
						setFragment(SuiteList.class, null).
						build();
				activity.startActivity(intent);
				break;
			case "/suitdetail": //超值组合详情
				if (! SystemUtil.isNetworkAvailable()) {
					ToastUtil.toast(ResUtil.getString(R.string.no_network));
					return true;
				}
				bundle = new Bundle();
				bundle.putLong("id", Long.valueOf(uri.getQueryParameter("id")));
				intent = ReusingActivityHelper.builder(activity). //
						setFragment(SuiteDetail.class, bundle). //
						build();
				activity.startActivity(intent);
				break;
			// Builds the same fixed arguments as OPTIONAL_TOYS in handleLandPage (id 0, the fixed
			// title, scene 101); only this path calls the two-argument ToastUtil.toast with the
			// activity.
			case "/agerange": //全部年龄
				if (! SystemUtil.isNetworkAvailable()) {
					ToastUtil.toast(activity,ResUtil.getString(R.string.no_network));
					return true;
				}
				bundle = new Bundle();
				bundle.putLong("id", 0);
				bundle.putString("title","全部年龄");
				bundle.putInt("scene",101);
				intent = ReusingActivityHelper.builder(activity).
						setFragment(OptionalToyList.class, bundle).
						build();
				activity.startActivity(intent);
				break;
			case "/optional": //优选玩具列表
				if (! SystemUtil.isNetworkAvailable()) {
					ToastUtil.toast(ResUtil.getString(R.string.no_network));
					return true;
				}
				bundle = new Bundle();
				// Unlike "/agerange", the id and title come from the query, so
				// "/optional?id=5&title=x" gives id 5L and title "x"; the same
				// NumberFormatException rule applies to id.
				bundle.putLong("id", Long.valueOf(uri.getQueryParameter("id")));
				bundle.putString("title",uri.getQueryParameter("title"));
				bundle.putInt("scene",101);
				intent = ReusingActivityHelper.builder(activity). //
						setFragment(OptionalToyList.class, bundle). //
						build();
				activity.startActivity(intent);
				break;
				// 购物车
			case "/cart":
				if (! SystemUtil.isNetworkAvailable()) {
					ToastUtil.toast(ResUtil.getString(R.string.no_network));
					return true;
				}
				intent = ReusingActivityHelper.builder(activity). //
						setFragment(ShoppingCart.class, null). //
						build();
				activity.startActivity(intent);
				break;
			case "/couponcode":// 邀请码输入
				if (! SystemUtil.isNetworkAvailable()) {
					ToastUtil.toast(ResUtil.getString(R.string.no_network));
					return true;
				}
				if (UserUtil.getLoginStatus()) {
					intent = ReusingActivityHelper.builder(activity). //
							setFragment(Invitation.class, null). //
							build();
					activity.startActivity(intent);
				} else {
					// 未登录，跳转到登录界面
					intent = ReusingActivityHelper.builder(activity). //
							setFragment(Login.class, null). //
							build();
					activity.startActivity(intent);
				}
				break;
			case "/couponlist":
				if (! SystemUtil.isNetworkAvailable()) {
					ToastUtil.toast(ResUtil.getString(R.string.no_network));
					return true;
				}
				if (UserUtil.getLoginStatus()) {
					intent = ReusingActivityHelper.builder(activity). //
							setFragment(CouponList.class, null). //
							build();
					activity.startActivity(intent);
				} else {
					// 未登录，跳转到登录界面
					intent = ReusingActivityHelper.builder(activity). //
							setFragment(Login.class, null). //
							build();
					activity.startActivity(intent);
				}
				break;
			// Opens the coupon-activity list with no network or login check.
			case "/coupon/acts": //抢券活动
				intent = ReusingActivityHelper.builder(activity).
						setFragment(RobCouponListFragment.class, null).
						build();
				activity.startActivity(intent);
				break;
			case "/share":
				if (! SystemUtil.isNetworkAvailable()) {
					ToastUtil.toast(ResUtil.getString(R.string.no_network));
					return true;
				}
				// Any of these four query parameters may be null when absent, and each is passed
				// to ShareHelper as is.
				String title = uri.getQueryParameter("title");
				String img = uri.getQueryParameter("image");
				String body = uri.getQueryParameter("content");
				String url = uri.getQueryParameter("url");
				List<String> urls = new ArrayList<>();
				// The image URL becomes a one-element list, so a missing "image" parameter yields
				// a list holding a single null rather than an empty list.
				urls.add(img);
				ShareHelper shareMeHelper = new ShareHelper(//
						activity, //
						false, //
						body, title, //
						url, //
						urls//
						);
				// 显示分享界面
				shareMeHelper.invite2Share(activity.getWindow().getDecorView().getRootView());
				// Returns directly instead of breaking; the share UI is shown on the current
				// window's root view and no new Activity is started.
				return true;
			case "/wantlist": //想要
				if (! SystemUtil.isNetworkAvailable()) {
					ToastUtil.toast(ResUtil.getString(R.string.no_network));
					return true;
				}
				// Early-return login gate: a logged-out user gets Login and the WantList screen is
				// never built. "/grouporders" and the two group-detail paths use the same pattern.
				if (! UserUtil.getLoginStatus()) {
					// 未登录，跳转到登录界面
					intent = ReusingActivityHelper.builder(activity). //
							setFragment(Login.class, null). //
							build();
					activity.startActivity(intent);
					return true;
				}
				intent = ReusingActivityHelper.builder(activity). //
						setFragment(WantList.class, null). //
						build();
				activity.startActivity(intent);
				break;
			// Title and URL come straight from the query with no network or login check, and
			// either may be null.
			case "/webpage": //跳转第三方页
				NavHelper.openWeb(activity,//
						uri.getQueryParameter("title"), //
						uri.getQueryParameter("url"));
				break;
			case "/browserpage": //跳转第三方页
				// Uri.parse(null) throws, so a "/browserpage" link without a "url" parameter fails
				// here; with one, the URL goes to an external ACTION_VIEW handler as in
				// OPEN_BROWSER.
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.getQueryParameter("url")));
				activity.startActivity(intent);   
				break;
			case "/grouporders": //拼团订单列表
				if (! SystemUtil.isNetworkAvailable()) {
					ToastUtil.toast(ResUtil.getString(R.string.no_network));
					return true;
				}
				if (! UserUtil.getLoginStatus()) {
					// 未登录，跳转到登录界面
					intent = ReusingActivityHelper.builder(activity). //
							setFragment(Login.class, null). //
							build();
					activity.startActivity(intent);
					return true;
				}
				// Same code 1940 as GROUP_ORDER_LIST in handleLandPage, so both entry points land
				// on the same MainActivity state.
				Intent TabIntent2 = new Intent(activity, MainActivity.class).setFlags(//
						Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				TabIntent2.putExtra("code", 1940);
				activity.startActivity(TabIntent2);//
				break;
				//拼团列表
			case "/groups" :
				// The group list needs neither network nor login on this path.
				intent = ReusingActivityHelper.builder(activity). //
						setFragment(GroupList.class, null). //
						build();
				activity.startActivity(intent);
				break;
				//拼团详情（按团id）
			case "/groupdetailg" :
				if (! SystemUtil.isNetworkAvailable()) {
					ToastUtil.toast(ResUtil.getString(R.string.no_network));
					return true;
				}
				if (! UserUtil.getLoginStatus()) {
					// 未登录，跳转到登录界面
					intent = ReusingActivityHelper.builder(activity). //
							setFragment(Login.class, null). //
							build();
					activity.startActivity(intent);
					return true;
				}
				bundle = new Bundle();
				// The id is stored as a raw string without parsing, so a missing id puts null
				// under "groupId" instead of throwing.
				bundle.putString("groupId", uri.getQueryParameter("id"));
				intent = ReusingActivityHelper.builder(activity). //
						setFragment(GroupDetail.class, bundle). //
						build();
				activity.startActivity(intent);
				break;
				//拼团详情（按订单id）
			case "/groupdetailo" :
				if (! SystemUtil.isNetworkAvailable()) {
					ToastUtil.toast(ResUtil.getString(R.string.no_network));
					return true;
				}
				if (! UserUtil.getLoginStatus()) {
					// 未登录，跳转到登录界面
					intent = ReusingActivityHelper.builder(activity). //
							setFragment(Login.class, null). //
							build();
					activity.startActivity(intent);
					return true;
				}
				bundle = new Bundle();
				// The order id is stored unparsed like "/groupdetailg", with showOpengRroupBtn set
				// to false; the "/groupdetailg" path leaves that key unset.
				bundle.putString("orderId", uri.getQueryParameter("id"));
				bundle.putBoolean("showOpengRroupBtn",false);
				intent = ReusingActivityHelper.builder(activity). //
						setFragment(GroupDetail.class, bundle). //
						build();
				activity.startActivity(intent);
				break;
				//   客服
			case "/customerservice":
				customerServer(activity);
				break;
			// Any unrecognised path under the scheme falls back to MainActivity with code 1914 and
			// still counts as handled.
			default:
				Intent TabIntent6 = new Intent(activity, MainActivity.class).setFlags(//
						Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				TabIntent6.putExtra("code", 1914);
				activity.startActivity(TabIntent6);
				break;
			}
			// Every branch that breaks ends here, so all handled paths report true.
			return true;
		}
		// Reached only for other schemes; this code starts nothing in that case.
		return false;
	}
}
