/*
 * Exercises the More tab and what hangs off it: cache size and clearing, asset web pages,
 * recommended apps, the page bridge named "Mutual", the in-app browser, push handling, push
 * notifications and the update download service. Tests click views by id and assert on the
 * fragment on top, on intents and notifications captured by Robolectric shadows, and on toasts.
 * Server-side effects such as click counts and push reports arrive asynchronously, so they are
 * checked by polling the server with TestApp.waitUntil. The push tests read the customer's score
 * before and after, expecting each reported push to raise it by one.
 */
package com.torreren.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.sdwlt.torreren.R;
import com.torreren.TestApp;
import com.torreren.activity.PushHandleActivity;
import com.torreren.base.activity.BaseActivity;
import com.torreren.fragment.BookContentFragment;
import com.torreren.fragment.CommonWebFragment;
import com.torreren.fragment.LiveAudioDetailFragment;
import com.torreren.fragment.LiveTVDetailFragment;
import com.torreren.fragment.RecomAppsFragment;
import com.torreren.fragment.TvDemandDetailsFragment;
import com.torreren.fragment.UserLoginFragment;
import com.torreren.netutils.CommonService;
import com.torreren.player.WeiboActivity;
import com.torreren.pojos.Customer;
import com.torreren.pojos.PushBean;
import com.torreren.utils.ApplicationHelper;
import com.torreren.utils.BootReceiver;
import com.torreren.utils.UpdateService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The More page and its web pages, the in-app browser, pushes and the update download. */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {

	/** No work that the test started reaches the next one. */
	@After
	public void settle() {
		TestApp.settle();
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static WebView webView(BaseActivity activity) {
		// Finds the WebView with id mainlogin inside whichever fragment is on top, so it works
		// only while a web page fragment is current.
		return (WebView) TestApp.current(activity).getView().findViewById(R.id.mainlogin);
	}

	/** Calls a method of the page's bridge object as the page's script does. */
	private static void bridge(BaseActivity activity, String method, String... args) throws Exception {
		TestApp.callBridge(shadowOf(webView(activity)).getJavascriptInterface("Mutual"), method, args);
		// The idle lets fragment changes and activity starts posted by the bridge method run
		// before the caller asserts on them.
		TestApp.idle(300);
	}

	@Test
	public void theMorePageOpensItsWebPages_showsAndClearsTheImageCache_andListsRecommendedApps() throws Exception {
		// The external cache directory is used when present and the internal one otherwise; 2048
		// bytes is expected to show as 2048 / 1024 = "2.00KB".
		File cached = new File(app().getExternalCacheDir() != null ? app().getExternalCacheDir() : app().getCacheDir(), "img.jpg");
		FileOutputStream out = new FileOutputStream(cached);
		out.write(new byte[2048]);
		out.close();
		BaseActivity activity = TestApp.start().get();
		activity.findViewById(R.id.bottom_menu_radio_more).performClick();
		TestApp.idle(300);
		android.widget.TextView size = (android.widget.TextView) TestApp.current(activity).getView().findViewById(R.id.cachesize);
		assertEquals("2.00KB", size.getText().toString());
		TestApp.current(activity).getView().findViewById(R.id.more_qchc).performClick();
		// Clearing the cache is confirmed through the dialog's positive button; the label then
		// reads "0.00KB" and the file is gone.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.idle(100);
		assertEquals("0.00KB", size.getText().toString());
		assertTrue(!cached.exists());

		// entries and pages are index-aligned: each More entry must load the asset page at the
		// same index under sdmp/local/jsp.
		int[] entries = { R.id.more_help, R.id.more_fanKui, R.id.more_gongGao, R.id.more_aboutUs, R.id.more_cywz };
		String[] pages = { "more/help.html", "more/back.html", "more/announcement.html", "more/about.html", "site/home.html" };
		for (int i = 0; i < entries.length; i++) {
			TestApp.current(activity).getView().findViewById(entries[i]).performClick();
			TestApp.idle(300);
			assertTrue(TestApp.current(activity) instanceof CommonWebFragment);
			assertEquals("file:///android_asset/sdmp/local/jsp/" + pages[i], shadowOf(webView(activity)).getLastLoadedUrl());
			// The first path segment names the asset folder, so "more/help.html" checks that
			// sdmp/local/jsp/more lists at least one file.
			assertTrue(app().getAssets().list("sdmp/local/jsp/" + pages[i].split("/")[0]).length > 0);
			// Going back returns to the More page so the next entry can be found in its view.
			activity.onMyBackPress();
			TestApp.idle(300);
		}
		TestApp.current(activity).getView().findViewById(R.id.more_yytj).performClick();
		TestApp.idle(300);
		assertTrue(TestApp.current(activity) instanceof RecomAppsFragment);
		assertEquals("应用推荐", TestApp.title(activity));
		ListView apps = (ListView) TestApp.current(activity).getView().findViewById(R.id.recom_apps_list);
		// TestApp.rows is expected to end every row with a newline, so two apps give exactly
		// "齐鲁广播\n泉城读书\n".
		TestApp.waitUntil("recommended apps", () -> TestApp.rows(apps).equals("齐鲁广播\n泉城读书\n"));
		TestApp.click(apps, "泉城读书");
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(WeiboActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals("http://127.0.0.1/apps/quancheng-reader.apk", browser.getStringExtra("url"));
		// The click count is reported in the background, so the server's Advertisement_list reply
		// is split on "<obj>" and polled until the tapped app's entry shows a clickCount of 1.
		TestApp.waitUntil("the click counted", () -> java.util.Arrays.stream(TestApp.post("cls", "Advertisement_list", "position",
				"recom_apps").split("<obj>")).anyMatch(app -> app.contains("泉城读书") && app.contains("<clickCount>1</clickCount>")));
	}

	@Test
	public void theBridgeChangesPagesOpensLinksPlaysCallsAndLogsOut() throws Exception {
		BaseActivity activity = TestApp.startLoggedIn().get();
		activity.findViewById(R.id.bottom_menu_radio_more).performClick();
		TestApp.idle(300);
		TestApp.current(activity).getView().findViewById(R.id.more_gongGao).performClick();
		TestApp.idle(300);

		// changePage takes a page path plus JSON parameters and loads the asset at the jsp prefix
		// plus the path and ".html".
		bridge(activity, "changePage", "index/ann", "{\"Look_Notice_Id\":\"8002\"}");
		assertEquals("file:///android_asset/sdmp/local/jsp/index/ann.html", shadowOf(webView(activity)).getLastLoadedUrl());
		// A play call with visitType video and an id opens the on-demand detail page natively
		// rather than inside the web view.
		bridge(activity, "play", "{\"visitType\":\"video\",\"visitValue\":\"1009\"}");
		assertTrue(TestApp.current(activity) instanceof TvDemandDetailsFragment);

		activity.onMyBackPress();
		TestApp.idle(300);
		Thread.sleep(2000); // the page's guard against a double tap: 2 s of real time between play and popURL
		// popURL hands the address to the in-app browser activity as its "url" extra.
		bridge(activity, "popURL", "http://s.share.example/wapts/jsp/index/index.jsp");
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(WeiboActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals("http://s.share.example/wapts/jsp/index/index.jsp", browser.getStringExtra("url"));
		// phoneCall starts an ACTION_CALL intent whose data is the number with a "tel:" scheme.
		bridge(activity, "phoneCall", "053188888888");
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:053188888888", call.getDataString());
		// loginOut empties the stored customer id and replaces the page with the login fragment.
		bridge(activity, "loginOut");
		assertEquals("", ApplicationHelper.getApplicationHelper().getCustomerId());
		assertTrue(TestApp.current(activity) instanceof UserLoginFragment);
	}

	@Test
	public void theInAppBrowserOpensTheAddressItIsGiven() {
		Intent intent = new Intent(app(), WeiboActivity.class).putExtra("url", TestApp.server() + "/oauth/authorize");
		// The browser loads its "url" extra as given, with no rewriting of the address.
		WeiboActivity browser = Robolectric.buildActivity(WeiboActivity.class, intent).setup().get();
		assertEquals(TestApp.server() + "/oauth/authorize", shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	private static int score() throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cls", "Customer_view");
		// Asks Customer_view for only the score field and reads it from the first result.
		return new CommonService<Customer>().sendPost(map, Customer.class, new String[] { "score" }).getResultSet().get(0).getScore();
	}

	private static boolean scoreIs(int expected) {
		try {
			return score() == expected;
		} catch (Exception e) {
			return false;
		}
	}

	@Test
	public void aPushIsReportedAndOpensThePageItNamesForEachKind() throws Exception {
		BaseActivity activity = TestApp.startLoggedIn().get();
		int before = score();
		String[] pushes = { "liveVideoView&liveVideoId=3", "liveAudioVideo&liveAudio=7", "videoView&videoId=1009",
				"bookView&bookId=5001" };
		Class<?>[] pages = { LiveTVDetailFragment.class, LiveAudioDetailFragment.class, TvDemandDetailsFragment.class,
				BookContentFragment.class };
		for (int i = 0; i < pushes.length; i++) {
			// Each PushBean is built from a "view&key=value" string, and the push id is "700" plus
			// the index, so i = 0 gives "7000".
			Intent push = new Intent(app(), PushHandleActivity.class).putExtra("com.torreren.pushBean", new PushBean(pushes[i]))
					.putExtra(PushHandleActivity.PushID, "700" + i);
			PushHandleActivity handler = Robolectric.buildActivity(PushHandleActivity.class, push).create().get();
			// PushHandleActivity finishes during create; the page it names then opens in the
			// running main activity.
			assertTrue(handler.isFinishing());
			// A final copy of the expected class lets the lambda use it, since pages[i] depends on
			// the changing loop index.
			final Class<?> page = pages[i];
			TestApp.waitUntil(page.getSimpleName(), () -> page.isInstance(TestApp.current(activity)));
		}
		// Four pushes are each reported once, so the score should rise by exactly 4.
		TestApp.waitUntil("push reports", () -> scoreIs(before + pushes.length));
	}

	@Test
	public void aReservationPushInTheStartIntentOpensTheChannelAndReservesIt() {
		PushBean bean = new PushBean("liveVideoView&liveVideoId=3");
		// setYuyue(true) with keyId 3 turns the live channel push into a reservation for that
		// channel.
		bean.setYuyue(true);
		bean.setKeyId(3);
		com.torreren.utils.SharedPreUtils.setIntToPre(app(), "loginCount", 1);
		// Both preferences are written before launch so that the launched activity reads them as
		// it starts.
		com.torreren.utils.SharedPreUtils.setStringToPre(app(), "autoLogin", TestApp.DEMO_PAIR);
		BaseActivity activity = TestApp.launch(new Intent(Intent.ACTION_MAIN).putExtra("com.torreren.pushBean", bean)).get();
		TestApp.waitUntil("the channel", () -> TestApp.current(activity) instanceof LiveTVDetailFragment);
		// The reservation is confirmed only by its toast, which is polled because the reservation
		// request completes asynchronously.
		TestApp.waitUntil("the reservation", () -> "预约成功，积分+2".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void thePushInfoAlarmBringsThePushesAsNotifications_aTouchIsReportedOnce_theNextAlarmBringsThemAgain() throws Exception {
		TestApp.startLoggedIn();
		int before = score();
		// The pushInfo action makes BootReceiver fetch the pending pushes and post each as a
		// notification; two are expected.
		new BootReceiver().onReceive(app(), new Intent("com.torreren.pushInfo"));
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		TestApp.waitUntil("push notifications", () -> shadowOf(nm).size() == 2);
		// The notification with id 7001 carries, in its content intent, the push id as a string
		// and the PushBean naming the page to open.
		Intent open = shadowOf(shadowOf(nm).getNotification(7001).contentIntent).getSavedIntent();
		assertEquals("7001", open.getStringExtra(PushHandleActivity.PushID));
		assertEquals("liveVideoView", ((PushBean) open.getSerializableExtra("com.torreren.pushBean")).getViewFragment());
		// Opening that intent reports the touch once, raising the score by one.
		Robolectric.buildActivity(PushHandleActivity.class, open).create();
		TestApp.waitUntil("the push report", () -> scoreIs(before + 1));
		// Cancelling all notifications before the second alarm proves the alarm posts the same
		// pushes again rather than leaving earlier ones in place.
		nm.cancelAll();
		new BootReceiver().onReceive(app(), new Intent("com.torreren.pushInfo"));
		TestApp.waitUntil("push notifications again", () -> shadowOf(nm).size() == 2);
		// The repeated notifications are not reported again, so the score stays one above its
		// starting value.
		assertEquals(before + 1, score());
	}

	@Test
	public void theUpdateDownloadsTheApkAndOffersItsInstall_aFailedDownloadIsReported() {
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Intent update = new Intent(app(), UpdateService.class).putExtra("apkUrl", TestApp.server() + "/update/torreren.apk");
		// The second argument to startCommand is the start id; each run uses its own.
		Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
		// Download progress and outcome share notification id 1001, whose text changes to the
		// completion message when the file is saved.
		TestApp.waitUntil("download", () -> "下载完成，点击安装".equals(shadowOf(shadowOf(nm).getNotification(1001)).getContentText()));
		// the service starts the installer on its download thread, just after the notification
		TestApp.waitUntil("installer", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer intent uses the APK MIME type and points at the downloaded file, which
		// must not be empty.
		assertTrue(new File(install.getData().getPath()).length() > 0);

		// Reusing the intent with an address that has no file makes the download fail; the failure
		// text replaces the text on the same notification id.
		update.putExtra("apkUrl", TestApp.server() + "/update/missing.apk");
		Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 2);
		TestApp.waitUntil("failure", () -> "新版本下载失败".equals(shadowOf(shadowOf(nm).getNotification(1001)).getContentText()));
	}
}
