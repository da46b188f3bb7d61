/*
 * Shows one live radio channel. The channel id comes from the arguments, and DataLoadAsyncTask
 * fetches the channel's details, which are handed to LiveAudioPlayerView. Then the page shows
 * either a text description or a program schedule built by LivePromos. The view is inflated once
 * and kept in root, so the data load runs only on first inflation. onResume and onPause register
 * and unregister the player's receivers and play or pause it, but only while
 * BaseActivity.isDestroyVLCing is false and LiveAudioVLCPlayService.mLibVLC exists. onDestroy
 * stops the playback service.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.player.LiveAudioVLCPlayService;
import com.torreren.pojos.BroadcastProgramRealation;
import com.torreren.pojos.LiveVideo;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.views.LiveAudioPlayerView;
import com.torreren.views.LivePromos;
import com.sdwlt.torreren.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveAudioDetailFragment extends BaseFragment {

	/**
	 * Argument key whose value is a numeric string, parsed into liveAudioId by initUI.
	 */
	public static final String				KEY_LIVEAUDIO_ID	= "liveAudio";
	private BaseActivity					mActivity;
	private ViewGroup						root;
	private LiveAudioPlayerView				mPlayerView			= null;
	/**
	 * Stays -1 until initUI runs; it becomes 0 when the argument is absent.
	 */
	private int								liveAudioId			= -1;	//电台ID
	/**
	 * Filled by registListeners in onResume and handed back to unRegistListers in onPause.
	 */
	private List<BroadcastReceiver>			receiverList;

	private TextView						tagName;
	private RelativeLayout					promosLayout;
	private LiveVideo						currentLiveAudio;

	@Override
	public void onAttach(Activity activity) {
		mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (root == null) {
			root = (ViewGroup) inflater.inflate(R.layout.liveaudio_detail_page, container, false);
			initUI();
			refreshUI();
			// The load is posted 100 ms later on a Handler bound to the current (UI) thread, and
			// only on first inflation, so a reused view does not fetch again.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mActivity.showLoadingDialog(true, promosLayout);
					getLiveAudioView();
				}
			}, 100L);
		} else if (root.getParent() != null) {
			((ViewGroup) root.getParent()).removeAllViews();
		}
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshUI();
		try {
			if (mPlayerView != null) {
				receiverList = mPlayerView.registListeners(mActivity);
				// Playback is resumed only when the player library instance exists and is not
				// being torn down.
				if (!BaseActivity.isDestroyVLCing && LiveAudioVLCPlayService.mLibVLC != null) {
					mPlayerView.play();
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// Unregistering is skipped when onResume never produced a receiver list.
			if (mPlayerView != null && receiverList != null) {
				mPlayerView.unRegistListers(mActivity, receiverList);
				if (!BaseActivity.isDestroyVLCing && LiveAudioVLCPlayService.mLibVLC != null) {
					mPlayerView.pause();
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Destroying the fragment stops the playback service, which ends audio started from this
		// page.
		Intent intent = new Intent(mActivity, LiveAudioVLCPlayService.class);
		mActivity.stopService(intent);
	}

	private void initUI() {
		mActivity.showMenu(false);
		// Needs non-null arguments; a non-numeric id makes parseInt throw NumberFormatException.
		if (getArguments().getString(KEY_LIVEAUDIO_ID) == null) {
			liveAudioId = 0;
		} else {
			liveAudioId = Integer.parseInt(getArguments().getString(KEY_LIVEAUDIO_ID));
		}
		mPlayerView = (LiveAudioPlayerView) root.findViewById(R.id.liveaudio_detail_player_view);

		promosLayout = (RelativeLayout) root.findViewById(R.id.liveAudio_broadcast);
		tagName = (TextView) root.findViewById(R.id.liveaudio_relativeTag);
	}

	private void refreshUI() {
		mActivity.showMenu(false);
		mActivity.setHideLogo(true);
		mActivity.setTittle("广播直播");
		mActivity.showHeader(true);
	}

	private void getLiveAudioView() {
		try {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("cls", "LiveVideo_view");
			param.put("liveVideoId", liveAudioId);
			param.put("programType", "liveAudio");
			// Attribute names requested from the server and mapped onto LiveVideo fields.
			String[] attrsStrings = new String[] { "liveVideoId", "programName", "flagImg", "rtsp", "customerCollectionId", "showBroadcast", "description" };

			DataLoadAsyncTask<LiveVideo> task = new DataLoadAsyncTask<LiveVideo>(mActivity, param, LiveVideo.class, attrsStrings,
					new DataLoadAsyncTask.OnDataLoadedSuccessListener<LiveVideo>() {
						@Override
						public void onDataLoadedSuccess(ResultSetsUtils<LiveVideo> result) {
							mActivity.showLoadingDialog(false, promosLayout);
							// A result code of 100 with at least one row counts as success;
							// otherwise only the loading dialog is hidden.
							if (100 == result.getResult() && result.getResultSet().size() > 0) {
								LiveVideo liveAudio = result.getResultSet().get(0);
								currentLiveAudio = liveAudio;
								mPlayerView.setData(liveAudio.getLiveVideoId(), liveAudio.getProgramName(), liveAudio.getCustomerCollectionId(), currentLiveAudio);

								String showBroadCast = liveAudio.getShowBroadcast();
								final TextView description = (TextView) root.findViewById(R.id.liveAudio_description);

								// Only the string "0" selects the description; any other value,
								// including null, takes the schedule branch.
								if ("0".equals(showBroadCast)) {//展示频道介绍
									String decriptionString = liveAudio.getDescription();
									if (decriptionString == null || "".equals(decriptionString)) {
										// A null or empty description is replaced with a
										// placeholder, and the text is indented with two
										// full-width spaces.
										decriptionString = "暂无频道介绍";
									}
									description.setText("　　" + decriptionString);
								} else {
									tagName.setText("节目单");
									// The loading dialog is shown again for the schedule request
									// and hidden in its callback whatever the result.
									mActivity.showLoadingDialog(true, promosLayout);
									final LivePromos livePromos = new LivePromos(mActivity, liveAudioId, "liveAudio",
											currentLiveAudio.getProgramName());
									livePromos.setDataLoadedListener(new LivePromos.dataLoadedNotify() {
										@Override
										public void dataLoaded(ResultSetsUtils<BroadcastProgramRealation> result) {
											// When the code is not 100, neither the schedule nor
											// the placeholder is shown.
											if (result.getResult() == 100) {
												if (result.getResultSet() != null && result.getResultSet().size() > 0) {
													promosLayout.addView(livePromos);
													description.setVisibility(View.GONE);
												} else {
													showNoBroadcast();
												}
											}
											mActivity.showLoadingDialog(false, promosLayout);
										}
									});
								}
							}
						}
					});
			task.setPageType("liveAudio");
			task.execute();
		} catch (Exception e) {
		}
	}

	private void showNoBroadcast() {
		// Puts the no-schedule placeholder in the description view and makes that view visible
		// again.
		TextView descriptionTextView = (TextView) root.findViewById(R.id.liveAudio_description);
		descriptionTextView.setText("　　暂无节目预告");
		descriptionTextView.setVisibility(View.VISIBLE);
	}
}
