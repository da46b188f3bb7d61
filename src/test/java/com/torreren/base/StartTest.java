package com.torreren.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torreren.TestApp;
import com.torreren.base.activity.BaseActivity;
import com.torreren.fragment.RecomFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void laterRunShowsTheHomePageFilledFromTheBackend() {
		BaseActivity activity = TestApp.start().get();
		TestApp.waitUntil("home page", () -> TestApp.current(activity) instanceof RecomFragment);
		TestApp.waitUntil("rows", () -> TestApp.texts(TestApp.current(activity).getView()).contains("山东卫视"));
		assertTrue(TestApp.texts(activity.findViewById(com.sdwlt.torreren.R.id.base_botoom)).contains("推荐"));
	}
}
