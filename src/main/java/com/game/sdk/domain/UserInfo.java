/*
 * Account and device fields, turned into the one-letter keyed JSON bodies the server reads for
 * login-type requests and for logout.
 */
package com.game.sdk.domain;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	public String username, password, userType, imeil, deviceinfo, agent, appid, gameid;
	public String phone, identification, registerType, authkey, sign;
	public int device, uid;
	public long loginTime;

	/**
	 * 登录、注册、绑定请求的参数
	 */
	public JSONObject buildJson() {
		// org.json's put with a null value removes the key, so unset string fields are left out of
		// the body.
		JSONObject json = new JSONObject();
		try {
			json.put("a", username);
			json.put("b", password);
			json.put("c", userType);
			json.put("d", imeil);
			json.put("e", deviceinfo);
			json.put("f", agent);
			json.put("g", appid);
			json.put("h", gameid);
			json.put("i", phone);
			json.put("j", identification);
			// uid and device are ints, so they are always present, as 0 when never set.
			json.put("k", uid);
			json.put("l", registerType);
			json.put("n", authkey);
			json.put("o", device);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 注销请求的参数
	 */
	public JSONObject outInfoToJson() {
		JSONObject json = new JSONObject();
		try {
			// The logout body sends sign under p, a key the login body does not use.
			json.put("a", username);
			json.put("k", uid);
			json.put("p", sign);
			json.put("g", appid);
			json.put("h", gameid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
