/*
 * Drives the launcher activity `BaseActivity` through its start-up jobs and its bottom-menu shell
 * under Robolectric. Results are read back through shadows: broadcasts, scheduled alarms,
 * activities started for result, started services, alert dialogs and popup windows. The `tab` and
 * `back` helpers pair each action with a `TestApp.idle` call so that the page change has run
 * before `TestApp.current` is read. Tests that depend on backend data poll with
 * `TestApp.waitUntil` for text to appear rather than sleeping for a fixed time. The first-run test
 * launches twice in one method, so its second launch sees the state the first launch left.
 */
package com.torreren.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.sdwlt.torreren.R;
import com.torreren.TestApp;
import com.torreren.activity.LoginHelpActivity;
import com.torreren.base.activity.BaseActivity;
import com.torreren.fragment.AudioListFragment;
import com.torreren.fragment.BookListFragment;
import com.torreren.fragment.LiveAudioFragment;
import com.torreren.fragment.LiveTVDetailFragment;
import com.torreren.fragment.LiveTVFragment;
import com.torreren.fragment.MicroblogFragment;
import com.torreren.fragment.MoreHomeFragment;
import com.torreren.fragment.MusicListFragment;
import com.torreren.fragment.NetVideoFragment;
import com.torreren.fragment.NotScrollCommonListFragment;
import com.torreren.fragment.RecomFragment;
import com.torreren.fragment.SearchFragment;
import com.torreren.fragment.SubjectFragment;
import com.torreren.fragment.TvDemandListFragment;
import com.torreren.fragment.UserHomeFragment;
import com.torreren.fragment.UserLoginFragment;
import com.torreren.utils.ApplicationHelper;
import com.torreren.utils.SharedPreUtils;
import com.torreren.utils.UpdateService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The start (BaseActivity) and the shell: first run, network check, auto-login, bottom menu, home page. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	/** No work that the test started reaches the next one. */
	@After
	public void settle() {
		TestApp.settle();
	}

	/**
	 * The application context supplies string resources for comparison and is the context used for
	 * shared preferences and system services.
	 */
	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Builds the same MAIN plus LAUNCHER intent a home screen sends when its icon is tapped, so
	 * `TestApp.launch` starts the activity the way a user would.
	 */
	private static Intent launcher() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
	}

	/**
	 * Selects a bottom-menu page by clicking its radio button, then idles 300 ms so the page
	 * switch has finished before the caller checks which fragment is current.
	 */
	private static void tab(BaseActivity activity, int id) {
		activity.findViewById(id).performClick();
		TestApp.idle(300);
	}

	/**
	 * Calls `onKeyDown` directly with a BACK down event, so the activity's own back handling runs;
	 * the back test shows this either pops to the previous page or opens the exit dialog.
	 */
	private static void back(BaseActivity activity) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		TestApp.idle(300);
	}

	/**
	 * Waits on two conditions: the current fragment must be the `RecomFragment`, and its view must
	 * already contain a channel name that only shows up once the home rows have loaded.
	 */
	private static void waitForHome(BaseActivity activity) {
		TestApp.waitUntil("home page rows", () -> TestApp.current(activity) instanceof RecomFragment
				&& TestApp.texts(TestApp.current(activity).getView()).contains("山东卫视"));
	}

	@Test
	public void firstRunAddsTheShortcutAndPushAlarmThenTheGuideLeadsHome_laterRunSkipsTheGuide() {
		// First launch from a clean state; the shortcut broadcast, the repeating alarm and the
		// guide are all triggered by this launch alone.
		BaseActivity activity = TestApp.launch(launcher()).get();

		// Index 0 means the shortcut install must be the first broadcast the application sent.
		Intent shortcut = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals(app().getString(R.string.app_name), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		// 12 × 60 × 60 × 1000 = 43,200,000 ms, so the push alarm repeats every twelve hours.
		assertEquals(12 * 60 * 60 * 1000L, alarm.getIntervalMs());
		// The alarm's `PendingIntent` holds the push action; the shadow exposes the intent it was
		// created with.
		assertEquals("com.torreren.pushInfo", shadowOf(alarm.operation).getSavedIntent().getAction());

		// The guide is started for a result with request code 1010; that result is delivered back
		// by hand further down.
		ShadowActivity.IntentForResult guide = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(1010, guide.requestCode);
		assertEquals(LoginHelpActivity.class.getName(), guide.intent.getComponent().getClassName());
		// Robolectric never actually starts the activity it records, so the guide is built
		// separately from the recorded intent.
		LoginHelpActivity help = Robolectric.buildActivity(LoginHelpActivity.class, guide.intent).setup().get();
		((ViewPager) help.findViewById(R.id.logh_vp)).setCurrentItem(3);
		// Clicking the button on pager page index 3 finishes the guide, and its result code and
		// intent are read from its shadow.
		help.findViewById(R.id.logh_imgBut).performClick();
		assertTrue(help.isFinishing());
		// Hands the guide's result to `BaseActivity`, because Robolectric does not pass results
		// between activities by itself; only after this does the home page appear.
		shadowOf(activity).receiveResult(guide.intent, shadowOf(help).getResultCode(), shadowOf(help).getResultIntent());
		waitForHome(activity);

		// A second launch in the same test, after the first run's state is stored; no activity is
		// started for a result, so the guide is skipped.
		BaseActivity later = TestApp.launch(launcher()).get();
		waitForHome(later);
		assertNull(shadowOf(later).getNextStartedActivityForResult());
	}

	@Test
	public void withoutNetworkTheDialogOffersSettingsOfflineAndQuit() {
		// Passing null to `TestApp.network` leaves no active network, so the launch shows the
		// no-network dialog.
		TestApp.network(null);
		SharedPreUtils.setIntToPre(app(), "loginCount", 1);
		ActivityController<BaseActivity> c = TestApp.launch(launcher());
		// The dialog offers three buttons: positive, negative and a neutral offline choice, which
		// is the one clicked below.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.noNetMessage), shadowOf(dialog).getMessage().toString());
		assertEquals("设置网络", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("稍后再来", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // 离线观看
		TestApp.idle(300);
		assertTrue(TestApp.current(c.get()) instanceof RecomFragment);
		// Choosing offline opens the home page and starts no service at all.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void withNetworkTheInstallRecordBringsTheUpdateDialogThatStartsTheDownload() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TestApp.start();
		// Checks both that a dialog exists and that its title matches, since the latest dialog can
		// be null or a different dialog before the update check answers.
		TestApp.waitUntil("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "系统更新".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 立刻更新
		TestApp.idle(100);
		// The positive button starts `UpdateService`, which is given the package address in the
		// "apkUrl" extra.
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
		assertTrue(download.getStringExtra("apkUrl").endsWith("/update/torreren.apk"));
	}

	@Test
	public void autoLoginFromTheSavedPairSetsTheCustomerOfLaterRequests() {
		// Starts with a saved login; the person tab then shows `UserHomeFragment`, and the
		// customer's name appears once the customer request returns.
		BaseActivity activity = TestApp.startLoggedIn().get();
		tab(activity, R.id.bottom_menu_radio_person);
		assertTrue(TestApp.current(activity) instanceof UserHomeFragment);
		TestApp.waitUntil("customer view", () -> TestApp.texts(TestApp.current(activity).getView()).contains("演示用户"));
	}

	@Test
	public void aSavedPairTheBackendRefusesLeavesTheUserLoggedOut() {
		// Stores a Base64 pair that the backend refuses; `NO_WRAP` keeps the encoded value on a
		// single line, with no trailing newline.
		SharedPreUtils.setStringToPre(app(), "autoLogin", android.util.Base64.encodeToString("demo:0123456789abcdef".getBytes(),
				android.util.Base64.NO_WRAP));
		BaseActivity activity = TestApp.start().get();
		// A refused auto-login clears the saved "autoLogin" value, so the test polls for it to
		// become empty and then expects an empty customer id.
		TestApp.waitUntil("refused auto-login", () -> SharedPreUtils.getPreStringInfo(app(), "autoLogin").isEmpty());
		assertEquals("", ApplicationHelper.getApplicationHelper().getCustomerId());
		tab(activity, R.id.bottom_menu_radio_person);
		assertTrue(TestApp.current(activity) instanceof UserLoginFragment);
	}

	@Test
	public void theBottomMenuOpensEachTopPageAndTheSortDropDownEachChannel() {
		BaseActivity activity = TestApp.start().get();
		waitForHome(activity);
		tab(activity, R.id.bottom_menu_radio_sort);
		assertTrue(TestApp.current(activity) instanceof NotScrollCommonListFragment);
		// The classes are listed in the same order as the channel grid, so array index i is the
		// fragment expected after clicking grid position i.
		Class<?>[] channels = { LiveTVFragment.class, TvDemandListFragment.class, NetVideoFragment.class, MicroblogFragment.class,
				MusicListFragment.class, LiveAudioFragment.class, AudioListFragment.class, BookListFragment.class, SubjectFragment.class };
		for (int i = 0; i < channels.length; i++) {
			// The drop-down is opened again on every pass and is read from the latest popup
			// window.
			activity.findViewById(R.id.select_channel_layout).performClick();
			PopupWindow dropDown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			GridView grid = (GridView) dropDown.getContentView().findViewById(R.id.channelList);
			// Uses `startsWith`, so any entries after the nine named channels do not fail the
			// check.
			assertTrue(TestApp.rows(grid).startsWith("电视直播\n电视点播\n网络视频\n微博速递\n音乐\n广播直播\n广播点播\n阅读\n精彩专题\n"));
			// The item view is made by the adapter rather than taken from `getChildAt`, so the
			// click works whether or not the grid has laid out its children yet.
			grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, 0);
			TestApp.idle(300);
			// The chosen channel lives inside `not_scroll_common_layout`, nested under the sort
			// page that `TestApp.current` returns.
			Fragment channel = activity.getSupportFragmentManager().findFragmentById(R.id.not_scroll_common_layout);
			assertEquals(channels[i], channel.getClass());
		}
		tab(activity, R.id.bottom_menu_radio_search);
		assertTrue(TestApp.current(activity) instanceof SearchFragment);
		tab(activity, R.id.bottom_menu_radio_person);
		assertTrue(TestApp.current(activity) instanceof UserLoginFragment);
		// When logged out, the person tab opens the login page titled "登录".
		assertEquals("登录", TestApp.title(activity));
		tab(activity, R.id.bottom_menu_radio_more);
		assertTrue(TestApp.current(activity) instanceof MoreHomeFragment);
		tab(activity, R.id.bottom_menu_radio_recommend);
		assertTrue(TestApp.current(activity) instanceof RecomFragment);
	}

	@Test
	public void backReturnsToThePageBeforeWithItsTitle_backOnATopPageAsksToExit() {
		BaseActivity activity = TestApp.start().get();
		waitForHome(activity);
		tab(activity, R.id.bottom_menu_radio_person);
		// The login page's title is saved here and asserted at the end, after the back steps.
		String loginTitle = TestApp.title(activity);
		tab(activity, R.id.bottom_menu_radio_sort);
		// Opens the first live channel, which leads into the detail page.
		openFirstItem(activity);
		assertTrue(TestApp.current(activity) instanceof LiveTVDetailFragment);
		back(activity);
		assertTrue(TestApp.current(activity) instanceof NotScrollCommonListFragment);
		// Back restores both the list and the channel name shown in the drop-down header.
		assertEquals("电视直播", ((android.widget.TextView) activity.findViewById(R.id.select_channel_text)).getText().toString());
		// Back on a top-level page does not finish the activity; it opens a dialog showing the
		// exit tip.
		back(activity);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(exit);
		assertEquals(app().getString(R.string.exit_tip), shadowOf(exit).getMessage().toString());
		assertEquals("登录", loginTitle);
	}

	/**
	 * Waits for the live channel list to be filled, then clicks position 1, passing the child view
	 * at index 1 and the adapter's id for position 1.
	 */
	private static void openFirstItem(BaseActivity activity) {
		TestApp.waitUntil("live channels", () -> TestApp.texts(TestApp.current(activity).getView()).contains("山东卫视"));
		android.widget.ListView list = findList(TestApp.current(activity).getView());
		list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
		TestApp.idle(300);
	}

	/**
	 * Searches depth-first, in pre-order: it returns v itself if v is clickable, otherwise the
	 * first clickable descendant, or null when there is none. The `instanceof` test in the loop
	 * condition ends the search at views that are not groups.
	 */
	private static View firstClickable(View v) {
		if (v.isClickable()) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View c = firstClickable(((ViewGroup) v).getChildAt(i));
			if (c != null) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Depth-first search for the first `ListView` that holds more than one item; lists with zero
	 * or one item are passed over, and null comes back if no list qualifies.
	 */
	private static android.widget.ListView findList(View v) {
		if (v instanceof android.widget.ListView && ((android.widget.ListView) v).getCount() > 1) {
			return (android.widget.ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				android.widget.ListView l = findList(((ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	@Test
	public void theAdsTurnOnlyWhileTheHomePageShows() {
		BaseActivity activity = TestApp.start().get();
		waitForHome(activity);
		View home = TestApp.current(activity).getView();
		ViewPager ads = home.findViewById(R.id.adsViewPager);
		// Three page dots appear once the ads have loaded; that count is the signal to go on.
		TestApp.waitUntil("ads", () -> ((ViewGroup) home.findViewById(R.id.ads_view_dot_container)).getChildCount() == 3);
		tab(activity, R.id.bottom_menu_radio_more);
		// The position is read after leaving the home page; 11 s of idling without any change
		// shows the rotation is stopped while the page is hidden.
		int at = ads.getCurrentItem();
		TestApp.idle(11000);
		assertEquals(at, ads.getCurrentItem());
		tab(activity, R.id.bottom_menu_radio_recommend);
		// Back on the home page, 5.5 s of idling is enough for exactly one step, so the pager
		// stands at the next index.
		TestApp.idle(5500);
		assertEquals(at + 1, ads.getCurrentItem());
	}

	@Test
	public void theHomePageShowsAdsAnnouncementsAndNineRows_moreItemsAndPullDownWork() {
		BaseActivity activity = TestApp.start().get();
		waitForHome(activity);
		View home = TestApp.current(activity).getView();
		int[] rows = { R.id.mScrollView, R.id.videoScrollView, R.id.liveAudioScrollView, R.id.audioScrollView, R.id.netVideoScrollView,
				R.id.musicScrollView, R.id.microblogScrollView, R.id.subjectScrollView, R.id.bookScrollView };
		// the subject row has no 正在加载 placeholder: each of the nine rows holds text once filled
		TestApp.waitUntil("all rows", () -> !TestApp.texts(home).contains("正在加载")
				&& java.util.Arrays.stream(rows).allMatch(row -> TestApp.texts(home.findViewById(row)).length() > 0));
		String texts = TestApp.texts(home);
		assertEquals(3, ((ViewGroup) home.findViewById(R.id.ads_view_dot_container)).getChildCount());
		assertTrue(texts.contains("元旦期间节目调整通知"));

		// A synthetic pull: finger down at y = 100, moved to 160 and then 600, released at 600,
		// for 500 px of downward travel. Right after release the header reads "正在刷新", and after
		// 2.5 s of idling it is back to "下拉刷新".
		View refresh = home.findViewById(R.id.refresh_root);
		long t = SystemClock.uptimeMillis();
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 160, 0));
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 600, 0));
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 600, 0));
		assertTrue(TestApp.texts(refresh).startsWith("正在刷新"));
		TestApp.idle(2500);
		assertTrue(TestApp.texts(refresh).startsWith("下拉刷新"));

		// The first clickable view in the book row's first child opens that book's
		// `BookContentFragment`.
		ViewGroup books = (ViewGroup) ((ViewGroup) home.findViewById(R.id.bookScrollView)).getChildAt(0);
		firstClickable(books).performClick();
		TestApp.idle(300);
		assertEquals(com.torreren.fragment.BookContentFragment.class, TestApp.current(activity).getClass());
		back(activity);
		assertTrue(TestApp.current(activity) instanceof RecomFragment);

		// The music row's "more" link opens the sort page with `MusicListFragment` inside it.
		TestApp.current(activity).getView().findViewById(R.id.recommend_musicMore).performClick();
		TestApp.idle(500);
		assertTrue(TestApp.current(activity) instanceof NotScrollCommonListFragment);
		assertEquals(MusicListFragment.class,
				activity.getSupportFragmentManager().findFragmentById(R.id.not_scroll_common_layout).getClass());
		back(activity);
		// The extra idle lets the back transition finish before `settle` runs.
		TestApp.idle(300);
	}
}
