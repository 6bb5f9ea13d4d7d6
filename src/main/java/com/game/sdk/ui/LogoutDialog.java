/*
 * Two buttons: continue only dismisses, exit dismisses and then calls the listener's logoutEvent.
 */
package com.game.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.game.sdk.domain.OnLogoutListener;
import com.game.sdk.util.MResource;

/**
 * 退出对话框：继续游戏关闭对话框，退出通知游戏
 */
public class LogoutDialog extends Dialog {

	public LogoutDialog(Context context, int style, final OnLogoutListener listener) {
		super(context, style);
		setContentView(MResource.getIdByName(context, "layout", "dialog_logout"));
		findViewById(MResource.getIdByName(context, "id", "continueBtn")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(MResource.getIdByName(context, "id", "exitBtn")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses first, so the dialog is gone before the game reacts to the event.
				dismiss();
				listener.logoutEvent();
			}
		});
	}
}
