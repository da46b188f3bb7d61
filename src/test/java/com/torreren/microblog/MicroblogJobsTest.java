/*
 * Robolectric tests of the microblog screens: the new and popular lists with their category filter
 * and paging, and the microblog page. On the page they cover the content, related items, the share
 * pop-up, web and phone links, and swipes to the neighbouring items. Helpers reach the microblog
 * channel through the sort tab's drop-down, open an item by tapping it, and produce taps, link
 * loads and swipes on real views. Asynchronous results are awaited with TestApp.waitUntil, often
 * on log lines the page writes, and backend records are checked through TestApp.post. The swipe
 * tests count the page's logged neighbour answers, so each fling happens only after the previous
 * and next items are known.
 */
package com.torreren.microblog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sdwlt.torreren.R;
import com.torreren.TestApp;
import com.torreren.base.activity.BaseActivity;
import com.torreren.fragment.MicroblogDetailsFragment;
import com.torreren.fragment.RecomFragment;
import com.torreren.player.WeiboActivity;
import com.torreren.sqlite.service.SqliteAbstractService;
import com.torreren.views.PullToRefreshListView;
import com.torreren.views.SharePopupWindow;

import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Microblogs from the sort menu's channel 3 (MicroblogFragment) to the microblog page (MicroblogDetailsFragment). */
@RunWith(RobolectricTestRunner.class)
public class MicroblogJobsTest {

	/** No work that the test started reaches the next one. */
	@After
	public void settle() {
		TestApp.settle();
	}


	@Test
	public void microblogListsNewPopularByCategoryAndMore() {
		// Index 3 of the drop-down is the microblog channel.
		BaseActivity a = channel(TestApp.start(), 3);
		assertEquals("微博速递", ((TextView) a.findViewById(R.id.select_channel_text)).getText().toString());
		ListView news = list(a, R.id.microblogPullList_new);
		TestApp.waitUntil("newest first", () -> TestApp.texts(news).contains("济南今冬首场降雪将至|所属栏目：新闻|发布时间：2026-12-08 09:30:00"));
		// Counts data rows only, the adapter's count minus header and footer views; the first page
		// holds 20.
		assertEquals(20, news.getAdapter().getCount() - news.getHeaderViewsCount() - news.getFooterViewsCount());

		// the first page is kept in the local cache; then the footer loads the rest
		TestApp.waitUntil("page cached", () -> !new SqliteAbstractService<Object>(a).searchUpdateTimeByTableName("MicroblogListNewTable",
				new String[] { "mark" }, new String[] { "全部" }).startsWith("1900"));
		// The footer's load-more text is only laid out once the list is scrolled to its end.
		tapText(bottom(news), "加载更多");
		TestApp.waitUntil("second page", () -> TestApp.texts(bottom(news)).contains("山东体育快讯 第1期"));
		// The second page adds two rows, giving 22.
		assertEquals(22, news.getAdapter().getCount() - news.getHeaderViewsCount() - news.getFooterViewsCount());

		a.findViewById(R.id.micro_content_header_text_two).performClick();
		ListView popular = list(a, R.id.microblogPullList_rec);
		TestApp.waitUntil("most popular first", () -> TestApp.texts(popular).contains("快乐向前冲年度总决赛报名开启|所属栏目：娱乐|排名：1  人气：2600  互动：140"));

		a.findViewById(R.id.title_right).performClick();
		AdapterView<?> categories = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.channelList);
		// TestApp.texts joins the grid's cells with |, so the five categories must come first and
		// in this order.
		TestApp.waitUntil("categories", () -> TestApp.texts(categories).startsWith("全部|新闻|生活|娱乐|体育|"));
		tapText(categories, "生活");
		TestApp.waitUntil("生活 only", () -> TestApp.texts(popular).contains("周末去哪儿：大明湖冰灯|所属栏目：生活|排名：1  人气：1100"));
		assertTrue(TestApp.texts(popular).contains("冬季养生小贴士|所属栏目：生活|排名：2  人气：900"));
		// No row of the filtered popular list mentions the news category.
		assertTrue(!TestApp.texts(popular).contains("新闻"));
		assertEquals("已筛选", ((TextView) a.findViewById(R.id.title_right_textsel)).getText().toString());

		// a blank filler cell of the grid changes nothing: the new list then shows 生活 only too
		a.findViewById(R.id.title_right).performClick();
		categories.performItemClick(categories.getAdapter().getView(5, null, categories), 5, 5);
		// Going back to the new list must keep the same filter.
		a.findViewById(R.id.micro_content_header_text_one).performClick();
		TestApp.waitUntil("生活 only", () -> TestApp.texts(news).contains("周末去哪儿：大明湖冰灯|所属栏目：生活"));
		assertTrue(!TestApp.texts(news).contains("新闻"));
	}

	@Test
	public void microblogPageShowsContentRelatedVisitShareAndWebLink() {
		// Counts this microblog's earlier visits before the page is opened; the check below wants
		// exactly one more.
		int visits = count(TestApp.post("cls", "CustomerVisit_list", "customerId", "1"), "<visitValue>6002</visitValue>");
		BaseActivity a = channel(TestApp.startLoggedIn(), 3);
		WebView web = open(a, "地铁3号线延长线开通");
		View page = TestApp.current(a).getView();
		assertEquals("新闻", TestApp.title(a));
		assertTrue(TestApp.texts(page).startsWith("地铁3号线延长线开通|2026-12-05 18:00:00|"));
		// The content is loaded as HTML with a base URL, so its body is checked in the recorded
		// data.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>地铁3号线延长线今日起正式运营，新增车站五座。</p>"));
		TestApp.waitUntil("related", () -> TestApp.texts(page).contains("相关微博|济南今冬首场降雪将至|2026-12-08 09:30:00|全省供暖全面启动|"));
		TestApp.waitUntil("visit recorded", () -> count(TestApp.post("cls", "CustomerVisit_list", "customerId", "1"), "<visitValue>6002</visitValue>") == visits + 1);

		a.findViewById(R.id.title_right_text).performClick();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof SharePopupWindow);

		// a web link of the content opens the in-app browser
		reading();
		link(web, "http://www.example.com/metro/line3");
		Intent browser = shadowOf(a).getNextStartedActivity();
		// The app's WeiboActivity receives the link through its url extra.
		assertEquals(WeiboActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals("http://www.example.com/metro/line3", browser.getStringExtra("url"));

		// a related microblog opens in place
		tapText(list(page, R.id.mic_aboutContent), "全省供暖全面启动");
		TestApp.waitUntil("related opened", () -> TestApp.texts(page).startsWith("全省供暖全面启动|"));
	}

	@Test
	public void microblogFromTheHomeRowWithPhoneLinkOffersTheCall() {
		BaseActivity a = TestApp.start().get();
		TestApp.waitUntil("home page", () -> TestApp.current(a) instanceof RecomFragment);
		View home = TestApp.current(a).getView();
		TestApp.waitUntil("microblogs row", () -> TestApp.texts(home).contains("济南今冬首场降雪将至"));
		// Here the tap is on the home page's microblogs row, not on the microblog list.
		WebView web = open(a, "济南今冬首场降雪将至", () -> clickText(home, "济南今冬首场降雪将至"));
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("服务热线：<a href=\"tel:0531-12121\">0531-12121</a>"));
		reading();
		link(web, "tel:0531-12121");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认呼叫？", shadowOf(ask).getMessage().toString());
		// Confirming the dialog starts ACTION_CALL with the tel link; the idle lets the click
		// handler run first.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.idle(100);
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0531-12121", call.getDataString());
	}

	@Test
	public void microblogFlingGoesToPreviousAndNextButNotBeforeTheFirst() {
		BaseActivity a = channel(TestApp.start(), 3);
		open(a, "地铁3号线延长线开通");
		View page = TestApp.current(a).getView();
		// Waits for the first neighbour answer, so the fling has a known previous item to go to.
		neighbours(1);
		fling(a, 100, 400); // to the right: the previous (newer) one
		TestApp.waitUntil("previous", () -> TestApp.texts(page).startsWith("济南今冬首场降雪将至|2026-12-08 09:30:00|"));
		// The newest item has no previous one, so this fling only shows a toast and the page
		// stays.
		neighbours(2);
		fling(a, 100, 400);
		assertEquals("当前已是首条", ShadowToast.getTextOfLatestToast());
		assertTrue(TestApp.texts(page).startsWith("济南今冬首场降雪将至|"));
		fling(a, 400, 100); // to the left: the next (older) one
		TestApp.waitUntil("next", () -> TestApp.texts(page).startsWith("地铁3号线延长线开通|2026-12-05 18:00:00|"));
	}

	@Test
	public void microblogFlingGoesOnAfterTheLastOnceARelatedOneIsOpened() {
		BaseActivity a = channel(TestApp.start(), 3);
		open(a, "地铁3号线延长线开通");
		View page = TestApp.current(a).getView();
		neighbours(1);
		fling(a, 400, 100); // the next one, the last of 新闻
		TestApp.waitUntil("last", () -> TestApp.texts(page).startsWith("全省供暖全面启动|"));
		neighbours(2);
		fling(a, 400, 100);
		assertEquals("当前已是最后一条", ShadowToast.getTextOfLatestToast());
		// The related list is only loaded later, so it is awaited before the tap.
		ListView related = list(page, R.id.mic_aboutContent);
		TestApp.waitUntil("related", () -> TestApp.texts(related).contains("地铁3号线延长线开通"));
		tapText(related, "地铁3号线延长线开通");
		TestApp.waitUntil("related opened", () -> TestApp.texts(page).startsWith("地铁3号线延长线开通|"));
		// Opening a related item brings a third neighbour answer, after which a next item exists
		// again.
		neighbours(3);
		fling(a, 400, 100);
		TestApp.waitUntil("next again", () -> TestApp.texts(page).startsWith("全省供暖全面启动|"));
	}

	/** The sort tab, then the channel of that index in the title's drop-down. */
	static BaseActivity channel(ActivityController<BaseActivity> c, int index) {
		BaseActivity a = c.get();
		TestApp.waitUntil("home page", () -> TestApp.current(a) instanceof RecomFragment);
		a.findViewById(R.id.bottom_menu_radio_sort).performClick();
		// Gives the sort tab time to show before its drop-down is opened.
		TestApp.idle(300);
		a.findViewById(R.id.select_channel_layout).performClick();
		AdapterView<?> grid = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.channelList);
		// Clicks the laid-out grid child at that index, so the pop-up must already have laid out
		// that cell.
		grid.performItemClick(grid.getChildAt(index), index, index);
		TestApp.idle(300);
		return a;
	}

	/** Opens a microblog of the new list. */
	private static WebView open(BaseActivity a, String name) {
		ListView news = list(a, R.id.microblogPullList_new);
		TestApp.waitUntil("list", () -> TestApp.texts(news).contains(name));
		return open(a, name, () -> tapText(news, name));
	}

	/** Opens a microblog by a tap; the page's WebView reports its loads as a WebView does. */
	private static WebView open(BaseActivity a, String name, Runnable tap) {
		// Clears the logs, so neighbours() counts only answers from the page opened here.
		ShadowLog.clear();
		tap.run();
		// The tap must switch to the microblog page at once, without any wait.
		assertTrue(TestApp.current(a) instanceof MicroblogDetailsFragment);
		WebView web = TestApp.current(a).getView().findViewById(R.id.mic_content);
		// Robolectric's WebView does not call its client by itself; this fires the page-load
		// callbacks the page waits on.
		shadowOf(web).performSuccessfulPageLoadClientCallbacks();
		TestApp.waitUntil("microblog", () -> TestApp.texts(TestApp.current(a).getView()).contains(name));
		return web;
	}

	/** The reader takes a moment (the page ignores a link tapped within a second of its load, by the device's clock). */
	private static void reading() {
		// Waits 1100 ms, 100 ms past the one-second guard, by polling the wall clock the page
		// reads.
		long end = System.currentTimeMillis() + 1100;
		TestApp.waitUntil("a moment", () -> System.currentTimeMillis() > end);
	}

	/** A tap on a link of the page: the WebView asks its client, then loads the link. */
	private static void link(WebView web, String url) {
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The link is loaded only when the client does not handle it itself, as a real WebView
		// would do.
		if (!client.shouldOverrideUrlLoading(web, url)) {
			web.loadUrl(url);
		}
		TestApp.idle(100);
	}

	/** Waits until the page has had its n-th answer of Microblogging_viewNext (the page logs each). */
	private static void neighbours(int n) {
		TestApp.waitUntil("previous/next", () -> ShadowLog.getLogsForTag("MicroblogDetailsFragment").stream()
				.filter(l -> l.msg.startsWith("next :")).count() == n);
	}

	/** A horizontal swipe over the microblog's content. */
	private static void fling(BaseActivity a, float fromX, float toX) {
		View web = TestApp.current(a).getView().findViewById(R.id.mic_content);
		long t = SystemClock.uptimeMillis();
		// DOWN, MOVE and UP over 80 ms: a 300 px horizontal move against only 10 px vertically.
		web.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		web.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 205, 0));
		web.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, toX, 210, 0));
		TestApp.idle(100);
	}

	static ListView list(BaseActivity a, int id) {
		return list(a.findViewById(R.id.base_container), id);
	}

	static ListView list(View root, int id) {
		View v = root.findViewById(id);
		// A pull-to-refresh wrapper is unwrapped to its inner ListView; any other view is cast to
		// ListView directly.
		return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getListView() : (ListView) v;
	}

	/** The list scrolled to its end. */
	static ListView bottom(ListView list) {
		// Selecting the last position scrolls so the footer is laid out.
		list.setSelection(list.getCount() - 1);
		TestApp.idle(100);
		return list;
	}

	/** A tap on the item (or clickable view) of a list or grid that has the text, the list scrolled to it if need be. */
	static void tapText(ViewGroup parent, String text) {
		// For a ListView, each position is tried in turn, scrolling when the text is not among the
		// shown children; any other group gets a single pass.
		for (int pos = 0; pos < (parent instanceof ListView ? ((ListView) parent).getCount() : 1); pos++) {
			for (int i = 0; i < parent.getChildCount(); i++) {
				View child = parent.getChildAt(i);
				if (child.getVisibility() == View.VISIBLE && TestApp.texts(child).contains(text)) {
					// A view with its own click listener is clicked directly; otherwise the click
					// goes through the AdapterView as an item click.
					if (child.hasOnClickListeners()) {
						child.performClick();
					} else {
						AdapterView<?> av = (AdapterView<?>) parent;
						int at = av.getPositionForView(child);
						av.performItemClick(child, at, av.getItemIdAtPosition(at));
					}
					return;
				}
			}
			if (parent instanceof ListView) {
				((ListView) parent).setSelection(pos);
				TestApp.idle(50);
			}
		}
		throw new AssertionError("no " + text + " in " + TestApp.texts(parent));
	}

	/** A tap on the clickable view that holds the text. */
	static void clickText(View root, String text) {
		View v = TestApp.find(root, text);
		if (v == null) {
			throw new AssertionError("no " + text + " in " + TestApp.texts(root));
		}
		// Climbs from the view holding the text to the nearest ancestor that has a click listener.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	private static int count(String s, String part) {
		// split with limit -1 keeps trailing empty parts, so parts minus one is the count: "aXbX"
		// split on X gives 3 parts, a count of 2.
		return s.split(Pattern.quote(part), -1).length - 1;
	}
}
