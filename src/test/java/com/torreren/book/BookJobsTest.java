/*
 * Exercises the reading section under Robolectric: book lists under the sort tab, the book page
 * with its comments, collect and share actions, the reader `WebView` and its JavaScript bridge,
 * and bookmarks. Backend state is both prepared and checked with `TestApp.post`, which takes "cls"
 * and a request name followed by key/value pairs, and whose XML replies are cut up with `between`
 * and `count`. Navigation is layered: `openBook` builds on `openBookLists`, and `openBookmarks`
 * goes through the person tab. The bridge tests stand in for the reader page. `call` invokes a
 * bridge method, `jsCall` parses the `javascript:` URL the app loads in reply, and `pageChapter`
 * repeats the chapter request the page would send next. Screen text is compared as the joined
 * output of `TestApp.texts`, with entries separated by "|".
 */
package com.torreren.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.sdwlt.torreren.R;
import com.torreren.TestApp;
import com.torreren.base.activity.BaseActivity;
import com.torreren.fragment.BookContentFragment;
import com.torreren.fragment.BookListFragment;
import com.torreren.fragment.BookMarkFragment;
import com.torreren.fragment.BookReaderFragment;
import com.torreren.fragment.NotScrollCommonListFragment;
import com.torreren.fragment.RecomFragment;
import com.torreren.fragment.UserHomeFragment;
import com.torreren.fragment.UserLoginFragment;
import com.torreren.utils.ApplicationHelper;
import com.torreren.utils.SharedPreUtils;
import com.torreren.views.PullToRefreshListView;
import com.torreren.weibo.ShouQuanActivity;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookJobsTest {

	/** No work that the test started reaches the next one. */
	@After
	public void settle() {
		TestApp.settle();
	}


	@Test
	public void sortTabBookListsNewHotCategoryAndLoadMore() {
		BaseActivity a = TestApp.start().get();
		View list = openBookLists(a).getView();
		// The new-books grid sits inside a pull-to-refresh wrapper; `getRefreshableView` returns
		// the inner `GridView`, which holds the item count.
		PullToRefreshGridView newGrid = (PullToRefreshGridView) list.findViewById(R.id.book_fp_gl_new);
		GridView g = newGrid.getRefreshableView();
		TestApp.waitUntil("new books", () -> g.getCount() > 0);
		// The first page holds 18 books.
		assertEquals(18, g.getCount());
		assertTrue(TestApp.texts(newGrid).startsWith("城市慢跑指南|赵远|泉城旧事|林青|"));
		// 拉到底部上拉：加载下一页，全部加载后底部不再上拉
		g.setSelection(g.getCount() - 1);
		// Scrolls to the last item first, so the upward drag that follows acts as a pull at the
		// bottom of the list.
		TestApp.idle(100);
		drag(newGrid, -300);
		// The second page adds 4 books, for 18 + 4 = 22 in total.
		TestApp.waitUntil("more books", () -> g.getCount() == 22);
		g.setSelection(g.getCount() - 1);
		TestApp.idle(100);
		assertTrue(TestApp.texts(newGrid).endsWith("山居笔记|林青|"));
		// With every book loaded, another pull adds nothing and shows no loading footer.
		drag(newGrid, -300);
		TestApp.idle(300);
		assertEquals(22, g.getCount());
		assertFalse(TestApp.texts(newGrid).contains("加载"));
		// 人气页，再按分类筛选
		list.findViewById(R.id.book_content_header_text_two).performClick();
		// The popularity tab has its own grid, separate from the new-books grid.
		PullToRefreshGridView hotGrid = (PullToRefreshGridView) list.findViewById(R.id.book_fp_gl_order);
		TestApp.waitUntil("hot books", () -> hotGrid.getRefreshableView().getCount() > 0);
		assertTrue(TestApp.texts(hotGrid).startsWith("家常菜一百例|刘梅|齐鲁千年|王博|泉城旧事|"));
		// The title bar's right button opens the category popup.
		a.findViewById(R.id.title_right).performClick();
		GridView categories = (GridView) latestPopup().getContentView().findViewById(R.id.channelList);
		TestApp.waitUntil("categories", () -> categories.getCount() == 4);
		TestApp.idle(100);
		assertEquals("全部|小说|历史|生活|", TestApp.texts(categories));
		// Position 2 in the asserted order "全部|小说|历史|生活|" is the third category, so the hot grid
		// reloads with the 7 books in that category.
		categories.performItemClick(categories.getChildAt(2), 2, 0);
		TestApp.waitUntil("history books", () -> hotGrid.getRefreshableView().getCount() == 7);
		assertTrue(TestApp.texts(hotGrid).startsWith("齐鲁千年|王博|运河边的商帮|陈立|"));
		// `replace` removes the "|" separator that `texts` adds, leaving only the button's label.
		assertEquals("已筛选", TestApp.texts(a.findViewById(R.id.title_right)).replace("|", ""));
	}

	@Test
	public void bookPageFromTheHomeRowShowsTheBookItsCommentsAndCollectsAndShares() throws Exception {
		// Logged in, because collecting and the backend check that follows are tied to customer
		// "1".
		BaseActivity a = TestApp.startLoggedIn().get();
		TestApp.waitUntil("home book row", () -> TestApp.current(a) instanceof RecomFragment
				&& TestApp.texts(a.findViewById(R.id.bookScrollView)).contains("家常菜一百例"));
		((View) withText(a.findViewById(R.id.bookScrollView), "家常菜一百例").getParent()).performClick();
		TestApp.waitUntil("book page", () -> TestApp.current(a) instanceof BookContentFragment);
		View page = TestApp.current(a).getView();
		TestApp.waitUntil("book", () -> TestApp.texts(page).contains("家常菜一百例"));
		// The title shows the book's category rather than its name.
		assertEquals("生活", TestApp.title(a));
		assertTrue(TestApp.texts(page).startsWith("家常菜一百例|作者：刘梅|出版社：生活书房|开始阅读|收藏|分享|评论|内容简介|评论|　　一百道家常菜的做法与窍门。|"));
		// The comment tab replaces the description text, and `left_relative` brings it back.
		page.findViewById(R.id.right_comment).performClick();
		TestApp.waitUntil("comments", () -> TestApp.texts(page).contains("照着书做了红烧肉，一家人都说好吃。"));
		assertFalse(TestApp.texts(page).contains("一百道家常菜的做法"));
		page.findViewById(R.id.left_relative).performClick();
		assertTrue(TestApp.texts(page).contains("一百道家常菜的做法"));
		// The `finally` block deletes every collection entry for book 5005, whatever the assertion
		// result, so the next run can collect the book again.
		try {
			page.findViewById(R.id.bookContent_selectButton).performClick();
			TestApp.waitUntil("collected", () -> ShadowToast.showedToast("收藏成功"));
			assertTrue(TestApp.post("cls", "Book_collectionList", "customerId", "1").contains("<bookId>5005</bookId>"));
		} finally {
			String mine = TestApp.post("cls", "Book_collectionList", "customerId", "1");
			// Each "<obj>" piece of the reply is one collection entry, and its
			// `customerCollectionId` is what the delete request takes.
			for (String obj : mine.split("<obj>")) {
				if (obj.contains("<bookId>5005</bookId>")) {
					TestApp.post("cls", "Collection_delete", "customerId", "1", "customerCollectionIds", between(obj, "<customerCollectionId>", "<"));
				}
			}
		}
		page.findViewById(R.id.bookContent_shareButton).performClick();
		PopupWindow share = latestPopup();
		TestApp.idle(100);
		assertTrue(share.isShowing());
		assertEquals("分享到|腾讯微博|新浪微博|人人网|取消|", TestApp.texts(share.getContentView()));
		// The site grid is child 1 of the share popup's content, after the "分享到" heading.
		GridView sites = (GridView) ((ViewGroup) share.getContentView()).getChildAt(1);
		// Position 0 is the first listed site; choosing it starts `ShouQuanActivity` with the
		// book's id, its type and its name as extras.
		sites.performItemClick(sites.getChildAt(0), 0, 0);
		Intent shouQuan = shadowOf(a).getNextStartedActivity();
		assertEquals(ShouQuanActivity.class.getName(), shouQuan.getComponent().getClassName());
		assertEquals("5005", shouQuan.getStringExtra("programId"));
		assertEquals("book", shouQuan.getStringExtra("programType"));
		assertEquals("家常菜一百例", shouQuan.getStringExtra("name"));
	}

	@Test
	public void readingOpensTheReaderPageWhoseBridgeGivesTheBookAndGoesBack() throws Exception {
		BaseActivity a = TestApp.startLoggedIn().get();
		// Index 0 is the first book in the new-books grid.
		View page = openBook(a, 0).getView();
		TestApp.waitUntil("book", () -> TestApp.texts(page).contains("城市慢跑指南"));
		page.findViewById(R.id.bookContent_read).performClick();
		TestApp.waitUntil("reader", () -> TestApp.current(a) instanceof BookReaderFragment);
		WebView web = (WebView) TestApp.current(a).getView().findViewById(R.id.bookReaderWebView);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals("file:///android_asset/sdmp/local/jsp/book/bookReader.html", url);
		// The asset must call `pageInit("readerInit")` and define `readerInit(book, extra)`; that
		// is the contract the bridge calls below act out.
		String html = asset(url.substring("file:///android_asset/".length()));
		assertTrue(html.contains("Mutual.pageInit(\"readerInit\")") && html.contains("function readerInit(book, extra)"));
		// 页面的第一步：pageInit("readerInit")，客户端回调 readerInit(书, 用户)
		Object mutual = shadowOf(web).getJavascriptInterface("Mutual");
		call(mutual, "pageInit", "readerInit");
		// The app replies by loading `javascript:readerInit(book, user)`, which `jsCall` splits
		// into its two JSON objects.
		JSONObject[] args = jsCall(web, "readerInit");
		assertEquals("5006", args[0].getString("curBookId"));
		assertEquals("城市慢跑指南", args[0].getString("curBookName"));
		assertEquals("1", args[1].getString("customerId"));
		// 页面随后取章节正文（没有位置时为第一章）
		String chapter = pageChapter(args);
		assertTrue(chapter.contains("<chapterName>第一周 走跑结合</chapterName>"));
		assertTrue(chapter.contains("每次三十分钟"));
		// 返回键：historyBack
		call(mutual, "historyBack");
		TestApp.waitUntil("book page again", () -> TestApp.current(a) instanceof BookContentFragment);
		assertEquals(View.VISIBLE, a.findViewById(R.id.base_title).getVisibility());
		assertTrue(a.getSharedPreferences("wltDynamic", 0).getString("read_5006", "").startsWith("book_城市慢跑指南_"));
	}

	@Test
	public void readingWhileLoggedOutAsksForLogin() {
		BaseActivity a = TestApp.start().get();
		View page = openBook(a, 0).getView();
		TestApp.waitUntil("book", () -> TestApp.texts(page).contains("城市慢跑指南"));
		page.findViewById(R.id.bookContent_read).performClick();
		TestApp.waitUntil("login", () -> TestApp.current(a) instanceof UserLoginFragment);
	}

	@Test
	public void bookmarkOpensTheReaderAtItsPlace() throws Exception {
		// Takes a snapshot of the visit list first, so the wait below can expect exactly one more
		// visit for book 5001.
		String visitsBefore = TestApp.post("cls", "CustomerVisit_list", "customerId", "1");
		BaseActivity a = TestApp.startLoggedIn().get();
		ListView marks = openBookmarks(a);
		int i = rowOf(marks, "泉城旧事");
		assertTrue(TestApp.texts(marks.getChildAt(i)).startsWith("泉城旧事|第二章 泉水   母亲每天清早去泉边打水|创建时间：2026-11-26 22:00:00|"));
		marks.performItemClick(marks.getChildAt(i), i, 0);
		TestApp.waitUntil("reader", () -> TestApp.current(a) instanceof BookReaderFragment);
		TestApp.waitUntil("visit", () -> count(TestApp.post("cls", "CustomerVisit_list", "customerId", "1"), "<visitValue>5001</visitValue>")
				== count(visitsBefore, "<visitValue>5001</visitValue>") + 1);
		WebView web = (WebView) TestApp.current(a).getView().findViewById(R.id.bookReaderWebView);
		call(shadowOf(web).getJavascriptInterface("Mutual"), "pageInit", "readerInit");
		JSONObject[] args = jsCall(web, "readerInit");
		assertEquals("5001", args[0].getString("curBookId"));
		// The bookmark's chapter order 2 and offset 35 are passed into `readerInit`.
		assertEquals("2", args[0].getString("curBookOrders"));
		assertEquals("35", args[0].getString("curOffset"));
		assertTrue(pageChapter(args).contains("<chapterName>第二章 泉水</chapterName>"));
	}

	@Test
	public void bookmarkIsDeleted() throws Exception {
		// 阅读页加的书签（页面发出的请求）
		String added = TestApp.post("cls", "BookMark_add", "customerId", "1", "bookId", "5004", "chapterIndex", "3", "position", "0", "offSet", "4",
				"contentName", "铁路修通以后");
		String id = between(added, "<customerBookMarkId>", "<");
		BaseActivity a = TestApp.startLoggedIn().get();
		ListView marks = openBookmarks(a);
		int i = rowOf(marks, "运河边的商帮");
		assertTrue(TestApp.texts(marks.getChildAt(i)).startsWith("运河边的商帮|第三章 散去   铁路修通以后|"));
		// Edit mode changes the button text to "完成" and gives each row its `close_order` control.
		a.findViewById(R.id.title_right_text).performClick();
		assertEquals("完成", ((TextView) a.findViewById(R.id.title_right_text)).getText().toString());
		marks.getChildAt(i).findViewById(R.id.close_order).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否删除该书签", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.idle(100);
		// The row disappears from the list at once, while the backend delete is polled for
		// separately.
		assertFalse(TestApp.texts(marks).contains("运河边的商帮"));
		TestApp.waitUntil("deleted", () -> !TestApp.post("cls", "BookMark_list", "customerId", "1").contains("<customerBookMarkId>" + id + "<"));
	}

	@Test
	public void noBookmarksShowsTheEmptyPicture() throws Exception {
		// A fresh username for each run, for example nanoTime 123456789012 % 100000000 = 56789012,
		// which gives "reader56789012".
		String name = "reader" + System.nanoTime() % 100000000;
		// The registration reply's "encrypPassword" is stored under both "autoLogin" and
		// "encrypPass", so the start logs this new account in.
		String pair = between(TestApp.post("cls", "Customer_register", "username", name, "password", "secret1"), "<encrypPassword>", "<");
		Context app = RuntimeEnvironment.getApplication();
		SharedPreUtils.setStringToPre(app, "autoLogin", pair);
		SharedPreUtils.setStringToPre(app, "encrypPass", pair);
		BaseActivity a = TestApp.start().get();
		// Waits until the customer id is no longer "-1", meaning the auto-login has finished.
		TestApp.waitUntil("auto-login", () -> !"-1".equals(ApplicationHelper.getApplicationHelper().getCustomerId()));
		a.findViewById(R.id.bottom_menu_radio_person).performClick();
		TestApp.waitUntil("user home", () -> TestApp.current(a) instanceof UserHomeFragment
				&& ((TextView) a.findViewById(R.id.grgl_personName)).length() > 0);
		a.findViewById(R.id.grgl_userMark).performClick();
		TestApp.waitUntil("bookmarks", () -> TestApp.current(a) instanceof BookMarkFragment);
		View root = TestApp.current(a).getView();
		// A new account has no bookmarks, so the empty picture shows while the list and the edit
		// button are hidden.
		TestApp.waitUntil("empty", () -> root.findViewById(R.id.bookMark_no_list).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, root.findViewById(R.id.bookMark_pullListView).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.title_right_text).getVisibility());
	}

	private static Fragment openBookLists(BaseActivity a) {
		a.findViewById(R.id.bottom_menu_radio_sort).performClick();
		TestApp.waitUntil("sort tab", () -> TestApp.current(a) instanceof NotScrollCommonListFragment);
		a.findViewById(R.id.select_channel_layout).performClick();
		GridView channels = (GridView) latestPopup().getContentView().findViewById(R.id.channelList);
		channels.performItemClick(channels.getChildAt(7), 7, 0);
		TestApp.waitUntil("book lists", () -> a.getSupportFragmentManager().findFragmentById(R.id.not_scroll_common_layout) instanceof BookListFragment);
		assertEquals("阅读", ((TextView) a.findViewById(R.id.select_channel_text)).getText().toString());
		return a.getSupportFragmentManager().findFragmentById(R.id.not_scroll_common_layout);
	}

	private static Fragment openBook(BaseActivity a, int position) {
		View list = openBookLists(a).getView();
		GridView g = ((PullToRefreshGridView) list.findViewById(R.id.book_fp_gl_new)).getRefreshableView();
		// Waits until the grid has laid out more than `position` children, so
		// `getChildAt(position)` returns a real view.
		TestApp.waitUntil("new books", () -> g.getChildCount() > position);
		g.performItemClick(g.getChildAt(position), position, 0);
		TestApp.waitUntil("book page", () -> TestApp.current(a) instanceof BookContentFragment);
		return TestApp.current(a);
	}

	private static ListView openBookmarks(BaseActivity a) {
		a.findViewById(R.id.bottom_menu_radio_person).performClick();
		// Waits for the person name to be filled in, so the customer data has loaded before the
		// bookmark entry is clicked.
		TestApp.waitUntil("user home", () -> TestApp.current(a) instanceof UserHomeFragment
				&& ((TextView) a.findViewById(R.id.grgl_personName)).length() > 0);
		a.findViewById(R.id.grgl_userMark).performClick();
		TestApp.waitUntil("bookmarks", () -> TestApp.current(a) instanceof BookMarkFragment);
		assertEquals("我的书签", TestApp.title(a));
		ListView marks = ((PullToRefreshListView) TestApp.current(a).getView().findViewById(R.id.bookMark_pullListView)).getListView();
		// More than one child is required before rows are looked up by `rowOf`.
		TestApp.waitUntil("bookmark rows", () -> marks.getChildCount() > 1);
		return marks;
	}

	/**
	 * Depth-first search for the first `TextView` whose text exactly equals `text`;
	 * `contentEquals` compares the characters of any `CharSequence`. Returns null when nothing
	 * matches.
	 */
	private static TextView withText(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return (TextView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Matching on `text` plus "|" means a title that is only a prefix of another title does not
	 * match. If no row matches, the error message carries the whole list's text.
	 */
	private static int rowOf(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (TestApp.texts(list.getChildAt(i)).startsWith(text + "|")) {
				return i;
			}
		}
		throw new AssertionError("no row " + text + " in " + TestApp.texts(list));
	}

	/** What the page asks next: the chapter at the position the bridge gave (the first one when none). */
	private static String pageChapter(JSONObject[] args) throws Exception {
		// A chapter order of 0 or less falls back to chapter 1, for example "0" → 1 and "2" → 2.
		int index = Integer.parseInt(args[0].getString("curBookOrders"));
		return TestApp.post("cls", "Book_chapter", "customerId", args[1].getString("customerId"), "bookId", args[0].getString("curBookId"),
				"chapterIndex", String.valueOf(index > 0 ? index : 1));
	}

	/**
	 * Every bridge call is followed by a 50 ms idle, so the app's reply is loaded before `jsCall`
	 * reads it.
	 */
	private static void call(Object bridge, String method, String... args) throws Exception {
		TestApp.callBridge(bridge, method, args);
		TestApp.idle(50);
	}

	/** The arguments of the javascript: call the app last made into the page. */
	private static JSONObject[] jsCall(WebView web, String func) throws Exception {
		String url = shadowOf(web).getLastLoadedUrl();
		// The URL must have the form `javascript:func({...},{...})`. The tokenizer reads the first
		// object, `nextClean` consumes the comma between them, and then the second object is read.
		assertTrue(url, url.startsWith("javascript:" + func + "("));
		JSONTokener t = new JSONTokener(url.substring(("javascript:" + func + "(").length()));
		JSONObject first = (JSONObject) t.nextValue();
		t.nextClean();
		return new JSONObject[] { first, (JSONObject) t.nextValue() };
	}

	private static String asset(String path) throws Exception {
		// Reads the whole asset as UTF-8; try-with-resources closes the stream.
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String between(String s, String start, String end) {
		// Returns the text after the first `start` up to the next `end` that follows it.
		int i = s.indexOf(start) + start.length();
		return s.substring(i, s.indexOf(end, i));
	}

	private static int count(String s, String part) {
		// Split limit -1 keeps trailing empty pieces, so an occurrence at the very end still
		// counts: for example "aXbX" on "X" gives three pieces, so 2 occurrences.
		return s.split(Pattern.quote(part), -1).length - 1;
	}

	/** A finger drag over the view by dy pixels (negative = up), released at the end. */
	private static void drag(View v, int dy) {
		// The drag starts at the view's centre and moves in five steps of dy/5 each, 10 ms apart.
		// For example, dy = -300 moves up 60 px per step and is released 300 px above the start,
		// at t + 60.
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		float y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 5f, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y + dy, 0));
		TestApp.idle(200);
	}

	/**
	 * The application shadow returns the popup window shown most recently.
	 */
	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}
}
