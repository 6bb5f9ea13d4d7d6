/*
 * Puts a small icon in a system overlay window and toggles the shared FloatLeftView menu when the
 * icon is tapped. The layout params are static and shared by every instance, and the constructor
 * sets them. show and remove track isAdded, so the window manager never gets the view twice or is
 * asked to remove one it doesn't hold. The icon is half transparent while the menu is closed and
 * fully opaque while it is open.
 */
package com.game.sdk.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.game.sdk.util.MResource;

/**
 * 登录后停靠在屏幕右边的浮标，点击打开或收起左侧菜单
 */
public class FloatView {
	/**
	 * Static, so each new FloatView overwrites these values; floatLayoutWidth publishes the
	 * measured width for other code.
	 */
	public static WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
	public static int floatLayoutWidth;

	private Context mContext;
	private WindowManager mWindowManager;
	private View mFloatLayout;
	private ImageView mFloatIcon;
	private boolean isAdded = false;

	public FloatView(Context context) {
		mContext = context;
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Above Android N the phone overlay type is used, otherwise the toast type.
		wmParams.type = Build.VERSION.SDK_INT > Build.VERSION_CODES.N ? WindowManager.LayoutParams.TYPE_PHONE
				: WindowManager.LayoutParams.TYPE_TOAST;
		wmParams.format = PixelFormat.RGBA_8888;
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// x starts at the full display width, so with left-top gravity the window is pushed
		// against the right edge; y places it a third of the way down, e.g. 640 on a
		// 1920-pixel-tall display.
		wmParams.x = mWindowManager.getDefaultDisplay().getWidth();
		wmParams.y = mWindowManager.getDefaultDisplay().getHeight() / 3;

		mFloatLayout = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "float_lay"), null);
		mFloatIcon = (ImageView) mFloatLayout.findViewById(MResource.getIdByName(context, "id", "iv_float"));
		// Measured with no constraints before being added, so its natural width is known up front.
		mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		floatLayoutWidth = mFloatLayout.getMeasuredWidth();
		mFloatIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FloatLeftView leftView = FloatLeftView.getInstance(mContext);
				leftView.setFloatView(FloatView.this);
				// Reads the menu's static flag: a tap closes an open menu and frees the icon, or
				// makes the icon opaque and opens the menu.
				if (FloatLeftView.isShowing) {
					leftView.hideView();
					free();
				} else {
					mFloatIcon.setAlpha(1f);
					leftView.showView();
				}
			}
		});
		// Starts in the half-transparent resting state.
		free();
	}

	public void show() {
		if (!isAdded) {
			mWindowManager.addView(mFloatLayout, wmParams);
			isAdded = true;
		}
	}

	public void remove() {
		// Closes the menu first, so it doesn't stay on screen without its icon.
		if (FloatLeftView.isShowing) {
			FloatLeftView.getInstance(mContext).hideView();
		}
		if (isAdded) {
			mWindowManager.removeViewImmediate(mFloatLayout);
			isAdded = false;
		}
	}

	/**
	 * 菜单收起后浮标回到半透明的停靠状态
	 */
	public void free() {
		mFloatIcon.setAlpha(0.5f);
	}
}
