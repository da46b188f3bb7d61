/*
 * Builds the "more" page: the layout is inflated once and its root is reused across view
 * recreations, each menu row opens a web page, the recommended-apps page or a
 * confirm-to-clear-cache dialog, and a label shows the current cache size. The header and the size
 * label are refreshed both when the view is created and on every resume. Clearing deletes the
 * cache folder's top-level files and then recounts. Back key presses are consumed to ask whether
 * to quit, and the most recently created instance is exposed through a static getter.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.torreren.base.activity.BaseActivity;
import com.torreren.utils.DebugLog;
import com.torreren.utils.GetCache;
import com.sdwlt.torreren.R;

import java.io.File;

public class MoreHomeFragment extends BaseFragment {
	/**
	 * Host activity, cast in onAttach, so the host must be a BaseActivity; every header,
	 * navigation and cache call goes through it.
	 */
	private BaseActivity mActivity;
	/**
	 * Inflated on the first onCreateView and kept, so listeners are bound only once per fragment
	 * instance.
	 */
	private ViewGroup root;
	private TextView cachesize;
	/**
	 * Assigned on each onCreateView, so it holds the fragment whose view was created last.
	 */
	private static MoreHomeFragment inStance;
	@Override
	public void onAttach(Activity activity) {
		mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A reused root is still attached to the previous container, so that parent's children are
		// removed; without this, returning it again would fail because a view can have only one
		// parent.
		if (root == null) {
			root = (ViewGroup) inflater.inflate(R.layout.bt_five_page, container, false);
			bindListener();
			refreshUI();
		} else {
			((ViewGroup) root.getParent()).removeAllViews();
		}
		inStance = this;
		return root;
	}
	@Override
	public void onResume() {
		super.onResume();
		refreshUI();
	}
	/**
	 * 初始化头部标题
	 */
	private void refreshUI() {
		// 头部标题显示
		mActivity.showHeader(true);
		// Runs on every resume because this header belongs to the activity, and other fragments
		// (such as the music detail page, which hides the menu) change it.
		mActivity.getTitleWidget().setText("更多");
		mActivity.getHeadRightText().setVisibility(View.GONE);
		mActivity.getTittleRight().setVisibility(View.GONE);
		mActivity.setHideBackButton(true);
		mActivity.setHideLogo(true);
		mActivity.showMenu(true);
		initUI();
	}

	private void initUI() {
		// The label is looked up before count uses it; the dialog's recount relies on refreshUI
		// having run once during view creation.
		cachesize= (TextView) root.findViewById(R.id.cachesize);
		count();
	}
	/**
	 * 缓存大小计算
	 */
	private void count(){
		// Measures the external cache directory when one exists, otherwise the internal one, which
		// is the same choice deleteCache makes, so the shown size matches what gets deleted.
		File[] imageFiles;
		if (mActivity.getExternalCacheDir() != null) {
			imageFiles = (new File(mActivity.getExternalCacheDir()
					.toString())).listFiles();
		} else {
			imageFiles = (new File(mActivity.getCacheDir().toString()))
					.listFiles();
		}
		long allcount = 0;
		// Sums the lengths of top-level entries only, with no recursion; for example, files of
		// 1024 and 2048 bytes give 3072, which formatFileSize turns into display text.
		for (int i = 0; i < imageFiles.length; i++) {
			allcount += imageFiles[i].length();
		}
		cachesize.setText(GetCache.formatFileSize(allcount));
	}

	private void bindListener() {
		// Each web row opens a CommonWebFragment with a relative page path and backToPage set,
		// loaded through the activity with true as the second argument.
		root.findViewById(R.id.more_help).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle moreArg = new Bundle();
				moreArg.putString("urlString", "more/help.html");
				moreArg.putBoolean("backToPage", true);
				CommonWebFragment moreFragment = new CommonWebFragment();
				moreFragment.setArguments(moreArg);
				mActivity.loadFragment(moreFragment, true);
			}
		});
		root.findViewById(R.id.more_fanKui).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle moreArg = new Bundle();
				moreArg.putString("urlString", "more/back.html");
				moreArg.putBoolean("backToPage", true);
				CommonWebFragment moreFragment = new CommonWebFragment();
				moreFragment.setArguments(moreArg);
				mActivity.loadFragment(moreFragment, true);
			}
		});
		root.findViewById(R.id.more_gongGao).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle moreArg = new Bundle();
				moreArg.putString("urlString", "more/announcement.html");
				moreArg.putBoolean("backToPage", true);
				CommonWebFragment moreFragment = new CommonWebFragment();
				moreFragment.setArguments(moreArg);
				mActivity.loadFragment(moreFragment, true);
			}
		});
		root.findViewById(R.id.more_aboutUs).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle moreArg = new Bundle();
				moreArg.putString("urlString", "more/about.html");
				moreArg.putBoolean("backToPage", true);
				CommonWebFragment moreFragment = new CommonWebFragment();
				moreFragment.setArguments(moreArg);
				mActivity.loadFragment(moreFragment, true);
			}
		});
		root.findViewById(R.id.more_cywz).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle moreArg = new Bundle();
				moreArg.putString("urlString", "site/home.html");
				moreArg.putBoolean("backToPage", true);
				CommonWebFragment moreFragment = new CommonWebFragment();
				moreFragment.setArguments(moreArg);
				mActivity.loadFragment(moreFragment, true);
			}
		});
		root.findViewById(R.id.more_qchc).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletion happens only after confirmation; on "yes" the files are removed first,
				// and then count refreshes the label.
				new AlertDialog.Builder(mActivity).setTitle("清除缓存")
				.setMessage("您确定清除缓存吗？")
				.setPositiveButton("是",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								deleteCache();
								count();
							}
						})
						.setNegativeButton("否",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								})
								.show();
			}
		});
		root.findViewById(R.id.more_yytj).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.loadFragment(new RecomAppsFragment(), true);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true and shows an exit prompt; any other key returns false
		// so the caller can handle it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(mActivity).setTitle("提示")
					.setMessage((String) getResources().getText(R.string.exit_tip))
					.setPositiveButton("确认退出", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Confirming ends the whole process rather than only leaving this
							// page.
							dialog.dismiss();
							System.exit(0);
							android.os.Process.killProcess(android.os.Process
									.myPid());
							mActivity.finish();
						}
					}).setNegativeButton("继续观看", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
			return true;
		}
		return false;
	}
	
	/**
	 * 删除缓存
	 */
	private void deleteCache(){
		try {
			// Clears the default-activity choices recorded for the app's package before the files
			// are removed; any exception in this block is only logged.
			mActivity.getPackageManager().clearPackagePreferredActivities("com.sdwlt.torreren");
			// 获取缓存文件夹
			File[] imageFiles;
			if (mActivity.getExternalCacheDir() != null) {
				imageFiles = (new File(mActivity.getExternalCacheDir()
						.toString())).listFiles();
			} else {
				imageFiles = (new File(mActivity.getCacheDir().toString()))
						.listFiles();
			}
			// File.delete returns false instead of throwing when it can't delete, for example on a
			// non-empty directory, and that result is ignored.
			for (File f : imageFiles) {
				f.delete();
			}
		} catch (Exception e) {
			DebugLog.printDebug(TAG, "清除缓存异常"+e.getMessage());
		}
		// The toast sits outside the try block, so it also shows after a logged exception.
		Toast.makeText(mActivity, "缓存数据清除成功", Toast.LENGTH_LONG).show();
	}
	/**
	 * Returns null until some instance has created its view.
	 */
	public static MoreHomeFragment getInStance(){
		return inStance;
	}
}
