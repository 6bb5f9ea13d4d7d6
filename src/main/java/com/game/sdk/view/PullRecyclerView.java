/*
 * A RecyclerView whose width and height can be set in dp once it sits in a parent layout.
 */
package com.game.sdk.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.game.sdk.util.DensityUtil;

public class PullRecyclerView extends RecyclerView {

	public PullRecyclerView(Context context) {
		super(context);
	}

	public PullRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 以dp设置宽高，0表示不变
	 */
	public void setLayout(int widthDp, int heightDp) {
		// Layout params must already exist, as they do once the view has been added to a parent.
		// The changed params are set back so that a new layout pass is requested.
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (widthDp > 0) {
			lp.width = DensityUtil.dip2px(getContext(), widthDp);
		}
		if (heightDp > 0) {
			lp.height = DensityUtil.dip2px(getContext(), heightDp);
		}
		setLayoutParams(lp);
	}
}
