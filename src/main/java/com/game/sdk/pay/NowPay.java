/*
 * Behaves exactly as H5Pay; it only passes context and bundle up.
 */
package com.game.sdk.pay;

import android.content.Context;
import android.os.Bundle;

/**
 * 现在支付：下单后打开服务器给出的支付页面，与H5Pay相同
 */
public class NowPay extends H5Pay {
	public NowPay(Context context, Bundle b) {
		super(context, b);
	}
}
