/*
 * Drives the search tab under Robolectric. Each test opens the search page from the bottom menu of
 * a logged-in main activity. It then types words, taps hot words, history rows and result tabs, or
 * feeds the scanner activity camera frames, and waits through TestApp until the views or the
 * current fragment show the backend's answer. The private helpers replay user steps: type fills
 * the field and waits for the three result tabs, back sends a back key and re-reads the page, and
 * scan chains startScanner, preview, qrFrame and returnScan so the scanner's result reaches the
 * main activity. The tests and helpers share the fields activity and page, and page must be taken
 * again after every back.
 */
package com.torreren.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sdwlt.torreren.R;
import com.torreren.TestApp;
import com.torreren.activity.CaptureActivity;
import com.torreren.base.activity.BaseActivity;
import com.torreren.fragment.BookContentFragment;
import com.torreren.fragment.MusicDetailFragment;
import com.torreren.fragment.NetVideoDetailFragment;
import com.torreren.fragment.SearchFragment;
import com.torreren.player.WeiboActivity;
import com.torreren.views.PullToRefreshListView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The search page (hot words, history, ads), searching, and the QR scan. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

	/** No work that the test started reaches the next one. */
	@After
	public void settle() {
		TestApp.settle();
	}
	/**
	 * W and H size both the QR matrix and the NV21 frame: W*H luminance bytes plus W*H/2 chroma
	 * bytes, so 640*480*3/2 = 460800 bytes per frame.
	 */
	private static final int W = 640, H = 480; // the stand-in camera's preview size

	/**
	 * The main activity from TestApp; every fragment switch is read from it through
	 * TestApp.current.
	 */
	private BaseActivity activity;
	/**
	 * Root view of the current search fragment; back() replaces it, so helpers must not hold an
	 * older copy across a back.
	 */
	private View page;

	@Before
	public void openSearchPage() {
		activity = TestApp.startLoggedIn().get();
		// The menu click switches fragments asynchronously, so the wait below is needed before the
		// page view can be read; reading at once would give the previous fragment's view.
		activity.findViewById(R.id.bottom_menu_radio_search).performClick();
		TestApp.waitUntil("search page", () -> TestApp.current(activity) instanceof SearchFragment);
		page = TestApp.current(activity).getView();
	}

	@Test
	public void searchPageShowsHotWordsSizedByHeatAndTheBottomAds() {
		// Hot words and ads both come from the backend, so each is awaited on its own before
		// anything is asserted.
		TestApp.waitUntil("hot words", () -> TestApp.texts(page.findViewById(R.id.gv_hot_search)).contains("早安山东"));
		TestApp.waitUntil("ads", () -> page.findViewById(R.id.search_bottom_ads_area).getVisibility() == View.VISIBLE);
		assertEquals("搜索", TestApp.title(activity));
		// Only the order of sizes is checked, strictly decreasing across the three words, not
		// their exact values.
		assertTrue(hotWord("快乐向前冲").getTextSize() > hotWord("拉呱").getTextSize());
		assertTrue(hotWord("拉呱").getTextSize() > hotWord("早安山东").getTextSize());
		// one dot per search_bottom ad of the backend
		assertEquals(2, ((ViewGroup) page.findViewById(R.id.ads_view_dot_container)).getChildCount());
	}

	@Test
	public void typedWordIsRecordedInTheHistoryWhoseEntrySearchesAndWhichClears() {
		type("拉呱");
		// Two searches put two words into the history; type's own wait matches any tab counts, so
		// the next wait checks the second word's video count to be sure the first word's results
		// are gone.
		type("天下父母");
		TestApp.waitUntil("second results", () -> TestApp.texts(page).contains("视频(3)|"));
		back(); // leaves the results: the history is read again
		TestApp.waitUntil("history", () -> Arrays.asList(history()).containsAll(Arrays.asList("拉呱", "天下父母")));
		// Touching the search field opens the history list; the short idle lets it lay out before
		// its visibility is read.
		page.findViewById(R.id.search).performClick();
		TestApp.idle(100);
		View list = page.findViewById(R.id.sc_rl_list_container);
		assertEquals(View.VISIBLE, list.getVisibility());
		// The bar after the word ends the match at the entry's text.
		assertTrue(TestApp.texts(list).contains("拉呱|"));

		// The history row searches its word again; 5 videos for it, against 3 for the second word,
		// shows which search ran.
		row(list, "拉呱").performClick();
		TestApp.waitUntil("results", () -> TestApp.texts(page.findViewById(R.id.second_layer)).contains("视频(5)"));
		back();
		page.findViewById(R.id.search).performClick();
		TestApp.idle(100);
		// The clear row sits in the same list as the entries and asks for confirmation before
		// anything is removed.
		row(list, "清空搜索历史").performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确实要清空数据吗?", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// history() reads the fragment's field, so the clearing is awaited on that state rather
		// than on the list view.
		TestApp.waitUntil("history cleared", () -> history().length == 0);
		back(); // hides the list
		page.findViewById(R.id.search).performClick();
		// With the history empty, touching the field no longer shows the list.
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void typedWordFillsTheTabsLoadsMoreAndOpensAnItem() {
		// This word matches items in all three tabs, 12, 2 and 3 of them, enough to fill more than
		// one page of videos.
		type("的");
		assertTrue(TestApp.texts(page).contains("视频(12)|音频(2)|阅读(3)|"));
		ListView videos = ((PullToRefreshListView) page.findViewById(R.id.video_pull_list)).getListView();
		assertEquals(10, videos.getAdapter().getCount() - 2); // header, 10 rows, "load more"
		// Building and clicking the adapter's last view, the load-more footer, fetches the second
		// page: 10 + 2 = 12 rows plus the header gives 13, and the footer goes away once all rows
		// are in.
		videos.getAdapter().getView(videos.getAdapter().getCount() - 1, null, videos).performClick();
		TestApp.waitUntil("more", () -> videos.getAdapter().getCount() == 13); // header, 12 rows, no footer
		page.findViewById(R.id.middle_audio).performClick();
		TestApp.idle(100);
		ListView audios = ((PullToRefreshListView) page.findViewById(R.id.audio_pull_list)).getListView();
		assertTrue(TestApp.texts(audios).contains("城市的灯"));
		// Position 1 skips the list's header view.
		audios.performItemClick(null, 1, 0);
		TestApp.waitUntil("music page", () -> TestApp.current(activity) instanceof MusicDetailFragment);
		back();
		page.findViewById(R.id.left_video).performClick();
		// The video tab is selected again before its list is clicked, since the audio tab was left
		// open before the back.
		videos.performItemClick(null, 1, 0);
		TestApp.waitUntil("video page", () -> TestApp.current(activity) instanceof NetVideoDetailFragment);
		// The detail fragment gets the chosen video's id as its "videoId" argument.
		assertEquals("2007", TestApp.current(activity).getArguments().getString("videoId"));
	}

	@Test
	public void touchedHotWordSearchesAndItsBookOpens() {
		TestApp.waitUntil("hot words", () -> TestApp.texts(page.findViewById(R.id.gv_hot_search)).contains("泉城旧事"));
		hotWord("泉城旧事").performClick();
		// The book tab count of 1 shows the hot word's own search has finished.
		TestApp.waitUntil("results", () -> TestApp.texts(page.findViewById(R.id.second_layer)).contains("阅读(1)"));
		page.findViewById(R.id.right_book).performClick();
		ListView books = ((PullToRefreshListView) page.findViewById(R.id.book_pull_list)).getListView();
		books.performItemClick(null, 1, 0);
		TestApp.waitUntil("book page", () -> TestApp.current(activity) instanceof BookContentFragment);
		// The book page fills its title and author only after its own load, so this is awaited
		// too.
		TestApp.waitUntil("book", () -> TestApp.texts(TestApp.current(activity).getView()).contains("泉城旧事|作者：林青"));
	}

	@Test
	public void emptyWordIsRefused() {
		// btnCancel is the search button here; with an empty field it only toasts, and the first
		// layer stays while the results layer stays hidden.
		page.findViewById(R.id.btnCancel).performClick();
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, page.findViewById(R.id.search_content).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.second_layer).getVisibility());
	}

	@Test
	public void wordThatFindsNothingShowsTheRecommendedVideos() {
		((TextView) page.findViewById(R.id.search)).setText("无此节目");
		// A word with no matches shows thrid_layer with recommended videos in place of the result
		// tabs.
		page.findViewById(R.id.btnCancel).performClick();
		View empty = page.findViewById(R.id.thrid_layer);
		TestApp.waitUntil("empty state", () -> empty.getVisibility() == View.VISIBLE);
		TestApp.waitUntil("recommended", () -> TestApp.texts(empty).contains("山东新闻联播 2026-11-29|所属栏目：山东新闻联播|办公室里的猫|"));
		assertTrue(TestApp.texts(empty).startsWith("没有搜索到相关内容，为您推荐：|"));
		assertEquals(View.GONE, page.findViewById(R.id.second_layer).getVisibility());
	}

	@Test
	public void scannedPortalSearchAddressSearchesItsWord() throws Exception {
		// The scanner is started for a result; the intent is kept so returnScan can deliver the
		// result against that request.
		Intent scanner = startScanner();
		ActivityController<CaptureActivity> capture = Robolectric.buildActivity(CaptureActivity.class, scanner).setup();
		Camera camera = preview(capture.get());
		shadowOf(camera).invokePreviewCallback(new byte[W * H * 3 / 2]); // a frame with no code: it goes on scanning
		// While no code has been read, the scanner keeps its activity open; returnScan later
		// asserts it is finishing.
		assertFalse(capture.get().isFinishing());
		shadowOf(camera).invokePreviewCallback(
				qrFrame("http://scan.tvportal.example/wapts/jsp/search/searchResult.jsp?searchCont=天下父母&type=twoDimension"));
		returnScan(scanner, capture);
		// After confirmation the word is written into the search field and searched, as the two
		// checks below show.
		assertEquals("确认搜索天下父母?", confirm());
		TestApp.waitUntil("results", () -> TestApp.texts(page.findViewById(R.id.second_layer)).contains("视频(3)"));
		assertEquals("天下父母", ((TextView) page.findViewById(R.id.search)).getText().toString());
	}

	@Test
	public void scannedPortalDetailAddressOpensThatPage() throws Exception {
		// A portal detail address with a bookId leads, after confirmation, to that book's content
		// page.
		scan("http://scan.tvportal.example/wapts/jsp/book/bookContent.jsp?bookId=5002&type=twoDimension");
		assertEquals("确认跳转到详情页?", confirm());
		TestApp.waitUntil("book page", () -> TestApp.current(activity) instanceof BookContentFragment);
		TestApp.waitUntil("book", () -> TestApp.texts(TestApp.current(activity).getView()).contains("海边的灯塔"));
	}

	@Test
	public void scannedDetailAddressWithOnlyItsIdOpensThatPage() throws Exception {
		// The same address without its type parameter is still taken as a detail address.
		scan("http://scan.tvportal.example/wapts/jsp/book/bookContent.jsp?bookId=5002");
		assertEquals("确认跳转到详情页?", confirm());
		TestApp.waitUntil("book", () -> TestApp.current(activity) instanceof BookContentFragment
				&& TestApp.texts(TestApp.current(activity).getView()).contains("海边的灯塔"));
	}

	@Test
	public void scannedOtherAddressOpensInTheWebPage() throws Exception {
		// Any other address is offered as a web address, and the confirm message ends with it.
		scan("http://www.example.com/event?id=7");
		assertEquals("确认打开网址?http://www.example.com/event?id=7", confirm());
		Intent web = shadowOf(activity).getNextStartedActivity();
		// The address opens in WeiboActivity, passed as its "url" extra.
		assertEquals(WeiboActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.example.com/event?id=7", web.getStringExtra("url"));
	}

	// --- the user's steps

	private void type(String word) {
		((TextView) page.findViewById(R.id.search)).setText(word);
		page.findViewById(R.id.btnCancel).performClick();
		// The pattern accepts any counts, so it proves only that some results are shown; the idle
		// after it lets the lists fill.
		TestApp.waitUntil("results of " + word, () -> TestApp.texts(page.findViewById(R.id.second_layer)).matches("视频\\(\\d+\\)\\|音频\\(\\d+\\)\\|阅读\\(\\d+\\)\\|.*"));
		TestApp.idle(300);
	}

	private void back() {
		// The key goes straight to the activity's onKeyDown, not through view dispatch; the idle
		// gives the fragment time to come back.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		TestApp.idle(500);
		// A returning fragment can hold a new view, so finds on the old page would miss.
		page = TestApp.current(activity).getView(); // the page's view anew when it comes back
	}

	private TextView hotWord(String word) {
		ViewGroup flow = page.findViewById(R.id.gv_hot_search);
		// An exact text match is needed; a missing word fails the test with its name rather than a
		// null pointer.
		for (int i = 0; i < flow.getChildCount(); i++) {
			if (word.equals(((TextView) flow.getChildAt(i)).getText().toString())) {
				return (TextView) flow.getChildAt(i);
			}
		}
		throw new AssertionError("no hot word " + word);
	}

	private static View row(View list, String text) {
		ListView rows = list.findViewById(R.id.sc_rl_list);
		// Only rows laid out as children are searched, so the wanted row must be on screen.
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView t = rows.getChildAt(i).findViewById(R.id.annunce_item_tittle);
			if (text.equals(t.getText().toString())) {
				// The title TextView itself is returned, and the tests click it directly.
				return t;
			}
		}
		throw new AssertionError("no row " + text + " in " + TestApp.texts(list));
	}

	/** The history the search page holds (read back from the backend). */
	private String[] history() {
		// The fragment's private field is read by reflection; before anything is loaded it is
		// null, which becomes an empty array so cleared and never-filled histories look the same.
		String[] h = ReflectionHelpers.getField(TestApp.current(activity), "searchHistory");
		return h == null ? new String[0] : h;
	}

	/** The scan button starts the scanner, as the system gets it. */
	private Intent startScanner() {
		page.findViewById(R.id.drCode_button).performClick();
		// The page starts the scanner for a result, so the intent is taken from the for-result
		// queue and its target is checked.
		Intent scanner = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
		return scanner;
	}

	/** The camera shows a QR code holding the text; the scanner's result goes back to the app. */
	private void scan(String text) throws WriterException {
		Intent scanner = startScanner();
		// setup takes the scanner through create, start and resume before any surface exists.
		ActivityController<CaptureActivity> capture = Robolectric.buildActivity(CaptureActivity.class, scanner).setup();
		shadowOf(preview(capture.get())).invokePreviewCallback(qrFrame(text));
		returnScan(scanner, capture);
	}

	/** The system gives the scanner its surface; the camera then shows its preview. */
	private static Camera preview(CaptureActivity capture) {
		// The scanner's first content child is taken as its SurfaceView; no real surface appears
		// under Robolectric, so each registered callback gets surfaceCreated by hand, and that is
		// what starts the camera preview.
		SurfaceView view = (SurfaceView) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(view.getHolder());
		}
		// The camera is read from the scanner's private field, so the test can push frames through
		// its shadow's preview callback.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		assertTrue(shadowOf(camera).isPreviewing());
		return camera;
	}

	private void returnScan(Intent scanner, ActivityController<CaptureActivity> capture) {
		// A decoded code makes the scanner finish itself; it is then taken through pause, stop and
		// destroy, and its result code and intent are delivered to the main activity as the system
		// would.
		assertTrue(capture.get().isFinishing());
		capture.pause().stop().destroy();
		shadowOf(activity).receiveResult(scanner, shadowOf(capture.get()).getResultCode(), shadowOf(capture.get()).getResultIntent());
		TestApp.idle(300);
	}

	/** Says yes to the dialog shown, and gives its message. */
	private static String confirm() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The message is read before the click, since the positive button dismisses the dialog.
		String message = shadowOf(dialog).getMessage().toString();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.idle(300);
		return message;
	}

	/** A preview frame (NV21) showing a QR code of the text. */
	private static byte[] qrFrame(String text) throws WriterException {
		// The UTF-8 hint keeps non-ASCII text in the code intact, and encoding at W by H makes the
		// matrix match the frame pixel for pixel.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, W, H,
				Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
		byte[] frame = new byte[W * H * 3 / 2];
		// 128 is the neutral chroma value; the loop below overwrites only the first W*H bytes, the
		// luminance plane.
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < H; y++) {
			for (int x = 0; x < W; x++) {
				// Row-major Y plane: set modules become 0 (dark) and the rest 255 (light), so
				// pixel (x, y) sits at y*W + x, for example (1, 2) at 1281.
				frame[y * W + x] = (byte) (code.get(x, y) ? 0 : 255);
			}
		}
		return frame;
	}
}
