/*
 * Robolectric tests of what the SDK does after login: the float icon's menu and the pages, lists
 * and badge behind its items, the announcement dialogs, the real-name prompt and the accelerator
 * flag. Helpers find views inside windows the SDK added through the window manager. They wait
 * until those views appear, because menus and lists are filled after background calls. Most tests
 * start the game and log in through the base class. Results are read from the test server's
 * settings, started intents, shown dialogs and the game's callback list.
 */
package com.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.game.sdk.floatwindow.FloatLeftView;
import com.game.sdk.floatwindow.FloatWebActivity;
import com.game.sdk.ui.AnnouncementDialog;
import com.game.sdk.ui.RealNameDialog;
import com.game.sdk.ui.SDKLoginActivity;
import com.google.gson.JsonArray;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;

public class AfterLoginTest extends SdkTestBase {

	private List<View> windows() {
		// The Robolectric shadow keeps every view added through the window manager, such as the
		// float icon and its menu, and returns them here.
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		return wm.getViews();
	}

	/** The window (float icon or menu) holding that view id, once it is shown. */
	private View window(String id) {
		// The id is resolved by name at run time. The wait ends once some window contains it, and
		// the lookup after it repeats the same search to return the view.
		int viewId = app.getResources().getIdentifier(id, "id", app.getPackageName());
		waitFor(() -> windows().stream().anyMatch(w -> w.findViewById(viewId) != null));
		return windows().stream().filter(w -> w.findViewById(viewId) != null).findFirst().get().findViewById(viewId);
	}

	/** Logs in player01, opens the float menu and presses one of its items. */
	private void menu(String item) {
		startGame();
		login("player01", "123456");
		openMenu();
		window(item).performClick();
	}

	private void openMenu() {
		// The menu opens on the tap itself, so isShowing is already true when it is checked.
		window("iv_float").performClick();
		assertTrue(FloatLeftView.isShowing);
		// Robolectric cannot run an animation on a window's root view: end the menu's opening animation
		window("float_item_user_lay_left").getRootView().clearAnimation();
	}

	@Test
	public void floatIconMenuOpensSignedUserCentre() {
		menu("float_item_user_lay_left");
		// The user-centre link carries gameid, username, logintime and a 32-hex-digit sign.
		// Choosing an item closes the menu again.
		Intent web = nextWeb();
		assertEquals("用户中心", web.getStringExtra("title"));
		assertTrue(web.getStringExtra("url"),
				web.getStringExtra("url").matches("https://.*/ps-user\\.php\\?gameid=2001&username=player01&logintime=\\d+&sign=[0-9a-f]{32}&version=.*"));
		assertFalse(FloatLeftView.isShowing);
	}

	@Test
	public void rechargeAndCustomerServicePages() {
		menu("float_item_chongzhi_lay_left");
		assertTrue(nextWeb().getStringExtra("url").contains("/pay.php?gameid=2001&username=player01"));
		// The menu closed after the first item, so it is opened again before the second item is
		// tapped.
		openMenu();
		window("float_item_server_lay_left").performClick();
		assertEquals("客服中心", nextWeb().getStringExtra("title"));
	}

	@Test
	public void messagesPageClearsTheBadge() throws Exception {
		startGame();
		login("player01", "123456");
		// The message check runs in the background after login, so the badge is checked only once
		// that check has set hasMessage.
		waitFor(() -> TTWSDKManager.hasMessage);
		openMenu();
		assertEquals(View.VISIBLE, window("messageLeftTishiIcon").getVisibility());
		window("float_item_message_lay_left").performClick();
		Intent web = nextWeb();
		assertEquals("消息", web.getStringExtra("title"));
		// The page address comes from the test server's message_url setting, with gameid added as
		// the first query value.
		assertTrue(web.getStringExtra("url").startsWith(server.settings().get("message_url").getAsString() + "?gameid=2001"));
		// Opening the messages page clears the flag, so the menu built afterwards shows the badge
		// as GONE.
		assertFalse(TTWSDKManager.hasMessage);
		openMenu();
		assertEquals(View.GONE, window("messageLeftTishiIcon").getVisibility());
		// no answer to the message check: the default page is used
		serverDown();
		// isHasMsgAsyTask is an inner class, so it is created through the manager instance and run
		// by hand.
		TTWSDKManager.getInstance(game).new isHasMsgAsyTask().execute();
		waitFor(() -> TTWSDKManager.messageUrl.equals("https://my.sdk-host.example/cysdkfloat/annoucement.php"));
	}

	@Test
	public void serverOpeningsList() {
		menu("float_item_kaifu_lay_left");
		SDKLoginActivity sdk = nextActivity(SDKLoginActivity.class);
		// The kaifu fragment's list fills after a server call, so the test waits for its adapter.
		// The test server lists two openings.
		ListView list = view(shown(sdk, "kaifu"), "kaifu_listiew");
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		TextView hint = view(fragment(sdk, "kaifu"), "tv_kaifu_title_tishi");
		assertEquals(View.VISIBLE, hint.getVisibility());
	}

	@Test
	public void serverOpeningsEmptyState() {
		// An empty kaifu array in the settings makes the server answer with no openings.
		server.settings().add("kaifu", new JsonArray());
		menu("float_item_kaifu_lay_left");
		SDKLoginActivity sdk = nextActivity(SDKLoginActivity.class);
		TextView none = view(shown(sdk, "kaifu"), "tv_no_kaifu_title");
		// The no-openings text appears, and the list is hidden rather than left empty.
		waitFor(() -> none.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, view(fragment(sdk, "kaifu"), "kaifu_listiew").getVisibility());
	}

	@Test
	public void giftsList() {
		menu("float_item_libao_lay_left");
		// The gift screen starts only after the gift list arrives, so the test waits for an
		// activity start before taking it.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		SDKLoginActivity sdk = nextActivity(SDKLoginActivity.class);
		ListView list = view(shown(sdk, "libao"), "libao_listiew");
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		// Closing the gift fragment finishes the whole SDKLoginActivity.
		view(fragment(sdk, "libao"), "iv_close_liabo_dialog").performClick();
		assertTrue(sdk.isFinishing());
	}

	@Test
	public void noGiftsToast() {
		server.settings().add("libao", new JsonArray());
		menu("float_item_libao_lay_left");
		// With no gifts, the SDK shows a toast and starts no screen at all.
		waitFor(() -> "暂无礼包信息！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void webShowsPageWithTitle() {
		startGame();
		// web takes a title and an address and opens FloatWebActivity with both.
		TTWSDKManager.getInstance(game).web("活动", "http://127.0.0.1:18723/page/event");
		FloatWebActivity web = nextActivity(FloatWebActivity.class);
		assertEquals("活动", ((TextView) view(web, "tv_charge_title")).getText().toString());
		assertEquals("http://127.0.0.1:18723/page/event",
				shadowOf((android.webkit.WebView) view(web, "wv_content")).getLastLoadedUrl());
		// tv_back finishes the page.
		view(web, "tv_back").performClick();
		assertTrue(web.isFinishing());
	}

	private List<Dialog> announcements() {
		// Only AnnouncementDialog instances that are still showing count, so dismissed dialogs
		// drop out of the list.
		return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AnnouncementDialog && d.isShowing())
				.collect(java.util.stream.Collectors.toList());
	}

	@Test
	public void announcementsOfFourKindsAndNotAgainToday() {
		// %tF gives the date as year-month-day, so the first person announcement gets today's date
		// at 10:00.
		String today = String.format("%tF 10:00", Calendar.getInstance());
		server.settings().getAsJsonObject("announcements").getAsJsonArray("person").get(0).getAsJsonObject()
				.addProperty("time", today);
		startGame();
		login("player01", "123456");
		// Login shows four announcement dialogs at once.
		waitFor(() -> announcements().size() == 4);
		AnnouncementDialog person = null;
		for (Dialog d : announcements()) {
			// Only the person announcement shows checkBox_dialog, which is how it is told apart
			// from the other three.
			if (view(d.getWindow().getDecorView(), "checkBox_dialog").isShown()) {
				person = (AnnouncementDialog) d;
			}
		}
		view(person.getWindow().getDecorView(), "checkBox_dialog").performClick();
		view(person.getWindow().getDecorView(), "iv_close_dialog").performClick();
		assertFalse(person.isShowing());
		// Ticking the box and then closing stores the announcement's time string under isToday in
		// the announcement preferences. Here that string is today's.
		assertEquals(today, app.getSharedPreferences("announcement", 0).getString("isToday", ""));
		for (Dialog d : announcements()) {
			// The other three dialogs close through their confirm buttons.
			view(d.getWindow().getDecorView(), "btn_announcement_confirm").performClick();
		}
		assertTrue(announcements().isEmpty());

		// log out and in again the same day: the person announcement stays away
		game.logoutBtn.performClick();
		// Logout is reported to the game asynchronously, so the test waits for it.
		waitFor(() -> game.callbacks.contains("logoutEvent"));
		Intent relogin;
		// Started intents are taken in order until the one marked isExit, which carries the login
		// screen to rebuild.
		while (!(relogin = shadowOf(app).getNextStartedActivity()).getBooleanExtra("isExit", false)) {
		}
		SDKLoginActivity sdk = org.robolectric.Robolectric.buildActivity(SDKLoginActivity.class, relogin).setup().get();
		// Pressing login on the rebuilt screen logs in again. The third callback marks that second
		// login as finished.
		view(shown(sdk, "login"), "loginBtn").performClick();
		waitFor(() -> game.callbacks.size() == 3);
		// The short settle gives late dialogs time to appear, so a count of three shows that the
		// person announcement stayed hidden.
		settle(300);
		assertEquals(3, announcements().size());
	}

	@Test
	public void realNameDialogOpensCheckPage() {
		startGame();
		login("needreal01", "123456");
		// Logging in needreal01 shows a RealNameDialog.
		waitFor(() -> shownDialogs(RealNameDialog.class) == 1);
		Dialog realName = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof RealNameDialog).findFirst().get();
		view(realName.getWindow().getDecorView(), "btn_confirm").performClick();
		Intent web = null;
		// Every started intent is drained and the last one is kept; that is the page opened by the
		// confirm button.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
			web = i;
		}
		assertEquals("实名认证", web.getStringExtra("title"));
		String url = web.getStringExtra("url");
		// The check page address is signed with the user's name and login time.
		assertTrue(url, url.matches("https://.*/checkid\\.php\\?gameid=2001&username=needreal01&logintime=\\d+&sign=.*"));
		// The signed address must not appear in any log message.
		assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(url)));
		assertFalse(realName.isShowing());
	}

	@Test
	public void acceleratorStartsWhenServerSaysSo() throws Exception {
		// The accelerator setting "1" makes isAccele true as soon as the game starts, and the flag
		// goes back to false after login.
		server.settings().addProperty("accelerator", "1");
		startGame();
		TTWSDKManager sdk = TTWSDKManager.getInstance(game);
		assertTrue((Boolean) getField(sdk, "isAccele"));
		login("player01", "123456");
		waitFor(() -> {
			// getField reads a private field by reflection. Its checked exception is wrapped so
			// the lambda body throws only unchecked exceptions.
			try {
				return !(Boolean) getField(sdk, "isAccele");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}
}
