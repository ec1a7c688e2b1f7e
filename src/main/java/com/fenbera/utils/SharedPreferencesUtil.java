/*
 * Static access to one private preferences file named "config". It reaches that file through the
 * context stored by BaseApplication, so it works only after the application's onCreate has run.
 * Values are read and written as strings, and ClearUserInfoConfig removes a fixed list of login
 * keys in a single edit.
 */
package com.fenbera.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenbera.application.BaseApplication;

/**
 * 本地配置存取
 */
public class SharedPreferencesUtil {

	private static final String CONFIG = "config";

	/** 登录时保存的用户信息 */
	private static final String[] USER_INFO_KEYS = { "Id", "UserName", "UserPassward", "UserPhone", "UserReferee", "UserRegTime",
			"UserEndTime", "RemainDays", "UserXufeiMoney", "Status", "Key", "User_UserType", "User_ExtendCode",
			"User_IssuingBank", "User_CardName", "User_CardNumber", "User_PaymentMethod", "User_RealNameStatus " };

	private static SharedPreferences getPreferences() {
		return BaseApplication.getContext().getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
	}

	/**
	 * 读取配置，没有时返回 ""
	 */
	public static String GetStringConfig(String key) {
		return getPreferences().getString(key, "");
	}

	public static void SetStringConfig(String key, String value) {
		// commit writes synchronously on the calling thread; the boolean it returns is not passed
		// on.
		getPreferences().edit().putString(key, value).commit();
	}

	/**
	 * 清除登录保存的用户信息
	 */
	public static void ClearUserInfoConfig() {
		SharedPreferences.Editor editor = getPreferences().edit();
		for (String key : USER_INFO_KEYS) {
			// Removing a key that was never stored has no effect, and all the removals are applied
			// together by the single commit below.
			editor.remove(key);
		}
		editor.commit();
	}
}
