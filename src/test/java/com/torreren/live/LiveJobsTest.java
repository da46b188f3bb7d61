/*
 * Robolectric tests that drive the app's live TV and live radio screens through their real views,
 * starting from the sort tab, and check the results on screen and through the backend's HTTP
 * answers. Each test starts the app through TestApp and reaches a screen with the navigation
 * helpers sortTab, liveTvList, openChannel and radioGuide. It then acts on views and polls with
 * TestApp.waitUntil, because loads finish asynchronously. The backend helper posts form requests
 * as customer 1, and guideEntry and lastVisitEnd pick fields out of its XML answers. Tests that
 * change the default time zone rely on the @After method to let started work finish and then put
 * the zone back.
 */
package com.torreren.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.sdwlt.torreren.R;
import com.torreren.TestApp;
import com.torreren.base.activity.BaseActivity;
import com.torreren.fragment.LiveAudioDetailFragment;
import com.torreren.fragment.LiveTVDetailFragment;
import com.torreren.fragment.LiveTVFragment;
import com.torreren.fragment.NotScrollCommonListFragment;
import com.torreren.fragment.TvDemandDetailsFragment;
import com.torreren.fragment.UserLoginFragment;
import com.torreren.player.LiveAudioVLCPlayService;
import com.torreren.player.VLCVideoView;
import com.torreren.views.LivePromos;
import com.torreren.views.PullToRefreshListView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.videolan.vlc.LibVLC;

/** Live TV and live radio: from the sort tab, as the app reaches them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {

	/**
	 * The shared application, used to reach the alarm service and Robolectric's records of started
	 * services and shown pop-up windows.
	 */
	private final Application app = RuntimeEnvironment.getApplication();


	private static final TimeZone ZONE = TimeZone.getDefault();

	/** No work that the test started reaches the next one; then the device's zone is restored. */
	@After
	public void settleAndRestoreZone() {
		// Settling comes before the restore, so work still pending finishes under the zone its
		// test set.
		TestApp.settle();
		TimeZone.setDefault(ZONE);
	}

	/**
	 * The radio guide shows today only: the device (and the stand-in, in this JVM) are put in a time zone where it
	 * is now 11 o'clock, inside a programme with later ones to come, whatever the hour of the run.
	 */
	private static void elevenOClock() {
		// The offset that makes the local hour 11. For example, at 20:00 UTC it is 11 - 20 = -9,
		// giving GMT-9, where it is then 11:00.
		int offset = 11 - java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour();
		// Keeps the offset inside -12..+14, the span that GMT offsets cover.
		offset = offset < -12 ? offset + 24 : offset > 14 ? offset - 24 : offset;
		// %+d always writes a sign, so the id reads like GMT-9 or GMT+3, the custom form
		// TimeZone.getTimeZone accepts.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
	}

	/** Job 1: the live TV list, its category pop-up, pull to refresh. */
	@Test
	public void liveTvListFiltersByCategoryAndRefreshes() {
		BaseActivity a = TestApp.start().get();
		ListView list = liveTvList(a);
		assertEquals("电视直播", ((TextView) a.findViewById(R.id.select_channel_text)).getText().toString());
		assertTrue(TestApp.rows(list).contains("CCTV-1综合"));
		a.findViewById(R.id.title_right).performClick();
		AdapterView<?> categories = (AdapterView<?>) popup().findViewById(R.id.channelList);
		TestApp.waitUntil("categories", () -> TestApp.rows(categories).contains("卫视频道"));
		// The categories must start with the "all" entry followed by the three channel groups in
		// exactly this order.
		assertTrue(TestApp.rows(categories).startsWith("全部\n央视频道\n卫视频道\n山东频道"));
		TestApp.click(categories, "卫视频道");
		// names() keeps only the text before each row's first |, so the filtered list must hold
		// exactly these two channels in this order.
		TestApp.waitUntil("filtered list", () -> names(list).equals("山东卫视|湖南卫视"));
		assertEquals("已筛选", ((TextView) a.findViewById(R.id.title_right_textsel)).getText().toString());

		// The row object is kept so the wait below can tell, by identity rather than equality,
		// that the refresh replaced the list's data.
		Object before = list.getItemAtPosition(1);
		((PullToRefreshListView) a.findViewById(R.id.tv_online_listview)).getOnPullDownListener().onRefresh();
		TestApp.waitUntil("refreshed list", () -> list.getItemAtPosition(1) != before);
		// The category filter is still applied after the refresh.
		assertEquals("山东卫视|湖南卫视", names(list));
	}

	/** Job 2: the channel's page; play gives the visit's stream to the player; full screen; the stream's end reports the visit. */
	@Test
	public void liveTvDetailPlaysFullScreenAndReportsTheVisitAtTheEnd() throws Exception {
		// The controller is kept, not just the activity, because the full-screen step needs
		// configurationChange on it.
		ActivityController<BaseActivity> c = TestApp.startLoggedIn();
		BaseActivity a = c.get();
		openChannel(a, "山东卫视");
		assertTrue(TestApp.texts(a.findViewById(R.id.base_container)).contains("节目单"));
		// Counts visits of liveVideo 3 by splitting on their marker: n occurrences give n + 1
		// parts, so only the difference after playing matters.
		int visits = backend("cls", "CustomerVisit_list").split("<visitType>liveVideo</visitType><visitValue>3<").length;

		a.findViewById(R.id.broadCastPlay).performClick();
		VLCVideoView player = (VLCVideoView) a.findViewById(R.id.tv_onlin_detail_smallplayer);
		// The loading pop-up is shown straight after the click, before the player reports that it
		// is playing.
		assertTrue(TestApp.texts(popup()).contains("正在加载:山东卫视..."));
		TestApp.waitUntil("playing", () -> player.isPlaying() && player.getPrepareLoadingDialog() == null);
		assertEquals(View.GONE, a.findViewById(R.id.broadCastBackgroundContainer).getVisibility());
		// Starting playback adds exactly one visit record for channel 3.
		assertEquals(visits + 1, backend("cls", "CustomerVisit_list").split("<visitType>liveVideo</visitType><visitValue>3<").length);
		// An empty end time means the visit just opened is still going on.
		assertEquals("", lastVisitEnd("liveVideo", "3"));

		// The click only requests landscape; Robolectric does not rotate by itself, so the
		// qualifiers are switched and the configuration change is delivered by hand.
		a.findViewById(R.id.ld_top_control_fullscreen).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("+land");
		c.configurationChange();
		TestApp.waitUntil("playing in full screen", () -> player.isPlaying() && player.isFull() && player.getPrepareLoadingDialog() == null);
		long t = SystemClock.uptimeMillis();
		// A touch on the full-screen player shows its control pop-up with the channel's name.
		player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue(TestApp.texts(popup()).contains("山东卫视"));

		// The library's end-of-stream event is what closes the visit: the wait passes once the
		// latest liveVideo 3 visit has an end time.
		LibVLC.getInstance().endOfStream();
		TestApp.waitUntil("visit reported", () -> !lastVisitEnd("liveVideo", "3").isEmpty());
		assertFalse(player.isPlaying());
	}

	/** Error path: play while logged out asks for a login. */
	@Test
	public void liveTvPlayWhileLoggedOutAsksForLogin() {
		BaseActivity a = TestApp.start().get();
		openChannel(a, "齐鲁频道");
		a.findViewById(R.id.broadCastPlay).performClick();
		// Lets queued work run so the login page can replace the channel page before the current
		// fragment is checked.
		TestApp.idle(200);
		assertTrue(TestApp.current(a) instanceof UserLoginFragment);
	}

	/** Job 3: the five-day guide; reserving sets the reminder and shows it reserved, cancelling removes both. */
	@Test
	public void guideReservesAndCancelsWithItsReminder() {
		BaseActivity a = TestApp.startLoggedIn().get();
		openChannel(a, "山东卫视");
		AdapterView<?> days = (AdapterView<?>) a.findViewById(R.id.tv_live_list_pager_timelist);
		StringBuilder expected = new StringBuilder();
		// Today and the next four days as MM-dd, one per line, matching the newline-joined form of
		// TestApp.rows.
		for (int i = 0; i < 5; i++) {
			expected.append(LocalDate.now().plusDays(i).format(DateTimeFormatter.ofPattern("MM-dd"))).append('\n');
		}
		assertEquals(expected.toString(), TestApp.rows(days));

		LocalDate tomorrow = LocalDate.now().plusDays(1);
		ViewGroup page = (ViewGroup) a.findViewById(R.id.tv_live_list_page);
		TestApp.waitUntil("today's guide", () -> TestApp.texts(page).contains("早安山东"));
		// The shown page is remembered because both days contain the same programme name; only a
		// new first child proves that tomorrow's guide replaced today's.
		View today = page.getChildAt(0);
		// Position 1 of the day strip is tomorrow.
		days.performItemClick(days.getAdapter().getView(1, null, days), 1, 1);
		TestApp.waitUntil("tomorrow's guide", () -> page.getChildAt(0) != today && TestApp.texts(page).contains("早安山东"));
		ListView guide = (ListView) page.getChildAt(0).findViewById(R.id.live_list_tag_livepromos);
		View row = row(guide, "早安山东");
		assertEquals(View.VISIBLE, row.findViewById(R.id.notReservation).getVisibility());
		row.findViewById(R.id.notReservation).performClick();
		assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, row.findViewById(R.id.yesReservation).getVisibility());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertEquals(1, alarms.getScheduledAlarms().size());
		// The single alarm must fire at 06:50 tomorrow in the device's zone, converted to epoch
		// milliseconds as AlarmManager takes it.
		assertEquals(LocalDateTime.of(tomorrow, LocalTime.of(6, 50)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(),
				alarms.getScheduledAlarms().get(0).getTriggerAtMs());
		// Channel 3's backend guide for tomorrow must mark the programme with isTip true once the
		// reservation is stored.
		TestApp.waitUntil("reservation stored", () -> guideEntry(3, tomorrow, "早安山东").contains("<isTip>true</isTip>"));
		// The adapter logs this line under LiveVideoAdapter after syncing the reservation record,
		// so the cancel below starts only after the sync.
		TestApp.waitUntil("reservation's id handed on", () -> ShadowLog.getLogsForTag("LiveVideoAdapter").stream()
				.anyMatch(l -> l.msg.equals("预约记录同步到后台")));

		row.findViewById(R.id.yesReservation).performClick();
		assertEquals("取消预约", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, row.findViewById(R.id.notReservation).getVisibility());
		// Cancelling removes the alarm, leaving none scheduled.
		assertEquals(0, alarms.getScheduledAlarms().size());
		TestApp.waitUntil("reservation removed", () -> guideEntry(3, tomorrow, "早安山东").contains("<isTip>false</isTip>"));
	}

	/** Error path: a day without programmes says so. */
	@Test
	public void guideDayWithoutProgrammesSaysSo() {
		BaseActivity a = TestApp.start().get();
		openChannel(a, "湖南卫视");
		AdapterView<?> days = (AdapterView<?>) a.findViewById(R.id.tv_live_list_pager_timelist);
		// Waits for today's guide first, so the day strip is loaded before another day is chosen.
		TestApp.waitUntil("today's guide", () -> TestApp.texts(a.findViewById(R.id.tv_live_list_page)).contains("早间新闻"));
		// Position 4 is the fifth and last day, on which this channel has no programmes.
		days.performItemClick(days.getAdapter().getView(4, null, days), 4, 4);
		TestApp.waitUntil("empty day", () -> TestApp.texts(a.findViewById(R.id.tv_live_list_page)).contains("暂无节目预告"));
	}

	/** Job 3, radio: the guide reads the reservations back from the file they are written to. */
	@Test
	public void radioGuideShowsItsReservationsAgain() {
		// Must run before the app starts, so the app and the backend both see the same 11 o'clock
		// day.
		elevenOClock();
		BaseActivity a = TestApp.startLoggedIn().get();
		ListView guide = radioGuide(a, "山东音乐广播");
		View row = null;
		// Takes the first shown row that can still be reserved; the loop stops as soon as row is
		// set.
		for (int i = 0; i < guide.getChildCount() && row == null; i++) {
			row = guide.getChildAt(i).findViewById(R.id.notReservation).getVisibility() == View.VISIBLE ? guide.getChildAt(i) : null;
		}
		assertNotNull(row);
		String name = ((TextView) row.findViewById(R.id.liveName)).getText().toString();
		row.findViewById(R.id.notReservation).performClick();
		assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
		// Station 9's guide is read through the same liveVideoId parameter that the TV channels
		// use.
		TestApp.waitUntil("reservation stored", () -> guideEntry(9, LocalDate.now(), name).contains("<isTip>true</isTip>"));

		// Back leads to the sort tab, so radioGuide skips the drop-down and goes straight to the
		// station grid.
		a.findViewById(R.id.relativLayout_back).performClick();
		ListView again = radioGuide(a, "山东音乐广播");
		View reserved = row(again, name);
		assertEquals(View.VISIBLE, reserved.findViewById(R.id.yesReservation).getVisibility());
		reserved.findViewById(R.id.yesReservation).performClick();
		TestApp.waitUntil("reservation removed", () -> guideEntry(9, LocalDate.now(), name).contains("<isTip>false</isTip>"));
	}

	/** Job 4: a channel's related programmes, each opening its TV programme page. */
	@Test
	public void relatedProgrammesOpenTheirProgrammePage() {
		BaseActivity a = TestApp.start().get();
		openChannel(a, "山东卫视");
		a.findViewById(R.id.live_page_right_comment).performClick();
		ListView related = ((PullToRefreshListView) a.findViewById(R.id.tv_live_xgjiemu_list)).getListView();
		TestApp.waitUntil("related programmes", () -> TestApp.rows(related).contains("快乐向前冲"));
		// The related list must hold these three programmes and not the fourth.
		assertTrue(TestApp.rows(related).contains("山东新闻联播") && TestApp.rows(related).contains("天下父母") && !TestApp.rows(related).contains("拉呱"));
		TestApp.click(related, "快乐向前冲");
		TestApp.waitUntil("programme page", () -> TestApp.current(a) instanceof TvDemandDetailsFragment);
		TestApp.waitUntil("programme shown", () -> TestApp.texts(a.findViewById(R.id.base_container)).contains("快乐向前冲 第3期"));
	}

	/** Error path: the guide's tab touched before the channel's details are back waits for them. */
	@Test
	public void guideTabTouchedBeforeTheChannelLoadsWaitsForIt() {
		BaseActivity a = TestApp.start().get();
		// The looper is idled only once and nothing is awaited, so the guide tab is touched while
		// the channel's details can still be loading.
		TestApp.click(liveTvList(a), "山东卫视");
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.live_page_left_relative).performClick();
		TestApp.waitUntil("channel page", () -> "山东卫视".equals(TestApp.title(a)));
		assertTrue(TestApp.texts(a.findViewById(R.id.base_container)).contains("节目单"));
	}

	/** Job 5: the radio list and page; the player's service plays the stream, pauses and plays again. */
	@Test
	public void liveRadioPlaysPausesAndPlaysAgain() throws Exception {
		elevenOClock();
		BaseActivity a = TestApp.startLoggedIn().get();
		ListView guide = radioGuide(a, "山东交通广播");
		assertEquals("广播直播", TestApp.title(a));
		// Finds station 8's entry for today that is flagged as now broadcasting; the flag itself
		// is the text searched for.
		String now = guideEntry(8, LocalDate.now(), "<isNowBroadcast>true</isNowBroadcast>");
		// replaceAll reduces the whole entry to the text inside its programName tags.
		String current = now.replaceAll(".*<programName>(.*?)</programName>.*", "$1");
		// The first guide row shows that programme together with the now-playing label.
		assertTrue(TestApp.texts(guide.getChildAt(0)).contains(current + "|正在播放"));

		a.findViewById(R.id.audio_player_play).performClick();
		// Robolectric does not run started services, so the intent is taken from its record and
		// the service is built and started by hand.
		Intent play = shadowOf(app).getNextStartedService();
		assertEquals(LiveAudioVLCPlayService.class.getName(), play.getComponent().getClassName());
		// startId 1 here; the pause and play intents below are delivered to this same instance
		// with ids 2 and 3.
		ServiceController<LiveAudioVLCPlayService> service = Robolectric.buildService(LiveAudioVLCPlayService.class, play).create()
				.startCommand(0, 1);
		TestApp.waitUntil("playing", () -> a.findViewById(R.id.audio_player_waitbar).getVisibility() == View.GONE
				&& ((TextView) a.findViewById(R.id.audio_player_time_released)).getText().toString().startsWith("00:0"));
		assertEquals("", lastVisitEnd("liveAudio", "8"));

		a.findViewById(R.id.audio_player_pause).performClick();
		// The pause button only sends an intent; delivering it to the service instance is what
		// stops the library.
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		assertEquals(View.VISIBLE, a.findViewById(R.id.audio_player_play).getVisibility());
		assertFalse(LibVLC.getInstance().isPlaying());
		TestApp.waitUntil("visit reported", () -> !lastVisitEnd("liveAudio", "8").isEmpty());

		a.findViewById(R.id.audio_player_play).performClick();
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
		assertTrue(LibVLC.getInstance().isPlaying());
		assertEquals(View.VISIBLE, a.findViewById(R.id.audio_player_pause).getVisibility());
		// Playing again opens a new visit, so the latest visit's end time is empty once more.
		TestApp.waitUntil("visit again", () -> lastVisitEnd("liveAudio", "8").isEmpty());
	}

	// ---- helpers

	private static NotScrollCommonListFragment sortTab(BaseActivity a) {
		// Opens the sort tab from the bottom menu and returns its fragment once it is the current
		// one.
		a.findViewById(R.id.bottom_menu_radio_sort).performClick();
		TestApp.waitUntil("sort tab", () -> TestApp.current(a) instanceof NotScrollCommonListFragment);
		return (NotScrollCommonListFragment) TestApp.current(a);
	}

	private static ListView liveTvList(BaseActivity a) {
		sortTab(a);
		// The sort tab's inner container must hold the live TV page before its list is looked up.
		TestApp.waitUntil("live TV", () -> a.getSupportFragmentManager().findFragmentById(R.id.not_scroll_common_layout) instanceof LiveTVFragment);
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.tv_online_listview)).getListView();
		// Waits for a known channel, so the list has loaded before callers read or click it.
		TestApp.waitUntil("channels", () -> TestApp.rows(list).contains("山东卫视"));
		return list;
	}

	private static void openChannel(BaseActivity a, String name) {
		TestApp.click(liveTvList(a), name);
		// Both the fragment type and the title must match, so a page left over from an earlier
		// channel does not pass.
		TestApp.waitUntil("channel page", () -> TestApp.current(a) instanceof LiveTVDetailFragment && name.equals(TestApp.title(a)));
	}

	/** The radio station's page, from the sort tab's drop-down, with its guide shown. */
	private ListView radioGuide(BaseActivity a, String station) {
		// When the sort tab is already current, as after Back from a station, the radio entry is
		// not chosen again.
		if (!(TestApp.current(a) instanceof NotScrollCommonListFragment)) {
			sortTab(a);
			a.findViewById(R.id.select_channel_layout).performClick();
			AdapterView<?> menu = (AdapterView<?>) popup().findViewById(R.id.channelList);
			// Position 5 of the channel drop-down leads to the radio station grid.
			menu.performItemClick(menu.getAdapter().getView(5, null, menu), 5, 0);
		}
		TestApp.waitUntil("radio list", () -> a.findViewById(R.id.la_fp_gl) != null);
		AdapterView<?> grid = ((PullToRefreshGridView) a.findViewById(R.id.la_fp_gl)).getRefreshableView();
		TestApp.waitUntil("stations", () -> TestApp.rows(grid).contains(station));
		TestApp.click(grid, station);
		TestApp.waitUntil("station page", () -> TestApp.current(a) instanceof LiveAudioDetailFragment
				&& station.equals(((TextView) a.findViewById(R.id.audio_player_music_name)).getText().toString()));
		ViewGroup promos = (ViewGroup) a.findViewById(R.id.liveAudio_broadcast);
		// The guide is the broadcast container's second child and must have laid-out rows, because
		// callers read them through getChildAt.
		TestApp.waitUntil("guide", () -> promos.getChildCount() > 1 && ((ListView) promos.getChildAt(1)).getChildCount() > 0);
		assertTrue(promos.getChildAt(1) instanceof LivePromos);
		return (ListView) promos.getChildAt(1);
	}

	/** The content of the latest pop-up. */
	private View popup() {
		// Robolectric records the latest shown PopupWindow; its content view holds the pop-up's
		// lists.
		return shadowOf(app).getLatestPopupWindow().getContentView();
	}

	/** The channel names of a live TV list. */
	private static String names(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (String line : TestApp.rows(list).split("\n")) {
			// Skips the pull-to-refresh header row and empty lines; each row's name is the text
			// before its first |.
			if (!line.startsWith("下拉刷新") && !line.isEmpty()) {
				sb.append(sb.length() > 0 ? "|" : "").append(line.split("\\|")[0]);
			}
		}
		return sb.toString();
	}

	/** The shown row of a list that contains the text. */
	private static View row(ListView list, String text) {
		// Only rows laid out now are searched, so the text must be on screen.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (TestApp.texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError(text + " not shown");
	}

	/** The backend's guide entry (as XML) of the day that contains the text, for the customer demo. */
	private static String guideEntry(int liveVideoId, LocalDate day, String text) {
		// Splitting the XML answer at each <obj> gives one part per programme; the first part
		// holding the text is returned.
		for (String obj : backend("cls", "Broadcast_list", "liveVideoId", "" + liveVideoId, "dayTime", day.toString()).split("<obj>")) {
			if (obj.contains(text)) {
				return obj;
			}
		}
		throw new AssertionError(text + " not in the guide");
	}

	/** The end time of the demo customer's latest visit of the content ("" while it goes on). */
	private static String lastVisitEnd(String type, String id) {
		// The lazy .*? ties endTime to the first visit of that type and id in the answer; step
		// 1000 asks for a long enough list to include it.
		Matcher m = Pattern.compile("<visitType>" + type + "</visitType><visitValue>" + id + "</visitValue>.*?<endTime>(.*?)</endTime>")
				.matcher(backend("cls", "CustomerVisit_list", "step", "1000"));
		// Fails the test when the content has no visit at all.
		assertTrue(m.find());
		return m.group(1);
	}

	/** A request of the customer demo (id 1) to the backend stand-in. */
	private static String backend(String... params) {
		try {
			// Every request is made as customer 1; params are read as name/value pairs, so callers
			// pass an even count.
			StringBuilder body = new StringBuilder("customerId=1");
			for (int i = 0; i < params.length; i += 2) {
				// Only the values are URL-encoded; the names are appended as they are.
				body.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
			}
			HttpURLConnection c = (HttpURLConnection) URI.create(TestApp.server() + "/ajax/DealRequest.do").toURL().openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			// try-with-resources closes the request body before the answer is read.
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (java.io.IOException e) {
			// Turns I/O failures into test failures, so callers need no throws clause.
			throw new AssertionError(e);
		}
	}
}
