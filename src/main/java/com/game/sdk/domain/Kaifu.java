/*
 * Plain holder of three public strings, with no behaviour.
 */
package com.game.sdk.domain;

public class Kaifu {
	public String icon, server_name, open_time;
	
}
