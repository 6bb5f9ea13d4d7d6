// The example game: it does the host's part and no more. It starts the SDK on create, has one button for each
// SDK call a game makes, and prints every callback the SDK makes.
package game;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.game.sdk.TTWSDKManager;
import com.game.sdk.domain.LoginErrorMsg;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.OnLogoutListener;
import com.game.sdk.domain.OnPaymentListener;
import com.game.sdk.domain.PaymentCallbackInfo;
import com.game.sdk.domain.PaymentErrorMsg;

import java.util.ArrayList;
import java.util.List;

public class ExampleGameActivity extends Activity {
	/** What the SDK called back, in order. */
	public final List<String> callbacks = new ArrayList<String>();
	/**
	 * Assigned in onCreate and public so other code can reach them; they are null until the
	 * activity has been created.
	 */
	public Button loginBtn, payBtn, logoutBtn, exitBtn;
	/**
	 * Set in onCreate, and every click handler reads it at click time, so no button can call the
	 * SDK before onCreate has run.
	 */
	private TTWSDKManager sdk;

	/**
	 * Given to showLogin by the login button; both outcomes go only through report, as the
	 * username on success or as code and message on error.
	 */
	public final OnLoginListener loginListener = new OnLoginListener() {
		@Override
		public void loginSuccess(LogincallBack back) {
			report("loginSuccess " + back.username);
		}

		@Override
		public void loginError(LoginErrorMsg error) {
			report("loginError " + error.code + " " + error.msg);
		}
	};

	/**
	 * Given to showPay by the pay button; the error line also carries the amount, so a failed
	 * order can be matched to what was asked.
	 */
	public final OnPaymentListener paymentListener = new OnPaymentListener() {
		@Override
		public void paymentSuccess(PaymentCallbackInfo info) {
			report("paymentSuccess " + info.money + " " + info.msg);
		}

		@Override
		public void paymentError(PaymentErrorMsg error) {
			report("paymentError " + error.code + " " + error.money + " " + error.msg);
		}
	};

	/**
	 * Shared by the logout and exit buttons, so a logoutEvent line alone doesn't tell which button
	 * led to it.
	 */
	public final OnLogoutListener logoutListener = new OnLogoutListener() {
		@Override
		public void logoutEvent() {
			report("logoutEvent");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fetched before the buttons are built; the handlers only capture the field, so its value
		// at click time is the one used.
		sdk = TTWSDKManager.getInstance(this);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		loginBtn = button(layout, "登录", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sdk.showLogin(ExampleGameActivity.this, true, loginListener);
			}
		});
		payBtn = button(layout, "充值6元", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every argument is fixed text, and the amount goes as the string "6" rather than
				// a number.
				sdk.showPay(ExampleGameActivity.this, "role1", "勇者", "6", "s1", "一区", "60元宝", "60个元宝", "order-attach",
						paymentListener);
			}
		});
		logoutBtn = button(layout, "注销", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sdk.logoutUser(logoutListener);
			}
		});
		exitBtn = button(layout, "退出", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the same logoutListener as the logout button, so whatever the SDK does on
				// this call is reported through logoutEvent.
				sdk.onKeyDownEvent(logoutListener);
			}
		});
		setContentView(layout);
	}

	/**
	 * Adds the button to the layout in call order, so the screen stacks login, pay, logout and
	 * exit from the top, and returns it so onCreate can keep it in a field.
	 */
	private Button button(LinearLayout layout, String text, View.OnClickListener listener) {
		Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(listener);
		layout.addView(button);
		return button;
	}

	/**
	 * Every listener method ends here: the list keeps the record and the "[game] " prefix marks
	 * the line in standard output.
	 */
	private void report(String callback) {
		callbacks.add(callback);
		System.out.println("[game] " + callback);
	}
}
