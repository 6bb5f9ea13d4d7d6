/*
 * Tests the charge screen and each pay channel after login: the order shown, cancel, and both
 * outcomes of the PayTask call. It also covers the two weixin channels that need an installed app,
 * paying from the qibi balance, the web pay page, the checks in showPay, the saved-channel mark
 * and the real-name gate. Orders, balances and pages are read from the test server. Outcomes are
 * read from the game's callback list and from toasts.
 */
package com.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.game.sdk.ui.ChargeActivity;
import com.game.sdk.ui.RealNameDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends SdkTestBase {

	/** Logs in player01 and presses the game's pay button (6 yuan): the charge screen opens. */
	private ChargeActivity openCharge() {
		startGame();
		login("player01", "123456");
		game.payBtn.performClick();
		// The charge screen starts after a background step, so the test waits for an activity
		// start.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		ChargeActivity charge = nextActivity(ChargeActivity.class);
		// The balance text arriving marks the screen as loaded; player01 starts with 500.
		waitFor(() -> text(charge, "remainderTxt").equals("500奇币"));
		return charge;
	}

	private static String text(ChargeActivity charge, String id) {
		return ((TextView) view(charge, id)).getText().toString();
	}

	/** Selects the channel with that name and presses pay. */
	private void pay(ChargeActivity charge, String channel) {
		RecyclerView list = view(charge, "recyclerView");
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			// Rows are built only when scrolled to, so each position is scrolled into view before
			// its holder is read.
			list.scrollToPosition(i);
			settle(20);
			android.view.View item = list.findViewHolderForAdapterPosition(i).itemView;
			if (((TextView) view(item, "payItemTxt")).getText().toString().equals(channel)) {
				item.performClick();
			}
		}
		view(charge, "payBtn").performClick();
	}

	private void installWeChat() {
		PackageInfo weChat = new PackageInfo();
		// A package is registered with the shadow PackageManager so the weixin channels find their
		// app installed.
		weChat.packageName = "com.tencent.mm";
		weChat.applicationInfo = new ApplicationInfo();
		weChat.applicationInfo.packageName = "com.tencent.mm";
		shadowOf(app.getPackageManager()).installPackage(weChat);
	}

	@Test
	public void chargeScreenShowsOrderAndBackCancels() {
		ChargeActivity charge = openCharge();
		assertEquals("player01", text(charge, "userNameTxt"));
		assertEquals("60元宝", text(charge, "commodityTxt"));
		assertEquals("支付金额：¥6元", text(charge, "sumMoneyTxt"));
		assertEquals("安全游戏SDK", text(charge, "gameNameTxt"));
		// Five pay channels are offered.
		assertEquals(5, ((RecyclerView) view(charge, "recyclerView")).getAdapter().getItemCount());
		view(charge, "payBackBtn").performClick();
		// Backing out reports paymentError with code 2, the amount 6 and a cancel message, then
		// closes the screen.
		assertEquals("paymentError 2 6 支付取消", game.callbacks.get(game.callbacks.size() - 1));
		assertTrue(charge.isFinishing());
	}

	@Test
	public void alipayUnpaidReportsError() {
		pay(openCharge(), "支付宝");
		// PayTask reports unpaid unless told otherwise, which gives paymentError 6001.
		waitFor(() -> game.callbacks.contains("paymentError 6001 6 用户取消"));
	}

	@Test
	public void alipayPaidReportsSuccess() {
		// setPaid(true) makes PayTask report a finished payment.
		PayTask.setPaid(true);
		ChargeActivity charge = openCharge();
		pay(charge, "支付宝");
		waitFor(() -> game.callbacks.contains("paymentSuccess 6 充值成功"));
		assertTrue(charge.isFinishing());
		// The order the server received carries the channel key alipay.
		assertEquals("alipay", server.orders().get(0).get("key").getAsString());
	}

	@Test
	public void nowpayNeedsWeChatThenOpensPayPage() {
		ChargeActivity charge = openCharge();
		pay(charge, "微信支付");
		// Without the app installed, the channel stops at a toast.
		assertEquals("您未安装微信客户端", ShadowToast.getTextOfLatestToast());
		installWeChat();
		pay(charge, "微信支付");
		Intent web = nextWeb();
		// Once the app is installed, nowpay opens the server's pay page for the new order.
		assertTrue(web.getStringExtra("url").startsWith("http://127.0.0.1:18723/page/pay?order="));
		assertEquals("nowpay_weixin", server.orders().get(0).get("key").getAsString());
	}

	@Test
	public void wftpayNeedsWeChatThenOrders() {
		ChargeActivity charge = openCharge();
		pay(charge, "威富通微信");
		assertEquals("您未安装微信客户端", ShadowToast.getTextOfLatestToast());
		// The refused attempt sent no order to the server.
		assertTrue(server.orders().isEmpty());
		installWeChat();
		pay(charge, "威富通微信");
		waitFor(() -> !server.orders().isEmpty());
		assertEquals("wftpay_weixin", server.orders().get(0).get("key").getAsString());
	}

	@Test
	public void qibiPaysFromBalance() {
		ChargeActivity charge = openCharge();
		pay(charge, "奇币支付");
		waitFor(() -> game.callbacks.contains("paymentSuccess 6 奇币充值成功"));
		// The 6-yuan order costs 60 qibi, so 500 - 60 = 440 is left.
		assertEquals(440, server.balance("player01"));
		int tvQq = app.getResources().getIdentifier("tv_qq", "id", app.getPackageName());
		// The success message is the tv_qq text of whichever shown dialog contains that view.
		TextView message = ShadowDialog.getShownDialogs().stream().map(d -> (TextView) d.findViewById(tvQq))
				.filter(v -> v != null).findFirst().get();
		assertEquals("使用奇币充值成功！谢谢您的支持！", message.getText().toString());
	}

	@Test
	public void qibiShortOfBalanceIsRefused() {
		startGame();
		login("player01", "123456");
		// At the ten-qibi-per-yuan rate seen above, an order of 100 needs 1000 against a balance
		// of 500.
		TTWSDKManager.getInstance(game).showPay(game, "r", "n", "100", "s", "s", "p", "d", "", game.paymentListener);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		ChargeActivity charge = nextActivity(ChargeActivity.class);
		waitFor(() -> text(charge, "remainderTxt").equals("500奇币"));
		pay(charge, "奇币支付");
		assertEquals("貌似奇币不够！快去充值吧，骚年!", ShadowToast.getTextOfLatestToast());
		// The shortfall is caught before any order is sent.
		assertTrue(server.orders().isEmpty());
	}

	@Test
	public void h5OpensServerPayPage() {
		pay(openCharge(), "网页支付");
		Intent web = nextWeb();
		// The web channel opens the server's pay page for the order.
		assertEquals("充值中心", web.getStringExtra("title"));
		assertTrue(web.getStringExtra("url").startsWith("http://127.0.0.1:18723/page/pay?order="));
	}

	@Test
	public void showPayChecks() {
		startGame();
		TTWSDKManager sdk = TTWSDKManager.getInstance(game);
		game.payBtn.performClick();
		// Paying before login is refused with a toast.
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
		login("player01", "123456");
		sdk.showPay(game, "r", "n", "1.5", "s", "s", "p", "d", "", game.paymentListener);
		// 1.5 is refused, because the amount must be a whole number.
		assertEquals("请输入金额,金额为数字", ShadowToast.getTextOfLatestToast());
		settle(200);
		// Neither refused call started the charge screen.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void reboundRowShowsOnlyTheSavedChannel() {
		// The saved pay_model names the channel that should carry the mark.
		app.getSharedPreferences("config", 0).edit().putString("pay_model", "支付宝").commit();
		RecyclerView list = view(openCharge(), "recyclerView");
		RecyclerView.Adapter adapter = list.getAdapter();
		// One holder is bound to row 0 and then reused for row 1, so binding has to both show and
		// hide the mark.
		RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
		adapter.bindViewHolder(row, 0);
		assertEquals(android.view.View.VISIBLE, view(row.itemView, "payItemCB").getVisibility());
		adapter.bindViewHolder(row, 1);
		assertEquals(android.view.View.GONE, view(row.itemView, "payItemCB").getVisibility());
	}

	@Test
	public void realNameRequiredBeforePaying() {
		startGame();
		login("needreal01", "123456");
		// The first RealNameDialog comes from login, and pressing pay shows a second one.
		waitFor(() -> shownDialogs(RealNameDialog.class) == 1);
		game.payBtn.performClick();
		waitFor(() -> shownDialogs(RealNameDialog.class) == 2);
		settle(200);
		// Every started activity is drained, and none of them may be the charge screen.
		while (shadowOf(app).peekNextStartedActivity() != null) {
			assertTrue(!ChargeActivity.class.getName()
					.equals(shadowOf(app).getNextStartedActivity().getComponent().getClassName()));
		}
	}
}
