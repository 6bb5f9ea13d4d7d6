/*
 * Checks core rules without the UI. It covers when UserManager counts a user as logged in, and how
 * UserLoginInfodao orders, finds and deletes saved accounts. It also covers how GetDataImpl
 * answers server refusals, empty data and an unreachable server.
 */
package com.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.game.sdk.db.impl.UserLoginInfodao;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.UserManager;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CoreRulesTest extends SdkTestBase {

	@Test
	public void checkLoginOnlyAfterServerSignedIn() {
		UserManager users = UserManager.getInstance(app);
		assertFalse(users.checkLogin());
		UserInfo blank = new UserInfo();
		blank.username = "player01";
		users.setUserInfo(blank);
		assertFalse(users.checkLogin());
		// Only the server's sign turns the user into a logged-in one.
		blank.sign = "abc";
		assertTrue(users.checkLogin());
	}

	@Test
	public void savedAccountsNewestFirstAndDeletedByName() {
		UserLoginInfodao dao = UserLoginInfodao.getInstance(app);
		assertNull(dao.getUserInfoLast());
		dao.saveUserLoginInfo("a1", "p1", "1");
		// A name containing quotes and SQL text must be stored, and later matched, as a plain
		// value.
		dao.saveUserLoginInfo("b2'; DROP TABLE userlogininfo; --", "p2", "1");
		dao.saveUserLoginInfo("c3", "p3", "1");
		List<String> names = new ArrayList<String>();
		for (UserInfo u : dao.getUserLoginInfo()) {
			names.add(u.username);
		}
		// Accounts come back newest first: c3 was saved last and is listed first.
		assertEquals("[c3, b2'; DROP TABLE userlogininfo; --, a1]", names.toString());
		assertEquals("p3", dao.getUserInfoLast().password);
		dao.deleteUserLoginByName("b2'; DROP TABLE userlogininfo; --");
		assertFalse(dao.findUserLoginInfoByName("b2'; DROP TABLE userlogininfo; --"));
		assertTrue(dao.findUserLoginInfoByName("a1"));
		assertEquals(2, dao.getUserLoginInfo().size());
	}

	@Test
	public void answersWithErrorCodeOrNoData() throws Exception {
		startGame();
		GetDataImpl data = GetDataImpl.getInstance(app);
		UserInfo nobody = new UserInfo();
		nobody.username = "nobody";
		// loginOut for a user the server does not know returns code 0 with the server's message,
		// rather than failing.
		ResultCode refused = data.loginOut(nobody.outInfoToJson().toString());
		assertEquals(0, refused.code);
		assertEquals("未登录", refused.msg);
		server.settings().add("libao", new JsonArray());
		// An empty libao list is answered with null, not with an empty result.
		assertNull(data.getGameLibao("{}"));
		TTWAppService.ttb = 7;
		// With TTWAppService.ttb preset to 7, asking for nobody's balance returns 7.
		assertEquals(7, data.getTTB("{\"b\":\"nobody\"}"));
		// isRealName gives "2" for needreal01, who gets the real-name prompt elsewhere, and "1"
		// for player01.
		assertEquals("2", data.isRealName("{\"c\":\"needreal01\"}"));
		assertEquals("1", data.isRealName("{\"c\":\"player01\"}"));
		// no server at the address: no answer at all
		setStatic(GetDataImpl.class, "instance", null);
		java.lang.reflect.Field server = GetDataImpl.class.getDeclaredField("server");
		server.setAccessible(true);
		server.set(GetDataImpl.getInstance(app), "http://127.0.0.1:1");
		// With no connection, both calls return null instead of throwing.
		assertNull(GetDataImpl.getInstance(app).permitLogin("{}"));
		assertNull(GetDataImpl.getInstance(app).getChannelMsg("2001"));
	}
}
