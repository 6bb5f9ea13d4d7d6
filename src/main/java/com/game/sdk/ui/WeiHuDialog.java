/*
 * Maintenance notice whose one text view is filled by setWeiHuTiShiStr; it adds no buttons or
 * cancel rules of its own.
 */
package com.game.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.game.sdk.util.MResource;

/**
 * 服务器维护对话框
 */
public class WeiHuDialog extends Dialog {
	private TextView weiHuTiShiTxt;

	public WeiHuDialog(Context context, int style) {
		super(context, style);
		setContentView(MResource.getIdByName(context, "layout", "dialog_weihu"));
		weiHuTiShiTxt = (TextView) findViewById(MResource.getIdByName(context, "id", "weiHuTiShiTxt"));
	}

	public void setWeiHuTiShiStr(String msg) {
		weiHuTiShiTxt.setText(msg);
	}
}
