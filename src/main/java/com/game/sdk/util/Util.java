/*
 * Static helpers for manifest settings, device identity, the user agent, toasts and the network
 * check. getGameAndAppId reads manifest values through metaData and writes them into static fields
 * of TTWAppService.
 */
package com.game.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.game.sdk.TTWAppService;

public class Util {

	/**
	 * 游戏在AndroidManifest.xml的application里用meta-data给出的设置
	 */
	static Bundle metaData(Context context) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			// A missing meta-data block and an unknown package both give an empty Bundle, so
			// callers never get null.
			return metaData == null ? new Bundle() : metaData;
		} catch (PackageManager.NameNotFoundException e) {
			return new Bundle();
		}
	}

	/**
	 * 读取游戏和应用ID、渠道
	 */
	public static void getGameAndAppId(Context context) {
		Bundle metaData = metaData(context);
		// String.valueOf turns a missing key into the text "null" rather than a null reference,
		// and turns a number into its digits.
		TTWAppService.appid = String.valueOf(metaData.get("TTW_APPID"));
		TTWAppService.gameid = String.valueOf(metaData.get("TTW_GAMEID"));
		TTWAppService.agentid = String.valueOf(metaData.get("TTW_AGENT"));
	}

	/**
	 * 手机给出IMEI时用IMEI，否则用ANDROID_ID
	 */
	public static String getDeviceId(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch (SecurityException e) {
			// Reading the IMEI without the phone permission throws SecurityException. It is logged
			// here, and the ANDROID_ID fallback below is used.
			Logger.msg("imei: " + e);
		}
		if (TextUtils.isEmpty(imei)) {
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return imei;
	}

	public static String getUserUa(Context context) {
		// Returns the runtime's http.agent system property; the context is not used.
		return System.getProperty("http.agent");
	}

	public static void shortToastShow(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static boolean isNetWorkConneted(Context context) {
		return NetworkImpl.isNetWorkConneted(context);
	}
}
