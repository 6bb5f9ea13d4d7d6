// Stand-in for the SwiftPass (WFT) payment plug-in's constants; the real plug-in is not available here.
package com.swiftfintech.pay;

public class MainApplication {
	public static final String PAY_WX_WAP = "pay.weixin.wappay";
}
