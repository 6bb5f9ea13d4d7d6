/*
 * A dialog for one announcement. The constructor inflates the layout and finds every view; callers
 * then fill in title, text and image, hide the parts they don't need and attach click listeners.
 * It sets no listeners itself, so close and confirm do nothing until the caller sets them.
 * checkShowAgain lets the caller read the check box once a button has been clicked.
 */
package com.game.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.game.sdk.util.MResource;

/**
 * 公告对话框：标题、图片、内容、关闭、今日不再提示、确定
 */
public class AnnouncementDialog extends Dialog {
	private TextView titleTxt, contentTxt;
	private ImageView announceImage, closeBtn;
	private CheckBox checkBox;
	private Button confirmBtn;

	public AnnouncementDialog(Context context, int style) {
		super(context, style);
		setContentView(MResource.getIdByName(context, "layout", "dialog_announcement"));
		titleTxt = (TextView) findViewById(MResource.getIdByName(context, "id", "dialog_title"));
		contentTxt = (TextView) findViewById(MResource.getIdByName(context, "id", "iv_text_view"));
		announceImage = (ImageView) findViewById(MResource.getIdByName(context, "id", "iv_announcement_img"));
		closeBtn = (ImageView) findViewById(MResource.getIdByName(context, "id", "iv_close_dialog"));
		checkBox = (CheckBox) findViewById(MResource.getIdByName(context, "id", "checkBox_dialog"));
		confirmBtn = (Button) findViewById(MResource.getIdByName(context, "id", "btn_announcement_confirm"));
	}

	/**
	 * Overrides Dialog.setTitle to write into the layout's own title view instead of the window
	 * title.
	 */
	@Override
	public void setTitle(CharSequence title) {
		titleTxt.setText(title);
	}

	public void setTextStr(String text) {
		contentTxt.setText(text);
	}

	/**
	 * Takes its own context for Glide, which loads the image from the address in the background.
	 */
	public void setAnnounceImage(Context context, String url) {
		Glide.with(context).load(url).into(announceImage);
	}

	/**
	 * This and the next two setters hide their view completely, so the layout closes up the space
	 * it took.
	 */
	public void setCloseGone() {
		closeBtn.setVisibility(View.GONE);
	}

	public void setCheckGone() {
		checkBox.setVisibility(View.GONE);
	}

	public void setBtnGone() {
		confirmBtn.setVisibility(View.GONE);
	}

	public void setBtnConfirmClickListener(View.OnClickListener listener) {
		confirmBtn.setOnClickListener(listener);
	}

	public void setCloseClickListener(View.OnClickListener listener) {
		closeBtn.setOnClickListener(listener);
	}

	/**
	 * 是否勾选了今日不再提示
	 */
	public boolean checkShowAgain() {
		return checkBox.isChecked();
	}
}
