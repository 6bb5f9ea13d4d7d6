/*
 * Gives every SDK test the same fresh process state and the helpers that drive it. startHost runs
 * before each test: it clears the SDK's static singletons and flags, which would otherwise carry
 * over between tests in the same JVM, and reuses the AccountServer with its data reloaded. Tests
 * then call startGame, then openLogin or login, and read results through the game's callbacks and
 * the shadows. waitFor and settle run the main looper in real-time slices so answers from the
 * server threads can be delivered. shown and view find fragments by tag and views by resource
 * name, so no test needs the generated R class.
 */
package com.game.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.game.sdk.db.impl.UserLoginInfodao;
import com.game.sdk.domain.DeviceMsg;
import com.game.sdk.floatwindow.FloatLeftView;
import com.game.sdk.floatwindow.FloatWebActivity;
import com.game.sdk.ui.ChargeActivity;
import com.game.sdk.ui.SDKLoginActivity;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.UserManager;

import accountserver.AccountServer;
import game.ExampleGameActivity;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the stand-in account server and the example game as Android would host the SDK: the phone-state
 * permission granted, a device id, and TTWAppService's binder handed to bindService.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
	/**
	 * AccountServer.start returns the same instance on every call, so per-test state comes from
	 * reset, not from a new server.
	 */
	protected AccountServer server;
	protected Application app;
	/**
	 * Set by startGame; tests that build the game themselves may assign it directly. Its callbacks
	 * list is how tests see what the SDK reported.
	 */
	protected ExampleGameActivity game;

	@Before
	public void startHost() throws Exception {
		// Fields are reached by reflection because they are private. A renamed field throws
		// NoSuchFieldException here and fails every test at setup.
		setStatic(TTWSDKManager.class, "instance", null);
		setStatic(UserManager.class, "instance", null);
		Field dao = UserLoginInfodao.class.getDeclaredField("instance");
		dao.setAccessible(true);
		// An earlier test's DAO is closed before its reference is cleared.
		if (dao.get(null) != null) {
			((UserLoginInfodao) dao.get(null)).close();
			dao.set(null, null);
		}
		setStatic(FloatLeftView.class, "instance", null);
		setStatic(GetDataImpl.class, "instance", null);
		// service_tel must start empty, because startGame treats a non-empty value as the end of
		// start-up.
		TTWAppService.dm = new DeviceMsg();
		TTWAppService.isLoginSuccess = false;
		TTWAppService.ttb = 0;
		TTWAppService.service_qq = TTWAppService.service_tel = "";
		TTWSDKManager.hasMessage = false;
		FloatLeftView.isShowing = false;
		ChargeActivity.paymentListener = null;
		PayTask.setPaid(false);
		// start reuses the running server, so reset reloads game.json and clears accounts,
		// sessions, codes, authkeys and orders that earlier tests changed.
		server = AccountServer.start(18723);
		server.reset();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// Gives TelephonyManager a fixed device id, so every run reports the same id.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		// The service is created through Robolectric and its binder registered for its component
		// name, so the SDK's bindService connects to this instance.
		TTWAppService service = Robolectric.buildService(TTWAppService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TTWAppService.class),
				service.onBind(null));
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		// Static fields only: the null target in set makes a non-static field fail.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	protected static Object getField(Object target, String name) throws Exception {
		// Looks only in the object's own class, so a field declared in a superclass is not found.
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	/** Points the SDK's requests at a closed port on this machine, so that no answer comes back. */
	protected void serverDown() throws Exception {
		// getInstance creates the GetDataImpl if none exists yet. The changed address therefore
		// holds for the instance the SDK keeps using until startHost clears the singleton.
		Field url = GetDataImpl.class.getDeclaredField("server");
		url.setAccessible(true);
		url.set(GetDataImpl.getInstance(app), "http://127.0.0.1:1");
	}

	/** Starts the example game and waits for the SDK's start-up check to end. */
	protected ExampleGameActivity startGame() {
		game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
		// service_tel is filled from the contact request, which does not happen when the ping
		// reports maintenance (see StartAndExitTest). A non-empty value therefore marks start-up
		// as done, and a test expecting maintenance must not use this method.
		waitFor(() -> !TTWAppService.service_tel.isEmpty());
		return game;
	}

	/** Runs the main looper and the background work until the condition holds (20 s at most). */
	protected static void waitFor(BooleanSupplier condition) {
		// The condition is checked before any pumping, so one that already holds returns at once.
		// Otherwise the looper is pumped in 20 ms slices; a request answered in about 150 ms ends
		// the wait after roughly eight slices. Wall-clock time is used because the server threads
		// run in real time.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			settle(20);
		}
	}

	/** Runs the main looper for a while, letting background requests come back. */
	protected static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		// The loop runs at least once, so settle(0) still idles the looper twice. The final idle
		// runs work posted during the last sleep.
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity the SDK started, built and shown as Android would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T nextActivity(Class<T> type) {
		// getNextStartedActivity removes the intent from the queue, so each started activity can
		// be taken only once. The activity is built with that intent so its extras reach it.
		// settle(50) gives its own start-up work time to run.
		Intent intent = shadowOf(app).getNextStartedActivity();
		org.junit.Assert.assertNotNull("no activity started", intent);
		org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle(50);
		return activity;
	}

	/** Presses the game's login button and opens the SDK screen it started. */
	protected SDKLoginActivity openLogin() {
		// Needs startGame first, since it presses the game's button.
		game.loginBtn.performClick();
		return nextActivity(SDKLoginActivity.class);
	}

	/** Fills the login screen's fields and presses its login button. */
	protected static Fragment typeAndLogin(SDKLoginActivity sdk, String name, String password) {
		// Does not wait for the result; login below waits for a callback.
		Fragment login = shown(sdk, "login");
		((EditText) view(login, "usernamEt")).setText(name);
		((EditText) view(login, "passwordEt")).setText(password);
		view(login, "loginBtn").performClick();
		return login;
	}

	/** Logs in from the game's login button with the login screen's fields. */
	protected SDKLoginActivity login(String name, String password) {
		SDKLoginActivity sdk = openLogin();
		typeAndLogin(sdk, name, password);
		// Returns on the first callback of any kind, failure included, so callers check which one
		// came.
		waitFor(() -> !game.callbacks.isEmpty());
		return sdk;
	}

	/** The web page the SDK opened next. */
	protected Intent nextWeb() {
		// Peeking leaves the intent queued until the wait ends; it is then taken.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent web = shadowOf(app).getNextStartedActivity();
		org.junit.Assert.assertEquals(FloatWebActivity.class.getName(), web.getComponent().getClassName());
		return web;
	}

	/** The dialogs of that kind shown so far. */
	protected static long shownDialogs(Class<?> type) {
		// Counts every dialog of that type shown so far, including ones already closed.
		return org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().filter(type::isInstance).count();
	}

	protected static Fragment fragment(FragmentActivity activity, String tag) {
		return activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** The fragment with that tag, once it is shown. */
	protected static Fragment shown(FragmentActivity activity, String tag) {
		// The fragment must be both present and visible; one that is added but hidden keeps the
		// wait going until it times out.
		waitFor(() -> fragment(activity, tag) != null && fragment(activity, tag).isVisible());
		return fragment(activity, tag);
	}

	@SuppressWarnings("unchecked")
	protected static <V extends View> V view(View root, String id) {
		// The id is resolved by name in the app's package at run time. An unknown name gives no
		// view, and the assertion then fails with that name as its message.
		V v = (V) root.findViewById(root.getResources().getIdentifier(id, "id", root.getContext().getPackageName()));
		org.junit.Assert.assertNotNull(id, v);
		return v;
	}

	protected static <V extends View> V view(Fragment fragment, String id) {
		// fragment.getView() is null until the fragment's view exists, so call this only after
		// shown.
		return view(fragment.getView(), id);
	}

	protected static <V extends View> V view(Activity activity, String id) {
		// Searches the whole window, so a view inside any fragment of the activity matches.
		return view(activity.getWindow().getDecorView(), id);
	}
}
