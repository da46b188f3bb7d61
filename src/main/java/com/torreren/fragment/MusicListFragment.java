/*
 * Shows a pull-to-refresh grid of music categories, loaded page by page through a SQLite-backed
 * cache helper, and opens a MusicDetailFragment for the tapped entry. onCreateView inflates the
 * layout once and builds the cache helper. initUI then wires the grid, adapter and listeners,
 * while the first load is posted 100 ms later. Every load goes through doNormalLoadData with mode
 * 0 (first page), 1 (pull-down, replace) or 2 (pull-up, append), and its success callback updates
 * mcDataList, the adapter and the refresh state. firstLoad starts true, is cleared after the first
 * successful load, and picks the last argument passed to loadData.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.torreren.adapter.MC_FP_Adapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.netutils.SqliteBufferUtil;
import com.torreren.pojos.ProgramType;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.DebugLog;
import com.sdwlt.torreren.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class MusicListFragment extends BaseFragment{
	/**
	 * Kept across onCreateView calls so the inflated view and its loaded list survive the
	 * fragment's view being recreated.
	 */
	private ViewGroup root;
	public static final String KEY_MUSIC_TYPE_ID = "musicTypeId";
	public static final String KEY_COLECTION_NAME = "musicTypeName";
	public static final int FIRST_LOAD_COUNT = 20;
	public static final int FETCH_MORE_COUNT = 10;
	private GridView mcGridV;
	/**
	 * Grid positions index straight into this list in the click listener, so it must stay the same
	 * list the adapter shows.
	 */
	private LinkedList<ProgramType> mcDataList;
	private PullToRefreshGridView mcGridVCon;
	private MC_FP_Adapter mcfpAdapter;
	//缓存处理类
	private SqliteBufferUtil<ProgramType> sqliteUtil;
	//自定义activity对象
	private BaseActivity mActivity;
	/**
	 * True until the first successful load; loadData receives its negation as its last argument.
	 */
	private boolean firstLoad;
	@Override
	public void onAttach(Activity activity) {
		// The cast requires the hosting activity to be a BaseActivity, otherwise a
		// ClassCastException is thrown here.
		mActivity = (BaseActivity)activity;
		super.onAttach(activity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On later calls the cached root is detached from its old parent instead of being inflated
		// again, so the data already loaded is kept.
		if (root == null) {
			root = (ViewGroup)inflater.inflate(R.layout.mc_fp, container, false);
			sqliteUtil = new SqliteBufferUtil<ProgramType>(mActivity);
			mActivity.showLoadingDialog(true);
			 // The load is posted 100 ms later, and initUI below runs first in this same call, so
			 // mcGridVCon and mcDataList exist before doNormalLoadData uses them.
			 new Handler().postDelayed(new Runnable() {
               	@Override
               	public void run() {
               		//发送异步数据加载第一页
               		doNormalLoadData(0);
               	}
			 }, 100);
			initUI();
		} else {
			((ViewGroup) root.getParent()).removeAllViews();
		}
		return root;
	}
	private void initUI(){
		firstLoad = true;
		mcGridVCon = (PullToRefreshGridView) root.findViewById(R.id.music_fp_gl);
		Date d=new Date();
		// The locale string is only a fallback if the yyyy-MM-dd HH:mm:ss formatting below throws.
		String str = new Date().toLocaleString();
		try{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			str = sdf.format(d);
		}catch(Exception e){
		}
		mcGridVCon.setLastUpdatedLabel("最近更新:" + str);
		mcGridV = mcGridVCon.getRefreshableView();
		// A colour-0 (transparent) selector so tapping a cell draws no highlight.
		mcGridV.setSelector(new ColorDrawable(0));
		mcDataList = new LinkedList<ProgramType>();
		mcfpAdapter = new MC_FP_Adapter(mActivity, mcDataList);
		mcGridV.setAdapter(mcfpAdapter);
		// OnRefreshListener2 gives separate pull-down and pull-up callbacks, mapped to modes 1 and
		// 2.
		mcGridVCon.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				new Handler().postDelayed(new Runnable() {
	                   	@Override
	                   	public void run() {
	                   		//发送异步数据加载第一页替换
	                   		doNormalLoadData(1);
	                   	}
					 }, 100);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				new Handler().postDelayed(new Runnable() {
	                   	@Override
	                   	public void run() {
	                   		//发送异步数据加载更多
	                   		doNormalLoadData(2);
	                   	}
					 }, 100);
			}
		});
		mcGridV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				ProgramType item = mcDataList.get(position);
				String name = item.getItemsName();
				Bundle bundle = new Bundle();
				// The id is stored as a string, e.g. id 7 becomes "7".
				bundle.putString(KEY_MUSIC_TYPE_ID,""+ item.getProgramTypeId());
				bundle.putString(KEY_COLECTION_NAME, name);
				MusicDetailFragment audioDetailFragment = new MusicDetailFragment();
				audioDetailFragment.setArguments(bundle);
				mActivity.loadFragment(audioDetailFragment,true);
			}
		});
	}
	/**
	 * 加载音乐列表数据。
	 * @param mode：触发源，分为三种：
	 * 						0：第一次初始化时触发
	 * 						1：下拉刷新时触发
	 * 						2：上拉获取更多数据时触发
	 */
	private void doNormalLoadData(final int mode) {
		try {
			Date d=new Date();
			String str = new Date().toLocaleString();
			try{
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				str = sdf.format(d);
			}catch(Exception e){
			}
			mcGridVCon.setLastUpdatedLabel("最近更新:" + str);
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("cls","ProgramType_musicList02");
			param.put("parentCode", "music");
			// Every mode requests 20 items; the modes differ only in beginNum and whether
			// totalCount is sent.
			param.put("step", "20");
			switch (mode) {
			case 0:
			//第一次加载的url参数
				param.put("totalCount", 0);
				param.put("beginNum", 0);
				break;
			case 1:
				//下拉刷新的url参数
				param.put("totalCount", 0);
				param.put("beginNum", 0);
				break;
			case 2:
				//加载更多的url参数
				param.put("beginNum",mcDataList == null ? 0 : mcDataList.size());
				break;
			}
			// The same names serve as ProgramType attributes and as MusicTable columns.
			String[] attrStrings = new String[]{"programTypeId","itemsName","flagImg","playTime"
					};
			String[] columns=attrStrings;
			sqliteUtil.loadData(param, ProgramType.class, attrStrings, "MusicTable", columns, null, null, 
					new DataLoadAsyncTask.OnDataLoadedSuccessListener<ProgramType>() {
						@Override
						public void onDataLoadedSuccess(ResultSetsUtils<ProgramType> result) {
							// Only result code 100 changes the list; any other code just hides the
							// dialog and ends the refresh animation.
							if (result.getResult() == 100) {
								mActivity.showLoadingDialog(false);
								switch (mode) {
								case 0:
								for(ProgramType programType:result.getResultSet()){
								programType.setMark("liveAudio");
								mcDataList.add(programType);
								}
									break;
								case 1:
									// Pull-down builds a new list so stale items are dropped; the
									// adapter gets the new reference through setLaDataList below,
									// and the click listener reads the field, so both see it.
									mcDataList = new LinkedList<ProgramType>();
									for (ProgramType programType : result.getResultSet()) {
										programType.setMark("liveAudio");
										mcDataList.add(programType);
									}
									break;
								case 2:
									for (ProgramType programType : result.getResultSet()) {
										programType.setMark("liveAudio");
										mcDataList.add(programType);
									}
									break;
								}
								// Footer state changes once everything is loaded or a page comes
								// back short, e.g. a page of 6 items is fewer than
								// FETCH_MORE_COUNT (10).
								if (mcDataList.size() == result.getTotalCount() || result.getResultSet().size() < FETCH_MORE_COUNT) {
									mcGridVCon.setBanFooter(false);
								}
								mcfpAdapter.setLaDataList(mcDataList);
								mcfpAdapter.notifyDataSetChanged();
								mcGridVCon.onRefreshComplete();
								firstLoad = false;
							} else {
								mActivity.showLoadingDialog(false);
								mcGridVCon.onRefreshComplete();
							}
						}
			}, firstLoad ? false : true);
		} catch (Exception e) {
			DebugLog.printError(TAG, "加载音乐列表异常。" + e.toString() + "," + e.getMessage());
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	/**
	 * Refreshes the adapter and ends any refresh animation with the current list, without any
	 * network load.
	 */
	public void reInit() {
		if (mcDataList != null && mcDataList.size() >= 0) {
			mcfpAdapter.notifyDataSetChanged();
			mcGridVCon.onRefreshComplete();
			firstLoad = false;
		}
	}
}
