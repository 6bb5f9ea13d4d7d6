/*
 * Talks to the account server. Every public method posts a JSON body to the address read from the
 * manifest meta-data key TTW_SERVER, followed by /sdk/ and the method name. Answers pass through a
 * ladder of helpers: request returns the raw text, result parses it into a ResultCode, data keeps
 * the data text only when code is 1, and list turns that text into a typed list with Gson. Each
 * layer returns null on its own failure, so callers only have to test for null. Some methods also
 * write results into TTWAppService's static fields.
 */
package com.game.sdk.util;

import android.content.Context;

import com.game.sdk.TTWAppService;
import com.game.sdk.domain.AnnouncementType;
import com.game.sdk.domain.AppDownLoad;
import com.game.sdk.domain.ChannelMessage;
import com.game.sdk.domain.Kaifu;
import com.game.sdk.domain.Libao;
import com.game.sdk.domain.ResultCode;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号服务器接口：每个请求以JSON发往 服务器地址/sdk/方法名，应答为 {code, msg, data}
 */
public class GetDataImpl {
	private static GetDataImpl instance;
	/**
	 * Read once; the singleton keeps the first context's server address for the life of the
	 * process.
	 */
	private final String server;

	private GetDataImpl(Context context) {
		// If the key is absent this becomes the text "null", and every request then fails to open
		// and returns null.
		server = String.valueOf(Util.metaData(context).get("TTW_SERVER"));
	}

	public static synchronized GetDataImpl getInstance(Context context) {
		if (instance == null) {
			instance = new GetDataImpl(context);
		}
		return instance;
	}

	/**
	 * 发送请求，返回应答原文；网络出错时为null
	 */
	private String request(String method, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(server + "/sdk/" + method).openConnection();
			// Ten seconds each to connect and to read, so one call can block its thread for about
			// twenty seconds.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			try (OutputStream out = conn.getOutputStream()) {
				// The body is encoded as UTF-8 to match the charset named in the header.
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
			// getInputStream throws for HTTP error statuses, which lands in the catch and returns
			// null, as a network error does.
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				// Copies 4 KB at a time until end of stream and decodes only at the end, so
				// multi-byte characters split across chunks stay intact.
				for (int n; (n = in.read(b)) > 0;) {
					buf.write(b, 0, n);
				}
				return buf.toString("UTF-8");
			}
		} catch (IOException e) {
			Logger.msg(method + ": " + e);
			return null;
		} finally {
			// Runs on success too, so every call releases its connection.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 应答解析为ResultCode；无应答或应答不是JSON时为null
	 */
	private ResultCode result(String method, String body) {
		String answer = request(method, body);
		if (answer == null) {
			return null;
		}
		try {
			ResultCode rc = new ResultCode();
			// The answer must be a JSON object; anything else is logged and gives null.
			rc.parseJsonToStr(new JSONObject(answer));
			return rc;
		} catch (JSONException e) {
			Logger.msg(method + ": " + e);
			return null;
		}
	}

	/**
	 * code为1时的data，否则为null
	 */
	private String data(String method, String body) {
		ResultCode rc = result(method, body);
		// Any code but 1 gives null, exactly as a network failure does, so callers of data never
		// see the server's msg.
		return rc != null && rc.code == 1 ? rc.data : null;
	}

	private <T> List<T> list(String method, String body, Type type) {
		String data = data(method, body);
		// Gson parses data text such as [{...},{...}] into the given list type; a null data skips
		// parsing and returns null.
		return data == null ? null : new Gson().<List<T>>fromJson(data, type);
	}

	/**
	 * Takes alternating keys and values, so json("a", x, "b", y) gives {"a":x,"b":y}; a null value
	 * leaves its key out, and the argument count must be even.
	 */
	private String json(Object... keyValues) {
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < keyValues.length; i += 2) {
				json.put((String) keyValues[i], keyValues[i + 1]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public String sdkPing() {
		// Returns the raw answer unparsed, so the caller gets whatever text the server sent, or
		// null.
		return request("sdkPing", json("a", TTWAppService.appid, "b", TTWAppService.gameid));
	}

	/**
	 * Writes the static service fields only when the call succeeds; on any failure they keep their
	 * old values.
	 */
	public void getTelAndQQ() {
		String data = data("getTelAndQQ", json("a", TTWAppService.appid, "b", TTWAppService.gameid));
		if (data != null) {
			try {
				JSONObject jo = new JSONObject(data);
				TTWAppService.service_qq = jo.optString("qq");
				TTWAppService.service_tel = jo.optString("tel");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public AppDownLoad appUpdateVersion(String json) {
		// Calls request directly, so AppDownLoad parses the whole answer, code included, on its
		// own.
		String answer = request("appUpdateVersion", json);
		if (answer == null) {
			return null;
		}
		try {
			AppDownLoad appDownLoad = new AppDownLoad();
			appDownLoad.parseCommonJsonToStr(new JSONObject(answer));
			appDownLoad.parseJsonToStr();
			return appDownLoad;
		} catch (JSONException e) {
			return null;
		}
	}

	public String getGameMsg(String appid, String username, String gameid) {
		// Raw answer, unparsed, with the three arguments under keys a, b and c.
		return request("getGameMsg", json("a", appid, "b", username, "c", gameid));
	}

	public ResultCode loginOut(String json) {
		return result("loginOut", json);
	}

	public String isRealName(String json) {
		return data("isRealName", json);
	}

	public AnnouncementType getGameAnnouncement(String json) {
		String data = data("getGameAnnouncement", json);
		if (data == null) {
			return null;
		}
		try {
			JSONObject jo = new JSONObject(data);
			AnnouncementType at = new AnnouncementType();
			// Each list is kept as JSON text for later parsing; a missing or null key gives null.
			at.official = jo.isNull("official") ? null : jo.get("official").toString();
			at.person = jo.isNull("person") ? null : jo.get("person").toString();
			at.multigame = jo.isNull("multigame") ? null : jo.get("multigame").toString();
			at.game = jo.isNull("game") ? null : jo.get("game").toString();
			return at;
		} catch (JSONException e) {
			return null;
		}
	}

	public String getGameAccelerator(String json) {
		return data("getGameAccelerator", json);
	}

	public List<ChannelMessage> getChannelMsg(String gameid) {
		// Builds its own body from gameid, whereas the other list methods take a prebuilt body.
		return list("getChannelMsg", json("a", gameid), new TypeToken<List<ChannelMessage>>() {
		}.getType());
	}

	/**
	 * 奇币余额，并更新每元兑换的奇币数；请求失败时余额不变
	 */
	public int getTTB(String json) {
		String data = data("getTTB", json);
		if (data != null) {
			try {
				JSONObject jo = new JSONObject(data);
				// rate is stored before ttb is read, so an answer with rate but no ttb still
				// changes the rate and then falls back to the stored balance; the returned balance
				// is never written to TTWAppService.ttb here.
				TTWAppService.ttbrate = jo.getInt("rate");
				return jo.getInt("ttb");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return TTWAppService.ttb;
	}

	public List<Kaifu> getGameKaifu(String json) {
		return list("getGameKaifu", json, new TypeToken<List<Kaifu>>() {
		}.getType());
	}

	public List<Libao> getGameLibao(String json) {
		return list("getGameLibao", json, new TypeToken<List<Libao>>() {
		}.getType());
	}

	public String searchLoginUserinfoByImel(String appid, String oldimeil, String imeil) {
		return request("searchLoginUserinfoByImel", json("a", appid, "b", oldimeil, "c", imeil));
	}

	public ResultCode oldLogin(String json) {
		return result("oldLogin", json);
	}

	public ResultCode permitLogin(String json) {
		return result("permitLogin", json);
	}

	public ResultCode getIdentification(String json) {
		return result("getIdentification", json);
	}

	public ResultCode getPermitUserName(String json) {
		return result("getPermitUserName", json);
	}

	public ResultCode permitRegister(String json) {
		return result("permitRegister", json);
	}

	public ResultCode registerSDK(String json) {
		return result("registerSDK", json);
	}

	public ResultCode permitMobileBind(String json) {
		return result("permitMobileBind", json);
	}

	/**
	 * 下单，返回应答的data：支付宝的签名参数、威富通的token、页面支付的地址或奇币订单号；失败时为null
	 */
	public String newPayOrder(String key, int money, String username, String roleid, String roleName,
			String serverid, String serverName, String gameid, String orderID, String imeil, String appid,
			String agentid, String productname, String productdesc, String attach, String fcallbackurl) {
		// The keys here are full words, unlike the one-letter keys of the other bodies, and money
		// goes as a number.
		return data("newPayOrder", json("key", key, "money", money, "username", username, "roleid", roleid,
				"rolename", roleName, "serverid", serverid, "servername", serverName, "gameid", gameid,
				"orderid", orderID, "imeil", imeil, "appid", appid, "agentid", agentid, "productname",
				productname, "productdesc", productdesc, "attach", attach, "fcallbackurl", fcallbackurl));
	}
}
