/*
 * Handles a tapped push notification by turning a PushBean extra into navigation inside
 * BaseActivity. If BaseActivity's static instance exists, it forces portrait and, after a
 * one-second Timer, posts a message to a Handler that calls gotoFragmentByPushBean on that
 * instance. If not, it starts BaseActivity with the PushBean attached, and with no PushBean it
 * just starts BaseActivity. In the first two cases a positive PushHandleID extra is also passed to
 * pushAddScore. gotoFragmentByPushBean renames the push keys into fragment argument keys and picks
 * a detail fragment from the bean's view name. gotoFragmentByTwoDimension picks the fragment the
 * same way but copies the keys unchanged.
 */
package com.torreren.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.torreren.base.activity.BaseActivity;
import com.torreren.fragment.AudioDetailFragment;
import com.torreren.fragment.BaseFragment;
import com.torreren.fragment.BookContentFragment;
import com.torreren.fragment.LiveAudioDetailFragment;
import com.torreren.fragment.LiveTVDetailFragment;
import com.torreren.fragment.MicroblogDetailsFragment;
import com.torreren.fragment.MusicDetailFragment;
import com.torreren.fragment.NetVideoDetailFragment;
import com.torreren.fragment.SubjectDetailsFragment;
import com.torreren.fragment.TvDemandDetailsFragment;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.pojos.LiveVideo;
import com.torreren.pojos.PushBean;
import com.torreren.pojos.ResultSetsUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class PushHandleActivity extends Activity {

	private PushBean pushBean;

	/**
	 * Taken from BaseActivity's static instance in onCreate, then used by the delayed handler
	 * after this activity has already finished.
	 */
	private BaseActivity baseActivity;

	/**
	 * Created on the main thread during construction, so the Timer thread's message is handled on
	 * the main thread, where fragments can be loaded.
	 */
	Handler dealFramment = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				gotoFragmentByPushBean(baseActivity, pushBean);
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Intent extra key for the push id; it must hold a positive integer string before pushAddScore
	 * is called.
	 */
	public static final String PushID = "PushHandleID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		pushBean = (PushBean) intent.getSerializableExtra("com.torreren.pushBean");
		// The static instance is non-null only if BaseActivity already exists, and that decides
		// between navigating now and launching BaseActivity.
		baseActivity = BaseActivity.BaseActivityInstanse;
		if (pushBean != null) {
			if (BaseActivity.BaseActivityInstanse != null) {
				// The checks run left to right, so parseInt only sees a non-empty string; a
				// non-numeric value makes it throw NumberFormatException.
				if (intent.getStringExtra(PushID) != null && intent.getStringExtra(PushID).toString().length() > 0
						&& Integer.parseInt(intent.getStringExtra(PushID).toString()) > 0) {
					pushAddScore(intent.getStringExtra(PushID).toString());
				}
				// Portrait is set on the running BaseActivity before the detail fragment is loaded
				// into it.
				BaseActivity.BaseActivityInstanse.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				// 延迟跳转到推送对应的详情页
				TimerTask gotoFragment = new TimerTask() {

					@Override
					public void run() {
						dealFramment.sendEmptyMessage(1);
					}
				};
	
				// The one-second delay comes from this Timer, whose thread only sends message 1
				// and leaves the navigation to the handler.
				Timer t2 = new Timer();
				t2.schedule(gotoFragment, 1000);
			} else {

				// With no running BaseActivity, the bean travels on to the new BaseActivity under
				// the same extra key.
				Intent baseIntent = new Intent(this, BaseActivity.class);
				baseIntent.putExtra("com.torreren.pushBean", pushBean);
				if (intent.getStringExtra(PushID) != null
						&& intent.getStringExtra(PushID).toString().length() > 0
						&& Integer.parseInt(intent.getStringExtra(PushID).toString()) > 0) {
					pushAddScore(intent.getStringExtra(PushID).toString());
				}
				startActivity(baseIntent);
			}
		} else {
			// Without a PushBean there is nowhere to navigate, so only BaseActivity is opened.
			startActivity(new Intent(this, BaseActivity.class));
		}
		// Runs on every path, so this activity never stays on screen; the delayed navigation still
		// runs through the captured fields.
		finish();

	}

	/**
	 * Builds a parameter map with cls, pushId and pushType and hands it to DataLoadAsyncTask; the
	 * success listener is empty, so nothing here uses the response.
	 */
	private void pushAddScore(String liveVideoID) {
		Map<String, Object> staticsMap = new HashMap<String, Object>();
		staticsMap.put("cls", "Push_startRecord02");
		staticsMap.put("pushId", liveVideoID);
		staticsMap.put("pushType", "pushInfo");
		DataLoadAsyncTask<LiveVideo> statisTask = new DataLoadAsyncTask<LiveVideo>(this, staticsMap, LiveVideo.class,
				new String[] { "liveVideoId" }, new DataLoadAsyncTask.OnDataLoadedSuccessListener<LiveVideo>() {
					@Override
					public void onDataLoadedSuccess(ResultSetsUtils<LiveVideo> resultSets) {

					}
				});
		// Started asynchronously, so onCreate goes on to navigate and finish without waiting for
		// it.
		statisTask.execute();
	}

	/** 推送点击 */
	public static void gotoFragmentByPushBean(BaseActivity baseActivity, PushBean mPushBean) {
		// Called from the handler; also public and static so callers with their own BaseActivity
		// and PushBean can use it.
		Map<String, String> map = mPushBean.getMap();
		Set<String> keys = map.keySet();
		// An empty map means no arguments and no navigation at all, even if a view name is set.
		if (keys.size() != 0) {
			Bundle bundleMore = new Bundle();
			Iterator<String> iter = keys.iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				String val = map.get(key);
				// Push keys are renamed to the argument keys each detail fragment reads; for
				// example videoId becomes tvDemand_videoId while netVideoId becomes videoId, so
				// the two cannot be swapped.
				if (key.equals("liveVideoId")) {
					bundleMore.putString(LiveTVDetailFragment.KEY_LIVE_VIDEO_ID, val);
				} else if (key.equals("key_liveAudioId")) {
					bundleMore.putString("liveAudio", val);
				} else if (key.equals("videoId")) {
					bundleMore.putString("tvDemand_videoId", val);
				} else if (key.equals("audioId")) {
					bundleMore.putString("programId", val);
				} else if (key.equals("microblogId")) {
					bundleMore.putString("microblogId", val);
				} else if (key.equals("bookId")) {
					bundleMore.putString("bookId", val);
				} else if (key.equals("subjectId")) {
					bundleMore.putString("subjectId", val);
				} else if (key.equals("netVideoId")) {
					bundleMore.putString("videoId", val);
				} else if (key.equals("musicId")) {
					bundleMore.putString("audioId", val);
				} else {
					// Keys outside the list are copied under their own names.
					bundleMore.putString(key, val);
				}
			}
			String str = mPushBean.getViewFragment();
			String localName = "";
			// The top fragment's simple class name, or empty if there is none, is compared with
			// the target type below.
			if (baseActivity.getStackManager().getmCurrentFragment() != null) {
				localName = baseActivity.getStackManager().getmCurrentFragment().getClass().getSimpleName();
			}
			BaseFragment fragment = null;
			if (str != null && str.length() != 0) {
				if (str.equals("liveVideoView")) {
					// If the top fragment is already this detail type the method returns without
					// loading, so a second push does not stack the same page type on itself.
					if (LiveTVDetailFragment.class.getSimpleName().equals(localName)) {
						return;
					}
					fragment = new LiveTVDetailFragment();
				} else if (str.equals("liveAudioVideo")) {
					if (LiveAudioDetailFragment.class.getSimpleName().equals(localName)) {
						return;
					}
					fragment = new LiveAudioDetailFragment();
				} else if (str.equals("videoView")) {
					if (TvDemandDetailsFragment.class.getSimpleName().equals(localName)) {
						return;
					}
					fragment = new TvDemandDetailsFragment();
				} else if (str.equals("audioView")) {
					if (AudioDetailFragment.class.getSimpleName().equals(localName)) {
						return;
					}
					fragment = new AudioDetailFragment();
				} else if (str.equals("microblogView")) {
					if (MicroblogDetailsFragment.class.getSimpleName().equals(localName)) {
						return;
					}
					fragment = new MicroblogDetailsFragment();
				} else if (str.equals("bookView")) {
					if (BookContentFragment.class.getSimpleName().equals(localName)) {
						return;
					}
					fragment = new BookContentFragment();
				} else if (str.equals("subjectView")) {
					if (SubjectDetailsFragment.class.getSimpleName().equals(localName)) {
						return;
					}
					fragment = new SubjectDetailsFragment();

				} else if (str.equals("netVideoView")) {
					if (NetVideoDetailFragment.class.getSimpleName().equals(localName)) {
						return;
					}
					fragment = new NetVideoDetailFragment();
				} else if (str.equals("musicView")) {
					if (MusicDetailFragment.class.getSimpleName().equals(localName)) {
						return;
					}
					fragment = new MusicDetailFragment();
				}
				// An unrecognised view name leaves fragment null and nothing is loaded. For
				// example {videoId: 42} with videoView loads TvDemandDetailsFragment with
				// tvDemand_videoId=42.
				if (fragment != null) {
					fragment.setArguments(bundleMore);
					baseActivity.loadFragment(fragment, true);
				}
			}
		}
	}

	/** 二维码点击 */
	public static void gotoFragmentByTwoDimension(BaseActivity baseActivity, PushBean mPushBean) {
		// Same dispatch as gotoFragmentByPushBean but for QR-code data, whose map keys already
		// match fragment argument names.
		Map<String, String> map = mPushBean.getMap();
		Set<String> keys = map.keySet();
		if (keys.size() != 0) {
			Bundle bundleMore = new Bundle();
			Iterator<String> iter = keys.iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				String val = map.get(key);

				// No renaming, so a videoId key reaches TvDemandDetailsFragment as videoId, not
				// tvDemand_videoId.
				bundleMore.putString(key, val);
			}
			String str = mPushBean.getViewFragment();
			String localName = "";
			if (baseActivity.getStackManager().getmCurrentFragment() != null) {
				localName = baseActivity.getStackManager().getmCurrentFragment().getClass().getSimpleName();
			}
			BaseFragment fragment = null;
			// A null or empty view name skips navigation even though the bundle was built.
			if (str != null && str.length() != 0) {
				if (str.equals("liveVideoView")) {
					if (LiveTVDetailFragment.class.getSimpleName().equals(localName)) {
						return;
					}
					fragment = new LiveTVDetailFragment();
				} else if (str.equals("liveAudioVideo")) {
					if (LiveAudioDetailFragment.class.getSimpleName().equals(localName)) {
						return;
					}
					fragment = new LiveAudioDetailFragment();
				} else if (str.equals("videoView")) {
					if (TvDemandDetailsFragment.class.getSimpleName().equals(localName)) {
						return;
					}
					fragment = new TvDemandDetailsFragment();
				} else if (str.equals("audioView")) {
					if (AudioDetailFragment.class.getSimpleName().equals(localName)) {
						return;
					}
					fragment = new AudioDetailFragment();
				} else if (str.equals("microblogView")) {
					if (MicroblogDetailsFragment.class.getSimpleName().equals(localName)) {
						return;
					}
					fragment = new MicroblogDetailsFragment();
				} else if (str.equals("bookView")) {
					if (BookContentFragment.class.getSimpleName().equals(localName)) {
						return;
					}
					fragment = new BookContentFragment();
				} else if (str.equals("subjectView")) {
					if (SubjectDetailsFragment.class.getSimpleName().equals(localName)) {
						return;
					}
					fragment = new SubjectDetailsFragment();

				} else if (str.equals("netVideoView")) {
					if (NetVideoDetailFragment.class.getSimpleName().equals(localName)) {
						return;
					}
					fragment = new NetVideoDetailFragment();
				} else if (str.equals("musicView")) {
					if (MusicDetailFragment.class.getSimpleName().equals(localName)) {
						return;
					}
					fragment = new MusicDetailFragment();
				}
				if (fragment != null) {
					fragment.setArguments(bundleMore);
					baseActivity.loadFragment(fragment, true);
				}
			}
		}
	}

}
