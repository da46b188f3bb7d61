/*
 * Shows one audio item in a player, lists other tracks of the same subtype, and keeps playing
 * through them in rotation. After the view is created, a delayed runnable reads the arguments,
 * sets up the list and requests the item. The success listener stores currentMusic, hands it to
 * the player and only then loads the related list, which is merged into playList. When a track
 * ends, it is moved to the end of playList and the first entry plays next. List taps switch tracks
 * at most once every two seconds, and playback is paused and resumed with the fragment.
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
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Toast;
import android.widget.WrapperListAdapter;

import com.torreren.adapter.MusicDetailAdapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.netutils.SqliteBufferUtil;
import com.torreren.pojos.Audio;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.DebugLog;
import com.torreren.utils.ToaskShow;
import com.torreren.views.MusicVLCPlayerView;
import com.torreren.views.PullToRefreshListView;
import com.sdwlt.torreren.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicDetailFragment extends  BaseFragment {
	/**
	 * Argument key for the id of the audio to show; the same name is sent as the request
	 * parameter.
	 */
	public static final String KEY_MUSIC_ID = "audioId";
	/**
	 * Page size sent as "step" for the related-track request.
	 */
	public static final int FIRST_LOAD_COUNT = 20;
	private BaseActivity mActivity;
	private ViewGroup root;
	/**
	 * -1 until initUI parses the argument; after a successful load it is replaced by the loaded
	 * item's subtype.
	 */
	private long musicTypeId = -1;
 	private String musicId = "";
	private PullToRefreshListView listView;
	private MusicDetailAdapter adapter;
	private MusicVLCPlayerView mPlayerView;
	/**
	 * Null until the first item loads; related tracks are merged in at the front, and finished
	 * tracks are rotated to the back.
	 */
	private List<Audio> playList;
	/**
	 * Time of the last accepted list tap, used for the two-second throttle.
	 */
	private long lastClickTime = 0;
	private SqliteBufferUtil<Audio> sqliteUtil;
	
	private Audio currentMusic;
	DataLoadAsyncTask.OnDataLoadedSuccessListener<Audio> musicDataLoadedSuccessListener 
				= new DataLoadAsyncTask.OnDataLoadedSuccessListener<Audio>() {
		@Override
		public void onDataLoadedSuccess(ResultSetsUtils<Audio> result) {
			// The loading indicator is closed before the empty check, so it also closes when
			// nothing comes back.
			mActivity.showLoadingDialog(false, listView);
			if(result.getResultSet()==null||result.getResultSet().size()==0){
				currentMusic = null;
				return;
			}
			// The request finishes asynchronously, so the UI is updated only while the inherited
			// isAlive flag is set.
			if(isAlive){
				currentMusic = result.getResultSet().get(0);
				currentMusic.setContentType("music");
				if(playList==null)playList=new ArrayList<Audio>();
				playList.add(currentMusic);
				// The loaded item's id and subtype replace the argument values; loadListData is
				// called only after currentMusic is set, because it reads that item's subtype.
				musicId = ""+currentMusic.getAudioId();
				musicTypeId=currentMusic.getSonType();
				mActivity.setTittle(currentMusic.getSonTypeString());
				mPlayerView.setData(currentMusic, afterAudioCompletListener);
				mActivity.isLogined();
				loadListData();
			}
		}
	};
	
	/**
	 * The player passes back the finished item, and afterPlayComplet starts the next one.
	 */
	MusicVLCPlayerView.AfterAudioCompletListener afterAudioCompletListener=new MusicVLCPlayerView.AfterAudioCompletListener() {
		@Override
		public void onAfterAudioCompletListener(Audio audio) {
			afterPlayComplet(audio);
		}
	};
	
	@Override
	public void onAttach(Activity activity) {
		mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		if (root == null) {
			// Created together with root, so it exists before loadListData uses it.
			sqliteUtil=new SqliteBufferUtil<Audio>(mActivity);
			root = (ViewGroup) inflater.inflate(R.layout.music_detail, container, false);
			// Setup runs 100 ms later on the main thread, so listView and mPlayerView stay null
			// until then; refreshUI below does not touch them.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					initUI();
					mActivity.showLoadingDialog(true, listView);
					loadMusicView( musicDataLoadedSuccessListener );
				}
			}, 100);
		} else {
			((ViewGroup) root.getParent()).removeAllViews();
		}
		refreshUI();
		return root;
	}

	private void initUI() {
		// A missing "musicTypeId" defaults to "0"; the value is parsed as an int.
		String mtp = this.getArguments().getString("musicTypeId");
		if(mtp==null)mtp="0";
		musicTypeId = Integer.parseInt(mtp);
		musicId=this.getArguments().getString(KEY_MUSIC_ID);
		mPlayerView=(MusicVLCPlayerView)root.findViewById(R.id.music_detail_player_view);
		listView=(PullToRefreshListView)root.findViewById(R.id.music_detail_musicList123);
		// A transparent selector is set; the playing item is highlighted through the adapter's
		// setSelection instead.
		listView.getListView().setSelector(new ColorDrawable(0));
		adapter = new MusicDetailAdapter(mActivity);
		listView.getListView().setAdapter(adapter);
		
		listView.getListView().setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Taps less than 2000 ms after the last accepted one are ignored, so a tap 1500 ms
				// later is dropped and one 2000 ms later is taken; playback restarts only when the
				// tapped id differs from the current one.
				if (System.currentTimeMillis() - lastClickTime >= 2000) {
					lastClickTime = System.currentTimeMillis();
					Adapter adp = parent.getAdapter();
					Audio item = (Audio) adp.getItem(position);
					if (currentMusic.getAudioId().intValue() != item.getAudioId().intValue()) {
						currentMusic = item;
						musicId = currentMusic.getAudioId() + "";
						currentMusic.setContentType("music");
						setListItemSelected(listView,  currentMusic.getAudioId());
						mPlayerView.setData(currentMusic, afterAudioCompletListener);
						mPlayerView.play();
					}
				}
			}
		});
	}

	public void refreshUI() {
		// Hides the activity's menu and logo and its right-hand title view each time the view is
		// created.
		mActivity.showMenu(false);
		mActivity.setHideLogo(true);
		mActivity.getTittleRight().setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false, so the activity handles every key, including back.
		return false;
	}
	
	@Override
	public void onDestroy() {
		// Release errors are swallowed so super.onDestroy is always reached.
		if(mPlayerView!=null){
			try{
				mPlayerView.release();
			}catch (Exception e) {}
		}
		super.onDestroy();
	}
	@Override
	public void onPause() {
		if(mPlayerView!=null){
			try{
				// The player is touched only when its mLibVLC field is non-null, and any exception
				// is ignored; onResume restarts playback the same way.
				if(mPlayerView.mLibVLC!=null){
					mPlayerView.pause();
				}
			}catch (Exception e) {
			}
		}
		super.onPause();
	}
	@Override
	public void onResume() {
		if(mPlayerView!=null){
			try{
				if(mPlayerView.mLibVLC!=null){
					mPlayerView.play();
				}
			}catch (Exception e) {
			}
		}
		super.onResume();
	}
	
	private void loadMusicView(DataLoadAsyncTask.OnDataLoadedSuccessListener<Audio> audioViewLoaded) {
		Map<String, Object> param = new HashMap<String, Object>();
		// A positive type id with a null id requests by program type; any other case requests by
		// audioId. For example, musicTypeId "5" with no audioId takes the first branch.
		if (musicTypeId > 0 && musicId == null) {
			param.put("cls", "Audio_musicView12");
			param.put("programTypeId", musicTypeId);
		} else {
			param.put("cls", "Audio_view");
			param.put("audioId", musicId);
		}
		String[] attrStrings = { "audioId", "audioName", "audioUrl","singer",
				"playTime", "sonType","sonTypeString", "mounth",
				"customerCollectionId", "audioImg"};
		DataLoadAsyncTask<Audio> task = new DataLoadAsyncTask<Audio>(
				mActivity, param, Audio.class, attrStrings, audioViewLoaded);
		task.setPageType("music");
		task.execute();
	}
	
	/**
	 * 加载同类音乐列表
	 */
	private void loadListData() {
		try {
			Map<String, Object> param = new HashMap<String, Object>();
			// Requests the first 20 items of the current subtype (beginNum 0, step
			// FIRST_LOAD_COUNT), sorted by playTime in descending order.
			param.put("cls", "Audio_programList");
			param.put("sonType", currentMusic.getSonType());
			param.put("programType", "music");
			param.put("totalCount", 0);
			param.put("step", FIRST_LOAD_COUNT);
			param.put("beginNum", 0);
			param.put("sort", "playTime");
			param.put("dir", "desc");
			String[] xmlAttrs = new String[] { 
					"audioId", "audioName", "audioUrl","audioImg","singer",
					"playTime", "sonType","sonTypeString", "mounth", "customerCollectionId"  };

			String[] columns = xmlAttrs;
			// Results go through the cache table "MusicDetailTable", filtered by sonType equal to
			// musicTypeId; in the listener, result code 100 counts as success.
			sqliteUtil.loadNormalAndShowListView(listView, "", param, Audio.class, xmlAttrs, "MusicDetailTable",
					columns, new String[]{"sonType"},new String[]{""+musicTypeId},new SqliteBufferUtil.ISqliteLoadedListener<Audio>() {
				public void dataLoaded(ResultSetsUtils<Audio> result) {
					if(result.getResult()==100){
						listView.setHideHeader();
						// Marks the current track once the list has loaded.
						setListItemSelected(listView, currentMusic.getAudioId());
						List<Audio> audioList = result.getResultSet();
						if(audioList!=null&&audioList.size()>0){
							setPlayList(audioList);
						}else{
							Toast.makeText(mActivity, "没有取到数据", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(mActivity, "加载数据异常", Toast.LENGTH_SHORT).show();
					}
				}
			});
		} catch (Exception e) {
			DebugLog.printError(TAG, "加载音乐列表异常。"+e.toString()+","+e.getMessage());
		}
	}
	
	/**
	 * The first list is taken as it is. Later lists add only ids not yet present, walking from
	 * last to first and inserting at index 0, so the new items keep their order at the front. For
	 * example, [A] merged with [B,C,A] becomes [B,C,A].
	 */
	public void setPlayList(List<Audio> playList) {
		if(this.playList==null){
			this.playList=playList;
		}else{
			for (int i = playList.size() - 1; i >= 0; i--) {
				Audio audio=playList.get(i);
				boolean notExsit=true;
				for(Audio temp: this.playList){
					if(temp.getAudioId().intValue()==audio.getAudioId().intValue()){
						notExsit=false;
						break;
					}
				}
				if(notExsit){
					this.playList.add(0,audio);
				}
			}
		}
	}
	
	
	private void afterPlayComplet(Audio audioComplete) {
		Audio audio;
		if(playList==null){
			playList.add(audioComplete);
		}
		// 播放完成的曲目移到列表末尾，然后播放列表第一首
		for (int j = 0; j < playList.size(); j++) {
			audio = playList.get(j);
			if (audio.getAudioId().intValue() == audioComplete.getAudioId().intValue()) {
				// Appending before removing index j keeps j pointing at the original entry. For
				// example, [A,B,C] after A finishes becomes [B,C,A], so B plays next.
				playList.add(audio);
				playList.remove(j);
				break;
			}
		}
		audio = playList.get(0);
		currentMusic = audio;
		musicId = "" + audio.getAudioId();
		// The id goes through the musicId string and is parsed back to a long for the selection.
		setListItemSelected(listView, Long.parseLong(musicId));
		audio.setContentType("music");
		mPlayerView.setData(audio
				, afterAudioCompletListener
				);
		mPlayerView.play();
		ToaskShow.showToast(mActivity, "播放下一曲："+audio.getAudioName(), Toast.LENGTH_LONG);
	}
	
	/**
	 * 设置列表选中项
	 */
	private void setListItemSelected(PullToRefreshListView listView,long audioId) {
		// ListView returns a wrapping adapter when headers or footers are present, so the
		// MusicDetailAdapter is unwrapped before the selection is set.
		WrapperListAdapter wraperAdp= (WrapperListAdapter) listView.getListView().getAdapter();
		MusicDetailAdapter adapter =(MusicDetailAdapter) wraperAdp.getWrappedAdapter();
		// The id is narrowed to int for the adapter's selection, and the list is redrawn to show
		// the change.
		adapter.setSelection((int) audioId);
		adapter.notifyDataSetChanged();
	}
}
