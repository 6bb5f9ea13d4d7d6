/*
 * Reads the three entries of an Alipay result map; a missing key leaves its field null, and the
 * getters just return the stored values.
 */
package com.game.sdk.pay;

import java.util.Map;

/**
 * 支付宝的支付结果：resultStatus、result、memo
 */
public class AliPayResult {
	private String resultStatus, result, memo;

	public AliPayResult(Map<String, String> rawResult) {
		resultStatus = rawResult.get("resultStatus");
		result = rawResult.get("result");
		memo = rawResult.get("memo");
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	public String getMemo() {
		return memo;
	}
}
