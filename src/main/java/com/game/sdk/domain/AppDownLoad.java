/*
 * Holds an update-check reply that is parsed in two steps. parseCommonJsonToStr reads the outer
 * code, data and msg, and then parseJsonToStr treats data as a JSON array and reads version fields
 * from its first element. Null keys become defaults. A JSONException is printed, and any field not
 * yet reached keeps its earlier value.
 */
package com.game.sdk.domain;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDownLoad {
	public int code = 7723;
	public String data;
	public String msg;
	public String versionName, versionId, urlStr, size, isLast, agent, description, is_update;

	public void parseCommonJsonToStr(JSONObject jo) {
		try {
			// All three reads share one try, so if code is not an int, data and msg stay null.
			code = jo.isNull("code") ? 0 : jo.getInt("code");
			data = jo.isNull("data") ? "" : jo.getString("data");
			msg = jo.isNull("msg") ? "" : jo.getString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void parseJsonToStr() {
		// Does nothing unless parseCommonJsonToStr has already stored a non-empty data string.
		if (this.data == null || this.data.length() == 0)
			return;
		try {
			// Only the first element is read. An empty array throws, which is caught, and every
			// version field stays null.
			JSONObject jo = new JSONArray(this.data).getJSONObject(0);
			versionName = jo.isNull("version_name") ? "" : jo
					.getString("version_name");
			versionId = jo.isNull("version") ? "" : jo.getString("version");
			urlStr = jo.isNull("url") ? "" : jo.getString("url");
			size = jo.isNull("size") ? "" : jo.getString("size");
			// Unlike the other fields, a null is_last defaults to "0".
			isLast = jo.isNull("is_last") ? "0" : jo.getString("is_last");
			agent = jo.isNull("agent") ? "" : jo.getString("agent");
			description = jo.isNull("description") ? "" : jo.getString("description");
			is_update = jo.isNull("is_update") ? "" : jo.getString("is_update");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
	}

	@Override
	public String toString() {
		// is_update is left out of this text.
		return "AppDownLoad [code=" + code + ", data=" + data + ", msg=" + msg
				+ ", versionName=" + versionName + ", versionId=" + versionId
				+ ", urlStr=" + urlStr + ", size=" + size + ", isLast="
				+ isLast + ", agent=" + agent + ", description=" + description
				+ "]";
	}

	
	

}
