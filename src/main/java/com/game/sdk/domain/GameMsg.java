/*
 * Reads code and msg from an answer and url and is_have_msg from its data object; without a data
 * object both keep their empty strings.
 */
package com.game.sdk.domain;

import org.json.JSONObject;

/**
 * 浮点消息
 */
public class GameMsg {
	public int code;
	public String msg, url = "", isHaveMsg = "";

	public void parseJsonToStr(JSONObject jo) {
		code = jo.optInt("code");
		msg = jo.optString("msg");
		JSONObject data = jo.optJSONObject("data");
		if (data != null) {
			url = data.optString("url");
			isHaveMsg = data.optString("is_have_msg");
		}
	}
}
