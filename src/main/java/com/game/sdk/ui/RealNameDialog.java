/*
 * Shows a confirm dialog that, when pressed, opens FloatWebActivity on a real-name verification
 * address signed for the logged-in user, then closes itself.
 */
package com.game.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.game.sdk.TTWAppService;
import com.game.sdk.floatwindow.FloatWebActivity;
import com.game.sdk.util.Md5Util;
import com.game.sdk.util.UserManager;

public class RealNameDialog extends Dialog {
	private Context mContext;
	private Button btnConfirm;

	public RealNameDialog(Context context, int style) {
		super(context, style);
		this.mContext = context;
		init(context);
	}

	private void init(Context context) {
		int layoutID = context.getResources().getIdentifier("dialog_real_name",
				"layout", context.getPackageName());
		setContentView(layoutID);
		setCanceledOnTouchOutside(true);
		// setCancelable(false) is applied after setCanceledOnTouchOutside(true), so the back key
		// does not cancel the dialog.
		setCancelable(false);
		btnConfirm = (Button) findViewById(getContext()
				.getResources()
				.getIdentifier("btn_confirm", "id", getContext().getPackageName()));
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				web("实名认证",
						url("https://my.gamesdk.example/cysdkfloat/checkid.php"));
				dismiss();
			}
		});
	}

	public void web(String name, String url) {
		Intent intent_view = new Intent(mContext, FloatWebActivity.class);
		intent_view.putExtra("url", url);
		intent_view.putExtra("title", name);
		// FLAG_ACTIVITY_NEW_TASK lets the start succeed when mContext is not an Activity.
		intent_view.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent_view);
		dismiss();
	}
	public String url(String url) {
		String appkey = "APP_KEY_PLACEHOLDER";
		String time = String.valueOf(System.currentTimeMillis());
		// Drops the last three digits of the millisecond clock to get seconds: "1234567890123"
		// becomes "1234567890".
		String timeStr = time.substring(0, time.length() - 3);
		String sign = "username="+ UserManager.getInstance(mContext) .getUserInfo().username + "&appkey=" + appkey + "&logintime=" + timeStr;
		// The appkey enters only this MD5 digest, not the query; the digest covers username,
		// appkey and logintime in that order, and the query repeats the same username and
		// logintime.
		sign = Md5Util.md5(sign);
		return url + "?gameid=" + TTWAppService.gameid + "&username="
				+ UserManager.getInstance(mContext).getUserInfo().username
				+ "&logintime=" + timeStr + "&sign=" + sign;
	}
}
