/*
 * Drives the app's TV on-demand and net-video screens end to end under Robolectric. Each test
 * starts the activity through TestApp, moves around by clicking real views, waits for asynchronous
 * loads with TestApp.waitUntil, and then asserts on the text the lists render. Private helpers
 * share the navigation: the sort-tab channel drop-down, home-page rows and the programme page.
 * They also build touch events by hand and read state the views don't expose: the player's media
 * address by reflection on the LibVLC singleton, and pop-up content from the shadow application's
 * latest popup window. Full screen is reproduced as the app's orientation request followed by a
 * qualifier change and configuration change.
 */
package com.torreren.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sdwlt.torreren.R;
import com.torreren.TestApp;
import com.torreren.base.activity.BaseActivity;
import com.torreren.fragment.NetVideoDetailFragment;
import com.torreren.fragment.NetVideoFragment;
import com.torreren.fragment.NotScrollCommonListFragment;
import com.torreren.fragment.TvDemandDetailsFragment;
import com.torreren.fragment.TvDemandListFragment;
import com.torreren.fragment.UserLoginFragment;
import com.torreren.player.VLCVideoView;
import com.torreren.views.PullToRefreshListView;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.videolan.vlc.LibVLC;

/** TV on demand and net video: from the sort tab and the home page, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VodJobsTest {

	/** No work that the test started reaches the next one. */
	@After
	public void settle() {
		TestApp.settle();
	}

	/**
	 * Used by popup() and for the audio service; JUnit makes a new test instance per test method,
	 * so each test reads it afresh.
	 */
	private final Application app = RuntimeEnvironment.getApplication();


	/** Job 1: the TV programme lists (new, popular), load more, the category pop-up. */
	@Test
	public void tvProgrammeListsLoadMoreAndFilterByCategory() {
		BaseActivity a = TestApp.start().get();
		// tvList returns the inner ListView, so its parent is the pull-to-refresh wrapper that
		// owns the footer; the cast depends on that nesting.
		PullToRefreshListView newList = (PullToRefreshListView) tvList(a).getParent();
		assertEquals("电视点播", ((TextView) a.findViewById(R.id.select_channel_text)).getText().toString());
		assertTrue(TestApp.rows(newList.getListView()).startsWith("山东新闻联播|最新节目：山东新闻联播 2026-11-29|更新时间：2026-11-29\n"
				+ "拉呱|最新节目：拉呱：冬天的第一碗热汤|更新时间：2026-11-26\n快乐向前冲|"));
		// count reads the wrapped adapter, so header and footer rows are excluded and 20 is the
		// first page's programme rows alone.
		assertEquals(20, count(newList.getListView()));
		// The footer text view sits two levels below the clickable footer container, so the click
		// must go to that grandparent.
		View footer = (View) newList.findViewById(R.id.pulldown_footer_text).getParent().getParent();
		assertEquals("加载更多|", TestApp.texts(footer));
		footer.performClick();
		TestApp.waitUntil("next page", () -> count(newList.getListView()) > 20);
		assertTrue(TestApp.rows(newList.getListView()).contains("财经时间"));
		// After the second page the footer is hidden, which the test takes as no further pages to
		// load.
		assertEquals(View.GONE, footer.getVisibility());

		a.findViewById(R.id.tvdemandlist_content_header_text_two).performClick();
		ListView popular = ((PullToRefreshListView) a.findViewById(R.id.tvDemand_pullListView_rec)).getListView();
		TestApp.waitUntil("popular programmes", () -> count(popular) > 0);
		assertTrue(TestApp.rows(popular).startsWith("快乐向前冲|最新节目：快乐向前冲 年度总决赛|排名：1  人气：9100  互动：420\n山东新闻联播|"));

		// popup() returns the most recent popup window, so it must be read only after this click
		// has opened the category pop-up.
		a.findViewById(R.id.title_right).performClick();
		AdapterView<?> categories = (AdapterView<?>) popup().findViewById(R.id.channelList);
		TestApp.waitUntil("categories", () -> TestApp.rows(categories).contains("齐鲁频道"));
		assertTrue(TestApp.rows(categories).startsWith("全部\n山东卫视\n齐鲁频道\n综艺频道\n"));
		TestApp.click(categories, "齐鲁频道");
		// Filtering replaces the list's rows asynchronously; waiting on the first row avoids
		// asserting against the unfiltered list.
		TestApp.waitUntil("filtered", () -> TestApp.rows(popular).startsWith("拉呱"));
		// An exact match, not a prefix, proves the filtered list holds a single row.
		assertEquals("拉呱|最新节目：拉呱：冬天的第一碗热汤|排名：1  人气：6500  互动：210\n", TestApp.rows(popular));
		assertEquals("已筛选", ((TextView) a.findViewById(R.id.title_right_textsel)).getText().toString());
	}

	/**
	 * Job 2: a programme listed by month: its month tabs and each month's episodes; an episode plays the address its
	 * visit gives, the next one follows when it ends; in full screen next, previous and the episode list.
	 */
	@Test
	public void tvProgrammeByMonthPlaysEpisodesOneAfterAnother() throws Exception {
		// Playback needs a logged-in user; playWhileLoggedOutAsksForLogin shows the logged-out
		// path.
		ActivityController<BaseActivity> c = TestApp.startLoggedIn();
		BaseActivity a = c.get();
		TestApp.click(tvList(a), "山东新闻联播");
		ListView episodes = episodes(a);
		AdapterView<?> months = (AdapterView<?>) a.findViewById(R.id.tvDemand_mGridView);
		// Month tabs come newest first, and the first month's episodes are loaded without a click.
		assertEquals("2026-11\n2026-10\n2026-09\n", TestApp.rows(months));
		assertEquals("山东新闻联播 2026-11-29|2026-11-29\n山东新闻联播 2026-11-16|2026-11-16\n山东新闻联播 2026-11-03|2026-11-03\n", TestApp.rows(episodes));
		TestApp.click(months, "2026-10");
		TestApp.waitUntil("October", () -> TestApp.rows(episodes).startsWith("山东新闻联播 2026-10-27|"));
		assertEquals(3, count(episodes));

		TestApp.click(episodes, "2026-10-27");
		VLCVideoView player = (VLCVideoView) a.findViewById(R.id.tvDemand_smallplayer);
		TestApp.waitUntil("playing", player::isPlaying);
		assertEquals("rtsp://127.0.0.1/vod/1006.mp4", playing());
		TestApp.settle(); // the page's reply for the chosen episode comes before the episode ends
		// Idling for the media's full length lets playback reach its end, which is what triggers
		// the automatic move to the next episode.
		TestApp.idle(LibVLC.getInstance().getLength());
		// Next means the following row in list order, the older episode, so 1006 is followed by
		// 1005.
		TestApp.waitUntil("next episode", () -> playing().endsWith("1005.mp4") && player.isPlaying());
		assertEquals("自动播放下一视频：山东新闻联播 2026-10-15", ShadowToast.getTextOfLatestToast());
		assertEquals("山东新闻联播 2026-10-15", TestApp.title(a));
		TestApp.settle(); // as a user waits for the page: "next" and "before" count from the episode its reply gives
		// Two seconds of play give a position that the full-screen check below uses to prove full
		// screen continued instead of restarting.
		TestApp.idle(2000);

		fullScreen(c, a.findViewById(R.id.td_top_control_fullscreen), player);
		assertTrue("full screen goes on with the episode", player.getCurrentPosition() >= 2000);
		// From 1005, next steps on to 1004 and before, below, steps back to 1005.
		bigController(player).findViewById(R.id.big_controller_next).performClick();
		TestApp.waitUntil("next", () -> playing().endsWith("1004.mp4") && player.isPlaying());
		assertEquals("山东新闻联播 2026-10-06", TestApp.title(a));
		TestApp.settle();
		bigController(player).findViewById(R.id.big_controller_before).performClick();
		TestApp.waitUntil("previous", () -> playing().endsWith("1005.mp4") && player.isPlaying());

		bigController(player).findViewById(R.id.big_media_programlist).performClick();
		ExpandableListView list = (ExpandableListView) popup().findViewById(R.id.expandableListView1);
		// Waits until the adapter is set and at least six rows are laid out: the three month
		// groups plus at least three episode rows.
		TestApp.waitUntil("episode list", () -> list.getExpandableListAdapter() != null && list.getChildCount() >= 3 + 3);
		assertEquals("山东新闻联播 2026-10-15", ((TextView) popup().findViewById(R.id.program_list_tittle)).getText().toString());
		assertEquals(3, list.getExpandableListAdapter().getGroupCount());
		// Group 2 is the third month tab, the oldest; expanding it and idling lets its episodes
		// load.
		list.expandGroup(2);
		TestApp.idle(100);
		// getGroupView and getChildView are called with no convertView, so fresh views are built
		// and their texts concatenated in group, child 0, child 1, child 2 order.
		assertEquals("2026-09|09-28|山东新闻联播 2026-09-28|09-18|山东新闻联播 2026-09-18|09-05|山东新闻联播 2026-09-05|",
				TestApp.texts(list.getExpandableListAdapter().getGroupView(2, true, null, list))
						+ TestApp.texts(list.getExpandableListAdapter().getChildView(2, 0, false, null, list))
						+ TestApp.texts(list.getExpandableListAdapter().getChildView(2, 1, false, null, list))
						+ TestApp.texts(list.getExpandableListAdapter().getChildView(2, 2, true, null, list)));
		// The packed position for group 2, child 1 is turned into a flat list position so the
		// click lands on the second episode of that month, expected to play 1002.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 1)), 0);
		TestApp.waitUntil("chosen episode", () -> playing().endsWith("1002.mp4") && player.isPlaying());
		assertEquals("山东新闻联播 2026-09-18", TestApp.title(a));

		// Nothing listens on port 1 of the loopback address, so requests sent to that service
		// address fail to connect.
		System.setProperty("torreren.tvservice", "http://127.0.0.1:1"); // the months come, a month's episodes can't
		bigController(player).findViewById(R.id.big_media_programlist).performClick();
		ExpandableListView failed = (ExpandableListView) popup().findViewById(R.id.expandableListView1);
		TestApp.waitUntil("months", () -> failed.getExpandableListAdapter() != null);
		// The address is restored as soon as the months arrive, before asserting, so a failed
		// assertion doesn't leave later requests pointed at the dead port.
		System.setProperty("torreren.tvservice", TestApp.server());
		// The failed load leaves the first month group with no children, rather than stale or
		// partial rows.
		assertEquals(0, failed.getExpandableListAdapter().getChildrenCount(0));
	}

	/** Job 3: the net video lists (new, popular, category) and a net video's page with its related videos and play. */
	@Test
	public void netVideoListsAndPagePlaysRelatedVideos() {
		BaseActivity a = TestApp.startLoggedIn().get();
		// Index 2 of the channel drop-down opens net video; tvList uses index 1 for TV on demand.
		channel(a, 2);
		TestApp.waitUntil("net video", () -> a.getSupportFragmentManager().findFragmentById(R.id.not_scroll_common_layout) instanceof NetVideoFragment);
		assertEquals("网络视频", ((TextView) a.findViewById(R.id.select_channel_text)).getText().toString());
		ListView newList = ((PullToRefreshListView) a.findViewById(R.id.netVideo_pullListView_New)).getListView();
		TestApp.waitUntil("new videos", () -> count(newList) > 0);
		assertTrue(TestApp.rows(newList).startsWith("三分钟看懂冬季供暖新政|所属栏目：资讯|更新时间：2026-11-25\n办公室里的猫|所属栏目：搞笑|更新时间：2026-11-20\n"));
		a.findViewById(R.id.netVideolist_content_header_text_two).performClick();
		ListView popular = ((PullToRefreshListView) a.findViewById(R.id.netVideo_pullListView_Rec)).getListView();
		TestApp.waitUntil("popular videos", () -> count(popular) > 0);
		assertTrue(TestApp.rows(popular).startsWith("一个人的泰山日出|所属栏目：原创|排名：1  人气：4100  互动：210\n"));
		a.findViewById(R.id.title_right).performClick();
		AdapterView<?> categories = (AdapterView<?>) popup().findViewById(R.id.channelList);
		TestApp.waitUntil("categories", () -> TestApp.rows(categories).contains("搞笑"));
		assertTrue(TestApp.rows(categories).startsWith("全部\n搞笑\n资讯\n原创\n"));
		TestApp.click(categories, "搞笑");
		TestApp.waitUntil("filtered", () -> TestApp.rows(popular).startsWith("办公室里的猫"));
		assertEquals("办公室里的猫|所属栏目：搞笑|排名：1  人气：3200  互动：140\n方言配音：济南话版天气预报|所属栏目：搞笑|排名：2  人气：2800  互动：120\n"
				+ "外卖小哥的一天|所属栏目：搞笑|排名：3  人气：2500  互动：90\n", TestApp.rows(popular));

		// Clicking a popular row opens the net video page for that video.
		TestApp.click(popular, "办公室里的猫");
		TestApp.waitUntil("net video page", () -> TestApp.current(a) instanceof NetVideoDetailFragment);
		ListView related = ((PullToRefreshListView) a.findViewById(R.id.netVideoPullList)).getListView();
		TestApp.waitUntil("related videos", () -> count(related) > 0);
		assertEquals("办公室里的猫", TestApp.title(a));
		// The related list includes the opened video itself as its first row.
		assertEquals("办公室里的猫|2026-11-20\n方言配音：济南话版天气预报|2026-11-05\n外卖小哥的一天|2026-09-22\n", TestApp.rows(related));
		a.findViewById(R.id.nd_top_control_play).performClick();
		VLCVideoView player = (VLCVideoView) a.findViewById(R.id.netvideo_smallplayer);
		TestApp.waitUntil("playing", player::isPlaying);
		assertEquals("rtsp://127.0.0.1/vod/2001.mp4", playing());
		// With the player already running, clicking a related row switches playback straight to
		// that video, 2007, and retitles the page.
		TestApp.click(related, "外卖小哥的一天");
		TestApp.waitUntil("related video playing", () -> playing().endsWith("2007.mp4") && player.isPlaying());
		assertEquals("外卖小哥的一天", TestApp.title(a));
	}

	/** Job 4: the small and big media controllers: play and pause, progress, full screen and back, volume. */
	@Test
	public void mediaControllersPauseSeekGoFullScreenAndSetTheVolume() {
		ActivityController<BaseActivity> c = TestApp.startLoggedIn();
		BaseActivity a = c.get();
		// Opening a programme from a home-page row goes straight to its programme page.
		homeRow(a, "拉呱：冬天的第一碗热汤");
		ListView episodes = episodes(a);
		assertEquals("拉呱：冬天的第一碗热汤", TestApp.title(a));
		// The month grid is hidden, so this programme's five episodes come as one flat list.
		assertEquals(View.GONE, a.findViewById(R.id.tvDemand_mScrollView).getVisibility());
		assertEquals(5, count(episodes));
		a.findViewById(R.id.td_top_control_play).performClick();
		VLCVideoView player = (VLCVideoView) a.findViewById(R.id.tvDemand_smallplayer);
		TestApp.waitUntil("playing", player::isPlaying);
		assertEquals("rtsp://127.0.0.1/vod/1015.mp4", playing());
		// Starting play shows the small controller as the latest pop-up.
		View small = popup();
		// The rendered times show a five-minute media length, which the seek below halves.
		assertEquals("00:00|05:00|全屏|", TestApp.texts(small));
		small.findViewById(R.id.small_controller_pause).performClick();
		assertFalse(player.isPlaying());
		small.findViewById(R.id.small_controller_pause).performClick();
		TestApp.waitUntil("playing again", player::isPlaying);
		View seekBar = small.findViewById(R.id.small_mediacontroller_seekbar);
		// Touching the seek bar's midpoint seeks to half the length: 300 s / 2 = 150 s, shown as
		// 02:30.
		touch(seekBar, seekBar.getWidth() / 2f, seekBar.getHeight() / 2f);
		assertEquals("02:30|05:00|全屏|", TestApp.texts(small));
		assertEquals(150, player.getCurrentPosition() / 1000);

		fullScreen(c, small.findViewById(R.id.small_controller_fullscreen), player);
		View big = bigController(player);
		// A second of play moves the position on, so the pattern below accepts any second from
		// 02:30 to 02:39.
		TestApp.idle(1000);
		assertTrue(TestApp.texts(big), TestApp.texts(big).matches("拉呱：冬天的第一碗热汤\\|收藏\\|02:3\\d\\|05:00\\|"));
		big.findViewById(R.id.big_controller_pause).performClick();
		assertFalse(player.isPlaying());
		big.findViewById(R.id.big_controller_pause).performClick();
		TestApp.waitUntil("playing again", player::isPlaying);
		big.findViewById(R.id.big_controller_volumn).performClick();
		TestApp.idle(100);
		assertEquals(View.VISIBLE, big.findViewById(R.id.big_controller_volumn_seekbar_area).getVisibility());
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Starting the stream at volume 1 makes a change visible; the assertion expects this touch
		// near the bar's corner to set the stream to its maximum.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
		touch(big.findViewById(R.id.big_controller_volumn_seekbar), 1, 1);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// Back asks for portrait; the next two lines reproduce the device turning, as fullScreen
		// does for landscape.
		big.findViewById(R.id.big_controller_back).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("+port");
		c.configurationChange();
		assertFalse(player.isFull());
		assertTrue(player.isPlaying());
		// After leaving full screen, a tap shows the small controller again with the position
		// carried over.
		tap(player);
		TestApp.idle(100);
		assertTrue(TestApp.texts(popup()), TestApp.texts(popup()).matches("02:3\\d\\|05:00\\|全屏\\|"));
	}

	/** Error path: play while logged out asks for a login first. */
	@Test
	public void playWhileLoggedOutAsksForLogin() {
		BaseActivity a = TestApp.start().get();
		homeRow(a, "快乐向前冲 年度总决赛");
		episodes(a);
		a.findViewById(R.id.td_top_control_play).performClick();
		// Idling lets the play click's navigation finish before the current fragment is checked.
		TestApp.idle(200);
		assertTrue(TestApp.current(a) instanceof UserLoginFragment);
	}

	/** Error path: a programme with no episodes says so, and play starts nothing. */
	@Test
	public void programmeWithNoEpisodesSaysSo() {
		BaseActivity a = TestApp.startLoggedIn().get();
		TestApp.click(tvList(a), "少儿乐园");
		TestApp.waitUntil("programme page", () -> TestApp.current(a) instanceof TvDemandDetailsFragment);
		PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.tvDemadnPullList);
		// The pull list shows its empty-content text instead of episode rows.
		TestApp.waitUntil("no episodes", () -> TestApp.texts(list).contains("暂时还没有内容"));
		a.findViewById(R.id.td_top_control_play).performClick();
		// Half a second gives any playback start time to happen before checking that nothing
		// plays.
		TestApp.idle(500);
		assertFalse(((VLCVideoView) a.findViewById(R.id.tvDemand_smallplayer)).isPlaying());
	}

	private ListView tvList(BaseActivity a) {
		// Waits for the TV on-demand fragment in the sort tab's container, then for a known
		// programme, so callers can click rows at once.
		channel(a, 1);
		TestApp.waitUntil("TV on demand", () -> a.getSupportFragmentManager().findFragmentById(R.id.not_scroll_common_layout) instanceof TvDemandListFragment);
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.tvDemand_pullListView_new)).getListView();
		TestApp.waitUntil("programmes", () -> TestApp.rows(list).contains("山东新闻联播"));
		return list;
	}

	/** The sort tab's drop-down, the channel at the index. */
	private void channel(BaseActivity a, int index) {
		a.findViewById(R.id.bottom_menu_radio_sort).performClick();
		TestApp.waitUntil("sort tab", () -> TestApp.current(a) instanceof NotScrollCommonListFragment);
		a.findViewById(R.id.select_channel_layout).performClick();
		AdapterView<?> menu = (AdapterView<?>) popup().findViewById(R.id.channelList);
		// The item view comes straight from the adapter, so the click works even before the pop-up
		// list has laid out its rows; the index is passed as the position with id 0.
		menu.performItemClick(menu.getAdapter().getView(index, null, menu), index, 0);
	}

	/** Clicks the home page's row item that shows the text. */
	private static void homeRow(BaseActivity a, String text) {
		// Home rows load asynchronously, so the text is waited for before it is searched.
		TestApp.waitUntil("home rows", () -> TestApp.texts(a.findViewById(R.id.base_container)).contains(text));
		View item = TestApp.find(a.findViewById(R.id.base_container), text);
		// The found view is usually a text inside the row; climbing parents reaches the ancestor
		// that handles clicks. The loop relies on such an ancestor existing.
		while (!item.hasOnClickListeners()) {
			item = (View) item.getParent();
		}
		item.performClick();
	}

	/** The programme page's episode list, once loaded. */
	private static ListView episodes(BaseActivity a) {
		TestApp.waitUntil("programme page", () -> TestApp.current(a) instanceof TvDemandDetailsFragment);
		ListView episodes = ((PullToRefreshListView) a.findViewById(R.id.tvDemadnPullList)).getListView();
		TestApp.waitUntil("episodes", () -> count(episodes) > 0);
		return episodes;
	}

	/** Full screen as the system gives it: the button asks for landscape, the device turns. */
	private static void fullScreen(ActivityController<BaseActivity> c, View button, VLCVideoView player) {
		button.performClick();
		// The button only asks for landscape; Robolectric doesn't rotate by itself, so the
		// qualifier and configuration change follow.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, c.get().getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("+land");
		c.configurationChange();
		// Full screen counts as done only once the player both plays and reports being full.
		TestApp.waitUntil("playing in full screen", () -> player.isPlaying() && player.isFull());
	}

	/** A tap on the full-screen player shows its controller (the player takes no more of the touch than its start). */
	private View bigController(VLCVideoView player) {
		// Only a down event is sent, so the player sees the start of a touch and shows its
		// controller.
		tap(player);
		return popup();
	}

	private static void tap(View v) {
		// Down time and event time are equal, as for the first event of a gesture.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
	}

	private static void touch(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up event is 50 ms after the down at the same point, making one short tap at that
		// position.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The address the player (the VLC stand-in) has been given. */
	private static String playing() {
		try {
			// The LibVLC singleton keeps the current media address in the private field mMrl, read
			// here by reflection.
			Field f = LibVLC.class.getDeclaredField("mMrl");
			f.setAccessible(true);
			// String.valueOf turns a null address into the text null, so endsWith checks keep
			// failing until an address is set, rather than throwing.
			return String.valueOf(f.get(LibVLC.getInstance()));
		} catch (Exception e) {
			// Any reflective failure becomes a test failure carrying the cause.
			throw new AssertionError(e);
		}
	}

	private static int count(ListView list) {
		// A null adapter counts as 0 rows; otherwise the adapter is cast to HeaderViewListAdapter
		// and only its wrapped adapter is counted, leaving out header and footer rows.
		return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The content of the latest pop-up. */
	private View popup() {
		// Only the latest popup window is checked, so callers read this right after the click that
		// opens the pop-up.
		return shadowOf(app).getLatestPopupWindow().getContentView();
	}
}
