/*
 * Drives the subject list and subject pages end to end under Robolectric. Each test starts the app
 * through TestApp and reaches a subject in one of two ways: through channel 8 of the sort menu, or
 * through the home page row. It then taps a subject by its text, taps an item inside it, and
 * checks which detail fragment ends up on top. The channel, list, tapText and clickText helpers
 * come from MicroblogJobsTest, while subject and back here wrap the tap-then-wait step and
 * repeated header back clicks. Every asserted string assumes the data the test server returns.
 */
package com.torreren.microblog;

import static com.torreren.microblog.MicroblogJobsTest.channel;
import static com.torreren.microblog.MicroblogJobsTest.clickText;
import static com.torreren.microblog.MicroblogJobsTest.list;
import static com.torreren.microblog.MicroblogJobsTest.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sdwlt.torreren.R;
import com.torreren.TestApp;
import com.torreren.base.activity.BaseActivity;
import com.torreren.fragment.AudioDetailFragment;
import com.torreren.fragment.BookContentFragment;
import com.torreren.fragment.MicroblogDetailsFragment;
import com.torreren.fragment.MusicDetailFragment;
import com.torreren.fragment.NetVideoDetailFragment;
import com.torreren.fragment.RecomFragment;
import com.torreren.fragment.SubjectDetailsFragment;
import com.torreren.fragment.TvDemandDetailsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Subjects from the sort menu's channel 8 (SubjectFragment) and the home page's row to the subject page (SubjectDetailsFragment). */
@RunWith(RobolectricTestRunner.class)
public class SubjectJobsTest {

	/** No work that the test started reaches the next one. */
	@After
	public void settle() {
		TestApp.settle();
	}


	@Test
	public void subjectListByTypeOpensTheSubjectAndItsItems() {
		// Channel 8 is opened on a logged-in start, and the header text confirms the sort menu
		// landed on the subject channel before the list is read.
		BaseActivity a = channel(TestApp.startLoggedIn(), 8);
		assertEquals("精彩专题", ((TextView) a.findViewById(R.id.select_channel_text)).getText().toString());
		ListView subjects = list(a, R.id.subject_pullListView);
		// The expected text is matched as a substring of TestApp.texts, so it depends on the order
		// and separators that helper produces for the visible rows.
		TestApp.waitUntil("subjects", () -> TestApp.texts(subjects).contains("国庆特别节目|视频专题|国庆看山东|泉城微视频|视频专题|泉城微视频|早安时光|音频专题|"));

		a.findViewById(R.id.title_right).performClick();
		// The type list lives in a popup rather than the activity, so it is fetched from the
		// latest popup window the application shadow recorded, right after the click that opened
		// it.
		AdapterView<?> types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.channelList);
		TestApp.waitUntil("types", () -> TestApp.texts(types).equals("全部|视频|音频|阅读|微博|"));
		tapText(types, "音频");
		TestApp.waitUntil("audio subjects", () -> TestApp.texts(subjects).contains("早安时光|音频专题|早安时光|民歌经典|音频专题|民歌经典|"));
		// Checking that no video subject remains proves the audio filter replaced the list instead
		// of appending to it.
		assertTrue(!TestApp.texts(subjects).contains("视频专题"));
		assertEquals("已筛选", ((TextView) a.findViewById(R.id.title_right_textsel)).getText().toString());

		View page = subject(a, subjects, "民歌经典");
		assertEquals("民歌经典", TestApp.title(a));
		// The description starts with full-width spaces, so the page text is matched by its start
		// rather than by equality.
		assertTrue(TestApp.texts(page).startsWith("　　传唱至今的经典民歌。|"));
		TestApp.waitUntil("its songs", () -> TestApp.texts(page).contains("茉莉花|所属栏目：经典民歌|沂蒙山小调|"));
		tapText(list(page, R.id.subjectDetails_content), "茉莉花");
		assertTrue(TestApp.current(a) instanceof MusicDetailFragment);

		// Two back clicks leave the song detail and then the subject page, returning to the
		// filtered list.
		back(a, 2);
		a.findViewById(R.id.title_right).performClick();
		// tapText acts on the adapter view fetched from the first popup, so this step relies on
		// that view still being the type list shown after the second click.
		tapText(types, "视频");
		TestApp.waitUntil("video subjects", () -> TestApp.texts(subjects).contains("泉城微视频"));
		View videos = subject(a, subjects, "泉城微视频");
		TestApp.waitUntil("its videos", () -> TestApp.texts(videos).contains("一个人的泰山日出|所属栏目：原创|"));
		tapText(list(videos, R.id.subjectDetails_content), "一个人的泰山日出");
		assertTrue(TestApp.current(a) instanceof NetVideoDetailFragment);
	}

	@Test
	public void subjectPageFromTheHomeRowOpensItsVideosAudiosBooksOrMicroblogs() {
		BaseActivity a = TestApp.startLoggedIn().get();
		// Each pair is a subject name on the home row and one item in it; details holds the
		// fragment class expected for the item at the same index.
		String[][] cases = { { "国庆看山东", "快乐向前冲 第1期" }, { "早安时光", "早安山东 2026-10-09" }, { "冬日书单", "泉城旧事" },
				{ "出行提醒", "济南今冬首场降雪将至" } };
		Class<?>[] details = { TvDemandDetailsFragment.class, AudioDetailFragment.class, BookContentFragment.class, MicroblogDetailsFragment.class };
		for (int i = 0; i < cases.length; i++) {
			// Every pass waits for the home page first, because the previous pass ends with two
			// back clicks whose fragment changes may still be settling.
			TestApp.waitUntil("home page", () -> TestApp.current(a) instanceof RecomFragment);
			View home = TestApp.current(a).getView();
			String name = cases[i][0];
			String item = cases[i][1];
			TestApp.waitUntil("subjects row", () -> TestApp.texts(home).contains(name));
			clickText(home, name);
			assertTrue(TestApp.current(a) instanceof SubjectDetailsFragment);
			View page = TestApp.current(a).getView();
			ListView items = list(page, R.id.subjectDetails_content);
			// The list counts headers and footers, so loading is done only when the count exceeds
			// them; for example, a count of 3 with one header and one footer means one real item.
			TestApp.waitUntil(name + " items", () -> items.getCount() > items.getHeaderViewsCount() + items.getFooterViewsCount());
			tapText(items, item);
			assertEquals(details[i], TestApp.current(a).getClass());
			back(a, 2);
		}
	}

	@Test
	public void subjectWithNoItemsSaysSo() {
		// A start without login is enough here, since the empty subject is reached from the same
		// channel 8 list.
		BaseActivity a = channel(TestApp.start(), 8);
		ListView subjects = list(a, R.id.subject_pullListView);
		TestApp.waitUntil("subjects", () -> TestApp.texts(subjects).contains("国庆特别节目"));
		View page = subject(a, subjects, "敬请期待");
		// An empty subject still shows its description, followed by the empty-content message
		// instead of item rows.
		TestApp.waitUntil("no items", () -> TestApp.texts(page).startsWith("　　新专题筹备中，内容即将上线。|暂时还没有内容|"));
		assertEquals("敬请期待", TestApp.title(a));
	}

	/**
	 * Asserts that the subject page replaced the list synchronously on tap, keeps its view, and
	 * then waits for the header title to equal the subject name, since the title is filled
	 * asynchronously.
	 */
	private static View subject(BaseActivity a, ListView subjects, String name) {
		tapText(subjects, name);
		assertTrue(TestApp.current(a) instanceof SubjectDetailsFragment);
		View page = TestApp.current(a).getView();
		TestApp.waitUntil(name, () -> TestApp.title(a).equals(name));
		return page;
	}

	/** The header's back button, n times. */
	private static void back(BaseActivity a, int n) {
		for (int i = 0; i < n; i++) {
			a.findViewById(R.id.relativLayout_back).performClick();
			// The 300 ms idle lets each back transition finish before the next click, so n clicks
			// pop n pages.
			TestApp.idle(300);
		}
	}
}
