/*
 * Holds the current user for the whole process in one instance, made on first use. The Context
 * argument is not used.
 */
package com.game.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.game.sdk.domain.UserInfo;

/**
 * 当前用户
 */
public class UserManager {
	private static UserManager instance;
	private UserInfo userInfo;

	public static synchronized UserManager getInstance(Context context) {
		if (instance == null) {
			instance = new UserManager();
		}
		return instance;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * 只有登录成功（服务器给了sign）的用户才算已登录
	 */
	public boolean checkLogin() {
		// A user set without a sign, as before the server answers a login, still counts as logged
		// out.
		return userInfo != null && !TextUtils.isEmpty(userInfo.sign);
	}
}
