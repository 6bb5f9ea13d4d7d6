/*
 * Four announcement lists, each kept as raw JSON text or null.
 */
package com.game.sdk.domain;

/**
 * 四类公告，各为一个公告列表的JSON
 */
public class AnnouncementType {
	public String official, person, multigame, game;
}
