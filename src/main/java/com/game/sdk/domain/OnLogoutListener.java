/*
 * Game callback fired on logout; LogoutDialog calls it on exit.
 */
package com.game.sdk.domain;

public interface OnLogoutListener {
	void logoutEvent();
}
