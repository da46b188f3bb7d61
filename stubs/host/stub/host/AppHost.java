package stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import stub.backend.BackendServer;

/**
 * Stand-in for the Android device that hosts the app: Robolectric plays the device. This starts the backend
 * stand-in, points the app's addresses at it, launches the launcher activity from the manifest as the launcher
 * does (on Wi-Fi), starts the activities the app asks for and hands their results back, as the system does, and
 * prints what the screen shows. Run: mvn -q test -Dtest=AppHost [-Dbackend.port=8089]
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void run() throws Exception {
		BackendServer backend = BackendServer.start(Integer.getInteger("backend.port", 0));
		String url = "http://127.0.0.1:" + backend.getPort();
		for (String key : new String[] { "torreren.service", "torreren.tvservice", "torreren.sharesite", "torreren.renren" }) {
			System.setProperty(key, url);
		}
		System.out.println("backend stand-in: " + url + "/ajax/DealRequest.do");
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		Intent main = app.getPackageManager().queryIntentActivities(launcher, 0).isEmpty() ? null : launcher.setClassName(app,
				app.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name);
		ActivityController<? extends android.app.Activity> controller = Robolectric.buildActivity(
				Class.forName(main.getComponent().getClassName()).asSubclass(android.app.Activity.class), main).setup();
		controller.windowFocusChanged(true);
		run(5000);

		// the activities that the app starts for a result (the first run's guide) are shown, and their result handed back
		ShadowActivity shadow = shadowOf(controller.get());
		ShadowActivity.IntentForResult started;
		while ((started = shadow.getNextStartedActivityForResult()) != null) {
			ActivityController<? extends android.app.Activity> child = Robolectric.buildActivity(
					Class.forName(started.intent.getComponent().getClassName()).asSubclass(android.app.Activity.class), started.intent)
					.setup();
			System.out.println("== " + started.intent.getComponent().getShortClassName() + " ==");
			print(child.get().getWindow().getDecorView(), "");
			finishGuide(child.get());
			ShadowActivity childShadow = shadowOf(child.get());
			// The result is handed back whether or not the child has finished; the system delivers
			// it only once the child finishes.
			shadow.receiveResult(started.intent, childShadow.getResultCode(), childShadow.getResultIntent());
			run(5000);
		}
		System.out.println("== " + controller.get().getClass().getSimpleName() + " ==");
		print(controller.get().getWindow().getDecorView(), "");
		backend.stop();
	}

	/** The user's part on the first run: page to the guide's end and tap the button that shows there. */
	private static void finishGuide(android.app.Activity guide) {
		View pager = find(guide.getWindow().getDecorView(), android.support.v4.view.ViewPager.class);
		if (pager != null) {
			android.support.v4.view.ViewPager vp = (android.support.v4.view.ViewPager) pager;
			vp.setCurrentItem(vp.getAdapter().getCount() - 1);
			run(100);
			View button = null;
			for (View v : guide.getWindow().getDecorView().getTouchables()) {
				if (v.getVisibility() == View.VISIBLE && v.isClickable() && !(v instanceof ViewGroup)) {
					button = v;
				}
			}
			if (button != null) {
				button.performClick();
			}
		}
	}

	private static View find(View v, Class<?> type) {
		if (type.isInstance(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Runs the main looper (and its clock) while the app's requests run on their own threads. */
	private static void run(long millis) {
		// Unlike a device's main thread, which runs without pause, the main looper only advances
		// here, in 50 ms steps of its clock with a 20 ms real pause between them.
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Prints the visible texts: a row of a horizontal scroller on one line, every other text on its own line. */
	private static void print(View v, String row) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof HorizontalScrollView) {
			StringBuilder sb = new StringBuilder();
			texts(v, sb);
			if (sb.length() > 0) {
				System.out.println("    " + sb);
			}
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), row);
			}
		}
	}

	private static void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(sb.length() > 0 ? " · " : "").append(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
