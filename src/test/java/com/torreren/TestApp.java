package com.torreren;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sdwlt.torreren.R;
import com.torreren.base.activity.BaseActivity;
import com.torreren.fragment.RecomFragment;
import com.torreren.sqlite.CommonSQLiteOpenHelper;
import com.torreren.utils.SharedPreUtils;
import com.torreren.utils.ThreadPoolUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import stub.backend.BackendServer;

/** What the job tests share: the backend stand-in, the app's start as the launcher gives it, and waiting. */
public final class TestApp {

	/** The saved pair of the stand-in's customer demo/demo123: Base64 of "demo:" + MD5 of the password. */
	public static final String DEMO_PAIR = "ZGVtbzo2MmNjMmQ4YjRiZjJkODcyODEyMGQwNTIxNjNhNzdkZg==";

	private TestApp() {
	}

	/** Starts the backend stand-in once for the whole run and points the app's addresses at it. */
	public static synchronized String server() {
		// The property marks that a server is already set. When it is passed in from outside, no
		// local server is started.
		String url = System.getProperty("torreren.service");
		if (url == null) {
			// Port 0 lets the system choose a free port.
			url = "http://127.0.0.1:" + BackendServer.start(0).getPort();
			// All four app addresses point at the same server.
			for (String key : new String[] { "torreren.service", "torreren.tvservice", "torreren.sharesite", "torreren.renren" }) {
				System.setProperty(key, url);
			}
		}
		return url;
	}

	/** Runs the main looper (and the clock) until the condition holds; the app's requests run on real threads. */
	public static void waitUntil(String what, BooleanSupplier condition) {
		// The timeout counts 30 s of real time, not looper time.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			// Each round moves the looper clock by 50 ms. The sleep gives the pool threads real
			// time to post their replies.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Waits until the work the app has started has finished: the home page's splash (which a timer of real time closes
	 * 2 s after the page opens), the app's requests on its thread pool, the writes of its local cache, and whatever
	 * their replies start, until the app has been quiet for 300 ms of real time. A test calls it where a user waits for
	 * the page to finish loading, and at its end, so that none of its work reaches the main looper in the next test.
	 */
	public static void settle() {
		ThreadPoolExecutor pool = pool();
		// The time is kept in an array so the lambda can update it.
		long[] quietSince = { System.currentTimeMillis() };
		waitUntil("the test's work to finish", () -> {
			// The app counts as busy while any of these hold: the splash is still shown, a pool
			// thread is active, a cache write thread exists, or the main looper has queued work.
			boolean busy = (RecomFragment.getInStance() != null
					&& BaseActivity.BaseActivityInstanse.findViewById(R.id.recomment_splash).getVisibility() != View.GONE)
					|| pool.getActiveCount() > 0 || staticField(CommonSQLiteOpenHelper.class, "updateSqliteThread") != null
					|| !shadowOf(Looper.getMainLooper()).isIdle();
			if (busy) {
				quietSince[0] = System.currentTimeMillis();
			}
			// The app must stay quiet for 300 ms in a row; any busy check restarts the count.
			return System.currentTimeMillis() - quietSince[0] >= 300;
		});
	}

	/** The app's thread pool, on which all its requests run. */
	private static ThreadPoolExecutor pool() {
		// The private field is read by name, so renaming it fails every test with an
		// AssertionError.
		return (ThreadPoolExecutor) staticField(ThreadPoolUtils.class, "executor");
	}

	/** A private static field of the app, as the test reads it. */
	private static Object staticField(Class<?> owner, String name) {
		try {
			java.lang.reflect.Field field = owner.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Runs the main looper without moving its clock until the app's requests are answered. On a device the start's
	 * requests (the saved pair's login among them) come back well before the app's own delays run out, for example
	 * the 600 ms after which a push in the start intent is handled; here the clock moves only when a test idles.
	 */
	private static void answered() {
		long end = System.currentTimeMillis() + 30000;
		long quietSince = System.currentTimeMillis();
		// quiet for 100 ms: a request just handed to the pool counts as active only once its thread has taken it
		while (System.currentTimeMillis() - quietSince < 100) {
			if (pool().getActiveCount() > 0 || !shadowOf(Looper.getMainLooper()).isIdle()) {
				quietSince = System.currentTimeMillis();
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the start's requests");
			}
			// idle() runs only what is due now; the clock does not move.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets the main looper and the clock run for a while. */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** A later run (the guide already seen), started from the launcher. */
	public static ActivityController<BaseActivity> start() {
		// loginCount 1 makes the start skip the first-run guide.
		SharedPreUtils.setIntToPre(RuntimeEnvironment.getApplication(), "loginCount", 1);
		return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	/** A later run of a customer who chose "remember": auto-login from the saved pair. */
	public static ActivityController<BaseActivity> startLoggedIn() {
		// Both keys get the same pair, so the start logs in by itself.
		SharedPreUtils.setStringToPre(RuntimeEnvironment.getApplication(), "autoLogin", DEMO_PAIR);
		SharedPreUtils.setStringToPre(RuntimeEnvironment.getApplication(), "encrypPass", DEMO_PAIR);
		ActivityController<BaseActivity> c = start();
		// Login is treated as done once the customer id is "1".
		waitUntil("auto-login", () -> "1".equals(com.torreren.utils.ApplicationHelper.getApplicationHelper().getCustomerId()));
		return c;
	}

	/** The device's network: Wi-Fi, mobile, or none (null type). */
	public static void network(Integer type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null type leaves no active network at all.
		shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED));
	}

	/** The statics that hold a page, the activity or the player (a new process starts without them). */
	private static final String[][] PROCESS_STATE = { { "com.torreren.fragment.RecomFragment", "inStance" },
			{ "com.torreren.fragment.NotScrollCommonListFragment", "inStance" }, { "com.torreren.fragment.SearchFragment", "inStance" },
			{ "com.torreren.fragment.UserHomeFragment", "inStance" }, { "com.torreren.fragment.MoreHomeFragment", "inStance" },
			{ "com.torreren.fragment.CommonListFragment", "inStance" }, { "com.torreren.views.CustomerCommentPopupWindow", "ccpInstatnce" },
			{ "com.torreren.views.RequestErrorPopWindow", "instancErrorPopWindow" },
			{ "com.torreren.base.activity.BaseActivity", "BaseActivityInstanse" }, { "com.torreren.base.activity.BaseActivity", "progressDialog" },
			{ "com.torreren.base.activity.BaseActivity", "isDestroyVLCing" }, { "com.torreren.player.LiveAudioVLCPlayService", "mLibVLC" },
			{ "com.torreren.views.MusicVLCPlayerView", "mLibVLC" }, { "org.videolan.vlc.LibVLC", "sInstance" },
			{ "org.videolan.vlc.EventManager", "sInstance" } };

	/** Each test starts the app as a new process would: without the statics an earlier test's activity left. */
	private static void newProcess() {
		try {
			for (String[] f : PROCESS_STATE) {
				java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
				field.setAccessible(true);
				// A primitive boolean cannot be null, so it gets false; every other listed field
				// is reset to null.
				field.set(null, field.getType() == boolean.class ? Boolean.FALSE : null);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static ActivityController<BaseActivity> launch(Intent intent) {
		server();
		newProcess();
		NetworkInfo net = ((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// A mobile network is switched to Wi-Fi before the start. No network and Wi-Fi are left as
		// they are.
		if (net != null && net.getType() == ConnectivityManager.TYPE_MOBILE) {
			network(ConnectivityManager.TYPE_WIFI);
		}
		// The explicit component makes the launcher intent open BaseActivity.
		intent.setClassName("com.sdwlt.torreren", BaseActivity.class.getName());
		ActivityController<BaseActivity> c = Robolectric.buildActivity(BaseActivity.class, intent).setup();
		c.windowFocusChanged(true);
		// The requests are answered first so that they complete before the 700 ms below runs out
		// the app's own delays, such as the 600 ms before a push is handled.
		answered();
		idle(700);
		return c;
	}

	/** The fragment shown in the content area. */
	public static Fragment current(BaseActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.base_container);
	}

	public static String title(BaseActivity activity) {
		return ((TextView) activity.findViewById(R.id.title_text)).getText().toString();
	}

	/**
	 * A form POST to the backend stand-in as the app sends it (with its common parameters, overridden by the given
	 * name/value pairs); the XML reply. Every reply lets the app's file:// pages read it.
	 */
	public static String post(String... pairs) {
		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("os_type", "android");
		form.put("version", "android-v3.0");
		form.put("terminal", "1");
		form.put("product", "1");
		form.put("customerId", "-1");
		// Pairs are taken two at a time. A given name replaces a default's value but keeps that
		// default's position in the body.
		for (int i = 0; i < pairs.length; i += 2) {
			form.put(pairs[i], pairs[i + 1]);
		}
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> e : form.entrySet()) {
				body.append(body.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(server() + "/ajax/DealRequest.do").openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			assertEquals("*", c.getHeaderField("Access-Control-Allow-Origin"));
			try (InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Calls a method of a page's bridge object as the page's script does. */
	public static void callBridge(Object bridge, String method, String... args) throws Exception {
		Class<?>[] types = new Class<?>[args.length];
		// Only methods whose parameters are all Strings can be called this way.
		java.util.Arrays.fill(types, String.class);
		java.lang.reflect.Method m = bridge.getClass().getMethod(method, types);
		m.setAccessible(true);
		m.invoke(bridge, (Object[]) args);
	}

	/** The texts of every item the adapter gives, one line each. */
	public static String rows(AdapterView<?> list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// Rows with a negative view type, which list adapters use for headers, footers and
			// ignored views, are left out.
			if (list.getAdapter().getItemViewType(i) >= 0) {
				String t = texts(list.getAdapter().getView(i, null, list));
				// The trailing '|' from texts() is dropped.
				sb.append(t.endsWith("|") ? t.substring(0, t.length() - 1) : t).append('\n');
			}
		}
		return sb.toString();
	}

	/** Touches the first item of a list whose texts contain the text. */
	public static void click(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (texts(v).contains(text)) {
				list.performItemClick(v, i, list.getAdapter().getItemId(i));
				return;
			}
		}
		throw new AssertionError(text + " not in " + rows(list));
	}

	/** The first TextView under a view that shows exactly this text, or null. */
	public static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		// Search is depth-first and pre-order, so the first match in layout order wins.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The texts of the visible TextViews under a view, in order, separated by '|'. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// A view that is invisible or gone hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty TextViews add nothing, not even a separator.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}
