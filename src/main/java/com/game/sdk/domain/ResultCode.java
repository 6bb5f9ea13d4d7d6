/*
 * Parses a server answer into code, msg and the data text, and when data is an object also lifts
 * the session fields out of it.
 */
package com.game.sdk.domain;

import org.json.JSONObject;

/**
 * 服务器应答：code、msg、data，登录类应答的data带会话信息
 */
public class ResultCode {
	public int code;
	public String msg, data;
	public String username, sign, mobile;
	public long logintime;
	public int uid;

	public void parseJsonToStr(JSONObject jo) {
		code = jo.optInt("code");
		msg = jo.optString("msg");
		// Keeps data as text whatever its JSON type, so an array or object can be parsed again
		// later; a missing or null data becomes an empty string.
		data = jo.isNull("data") ? "" : jo.opt("data").toString();
		JSONObject session = jo.optJSONObject("data");
		if (session != null) {
			// Absent session strings stay null rather than empty because of the null fallback,
			// while the numbers default to 0.
			username = session.optString("username", null);
			sign = session.optString("sign", null);
			mobile = session.optString("mobile", null);
			logintime = session.optLong("logintime");
			uid = session.optInt("uid");
		}
	}
}
