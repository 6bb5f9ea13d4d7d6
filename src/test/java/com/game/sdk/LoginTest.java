/*
 * Tests the login screen end to end against the test server. It covers a good and a bad password,
 * an old-style account, the bind prompt and the input checks. It also covers the saved-accounts
 * drop-down, account recovery on first install, auto-login and its cancel, and the links and
 * version toast. Outcomes are read from the game's callback list, UserManager, the saved-accounts
 * table, toasts and started intents.
 */
package com.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.game.sdk.db.impl.UserLoginInfodao;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.floatwindow.FloatWebActivity;
import com.game.sdk.ui.SDKLoginActivity;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.UserManager;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends SdkTestBase {

	@Test
	public void loginSavesAccountAndCallsGameBack() {
		startGame();
		SDKLoginActivity sdk = openLogin();
		typeAndLogin(sdk, "player01", "123456");
		// Login runs in the background, so the test waits for the game's success callback before
		// checking state.
		waitFor(() -> game.callbacks.contains("loginSuccess player01"));
		assertTrue(UserManager.getInstance(app).checkLogin());
		// The account just used is saved and becomes the newest entry.
		assertEquals("player01", UserLoginInfodao.getInstance(app).getUserInfoLast().username);
		// player01 has a phone, so the login screen closes instead of asking to bind one
		assertTrue(sdk.isFinishing());
	}

	@Test
	public void wrongPasswordReportsServerMessage() {
		startGame();
		typeAndLogin(openLogin(), "player01", "bad");
		waitFor(() -> !game.callbacks.isEmpty());
		// A refused login reaches the game as loginError with the server's code and message, and
		// no user ends up signed in.
		assertEquals("loginError -1 用户名或密码错误", game.callbacks.get(0));
		assertFalse(UserManager.getInstance(app).checkLogin());
	}

	@Test
	public void legacyAccountFallsBackToOldLogin() {
		startGame();
		// olduser01 must still end in loginSuccess.
		typeAndLogin(openLogin(), "olduser01", "123456");
		waitFor(() -> game.callbacks.contains("loginSuccess olduser01"));
	}

	@Test
	public void accountWithoutPhoneGetsBindPrompt() {
		// With the first realname_users entry removed, needreal01 sees the bangding prompt, and
		// the game has already received its loginSuccess.
		server.settings().getAsJsonArray("realname_users").remove(0);
		startGame();
		shown(login("needreal01", "123456"), "bangding");
		assertEquals("loginSuccess needreal01", game.callbacks.get(0));
	}

	@Test
	public void fieldsAreCheckedBeforeSending() {
		startGame();
		SDKLoginActivity sdk = openLogin();
		// Each bad input gets its own toast, checked in order: empty name, non-ASCII name, empty
		// password, non-ASCII password.
		typeAndLogin(sdk, "", "123456");
		assertEquals("用户名/手机号/邮箱", ShadowToast.getTextOfLatestToast());
		typeAndLogin(sdk, "玩家", "123456");
		assertEquals("账号只能由8至12位英文或数字组成", ShadowToast.getTextOfLatestToast());
		typeAndLogin(sdk, "player01", "");
		assertEquals("请输入游戏密码", ShadowToast.getTextOfLatestToast());
		typeAndLogin(sdk, "player01", "密码");
		assertEquals("密码只能由6至16位英文或数字组成", ShadowToast.getTextOfLatestToast());
		// No check lets a request through, so after settling no callback has arrived.
		settle(200);
		assertTrue(game.callbacks.isEmpty());
	}

	@Test
	public void savedAccountsDropDownFillsAndDeletes() {
		// Turning off the first-install flag keeps account recovery from filling the fields during
		// this test.
		getSharedPrefs().edit().putBoolean("new_version_isfirst_install_config", false).commit();
		startGame();
		SDKLoginActivity sdk = openLogin();
		// the auto-login screen comes first once an account is saved, so save after it is past
		Fragment login = shown(sdk, "login");
		UserLoginInfodao.getInstance(app).saveUserLoginInfo("player01", "123456", "1");
		UserLoginInfodao.getInstance(app).saveUserLoginInfo("needreal01", "654321", "1");
		view(login, "dropownBtn").performClick();
		// The drop-down opens as a popup window, so its list is found in the latest popup's
		// content.
		ListView list = view(shadowOf(app).getLatestPopupWindow().getContentView(), "lv_pw");
		// Idling the main looper lets the adapter pick up both saved accounts.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getAdapter().getCount());
		// Giving the list a size lets it build rows before the item click.
		list.measure(0, 0);
		list.layout(0, 0, 400, 400);
		// Accounts are newest first, so needreal01, saved last, is row 0. Row 1 is player01, and
		// it fills both fields.
		shadowOf(list).performItemClick(1);
		assertEquals("player01", ((EditText) view(login, "usernamEt")).getText().toString());
		assertEquals("123456", ((EditText) view(login, "passwordEt")).getText().toString());
		// Deleting row 0 removes needreal01 from the table and leaves player01.
		list.getAdapter().getView(0, null, list).findViewById(
				app.getResources().getIdentifier("ib_delete", "id", app.getPackageName())).performClick();
		assertFalse(UserLoginInfodao.getInstance(app).findUserLoginInfoByName("needreal01"));
		assertTrue(UserLoginInfodao.getInstance(app).findUserLoginInfoByName("player01"));
	}

	private android.content.SharedPreferences getSharedPrefs() {
		return app.getSharedPreferences("config", 0);
	}

	@Test
	public void firstInstallRecoversAccountsOfThisDevice() throws Exception {
		startGame();
		UserInfo earlier = new UserInfo();
		earlier.username = "player01";
		earlier.password = "123456";
		earlier.imeil = TTWAppService.dm.imeil;
		// Code 2 from permitLogin with this device's id confirms that the server links player01 to
		// the device before the screen opens.
		assertEquals(2, GetDataImpl.getInstance(app).permitLogin(earlier.buildJson().toString()).code);
		SDKLoginActivity sdk = openLogin();
		Fragment login = shown(sdk, "login");
		// Recovery fills the fields in the background and then clears the first-install flag.
		waitFor(() -> "player01".equals(((EditText) view(login, "usernamEt")).getText().toString()));
		assertEquals("123456", ((EditText) view(login, "passwordEt")).getText().toString());
		assertFalse(getSharedPrefs().getBoolean("new_version_isfirst_install_config", true));
	}

	@Test
	public void autoLoginAfterTwoSeconds() {
		// With an account saved, the SDK opens the auto-login screen instead of the login form.
		UserLoginInfodao.getInstance(app).saveUserLoginInfo("player01", "123456", "1");
		startGame();
		SDKLoginActivity sdk = openLogin();
		Fragment auto = shown(sdk, "autologin");
		assertEquals("账号 player01", ((TextView) view(auto, "logining_uname")).getText().toString());
		// Two seconds of main-looper time lets the auto-login delay run out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> game.callbacks.contains("loginSuccess player01"));
	}

	@Test
	public void switchAccountOpensLoginScreenInstead() {
		UserLoginInfodao.getInstance(app).saveUserLoginInfo("player01", "123456", "1");
		startGame();
		SDKLoginActivity sdk = openLogin();
		// Switching account cancels the pending auto-login, so three seconds later nothing has
		// called back.
		view(shown(sdk, "autologin"), "switch_account").performClick();
		shown(sdk, "login");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		settle(200);
		assertTrue(game.callbacks.isEmpty());
	}

	@Test
	public void linksAndVersion() {
		startGame();
		SDKLoginActivity sdk = openLogin();
		Fragment login = shown(sdk, "login");
		view(login, "loginLogo").performClick();
		// Tapping the logo shows the SDK version as a toast.
		assertEquals("SDK版本为V" + TTWAppService.sdkVersion2, ShadowToast.getTextOfLatestToast());
		view(login, "forgetBtn").performClick();
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(FloatWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("忘记密码", web.getStringExtra("title"));
		assertNotNull(web.getStringExtra("url"));
		view(login, "registerBtn").performClick();
		view(shown(sdk, "register"), "agreementTxt").performClick();
		assertEquals("用户协议", shadowOf(app).getNextStartedActivity().getStringExtra("title"));
		// Each link opened exactly one page, so no intent is left over.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
