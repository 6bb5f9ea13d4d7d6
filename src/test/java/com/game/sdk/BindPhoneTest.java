/*
 * Tests the bind-phone screen reached from the prompt shown after login. It covers requesting an
 * SMS code, binding with the right or a wrong code, the length checks and the countdown timer
 * being stopped on close. Codes are read back from the test server, which records the last code
 * sent to each number.
 */
package com.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.game.sdk.ui.SDKLoginActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BindPhoneTest extends SdkTestBase {

	/** Logs in needreal01, who has no phone, and opens the bind screen from the prompt. */
	private Fragment openBind() {
		// With the first realname_users entry removed, needreal01's login shows the bangding
		// prompt instead of the real-name dialog.
		server.settings().getAsJsonArray("realname_users").remove(0);
		startGame();
		SDKLoginActivity sdk = login("needreal01", "123456");
		view(shown(sdk, "bangding"), "liJiBangDingBtn").performClick();
		return shown(sdk, "bangding_phone");
	}

	private void requestCode(Fragment bind, String phone) {
		((EditText) view(bind, "bindPhonenumberET")).setText(phone);
		view(bind, "bindPhoneBdentificationTxt").performClick();
		// The code is sent in the background. Waiting for the server's record makes sure there is
		// a code to type.
		waitFor(() -> server.lastCode(phone) != null);
	}

	private void bind(Fragment bind, String code) {
		((EditText) view(bind, "bindIdentificationET")).setText(code);
		view(bind, "bindPhoneBtn").performClick();
		// The result layout becoming visible marks the answer to the bind request, whether it is
		// success or failure.
		waitFor(() -> view(bind, "bindStateLayout").getVisibility() == View.VISIBLE);
	}

	@Test
	public void bindWithTheSmsCode() {
		Fragment bind = openBind();
		requestCode(bind, "13900000008");
		bind(bind, server.lastCode("13900000008"));
		assertEquals("手机绑定成功！", ((TextView) view(bind, "bindStateTxt")).getText().toString());
		assertEquals(View.GONE, view(bind, "bindPhone").getVisibility());
		// closing the screen stops the code countdown's timer
		bind.getFragmentManager().beginTransaction().remove(bind).commitNow();
		// java.util.Timer throws IllegalStateException from schedule once it has been cancelled,
		// so this shows that removing the fragment cancelled it.
		assertThrows(IllegalStateException.class, () -> ((Timer) getField(bind, "timer")).schedule(new TimerTask() {
			@Override
			public void run() {
			}
		}, 1000));
	}

	@Test
	public void refusedCodeShowsFailureAndCallsLoginError() {
		Fragment bind = openBind();
		requestCode(bind, "13900000008");
		// Picks a code that cannot match: 000000, unless the server sent 000000, in which case
		// 111111.
		bind(bind, "000000".equals(server.lastCode("13900000008")) ? "111111" : "000000");
		assertEquals("手机绑定失败！", ((TextView) view(bind, "bindStateTxt")).getText().toString());
		// A refused bind is also reported to the game as loginError, with code 0 and the server's
		// message.
		assertEquals("loginError 0 验证码错误", game.callbacks.get(game.callbacks.size() - 1));
	}

	@Test
	public void phoneAndCodeLengthsAreChecked() {
		Fragment bind = openBind();
		((EditText) view(bind, "bindPhonenumberET")).setText("1390000000");
		// Ten digits is one short of a phone number, so the request is refused before it is sent.
		view(bind, "bindPhoneBdentificationTxt").performClick();
		assertEquals("输入的手机号位数不对", ShadowToast.getTextOfLatestToast());
		view(bind, "bindPhoneBtn").performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		((EditText) view(bind, "bindIdentificationET")).setText("12345");
		// Five digits fails the code length check.
		view(bind, "bindPhoneBtn").performClick();
		assertEquals("验证码位数有误,请重新输入!", ShadowToast.getTextOfLatestToast());
		// After settling, the bind form is still on screen, so no bind ran.
		settle(100);
		assertTrue(view(bind, "bindPhone").isShown());
	}
}
