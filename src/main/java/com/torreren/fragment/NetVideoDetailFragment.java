/*
 * Shows one network video's details, plays it, and offers a queue of related videos from the same
 * program. onCreateView inflates the layout once and reuses it afterwards. The first details load
 * fills the current video and then loads the related list. The related list builds the play queue
 * (playList), highlights the current item and wires the buttons through setListener. The shared
 * fields video, videoId, playList, currentTab and isFullScreen tie these steps together. Each
 * switch of video (item click, previous, next, completion) reloads details through
 * afterLoginViewLoadedSuccessListener, and rotation to landscape swaps the small controller for a
 * full-screen one.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.torreren.adapter.TvDemandRelAdapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.listeners.CollectionButtonOnClickListener;
import com.torreren.listeners.ShareButtonOnClickListener;
import com.torreren.netutils.CustomerVisitService;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.netutils.SqliteBufferUtil;
import com.torreren.player.VLCVideoView;
import com.torreren.player.VideoBigMediaController;
import com.torreren.player.VideoSmallMediaController;
import com.torreren.pojos.CustomerVisit;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.pojos.Video;
import com.torreren.views.CommentView;
import com.torreren.views.CustomerCommentPopupWindow;
import com.torreren.views.PullToRefreshListView;
import com.sdwlt.torreren.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 网络视频详情界面
 */
public class NetVideoDetailFragment extends BaseFragment {
	/**
	 * Related-video list; onFocuse expects its ListView adapter to be a WrapperListAdapter around
	 * a TvDemandRelAdapter.
	 */
	private PullToRefreshListView relPullListView;// 底面的节目列表
	/**
	 * Kept across onCreateView calls so the inflated layout and its state are reused when the
	 * fragment view is recreated.
	 */
	private ViewGroup root;
	/**
	 * Id of the video currently shown. It is parsed from the "videoId" argument string, or 0 when
	 * absent, and reassigned whenever another video is chosen or the queue advances.
	 */
	private int videoId;// 调用方法返回的视频id
	private Video video;
	private TextView title;
	private BaseActivity mActivity;
	private int channelId;// 频道id
	private int programId;// 节目id
	private CommentView commentView;
	/**
	 * 0 means the related-list tab, 1 the comments tab. Tab clicks return early when already on
	 * that tab, and the portrait restore reopens comments when this is 1.
	 */
	private int currentTab = 0;
	/**
	 * The value -1 is treated as "not collected" when picking the collection icon.
	 */
	private int customerCollectionId;// 我的收藏状态的id
	private ImageView collectionView;// 收藏图片按钮
	/**
	 * Self reference set in onCreateView and passed to each VideoBigMediaController.
	 */
	private NetVideoDetailFragment NetVideoInstance;
	private SqliteBufferUtil<Video> sqliteUtil;
	private RelativeLayout playDefaultBg;
	private RelativeLayout playerContainer;
	private VLCVideoView player;
	private CollectionButtonOnClickListener collection;
	private ImageView playButton;
	/**
	 * Player container size saved on entering landscape and restored on returning to portrait.
	 */
	private int mWidthBeforeFullScreen;
	private int mHeightBeforeFullScreen;
	
	
	
	@Override
	public void onAttach(Activity activity) {
		// The host must be a BaseActivity, otherwise this cast throws ClassCastException.
		mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	} 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (root == null) {
			root = (ViewGroup) inflater.inflate(R.layout.netvideo_detail, container,
					false);
			// Order matters here: refreshUI looks up collectionView, and findViews sets videoId,
			// the list and the player. loadVideoView then reads videoId, and its callback uses all
			// of these.
			sqliteUtil = new SqliteBufferUtil<Video>(mActivity);
			mActivity.showLoadingDialog(true); 
			refreshUI();
			findViews();
			loadVideoView(firstViewLoadedSuccessListener);
		} else {
			((ViewGroup) root.getParent()).removeAllViews();
			refreshUI();
			// 加载 video 节目详情view
			loadVideoView(this.afterLoginViewLoadedSuccessListener);
		}
		NetVideoInstance = this;
		return root;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The player is assigned in findViews, which runs on first creation, so it is present on
		// every later pause.
		if(player.isPlaying()){
			player.pause();
		}
		collectionView.setVisibility(View.GONE);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Playback resumes only while no comment popup instance exists; the popup drives play and
		// pause itself through iVideoPlayControl.
		if(player!=null&&CustomerCommentPopupWindow.getCcpInstatnce()==null){
			player.start();
		}
		collectionView.setVisibility(View.VISIBLE);
		// When the activity is locked to landscape, the full-screen window flag is cleared and the
		// title bar and menu are reset on return.
		if(mActivity.getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
			mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			mActivity.setHideTitleBar(false);
			mActivity.showMenu(false);
		}
	}
	
	@Override
	public void onDestroy() {
		// Restores the shared activity title size shrunk to 16 in findViews, then releases the
		// player after the fragment's own teardown.
		collectionView.setVisibility(View.GONE);
		title.setTextSize(20);
		super.onDestroy();
		player.release();
	}

	private void findViews() {

		// The id arrives as a string argument; null falls back to 0, and a non-numeric string
		// makes parseInt throw NumberFormatException.
		if (getArguments().getString("videoId") == null) {
			Log.e(TAG, "netVideoId 为null");
			videoId = 0;
		} else {
			videoId = Integer.parseInt(getArguments().getString("videoId"));
		}
		relPullListView = (PullToRefreshListView) root
				.findViewById(R.id.netVideoPullList);
		relPullListView.getListView().setDivider(null);
		relPullListView.getListView().setCacheColorHint(0); // 设置Cache的值为0，这样颜色就不会变了
		relPullListView.getListView().setScrollingCacheEnabled(false);// 取消Cache功能
		playDefaultBg=(RelativeLayout)root.findViewById(R.id.broadCastBackgroundContainer);
		playerContainer=(RelativeLayout)root.findViewById(R.id.netvideo_container);
		player=(VLCVideoView)root.findViewById(R.id.netvideo_smallplayer);
		// Portrait uses the small controller; onConfigurationChanged swaps in a
		// VideoBigMediaController for landscape and puts a new small one back afterwards.
		VideoSmallMediaController controller=new VideoSmallMediaController(mActivity, this, "netVideo");
		player.setIMediaController(controller);
		
		// The title view belongs to the activity, not to root, so its size change outlives this
		// fragment until onDestroy restores it.
		title = (TextView)mActivity.findViewById(R.id.title_text);
		title.setTextSize(16);
	}

	/**
	 * Adjusts the host activity's chrome for this page and shows its collection button; runs on
	 * both first creation and reuse.
	 */
	public void refreshUI() {
		mActivity.showMenu(false); 
		mActivity.setHideLogo(true); // 隐藏logo
		mActivity.getTittleRight().setVisibility(View.GONE); // 隐藏右侧菜单
		mActivity.setTittleTextSize(20);
		collectionView=(ImageView) mActivity.findViewById(R.id.video_collection);
		collectionView.setVisibility(View.VISIBLE);
     }

	// first load netVideo desc view
	DataLoadAsyncTask.OnDataLoadedSuccessListener<Video> firstViewLoadedSuccessListener = new DataLoadAsyncTask.OnDataLoadedSuccessListener<Video>() {
		@Override
		public void onDataLoadedSuccess(ResultSetsUtils<Video> result) {
			if (100 == result.getResult()) {
				if (100 == result.getResult()) {
					if (result.getResultSet() != null
							&& result.getResultSet().size() > 0) {
						if (isAlive) {
							video = result.getResultSet().get(0);
							channelId = video.getChannel();
							programId = video.getProgram();
							customerCollectionId = video.getCustomerCollectionId();
							Log.e(TAG, "channelId :" + channelId
									+ " , customerCollectionId :"
									+ customerCollectionId);
							mActivity.setTittle(video.getVideoName());
							
							// setProgramListValue closes the loading dialog opened in
							// onCreateView.
							setProgramListValue();
							
							playButton=(ImageView)root.findViewById(R.id.nd_top_control_play);
							playButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Playback is gated on login; the default background is hidden
									// before prePlay hands the video to the player.
									if(mActivity.isLogined(true)){
										playDefaultBg.setVisibility(View.GONE);
										prePlay();
									}
								}
							});
						}
					}else{
						mActivity.showLoadingDialog(false);
						Log.e(TAG, "根据id获得网络视频信息为空。");
					}
				}
			} else {
				mActivity.showLoadingDialog(false);
			}
		}
	};
	// 登录后加载netVideo详情
	DataLoadAsyncTask.OnDataLoadedSuccessListener<Video> afterLoginViewLoadedSuccessListener = new DataLoadAsyncTask.OnDataLoadedSuccessListener<Video>() {
		@Override
		public void onDataLoadedSuccess(ResultSetsUtils<Video> result) {
			if (100 == result.getResult()) {
				if (result.getResultSet() != null
						&& result.getResultSet().size() > 0) {
					if (isAlive) {
						video = result.getResultSet().get(0);
						channelId = video.getChannel();
						programId = video.getProgram();
						customerCollectionId = video.getCustomerCollectionId();
						mActivity.setTittle(video.getVideoName());
						// -1 shows the plain collect icon; any other id shows the
						// already-collected icon.
						if (customerCollectionId != -1) {
							collectionView.setImageResource(R.drawable.bt_gbxq_yishoucang);
						} else {
							collectionView.setImageResource(R.drawable.bt_gbxq_shoucang);
						}
						collection = new CollectionButtonOnClickListener(
								mActivity, customerCollectionId, videoId,
								"netVideo",collectionView,video.getVideoName(),video.getProgramName(),video.getVideoImg());
						collectionView.setOnClickListener(collection);
						setListener();
					}
				} else {
					Log.e(TAG, "根据id获得电视点播信息为空。");
				}
			}
		}
	};
	/**
	 * Id last handed to the player by prePlay, -1 before any playback; it stops repeated play or
	 * full-screen taps from restarting the same video.
	 */
	private int currentPlayedVideoId=-1;
	/**
	 * Sends a "Video_view" request for videoId, asks for the listed attributes and delivers the
	 * result to the given listener asynchronously. Exceptions while building or starting the task
	 * are logged and swallowed, so the listener is then never called.
	 */
	private void loadVideoView(
			DataLoadAsyncTask.OnDataLoadedSuccessListener<Video> videoViewLoaded) {
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "Video_view");
			map.put("videoId", videoId);
			String[] attrStrings = { "videoId", "videoName", "playTime",
					"videoImg", "videoUrl", "videoLong", "customerCollectionId",
					"program", "programName", "channel", "channelName",
					"isMounth","businessType" };
			DataLoadAsyncTask<Video> task = new DataLoadAsyncTask<Video>(
					mActivity, map, Video.class, attrStrings, videoViewLoaded);
			task.setPageType("netVideo");
			task.execute();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "加载网络视频详情页异常。" + e.toString() + "," + e.getMessage());
		}
	}

	/**
	 * Requests the "Video_list" of the current program through SqliteBufferUtil: 20 items from
	 * offset 0, sorted by playTime descending. It passes "TvDemandTable", the column names and the
	 * filter program = programId along with the request. On success with a non-empty set, the
	 * callback merges the items into the play queue, highlights the current video and wires the
	 * listeners.
	 */
	private void setProgramListValue() {
		Log.i(TAG, "加载节目列表数据");
		try {	
			String[] attrStrings = { "videoId", "videoName", "videoImg",
					"channel", "programName", "customerCollectionId",
					"playTime", "program" };
			String[] columns = { "videoId", "videoName", "videoImg", "channel",
					"programName", "playTime", "program"};
			TvDemandRelAdapter adapter = new TvDemandRelAdapter(this.mActivity);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "Video_list");
			map.put("program", video.getProgram());
			map.put("contentType", "netVideo");
			map.put("totalCount", 0);
			map.put("step", 20);
			map.put("sort", "playTime");
			map.put("dir", "desc");
			map.put("beginNum", 0);
			// The adapter is attached before loading; onFocuse later unwraps the list's adapter
			// back to this TvDemandRelAdapter.
			relPullListView.getListView().setAdapter(adapter);
			relPullListView.setHideHeader();
			
			
	        sqliteUtil.loadNormalAndShowListView(relPullListView,"暂时还没有内容", map, Video.class, attrStrings,"TvDemandTable", columns, new String[]{"program"},new String[]{programId+""},new SqliteBufferUtil.ISqliteLoadedListener<Video>() {
				@Override
				public void dataLoaded(
						ResultSetsUtils<Video> resultSetsUtils) {
					// setListener is reached from this path only on a non-empty result; with an
					// empty list the buttons are wired once afterLoginViewLoadedSuccessListener
					// runs.
					if(resultSetsUtils.getResult()==100&&resultSetsUtils.getResultSet()!=null&&resultSetsUtils.getResultSet().size()>0){
						setPlayList(resultSetsUtils.getResultSet());
						onFocuse();
						setListener();
					}
				}
			});
			// Runs right after the request is issued, not when the list data arrives.
			mActivity.showLoadingDialog(false);
		} catch (Exception e) {
			Log.e(TAG, "加载节目列表数据失败");
			e.printStackTrace();
		}

	}

	/**
	 * Does nothing if videoId is already playing. Otherwise it pauses, records the id and gives
	 * the current video to the player. On completion, getNext advances the queue from that video.
	 */
	private void prePlay() {
		if(currentPlayedVideoId!=videoId){
			player.pause();
			currentPlayedVideoId=videoId;
			player.setDataAndPlay("netVideo", Video.class, video, new VLCVideoView.AfterVideoCompleteListener()
			{
				@Override
				public void afterVideoComplete(int videoId) {
					getNext(video);
				}
			});
		}
	}
	
	/**
	 * Wires list clicks, both tabs, share, comment, full-screen and collection. It is called after
	 * each list load and each details reload; each set call replaces the previous listener on that
	 * view.
	 */
	private void setListener() {
		relPullListView.getListView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
						// The switch runs 300 ms after the tap; the tapped item is read from the
						// adapter view inside the delayed task.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								video = (Video) parent.getItemAtPosition(position);
								videoId = video.getVideoId();
								// Without login, video and videoId still change and the highlight
								// moves, but details are not reloaded and nothing plays.
								if(mActivity.isLogined(true)){
									loadVideoView(afterLoginViewLoadedSuccessListener);
									prePlay();
								}
								onFocuse();
								
							}
						},300);
					}
				});
		root.findViewById(R.id.left_relative).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(currentTab==0){
					return;
				}
					currentTab = 0;
					RelativeLayout relativeLayout = (RelativeLayout) root.findViewById(R.id.netVideo_details);
					// Child index 1 is where CallBackListener inserts the comment view, so
					// removing it brings the related list back.
					if(relativeLayout.getChildCount()>1){
						relativeLayout.removeViewAt(1);
					}
					relPullListView.setVisibility(View.VISIBLE);
					root.findViewById(R.id.common_tag_left_relativeImg).setVisibility(View.VISIBLE);
					((TextView)root.findViewById(R.id.left_relativeTag)).setTextColor(getResources().getColor(R.color.selectedtab));
					root.findViewById(R.id.common_tag_right_relativeImg).setVisibility(View.INVISIBLE);
					((TextView)root.findViewById(R.id.right_commentTag)).setTextColor(getResources().getColor(R.color.tab));
			}
		});
	
	
		root.findViewById(R.id.right_comment).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(currentTab==1){
					return;
				}
				// The loading overlay on the content area is closed by CallBackListener once the
				// new CommentView has its data. A fresh CommentView is built on every switch to
				// this tab.
				mActivity.showLoadingDialog(true,root.findViewById(R.id.netvideo_content));
					currentTab = 1;
					root.findViewById(R.id.common_tag_left_relativeImg).setVisibility(View.INVISIBLE);
					((TextView)root.findViewById(R.id.left_relativeTag)).setTextColor(getResources().getColor(R.color.tab));
					root.findViewById(R.id.common_tag_right_relativeImg).setVisibility(View.VISIBLE);
					((TextView)root.findViewById(R.id.right_commentTag)).setTextColor(getResources().getColor(R.color.selectedtab));
            	  commentView=new CommentView(mActivity);
            	  commentView.getDatas(mActivity, videoId, "netVideo", new CallBackListener());
			}
		});
		ImageView shareButton=(ImageView)root.findViewById(R.id.nd_top_control_shareButton);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareInterface(v);
			}
		});
		ImageView commentButton=(ImageView)root.findViewById(R.id.nd_top_control_commentButton);
		commentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commentInterface(v);
			}
		});

		ImageView fullScreenButton=(ImageView)root.findViewById(R.id.nd_top_control_fullscreen);
		fullScreenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ensures playback and then only requests landscape; the layout change itself
				// happens in onConfigurationChanged.
				if(mActivity.isLogined(true)){
					playButton.setVisibility(View.GONE);
					((RelativeLayout) root.findViewById(R.id.broadCastBackgroundContainer)).setVisibility(View.GONE);
					prePlay();
					mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}

			}
		});

		// Rebuilt with the current customerCollectionId and videoId so the collection button
		// targets the video now shown.
		collection=new CollectionButtonOnClickListener(mActivity, customerCollectionId, videoId, "netVideo", collectionView, video.getVideoName(),  video.getProgramName(), video.getVideoImg());
		collectionView.setOnClickListener(collection);
	}
	 
     /**
      * 启动评论popupWindow
      */
	public void commentInterface(View v){
		if(mActivity.isLogined(true)){
			// The popup receives start and pause callbacks so it can control the player while it
			// is open.
			CustomerCommentPopupWindow commentWindow=new CustomerCommentPopupWindow(mActivity, commentView, videoId, "netVideo",currentTab);
			commentWindow.setiVideoPlayControl(new CustomerCommentPopupWindow.iVideoPlayControl() {
				@Override
				public void videoStartPlay() {
					player.start();
				}

				@Override
				public void videoPausePlay() {
					player.pause();
				}
			});
			commentWindow.show(root);
		}
	}

	/**
	 *启动分享功能
	 */
	public void shareInterface(View v){
		new ShareButtonOnClickListener(mActivity,"netVideo", videoId,video.getVideoName()).onClick(v);
	}


	/**
	 * Play queue of related videos. It stays null until the first list load, or until a navigation
	 * method seeds it with the current video alone.
	 */
	private List<Video> playList;
	/**
	 * 设置播放队列
	 *
	 * @param list
	 */
	private void setPlayList(List<Video> list) {
		// The first list is kept as is. Later lists insert only unknown ids at the front, walking
		// backwards to keep their order. Example: queue [A,B] and list [C,A,D]: D is inserted to
		// give [D,A,B], A is skipped, and C is inserted to give [C,D,A,B].
		if (playList == null) {
			playList = list;
		} else {
			for (int i = list.size() - 1; i >= 0; i--) {
				Video video = list.get(i);
				boolean notExsit = true;
				for (Video temp : playList) {
					if (temp.getVideoId().intValue() == video.getVideoId().intValue()) {
						notExsit = false;
						break;
					}
				}
				if (notExsit) {
					playList.add(0, video);
				}
			}
		}
	}
	/**
	 * 点击上一个
	 */
	public void vlc_before() {
		// Finds the current video's index by id, or 0 if it is absent, and plays the previous
		// entry. At index 0 nothing happens, because there is no wrap-around. Like vlc_next and
		// getNext, it reloads details, highlights, plays, sets the title, reports a visit and, in
		// full screen, installs a big controller for the new video.
		if (playList == null) {
			playList = new ArrayList<Video>();
			playList.add(video);
		}
		int index = 0;
		for (int j = 0; j < playList.size(); j++) {
			Video indexVideo = playList.get(j);
			if (video.getVideoId().intValue() == indexVideo.getVideoId().intValue()) {
				index = j;
				break;
			}
		}
		if (index > 0) {
			// The video field is not set here; it changes only when the details for the new
			// videoId arrive in afterLoginViewLoadedSuccessListener.
			videoId = playList.get(index - 1).getVideoId();
			final Video tempVideo = playList.get(index - 1);
			loadVideoView(this.afterLoginViewLoadedSuccessListener);
			onFocuse();
			player.pause();
			player.setDataAndPlay("netVideo", Video.class, tempVideo, new VLCVideoView.AfterVideoCompleteListener() {
				@Override
				public void afterVideoComplete(int videoId) {
					getNext(tempVideo);
				}
			});
			mActivity.setTittle(tempVideo.getVideoName());
			Log.i(TAG,"更新播放时长");
			// The visit update's result is ignored by the empty callback.
			new CustomerVisitService<CustomerVisit>().updateVisit(mActivity, "video", tempVideo.getVideoId(), CustomerVisit.class, new DataLoadAsyncTask.OnDataLoadedSuccessListener<CustomerVisit>() {
		         @Override
		         public void onDataLoadedSuccess(ResultSetsUtils<CustomerVisit> result) { }});

			// The full-screen controller is rebuilt around the new video so its overlay matches;
			// in portrait the existing small controller stays.
			if (isFullScreen) {
				VideoBigMediaController controller=new VideoBigMediaController(mActivity, commentView, "netVideo", tempVideo, NetVideoInstance,player);
				player.setIMediaController(controller);
				player.fullScreen(true);
				player.setBigController(controller);
				controller.setOnCommentFinishListener(new VideoBigMediaController.OnCommentFinishListener() {
					@Override
					public void OnCommentFinished(View button) {
						onCommentFinish();
					}
				});
			}
		}
	}
	/**
	 * 点击下一个
	 */
	public void vlc_next() {
		// Like vlc_before, but it wraps around: with three entries and the current one at index 2,
		// the next video is playList.get(0).
		if (playList == null) {
			playList = new ArrayList<Video>();
			playList.add(video);
		}
		int index = 0;
		for (int j = 0; j < playList.size(); j++) {
			Video indexVideo = playList.get(j);
			if (video.getVideoId().intValue() == indexVideo.getVideoId().intValue()) {
				index = j;
				break;
			}
		}
		final Video tempVideo;
		if (index < playList.size() - 1) {
			tempVideo = playList.get(index + 1);
		} else {
			tempVideo = playList.get(0);
		}
		videoId = tempVideo.getVideoId();
		loadVideoView(afterLoginViewLoadedSuccessListener);
		onFocuse();
		player.pause();
		player.setDataAndPlay("netVideo", Video.class, tempVideo, new VLCVideoView.AfterVideoCompleteListener() {
			@Override
			public void afterVideoComplete(int videoId) {
				getNext(tempVideo);
			}
		});
		mActivity.setTittle(tempVideo.getVideoName());
		Log.i(TAG,"更新播放时长");
         new CustomerVisitService<CustomerVisit>().updateVisit(mActivity, "video", tempVideo.getVideoId(), CustomerVisit.class, new DataLoadAsyncTask.OnDataLoadedSuccessListener<CustomerVisit>() {
		         @Override
		         public void onDataLoadedSuccess(ResultSetsUtils<CustomerVisit> result) { }});
		if (isFullScreen) {
			VideoBigMediaController controller=new VideoBigMediaController(mActivity, commentView, "netVideo", tempVideo, NetVideoInstance,player);
			player.setIMediaController(controller);
			player.fullScreen(true);
			player.setBigController(controller);
			controller.setOnCommentFinishListener(new VideoBigMediaController.OnCommentFinishListener() {
				@Override
				public void OnCommentFinished(View button) {
					onCommentFinish();
				}
			});
		}
	}
	/**
	 * 自己结束的时候播放下一首
	 * @param videoComplete
	 */
	private void getNext(final Video videoComplete) {
		Log.i(TAG,"播放完毕准备播放下一个节目");
		if (playList == null) {
			playList = new ArrayList<Video>();
			playList.add(videoComplete);
		}
		for (int j = 0; j < playList.size(); j++) {
			Video video = playList.get(j);
			if (video.getVideoId().intValue() == videoComplete.getVideoId().intValue()) {
				// Appending before removing keeps index j pointing at the original slot, since
				// adding at the end does not shift earlier elements.
				playList.add(video);
				playList.remove(j);
				break;
			}
		}
		final Video tempVideo = playList.get(0);
		videoId = tempVideo.getVideoId();
		loadVideoView(this.afterLoginViewLoadedSuccessListener);
		onFocuse();
		player.pause();
		player.setDataAndPlay("netVideo", Video.class, tempVideo, new VLCVideoView.AfterVideoCompleteListener() {
			@Override
			public void afterVideoComplete(int videoId) {
				getNext(tempVideo);
			}
		});
		mActivity.setTittle(tempVideo.getVideoName());
		new CustomerVisitService<CustomerVisit>().updateVisit(mActivity, "video", tempVideo.getVideoId(), CustomerVisit.class, new DataLoadAsyncTask.OnDataLoadedSuccessListener<CustomerVisit>() {
	         @Override
	         public void onDataLoadedSuccess(ResultSetsUtils<CustomerVisit> result) { }});
		if (isFullScreen) {
			VideoBigMediaController controller=new VideoBigMediaController(mActivity, commentView, "netVideo", tempVideo, NetVideoInstance,player);
			player.setIMediaController(controller);
			player.fullScreen(true);
			player.setBigController(controller);
			controller.setOnCommentFinishListener(new VideoBigMediaController.OnCommentFinishListener() {
				@Override
				public void OnCommentFinished(View button) {
					onCommentFinish();
				}
			});
		}
	}

	/**
	 * 改变视频
	 * @param videoComplete
	 */
	public void changeVideo(Video videoComplete) {
		if(playList!=null){
			if(playList.size()>1){
				for (int i = 0; i < playList.size()-1; i++) {
					Video temp = playList.get(i);
					if (temp.getVideoId().equals(videoComplete.getVideoId())) {
						playList.remove(i);
					}
				}
			}
			playList.add(0,videoComplete);
		} 
		final Video tempVideo = playList.get(0);
		videoId = tempVideo.getVideoId();
		loadVideoView(this.afterLoginViewLoadedSuccessListener);
		onFocuse();
		player.pause();
		player.setDataAndPlay("netVideo", Video.class, tempVideo, new VLCVideoView.AfterVideoCompleteListener() {
			@Override
			public void afterVideoComplete(int videoId) {
				getNext(tempVideo);
			}
		});
		mActivity.setTittle(tempVideo.getVideoName());
	new CustomerVisitService<CustomerVisit>().updateVisit(mActivity, "video", tempVideo.getVideoId(), CustomerVisit.class, new DataLoadAsyncTask.OnDataLoadedSuccessListener<CustomerVisit>() {
	         @Override
	         public void onDataLoadedSuccess(ResultSetsUtils<CustomerVisit> result) { }});
		VideoBigMediaController controller=new VideoBigMediaController(mActivity, commentView, "netVideo", tempVideo, NetVideoInstance,player);
		player.setIMediaController(controller);
		player.fullScreen(true);
		player.setBigController(controller);
		controller.setOnCommentFinishListener(new VideoBigMediaController.OnCommentFinishListener() {
			@Override
			public void OnCommentFinished(View button) {
				onCommentFinish();
			}
		});
	}

    /**
     * 评论全屏处理
     */
	protected void onCommentFinish() {
		currentTab = 1;
		if(commentView==null){
			commentView=new CommentView(mActivity);
			commentView.getDatas(mActivity, videoId, "netVideo", new CallBackListener());
		}else{
			RelativeLayout relativeLayout = (RelativeLayout) root.findViewById(R.id.netVideo_details);
			if(relativeLayout.getChildCount()>1){
				relativeLayout.removeViewAt(1);
			}
			commentView.getOnPullDownListener().onRefresh();
		}
		root.findViewById(R.id.common_tag_left_relativeImg).setVisibility(View.INVISIBLE);
		((TextView)root.findViewById(R.id.left_relativeTag)).setTextColor(getResources().getColor(R.color.tab));
		root.findViewById(R.id.common_tag_right_relativeImg).setVisibility(View.VISIBLE);
		((TextView)root.findViewById(R.id.right_commentTag)).setTextColor(getResources().getColor(R.color.selectedtab));
	}

	/** 
	 * 处理返回按钮事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=true;
		if(keyCode == KeyEvent.KEYCODE_BACK){ 
			if(!isFullScreen){
				flag=super.onKeyDown(keyCode, event);
			}else{
				mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} 
		}else{
			flag=super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/***
	 * 是否全屏
	 */
	private boolean isFullScreen=false;
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE){
			mActivity.setHideTitleBar(false);
			mActivity.showMenu(false);
			mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// 横屏
			if (!player.isPlaying()) {
				player.start();
			}
			isFullScreen=true;
			mHeightBeforeFullScreen=playerContainer.getHeight();
			mWidthBeforeFullScreen=playerContainer.getWidth();
			root.findViewById(R.id.netvideo_content).setVisibility(View.GONE);
			playerContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// A null collection id on the video becomes -1.
			if (video.getCustomerCollectionId() != null) {
				customerCollectionId = video.getCustomerCollectionId();
			} else {
				customerCollectionId = -1;
			}
			// The video and the static CollectionButtonOnClickListener.collectionId take the
			// collection button's current id, so a change made in portrait carries into full
			// screen.
			video.setCustomerCollectionId(collection.getCustomerCollectionId());
			CollectionButtonOnClickListener.collectionId = collection.getCustomerCollectionId();
			VideoBigMediaController controller=new VideoBigMediaController(mActivity, commentView, "netVideo", video, NetVideoInstance,player);
			controller.setOnCommentFinishListener(new VideoBigMediaController.OnCommentFinishListener() {
				@Override
				public void OnCommentFinished(View button) {
					onCommentFinish();
				}
			});
			player.setIMediaController(controller);
			player.fullScreen(true);
			player.setBigController(controller);
			// The title bar state is applied again 100 ms later via a Handler on the calling
			// thread's looper.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mActivity.setHideTitleBar(false);
				}
			}, 100);
		}else if(newConfig.orientation==Configuration.ORIENTATION_PORTRAIT){
			// 竖屏
			mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			mActivity.setHideTitleBar(true);
			mActivity.showMenu(false);
			isFullScreen=false;
			root.findViewById(R.id.netvideo_content).setVisibility(View.VISIBLE);
			if(currentTab==1){
				onCommentFinish();
			}
			// A shared id above 0 means collected; 0 or below resets the button to -1 and the
			// plain icon.
			if(CollectionButtonOnClickListener.collectionId > 0){
				collection.setCustomerCollectionId(CollectionButtonOnClickListener.collectionId);
				collectionView.setImageResource(R.drawable.bt_gbxq_yishoucang);
			}else{
				collection.setCustomerCollectionId(-1);
				collectionView.setImageResource(R.drawable.bt_gbxq_shoucang);
			}
			// Restores the size saved when entering landscape.
			playerContainer.setLayoutParams(new RelativeLayout.LayoutParams(mWidthBeforeFullScreen, mHeightBeforeFullScreen));
			VideoSmallMediaController controller=new VideoSmallMediaController(mActivity, this, "netVideo");
			player.setIMediaController(controller);
			player.fullScreen(false);
			player.setBigController(null);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
				mActivity.setHideTitleBar(true);
				}
			}, 100);
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Tells the list adapter which videoId to mark as selected, unwrapping the list's
	 * WrapperListAdapter first.
	 */
	private void onFocuse(){
		WrapperListAdapter wraperAdp = (WrapperListAdapter) relPullListView.getListView().getAdapter();
		((TvDemandRelAdapter) wraperAdp.getWrappedAdapter())
				.setSelection(videoId);
	}

	/**
	 * Called by CommentView once its data is ready. It closes the loading overlay, hides the
	 * related list and places the comment view at child index 1, replacing whatever view was
	 * there.
	 */
	class CallBackListener implements CommentView.CallBack{
		@Override
		public void callBackListener() {
			mActivity.showLoadingDialog(false,root.findViewById(R.id.netvideo_content));
			Log.e(TAG, "回调函数。。。");
			RelativeLayout relativeLayout = (RelativeLayout) root.findViewById(R.id.netVideo_details);
			relPullListView.setVisibility(View.GONE);
			if (commentView == null) {
				commentView = new CommentView(mActivity);
				commentView.getDatas(mActivity, videoId, "netVideo", null);
			}
			if (relativeLayout.getChildCount() > 1) {
				relativeLayout.removeViewAt(1);
			}
			relativeLayout.addView(commentView, 1);
		}
	}
	
}
