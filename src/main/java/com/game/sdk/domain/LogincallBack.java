/*
 * Username, sign and login time handed to loginSuccess after login.
 */
package com.game.sdk.domain;

/**
 * 登录成功时回调给游戏的信息
 */
public class LogincallBack {
	public String username, sign;
	public long logintime;
}
