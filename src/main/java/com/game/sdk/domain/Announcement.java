/*
 * Plain holder for one announcement, filled by Gson from field names.
 */
package com.game.sdk.domain;

/**
 * 公告，由Gson从公告列表解析
 */
public class Announcement {
	public String title, content, url, time;
}
