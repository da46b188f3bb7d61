/*
 * Shows a grid of ten feature tiles and routes a tap on a tile either to an Intent or to a preset
 * CommonListFragment, which the hosting BaseActivity loads. onCreateView inflates the layout once
 * and keeps it in root. On every view creation it rebuilds the grid adapter and reapplies the
 * header state. getMenuList gives each tile its own CommonListFragment, with an "index" argument
 * running from 0 to 9, then pads the list with blank items. onKeyDown takes over the back key and
 * asks for confirmation before ending the process.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.torreren.base.activity.BaseActivity;
import com.sdwlt.torreren.R;

import java.util.ArrayList;

public class IndexPageFragment extends BaseFragment {

	private ViewGroup			root;
	/**
	 * Set in onAttach and used for every header and navigation call, so it is only valid once the
	 * fragment is attached.
	 */
	private BaseActivity		mActivity;
	private GridView			functionMenuContainer;

	@Override
	public void onAttach(Activity activity) {
		// The cast throws ClassCastException if the host activity is not a BaseActivity; the field
		// is assigned before the super call.
		mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across view recreation; when it is reused, it is detached from
		// its previous parent so it can be returned again, which also clears any other children of
		// that parent.
		if (root == null) {
			root = (ViewGroup) inflater.inflate(R.layout.index_page, container, false);
			// Runs only on first inflation; refreshUI below repeats the same header setup plus
			// showHeader on every pass.
			initUI();
		} else if (root.getParent() != null) {
			((ViewGroup) root.getParent()).removeAllViews();
		}
		// Runs on every onCreateView, so each pass builds a new adapter and new fragment instances
		// for all tiles.
		loadFunctionMenu();
		refreshUI();
		return root;
	}

	private void initUI() {
		mActivity.showMenu(true);
		mActivity.setHideLogo(true);
		mActivity.setTittle("分类");
		mActivity.getTittleRight().setVisibility(View.GONE);
		mActivity.setHideBackButton(true);
	}

	private void loadFunctionMenu() {
		functionMenuContainer = (GridView) root.findViewById(R.id.index_function_menu_container);
		FunctionMenuAdapter adapter = new FunctionMenuAdapter(mActivity);
		adapter.setMenuList(getMenuList());
		functionMenuContainer.setAdapter(adapter);
		functionMenuContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the adapter back from the grid instead of capturing the local one, then
				// casts the clicked entry to a menu item.
				FunctionMenuAdapter adp = (FunctionMenuAdapter) functionMenuContainer.getAdapter();
				FunctionMenuAdapter.MenuItem item = (FunctionMenuAdapter.MenuItem) adp.getItem(position);
				// The padding items added by getMenuList never get a label set, and this check
				// makes taps on unlabeled items do nothing.
				if (item.getLabel() != null) {
					if (item.getIntent() != null) {
						// 启动一个Intent
						startActivity(item.getIntent());
					} else {
						mActivity.setmCurrentSelectedMenuId(-256356336);
						// The fragment is the instance created in getMenuList for this adapter, so
						// repeated taps on the same tile pass the same object.
						mActivity.loadFragment(item.getFragment(), true);
					}
				}

			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stays false for every key except back, so other keys are left for the caller to handle.
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			new AlertDialog.Builder(mActivity).setTitle("提示").setMessage((String) getResources().getText(R.string.exit_tip))
			// 确定
					.setPositiveButton("确认退出", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Confirming closes the dialog and then terminates the process.
							dialog.dismiss();
							System.exit(0);
							android.os.Process.killProcess(android.os.Process.myPid());
							mActivity.finish();

						}
					}).setNegativeButton("继续观看", new DialogInterface.OnClickListener() {
						// 取消
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancelling only closes the dialog; the back press has already been
							// reported as handled.
							dialog.dismiss();
						}
					}).show();
			// Returned as soon as the dialog is shown, before the user picks a button.
			result = true;
		}
		return result;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Public and called from onCreateView on each pass, so the header is set again whenever this
	 * fragment's view is shown.
	 */
	public void refreshUI() {
		mActivity.showMenu(true);
		mActivity.setHideLogo(true);
		mActivity.setTittle("分类");
		mActivity.showHeader(true);
		mActivity.getTittleRight().setVisibility(View.GONE);
		mActivity.setHideBackButton(true);
	}

	/**
	 * Every real tile pairs an icon, a label and a CommonListFragment whose "index" argument gives
	 * its position, from 0 for the first tile to 9 for the last.
	 */
	private ArrayList<FunctionMenuAdapter.MenuItem> getMenuList() {
		ArrayList<FunctionMenuAdapter.MenuItem> list = new ArrayList<FunctionMenuAdapter.MenuItem>();

		// 电视直播
		FunctionMenuAdapter.MenuItem tvLive = new FunctionMenuAdapter.MenuItem();
		tvLive.setIconId(R.drawable.onlinetv);
		tvLive.setLabel("电视直播");
		Bundle liveVideoArg = new Bundle();
		liveVideoArg.putInt("index", 0);
		CommonListFragment liveVideoFragment = new CommonListFragment();
		liveVideoFragment.setArguments(liveVideoArg);
		tvLive.setFragment(liveVideoFragment);
		list.add(tvLive);

		// 电视点播
		FunctionMenuAdapter.MenuItem tvDemand = new FunctionMenuAdapter.MenuItem();
		tvDemand.setIconId(R.drawable.pointtv);
		tvDemand.setLabel("电视点播");
		Bundle videoArg = new Bundle();
		videoArg.putInt("index", 1);
		CommonListFragment videoFragment = new CommonListFragment();
		videoFragment.setArguments(videoArg);
		tvDemand.setFragment(videoFragment);
		list.add(tvDemand);

		// 网络视频
		FunctionMenuAdapter.MenuItem netVideo = new FunctionMenuAdapter.MenuItem();
		netVideo.setIconId(R.drawable.network_video);
		netVideo.setLabel("网络视频");
		Bundle netVideoArg = new Bundle();
		netVideoArg.putInt("index", 2);
		CommonListFragment netVideoFragment = new CommonListFragment();
		netVideoFragment.setArguments(netVideoArg);
		netVideo.setFragment(netVideoFragment);
		list.add(netVideo);

		// 微博速递
		FunctionMenuAdapter.MenuItem mircBolg = new FunctionMenuAdapter.MenuItem();
		mircBolg.setIconId(R.drawable.mircbolg);
		mircBolg.setLabel("微博速递");
		Bundle mircArg = new Bundle();
		mircArg.putInt("index", 3);
		CommonListFragment mircFragment = new CommonListFragment();
		mircFragment.setArguments(mircArg);
		mircBolg.setFragment(mircFragment);
		list.add(mircBolg);

		// 音乐
		FunctionMenuAdapter.MenuItem music = new FunctionMenuAdapter.MenuItem();
		music.setIconId(R.drawable.indexmusic);
		music.setLabel("音乐");
		Bundle musicArg = new Bundle();
		musicArg.putInt("index", 4);
		CommonListFragment musicFragment = new CommonListFragment();
		musicFragment.setArguments(musicArg);
		music.setFragment(musicFragment);
		list.add(music);

		// 广播直播
		FunctionMenuAdapter.MenuItem audioLive = new FunctionMenuAdapter.MenuItem();
		audioLive.setIconId(R.drawable.onlineredio);
		audioLive.setLabel("广播直播");
		Bundle audioLiveArg = new Bundle();
		audioLiveArg.putInt("index", 5);
		CommonListFragment audioLiveFragment = new CommonListFragment();
		audioLiveFragment.setArguments(audioLiveArg);
		audioLive.setFragment(audioLiveFragment);
		list.add(audioLive);

		// 广播点播
		FunctionMenuAdapter.MenuItem audioDemand = new FunctionMenuAdapter.MenuItem();
		audioDemand.setIconId(R.drawable.pointredio);
		audioDemand.setLabel("广播点播");
		Bundle audioDemandArg = new Bundle();
		audioDemandArg.putInt("index", 6);
		CommonListFragment audioDemandFragment = new CommonListFragment();
		audioDemandFragment.setArguments(audioDemandArg);
		audioDemand.setFragment(audioDemandFragment);
		list.add(audioDemand);

		// 阅读
		FunctionMenuAdapter.MenuItem read = new FunctionMenuAdapter.MenuItem();
		read.setIconId(R.drawable.read);
		read.setLabel("阅读");
		Bundle readArg = new Bundle();
		readArg.putInt("index", 7);
		CommonListFragment readFragment = new CommonListFragment();
		readFragment.setArguments(readArg);
		read.setFragment(readFragment);
		list.add(read);

		// 精彩专题
		FunctionMenuAdapter.MenuItem topic = new FunctionMenuAdapter.MenuItem();
		topic.setIconId(R.drawable.topic);
		topic.setLabel("精彩专题");
		Bundle subjectArg = new Bundle();
		subjectArg.putInt("index", 8);
		CommonListFragment subjectFragment = new CommonListFragment();
		subjectFragment.setArguments(subjectArg);
		topic.setFragment(subjectFragment);
		list.add(topic);

		// 常用网站
		FunctionMenuAdapter.MenuItem website = new FunctionMenuAdapter.MenuItem();
		website.setIconId(R.drawable.website);
		website.setLabel("常用网站");
		Bundle moreArg = new Bundle();
		// Only the last tile passes extra arguments: a relative page path and a backToPage flag,
		// alongside its index.
		moreArg.putString("urlString", "site/home.html");
		moreArg.putBoolean("backToPage", true);
		moreArg.putInt("index", 9);
		CommonListFragment moreFragment = new CommonListFragment();
		moreFragment.setArguments(moreArg);
		website.setFragment(moreFragment);
		list.add(website);
		// 用空项补满最后一行
		while (list.size() % 3 != 0) {
			list.add(new FunctionMenuAdapter.MenuItem());
		}
		return list;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

}
