/*
 * Drives a login screen that pre-fills credentials, checks them, sends them to a server and
 * reports the result to the host. When the view is created, the UserInfo held by UserManager is
 * taken. loadOnlineUserInfo then either imports a device's login history into the local login
 * table once, or reads the last saved login. Pressing login runs loginSubmit, copies the fields
 * into userInfo and starts UserPermitLoginAsyTask; a server code of -99 hands off to
 * UserLoginAsyTask. On success both tasks save the credentials, update UserManager, notify the
 * float and login listeners, start TTWAppService, and then finish the activity or open the
 * phone-binding step.
 */
package com.game.sdk.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.TTWAppService;
import com.game.sdk.TTWSDKManager;
import com.game.sdk.db.impl.UserLoginInfodao;
import com.game.sdk.domain.DeviceMsg;
import com.game.sdk.domain.LoginErrorMsg;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.ui.SDKLoginActivity;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.Logger;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosted by SDKLoginActivity: several click and task paths cast getActivity() to that class, so
 * another host would throw ClassCastException on those paths. Both listeners must be set before a
 * login completes, because the tasks call them without checking for null.
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {

	private ImageView loginLogo, dropownBtn, userIcon, pwdIcon;
	private EditText usernamEt, passwordEt;
	private CheckBox posswordVisible;
	private Button loginBtn;
	private LinearLayout registerBtn;
	private TextView forgetBtn, titleTxt;
	/**
	 * The tasks fill this object and hand it back to UserManager.setUserInfo. Login input and
	 * dropdown picks are written straight into it.
	 */
	private UserInfo userInfo;// 存储验证后的用户信息
	private ProgressDialog progressDialog;
	private OnLoginListener loginListener;
	private TTWSDKManager.OnLoginFloatShowListener onLoginFloatShowListener;
	// 用于保存用户登录的信息表
	private List<UserInfo> userLoginInfos;
	/**
	 * Created on the first dropdown open and reused afterwards. Only its adapter is refreshed
	 * later.
	 */
	private PopupWindow pw_select_user;
	private PwAdapter pw_adapter;
	private UserInfo userinfo_select;
	/**
	 * Holds the first-run flag that decides whether the device login history is fetched online.
	 */
	private SharedPreferences sp;

	public static final LoginFragment newInstance() {
		return new LoginFragment();
	}

	public OnLoginListener getLoginListener() {
		return loginListener;
	}

	public void setLoginListener(OnLoginListener loginListener) {
		this.loginListener = loginListener;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Layouts and view ids are looked up by resource name at runtime, not through generated R
		// constants.
		int layout_id = getLayoutId("login_view_layout");
		View loginView = inflater.inflate(layout_id, null);
		// This is the object the login tasks later complete with sign, uid and login time.
		userInfo = UserManager.getInstance(getActivity()).getUserInfo();
		userLoginInfos = new ArrayList<UserInfo>();
		initView(loginView);
		return loginView;
	}

	private void initView(View loginView) {
		loginLogo = (ImageView) loginView.findViewById(getViewId("loginLogo"));
		usernamEt = (EditText) loginView.findViewById(getViewId("usernamEt"));
		dropownBtn = (ImageView) loginView
				.findViewById(getViewId("dropownBtn"));
		passwordEt = (EditText) loginView.findViewById(getViewId("passwordEt"));
		posswordVisible = (CheckBox) loginView
				.findViewById(getViewId("posswordVisible"));
		loginBtn = (Button) loginView.findViewById(getViewId("loginBtn"));
		forgetBtn = (TextView) loginView.findViewById(getViewId("forgetBtn"));
		titleTxt = (TextView) loginView.findViewById(getViewId("titleTxt"));
		registerBtn = (LinearLayout) loginView.findViewById(getViewId("registerBtn"));
		userIcon = (ImageView) loginView.findViewById(getViewId("userIcon"));
		pwdIcon = (ImageView) loginView.findViewById(getViewId("pwdIcon"));

		loginLogo.setOnClickListener(this);
		dropownBtn.setOnClickListener(this);
		posswordVisible.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		forgetBtn.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		titleTxt.setOnClickListener(this);

		// Runs after the views are bound, because every path may write into usernamEt and
		// passwordEt.
		loadOnlineUserInfo();
	}

	@Override
	public void onClick(View v) {

		// Dispatches on view id. Each view is null-checked first, so a layout without that view
		// skips the branch instead of throwing.
		if ((loginLogo != null && v.getId() == loginLogo.getId())
				|| (titleTxt != null && v.getId() == titleTxt.getId())) {
			makeToastLong("SDK版本为V" + TTWAppService.sdkVersion2);
		} else if (dropownBtn != null && v.getId() == dropownBtn.getId()) {
			userselect(usernamEt);
		} else if (posswordVisible != null
				&& v.getId() == posswordVisible.getId()) {
			// Checked shows the password as plain text; unchecked masks it again.
			if (posswordVisible.isChecked()) {// 显示可见字符
				passwordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else {
				passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
		} else if (loginBtn != null && v.getId() == loginBtn.getId()) {
			loginEvent();
		} else if (forgetBtn != null && v.getId() == forgetBtn.getId()) {
			((SDKLoginActivity) this.getActivity()).web("忘记密码", "http://account.example/sdkfloat/forgetpwd.php");
		} else if (registerBtn != null && v.getId() == registerBtn.getId()) {
			((SDKLoginActivity) this.getActivity()).goRegister();
		}
	}


	// 验证成功后 为userInfo赋值
	private void loginEvent() {
		// loginSubmit shows its own toast on failure. On success the button stays unclickable
		// until a failure path re-enables it.
		if (loginSubmit()) {
			loginBtn.setClickable(false);
			// Only UserPermitLoginAsyTask.onPostExecute dismisses this dialog.
			progressDialog = ProgressDialog.show(getActivity(), "", "登录中...");
			progressDialog.setCanceledOnTouchOutside(true);
			// The same trimmed strings that loginSubmit checked become the request body through
			// userInfo.buildJson().
			userInfo.username = usernamEt.getText().toString().trim();
			userInfo.password = passwordEt.getText().toString().trim();
			// A new cached thread pool is created for each login attempt.
			new UserPermitLoginAsyTask().executeOnExecutor(Executors
					.newCachedThreadPool());
		}

	}

	// 首次安装时按设备号拉取线上登录记录，否则直接加载本地上次登录信息
	private void loadOnlineUserInfo() {
		sp = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);

		// The flag defaults to true, so a fresh install takes the online path. It is cleared only
		// when the result code is 1, so any other outcome retries on the next open.
		if (sp.getBoolean("new_version_isfirst_install_config", true)) {
			new AsyncTask<Void, Void, ResultCode>() {
				@Override
				protected ResultCode doInBackground(Void... params) {
					ResultCode rc = new ResultCode();
					try {
						TelephonyManager tm = (TelephonyManager) getActivity()
								.getSystemService(Context.TELEPHONY_SERVICE);
						// Two identifiers go to the server: this one from TelephonyManager, and
						// Util.getDeviceId's value kept in TTWAppService.dm. dm is created here
						// only if it or its imeil is missing.
						String oldimeil = tm.getDeviceId();
						if (TTWAppService.dm == null
								|| TTWAppService.dm.imeil == null) {
							DeviceMsg dm = new DeviceMsg();
							dm.imeil = Util.getDeviceId(getActivity());
							dm.deviceinfo = tm.getLine1Number() + "||android"
									+ Build.VERSION.RELEASE;
							dm.userua = Util.getUserUa(getActivity());
							TTWAppService.dm = dm;
						}

						String searchResult = GetDataImpl.getInstance(getActivity())
								.searchLoginUserinfoByImel(
										TTWAppService.appid, oldimeil,
										TTWAppService.dm.imeil);
						// An empty or null response counts as code 1. The flag is cleared and the
						// local record is used, as if the import had finished.
						if (searchResult == null || "".equals(searchResult)) {
							rc.code = 1;
							rc.msg = "";
							return rc;
						}
						JSONObject jo = new JSONObject(searchResult);
						// Each array entry is saved locally from its "a", "b" and "c" strings. A
						// missing key throws JSONException, and the task then returns null.
						JSONArray jos = jo.getJSONArray("data");
						for (int i = 0; i < jos.length(); i++) {
							JSONObject jo_item = jos.getJSONObject(i);
							UserLoginInfodao.getInstance(getActivity())
									.saveUserLoginInfo(
											jo_item.getString("a"),
											jo_item.getString("b"),
											jo_item.getString("c"));
						}
						// An absent code becomes 0 and an absent msg becomes "", so missing fields
						// fall through to the toast branch in onPostExecute.
						rc.code = jo.isNull("code") ? 0 : jo.getInt("code");
						rc.msg = jo.isNull("msg") ? "" : jo.getString("msg");
						return rc;
					} catch (JSONException e) {
						e.printStackTrace();
						Logger.msg("imeil:" + e.toString());
					} catch (NullPointerException e) {
						e.printStackTrace();
						Logger.msg("imeil:" + e.toString());
					}
					// Reached only after a caught exception. A null result makes onPostExecute
					// fill from the local table if the fragment is still attached.
					return null;
				}

				@Override
				protected void onPostExecute(ResultCode result) {
					super.onPostExecute(result);
					// Code 1: the flag is saved as false, then the newest local record is shown.
					// Any other non-null code only shows msg as a toast, and the flag stays true.
					if (result != null && result.code == 1) {
						SharedPreferences.Editor editor = sp.edit();
						editor.putBoolean(
								"new_version_isfirst_install_config", false);
						editor.commit();
						getSqliteUser();

					} else if (result != null) {
						Toast.makeText(getActivity(), result.msg,
								Toast.LENGTH_SHORT).show();
					} else if (isAdded()) {
						getSqliteUser();
					}
				}

			}.executeOnExecutor(Executors.newCachedThreadPool());
		} else {
			getSqliteUser();
		}

	}

	/**
	 * Fills both fields from the most recent local login. A null record leaves the fields
	 * unchanged.
	 */
	private void getSqliteUser() {
		UserInfo lastUserInfo = UserLoginInfodao.getInstance(getActivity())
				.getUserInfoLast();
		if (lastUserInfo != null) {
			usernamEt.setText(lastUserInfo.username);
			passwordEt.setText(lastUserInfo.password);
		}
	}

	/**
	 * True when any character lies in U+4E00 to U+9FA5. For example, "ab中" gives true and "abc123"
	 * gives false. The pattern is compiled again on each call.
	 */
	public boolean isChineseChar(String str) {
		boolean temp = false;
		Pattern pattern = Pattern.compile("[\u4E00-\u9FA5]");
		Matcher matcher = pattern.matcher(str);
		if (matcher.find())
			temp = true;
		return temp;
	}

	// 校验输入的账号和密码
	private boolean loginSubmit() {
		boolean valid = false;
		// validate
		String usernamEtString = usernamEt.getText().toString().trim();
		if (TextUtils.isEmpty(usernamEtString)) {
			makeToastShort("用户名/手机号/邮箱");
		} else {
			if (isChineseChar(usernamEtString)) {
				usernamEt.setText("");
				makeToastShort("账号只能由8至12位英文或数字组成");
			} else {
				String passwordEtString = passwordEt.getText().toString()
						.trim();
				if (TextUtils.isEmpty(passwordEtString)) {
					makeToastShort("请输入游戏密码");
				} else {
					if (isChineseChar(passwordEtString)) {
						passwordEt.setText("");
						makeToastShort("密码只能由6至16位英文或数字组成");
					} else {
						valid = true;
					}
				}
			}
		}
		return valid;
	}

	/**
	 * Toggles the dropdown: a visible popup is dismissed; otherwise the list is reloaded and the
	 * popup is shown below v.
	 */
	private void userselect(View v) {

		if (pw_select_user != null && pw_select_user.isShowing()) {
			pw_select_user.dismiss();
			return;
		} else {

			if (userLoginInfos != null) {
				// The old list is emptied before the field points to the new one. The adapter
				// reads the field, so it sees the fresh list.
				userLoginInfos.clear();
			}
			userLoginInfos = UserLoginInfodao.getInstance(getActivity())
					.getUserLoginInfo();
			// A null result from the DAO shows nothing.
			if (userLoginInfos != null) {
				if (pw_adapter == null) {
					pw_adapter = new PwAdapter();
				}
				// The popup takes the username field's measured width, but only when the popup is
				// first built; later opens keep that width.
				int pwidth = usernamEt.getMeasuredWidth();
				if (pw_select_user == null) {
					View view = LayoutInflater.from(getActivity()).inflate(
							getLayoutId("user_pw_list"), null);
					ListView lv_pw = (ListView) view.findViewById(getViewId("lv_pw"));
					lv_pw.setCacheColorHint(Color.TRANSPARENT);
					lv_pw.setAdapter(pw_adapter);
					lv_pw.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> adapterview,
								View view, int position, long row) {
							// Picking an entry fills both fields and also writes username,
							// password and userType into userInfo.
							pw_select_user.dismiss();
							userinfo_select = userLoginInfos.get(position);
							usernamEt.setText(userinfo_select.username);
							passwordEt.setText(userinfo_select.password);
							usernamEt.setEnabled(true);
							userInfo.username = userinfo_select.username;
							userInfo.password = userinfo_select.password;
							userInfo.userType = userinfo_select.userType;
						}
					});
					// Focusable, so it takes touches and key events while it is shown.
					pw_select_user = new PopupWindow(view, pwidth,
							ViewGroup.LayoutParams.WRAP_CONTENT, true);
					// A non-null background lets the popup close when the user touches outside it.
					pw_select_user.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					pw_select_user.setContentView(view);
				} else {
					pw_adapter.notifyDataSetChanged();
				}
				// 显示弹窗
				pw_select_user.showAsDropDown(v, 0, 0);
			}
		}
	}

	/**
	 * Holds no data of its own: every call reads the fragment's current userLoginInfos, so
	 * reassigning the field plus notifyDataSetChanged is enough to refresh it.
	 */
	private class PwAdapter extends BaseAdapter {
		private ImageView iv_delete;

		@Override
		public int getCount() {

			return userLoginInfos.size();
		}

		@Override
		public Object getItem(int position) {

			return userLoginInfos.get(position);
		}

		@Override
		public long getItemId(int position) {

			// The position doubles as the id, since entries have no stable key here.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Recycled rows are reused, so only text and listener are reset below.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						getLayoutId("user_pw_list_item"), null);
			}
			TextView tv = (TextView) convertView.findViewById(getViewId("tv_username"));
			iv_delete = (ImageView) convertView.findViewById(getViewId("ib_delete"));
			// A new listener is attached on every bind and captures this row's position. It stays
			// correct because every removal is followed by notifyDataSetChanged.
			iv_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// If the account being deleted is the one shown, both fields are cleared so
					// deleted credentials don't stay on screen.
					if (usernamEt.getText().toString().trim()
							.equals(userLoginInfos.get(position).username)) {

						usernamEt.setText("");
						passwordEt.setText("");
					}
					// The row is removed from the database and from the in-memory list, then the
					// list is redrawn.
					UserLoginInfodao.getInstance(getActivity())
							.deleteUserLoginByName(
									userLoginInfos.get(position).username);
					userLoginInfos.remove(position);
					if (pw_adapter != null) {
						pw_adapter.notifyDataSetChanged();
					}
				}
			});

			tv.setText(userLoginInfos.get(position).username);

			return convertView;
		}
	}

	/**
	 * Fallback login through GetDataImpl.oldLogin, started only when the permit endpoint answers
	 * -99. It treats code 1 as success, where the permit task uses 2. It does not dismiss the
	 * progress dialog, which the permit task already closed.
	 */
	public class UserLoginAsyTask extends
			AsyncTask<Void, Void, ResultCode> {

		@Override
		protected ResultCode doInBackground(Void... params) {
			JSONObject json = userInfo.buildJson();
			return GetDataImpl.getInstance(getActivity())
					.oldLogin(json.toString());
		}

		@Override
		protected void onPostExecute(ResultCode resultCode) {
			super.onPostExecute(resultCode);
			try {
				LogincallBack loginCallback = new LogincallBack();
				if (resultCode != null) {
					if (resultCode.code == 1) {
						userInfo.userType = "1";
						// Any saved row under the server's username is deleted first, so the save
						// below leaves one row per name. The row is saved with the typed username
						// and password, not the server's username.
						if (UserLoginInfodao
								.getInstance(getActivity())
								.findUserLoginInfoByName(
										resultCode.username)) {
							UserLoginInfodao.getInstance(getActivity())
									.deleteUserLoginByName(resultCode.username);
						}
						UserLoginInfodao.getInstance(getActivity())
								.saveUserLoginInfo(userInfo.username,
										userInfo.password, userInfo.userType);
						// Server values overwrite userInfo only after the local save, so the
						// stored password is the one the user entered.
						userInfo.username = resultCode.username;
						userInfo.sign = resultCode.sign;
						userInfo.loginTime = resultCode.logintime;
						userInfo.uid = resultCode.uid;
						UserManager.getInstance(getActivity()).setUserInfo(userInfo);
						loginCallback.logintime = resultCode.logintime;
						loginCallback.sign = resultCode.sign;
						loginCallback.username = resultCode.username;
						// The float is shown before the host's loginSuccess runs.
						onLoginFloatShowListener.loginSuccessFloatEvent(true);//显示浮标
						loginListener.loginSuccess(loginCallback);

						// The extra tells TTWAppService that a login has just succeeded.
						Intent app_intent = new Intent(getActivity(),TTWAppService.class);
						app_intent.putExtra("login_success", "login_success");
						getActivity().startService(app_intent);

						// A non-empty mobile from the server ends the login activity; otherwise
						// the flow moves to the binding screen.
						if (resultCode.mobile != null && !"".equals(resultCode.mobile)) {// 已绑定手机号
							getActivity().finish();
						} else {
							((SDKLoginActivity) getActivity()).goBangding();
						}
					} else {
						// Failure: the success flag is reset, the button is re-enabled, and the
						// server code and msg go to the listener and a toast.
						TTWAppService.isLoginSuccess = false;
						loginBtn.setClickable(true);
						int code = resultCode.code;
						String msg = resultCode.msg;
						LoginErrorMsg errorMsg = new LoginErrorMsg(code, msg);
						loginListener.loginError(errorMsg);
						makeToastShort(resultCode.msg);
					}
				} else {
					TTWAppService.isLoginSuccess = false;
					loginBtn.setClickable(true);
					// A null result is reported as code -1.
					LoginErrorMsg errorMsg = new LoginErrorMsg(-1, "ResultCode is null!");
					loginListener.loginError(errorMsg);
					makeToastShort("ResultCode is null of URL_OLD_USER_LOGIN");
				}
			} catch (Exception e) {
				// Any exception, including a listener left unset, is only printed; the button
				// stays disabled in that case.
				e.printStackTrace();
			}
		}

	}

	/**
	 * Primary login request through GetDataImpl.permitLogin. Success is code 2. Code -99 delegates
	 * to UserLoginAsyTask, and every other result re-enables the button and reports an error.
	 */
	public class UserPermitLoginAsyTask extends
			AsyncTask<Void, Void, ResultCode> {

		@Override
		protected ResultCode doInBackground(Void... params) {
			JSONObject json = userInfo.buildJson();
			return GetDataImpl.getInstance(getActivity())
					.permitLogin(json.toString());
		}

		@Override
		protected void onPostExecute(ResultCode resultCode) {
			super.onPostExecute(resultCode);
			// Dismissed before the result is examined, so it closes on every outcome, including
			// the -99 handoff.
			progressDialog.dismiss();
			try {
				LogincallBack loginCallback = new LogincallBack();
				if (resultCode != null) {
					if (resultCode.code == 2) {
						userInfo.userType = "1";
						// Same as the fallback task: the old row for the server username is
						// removed, then the typed credentials are saved with userType "1".
						if (UserLoginInfodao
								.getInstance(getActivity())
								.findUserLoginInfoByName(
										resultCode.username)) {
							UserLoginInfodao.getInstance(getActivity())
									.deleteUserLoginByName(resultCode.username);
						}
						UserLoginInfodao.getInstance(getActivity())
								.saveUserLoginInfo(userInfo.username,
										userInfo.password, userInfo.userType);

						userInfo.username = resultCode.username;
						userInfo.sign = resultCode.sign;
						userInfo.loginTime = resultCode.logintime;
						userInfo.uid = resultCode.uid;
						UserManager.getInstance(getActivity()).setUserInfo(userInfo);
						loginCallback.logintime = resultCode.logintime;
						loginCallback.sign = resultCode.sign;
						loginCallback.username = resultCode.username;
						// 设置浮标显示
						onLoginFloatShowListener.loginSuccessFloatEvent(true);
						loginListener.loginSuccess(loginCallback);
						Intent app_intent = new Intent(getActivity(),TTWAppService.class);
						app_intent.putExtra("login_success", "login_success");
						getActivity().startService(app_intent);
						if (resultCode.mobile != null && !"".equals(resultCode.mobile)) {// 已绑定手机号
							getActivity().finish();
						} else {// 未绑定手机号
							((SDKLoginActivity) getActivity()).goBangding();
						}
					} else if (resultCode.code == -99) {// 老接口
						// The button stays disabled; UserLoginAsyTask re-enables it if that login
						// fails.
						new UserLoginAsyTask()
								.executeOnExecutor(Executors.newCachedThreadPool());
					} else {
						TTWAppService.isLoginSuccess = false;
						loginBtn.setClickable(true);
						int code = resultCode.code;
						String msg = resultCode.msg;
						LoginErrorMsg errorMsg = new LoginErrorMsg(code, msg);
						loginListener.loginError(errorMsg);
						makeToastShort(resultCode.msg);
					}
				} else {
					// Null result: code -1 goes to the listener, then the activity is asked to
					// show the login screen again. Errors from that call, such as a failed cast,
					// are ignored.
					TTWAppService.isLoginSuccess = false;
					loginBtn.setClickable(true);
					LoginErrorMsg errorMsg = new LoginErrorMsg(-1, "ResultCode is null!");
					loginListener.loginError(errorMsg);
					try {
						((SDKLoginActivity) getActivity()).goLogin();

					} catch (Exception ex) {
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Set by the host. Its loginSuccessFloatEvent(true) is called on every successful login.
	 */
	public TTWSDKManager.OnLoginFloatShowListener getOnLoginFloatShowListener() {
		return onLoginFloatShowListener;
	}

	public void setOnLoginFloatShowListener(
			TTWSDKManager.OnLoginFloatShowListener onLoginFloatShowListener) {
		this.onLoginFloatShowListener = onLoginFloatShowListener;
	}

}
