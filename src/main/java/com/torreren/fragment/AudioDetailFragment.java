/*
 * Shows one audio item with a player and a related list. After a short delay it binds the views
 * and requests the item for audioId from the server. It hands the item to the player, then loads
 * the related list. When isMounth is "1", it first loads a row of periods, shows them in a
 * horizontal grid, and loads the items of the chosen period; otherwise it loads the list straight
 * by sonType. Each loaded list is merged into playList, and audioId marks the current item for
 * highlighting, click handling and what plays next. Playback pauses, resumes and releases with the
 * fragment lifecycle.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.WrapperListAdapter;

import com.torreren.adapter.AudioDetailMounthAdapter;
import com.torreren.adapter.AudioDetailRelAdapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.netutils.SqliteBufferUtil;
import com.torreren.pojos.Audio;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.ToaskShow;
import com.torreren.views.GrapeGridView;
import com.torreren.views.MusicVLCPlayerView;
import com.torreren.views.PullToRefreshListView;
import com.sdwlt.torreren.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioDetailFragment extends BaseFragment {
	private BaseActivity  mActivity;
	private ViewGroup root;
	private MusicVLCPlayerView mPlayerView;
	private PullToRefreshListView relPullListView;
	private HorizontalScrollView mScrollView;
	private GrapeGridView mounthGridView;
	private AudioDetailMounthAdapter mounthAdapter;
	private int audioId=-1;
	private String isMounth="0";
	private int programTypeId;
	private String imgUrl="";
	public static final int FIRST_LOAD_COUNT=20;
	private SqliteBufferUtil<Audio> sqliteUtil;
	private List<Audio> playList;
	/**
	 * Handles the Audio_view response. The loading dialog is hidden first, whatever the outcome.
	 */
	private DataLoadAsyncTask.OnDataLoadedSuccessListener<Audio> audioViewLoadedInit = new DataLoadAsyncTask.OnDataLoadedSuccessListener<Audio>() {

		@Override
		public void onDataLoadedSuccess(ResultSetsUtils<Audio> result) {
			mActivity.showLoadingDialog(false,relPullListView);
			// The result code 100 counts as success, and isAlive stops the views from being
			// touched once the fragment is gone.
			if(result.getResult()==100&&isAlive)
			{
				List<Audio> resultList=result.getResultSet();
				// Only a result of exactly one item is used; zero or several items leave the
				// player empty and load no list.
				if(resultList.size()==1)
				{
					Audio audio=result.getResultSet().get(0);
					audio.setContentType("audio");
					// isMounth picks the list branch in setProgramListValue, and programTypeId
					// becomes the sonType filter for every list query.
					isMounth=audio.getIsMounth();
					mActivity.setTittle(haveTitle(audio.getSonTypeString()));
					programTypeId=audio.getSonType();
					mPlayerView.setData(audio,new MusicVLCPlayerView.AfterAudioCompletListener(){

						@Override
						public void onAfterAudioCompletListener(Audio audio) {
							AudioDetailFragment.this.afterPlayComplet(audio);
						}
						
					});
					// The image is kept because the list queries don't request audioImg, so a
					// clicked list item borrows this one.
					imgUrl=audio.getAudioImg();
					setProgramListValue();
				}
			}
		}
    };

	@Override
	public void onAttach(Activity activity) {
		// The host must be a BaseActivity, or this cast throws.
		mActivity=(BaseActivity)activity;
		super.onAttach(activity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// root is cached, so the layout is inflated and the data loaded only once per fragment
		// instance. On later calls the cached root is taken off its old container, because a view
		// that still has a parent can't be attached again.
		if(root==null){
			root = (ViewGroup) inflater.inflate(R.layout.audio_detail, container,false);
			sqliteUtil=new SqliteBufferUtil<Audio>(mActivity);
			// initUI must run before loadAudioView, since the load callback uses mPlayerView and
			// relPullListView.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					initUI();
					mActivity.showLoadingDialog(true, relPullListView);
					loadAudioView(audioViewLoadedInit);
				}
			}, 100);
		}else{
			ViewGroup parent=(ViewGroup) root.getParent();
			parent.removeAllViews();
		}
		// The title bar is reset on every call, including when the cached root is returned.
		refreshUI();
		return root;
	}
	private void initUI(){
		mActivity.showMenu(false);
		// A missing programId becomes 0, and a non-numeric one makes parseInt throw.
		if(getArguments().getString("programId")==null){
			audioId=0;
		}else{
			audioId=Integer.parseInt(getArguments().getString("programId"));
		}
		mPlayerView=(MusicVLCPlayerView)root.findViewById(R.id.audio_detail_player_view);
		relPullListView=(PullToRefreshListView)root.findViewById(R.id.audio_relative_pullList);
		mScrollView=(HorizontalScrollView)root.findViewById(R.id.audio_mScrollView);
		mounthGridView=(GrapeGridView)root.findViewById(R.id.audio_mGridView);
		mounthGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mScrollView.setHorizontalScrollBarEnabled(false);

	}
	public void refreshUI(){
		mActivity.showMenu(false);
		mActivity.setHideLogo(true);
		mActivity.getTittleRight().setVisibility(View.GONE);
	
	}
	private void loadAudioView(DataLoadAsyncTask.OnDataLoadedSuccessListener<Audio> audioViewLoaded){
		HashMap<String ,Object> m=new HashMap<String, Object>();
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("cls", "Audio_view");
		param.put("audioId", audioId);
		// These names are the fields copied from the response into each Audio.
		String[] attrStrings = {"audioId","audioName","audioImg","audioUrl","isMounth","customerCollectionId","sonType","sonTypeString"};
		DataLoadAsyncTask<Audio> task = new DataLoadAsyncTask<Audio>(mActivity, param, Audio.class, attrStrings, audioViewLoaded);
		task.setPageType("audio");
		task.execute();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	@Override
	public void onDestroy() {
		// Exceptions from release are swallowed so that destruction always reaches
		// super.onDestroy.
		if(mPlayerView!=null){
			try{
				Log.i(TAG, "销毁播放器");
				mPlayerView.release();
			}catch(Exception e){
				
			}
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		if(mPlayerView!=null){
			try{
				// The pause is skipped until the static mLibVLC exists.
				if(MusicVLCPlayerView.mLibVLC!=null){
					Log.i(TAG, "暂停播放");
					mPlayerView.pause();
				}
			}catch(Exception e){
				
			}
		}
		super.onPause();
	}
	@Override
	public void onResume() {
		if(mPlayerView!=null){
			try{
				// play() runs whenever mLibVLC exists, whether or not playback was running before
				// the pause.
				if(MusicVLCPlayerView.mLibVLC!=null){
					mPlayerView.play();
				}
			}catch(Exception e){
				
			}
		}
		super.onResume();
	}
	/**
	 * A period cell click highlights that cell, hides the list footer and reloads the list for the
	 * cell's playTime.
	 */
	private void setListener() {
		
		mounthGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Audio audio=(Audio)parent.getItemAtPosition(position);
					mounthAdapter.setForcused(position);
					mounthAdapter.notifyDataSetChanged();
					relPullListView.setHideFooter();
					loadMonthAudios(audio.getPlayTime());
				
			}
			
		});
		
	}
				
	private void setProgramListValue() {
		try{
			
			// Calling equals on the constant avoids a NullPointerException when the server sends
			// no isMounth.
			if("1".equals(isMounth)){
				setMounthListValue();
			}else{
				// The request asks for the first page of FIRST_LOAD_COUNT items, sorted by
				// playTime in descending order.
				String[] attrStrings = {"audioId","audioName","customerCollectionId","playTime","mounth","sonType","sonTypeString"};
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("cls", "Audio_programList");
				map.put("sonType", programTypeId);
				map.put("programType", "audio");
				map.put("audioId",audioId);
				map.put("status","publish");
				map.put("totalCount",0);
				map.put("beginNum", 0);
				map.put("step", FIRST_LOAD_COUNT);
				map.put("sort","playTime");
				map.put("dir","desc");
				// A fresh adapter is set on each load; onFocuse later reaches it through the
				// list's wrapper adapter.
				relPullListView.getListView().setAdapter(new AudioDetailRelAdapter(mActivity));
				mActivity.showLoadingDialog(true,relPullListView);
				// The table name and the sonType column with its value are passed along with the
				// request and the text shown for an empty list.
				sqliteUtil.loadNormalAndShowListView(relPullListView,"暂时还没有内容", map,
						Audio.class, attrStrings, "MusicDetailTable",
						attrStrings, new String[] { "sonType"},
						new String[] { programTypeId+"" }, new SqliteBufferUtil.ISqliteLoadedListener<Audio>() {

							@Override
							public void dataLoaded(
									ResultSetsUtils<Audio> resultSetsUtils) {
								 afterLoadedRel(resultSetsUtils);
																						}
						});

			}
							

			
		}catch(Exception e){
			
		}
		
		
	}
	

	/**
	 * Runs for both list branches: it highlights the current audioId, wires item clicks, tags each
	 * item as audio, merges the items into playList and hides the pull header.
	 */
	private void afterLoadedRel(ResultSetsUtils<Audio> resultSetsUtils) {
		mActivity.showLoadingDialog(false,relPullListView);
		onFocuse();
		setClickListenerOnRelProgram();
		for(Audio audio:resultSetsUtils.getResultSet()){
			audio.setContentType("audio");
		}
		
		setPlayList(resultSetsUtils.getResultSet());
		relPullListView.setHideHeader();
	}
	
	private void setClickListenerOnRelProgram() {
		
		relPullListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						
						// Clicks less than 2000 ms apart are ignored. For example, a click at 0 ms
						// plays, one at 1500 ms is dropped and one at 2100 ms is accepted.
						if(System.currentTimeMillis()-lastClickTime>=2000){
							lastClickTime=System.currentTimeMillis();
							Audio audio=(Audio)((Adapter)parent.getAdapter()).getItem(position);
							if(audio.getAudioId().intValue()!=audioId){//判断点击的是否是当前播放的音频
								// audioId is updated before onFocuse so the highlight moves to the
								// clicked row.
								audioId=audio.getAudioId();
								onFocuse();
								audio.setAudioImg(imgUrl);
								audio.setContentType("audio");
								mPlayerView.setData(audio,new MusicVLCPlayerView.AfterAudioCompletListener(){

									@Override
									public void onAfterAudioCompletListener(Audio audio) {
										AudioDetailFragment.this.afterPlayComplet(audio);
									}
									
								});
								mPlayerView.play();
							}
						}
			}
			
		});
		
	}
	
	private void onFocuse() {
		
		 // The cast requires the ListView to hold a wrapping adapter around an
		 // AudioDetailRelAdapter; setSelection is given an audio id, not a row position.
		 WrapperListAdapter wraperAdp = (WrapperListAdapter) relPullListView.getListView().getAdapter(); 
         AudioDetailRelAdapter adp = (AudioDetailRelAdapter) wraperAdp.getWrappedAdapter();
         adp.setSelection(audioId);
		
	}
	/**
	 * Requests the periods of programTypeId. When there is at least one, it builds a single-row
	 * grid and loads the first period's items.
	 */
	private void setMounthListValue() {
		try{
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("cls", "Audio_timeList");
			param.put("programId", programTypeId);
			String[] attrStrings = {"playTime"};
			DataLoadAsyncTask<Audio> task = new DataLoadAsyncTask<Audio>(mActivity, param, Audio.class, attrStrings, new DataLoadAsyncTask.OnDataLoadedSuccessListener<Audio>() {

				@Override
				public void onDataLoadedSuccess(ResultSetsUtils<Audio> result) {
					if(result.getResult()==100){
						List<Audio> resultList=result.getResultSet();
						if(resultList.size()>0){
							mounthAdapter=new AudioDetailMounthAdapter(mActivity);
							mounthAdapter.setResultList(resultList);
							mounthGridView.setAdapter(mounthAdapter);
							mounthGridView.setNumColumns(resultList.size());
							// Each column takes 140 px of width plus 25 px of spacing, so the grid
							// is 165 px per period; for example, 4 periods give 660 px inside the
							// horizontal scroll view.
							LinearLayout.LayoutParams audioMonthParams=new LinearLayout.LayoutParams(resultList.size()*165,LinearLayout.LayoutParams.WRAP_CONTENT);
							mounthGridView.setLayoutParams(audioMonthParams);
							mounthGridView.setColumnWidth(140);// 设置列表项宽  
							mounthGridView.setHorizontalSpacing(25); // 设置列表项水平间距 
							mScrollView.setVisibility(View.VISIBLE);
							// The listener is attached only after the adapter exists, because the
							// click handler calls mounthAdapter.
							setListener();
							loadMonthAudios(resultList.get(0).getPlayTime());
						}
					}

				}
				
			});
			task.execute();
		}catch(Exception e){
			
		}

	}
	/**
	 * Same list load as the non-period branch, but the request is narrowed by demandPeriod, and
	 * both the sonType and mounth columns are passed.
	 */
	private void loadMonthAudios(String playTime){
		String[] attrStrings = {"audioId","audioName","customerCollectionId","playTime","mounth","sonType","sonTypeString"};
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cls", "Audio_queryDetailListByTime");
		map.put("sonType", programTypeId);
		map.put("totalCount",0);
		map.put("beginNum", 0);
		map.put("step", FIRST_LOAD_COUNT);
		map.put("demandPeriod", playTime);
		map.put("programType", "audio");
		map.put("sort","playTime");
		map.put("dir","desc");
		relPullListView.getListView().setAdapter(new AudioDetailRelAdapter(mActivity));
		mActivity.showLoadingDialog(true,relPullListView);
		sqliteUtil.loadNormalAndShowListView(relPullListView,"暂时还没有内容", map,
				Audio.class, attrStrings, "MusicDetailTable",
				attrStrings, new String[] { "sonType","mounth"},
				new String[] { programTypeId+"",playTime }, new SqliteBufferUtil.ISqliteLoadedListener<Audio>() {

					@Override
					public void dataLoaded(
							ResultSetsUtils<Audio> resultSetsUtils) {
						 afterLoadedRel(resultSetsUtils);
																				}
				});
	}
	/**
	 * The first call copies the list. Later calls put unseen items at the front, matched by
	 * audioId and walked from the end so they keep their order. For example, [A,B] merged with
	 * [C,A,D] becomes [D,A,B] and then [C,D,A,B]. A null audioId throws in intValue.
	 */
	public void setPlayList(List<Audio> playList) {
		if(this.playList==null){
			this.playList=new ArrayList<Audio>(playList);
		}else{
			for(int i=playList.size()-1;i>=0;i--){
				Audio audio=playList.get(i);
				boolean notExsit=true;
				for(Audio temp:this.playList){
					if(temp.getAudioId().intValue()==audio.getAudioId().intValue()){
						notExsit=false;
						break;
					}
				}
				if(notExsit){
					this.playList.add(0, audio);
				}
				
			}
		
		}
	

	}
	private long lastClickTime=0;
	/**
	 * Moves the finished item to the end of playList and plays the head. For example, with [A,B,C]
	 * where A finishes, adding A gives [A,B,C,A], removing index 0 gives [B,C,A], and B plays. An
	 * item not in the list leaves the order unchanged.
	 */
	private void afterPlayComplet(Audio audioComplete){

		// With no playList yet, the finished item becomes the only entry, so it plays again.
		if(playList==null){
			playList=new ArrayList<Audio>();
			playList.add(audioComplete);
		}
		for(int j=0;j<playList.size();j++){
			Audio audio=playList.get(j);
		   if(audio.getAudioId().intValue()==audioComplete.getAudioId().intValue()){
				playList.add(audio);
				playList.remove(j);
				break;
			}
		}
		// The next item is always the head, and audioId follows it so the highlight stays in step.
		Audio audio=playList.get(0);
		audioId=audio.getAudioId();
		onFocuse();
		mPlayerView.setData(audio,new MusicVLCPlayerView.AfterAudioCompletListener(){

			@Override
			public void onAfterAudioCompletListener(Audio audio) {
				AudioDetailFragment.this.afterPlayComplet(audio);
			}
			
		});
		mPlayerView.play();
		ToaskShow.showToast(mActivity,"播放下一曲："+audio.getAudioName(), 1);
	}
	
	
}
