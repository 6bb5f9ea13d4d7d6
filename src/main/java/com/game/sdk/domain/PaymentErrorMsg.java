/*
 * Error code, amount and message handed to paymentError on failure.
 */
package com.game.sdk.domain;

public class PaymentErrorMsg {
	public int code, money;
	public String msg;
}
