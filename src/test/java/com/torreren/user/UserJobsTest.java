/*
 * Robolectric tests of the account pages reached from the person tab of the bottom menu. They
 * cover native login, the register, reset and Qilu-net web pages, the user home, settings, the
 * profile form, and the collection, reservation and gift lists. Helpers start the activity on a
 * known page: loginPage, userHome or settings. The web pages are driven by calling their "Mutual"
 * bridge with what their scripts would send, and post() reaches the backend directly. The
 * ApplicationHelper singleton and the shared preferences persist across activities within one
 * test. Tests that imitate a new run of the app therefore reset the first-login flag and the
 * customer id before starting again.
 */
package com.torreren.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sdwlt.torreren.R;
import com.torreren.TestApp;
import com.torreren.base.activity.BaseActivity;
import com.torreren.fragment.BookMarkFragment;
import com.torreren.fragment.CommonWebFragment;
import com.torreren.fragment.MyGiftFragment;
import com.torreren.fragment.MyOrderFragment;
import com.torreren.fragment.NetCollectionFragment;
import com.torreren.fragment.PersonSettingFragment;
import com.torreren.fragment.UpdateDetailsFragment;
import com.torreren.fragment.UpdatePassFragment;
import com.torreren.fragment.UpdatePersonalMsg;
import com.torreren.fragment.UserHomeFragment;
import com.torreren.fragment.UserLoginFragment;
import com.torreren.utils.ApplicationHelper;
import com.torreren.utils.SharedPreUtils;
import com.torreren.views.PullToRefreshListView;
import com.torreren.views.WheelView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The user account and the user's lists, from the bottom menu's person page. */
@RunWith(RobolectricTestRunner.class)
public class UserJobsTest {

	/** No work that the test started reaches the next one. */
	@After
	public void settle() {
		TestApp.settle();
	}


	// ---- login (UserLoginFragment) ----

	@Test
	public void loginWithRememberShowsTheUserHomeAndAutoLoginReadsThePair() {
		BaseActivity activity = loginPage();
		// remember=true clicks the autosave box once before logging in.
		login(activity, "demo", "demo123", true);
		TestApp.waitUntil("user home", () -> TestApp.current(activity) instanceof UserHomeFragment);
		TestApp.waitUntil("name", () -> text(activity, R.id.grgl_personName).equals("演示用户"));
		// The stored autoLogin value has to equal the demo account's pair in TestApp.
		assertEquals(TestApp.DEMO_PAIR, pref("autoLogin"));
		assertEquals("", pref("loginPassMingwen")); // no password in the clear

		ApplicationHelper.getApplicationHelper().setFirstLogin(true); // a new run of the app: no session yet
		// Clearing the id lets the wait below detect the moment auto-login sets it again.
		ApplicationHelper.getApplicationHelper().setCustomerId("");
		BaseActivity again = TestApp.start().get();
		// Auto-login on start has to restore demo's customer id "1" without any login form.
		TestApp.waitUntil("auto-login", () -> "1".equals(ApplicationHelper.getApplicationHelper().getCustomerId()));
		again.findViewById(R.id.bottom_menu_radio_person).performClick();
		TestApp.waitUntil("user home", () -> TestApp.current(again) instanceof UserHomeFragment);
		assertEquals("个人中心", TestApp.title(again));
	}

	@Test
	public void loginRefusesEmptyFieldsAndShowsTheBackendsMessageForAWrongPassword() {
		BaseActivity activity = loginPage();
		// The empty username is checked first, then the empty password, both on the device before
		// any request.
		login(activity, "", "", false);
		assertTrue(ShadowToast.showedToast("请输入帐号"));
		login(activity, "demo", "", false);
		assertTrue(ShadowToast.showedToast("请输入密码"));
		// A wrong password reaches the backend, and its message is shown as the toast.
		login(activity, "demo", "wrong99", false);
		TestApp.waitUntil("backend message", () -> ShadowToast.showedToast("用户名或密码错误"));
		assertTrue(TestApp.current(activity) instanceof UserLoginFragment);
		// A failed login leaves no customer id in ApplicationHelper.
		assertEquals("", ApplicationHelper.getApplicationHelper().getCustomerId());
	}

	// ---- the asset pages (their scripts don't run here: the test sends what they send and calls the bridge) ----

	@Test
	public void registerPageLogsTheNewCustomerInAndItsListsAreEmpty() throws Exception {
		BaseActivity activity = loginPage();
		activity.findViewById(R.id.register_button).performClick();
		// page() checks that the web fragment loaded the asset, and returns the bridge the page's
		// script calls.
		Object bridge = page(activity, "login/register.html", "手机注册");
		// nanoTime modulo 1e9 appends up to nine digits, so reruns against the same backend rarely
		// reuse a name.
		String name = "reg" + System.nanoTime() % 1000000000L;
		Map<String, String> reply = post("cls", "Customer_register", "username", name, "password", "pass123", "mobile", "13700000001");
		// The registration reply's ids reach the app through the bridge, as the page script would
		// pass them.
		saveLogin(bridge, reply);
		TestApp.callBridge(bridge, "registerSuccess");
		TestApp.waitUntil("user home", () -> TestApp.current(activity) instanceof UserHomeFragment);
		TestApp.waitUntil("new customer", () -> text(activity, R.id.grgl_personName).equals(name));
		assertEquals(reply.get("customerId"), ApplicationHelper.getApplicationHelper().getCustomerId());
		// A new customer has zero collections, reservations and gifts.
		assertEquals("0|0|0", text(activity, R.id.userHome_colleCount) + "|" + text(activity, R.id.userHome_orderCount) + "|"
				+ text(activity, R.id.userHome_giftCount));

		// Each list has to show its empty view; back() returns to the user home before the next
		// list is opened.
		activity.findViewById(R.id.grgl_userKeep).performClick();
		TestApp.waitUntil("no collections", () -> shown(activity, R.id.collection_no_content));
		back(activity);
		activity.findViewById(R.id.grgl_userOrder).performClick();
		TestApp.waitUntil("no reservations", () -> shown(activity, R.id.myorder_no_list));
		back(activity);
		activity.findViewById(R.id.grgl_userGift).performClick();
		TestApp.waitUntil("no gifts", () -> shown(activity, R.id.myGift_noContentPart));
	}

	@Test
	public void resetPageSetsANewPasswordThatLogsIn() throws Exception {
		String name = "rst" + System.nanoTime() % 1000000000L;
		// Registering first gives the reset a known username and mobile pair.
		post("cls", "Customer_register", "username", name, "password", "first1", "mobile", "13700000002");
		BaseActivity activity = loginPage();
		activity.findViewById(R.id.login_resetpass_text).performClick();
		Object bridge = page(activity, "login/reset.html", "修改密码");
		// The password is reset on the backend directly; the bridge call below only tells the app
		// that it succeeded.
		assertEquals("100", post("cls", "Customer_resetPassword", "username", name, "mobile", "13700000002", "password", "second2").get("code"));
		TestApp.callBridge(bridge, "resetPassSucess");
		TestApp.waitUntil("back on the login page", () -> TestApp.current(activity) instanceof UserLoginFragment);
		assertTrue(ShadowToast.showedToast("密码修改成功"));
		// Logging in with the reset password proves the backend accepted it.
		login(activity, name, "second2", false);
		TestApp.waitUntil("user home", () -> TestApp.current(activity) instanceof UserHomeFragment);
		TestApp.waitUntil("name", () -> text(activity, R.id.grgl_personName).equals(name));
	}

	@Test
	public void qiluPageSignsInWithTheQiluAccount() throws Exception {
		BaseActivity activity = loginPage();
		activity.findViewById(R.id.user_login_qiluwang).performClick();
		Object bridge = page(activity, "login/qiluLogin.html", "齐鲁网登录");
		Map<String, String> reply = post("cls", "Customer_qiluLogin", "username", "qilu", "password", "qilu123");
		saveLogin(bridge, reply);
		TestApp.callBridge(bridge, "qiluLoginSucess");
		TestApp.waitUntil("user home", () -> TestApp.current(activity) instanceof UserHomeFragment);
		TestApp.waitUntil("name", () -> text(activity, R.id.grgl_personName).equals("qilu"));
		// A Qilu-net login stores loginType "1".
		assertEquals("1", pref("loginType"));
		activity.findViewById(R.id.grgl_settings).performClick();
		TestApp.waitUntil("settings", () -> TestApp.current(activity) instanceof PersonSettingFragment);
		assertFalse("a Qilu-net customer has no password here", shown(activity, R.id.person_update_password));
	}

	// ---- user home ----

	@Test
	public void userHomeShowsTheCustomerAndTheDynamicsAndEachCountOpensItsList() {
		LocalDate today = LocalDate.now();
		// Dynamics dated today, yesterday and five days ago land in the user home's today,
		// previous and earlier lists.
		dynamic("collect_1024", "video", "快乐向前冲", today);
		dynamic("read_5003", "book", "稷下学宫", today.minusDays(1));
		dynamic("visit_3006", "audio", "老唱片", today.minusDays(5));
		BaseActivity activity = userHome();
		TestApp.waitUntil("customer", () -> text(activity, R.id.grgl_gradeName).equals("白银会员"));
		assertEquals("演示用户", text(activity, R.id.grgl_personName));
		assertEquals("3", text(activity, R.id.userHome_giftCount));
		// Each row pairs the action named in the key with the item's name.
		assertTrue(TestApp.texts(activity.findViewById(R.id.grgl_pullListView_today)).contains("收藏：快乐向前冲"));
		assertTrue(TestApp.texts(activity.findViewById(R.id.grgl_pullListView_pre)).contains("阅读：稷下学宫"));
		assertTrue(TestApp.texts(activity.findViewById(R.id.grgl_pullListView_before)).contains("收听：老唱片"));

		// The three lists are parallel: the i-th count entry opens the i-th fragment class with
		// the i-th title.
		int[] counts = { R.id.grgl_userKeep, R.id.grgl_userOrder, R.id.grgl_userMark, R.id.grgl_userGift };
		List<Class<?>> lists = Arrays.asList(NetCollectionFragment.class, MyOrderFragment.class, BookMarkFragment.class, MyGiftFragment.class);
		List<String> titles = Arrays.asList("我的收藏", "我的预约", "我的书签", "我的礼品");
		for (int i = 0; i < counts.length; i++) {
			activity.findViewById(counts[i]).performClick();
			TestApp.idle(300);
			assertEquals(lists.get(i), TestApp.current(activity).getClass());
			assertEquals(titles.get(i), TestApp.title(activity));
			back(activity);
			TestApp.waitUntil("user home again", () -> TestApp.current(activity) instanceof UserHomeFragment);
		}
	}

	// ---- settings, details, password, the profile form ----

	@Test
	public void settingsPickersSaveBirthdaySexAndPlace() {
		BaseActivity activity = settings();
		TestApp.waitUntil("details", () -> text(activity, R.id.person_name_content).equals("演示用户"));
		activity.findViewById(R.id.person_birth_content).performClick();
		// The year wheel starts at 1960, so item 1985−1960 = 25 is 1985. Month item 7 is the
		// eighth month, which later reads back as "1985年8月".
		pick(R.id.year, 1985 - 1960, R.id.month, 7, R.id.btn_datetime_sure);
		TestApp.waitUntil("saved", () -> ShadowToast.showedToast("修改成功"));
		activity.findViewById(R.id.person_sex_content).performClick();
		// Sex item 0 saves the value that later reads back as "女".
		pick(R.id.sex, 0, R.id.btn_sex_sure);
		activity.findViewById(R.id.person_address_content).performClick();
		pick(R.id.place_province, 2, R.id.place_city, 1, R.id.btn_place_sure); // the last province, the last city
		assertEquals("江苏省 苏州市", text(activity, R.id.person_address_content));
		TestApp.idle(500);

		// Reopening reloads the details from the backend, so the checks below see saved values and
		// not leftover form state.
		reopenSettings(activity);
		TestApp.waitUntil("saved details", () -> text(activity, R.id.person_birth_content).equals("1985年8月"));
		assertEquals("女", text(activity, R.id.person_sex_content));
		assertEquals("江苏省 苏州市", text(activity, R.id.person_address_content));
	}

	@Test
	public void settingsUnbindsAWeiboAndLogsOut_theNextStartStaysLoggedOut() throws Exception {
		BaseActivity activity = settings();
		ImageView tencent = activity.findViewById(R.id.share_tengxun_bind);
		// At the start the first binding shows the close icon (bound) and the second shows the
		// open icon (unbound).
		TestApp.waitUntil("bindings", () -> icon(tencent) == R.drawable.bt_wodeziliao_close);
		assertEquals(R.drawable.bt_wodeziliao_open, icon(activity.findViewById(R.id.share_xinlang_bind)));
		// Pressing a bound icon asks for confirmation, and yes() confirms it.
		tencent.performClick();
		yes();
		TestApp.waitUntil("unbound", () -> ShadowToast.showedToast("解除绑定成功"));
		reopenSettings(activity);
		TestApp.waitUntil("bindings", () -> icon(activity.findViewById(R.id.share_xinlang_bind)) == R.drawable.bt_wodeziliao_open);
		// After the reload, both bindings show the open icon.
		assertEquals(R.drawable.bt_wodeziliao_open, icon(activity.findViewById(R.id.share_tengxun_bind)));

		activity.findViewById(R.id.person_login_out).performClick();
		TestApp.waitUntil("login page", () -> TestApp.current(activity) instanceof UserLoginFragment);
		// Logging out clears the customer id and returns to the login page.
		assertEquals("", ApplicationHelper.getApplicationHelper().getCustomerId());

		ApplicationHelper.getApplicationHelper().setFirstLogin(true); // a new run of the app
		BaseActivity again = TestApp.start().get();
		Thread.sleep(500); // time for an auto-login reply, were one asked for
		TestApp.idle(300);
		// firstLogin still being true means no auto-login ran on this start.
		assertTrue("no auto-login", ApplicationHelper.getApplicationHelper().isFirstLogin());
		again.findViewById(R.id.bottom_menu_radio_person).performClick();
		TestApp.idle(300);
		assertTrue(TestApp.current(again) instanceof UserLoginFragment);
	}

	@Test
	public void detailsSavesTheMobile() {
		BaseActivity activity = settings();
		// Waits for the loaded mobile, so the edit page opens with data already present.
		TestApp.waitUntil("details", () -> text(activity, R.id.person_phone_content).length() > 0);
		activity.findViewById(R.id.person_phone_more).performClick();
		assertTrue(TestApp.current(activity) instanceof UpdateDetailsFragment);
		assertEquals("编辑手机号", TestApp.title(activity));
		((EditText) activity.findViewById(R.id.update_details_content)).setText("13912345678");
		// The title bar's right-hand text saves the field and returns to settings.
		activity.findViewById(R.id.title_right_text).performClick();
		TestApp.waitUntil("back on settings", () -> TestApp.current(activity) instanceof PersonSettingFragment);
		assertTrue(ShadowToast.showedToast("保存成功"));
		TestApp.waitUntil("saved mobile", () -> text(activity, R.id.person_phone_content).equals("13912345678"));
	}

	@Test
	public void passwordChangeChecksTheOldOne() {
		BaseActivity activity = settings();
		// A wrong old password gets the backend's message, and the password page stays current.
		changePassword(activity, "wrong99", "demo456");
		TestApp.waitUntil("backend message", () -> ShadowToast.showedToast("原密码错误"));
		assertTrue(TestApp.current(activity) instanceof UpdatePassFragment);
		back(activity);
		changePassword(activity, "demo123", "demo456");
		TestApp.waitUntil("changed", () -> TestApp.current(activity) instanceof PersonSettingFragment);
		assertTrue(ShadowToast.showedToast("密码修改成功"));
		// Clearing the toast record keeps the next wait from matching the first success toast.
		ShadowToast.reset();
		changePassword(activity, "demo456", "demo123"); // the new one is now the old one (and demo gets its own back)
		TestApp.waitUntil("changed back", () -> ShadowToast.showedToast("密码修改成功"));
	}

	@Test
	public void profileFormFromTheRegisterPageSavesBirthdaySexAndPlace() throws Exception {
		BaseActivity activity = loginPage();
		activity.findViewById(R.id.register_button).performClick();
		Object bridge = page(activity, "login/register.html", "手机注册");
		newCustomersProfileForm(activity, bridge, "pro", "13700000003");
		activity.findViewById(R.id.person_birth_content).performClick();
		// 1988−1960 = 28 selects 1988. Month item 2 is March, which the form shows as "03" and
		// settings later show as "3".
		pick(R.id.year, 1988 - 1960, R.id.month, 2, R.id.btn_datetime_sure);
		activity.findViewById(R.id.person_sex_content).performClick();
		pick(R.id.sex, 0, R.id.btn_sex_sure);
		activity.findViewById(R.id.person_address_content).performClick();
		// Province item 1 with city item 0 gives the place checked below.
		pick(R.id.place_province, 1, R.id.place_city, 0, R.id.btn_place_sure);
		assertEquals("1988年03月|女|北京市 北京市", text(activity, R.id.person_birth_content) + "|" + text(activity, R.id.person_sex_content)
				+ "|" + text(activity, R.id.person_address_content));
		((EditText) activity.findViewById(R.id.person_mail_content)).setText("pro@example.com");
		activity.findViewById(R.id.person_submit).performClick();
		TestApp.waitUntil("saved", () -> ShadowToast.showedToast("修改资料成功"));

		back(activity); // the register page, and its other button
		assertTrue(TestApp.current(activity) instanceof CommonWebFragment);
		// The register page's success call still moves to the user home after the profile was
		// saved.
		TestApp.callBridge(bridge, "registerSuccess");
		TestApp.waitUntil("user home", () -> TestApp.current(activity) instanceof UserHomeFragment);
		reopenSettings(activity);
		// Settings show the month without zero padding, unlike the profile form.
		TestApp.waitUntil("saved profile", () -> text(activity, R.id.person_birth_content).equals("1988年3月"));
		assertEquals("女|北京市 北京市|pro@example.com", text(activity, R.id.person_sex_content) + "|"
				+ text(activity, R.id.person_address_content) + "|" + text(activity, R.id.person_mail_content));
	}

	@Test
	public void profileFormSavesWithoutABirthday() throws Exception {
		BaseActivity activity = loginPage();
		activity.findViewById(R.id.register_button).performClick();
		// The birthday is left unset; only the mail field is filled before submitting.
		newCustomersProfileForm(activity, page(activity, "login/register.html", "手机注册"), "nob", "13700000004");
		((EditText) activity.findViewById(R.id.person_mail_content)).setText("nob@example.com");
		activity.findViewById(R.id.person_submit).performClick();
		TestApp.waitUntil("saved", () -> ShadowToast.showedToast("修改资料成功"));
	}

	// ---- the user's lists ----

	@Test
	public void collectionsListVideosAudiosBooksAndDeleteOne() throws Exception {
		// Adding a book collection for demo guarantees the book list has at least one row to
		// delete.
		post("cls", "Collection_add", "customerId", "1", "programType", "book", "programId", "5006");
		BaseActivity activity = userHome();
		activity.findViewById(R.id.grgl_userKeep).performClick();
		ListView videos = list(activity, R.id.collection_pullListView);
		TestApp.waitUntil("videos", () -> TestApp.texts(videos).contains("快乐向前冲"));
		activity.findViewById(R.id.collection_page_middle_comment).performClick();
		ListView audios = list(activity, R.id.collection_audioListView);
		// Audio rows are only counted, because their texts are not checked.
		TestApp.waitUntil("audios", () -> audios.isShown() && audios.getChildCount() > 0);
		activity.findViewById(R.id.collection_page_right_comment).performClick();
		ListView books = list(activity, R.id.collection_bookListView);
		TestApp.waitUntil("books", () -> TestApp.texts(books).contains("作者："));
		// Splitting on the author label gives one more piece than there are books. For example,
		// two labels give three pieces, so before is 3 and before − 1 is the book count.
		int before = TestApp.texts(books).split("作者：").length;

		activity.findViewById(R.id.title_right_text).performClick(); // 编辑
		List<View> delete = new ArrayList<>();
		// In edit mode each shown row has one delete view, so their number equals the book count.
		assertEquals(before - 1, find(books, R.id.collection_close_order, delete));
		// The row's joined texts are kept so the reloaded list can be checked for their absence.
		String book = TestApp.texts((View) delete.get(0).getParent());
		delete.get(0).performClick();
		yes();
		TestApp.idle(500);
		// Deleting one book leaves one piece fewer after the split.
		assertEquals(before - 1, TestApp.texts(books).split("作者：").length);

		back(activity);
		activity.findViewById(R.id.grgl_userKeep).performClick();
		activity.findViewById(R.id.collection_page_right_comment).performClick();
		ListView again = list(activity, R.id.collection_bookListView);
		// The list reopened from the person page reflects the backend after the delete.
		TestApp.waitUntil("books", () -> TestApp.texts(again).split("作者：").length == before - 1);
		assertFalse(TestApp.texts(again).contains(book));
	}

	@Test
	public void reservationMadeInTheGuideIsListedAndCancelled() throws Exception {
		BaseActivity activity = TestApp.startLoggedIn().get();
		activity.findViewById(R.id.bottom_menu_radio_sort).performClick();
		ListView channels = list(activity, R.id.tv_online_listview);
		TestApp.waitUntil("channels", () -> channels.getChildCount() > 1);
		// Row 1 is the second channel in the list.
		channels.performItemClick(channels.getChildAt(1), 1, 0);
		TestApp.waitUntil("guide days", () -> activity.findViewById(R.id.tv_live_list_pager_timelist) != null
				&& ((GridView) activity.findViewById(R.id.tv_live_list_pager_timelist)).getChildCount() > 1);
		GridView days = activity.findViewById(R.id.tv_live_list_pager_timelist);
		days.performItemClick(days.getChildAt(1), 1, 0); // tomorrow: every programme can be reserved
		List<View> reserve = new ArrayList<>();
		// Collects the visible reserve buttons, and the wait ends once at least one is found.
		TestApp.waitUntil("guide", () -> find(TestApp.current(activity).getView(), R.id.notReservation, reserve) > 0);
		// The button's parent is the programme row, and the reserved name is read from it.
		View row = (View) reserve.get(0).getParent();
		String programme = ((TextView) row.findViewById(R.id.liveName)).getText().toString();
		reserve.get(0).performClick();
		TestApp.waitUntil("reserved", () -> ShadowToast.showedToast("预约成功"));

		activity.findViewById(R.id.bottom_menu_radio_person).performClick();
		// The order count reads "1" once the user home has reloaded with the customer's data.
		TestApp.waitUntil("count", () -> text(activity, R.id.userHome_orderCount).equals("1")
				&& text(activity, R.id.grgl_personName).length() > 0);
		activity.findViewById(R.id.grgl_userOrder).performClick();
		ListView orders = activity.findViewById(R.id.myorder_list);
		TestApp.waitUntil("listed", () -> TestApp.texts(orders).contains(programme));
		activity.findViewById(R.id.title_right_text).performClick(); // 编辑
		orders.getChildAt(0).findViewById(R.id.close_order).performClick();
		yes();
		TestApp.waitUntil("none left", () -> shown(activity, R.id.myorder_no_list));
		// LocalDate.toString gives yyyy-MM-dd, the day format the guide request takes.
		String day = LocalDate.now().plusDays(1).toString();
		// The wait ends once the backend's guide for tomorrow no longer marks the programme as
		// reserved.
		TestApp.waitUntil("cancelled on the backend", () -> !tipped(day, programme));
	}

	@Test
	public void giftsListTheCustomersGifts() {
		BaseActivity activity = userHome();
		activity.findViewById(R.id.grgl_userGift).performClick();
		ListView gifts = list(activity, R.id.myGift_pullListView);
		TestApp.waitUntil("gifts", () -> TestApp.texts(gifts).contains("保温杯"));
		// The expected string is the joined texts of one gift row: its state, its name and its
		// exchange time.
		assertTrue(TestApp.texts(gifts).contains("未领取|电影票两张|兑换时间：2026-11-25 19:00:00"));
		assertEquals("兑换", text(activity, R.id.title_right_text));
	}

	// ---- helpers ----

	private static BaseActivity loginPage() {
		BaseActivity activity = TestApp.start().get();
		activity.findViewById(R.id.bottom_menu_radio_person).performClick();
		TestApp.idle(300);
		// Logged out, the person tab has to show the login fragment.
		assertTrue(TestApp.current(activity) instanceof UserLoginFragment);
		assertEquals("登录", TestApp.title(activity));
		return activity;
	}

	private static BaseActivity userHome() {
		BaseActivity activity = TestApp.startLoggedIn().get();
		activity.findViewById(R.id.bottom_menu_radio_person).performClick();
		TestApp.waitUntil("user home", () -> TestApp.current(activity) instanceof UserHomeFragment);
		// A non-empty name means the customer's data has loaded.
		TestApp.waitUntil("customer", () -> text(activity, R.id.grgl_personName).length() > 0);
		return activity;
	}

	private static BaseActivity settings() {
		BaseActivity activity = userHome();
		reopenSettings(activity);
		return activity;
	}

	/** From the settings page (back to the user home) or the user home: the settings page, loaded anew. */
	private static void reopenSettings(BaseActivity activity) {
		// When settings are already current, going back first makes the click below load the page
		// anew.
		if (TestApp.current(activity) instanceof PersonSettingFragment) {
			back(activity);
		}
		// The click repeats on every check until the settings fragment is current.
		TestApp.waitUntil("settings", () -> {
			activity.findViewById(R.id.grgl_settings).performClick();
			return TestApp.current(activity) instanceof PersonSettingFragment;
		});
		// The idle gives the settings page time to load the customer's details.
		TestApp.idle(500);
	}

	private static void login(BaseActivity activity, String name, String password, boolean remember) {
		((EditText) activity.findViewById(R.id.login_username_edit_text)).setText(name);
		((EditText) activity.findViewById(R.id.login_pass_edit_text)).setText(password);
		if (remember) {
			activity.findViewById(R.id.login_autosave_checkbox).performClick();
		}
		activity.findViewById(R.id.login_button).performClick();
	}

	private static void changePassword(BaseActivity activity, String old, String password) {
		// The new password goes into both the new field and the confirmation field.
		activity.findViewById(R.id.person_update_password).performClick();
		assertEquals("修改密码", TestApp.title(activity));
		((EditText) activity.findViewById(R.id.password_originalText)).setText(old);
		((EditText) activity.findViewById(R.id.password_newText)).setText(password);
		((EditText) activity.findViewById(R.id.password_secondText)).setText(password);
		activity.findViewById(R.id.title_right_text).performClick();
	}

	/** From the register page: a new customer registered and logged in, its profile form open for editing. */
	private static void newCustomersProfileForm(BaseActivity activity, Object bridge, String prefix, String mobile) throws Exception {
		String name = prefix + System.nanoTime() % 1000000000L;
		saveLogin(bridge, post("cls", "Customer_register", "username", name, "password", "pass123", "mobile", mobile));
		// The changePage bridge call with this path opens the profile form instead of the user
		// home.
		TestApp.callBridge(bridge, "changePage", "grgl/infqry", "");
		TestApp.waitUntil("profile form", () -> TestApp.current(activity) instanceof UpdatePersonalMsg);
		TestApp.waitUntil("loaded", () -> text(activity, R.id.person_name_content).equals(name));
		activity.findViewById(R.id.person_submit).performClick(); // 修改 → 提交
	}

	/** The asset page shown in CommonWebFragment, and its bridge as the page's script sees it. */
	private static Object page(BaseActivity activity, String page, String title) throws Exception {
		assertTrue(TestApp.current(activity) instanceof CommonWebFragment);
		assertEquals(title, TestApp.title(activity));
		WebView web = activity.findViewById(R.id.mainlogin);
		// The asset is loaded from the local sdmp/local/jsp directory.
		assertEquals("file:///android_asset/sdmp/local/jsp/" + page, shadowOf(web).getLastLoadedUrl());
		// The asset file has to exist and be non-empty in the app's assets.
		assertTrue(RuntimeEnvironment.getApplication().getAssets().open("sdmp/local/jsp/" + page).available() > 0);
		Object bridge = shadowOf(web).getJavascriptInterface("Mutual");
		// pageInit names the callback, and the app answers by loading a javascript: URL that calls
		// it with JSON starting with customerId.
		TestApp.callBridge(bridge, "pageInit", "userInit");
		TestApp.idle(100);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:userInit({\"customerId\":"));
		return bridge;
	}

	/** What js/common.js saveLogin hands the app after the page's login or registration. */
	private static void saveLogin(Object bridge, Map<String, String> reply) throws Exception {
		// A reply without code 100 fails here, with the backend's message as the failure text.
		assertEquals(reply.get("message"), "100", reply.get("code"));
		// The JSON maps the reply's encrypPassword to the key encrypPass; the other ids keep their
		// names.
		TestApp.callBridge(bridge, "callNative", "login", "{\"customerId\":\"" + reply.get("customerId") + "\",\"platformRecordId\":\""
				+ reply.get("platformRecordId") + "\",\"virtualId\":\"" + reply.get("virtualId") + "\",\"encrypPass\":\""
				+ reply.get("encrypPassword") + "\"}", "", "{}");
	}

	/** A form POST to the backend stand-in as js/common.js sends it; the reply's first value of each element. */
	private static Map<String, String> post(String... pairs) {
		Map<String, String> reply = new HashMap<>();
		// Matches only elements with text and no child tags. For example,
		// "<code>100</code><message>ok</message>" gives code=100 and message=ok.
		Matcher m = Pattern.compile("<(\\w+)>([^<]*)</\\1>").matcher(TestApp.post(pairs));
		while (m.find()) {
			// putIfAbsent keeps the first value when an element name repeats.
			reply.putIfAbsent(m.group(1), m.group(2));
		}
		return reply;
	}

	/** Whether demo's reservation of the programme stands on the backend, as the guide of that day says. */
	private static boolean tipped(String day, String programme) {
		// The lazy .*? stops at the first isTip after the programme name. The dot does not cross
		// line breaks, so the name and its flag must be on one line.
		Matcher m = Pattern.compile("<programName>" + Pattern.quote(programme) + "</programName>.*?<isTip>(\\w+)</isTip>")
				.matcher(TestApp.post("cls", "Broadcast_list", "customerId", "1", "liveVideoId", "1", "programType", "liveVideo", "dayTime", day));
		// The result is false when nothing matches, and true only for the flag "true", ignoring
		// case.
		return m.find() && Boolean.parseBoolean(m.group(1));
	}

	private static void dynamic(String key, String type, String name, LocalDate day) {
		// Month and day are not zero-padded: month 3 and day 5 give year-3-5.
		String date = day.getYear() + "-" + day.getMonthValue() + "-" + day.getDayOfMonth();
		// The value joins, with "_", the type, the name, a fixed label, the date, an image name,
		// 1, the key's id, and midnight in epoch milliseconds (epochDay × 86400000). For example,
		// "read_5003" gives the id 5003.
		RuntimeEnvironment.getApplication().getSharedPreferences("wltDynamic", Context.MODE_PRIVATE).edit()
				.putString(key, type + "_" + name + "_频道_" + date + "_img.png_1_" + key.split("_")[1] + "_" + day.toEpochDay() * 86400000L)
				.commit();
	}

	/** Sets the wheels of the latest picker dialog (wheel id, item, …) and presses its button. */
	private static void pick(int... args) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Arguments come in pairs, with the button id last. Five arguments give pairs at 0 and 2
		// and the button at 4.
		for (int i = 0; i + 1 < args.length; i += 2) {
			wheel(args[i]).setCurrentItem(args[i + 1]);
		}
		dialog.findViewById(args[args.length - 1]).performClick();
		TestApp.idle(300);
	}

	private static WheelView wheel(int id) {
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	private static void yes() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestApp.idle(300);
	}

	private static void back(BaseActivity activity) {
		// The back key goes straight to the activity's onKeyDown instead of through view dispatch.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		TestApp.idle(300);
	}

	private static ListView list(BaseActivity activity, int id) {
		// The id names the pull-to-refresh wrapper, whose inner ListView is returned.
		return ((PullToRefreshListView) activity.findViewById(id)).getListView();
	}

	private static String text(BaseActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static boolean shown(BaseActivity activity, int id) {
		return activity.findViewById(id).isShown();
	}

	private static int icon(ImageView view) {
		// A missing drawable gives 0, so waits that compare the result with a resource id keep
		// polling.
		return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private static String pref(String key) {
		return SharedPreUtils.getPreStringInfo(RuntimeEnvironment.getApplication(), key);
	}

	/**
	 * Depth-first, it adds every shown view with the id to out. It returns the list's total size,
	 * which includes anything out held before, so callers pass an empty list.
	 */
	private static int find(View view, int id, List<View> out) {
		if (view.getId() == id && view.isShown()) {
			out.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				find(((ViewGroup) view).getChildAt(i), id, out);
			}
		}
		return out.size();
	}
}
