/*
 * Runs an automatic login for the most recently saved account. It shows the saved username beside
 * a spinning icon, waits two seconds, then asks the server through permitLogin, and retries
 * through oldLogin when that call returns -99. Both tasks read and fill the shared
 * currentUserInfo, which initView loads with the saved credentials before either task can start.
 * On success the result is stored, both listeners are told, and the activity moves on to
 * goBangding or finishes. On any failure the login listener gets an error and the activity returns
 * to goLogin.
 */
package com.game.sdk.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.sdk.TTWAppService;
import com.game.sdk.TTWSDKManager;
import com.game.sdk.db.impl.UserLoginInfodao;
import com.game.sdk.domain.LoginErrorMsg;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.ui.SDKLoginActivity;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.Logger;
import com.game.sdk.util.UserManager;

import java.util.concurrent.Executors;

import org.json.JSONObject;

public class AutoLoginFragment extends BaseFragment {

	private ImageView iconRotate;
	private TextView loginUsername;
	private Button switchAccountBtn;
	/**
	 * Set by the switch-account button and read once by the delayed runnable, which clears it
	 * again so later scheduling starts fresh.
	 */
	private boolean cancelLogin;
	/**
	 * Taken from UserManager in initView, filled by whichever login task succeeds, and handed back
	 * through setUserInfo.
	 */
	private UserInfo currentUserInfo;
	/**
	 * Both listeners must be set before the delayed login finishes, because each task's
	 * onPostExecute calls them directly.
	 */
	private TTWSDKManager.OnLoginFloatShowListener onLoginFloatShowListener;
	private OnLoginListener loginListener;

	public AutoLoginFragment() {
		this.cancelLogin = false;
	}

	public static final AutoLoginFragment newInstance() {
		return new AutoLoginFragment();
	}

	public OnLoginListener getLoginListener() {
		return loginListener;
	}

	public void setLoginListener(OnLoginListener loginListener) {
		this.loginListener = loginListener;
	}

	public TTWSDKManager.OnLoginFloatShowListener getOnLoginFloatShowListener() {
		return onLoginFloatShowListener;
	}

	public void setOnLoginFloatShowListener(TTWSDKManager.OnLoginFloatShowListener onLoginFloatShowListener) {
		this.onLoginFloatShowListener = onLoginFloatShowListener;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The layout and view ids are resolved by name through BaseFragment helpers, not through
		// generated R constants.
		int layout_id = getLayoutId("login_rotate_view_layout");
		View loginView = inflater.inflate(layout_id, null);

		initView(loginView);

		return loginView;
	}

	private void initView(View loginView) {
		iconRotate = (ImageView) loginView.findViewById(getViewId("icon_rotate"));
		loginUsername = (TextView) loginView.findViewById(getViewId("logining_uname"));
		switchAccountBtn = (Button) loginView.findViewById(getViewId("switch_account"));

		currentUserInfo = UserManager.getInstance(getActivity()).getUserInfo();
		UserInfo lastUserInfo = UserLoginInfodao.getInstance(getActivity()).getUserInfoLast();
		// With no saved account there is nothing to log in with, so the activity goes straight to
		// goLogin. No animation, click handler or delayed task is set up in that case.
		if (lastUserInfo == null || lastUserInfo.username == null) {
			try {
				((SDKLoginActivity) getActivity()).goLogin();
			} catch (Exception e) {
			}
			return;
		}
		
		loginUsername.setText("账号 " + lastUserInfo.username);

		// The saved credentials are copied in before the delayed task runs, because buildJson in
		// both tasks reads these fields.
		currentUserInfo.username = lastUserInfo.username;
		currentUserInfo.password = lastUserInfo.password;
		currentUserInfo.userType = lastUserInfo.userType;

		// One full turn about the icon's centre every 888 ms, restarting without end; the linear
		// interpolator keeps the spin at a constant speed.
		RotateAnimation ra = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		ra.setInterpolator(new LinearInterpolator());
		ra.setDuration(888);
		ra.setRepeatCount(Animation.INFINITE);
		ra.setStartOffset(0);
		ra.setRepeatMode(Animation.RESTART);
		iconRotate.startAnimation(ra);

		switchAccountBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The flag is raised before anything else, so a click inside the two-second window
				// stops the delayed permit login.
				cancelLogin = true;
				// If UserManager reports a live session, a logout request built from outInfoToJson
				// is sent off the main thread, and goLogin runs only after it returns. Otherwise
				// goLogin runs at once.
				if (UserManager.getInstance(getActivity()).checkLogin()) {
					new AsyncTask<Void, Void, ResultCode>() {
						@Override
						protected ResultCode doInBackground(Void... params) {
							Logger.msg("logout" , "doInBackground");
							JSONObject json = currentUserInfo.outInfoToJson();
							return GetDataImpl.getInstance(getActivity()).loginOut(json.toString());
						}

						@Override
						protected void onPostExecute(ResultCode result) {
							super.onPostExecute(result);
							try {
								((SDKLoginActivity) getActivity()).goLogin();
							} catch (Exception e) {
							}
						}
					}.executeOnExecutor(Executors.newCachedThreadPool());
				} else {
					try {
						((SDKLoginActivity) getActivity()).goLogin();
					} catch (Exception e) {
					}
				}
			}
		});

		// After 2000 ms on this thread's looper, the runnable either consumes a pending cancel or
		// starts the permit login.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (cancelLogin) {
					cancelLogin = false;
					return;
				}
				new UserPermitLoginAsyTask().executeOnExecutor(Executors.newCachedThreadPool());
			}
		}, 2000);
	}

	/**
	 * Fallback login through oldLogin, started only when permitLogin answers -99; here success is
	 * code 1 rather than 2.
	 */
	public class UserLoginAsyTask extends AsyncTask<Void, Void, ResultCode> {
		@Override
		protected ResultCode doInBackground(Void... voids) {
			JSONObject json = currentUserInfo.buildJson();
			ResultCode result = GetDataImpl.getInstance(getActivity()).oldLogin(json.toString());
			Logger.msg("Login UserLoginAsyTask " + result);
			return result;
		}

		@Override
		protected void onPostExecute(ResultCode resultCode) {
			super.onPostExecute(resultCode);
			final LogincallBack loginCallback = new LogincallBack();
			if (resultCode != null) {
				// Any saved row for the returned username is deleted before the credentials are
				// saved again. The server's username, sign, login time and uid then replace the
				// local fields, and the result goes back to UserManager.
				if (resultCode.code == 1) { // 登录成功
					try {
						currentUserInfo.userType = "1";
						if (UserLoginInfodao.getInstance(getActivity()).findUserLoginInfoByName(resultCode.username)) {
							UserLoginInfodao.getInstance(getActivity()).deleteUserLoginByName(resultCode.username);
						}
						UserLoginInfodao.getInstance(getActivity()).saveUserLoginInfo(currentUserInfo.username,
								currentUserInfo.password, currentUserInfo.userType);
						currentUserInfo.username = resultCode.username;
						currentUserInfo.sign = resultCode.sign;
						currentUserInfo.loginTime = resultCode.logintime;
						currentUserInfo.uid = resultCode.uid;
						UserManager.getInstance(getActivity()).setUserInfo(currentUserInfo);

						loginCallback.logintime = resultCode.logintime;
						loginCallback.sign = resultCode.sign;
						loginCallback.username = resultCode.username;
						
						// The floating window is enabled before loginSuccess is called, so the
						// host sees the float event first.
						onLoginFloatShowListener.loginSuccessFloatEvent(true);//登录成功，显示悬浮窗

						loginListener.loginSuccess(loginCallback);
						
						//调起动态显示信息
				    	Intent app_intent = new Intent(getActivity(), TTWAppService.class);
				    	app_intent.putExtra("login_success", "login_success");
				    	getActivity().startService(app_intent);
				    	
						// A null or empty mobile sends the user to goBangding; any other value
						// closes the activity.
						if (resultCode.mobile == null || "".equals(resultCode.mobile)) {// 没绑定手机
							((SDKLoginActivity)getActivity()).goBangding();
						}else{
							getActivity().finish();
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Any other code clears isLoginSuccess, passes the server's code and message
					// to the listener, shows the message, and returns to goLogin.
					TTWAppService.isLoginSuccess = false;
					int code = resultCode.code;
					String msg = resultCode.msg;
					LoginErrorMsg errorMsg = new LoginErrorMsg(code, msg);
					loginListener.loginError(errorMsg);				
					makeToastShort(resultCode.msg);
					try {
						((SDKLoginActivity)getActivity()).goLogin();	
					} catch (Exception e) {
					}
				}
			}else {
				// A missing response is reported to the listener as code -1.
				TTWAppService.isLoginSuccess = false;
				LoginErrorMsg errorMsg = new LoginErrorMsg(-1, "ResultCode is null!");
				loginListener.loginError(errorMsg);				
				makeToastShort("ResultCode is null of URL_OLD_USER_LOGIN");
				try {
					((SDKLoginActivity)getActivity()).goLogin();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * First login attempt after the delay, with three outcomes: code 2 succeeds, -99 falls back to
	 * oldLogin, and anything else is an error.
	 */
	public class UserPermitLoginAsyTask extends AsyncTask<Void, Void, ResultCode> {
		@Override
		protected ResultCode doInBackground(Void... voids) {
			JSONObject json = currentUserInfo.buildJson();
			ResultCode result = GetDataImpl.getInstance(getActivity()).permitLogin(json.toString());
			Logger.msg("Login UserPermitLoginAsyTask " + result);
			return result;
		}

		@Override
		protected void onPostExecute(ResultCode resultCode) {
			super.onPostExecute(resultCode);
			final LogincallBack loginCallback = new LogincallBack();
			if (resultCode != null) { 
				// The steps match the success path of UserLoginAsyTask.
				if (resultCode.code == 2) { // 登录成功，并返回sign
					try {
						currentUserInfo.userType = "1";
						if (UserLoginInfodao.getInstance(getActivity()).findUserLoginInfoByName(resultCode.username)) {
							UserLoginInfodao.getInstance(getActivity()).deleteUserLoginByName(resultCode.username);
						}
						UserLoginInfodao.getInstance(getActivity()).saveUserLoginInfo(currentUserInfo.username,
								currentUserInfo.password, currentUserInfo.userType);
						currentUserInfo.username = resultCode.username;
						currentUserInfo.sign = resultCode.sign;
						currentUserInfo.loginTime = resultCode.logintime;
						currentUserInfo.uid = resultCode.uid;
						UserManager.getInstance(getActivity()).setUserInfo(currentUserInfo);

						loginCallback.logintime = resultCode.logintime;
						loginCallback.sign = resultCode.sign;
						loginCallback.username = resultCode.username;
						
						onLoginFloatShowListener.loginSuccessFloatEvent(true);//登录成功，显示悬浮窗

						loginListener.loginSuccess(loginCallback);
						
						//调起动态显示信息
				    	Intent app_intent = new Intent(getActivity(), TTWAppService.class);
				    	app_intent.putExtra("login_success", "login_success");
				    	getActivity().startService(app_intent);
				    	
						if (resultCode.mobile == null || "".equals(resultCode.mobile)) {// 没绑定手机
							((SDKLoginActivity)getActivity()).goBangding();
						}else{
							getActivity().finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (resultCode.code == -99) { //get login info from OLD LOGIN.
					new UserLoginAsyTask().executeOnExecutor(Executors.newCachedThreadPool());
				} else {
					TTWAppService.isLoginSuccess = false;
					int code = resultCode.code;
					String msg = resultCode.msg;
					LoginErrorMsg errorMsg = new LoginErrorMsg(code, msg);
					loginListener.loginError(errorMsg);				
					makeToastShort(resultCode.msg);
					try {
						((SDKLoginActivity)getActivity()).goLogin();
					} catch (Exception e) {
					}
				}
			}else {
				// Unlike the oldLogin path, a missing response here shows no toast.
				TTWAppService.isLoginSuccess = false;
				LoginErrorMsg errorMsg = new LoginErrorMsg(-1, "ResultCode is null!");
				loginListener.loginError(errorMsg);				
				try {
					((SDKLoginActivity)getActivity()).goLogin();
				} catch (Exception e) {
				}
			}
		}
	}
	
	
}
