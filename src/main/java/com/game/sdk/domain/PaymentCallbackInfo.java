/*
 * Amount and message handed to paymentSuccess after a completed payment.
 */
package com.game.sdk.domain;

public class PaymentCallbackInfo {
	public int money;
	public String msg;
}
