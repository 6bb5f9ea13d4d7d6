/*
 * One gift pack entry, filled by Gson from the gift list.
 */
package com.game.sdk.domain;

public class Libao {
	public String icon, title, content;
}
