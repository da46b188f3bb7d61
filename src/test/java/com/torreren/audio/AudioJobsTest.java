/*
 * Robolectric tests that drive the app's audio pages as a user would: each test starts a fresh
 * activity against the local backend through TestApp, then taps channels, rows and buttons.
 * Between steps, a test either waits on a condition with TestApp.waitUntil, which lets the app's
 * real-thread requests answer, or moves the looper clock with TestApp.idle, which is how playback
 * time and the app's own delays advance. The private helpers at the end count and read list rows
 * without header and footer, find rows by text, and fake touches on seek bars and pull-to-refresh
 * grids. TestApp.settle after every test keeps late work out of the next one.
 */
package com.torreren.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.sdwlt.torreren.R;
import com.torreren.TestApp;
import com.torreren.base.activity.BaseActivity;
import com.torreren.fragment.AudioDetailFragment;
import com.torreren.fragment.MusicDetailFragment;
import com.torreren.fragment.UserLoginFragment;
import com.torreren.sqlite.service.SqliteAbstractService;
import com.torreren.views.PullToRefreshListView;
import com.torreren.views.SharePopupWindow;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Radio on demand and music, from the sort tab's channels and the home page's rows (jobs.md section 5). */
@RunWith(RobolectricTestRunner.class)
public class AudioJobsTest {

	/** No work that the test started reaches the next one. */
	@After
	public void settle() {
		// Waits until the splash, the thread pool, the cache writer and the main looper have all
		// been quiet.
		TestApp.settle();
	}


	@Test
	public void radioListFiltersByCategoryAndLoadsMoreToTheEnd() {
		// A launcher start without login; browsing the list needs none.
		BaseActivity activity = TestApp.start().get();
		// The seventh cell of the channel drop-down; the label check below confirms which channel
		// it is.
		channel(activity, 6);
		assertEquals("广播点播", ((TextView) activity.findViewById(R.id.select_channel_text)).getText().toString());
		ListView list = list(activity, R.id.audio_pullListView);
		// The first page from the backend holds 20 programmes.
		TestApp.waitUntil("programmes", () -> rows(list) == 20);
		assertEquals("音乐下午茶|最新节目：音乐下午茶：钢琴时光|更新时间：2026-11-25|", TestApp.texts(row(list, "音乐下午茶")));
		// The last adapter position is the footer, not a programme.
		View more = list.getAdapter().getView(list.getCount() - 1, null, list);
		assertEquals("加载更多", TestApp.texts(more).replace("|", ""));
		// The load-more tap comes only after the first page's update time is written to the cache
		// table under the all-categories mark.
		TestApp.waitUntil("the list kept for later", () -> kept(activity, "programType", "mark", "audio_全部"));
		more.performClick();
		// The second page adds a single programme.
		TestApp.waitUntil("the last programme", () -> rows(list) == 21);
		assertTrue(TestApp.texts(row(list, "夜间播报")).contains("最新节目：夜间播报 2026-10-01"));
		// With the footer removed, the count is just headers plus rows.
		assertEquals("end of the list: no footer", list.getCount(), rows(list) + list.getHeaderViewsCount());

		activity.findViewById(R.id.title_right).performClick();
		GridView categories = (GridView) popup().getContentView().findViewById(R.id.channelList);
		// Waits for the popup grid to lay out its four category cells.
		TestApp.waitUntil("categories", () -> categories.getChildCount() == 4);
		View traffic = clickable(TestApp.find(categories, "交通广播"));
		// Passes 52 as the item id for the chosen category cell.
		categories.performItemClick(traffic, categories.indexOfChild(traffic), 52);
		TestApp.waitUntil("filtered", () -> rows(list) == 1);
		assertTrue(TestApp.texts(list).contains("交通大家谈|最新节目：交通大家谈：高速出行提示"));
		// The title's right text now reports that a filter is set.
		assertEquals("已筛选", ((TextView) activity.findViewById(R.id.title_right_textsel)).getText().toString());
	}

	@Test
	public void radioProgrammePlaysSeeksGoesOnToTheNextEpisodeAndPauses() {
		// Logged in, because pressing play while logged out opens the login page instead.
		BaseActivity activity = TestApp.startLoggedIn().get();
		channel(activity, 6);
		clickRow(list(activity, R.id.audio_pullListView), "音乐下午茶");
		ListView episodes = list(activity, R.id.audio_relative_pullList);
		TestApp.waitUntil("episodes", () -> rows(episodes) == 3);
		assertTrue(TestApp.current(activity) instanceof AudioDetailFragment);
		assertEquals("音乐下午茶", TestApp.title(activity));
		assertEquals("音乐下午茶：钢琴时光", text(activity, R.id.music_player_music_name));
		// The newest episode is loaded into the player and is the highlighted row.
		assertEquals("音乐下午茶：钢琴时光|2026-11-25", marked(episodes));

		assertEquals(View.VISIBLE, activity.findViewById(R.id.music_player_play).getVisibility());
		activity.findViewById(R.id.music_player_play).performClick();
		// The total time appears once the player has opened the stream.
		TestApp.waitUntil("playing", () -> "05:00".equals(text(activity, R.id.music_player_time_total)));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.music_player_pause).getVisibility());
		// the shown time follows the player by the page's own ticks, each a little over a second
		TestApp.waitUntil("three seconds played", () -> "00:03".equals(text(activity, R.id.music_player_time_released)));

		// At 90% of a five-minute track the target is 270 s, so one second later the time reads
		// 04:3x.
		drag((SeekBar) activity.findViewById(R.id.music_player_progress), 0.9f);
		TestApp.idle(1000);
		assertTrue(text(activity, R.id.music_player_time_released).startsWith("04:3"));

		// 31 s of clock covers the half-minute left, so the track ends and the page moves on to
		// the next episode with a toast.
		TestApp.idle(31000);
		assertEquals("播放下一曲：音乐下午茶：老唱片", ShadowToast.getTextOfLatestToast());
		assertEquals("音乐下午茶：老唱片", text(activity, R.id.music_player_music_name));
		assertEquals("音乐下午茶：老唱片|2026-11-18", marked(episodes));
		// The episode list is unchanged; only the highlight moved.
		assertEquals("音乐下午茶：钢琴时光|2026-11-25|音乐下午茶：老唱片|2026-11-18|音乐下午茶：秋日民谣|2026-11-11|", shown(episodes));
		TestApp.waitUntil("the next episode playing", () -> playing(activity));
		// Two more seconds of playback before the pause.
		TestApp.idle(2000);

		activity.findViewById(R.id.music_player_pause).performClick();
		String at = text(activity, R.id.music_player_time_released);
		TestApp.idle(3000);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.music_player_play).getVisibility());
		// Paused, the shown time stays put through three seconds of clock.
		assertEquals(at, text(activity, R.id.music_player_time_released));
	}

	@Test
	public void playWithoutAudioFocusGivesThePlayButtonBack() {
		BaseActivity activity = TestApp.startLoggedIn().get();
		channel(activity, 6);
		clickRow(list(activity, R.id.audio_pullListView), "音乐下午茶");
		TestApp.waitUntil("episodes", () -> rows(list(activity, R.id.audio_relative_pullList)) == 3);
		// The shadow AudioManager refuses the next audio focus request.
		shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE))
				.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
		activity.findViewById(R.id.music_player_play).performClick();
		TestApp.idle(1000);
		assertEquals("无法播放，无法获取设备音响。", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.music_player_play).getVisibility());
		// The waiting bar is gone again, so the page is not left in a loading state.
		assertEquals(View.GONE, activity.findViewById(R.id.music_player_waitbar).getVisibility());
	}

	@Test
	public void radioRowOfTheHomePageOpensTheProgrammeByMonth() {
		BaseActivity activity = TestApp.start().get();
		// Waits for the home page's radio row, then taps its nearest clickable ancestor.
		TestApp.waitUntil("home rows", () -> TestApp.texts(TestApp.current(activity).getView()).contains("早安山东 2026-11-20"));
		clickable(TestApp.find(TestApp.current(activity).getView(), "早安山东 2026-11-20")).performClick();
		ListView episodes = list(activity, R.id.audio_relative_pullList);
		TestApp.waitUntil("episodes of the newest month", () -> rows(episodes) == 3);
		assertEquals("早安山东", TestApp.title(activity));
		GridView months = (GridView) activity.findViewById(R.id.audio_mGridView);
		// Month cells are listed newest first, and the episodes shown belong to the first month.
		assertEquals("2026-11|2026-10|", TestApp.texts(months));
		assertEquals("早安山东 2026-11-20|2026-11-20|早安山东 2026-11-13|2026-11-13|早安山东 2026-11-06|2026-11-06|", shown(episodes));

		// Taps the second cell, with position 1 and id 1.
		months.performItemClick(months.getChildAt(1), 1, 1);
		TestApp.waitUntil("October", () -> TestApp.texts(episodes).contains("2026-10-23"));
		assertEquals("早安山东 2026-10-23|2026-10-23|早安山东 2026-10-16|2026-10-16|早安山东 2026-10-09|2026-10-09|", shown(episodes));
	}

	@Test
	public void playWhileLoggedOutAsksForLogin() {
		BaseActivity activity = TestApp.start().get();
		channel(activity, 6);
		clickRow(list(activity, R.id.audio_pullListView), "交通大家谈");
		TestApp.waitUntil("episodes", () -> rows(list(activity, R.id.audio_relative_pullList)) == 3);
		activity.findViewById(R.id.music_player_play).performClick();
		TestApp.idle(1000);
		// Play without a login opens the login page.
		assertTrue(TestApp.current(activity) instanceof UserLoginFragment);

		// logged in there, the customer is back on the programme page and plays
		((EditText) activity.findViewById(R.id.login_username_edit_text)).setText("demo");
		((EditText) activity.findViewById(R.id.login_pass_edit_text)).setText("demo123");
		activity.findViewById(R.id.login_button).performClick();
		// After logging in, the app returns to the programme page by itself.
		TestApp.waitUntil("back on the programme page", () -> TestApp.current(activity) instanceof AudioDetailFragment);
		// Gives the returned page time to fill in the player's name.
		TestApp.idle(300);
		assertEquals("交通大家谈：高速出行提示", text(activity, R.id.music_player_music_name));
		activity.findViewById(R.id.music_player_play).performClick();
		TestApp.waitUntil("playing", () -> playing(activity));
	}

	@Test
	public void musicGridRefreshesLoadsMoreToTheEndAndOpensAnAlbum() {
		BaseActivity activity = TestApp.start().get();
		// The fifth cell of the channel drop-down.
		channel(activity, 4);
		assertEquals("音乐", ((TextView) activity.findViewById(R.id.select_channel_text)).getText().toString());
		PullToRefreshGridView pull = (PullToRefreshGridView) activity.findViewById(R.id.music_fp_gl);
		GridView grid = pull.getRefreshableView();
		TestApp.waitUntil("albums", () -> grid.getCount() == 20);
		assertTrue(TestApp.texts(grid).startsWith("经典民歌|流行金曲|古典名曲|怀旧金曲|"));

		// A 300 px pull down, starting near the top edge.
		pull(pull, 300);
		// The header label, child 0, shows the refresh text while the request runs.
		assertTrue(label(pull, 0).startsWith("正在刷新..."));
		TestApp.waitUntil("refreshed", () -> label(pull, 0).isEmpty());
		// A refresh replaces the first page instead of adding to it.
		assertEquals(20, grid.getCount());

		// The pull up is made with the last album selected and laid out.
		grid.setSelection(grid.getCount() - 1);
		TestApp.idle(100);
		pull(pull, -300);
		// The footer label, child 2, shows the loading text.
		assertEquals("正在加载...", label(pull, 2));
		TestApp.waitUntil("the last album", () -> grid.getCount() == 21 && label(pull, 2).isEmpty());
		grid.setSelection(grid.getCount() - 1);
		TestApp.idle(100);
		// The one extra album comes last.
		assertTrue(TestApp.texts(grid).endsWith("新歌速递|"));

		pull(pull, -300);
		// After the last page, a pull up shows no footer label.
		assertEquals("end of the list: nothing more to pull up", "", label(pull, 2));

		View album = clickable(TestApp.find(grid, "新歌速递"));
		// Grid children are only the visible cells, so the adapter position is the first visible
		// position plus the child index; 168 is passed as the item id.
		grid.performItemClick(album, grid.getFirstVisiblePosition() + grid.indexOfChild(album), 168);
		ListView tracks = list(activity, R.id.music_detail_musicList123);
		TestApp.waitUntil("tracks", () -> rows(tracks) == 1);
		assertTrue(TestApp.current(activity) instanceof MusicDetailFragment);
		assertEquals("新歌速递", TestApp.title(activity));
		assertEquals("新歌速递 第一首", text(activity, R.id.music_player_music_name));
		assertEquals("新歌速递 第一首|群星|", shown(tracks));
	}

	/** Error path: a refresh that fails (no network) ends, and the albums stay. */
	@Test
	public void musicGridRefreshWithoutTheNetworkEnds() {
		BaseActivity activity = TestApp.start().get();
		channel(activity, 4);
		PullToRefreshGridView pull = (PullToRefreshGridView) activity.findViewById(R.id.music_fp_gl);
		TestApp.waitUntil("albums", () -> pull.getRefreshableView().getCount() == 20);
		// No network before the pull.
		TestApp.network(null);
		pull(pull, 300);
		TestApp.idle(300);
		// Without a network the refresh ends within 300 ms of clock and the header is hidden.
		assertEquals("", label(pull, 0));
		assertEquals(20, pull.getRefreshableView().getCount());
		// Wi-Fi is restored before settle runs.
		TestApp.network(ConnectivityManager.TYPE_WIFI);
	}

	@Test
	public void musicRowOfTheHomePagePlaysTheChosenTrackMarksItAndGoesOnToTheNext() {
		BaseActivity activity = TestApp.startLoggedIn().get();
		TestApp.waitUntil("home rows", () -> TestApp.texts(TestApp.current(activity).getView()).contains("城市的灯"));
		clickable(TestApp.find(TestApp.current(activity).getView(), "城市的灯")).performClick();
		ListView tracks = list(activity, R.id.music_detail_musicList123);
		TestApp.waitUntil("tracks", () -> rows(tracks) == 3);
		assertTrue(TestApp.current(activity) instanceof MusicDetailFragment);
		assertEquals("流行金曲", TestApp.title(activity));
		assertEquals("城市的灯", text(activity, R.id.music_player_music_name));
		assertEquals("等一个晴天|林小北|风吹过大明湖|泉城乐队|城市的灯|林小北|", shown(tracks));
		// The tapped home-row track is the marked one, although it is third in the album.
		assertEquals("城市的灯|林小北", marked(tracks));

		clickRow(tracks, "风吹过大明湖");
		// Both playing and the five-minute total are needed before the clock is moved.
		TestApp.waitUntil("playing", () -> playing(activity) && "05:00".equals(text(activity, R.id.music_player_time_total)));
		assertEquals("风吹过大明湖", text(activity, R.id.music_player_music_name));
		assertEquals("风吹过大明湖|泉城乐队", marked(tracks));

		// One full track length of clock ends the track.
		TestApp.idle(5 * 60 * 1000);
		assertEquals("播放下一曲：等一个晴天", ShadowToast.getTextOfLatestToast());
		assertEquals("等一个晴天", text(activity, R.id.music_player_music_name));
		assertEquals("等一个晴天|林小北", marked(tracks));
		TestApp.waitUntil("the next track playing", () -> playing(activity));

		// the collect button now holds the next track
		activity.findViewById(R.id.music_shoucang).performClick();
		TestApp.waitUntil("collected", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void collectAndShareButtonsReachTheirJobs() {
		BaseActivity activity = TestApp.startLoggedIn().get();
		channel(activity, 6);
		clickRow(list(activity, R.id.audio_pullListView), "城市热线");
		TestApp.waitUntil("episodes", () -> rows(list(activity, R.id.audio_relative_pullList)) == 1);
		ImageView collect = (ImageView) activity.findViewById(R.id.music_shoucang);
		// The icon is the not-collected one before the tap.
		assertEquals(R.drawable.bt_gbxq_shoucang, shadowOf(collect.getDrawable()).getCreatedFromResId());
		collect.performClick();
		TestApp.waitUntil("collected", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// After the backend confirms, the icon switches to collected.
		assertEquals(R.drawable.bt_gbxq_yishoucang, shadowOf(collect.getDrawable()).getCreatedFromResId());

		activity.findViewById(R.id.music_fenxiang).performClick();
		assertTrue(popup() instanceof SharePopupWindow);
		assertTrue(popup().isShowing());

		// the programme page opened again: the backend gives the episode as collected
		popup().dismiss();
		// The back key returns to the programme list.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		TestApp.idle(300);
		clickRow(list(activity, R.id.audio_pullListView), "城市热线");
		TestApp.waitUntil("episodes", () -> rows(list(activity, R.id.audio_relative_pullList)) == 1);
		ImageView again = (ImageView) activity.findViewById(R.id.music_shoucang);
		// A new page was built, so the collected icon now comes from the backend's reply, not from
		// the earlier tap.
		assertNotSame(collect, again);
		assertEquals(R.drawable.bt_gbxq_yishoucang, shadowOf(again.getDrawable()).getCreatedFromResId());
	}

	// --- the user's hands and eyes ---

	private static PopupWindow popup() {
		// The popup most recently shown in the application.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The sort tab, its drop-down, the channel at index. */
	private static void channel(BaseActivity activity, int index) {
		// The sort tab, then 300 ms of clock for its page before the drop-down opens.
		activity.findViewById(R.id.bottom_menu_radio_sort).performClick();
		TestApp.idle(300);
		activity.findViewById(R.id.select_channel_layout).performClick();
		GridView grid = (GridView) popup().getContentView().findViewById(R.id.channelList);
		// Taps the cell at index, passing the index as position and 0 as id.
		grid.performItemClick(grid.getChildAt(index), index, 0);
		TestApp.idle(300);
	}

	private static ListView list(BaseActivity activity, int id) {
		// The ListView inside the app's pull-to-refresh wrapper.
		return ((PullToRefreshListView) activity.findViewById(id)).getListView();
	}

	/** The rows of a list, without its header and footer. */
	private static int rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// A list with no adapter yet counts as zero rows.
		return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The texts of the rows, without the list's header and footer. */
	private static String shown(ListView list) {
		StringBuilder sb = new StringBuilder();
		// Each row's texts in adapter order, starting after the header; every text ends in '|'.
		for (int i = list.getHeaderViewsCount(); i < list.getHeaderViewsCount() + rows(list); i++) {
			sb.append(TestApp.texts(list.getAdapter().getView(i, null, list)));
		}
		return sb.toString();
	}

	/** The position of the row showing text, as the list draws it. */
	private static int rowAt(ListView list, String text) {
		// Searches every adapter position, header and footer included, and returns the first
		// match.
		for (int i = 0; i < list.getCount(); i++) {
			if (TestApp.texts(list.getAdapter().getView(i, null, list)).contains(text)) {
				return i;
			}
		}
		throw new AssertionError("no row " + text + " in " + shown(list));
	}

	private static View row(ListView list, String text) {
		// A freshly built view from the adapter, not the one on screen.
		return list.getAdapter().getView(rowAt(list, text), null, list);
	}

	private static void clickRow(ListView list, String text) {
		// Waits for at least one row, so a list still loading does not fail the search.
		TestApp.waitUntil("rows", () -> rows(list) > 0);
		int i = rowAt(list, text);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
		// 300 ms of clock for the page the tap opens.
		TestApp.idle(300);
	}

	/** The texts of the highlighted row (the one playing). */
	private static String marked(ListView list) {
		String found = null;
		for (int i = 0; i < list.getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			View box = v.findViewById(R.id.program_relative_item_in_player_container);
			// A row counts as marked when its player container's background was created from the
			// highlight drawable.
			if (box != null && shadowOf(box.getBackground()).getCreatedFromResId() == R.drawable.highlight) {
				// Fails as soon as a second highlighted row is found.
				assertEquals("one marked row", null, found);
				// The trailing '|' is stripped; the result is null when no row is marked.
				found = TestApp.texts(v).replaceAll("\\|$", "");
			}
		}
		return found;
	}

	/** The view that takes the tap on v: itself or its closest clickable (or grid cell) ancestor. */
	private static View clickable(View v) {
		// Climbs until it reaches a view with a click listener, a direct child of a GridView, or a
		// view whose parent is not a View.
		while (!v.hasOnClickListeners() && !(v.getParent() instanceof GridView) && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		return v;
	}

	private static String text(BaseActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A finger drags the seek bar to a fraction of its width and lets go. */
	private static void drag(SeekBar bar, float at) {
		long t = SystemClock.uptimeMillis();
		// x inside the padding: with width 500, padding 20 on each side and at 0.9, x is 20 + 460
		// × 0.9 = 434.
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * at;
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
		// Down and up at the same point, 50 ms apart.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
	}

	/** A finger pulls the grid down (dy > 0) or up (dy < 0) and lets go. */
	private static void pull(View view, float dy) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		// Starts 10 px inside the top edge for a pull down, or inside the bottom edge for a pull
		// up.
		float y = dy > 0 ? 10 : view.getHeight() - 10;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Two moves, a tenth of the distance and then all of it, before the finger lifts.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy / 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** The pull-to-refresh grid's header (0) or footer (2) label as shown, "" when hidden. */
	private static String label(ViewGroup pull, int index) {
		TextView label = (TextView) pull.getChildAt(index);
		// A hidden label reads as empty, whatever text it still holds.
		return label.getVisibility() == View.VISIBLE ? label.getText().toString() : "";
	}

	private static boolean playing(BaseActivity activity) {
		// Playing means the pause button is shown and the waiting bar is gone.
		return activity.findViewById(R.id.music_player_pause).getVisibility() == View.VISIBLE
				&& activity.findViewById(R.id.music_player_waitbar).getVisibility() == View.GONE;
	}

	/** The app has kept the list in its SQLite cache (the update time of its rows is written). */
	private static boolean kept(BaseActivity activity, String table, String column, String value) {
		// The table counts as kept once its update-time answer no longer begins with the prefix
		// checked here.
		return !new SqliteAbstractService<Object>(activity).searchUpdateTimeByTableName(table, new String[] { column }, new String[] { value })
				.startsWith("1900");
	}
}
