/*
 * Covers what happens around login: start-up, logout, recycle, exit and resource lookup. Start-up
 * binds TTWAppService and fetches service contacts, and maintenance or a newer version on
 * AccountServer changes what the game shows. Logout and recycle reach the game's logout listener
 * whether or not the server answers. The exit dialog can be closed and opened again. Server
 * settings are changed before the game activity is built, because the checks run during its
 * start-up.
 */
package com.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.game.sdk.ui.AppUpdateDialog;
import com.game.sdk.ui.LogoutDialog;
import com.game.sdk.ui.SDKLoginActivity;
import com.game.sdk.ui.WeiHuDialog;
import com.game.sdk.util.UserManager;

import game.ExampleGameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StartAndExitTest extends SdkTestBase {

	/**
	 * Reads the text of a view inside a dialog, found by resource name.
	 */
	private static String text(Dialog dialog, String id) {
		return ((TextView) view(dialog.getWindow().getDecorView(), id)).getText().toString();
	}

	/**
	 * The contact values are those AccountServer serves from game.json's service section. The
	 * service must be started and bound once, and no dialog shown, because the ping answered
	 * normally.
	 */
	@Test
	public void startBindsServiceAndFetchesServiceContacts() {
		startGame();
		assertEquals("400-800-1234", TTWAppService.service_tel);
		assertEquals("800012345", TTWAppService.service_qq);
		assertEquals(TTWAppService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void maintenanceShowsItsMessage() {
		server.settings().addProperty("maintenance", true);
		Robolectric.buildActivity(ExampleGameActivity.class).setup();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof WeiHuDialog);
		assertEquals("服务器维护中，请稍后再试", text(ShadowDialog.getLatestDialog(), "weiHuTiShiTxt"));
		assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
		settle(200);
		assertEquals("", TTWAppService.service_tel);
	}

	@Test
	public void unreadableOrMissingAnswerCountsAsOpen() {
		startGame();
		TTWSDKManager sdk = TTWSDKManager.getInstance(game);
		for (String answer : new String[] { "<html>busy</html>", null }) {
			TTWAppService.service_tel = "";
			sdk.new SDKPINGAsyTask().onPostExecute(answer);
			waitFor(() -> !TTWAppService.service_tel.isEmpty());
		}
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void newerVersionShowsUpdateAndRefusesLogin() {
		server.settings().getAsJsonObject("version").addProperty("code", 2);
		game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AppUpdateDialog);
		Dialog update = ShadowDialog.getLatestDialog();
		assertEquals("版本：1.0.0（12.5M）", text(update, "versionNameTxt"));
		game.loginBtn.performClick();
		assertNull(shadowOf(app).getNextStartedActivity());
		view(update.getWindow().getDecorView(), "updateBtn").performClick();
		Intent download = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://127.0.0.1:18723/page/download", download.getDataString());
	}

	@Test
	public void logoutReopensLoginScreen() {
		startGame();
		login("player01", "123456");
		shadowOf(app).clearNextStartedActivities();
		game.logoutBtn.performClick();
		waitFor(() -> game.callbacks.contains("logoutEvent"));
		assertFalse(UserManager.getInstance(app).checkLogin());
		SDKLoginActivity sdk = nextActivity(SDKLoginActivity.class);
		assertTrue(sdk.getIntent().getBooleanExtra("isExit", false));
		shown(sdk, "login");
	}

	@Test
	public void logoutAndRecycleWithoutAnAnswer() throws Exception {
		startGame();
		login("player01", "123456");
		serverDown();
		game.logoutBtn.performClick();
		waitFor(() -> game.callbacks.contains("logoutEvent"));
		assertEquals("网络连接错误，请检查网络", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		TTWSDKManager.getInstance(game).recycle(game.logoutListener);
		waitFor(() -> game.callbacks.lastIndexOf("logoutEvent") > game.callbacks.indexOf("logoutEvent"));
		assertEquals("网络连接错误，请检查网络", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recycleStopsAndUnbindsService() {
		startGame();
		login("player01", "123456");
		TTWSDKManager sdk = TTWSDKManager.getInstance(game);
		sdk.recycle(game.logoutListener);
		waitFor(() -> game.callbacks.contains("logoutEvent"));
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		assertEquals(TTWAppService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertFalse(UserManager.getInstance(app).checkLogin());
		assertNotSame(sdk, TTWSDKManager.getInstance(game));
	}

	@Test
	public void exitDialogContinueAndExit() {
		startGame();
		game.exitBtn.performClick();
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit instanceof LogoutDialog && exit.isShowing());
		view(exit.getWindow().getDecorView(), "continueBtn").performClick();
		assertFalse(exit.isShowing());
		assertTrue(game.callbacks.isEmpty());
		TTWSDKManager.getInstance(game).TTWSDKManagerExit(game.logoutListener);
		assertTrue(exit.isShowing());
		view(exit.getWindow().getDecorView(), "exitBtn").performClick();
		assertFalse(exit.isShowing());
		assertEquals("logoutEvent", game.callbacks.get(0));
	}

	@Test
	public void channelResourceTableResolvesByName() {
		String pkg = app.getPackageName();
		assertEquals(app.getResources().getIdentifier("login_view_layout", "layout", pkg),
				com.jalriza.wzsrfsb.bazhang.R.layout.login_view_layout);
		assertTrue(com.jalriza.wzsrfsb.bazhang.R.id.content != 0);
		assertEquals(app.getResources().getIdentifier("sum_money", "string", pkg),
				com.jalriza.wzsrfsb.bazhang.R.string.sum_money);
		assertEquals(app.getResources().getIdentifier("phone_true", "drawable", pkg),
				com.jalriza.wzsrfsb.bazhang.R.drawable.phone_true);
		// a resource this SDK does not ship resolves to 0
		assertEquals(0, com.jalriza.wzsrfsb.bazhang.R.layout.notice_layout);
	}
}
