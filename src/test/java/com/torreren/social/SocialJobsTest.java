/*
 * Robolectric tests that drive the detail pages and the full-screen player through real clicks,
 * then check toasts, drawable resource ids, popup state and list contents. Each test starts the
 * main activity through TestApp, either logged in or not. It uses open to go from the home
 * fragment to an item's detail page. It then acts through helpers that find views by text or id
 * and read the latest popup window. Popups are read from the application shadow's latest popup
 * window, so popup() has to be called after the click that shows the window. Waits poll through
 * TestApp.waitUntil, and the backend is seeded or queried with TestApp.post.
 */
package com.torreren.social;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sdwlt.torreren.R;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.torreren.TestApp;
import com.torreren.base.activity.BaseActivity;
import com.torreren.fragment.NetCollectionFragment;
import com.torreren.fragment.PersonSettingFragment;
import com.torreren.fragment.RecomFragment;
import com.torreren.fragment.UserHomeFragment;
import com.torreren.fragment.UserLoginFragment;
import com.torreren.player.VideoBigMediaController;
import com.torreren.pojos.CustomerCommit;
import com.torreren.views.CommentView;
import com.torreren.weibo.RenrenShouQuanActivity;
import com.torreren.weibo.SendAudioContentActivity;
import com.torreren.weibo.SendContentActivity;
import com.torreren.weibo.SendSinaContentActivity;
import com.torreren.weibo.ShouQuanActivity;
import com.torreren.weibo.SinaShouQuanActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Comments, collect and share on the detail pages and in the full-screen player. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {

	/** No work that the test started reaches the next one. */
	@After
	public void settle() {
		TestApp.settle();
	}


	@Test
	public void commentsListLoadMoreRefuseEmptyAndShowTheNewOne() {
		// Each seeding call must get code 100 back in its reply. The seeded comment is older than
		// all 20 of these, so it can only appear as the 21st entry.
		for (int i = 1; i <= 20; i++) { // 20 newer comments by other visits: the seeded one goes to the second page
			assertTrue(TestApp.post("cls", "Commit_add", "customerId", "1", "programType", "netVideo", "programId", "2005", "content", "第" + i
					+ "条").contains("<code>100</code>"));
		}
		BaseActivity a = TestApp.startLoggedIn().get();
		// The returned root is the detail page's view; comments() and commentView() search it from
		// here on.
		View root = open(a, "一个人的泰山日出", R.id.nd_top_control_commentButton);
		root.findViewById(R.id.right_comment).performClick();
		// The first page holds exactly 20 comments, so the older seeded comment cannot be among
		// them yet.
		TestApp.waitUntil("comments", () -> comments(root).size() == 20);
		assertFalse(comments(root).contains("日出拍得真美。"));
		ListView list = commentView(root).getListView();
		// Selecting the last row scrolls the list to its end before the footer text is searched
		// for; idle(100) gives the layout a turn first.
		list.setSelection(list.getCount() - 1);
		TestApp.idle(100);
		click(root, "加载更多");
		TestApp.waitUntil("second page", () -> comments(root).size() == 21);
		// Index 20 is the 21st entry: 20 newer comments plus the seeded one, which loads only with
		// the second page.
		assertEquals("日出拍得真美。", comments(root).get(20));

		// This click shows the comment form as a new popup, so popup() is read after it and not
		// before.
		root.findViewById(R.id.nd_top_control_commentButton).performClick();
		PopupWindow window = popup();
		View form = window.getContentView();
		// The counter shows a leading space and the character count, so an empty field reads " 0".
		assertEquals(" 0", text(form, R.id.length));
		// Submitting empty text has to raise the empty-content toast and leave the form window
		// open.
		form.findViewById(R.id.comment).performClick();
		assertTrue(ShadowToast.showedToast("请输入点评内容！"));
		assertTrue(window.isShowing());
		((EditText) form.findViewById(R.id.editText)).setText("云海翻腾，值得一看");
		// The text has nine characters, the full-width comma included, so the counter reads " 9".
		assertEquals(" 9", text(form, R.id.length));
		form.findViewById(R.id.comment).performClick();
		TestApp.waitUntil("comment added", () -> ShadowToast.showedToast("评论成功"));
		assertFalse(window.isShowing());
		// After a successful add, the new comment is expected at index 0, ahead of the older ones.
		TestApp.waitUntil("list shows it first", () -> "云海翻腾，值得一看".equals(comments(root).get(0)));
	}

	@Test
	public void collectThenUncollectFollowsTheIconAndMyCollections() {
		BaseActivity a = TestApp.startLoggedIn().get();
		open(a, "天下父母：父亲的老手表", R.id.td_top_control_shareButton);
		ImageView star = a.findViewById(R.id.video_collection);
		// icon() compares the resource id the drawable was created from, not the drawable object.
		assertEquals(R.drawable.bt_gbxq_shoucang, icon(star));
		star.performClick();
		TestApp.waitUntil("collected", () -> ShadowToast.showedToast("收藏成功"));
		assertEquals(R.drawable.bt_gbxq_yishoucang, icon(star));
		// myCollections switches to the person tab, so the detail page has to be opened again
		// afterwards.
		assertTrue(myCollections(a).contains("天下父母：父亲的老手表"));

		// The recommend tab brings back the home fragment that open() waits for.
		a.findViewById(R.id.bottom_menu_radio_recommend).performClick();
		open(a, "天下父母：父亲的老手表", R.id.td_top_control_shareButton);
		assertEquals(R.drawable.bt_gbxq_yishoucang, icon(star));
		star.performClick();
		TestApp.waitUntil("removed", () -> ShadowToast.showedToast("取消收藏成功"));
		assertEquals(R.drawable.bt_gbxq_shoucang, icon(star));
		assertFalse(myCollections(a).contains("天下父母：父亲的老手表"));
	}

	@Test
	public void shareToTencentSinaAndRenrenFromABook() throws IOException {
		BaseActivity a = TestApp.startLoggedIn().get();
		open(a, "泉城旧事", R.id.bookContent_shareButton);

		// Target index 0 opens an authorisation activity, which next() builds from the intent it
		// was started with.
		Activity tencent = shareTo(a, R.id.bookContent_shareButton, 0);
		assertTrue(tencent instanceof ShouQuanActivity);
		// The send page is built from the intent the authorisation activity started, and that
		// activity must then be finishing.
		Activity send = next(tencent);
		assertTrue(send instanceof SendContentActivity);
		assertTrue(tencent.isFinishing());
		// The joined visible texts of the send page include its title and the prefilled message
		// naming the book.
		assertEquals("分享到腾讯微博|分享|我正在#山东网络台#阅读《泉城旧事》，想与你分享！|25|", TestApp.texts(send.findViewById(android.R.id.content)));
		send.findViewById(R.id.send).performClick();
		TestApp.waitUntil("share reported", () -> ShadowToast.showedToast("分享记录成功"));
		assertTrue(send.isFinishing());

		// Clearing the toast record keeps the next wait for the report toast from matching the
		// toast of the first share.
		ShadowToast.reset();
		Activity sina = shareTo(a, R.id.bookContent_shareButton, 1);
		assertTrue(sina instanceof SinaShouQuanActivity);
		Activity sinaSend = next(sina);
		assertTrue(sinaSend instanceof SendSinaContentActivity);
		assertEquals("分享到新浪微博|分享|我正在#山东网络台#阅读《泉城旧事》，想与你分享！|25|", TestApp.texts(sinaSend.findViewById(android.R.id.content)));
		sinaSend.findViewById(R.id.send).performClick();
		TestApp.waitUntil("sina share reported", () -> ShadowToast.showedToast("分享记录成功"));
		assertTrue(sinaSend.isFinishing());

		// Target index 2 shows a WebView authorisation page instead of starting a send activity.
		Activity renren = shareTo(a, R.id.bookContent_shareButton, 2);
		assertTrue(renren instanceof RenrenShouQuanActivity);
		WebView web = renren.findViewById(R.id.webView);
		URL page = new URL(shadowOf(web).getLastLoadedUrl());
		assertTrue(page.toString().startsWith(TestApp.server() + "/oauth/authorize?"));
		// The test fetches the authorise page itself and takes its first href as the allow link.
		Matcher allow = Pattern.compile("href=\"([^\"]+)\"").matcher(new String(page.openStream().readAllBytes(), UTF_8));
		assertTrue(allow.find());
		// The &amp; entities in the href are turned back into & before the link is resolved
		// against the page URL.
		HttpURLConnection granted = (HttpURLConnection) new URL(page, allow.group(1).replace("&amp;", "&")).openConnection();
		granted.setInstanceFollowRedirects(false); // the WebView hands the redirect to the app
		// The redirect's Location is handed to the WebView client as if the WebView had gone
		// there, so the app's own interception completes the binding.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, granted.getHeaderField("Location"));
		TestApp.waitUntil("renren bound", renren::isFinishing);
		// The last loaded URL must not carry client_secret.
		assertFalse(shadowOf(web).getLastLoadedUrl().contains("client_secret"));
		a.findViewById(R.id.bottom_menu_radio_person).performClick();
		// The wait also needs the settings entry's listener, because the user home wires its
		// clicks only after its view exists.
		TestApp.waitUntil("user home", () -> TestApp.current(a) instanceof UserHomeFragment
				&& TestApp.current(a).getView() != null && TestApp.current(a).getView().findViewById(R.id.grgl_settings).hasOnClickListeners());
		TestApp.current(a).getView().findViewById(R.id.grgl_settings).performClick();
		// A bound account shows the close icon on the settings page.
		TestApp.waitUntil("renren shown bound", () -> TestApp.current(a) instanceof PersonSettingFragment && TestApp.current(a).getView() != null
				&& icon(TestApp.current(a).getView().findViewById(R.id.share_renren_bind)) == R.drawable.bt_wodeziliao_close);
	}

	@Test
	public void fullScreenPlayerCommentsCollectsAndShares() {
		ActivityController<BaseActivity> controller = TestApp.startLoggedIn();
		BaseActivity a = controller.get();
		View root = open(a, "拉呱：冬天的第一碗热汤", R.id.td_top_control_fullscreen);
		root.findViewById(R.id.td_top_control_fullscreen).performClick();
		// The fullscreen button only requests landscape; rotate() then delivers the matching
		// configuration change.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		rotate(controller, "+land");

		// controls() taps the player until the full-screen controller popup shows, and returns
		// that controller.
		controls(root).findViewById(R.id.big_media_remark).performClick();
		View form = popup().getContentView();
		((EditText) form.findViewById(R.id.editText)).setText("全屏看拉呱");
		form.findViewById(R.id.comment).performClick();
		TestApp.waitUntil("comment added", () -> ShadowToast.showedToast("评论成功"));
		// Sending a comment from full screen must not leave landscape.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());

		ImageView star = controls(root).findViewById(R.id.big_media_collection);
		// The full-screen controller uses its own collect icons, which differ from the detail
		// page's star icons.
		assertEquals(R.drawable.big_controller_notcollection, icon(star));
		star.performClick();
		TestApp.waitUntil("collected", () -> ShadowToast.showedToast("收藏成功"));
		assertEquals(R.drawable.ic_players_yishoucang, icon(star));

		controls(root).findViewById(R.id.big_controller_fx).performClick();
		// The share button in the controller shows the share grid, and pickShareTarget picks index
		// 0 from it.
		Activity auth = pickShareTarget(a, 0);
		// The authorisation intent carries the program type and the item's name as extras.
		assertEquals("video", auth.getIntent().getStringExtra("programType"));
		assertEquals("拉呱：冬天的第一碗热汤", auth.getIntent().getStringExtra("name"));

		rotate(controller, "+port");
		// Back in portrait, the detail page's star has to reflect the collection made in full
		// screen.
		assertEquals(R.drawable.bt_gbxq_yishoucang, icon(a.findViewById(R.id.video_collection)));
		root.findViewById(R.id.right_comment).performClick();
		TestApp.waitUntil("list shows it", () -> comments(root).contains("全屏看拉呱"));
	}

	@Test
	public void loggedOutCommentAndCollectAskForLogin() {
		// Started without a session, so the comment and collect buttons have to lead to the login
		// page.
		BaseActivity a = TestApp.start().get();
		open(a, "齐鲁千年", R.id.bookContent_commentButton);
		TestApp.current(a).getView().findViewById(R.id.bookContent_commentButton).performClick();
		TestApp.idle(300);
		assertTrue(TestApp.current(a) instanceof UserLoginFragment);
		// Passes when no popup was shown at all, or when the latest one is not a comment form.
		assertTrue(popup() == null || popup().getContentView().findViewById(R.id.editText) == null); // no comment form

		// The back arrow returns to the book's detail page, where the collect button is tried
		// next.
		a.findViewById(R.id.relativLayout_back).performClick();
		TestApp.idle(300);
		TestApp.current(a).getView().findViewById(R.id.bookContent_selectButton).performClick();
		TestApp.idle(300);
		// Collecting while logged out shows the login toast and then opens the login page.
		assertTrue(ShadowToast.showedToast("请登录"));
		assertTrue(TestApp.current(a) instanceof UserLoginFragment);
	}

	@Test
	public void tencentShareWithoutATokenIsRefusedAndReported() {
		BaseActivity a = TestApp.startLoggedIn().get();
		open(a, "交通广播", R.id.liveaudio_fenxiang);
		Activity auth = shareTo(a, R.id.liveaudio_fenxiang, 0);
		// The test waits for the intent instead of calling next(), because the oauth extra has to
		// be replaced before the send activity is built.
		TestApp.waitUntil("send page", () -> shadowOf(auth).peekNextStartedActivity() != null);
		Intent intent = shadowOf(auth).getNextStartedActivity();
		intent.putExtra("oauth", new OAuthV2()); // an authorisation that gave no token
		Activity send = Robolectric.buildActivity(SendAudioContentActivity.class, intent).setup().get();
		// The prefilled message uses the channel's full name.
		assertEquals("我正在#山东网络台#收听《山东交通广播》，想与你分享！", text(send.getWindow().getDecorView(), R.id.editText1));
		send.findViewById(R.id.send).performClick();
		// The refusal toast appears at once, and the send page stays open.
		assertTrue(ShadowToast.showedToast("分享失败，稍后重试"));
		assertFalse(send.isFinishing());
		// Even a refused share is reported to the backend, and that reply brings the record toast.
		TestApp.waitUntil("failure reported", () -> ShadowToast.showedToast("分享记录成功"));
	}

	// ---- helpers ----

	/** From the home page, opens the item's detail page and waits until the given button has its listener. */
	private static View open(BaseActivity a, String name, int readyButton) {
		// Waits until the home fragment is current and its texts include the name, which means its
		// list has loaded.
		TestApp.waitUntil("home page", () -> TestApp.current(a) instanceof RecomFragment
				&& TestApp.texts(TestApp.current(a).getView()).contains(name));
		click(TestApp.current(a).getView(), name);
		// Readiness is judged by the given button's listener, because the detail page wires its
		// clicks after it loads.
		TestApp.waitUntil("detail page of " + name, () -> !(TestApp.current(a) instanceof RecomFragment)
				&& a.findViewById(readyButton) != null && a.findViewById(readyButton).hasOnClickListeners());
		// The current fragment is now the detail page, and its view is returned as the page root.
		return TestApp.current(a).getView();
	}

	/**
	 * Searches depth-first for the first TextView whose text equals the given string exactly. Any
	 * view that is not VISIBLE is skipped together with its whole subtree, and the result is null
	 * when nothing matches.
	 */
	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Clicks the text as a finger would: on the nearest view that takes clicks. */
	private static void click(View root, String text) {
		View v = find(root, text);
		if (v == null) {
			throw new AssertionError("no \"" + text + "\" in " + TestApp.texts(root));
		}
		// Climbs from the matched text to its first ancestor with a listener, for example the row
		// layout that wraps a label.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static int icon(View image) {
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Returns the latest popup the application shadow recorded, which is null before any popup was
	 * shown and may be one already dismissed.
	 */
	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * Depth-first search for the first CommentView. Unlike find(), it ignores visibility.
	 */
	private static CommentView commentView(View v) {
		if (v instanceof CommentView) {
			return (CommentView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				CommentView found = commentView(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The comments the page's list holds, in order. */
	private static List<String> comments(View root) {
		// Only CustomerCommit items are collected, so other adapter items are left out; an absent
		// view or adapter gives an empty list.
		List<String> out = new ArrayList<String>();
		CommentView view = commentView(root);
		if (view != null && view.getListView().getAdapter() != null) {
			for (int i = 0; i < view.getListView().getAdapter().getCount(); i++) {
				Object item = view.getListView().getAdapter().getItem(i);
				if (item instanceof CustomerCommit) {
					out.add(((CustomerCommit) item).getContent());
				}
			}
		}
		return out;
	}

	/** Person tab → 我的收藏: the texts of the collections list. */
	private static String myCollections(BaseActivity a) {
		a.findViewById(R.id.bottom_menu_radio_person).performClick();
		TestApp.waitUntil("user home", () -> TestApp.current(a) instanceof UserHomeFragment
				&& TestApp.current(a).getView() != null && TestApp.current(a).getView().findViewById(R.id.grgl_userKeep).hasOnClickListeners());
		TestApp.current(a).getView().findViewById(R.id.grgl_userKeep).performClick();
		// The wait ends either when a row's column label appears or when the empty view shows, so
		// an empty collection list also counts as loaded.
		TestApp.waitUntil("my collections", () -> TestApp.current(a) instanceof NetCollectionFragment && TestApp.current(a).getView() != null
				&& (TestApp.texts(TestApp.current(a).getView()).contains("所属栏目")
						|| TestApp.current(a).getView().findViewById(R.id.collection_no_content).isShown()));
		return TestApp.texts(TestApp.current(a).getView());
	}

	/** Presses the page's share button and picks a target (0 Tencent, 1 Sina, 2 Renren). */
	private static Activity shareTo(BaseActivity a, int shareButton, int target) {
		a.findViewById(shareButton).performClick();
		return pickShareTarget(a, target);
	}

	private static Activity pickShareTarget(BaseActivity a, int target) {
		PopupWindow share = popup();
		assertTrue(share.isShowing());
		// The target grid is the second child of the popup's content view. The click uses the view
		// the adapter builds for that position, with the position passed as both position and id.
		GridView grid = (GridView) ((ViewGroup) share.getContentView()).getChildAt(1);
		grid.performItemClick(grid.getAdapter().getView(target, null, grid), target, target);
		// Picking a target has to dismiss the share popup.
		assertFalse(share.isShowing());
		return next(a);
	}

	/** The activity that {@code from} started, created from its intent as the system would. */
	@SuppressWarnings("unchecked")
	private static Activity next(Activity from) {
		// getNextStartedActivity consumes the intent it returns, so a later call sees the next
		// started activity.
		TestApp.waitUntil("activity started by " + from, () -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			// The intent must name its component, because the class to build is read from it and
			// then set up.
			return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The device turned, as the system reports it to the activity (it handles orientation changes itself). */
	private static void rotate(ActivityController<BaseActivity> controller, String orientation) {
		// A qualifier with a leading "+" changes only the orientation and keeps the other current
		// qualifiers.
		RuntimeEnvironment.setQualifiers(orientation);
		// The new Configuration is copied from the resources after the qualifier change, so it
		// carries the new orientation.
		controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
		TestApp.idle(200);
	}

	/** Taps the playing video until the full-screen controls show; returns them. */
	private static View controls(View root) {
		View player = root.findViewById(R.id.tvDemand_smallplayer);
		// Each failed check sends one ACTION_DOWN at (10,10) to the small player, and waitUntil
		// checks again. The check runs before the tap so that controls already showing are not
		// toggled away.
		TestApp.waitUntil("full-screen controls", () -> {
			PopupWindow p = popup();
			if (p != null && p.isShowing() && p.getContentView() instanceof VideoBigMediaController) {
				return true;
			}
			player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
			return false;
		});
		return popup().getContentView();
	}
}
