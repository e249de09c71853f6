/*
 * Keeps the signed-in user's state as key-value entries in the USER_PREF store through Pref:
 * phone, login, member and completeness flags, profile fields, the session cookie and one-time UI
 * flags. login sets up push, saves the phone and marks the user logged in. logout, only when
 * logged in, optionally wipes the store, restarts MainActivity and then clears the login flag. The
 * cookie helpers carry a server's Set-Cookie value into later request headers as Cookie, and
 * UserMemberInfo holds member details in a static field outside the store.
 */
package com.ellania.toy.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ellania.toy.activity.MainActivity;
import com.ellania.toy.application.App;
import com.ellania.toy.model.MemberInfo;
import com.ellania.toy.push.BaiduPushHelper;

import java.util.Map;

public class UserUtil {
	public static final String USER_PREF = "user_pref";
	private static final String HAS_IN_BALACNE = "isFirstInBalacne";
	private static final String IS_LOGIN = "isLogin";
	private static final String IS_COMPLETE = "isComplete";
	private static final String IS_MEMBER = "isMember";
	private static final String PHONE_NUM = "phone_num";
	/**
	 * Also serves as the store key under which the saved cookie value is kept.
	 */
	public static final String SET_COOKIE = "Set-Cookie";
	public static final String COOKIE = "Cookie";
	private static final String USER_ID = "user_id";
	private static final String IS_ORDER_PAY_MENGBAN_HAD_SHOW = "isOrderPayMengBanHadShow";

	/**
	 * 保存手机号
	 */
	public static void saveUserPhone(String pn) {
		Pref.get(USER_PREF).put(PHONE_NUM, pn);
	}

	/**
	 * 获取用户的手机号，可能为空
	 */
	public static String getUserPhone() {
		return Pref.get(USER_PREF).getString(PHONE_NUM, null);
	}

	public static void setMember(boolean isMember) {
		Pref.get(USER_PREF).put(IS_MEMBER, isMember);
	}

	public static boolean isMember() {
		return Pref.get(USER_PREF).getBoolean(IS_MEMBER, false);
	}

	/**
	 * Mark whether the user profile is complete
	 */
	public static void setComplete(boolean isComplete) {
		Pref.get(USER_PREF).put(IS_COMPLETE, isComplete);
	}

	public static boolean isComplete() {
		return Pref.get(USER_PREF).getBoolean(IS_COMPLETE, false);
	}

	/**
	 * The keys "name", "avatar", "redeemDes", "chargeDes" and "userId" are written together by
	 * saveProfile; each getter returns an empty string until then.
	 */
	public static String getUserNickName() {
		return Pref.get(USER_PREF).getString("name", "");
	}

	public static String getRedeemDes() {
		return Pref.get(USER_PREF).getString("redeemDes", "");
	}

	public static String getChargeDes() {
		return Pref.get(USER_PREF).getString("chargeDes", "");
	}

	public static String getUserAvatar() {
		return Pref.get(USER_PREF).getString("avatar", "");
	}

	/**
	 * 获取存放在本地的用户ID
	 */
	public static String getUserId() {
		return Pref.get(USER_PREF).getString("userId", "");
	}

	public static void saveProfile(String nickName, String avatarUrl,
			String redeemDes, String chargeDes, String uid) {
		Pref pref = Pref.get(USER_PREF);
		pref.put("name", nickName);
		pref.put("avatar", avatarUrl);
		pref.put("redeemDes", redeemDes);
		pref.put("chargeDes", chargeDes);
		pref.put("userId", uid);
	}

	/**
	 * Only the value found under exactly "Set-Cookie" is kept; a null map or a missing or empty
	 * value leaves the stored cookie unchanged.
	 */
	public static void saveCookie(Map<String, String> header) {
		if (header != null) {
			String cookie = header.get(UserUtil.SET_COOKIE);
			if (!TextUtils.isEmpty(cookie)) {
				Pref.get(USER_PREF).put(UserUtil.SET_COOKIE, cookie);
			}
		}
	}

	/**
	 * 从配置文件里面取得对应的COOKIE
	 */
	public static String getCookie() {
		return Pref.get(USER_PREF).getString(UserUtil.SET_COOKIE, "");
	}
	
	/**
	 * Adds the stored cookie to the outgoing header map under "Cookie", replacing any value
	 * already there; with nothing stored the map is left alone.
	 */
	public static void setCookie(Map<String, String> header) {
		if (header != null) {
			String lcookie = Pref.get(USER_PREF).getString(UserUtil.SET_COOKIE,
					null);
			if (!TextUtils.isEmpty(lcookie)) {
				header.put(COOKIE, lcookie);
			}
		}
	}

	/**
	 * 登录：初始化推送，保存手机号并标记为已登录
	 */
	public static void login(String phone) {
		BaiduPushHelper.setup(App.get());
		saveUserPhone(phone);
		setLoginStatus(true);
	}

	public static void logout(Context act, boolean clearData) {
		// Does nothing when not logged in, so repeated calls start MainActivity only once until
		// the next login.
		if (getLoginStatus()) {
			if (clearData) {
				// Clears the whole USER_PREF store, including phone, profile and cookie; the login
				// flag is written back as false afterwards.
				clearData();
			}
			if (act == null) {
				act = App.get();
			}
			// FLAG_ACTIVITY_NEW_TASK lets this start from the application context when no activity
			// is given; CLEAR_TOP with SINGLE_TOP hands the intent to an existing MainActivity
			// instead of stacking a new one.
			Intent start = new Intent(act, MainActivity.class);
			start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			start.putExtra("code", 1901);
			act.startActivity(start);
			setLoginStatus(false);
		}
	}

	public static void clearData() {
		Pref.get(USER_PREF).clear();
	}

	public static void setLoginStatus(boolean ls) {
		Pref.get(USER_PREF).put(IS_LOGIN, ls);
	}

	/**
	 * 获取登录的状态
	 * 
	 * @return true-已经登录
	 */
	public static boolean getLoginStatus() {
		return Pref.get(USER_PREF).getBoolean(IS_LOGIN, false);
	}

	/**
	 * Has slide in to balance page one time is true
	 */
	public static boolean getHasInBalance() {
		return Pref.get(USER_PREF).getBoolean(HAS_IN_BALACNE, false);
	}

	/**
	 * Set the user had slide to Balance page
	 */
	public static void setHasInBalacne() {
		Pref.get(USER_PREF).put(HAS_IN_BALACNE, true);
	}

	public static boolean isOrderPayMengBanHadShow() {
		// Unlike the other flags here, this one goes through Pref.get() with no store name rather
		// than USER_PREF.
		return Pref.get().getBoolean(IS_ORDER_PAY_MENGBAN_HAD_SHOW, false);
	}

	public static void setOrderPayMengbanHadShow() {
		Pref.get().put(IS_ORDER_PAY_MENGBAN_HAD_SHOW, true);
	}

	public static class UserMemberInfo {
		/**
		 * Lives only in memory, so it is lost when the process ends, and clearData does not reset
		 * it; call clear for that.
		 */
		private static MemberInfo sMemberInfo;

		private UserMemberInfo() {
		}

		public static void clear() {
			sMemberInfo = null;
		}

		public static void setMemberInfo(MemberInfo memberInfo) {
			sMemberInfo = memberInfo;
		}

		public static MemberInfo getMemberInfo() {
			return sMemberInfo;
		}
	}
}
