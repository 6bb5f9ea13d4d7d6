/*
 * Receives showPay's extras and hands them, together with the static listener, to a PayDialogView
 * that fills the screen.
 */
package com.game.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.game.sdk.domain.OnPaymentListener;

/**
 * 收银台：把showPay的参数交给PayDialogView
 */
public class ChargeActivity extends Activity {
	public static OnPaymentListener paymentListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Copied before the view is built, so paymentListener must be set before this activity
		// starts.
		PayDialogView.paymentListener = paymentListener;
		PayDialogView payDialogView = new PayDialogView(this);
		// Passes a copy of the extras, so changes the view makes don't touch the intent.
		payDialogView.setBundle(new Bundle(getIntent().getExtras()));
		setContentView(payDialogView);
		// 显示时刷新奇币余额
		payDialogView.setVisibility(View.VISIBLE);
	}
}
