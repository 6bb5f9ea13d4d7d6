// Stand-in for the SwiftPass (WFT) payment plug-in: it pays nothing and only reports the request it was handed.
package com.swiftfintech.pay.activity;

import android.app.Activity;

import com.swiftfintech.pay.bean.RequestMsg;

public class PayPlugin {
	public static void unifiedH5Pay(Activity activity, RequestMsg msg) {
		System.out.println("PayPlugin stand-in: WeChat H5 pay not available, request " + msg);
	}
}
