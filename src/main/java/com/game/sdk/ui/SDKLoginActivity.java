/*
 * Hosts the SDK's login-related screens as fragments in the "content" container, showing one at a
 * time by tag through addFragment. Intent extras pick the first screen: isLibao, then isKaifu,
 * else login, where isExit picks manual login over auto-login. On the login path it first fills a
 * UserInfo from device data and TTWAppService globals and stores it in UserManager for the
 * fragments. The static listeners must be set before launch, because they are copied into
 * fragments only when those are created.
 */
package com.game.sdk.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.game.sdk.TTWAppService;
import com.game.sdk.TTWSDKManager;
import com.game.sdk.domain.DeviceMsg;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.floatwindow.FloatWebActivity;
import com.game.sdk.fragment.AutoLoginFragment;
import com.game.sdk.fragment.BangdingFragment;
import com.game.sdk.fragment.BangdingPhoneFragment;
import com.game.sdk.fragment.KaifuFragment;
import com.game.sdk.fragment.LibaoFragment;
import com.game.sdk.fragment.LoginFragment;
import com.game.sdk.fragment.RegisterFragment;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;

public class SDKLoginActivity extends FragmentActivity {
	private AutoLoginFragment autoLoginFragment;
	private LoginFragment loginFragment;
	private RegisterFragment registerFragment;
	private BangdingFragment bangdingFragment;
	private BangdingPhoneFragment bangdingPhoneFragment;
	private LibaoFragment libaoFragment;
	private KaifuFragment kaifuFragment;

	private UserInfo userInfo;
	private FragmentManager sfm;
	private View content;
	/**
	 * Tag of the fragment on screen; empty until the first addFragment, so nothing is hidden then.
	 */
	private String currentTag = "";
	private boolean isExit = false;
	private boolean isLibao = false;
	private boolean isKaifu = false;


	private static final String TAG_AUTOLOGIN 		= "autologin";
	private static final String TAG_LOGIN     		= "login";
	private static final String TAG_REGISTER  		= "register";
	private static final String TAG_BANGDING  		= "bangding";
	private static final String TAG_BANGDING_PHONE  = "bangding_phone";
	private static final String TAG_LIBAO  			= "libao";
	private static final String TAG_KAIFU  			= "kaifu";

	/**
	 * Set by the caller before starting this activity; read only when a login fragment is first
	 * created.
	 */
	public static OnLoginListener onLoginListener;
	public static TTWSDKManager.OnLoginFloatShowListener onLoginFloatShowListener;

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFinishOnTouchOutside(false);
		sfm = getSupportFragmentManager();
		int layoutId = getResources().getIdentifier(
				"activity_sdklogin_layout", "layout", getPackageName());
		setContentView(layoutId);
		content = findViewById(getResources().getIdentifier("content", "id",
				getPackageName()));
		// 是否跳到退出登录页面
		isExit = getIntent().getBooleanExtra("isExit", false);
		// 是否跳到礼包中心页面
		isLibao = getIntent().getBooleanExtra("isLibao", false);
		// 是否跳到开服页面
		isKaifu = getIntent().getBooleanExtra("isKaifu", false);
		// isLibao wins over isKaifu, and both skip the UserInfo setup below, so UserManager is not
		// updated on those paths.
		if (isLibao) {
			goLibaoFragment();
		} else if (isKaifu) {
			goKaifuFragment();
		} else {
			userInfo = new UserInfo();
			// 获取用户信息，如果为空则重新获取
			if (TTWAppService.dm.imeil == null) {
				Util.getGameAndAppId(this);
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				DeviceMsg dm = new DeviceMsg();
				dm.imeil = Util.getDeviceId(this);
				// Joins the line number with the Android release: "12345" and "9" give
				// "12345||android9", and a null number becomes the text "null".
				dm.deviceinfo = tm.getLine1Number() + "||android"
						+ Build.VERSION.RELEASE;
				dm.userua = Util.getUserUa(this);
				TTWAppService.dm = dm;
			}
			userInfo.imeil = TTWAppService.dm.imeil;
			userInfo.deviceinfo = TTWAppService.dm.deviceinfo;
			userInfo.agent = TTWAppService.agentid;
			// 设置用户信息的设备类型
			userInfo.device = 2;
			// 游戏id
			userInfo.appid = TTWAppService.appid;
			userInfo.gameid = TTWAppService.gameid;

			setUserInfo(userInfo);
			// Saved before any login fragment is added, so the fragments can read it from
			// UserManager.
			UserManager.getInstance(this).setUserInfo(userInfo); // 保存
			if (isExit) {
				goLogin();
			} else {
				goAutoLogin();
			}
		}
	}

	public void goAutoLogin() {
		// Each screen is created once and reused; its listeners are attached only at creation, so
		// replacing the static listeners later does not reach an existing fragment.
		if (autoLoginFragment == null) {
			autoLoginFragment = new AutoLoginFragment();
			autoLoginFragment.setLoginListener(onLoginListener);
			autoLoginFragment.setOnLoginFloatShowListener(onLoginFloatShowListener);
		}
		addFragment(autoLoginFragment, TAG_AUTOLOGIN);
	}

	public void goLogin() {
		if (loginFragment == null) {
			loginFragment = new LoginFragment();
			loginFragment.setLoginListener(onLoginListener);
			loginFragment.setOnLoginFloatShowListener(onLoginFloatShowListener);
		}
		addFragment(loginFragment, TAG_LOGIN);
	}

	public void goRegister() {
		if (registerFragment == null) {
			registerFragment = new RegisterFragment();
			registerFragment.setLoginListener(onLoginListener);
			registerFragment.setOnLoginFloatShowListener(onLoginFloatShowListener);
		}
		addFragment(registerFragment, TAG_REGISTER);
	}

	public void goBangding() {
		if (bangdingFragment == null) {
			bangdingFragment = new BangdingFragment();
		}
		addFragment(bangdingFragment, TAG_BANGDING);
	}

	public void goBangdingPhone() {
		if (bangdingPhoneFragment == null) {
			bangdingPhoneFragment = new BangdingPhoneFragment();
			bangdingPhoneFragment.setLoginListener(onLoginListener);
		}
		addFragment(bangdingPhoneFragment, TAG_BANGDING_PHONE);
	}

	public void goLibaoFragment() {
		if (libaoFragment == null) {
			libaoFragment = new LibaoFragment();
		}
		addFragment(libaoFragment, TAG_LIBAO);
	}

	public void goKaifuFragment() {
		if (kaifuFragment == null) {
			kaifuFragment = new KaifuFragment();
		}
		addFragment(kaifuFragment, TAG_KAIFU);
	}


	// 隐藏
	public void hideFragmentByTag(String tag) {
		// Any exception is ignored, and a tag with no fragment does nothing.
		try {
			Fragment fragment = sfm.findFragmentByTag(tag);
			if (fragment != null) {
				FragmentTransaction bts = sfm.beginTransaction();
				bts.hide(fragment);
				bts.commitAllowingStateLoss();
			}
		} catch (Exception e) {
		}
	}

	protected void addFragment(Fragment fragment, String tag) {
		// Fragments are hidden, never removed, so returning to a tag shows the same instance with
		// its state.
		if (currentTag.length() > 0) {
			hideFragmentByTag(currentTag);
		}
		currentTag = tag;
		FragmentTransaction bts = sfm.beginTransaction();
		Fragment f = sfm.findFragmentByTag(tag);
		if (f != null) {
			bts.show(f);
		} else {
			// A first visit adds the fragment under its tag; commitAllowingStateLoss lets the
			// switch happen even after the activity state has been saved.
			bts.add(content.getId(), fragment, tag);
		}
		bts.commitAllowingStateLoss();
	}

	public void web(String name, String url) {
		Intent intent_view = new Intent(this, FloatWebActivity.class);
		intent_view.putExtra("url", url);
		intent_view.putExtra("title", name);
		// FLAG_ACTIVITY_NEW_TASK starts FloatWebActivity as a new task.
		intent_view.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent_view);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		} else {
			int orientation = getResources().getConfiguration().orientation;
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// The back key is always consumed: it only hides the soft keyboard when the input method
		// is active and never reaches super, so it does not finish the activity.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			View view = getWindow().peekDecorView();
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputmanger.isActive()) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}
				}
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
