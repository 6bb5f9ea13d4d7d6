/*
 * Lets the signed-in user bind a phone number in two steps. Tapping the code label checks for an
 * 11-character number, starts a 120-second countdown on that label and sends the number and uid in
 * the background. Tapping the bind button checks for a 6-character code and sends the user's JSON
 * to the bind request, after which the form is swapped for a success or failure panel. The
 * countdown runs as a Timer whose task, on its own thread, posts tagged messages to handler, which
 * changes recLen and the label on the handler's thread. userInfo is read once when the view is
 * built, filled in by onClick, then read by both background tasks.
 */
package com.game.sdk.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.TTWSDKManager;
import com.game.sdk.domain.LoginErrorMsg;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.UserManager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class BangdingPhoneFragment extends BaseFragment implements View.OnClickListener {
	private ImageView bindIdentificationIcon;
	private ImageView bindPhonenumberIcon;
	private EditText bindIdentificationET;
	private TextView bindPhoneBdentificationTxt;
	private Button bindPhoneBtn;
	private ImageView bindBackBtn;
	private EditText bindPhonenumberET;

	private LinearLayout bindPhone;
	private LinearLayout bindStateLayout;
	private ImageView bindStateIcon;
	private TextView bindStateTxt;

	private OnLoginListener loginListener;
	private TTWSDKManager.OnLoginFloatShowListener onLoginFloatShowListener;
	private UserInfo userInfo;
	/**
	 * Length of one countdown in seconds; recLen starts here and is put back here when the
	 * countdown ends or a send is refused.
	 */
	private int defaultGetIdentificationTime = 120;
	private int recLen = defaultGetIdentificationTime;
	/**
	 * timer and task are replaced together on every reset: a cancelled java.util.Timer cannot
	 * schedule again and a TimerTask can be scheduled only once.
	 */
	Timer timer = new Timer();
	MyTimerTask task = new MyTimerTask();

	public static final BangdingPhoneFragment newInstance() {
		return new BangdingPhoneFragment();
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

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		int layout_id = getLayoutId("bangding_phone_view_layout");
		View bindingPhoneView = inflater.inflate(layout_id, null);
		initView(bindingPhoneView);

		return bindingPhoneView;
	}

	private void initView(View bindingPhoneView) {
		// The same UserInfo object is later written by onClick (phone, identification) and
		// serialized by both background tasks, so those writes must come before each task starts.
		userInfo = UserManager.getInstance(getActivity()).getUserInfo();
		bindPhone = (LinearLayout) bindingPhoneView.findViewById(getViewId("bindPhone"));
		bindStateLayout = (LinearLayout) bindingPhoneView.findViewById(getViewId("bindStateLayout"));
		bindPhonenumberIcon = (ImageView) bindingPhoneView.findViewById(getViewId("bindPhonenumberIcon"));
		bindPhonenumberET = (EditText) bindingPhoneView.findViewById(getViewId("bindPhonenumberET"));
		bindIdentificationIcon = (ImageView) bindingPhoneView.findViewById(getViewId("bindIdentificationIcon"));
		bindIdentificationET = (EditText) bindingPhoneView.findViewById(getViewId("bindIdentificationET"));
		bindPhoneBdentificationTxt = (TextView) bindingPhoneView.findViewById(getViewId("bindPhoneBdentificationTxt"));
		bindPhoneBtn = (Button) bindingPhoneView.findViewById(getViewId("bindPhoneBtn"));
		bindStateIcon = (ImageView) bindingPhoneView.findViewById(getViewId("bindStateIcon"));
		bindStateTxt = (TextView) bindingPhoneView.findViewById(getViewId("bindStateTxt"));
		bindBackBtn = (ImageView) bindingPhoneView.findViewById(getViewId("bindBackBtn"));
		// Swaps the two field icons by focus: while the phone field has focus it shows phone_true
		// and identification_false, and on losing focus the reverse. Drawables are looked up by
		// name at run time.
		bindPhonenumberET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					bindIdentificationIcon.setImageResource(getActivity().getResources().getIdentifier(
							"identification_false", "drawable", getActivity().getPackageName()));
					bindPhonenumberIcon.setImageResource(getActivity().getResources().getIdentifier("phone_true",
							"drawable", getActivity().getPackageName()));
				} else {
					bindIdentificationIcon.setImageResource(getActivity().getResources().getIdentifier(
							"identification_true", "drawable", getActivity().getPackageName()));
					bindPhonenumberIcon.setImageResource(getActivity().getResources().getIdentifier("phone_false",
							"drawable", getActivity().getPackageName()));
				}
			}
		});

		// All three controls share onClick below, which tells them apart by view id.
		bindPhoneBdentificationTxt.setOnClickListener(this);
		bindPhoneBtn.setOnClickListener(this);
		bindBackBtn.setOnClickListener(this);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		if (bindPhoneBdentificationTxt != null && v.getId() == bindPhoneBdentificationTxt.getId()) {
			String phoneBangding = bindPhonenumberET.getText().toString().trim();
			// Only the trimmed length is checked, not the characters, so "12345" gets the
			// wrong-length toast while any 11 characters pass.
			if (phoneBangding.length() != 11) {
				makeToastShort("输入的手机号位数不对");
			} else {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(bindPhonenumberET.getWindowToken(), 0);
				}
				// Stored before the task starts, because GetIdentificationAsyTask reads the number
				// from userInfo rather than from the field.
				userInfo.phone = phoneBangding;
				// First tick after one second, then every second, so the label reads 119秒 one
				// second after the tap.
				timer.schedule(task, 1000, 1000);
				// Stays unclickable until the countdown reaches zero or the send request fails.
				bindPhoneBdentificationTxt.setClickable(false);
				// A fresh cached pool per tap runs the request at once instead of queuing it
				// behind other AsyncTasks on the default serial executor.
				new GetIdentificationAsyTask().executeOnExecutor(Executors.newCachedThreadPool());
				makeToastShort("正在发送验证码...");
			}
		} else if (bindPhoneBtn != null && v.getId() == bindPhoneBtn.getId()) {
			// phoneBangdingSubmit only checks that both fields are non-empty; the exact
			// 6-character code length is checked here.
			if (phoneBangdingSubmit()) {
				String identification = bindIdentificationET.getText().toString().trim();
				if (identification.length() == 6) {
					userInfo.identification = identification;
					// The button is blocked for one second to absorb repeated taps, then
					// re-enabled whether or not the bind request has returned.
					bindPhoneBtn.setClickable(false);
					new PermitMobileBindAsyTask().executeOnExecutor(Executors.newCachedThreadPool());
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							bindPhoneBtn.setClickable(true);
						}
					}, 1000);

				} else {
					makeToastShort("验证码位数有误,请重新输入!");
				}

			}
		} else if (bindBackBtn != null && v.getId() == bindBackBtn.getId()) {
			// Back closes the whole hosting activity, not just this fragment.
			getActivity().finish();
		}

	}

	/**
	 * 绑定手机提交前校验输入
	 */
	private boolean phoneBangdingSubmit() {
		// Fields are checked in order and only the first empty one is reported, so with both empty
		// only the phone toast appears.
		boolean flag = true;
		String phoneBangding = bindPhonenumberET.getText().toString().trim();
		if (TextUtils.isEmpty(phoneBangding)) {
			makeToastShort("请输入注册手机号");
			flag = false;
		} else if (TextUtils.isEmpty(bindIdentificationET.getText().toString().trim())) {
			makeToastShort("请输入验证码");
			flag = false;
		}
		return flag;
	}

	/**
	 * <pre>
	 * 异步请求发送验证码
	 * </pre>
	 * 
	 */
	private class GetIdentificationAsyTask extends AsyncTask<Void, Void, ResultCode> {

		@Override
		protected ResultCode doInBackground(Void... params) {
			JSONObject json = new JSONObject();
			try {
				json.put("i", userInfo.phone);
				json.put("k", userInfo.uid);
				// The body holds the phone, the uid and the constant 1 under the keys shown.
				json.put("m", 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return GetDataImpl.getInstance(getActivity()).getIdentification(json.toString());
		}

		/**
		 * <pre>
		 * 根据验证码返回更改ui界面
		 * </pre>
		 * 
		 */
		@Override
		protected void onPostExecute(final ResultCode resultCode) {
			super.onPostExecute(resultCode);
			// A null result changes nothing: the countdown keeps running and the label stays
			// unclickable until it reaches zero.
			if (resultCode != null) {
				// On code 1 the countdown keeps running to zero and the server message is shown.
				// Any other code resets it at once and shows the message as a long toast.
				if (resultCode.code == 1) {
					makeToastShort(resultCode.msg);

				} else {
					// onPostExecute already runs on the main thread; posting only defers the reset
					// until the current message is done.
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							timer.cancel();
							timer.purge();
							task = new MyTimerTask();
							timer = new Timer();
							recLen = defaultGetIdentificationTime;
							bindPhoneBdentificationTxt.setText(getStringId("get_identification"));
							bindPhoneBdentificationTxt.setClickable(true);
							makeToastLong(resultCode.msg);
						}
					});

				}
			}
		}
	}

	/**
	 * A no-argument Handler is bound to the looper of the thread that constructs the fragment, so
	 * handleMessage runs there and may touch views.
	 */
	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A tick of a countdown that has since been reset is dropped.
				if (msg.obj != task) {
					break;
				}
				// With the default of 120, the first tick shows 119秒 and the 120th shows 0秒 before
				// the reset below.
				recLen--;// 时间递减
				// 修改倒计时文本，实现倒计时
				bindPhoneBdentificationTxt.setText(Html.fromHtml("<u>" + recLen + "秒</u>"));
				// At zero the text has just shown "0秒". It is replaced by the normal label and the
				// timer pair is rebuilt as on a refused send.
				if (recLen == 0) {// 等于0，说明时间到
					timer.cancel();
					timer.purge();
					task = new MyTimerTask();
					timer = new Timer();
					recLen = defaultGetIdentificationTime;
					bindPhoneBdentificationTxt.setText(getStringId("get_identification"));
					bindPhoneBdentificationTxt.setClickable(true);
				}
			}
		}
	};

	/**
	 * <pre>
	 * 倒计时任务
	 * </pre>
	 * 
	 */
	class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			// Runs on the Timer's own thread, so the count and the text are changed by sending a
			// message to handler rather than here.
			Message message = new Message();
			message.what = 1;
			// Tagging the message with its own task lets handleMessage drop ticks from a task that
			// a reset has already replaced.
			message.obj = this;
			handler.sendMessage(message);// 发消息给主线程，更改倒计时文本内容
		}
	}

	@Override
	public void onDestroy() {
		// Cancelling the timer and removing queued what=1 messages keeps any tick from touching
		// views after the fragment is gone.
		timer.cancel();
		handler.removeMessages(1);
		super.onDestroy();
	}

	/**
	 * <pre>
	 * 异步提交手机绑定
	 * </pre>
	 * 
	 */
	private class PermitMobileBindAsyTask extends AsyncTask<Void, Void, ResultCode> {
		@Override
		protected ResultCode doInBackground(Void... params) {
			// Whatever buildJson writes from userInfo is sent, including any phone and
			// identification set by onClick.
			JSONObject json = userInfo.buildJson();
			return GetDataImpl.getInstance(getActivity()).permitMobileBind(json.toString());
		}

		/**
		 * <pre>
		 * 根据绑定结果更新ui
		 * </pre>
		 * 
		 */
		@Override
		protected void onPostExecute(ResultCode result) {
			super.onPostExecute(result);
			try {
				// Only code 1 counts as success; any other code or a null result takes the failure
				// branch. Both branches hide the form, so the user cannot retry in this view.
				if (result != null && result.code == 1) {
					bindPhone.setVisibility(View.GONE);
					bindStateLayout.setVisibility(View.VISIBLE);
					bindStateIcon.setImageResource(getActivity().getResources().getIdentifier("bind_state_true",
							"drawable", getActivity().getPackageName()));
					bindStateTxt.setText("手机绑定成功！");

				} else {
					// 绑定失败，显示失败状态并通知监听者
					bindPhone.setVisibility(View.GONE);
					bindStateLayout.setVisibility(View.VISIBLE);
					bindStateIcon.setImageResource(getActivity().getResources().getIdentifier("bind_state_false",
							"drawable", getActivity().getPackageName()));
					bindStateTxt.setText("手机绑定失败！");

					// A null result is reported as code 0 with a fixed fallback message, and the
					// same text is used for the toast. The login listener is told only about
					// failures.
					LoginErrorMsg errorMsg = new LoginErrorMsg(result != null ? result.code : 0, result != null ? result.msg : "服务器内部错误，请您联系客服");
					loginListener.loginError(errorMsg);
					Toast.makeText(getActivity(), result != null ? result.msg : "服务器内部错误，请您联系客服", Toast.LENGTH_SHORT)
							.show();
				}
			} catch (Exception e) {
			}

		}
	}

}
