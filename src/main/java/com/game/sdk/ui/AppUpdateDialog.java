/*
 * Shows a new version's name, size and description, and cannot be dismissed by back or by outside
 * taps. Its update button opens the stored url with ACTION_VIEW.
 */
package com.game.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.game.sdk.util.MResource;

/**
 * 新版本对话框，立即更新交给系统下载
 */
public class AppUpdateDialog extends Dialog {
	private TextView versionNameTxt, descriptionTxt;
	private String url;

	public AppUpdateDialog(final Context context, int style) {
		super(context, style);
		setContentView(MResource.getIdByName(context, "layout", "dialog_game_update"));
		setCancelable(false);
		versionNameTxt = (TextView) findViewById(MResource.getIdByName(context, "id", "versionNameTxt"));
		descriptionTxt = (TextView) findViewById(MResource.getIdByName(context, "id", "tv_item_update_msg"));
		findViewById(MResource.getIdByName(context, "id", "updateBtn")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the url stored by setAppUpdateData, so that call must come before the
				// button is pressed.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// NEW_TASK lets the activity be started from any context, not only from an
				// activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
	}

	public void setAppUpdateData(String url, String size, String versionName, String description) {
		this.url = url;
		// For example, version 2.1 with size 15M shows as 版本：2.1（15M）.
		versionNameTxt.setText("版本：" + versionName + "（" + size + "）");
		descriptionTxt.setText(description);
	}
}
