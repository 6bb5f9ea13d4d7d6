/*
 * Holds the SDK's process-wide game, device, login, channel and balance state in static fields,
 * and as a started or bound service owns a single FloatView. Binding returns a FloatViewBinder
 * whose getService hands out this instance, so callers can then call createFloatView and
 * removeView on it. onDestroy removes the view, so the overlay does not outlive the service.
 */
package com.game.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.game.sdk.domain.ChannelMessage;
import com.game.sdk.domain.DeviceMsg;
import com.game.sdk.floatwindow.FloatView;

import java.util.List;

/**
 * SDK的服务：保存游戏和设备信息，登录后显示浮标
 */
public class TTWAppService extends Service {
	public static String appid, gameid, agentid;
	public static String sdkVersion = "3.0";
	public static String sdkVersion2 = "3.0.1";
	public static DeviceMsg dm = new DeviceMsg();
	public static boolean isLoginSuccess = false;
	public static List<ChannelMessage> channels;
	/** 奇币余额，以及每元兑换的奇币数 */
	public static int ttb, ttbrate = 1;
	public static String service_qq = "", service_tel = "";

	private FloatView floatView;

	/**
	 * Local binder: a client that binds gets this and calls getService for the running instance.
	 */
	public class FloatViewBinder extends Binder {
		public TTWAppService getService() {
			return TTWAppService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new FloatViewBinder();
	}

	public static void startService(Context context) {
		context.startService(new Intent(context, TTWAppService.class));
	}

	public static void stopService(Context context) {
		context.stopService(new Intent(context, TTWAppService.class));
	}

	/**
	 * 显示浮标
	 */
	public void createFloatView() {
		// Created on the first call and reused afterwards; show itself skips a second add, so
		// repeated calls leave one icon.
		if (floatView == null) {
			floatView = new FloatView(this);
		}
		floatView.show();
	}

	/**
	 * 移除浮标和菜单
	 */
	public void removeView() {
		if (floatView != null) {
			floatView.remove();
		}
	}

	@Override
	public void onDestroy() {
		// Removes the icon and menu before super so no overlay is left once the service ends.
		removeView();
		super.onDestroy();
	}
}
