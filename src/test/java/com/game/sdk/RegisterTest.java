/*
 * Exercises the SDK's registration screen end to end in Robolectric. Each test starts the example
 * game, opens the SDK login activity and switches to the fragment tagged "register". It then
 * presses views by resource name and waits on toasts, the game's callback list, the local user
 * database or the codes AccountServer recorded. Username and phone registration, refused names and
 * codes, the client's own input checks, the code button's countdown and a lost answer after the
 * account is made are covered. SdkTestBase clears the SDK singletons and reloads the server's data
 * before each test, so no test depends on another.
 */
package com.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.game.sdk.db.impl.UserLoginInfodao;
import com.game.sdk.ui.SDKLoginActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends SdkTestBase {

	/**
	 * Presses the login fragment's register button, then blocks until the "register" fragment is
	 * visible. If the screen never switches, shown times out after 20 s here instead of failing
	 * later at a view lookup.
	 */
	private Fragment openRegister(SDKLoginActivity sdk) {
		view(shown(sdk, "login"), "registerBtn").performClick();
		return shown(sdk, "register");
	}

	private void type(Fragment f, String id, String text) {
		((EditText) view(f, id)).setText(text);
	}

	/**
	 * The phone layout is the default, and choosing the username tab makes the SDK ask the server
	 * for a free name. AccountServer's getPermitUserName builds that name as "tt" plus six random
	 * digits, so the test waits for the prefix and then reads whatever name came back. The same
	 * name must then arrive in the game's loginSuccess callback and be saved in the local user
	 * table.
	 */
	@Test
	public void registerWithSuggestedName() {
		startGame();
		SDKLoginActivity sdk = openLogin();
		Fragment register = openRegister(sdk);
		assertEquals(View.VISIBLE, view(register, "phoneRegisterLayout").getVisibility());
		view(register, "usernameRegisterRbtn").performClick();
		assertEquals(View.VISIBLE, view(register, "usernameRegisterLayout").getVisibility());
		EditText name = view(register, "registerUsernameEt");
		// The suggestion comes from a background request, so reading the field at once would give
		// empty text.
		waitFor(() -> name.getText().toString().startsWith("tt"));
		String suggested = name.getText().toString();
		type(register, "usernameRegister_pwd", "abc123");
		view(register, "registerBtn").performClick();
		waitFor(() -> game.callbacks.contains("loginSuccess " + suggested));
		assertTrue(UserLoginInfodao.getInstance(app).findUserLoginInfoByName(suggested));
		// a new account has no phone: the bind prompt follows
		shown(sdk, "bangding");
	}

	@Test
	public void nameInUseIsRefused() {
		startGame();
		Fragment register = openRegister(openLogin());
		view(register, "usernameRegisterRbtn").performClick();
		waitFor(() -> view(register, "registerUsernameEt").isShown()
				&& ((EditText) view(register, "registerUsernameEt")).length() > 0);
		// player01 already exists on the server (the login tests sign in with it), so
		// AccountServer's register refuses it by name before creating anything.
		type(register, "registerUsernameEt", "player01");
		type(register, "usernameRegister_pwd", "abc123");
		view(register, "registerBtn").performClick();
		waitFor(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
		// An empty callback list shows the refusal neither logged the player in nor reported
		// anything to the game.
		assertTrue(game.callbacks.isEmpty());
	}

	/**
	 * AccountServer keeps every code it sends in memory, and lastCode reads it back, so the test
	 * types the real code instead of receiving an SMS. Phone registration uses the number as the
	 * username, which is why loginSuccess carries the number. The SDK activity must be finishing
	 * afterwards.
	 */
	@Test
	public void registerByPhoneWithTheSmsCode() {
		startGame();
		SDKLoginActivity sdk = openLogin();
		Fragment register = openRegister(sdk);
		type(register, "register_phonenumber_et", "13900000009");
		view(register, "getIdentificationTxt").performClick();
		// The toast and the locked button follow directly from the click, before any answer, so
		// they are asserted without waiting.
		assertEquals("正在发送验证码...", ShadowToast.getTextOfLatestToast());
		assertTrue(!view(register, "getIdentificationTxt").isClickable());
		// The code exists only after the getIdentification request has been handled on a server
		// thread.
		waitFor(() -> server.lastCode("13900000009") != null);
		type(register, "register_identification_et", server.lastCode("13900000009"));
		type(register, "phoneRegister_pwd_et", "abc123");
		view(register, "registerBtn").performClick();
		waitFor(() -> game.callbacks.contains("loginSuccess 13900000009"));
		assertTrue(sdk.isFinishing());
	}

	/**
	 * The client checks run before any registration request. A seven-digit number is refused by
	 * length when a code is asked for. Registering without a password gives the password message
	 * first, and with a password but no code gives the code message. The last attempt passes the
	 * client checks, so the server compares "000000" with the code stored for 13900000009. None
	 * was ever sent, so codes.get gives null and the server answers with its code error.
	 */
	@Test
	public void phoneRegisterChecks() {
		startGame();
		Fragment register = openRegister(openLogin());
		type(register, "register_phonenumber_et", "1390000");
		view(register, "getIdentificationTxt").performClick();
		assertEquals("输入的手机号位数不对", ShadowToast.getTextOfLatestToast());
		// The field still holds the seven-digit number here, yet the password message is the one
		// shown.
		view(register, "registerBtn").performClick();
		assertEquals("请输入注册密码", ShadowToast.getTextOfLatestToast());
		type(register, "phoneRegister_pwd_et", "abc123");
		view(register, "registerBtn").performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		type(register, "register_phonenumber_et", "13900000009");
		type(register, "register_identification_et", "000000");
		view(register, "registerBtn").performClick();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(game.callbacks.isEmpty());
	}

	@Test
	public void countdownRunsOnTheCodeButton() {
		startGame();
		Fragment register = openRegister(openLogin());
		type(register, "register_phonenumber_et", "13900000009");
		TextView code = view(register, "getIdentificationTxt");
		code.performClick();
		waitFor(() -> code.getText().toString().equals("119秒"));
	}

	@Test
	public void refusedCodeThenClosedScreen() {
		startGame();
		Fragment register = openRegister(openLogin());
		type(register, "register_phonenumber_et", "13800000001");
		TextView code = view(register, "getIdentificationTxt");
		code.performClick();
		waitFor(() -> code.getText().toString().equals("118秒"));
		// commitNow removes the fragment at once, so it is already detached when idleFor (6 s,
		// past the 5 s unlock) runs the pending posts on the main looper.
		register.getFragmentManager().beginTransaction().remove(register).commitNow();
		// the refused code would unlock the button 5 s later, on a screen that is gone
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
	}

	/**
	 * The loop below sleeps, without idling the looper, until the main looper has work queued,
	 * meaning the first registration answer has been posted. serverDown then points the SDK at a
	 * closed port before that work runs, so the follow-up registerSDK request fails. If nothing is
	 * queued within 20 s, the loop simply ends and the test goes on. The SDK must show the server
	 * error toast, close its latest dialog and send no callback.
	 */
	@Test
	public void lostRegisterAnswerIsReported() throws Exception {
		startGame();
		Fragment register = openRegister(openLogin());
		view(register, "usernameRegisterRbtn").performClick();
		EditText name = view(register, "registerUsernameEt");
		waitFor(() -> name.getText().toString().startsWith("tt"));
		type(register, "usernameRegister_pwd", "abc123");
		view(register, "registerBtn").performClick();
		// the account is made, and then the answer to registerSDK is lost
		long end = System.currentTimeMillis() + 20000;
		while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		serverDown();
		waitFor(() -> "服务器内部错误，请您联系客服".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(game.callbacks.isEmpty());
	}
}
