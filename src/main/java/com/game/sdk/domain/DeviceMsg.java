/*
 * Device identification strings; one shared instance lives in TTWAppService.dm.
 */
package com.game.sdk.domain;

public class DeviceMsg {
	public String imeil, deviceinfo, userua;
}
