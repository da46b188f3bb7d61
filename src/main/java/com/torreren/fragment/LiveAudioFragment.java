/*
 * Shows live audio programs in a pull-to-refresh grid, loaded through SqliteBufferUtil in three
 * modes: 0 for the first load, 1 for pull-down and 2 for pull-up. Mode 1 replaces the list and
 * mode 2 appends the next page after the items already held. Every successful result is stamped
 * "liveAudio", handed to the adapter, and ends the refresh animation. Tapping a cell opens
 * LiveAudioDetailFragment with that program's id.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.torreren.adapter.LA_FP_Adapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.netutils.SqliteBufferUtil;
import com.torreren.pojos.LiveTvVideoItem;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.DebugLog;
import com.sdwlt.torreren.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class LiveAudioFragment extends BaseFragment {
	public static final int FIRST_LOAD_COUNT = 20;
	/**
	 * Sent as "step" in every mode; a returned page shorter than this is treated as the last one.
	 */
	public static final int FETCH_MORE_COUNT = 20;

	private ViewGroup root;

	private PullToRefreshGridView laGridVCon;
	private GridView laGridV;
	private BaseActivity mActivity;
	private LA_FP_Adapter lafpAdapter;

	private SqliteBufferUtil<LiveTvVideoItem> sqliteUtil;
	/**
	 * Set true in initUI and cleared after the first successful load or by reInit; read when
	 * building the final loadData argument.
	 */
	private boolean firstLoad;

	/**
	 * Mode 1 swaps this reference for a new list, so the adapter must be given the current list
	 * before each redraw.
	 */
	private LinkedList<LiveTvVideoItem> laDataList;

	@Override
	public void onAttach(Activity activity) {
		// Stored before super.onAttach; attaching to an activity that is not a BaseActivity throws
		// ClassCastException here.
		this.mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and cached; on later calls it is detached from its old parent
		// so the same view can be returned again, and no reload happens.
		if (root == null) {
			root = (ViewGroup) inflater.inflate(R.layout.la_fp, container,
					false);
			sqliteUtil = new SqliteBufferUtil<LiveTvVideoItem>(mActivity);
			mActivity.showLoadingDialog(true);
			// The first load runs 100 ms later, after initUI below has set laGridVCon and
			// laDataList, which doNormalLoadData needs.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					doNormalLoadData(0);
				}
			}, 100);
			initUI();
		} else {
			ViewGroup parent = (ViewGroup) root.getParent();
			parent.removeAllViews();
		}
		return root;
	}

	/**
	 * 初始化界面
	 */
	private void initUI() {
		firstLoad = true;
		laGridVCon = (PullToRefreshGridView) root.findViewById(R.id.la_fp_gl);
		// 下拉刷新 ，上次更新时间
		Date date = new Date();
		// Fallback text in case the formatting below throws.
		String datestr = new Date().toLocaleString();
		try {
			// 转化成日期字符串
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			datestr = df.format(date);
		} catch (Exception e) {
		}
		laGridVCon.setLastUpdatedLabel("最近更新:" + datestr);
		laGridV = laGridVCon.getRefreshableView();
		// A transparent selector hides the grid's press highlight.
		laGridV.setSelector(new ColorDrawable(0));
		laDataList = new LinkedList<LiveTvVideoItem>();
		// The adapter starts on the same list instance that the load callbacks fill.
		lafpAdapter = new LA_FP_Adapter(mActivity, laDataList);

		laGridV.setAdapter(lafpAdapter);

		laGridVCon
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						new Handler().postDelayed(new Runnable() {
							public void run() {
								doNormalLoadData(1);
							}
						}, 100);
					}
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						new Handler().postDelayed(new Runnable() {
							public void run() {
								doNormalLoadData(2);
							}
						}, 100);
					}
				});

		laGridV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is used directly as an index into laDataList, which is the order
				// the adapter shows.
				LiveTvVideoItem liveAudio = laDataList.get(position);
				Bundle arguments = new Bundle();
				arguments.putString("liveAudio", "" + liveAudio.getLiveVideoId());
				LiveAudioDetailFragment audioDetailFragment = new LiveAudioDetailFragment();
				audioDetailFragment.setArguments(arguments);
				mActivity.loadFragment(audioDetailFragment, true);
			}
		});
	}

	/**
	 * 普通加载数据：0 首次加载，1 下拉刷新，2 上拉加载
	 */
	private void doNormalLoadData(final int mode) {
		// 下拉刷新 ，上次更新时间
		Date date = new Date();
		String datestr = new Date().toLocaleString();
		try {
			// 转化成日期字符串
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			datestr = df.format(date);
		} catch (Exception e) {
		}
		// The label shows when this load started, not when it finished.
		laGridVCon.setLastUpdatedLabel("最近更新:" + datestr);
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("cls", "LiveVideo_list");
			params.put("programType", "liveAudio");
			// Modes 0 and 1 request from offset 0; mode 2 uses the current size as the offset, so
			// with 40 items held the next page starts at 40.
			switch (mode) {
			case 0:
				params.put("totalCount", 0);
				params.put("beginNum", 0);
				break;
			case 1:
				params.put("totalCount", 0);
				params.put("beginNum", 0);
				break;
			case 2:
				params.put("beginNum", laDataList == null ? 0 : laDataList.size());
				break;
			default:
				break;
			}

			params.put("step", FETCH_MORE_COUNT);
			// 必须指定属性中包含常用向datatable插入的列名 包括主键
			String[] columns = { "liveVideoId", "flagImg", "programName",
					"nowBroadcast", "nextBroadcast", "showBroadcast", "rtsp",
					"mark" };
			// The same column array serves as both the attribute list and the cache columns, with
			// ("mark", "liveAudio") passed as a key/value pair.
			sqliteUtil.loadData(params, LiveTvVideoItem.class, columns,
					"OnlineAVTable", columns, new String[] { "mark" },
					new String[] { "liveAudio" },
					new DataLoadAsyncTask.OnDataLoadedSuccessListener<LiveTvVideoItem>() {
						@Override
						public void onDataLoadedSuccess(
								ResultSetsUtils<LiveTvVideoItem> resultSets) {
							// 100 is the success code; any other result only hides the dialog and
							// ends the refresh, leaving the list as it was.
							if (resultSets.getResult() == 100) {
								mActivity.showLoadingDialog(false);
								switch (mode) {
								case 0: // 首次加载
									for (LiveTvVideoItem lavideo : resultSets
											.getResultSet()) {
										lavideo.setMark("liveAudio");
										laDataList.add(lavideo);
									}
									break;
								case 1: // 下拉刷新
									// Pull-down discards every item held before.
									laDataList = new LinkedList<LiveTvVideoItem>();
									for (LiveTvVideoItem lavideo : resultSets
											.getResultSet()) {
										lavideo.setMark("liveAudio");
										laDataList.add(lavideo);
									}
									break;
								case 2: // 上拉刷新
									for (LiveTvVideoItem lavideo : resultSets
											.getResultSet()) {
										lavideo.setMark("liveAudio");
										laDataList.add(lavideo);
									}
									break;
								default:
									break;
								}
								// 取消上拉加载
								if (laDataList.size() == resultSets
										.getTotalCount()
										|| resultSets.getResultSet().size() < FETCH_MORE_COUNT) {
									// Reached when the list matches the server total or the page
									// came back short, for example 12 items against a step of 20.
									laGridVCon.setBanFooter(false);
								}
								// Needed before notifying, because mode 1 created a new list
								// object.
								lafpAdapter.setLaDataList(laDataList);
								lafpAdapter.notifyDataSetChanged();
								laGridVCon.onRefreshComplete();
								firstLoad = false;
							} else {
								mActivity.showLoadingDialog(false);
								laGridVCon.onRefreshComplete();
							}

						}
					}, firstLoad ? false : true);
		} catch (Exception e) {
			// Request setup failures are only logged; nothing is rethrown and the dialog is not
			// touched.
			DebugLog.printError(TAG, "加载广播直播列表异常。"+e.toString()+","+e.getMessage());
		}
	}
	
	/**
	 * 刷新已有列表的显示
	 */
	public void reInit(){
		// This check holds whenever the list is non-null, so reInit redraws the held items without
		// fetching.
		if(laDataList!=null && laDataList.size()>=0){
				lafpAdapter.notifyDataSetChanged();
				laGridVCon.onRefreshComplete();
				firstLoad = false;
		}
	}
}
