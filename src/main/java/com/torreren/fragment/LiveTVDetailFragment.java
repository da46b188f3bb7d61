/*
 * Shows a live TV channel's detail screen: an embedded player at the top and three bottom tabs for
 * the program schedule or channel description, comments, and related programs. After the view is
 * created, loadLiveTvView fetches the channel record asynchronously, and its listener stores
 * currentVideo, sets the title, wires the collection button and, when showBroadcast is "1", builds
 * a five-day date strip whose selection calls setValues to load that day's schedule into one of
 * five prebuilt pages. Tab switching goes through onClick and changeTab, sharing currentTab with
 * onResume, the comment popup and fling navigation. Orientation changes swap small and big media
 * controllers and resize the player container, saving its portrait size to restore later.
 */
package com.torreren.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torreren.adapter.LiveListFiveDaysAdapter;
import com.torreren.adapter.LiveVideoAdapter;
import com.torreren.adapter.LiveVideoRelVideoAdapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.listeners.CollectionButtonOnClickListener;
import com.torreren.listeners.ShareButtonOnClickListener;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.netutils.DataLoadAsyncTask.OnDataLoadedSuccessListener;
import com.torreren.player.VLCVideoView;
import com.torreren.player.VideoBigMediaController;
import com.torreren.player.VideoSmallMediaController;
import com.torreren.pojos.BroadcastProgramRealation;
import com.torreren.pojos.LiveVideo;
import com.torreren.pojos.LiveVideoRelVideo;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.DebugLog;
import com.torreren.views.CommentView;
import com.torreren.views.CustomerCommentPopupWindow;
import com.torreren.views.DispathcTouchRelativeLayout;
import com.torreren.views.PullToRefreshListView;
import com.torreren.views.PullToRefreshListView.OnPullDownListener;
import com.sdwlt.torreren.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveTVDetailFragment extends BaseFragment implements OnClickListener {
	
	/**
	 * Argument key; the value is read as a String and parsed with Integer.valueOf in onCreateView,
	 * so callers must store a decimal number string under it.
	 */
	public static String KEY_LIVE_VIDEO_ID = "liveVideoId";

	private TextView descriptionTextView;
	private RelativeLayout playerContainer;
	private VLCVideoView player;
	private DispathcTouchRelativeLayout promosLayout;
	private RelativeLayout liveListContaner;
	private RelativeLayout descriptionLayout;
	private ViewGroup root;
	private BaseActivity mActivity;
	/**
	 * Set only by the channel load listener and null until the first successful response, which is
	 * why the play, fullscreen and tab code check it before use.
	 */
	private LiveVideo currentVideo;

	/**
	 * Selected bottom tab: 0 schedule or description, 1 comments, 2 related programs; also passed
	 * to the comment popup.
	 */
	private int currentTab = 0;
	private GridView liveListTimeGridView;
	private List<View> listViews;
	private int liveVideoId;
	
	private PullToRefreshListView xgjmListView;
	private List<LiveVideoRelVideo> playList;
	private LiveVideoRelVideoAdapter xgjmAdapter;
	private CommentView liveTvCommentView;
	/**
	 * Page size for the related-program list; a page shorter than this is treated as the last one.
	 */
	private int xgjmStep = 20;
	private CollectionButtonOnClickListener collection;
	private int customerCollectionId;
	private ImageView collectionView;

	private ImageView playButton;
	//true full screen mode  false normal mode
	private boolean isFullScreen;

  private RelativeLayout livePageLeftLayout,livePageMiddleLayout,livePageRightLayout;
  private LinearLayout livePageLeftButton,livePageMiddleButton,livePageRightButton;
  /**
   * Portrait size of the player container, captured on entering landscape and restored on return
   * to portrait; both stay 0 until the first landscape change.
   */
  private int mWidthBeforeFullScreen, mHeightBeforeFullScreen;//保存全屏之前的视频宽高

	
	@Override
	public void onAttach(Activity activity) {
		// The cast requires the host to be a BaseActivity, whose title, menu, loading-dialog and
		// fragment-loading helpers are used throughout.
		this.mActivity=(BaseActivity) activity;
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		isFullScreen = false;
		// The inflated root is kept across view recreation, so argument parsing and initUI run
		// once; on later calls root is detached from its old parent first, because a view cannot
		// be added to a second parent.
		if (root == null) {
			root = (ViewGroup) inflater.inflate(R.layout.tv_online_detail,
					container, false);
			liveVideoId = Integer.valueOf(getArguments().getString(
					KEY_LIVE_VIDEO_ID));
			initUI();
		} else {
			((ViewGroup) root.getParent()).removeAllViews();
		}
		refreshUI();
		// The channel request is posted 100 ms later and runs on every onCreateView, so returning
		// to this fragment reloads the channel record.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadLiveTvView();
			}
		}, 100);
		return root;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pauses playback while the fragment is not in front; onResume starts it again.
		if(player.isPlaying()){
			player.pause();
		}
		// collectionView belongs to the activity layout, not to root, so it is hidden here and
		// shown again on resume to appear only with this screen.
		collectionView.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Playback is not restarted while a comment popup instance exists, since that popup starts
		// and pauses the player through iVideoPlayControl.
		if(player!=null&&CustomerCommentPopupWindow.getCcpInstatnce()==null){
			player.start();
		}
		// Reapplies tab indicators and panel visibility for the tab that was selected before
		// pausing.
		changeTab(currentTab);
		collectionView.setVisibility(View.VISIBLE);
		refreshUI();
		// If the activity is still requested in landscape, the fullscreen window flag is cleared
		// and the title bar and menu are set as in the landscape branch of onConfigurationChanged.
		if(mActivity.getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
			mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			mActivity.setHideTitleBar(false);
			mActivity.showMenu(false);
		}
	}
	
	@Override
	public void onDestroy() {
		collectionView.setVisibility(View.GONE);
		// The player's resources are released here, so it must not be used after this point.
		player.release();
		super.onDestroy();
	}
	
	/**
	 * Looks up views from root and the activity and wires every listener; runs once per root, and
	 * onResume, onPause and onDestroy rely on the fields it sets.
	 */
	public void initUI(){
		descriptionTextView = (TextView) root
				.findViewById(R.id.tv_live_description);
		collectionView=(ImageView) mActivity.findViewById(R.id.video_collection);
		playerContainer = (RelativeLayout) root
				.findViewById(R.id.tv_onlin_detail_videoview_container);
		player = (VLCVideoView) root
				.findViewById(R.id.tv_onlin_detail_smallplayer);
		playButton = (ImageView) root.findViewById(R.id.broadCastPlay);
		promosLayout = (DispathcTouchRelativeLayout) root
				.findViewById(R.id.tv_live_details);
		// 底部按钮layout
		descriptionLayout = (RelativeLayout) root
				.findViewById(R.id.tv_live_description_layout);
		livePageLeftLayout = (RelativeLayout) root
				.findViewById(R.id.tv_live_list_pager_layout);
		livePageMiddleLayout = (RelativeLayout) root
				.findViewById(R.id.tv_live_comment_layout);
		livePageRightLayout = (RelativeLayout) root
				.findViewById(R.id.tv_live_xgjiemu_layout);
		// 底部按钮
		livePageLeftButton = (LinearLayout) root
				.findViewById(R.id.live_page_left_relative);
		livePageMiddleButton = (LinearLayout) root
				.findViewById(R.id.live_page_middle_comment);
		livePageRightButton = (LinearLayout) root
				.findViewById(R.id.live_page_right_comment);

		// 底部相关节目列表
		xgjmListView = (PullToRefreshListView) root
				.findViewById(R.id.tv_live_xgjiemu_list);
		// No dividers, a transparent cache colour hint and a disabled scrolling cache keep the
		// list background from being drawn as a solid colour while scrolling.
		xgjmListView.getListView().setDivider(null);
		(xgjmListView.getListView()).setCacheColorHint(0);
		xgjmListView.getListView().setScrollingCacheEnabled(false);
		// Pull-down calls getXgjmList(2) and load-more calls getXgjmList(1).
		xgjmListView.setOnPullDownListener(new XgjmPullListener(this));
		xgjmListView.getListView().setOnItemClickListener(
				new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							final int position, long id) {
						// The pause is posted 200 ms later, after the detail fragment has been
						// requested.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								player.pause();
							}
						}, 200);
						TvDemandDetailsFragment tvDemandDetailsFragment = new TvDemandDetailsFragment();
						Bundle bundle = new Bundle();
						// playList is indexed with position minus one, so row 1 opens playList[0];
						// row 0 has no playList entry.
						bundle.putString(
								"tvDemand_videoId",
								playList.get(position - 1).getProgramId());
						tvDemandDetailsFragment.setArguments(bundle);
						mActivity.loadFragment(tvDemandDetailsFragment, true);
					}
				});

		livePageLeftButton.setOnClickListener(this);
		livePageMiddleButton.setOnClickListener(this);
		livePageRightButton.setOnClickListener(this);

		// 设置分享按钮 事件监听
		ImageView shareButton = (ImageView) root
				.findViewById(R.id.ld_top_control_shareButton);
		shareButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareInterface(v);
			}
		});

		// 设置评论按钮 事件监听
		ImageView commentButton = (ImageView) root
				.findViewById(R.id.ld_top_control_commentButton);
		commentButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				commentInterface(v);
			}
		});

		// 设置全屏按钮 事件监听
		ImageView fullScreenButton = (ImageView) root
				.findViewById(R.id.ld_top_control_fullscreen);
		fullScreenButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fullscreen and play require login and a loaded channel with an id and
				// program name.
				if(mActivity.isLogined(true)){
					if(currentVideo!=null&&currentVideo.getLiveVideoId()!=null&&currentVideo.getProgramName()!=null){
					  playButton.setVisibility(View.GONE);
					  ((RelativeLayout) root.findViewById(R.id.broadCastBackgroundContainer)).setVisibility(View.GONE);
		              prePlay();
					  // Requesting landscape leads to onConfigurationChanged, which installs the
					  // big controller and sets isFullScreen.
					  mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
				}
			}
		});
		
		collectionView.setVisibility(View.VISIBLE);
		// Progress is disabled and live mode set because a live stream has no seekable position;
		// the same setup is repeated when returning to portrait.
		VideoSmallMediaController mediaController = new VideoSmallMediaController(
				mActivity, this, "liveVideo");
		mediaController.disableProgress(true);
		mediaController.setLivePlay(true);
		player.setIMediaController(mediaController);
		
		playButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mActivity.isLogined(true)){
					if(currentVideo!=null&&currentVideo.getLiveVideoId()!=null&&currentVideo.getProgramName()!=null){
					  prePlay();
					  ((RelativeLayout) root.findViewById(R.id.broadCastBackgroundContainer)).setVisibility(View.GONE);
				    }
				}
			}
		});
	}
	
	// 设置标题栏
	public void refreshUI() {
		// Sets the shared title bar for this screen: no menu, right title element hidden, logo
		// hidden, header shown; runs on create and on each resume.
		mActivity.showMenu(false);
		mActivity.getTittleRight().setVisibility(View.GONE);
		mActivity.setHideLogo(true);
		mActivity.showHeader(true);
	}

	private void loadLiveTvView() {
		// The loading dialog over promosLayout is hidden by the success listener.
		mActivity.showLoadingDialog(true, promosLayout);
		Map<String, Object> liveVideoView = new HashMap<String, Object>();
		// cls selects the server action and liveVideoId the channel; attrStrings lists the fields
		// mapped onto LiveVideo.
		liveVideoView.put("cls", "LiveVideo_view");
		liveVideoView.put("programType", "liveVideo");
		liveVideoView.put("liveVideoId", liveVideoId);
		String[] attrStrings = new String[] { "liveVideoId", "programName",
				"rtsp", "customerCollectionId", "description", "showBroadcast",
				"flagImg" };
		DataLoadAsyncTask<LiveVideo> task = new DataLoadAsyncTask<LiveVideo>(
				mActivity, liveVideoView, LiveVideo.class, attrStrings,
				firstViewLoadedSuccessListener);
		task.setPageType("liveVideo");
		task.execute();
	}

	/**
	 * Handles only result code 100 with at least one row, and only while the fragment is alive;
	 * the first row becomes currentVideo and the loading dialog is hidden in every case.
	 */
	DataLoadAsyncTask.OnDataLoadedSuccessListener<LiveVideo> firstViewLoadedSuccessListener = new OnDataLoadedSuccessListener<LiveVideo>() {
		@Override
		public void onDataLoadedSuccess(ResultSetsUtils<LiveVideo> result) {
			mActivity.showLoadingDialog(false, promosLayout);
			if (result.getResult() == 100 && result.getResultSet() != null
					&& result.getResultSet().size() > 0&&isAlive) {
				currentVideo = result.getResultSet().get(0);
				mActivity.setTittle(haveTitle(currentVideo.getProgramName()));

				String showBroadCast = currentVideo.getShowBroadcast();
				final TextView tagTextView = (TextView) root
						.findViewById(R.id.live_page_programlist);
				customerCollectionId = currentVideo.getCustomerCollectionId();
				currentVideo.setCustomerCollectionId(customerCollectionId);
				// Any showBroadcast value other than "1", null included, shows the channel
				// description; "1" builds the schedule pages.
				if (!"1".equals(showBroadCast)) {
					showDescription();
				} else {
					// Shown again here because the first schedule request hides it when its
					// response arrives.
					mActivity.showLoadingDialog(true, promosLayout);
					tagTextView.setText("节目单");
					liveListTimeGridView = (GridView) root
							.findViewById(R.id.tv_live_list_pager_timelist);
					liveListTimeGridView.setSelector(new ColorDrawable(0));
					fiveDaysLists = getFiveDays();
					final LiveListFiveDaysAdapter fiveDaysAdapter = new LiveListFiveDaysAdapter(
							mActivity, fiveDaysLists);
					liveListTimeGridView.setAdapter(fiveDaysAdapter);
					// 相关节目时间
					liveListTimeGridView.setNumColumns(fiveDaysLists.size());
					float density = mActivity.getResources()
							.getDisplayMetrics().density;
					// Example: at density 2.0 itemWidth is 140 px, so five days give a grid width
					// of 5 × (140 + 10) = 750 px; space is in raw pixels and not scaled.
					int itemWidth = (int) (70 * density);
					int space = 10;
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							fiveDaysLists.size() * (itemWidth + space), LinearLayout.LayoutParams.WRAP_CONTENT);
					liveListTimeGridView.setLayoutParams(params);
					liveListTimeGridView.setColumnWidth(itemWidth); // 设置列表项宽
					liveListTimeGridView.setHorizontalSpacing(space);
					// listViews, liveListViews and liveListRefreshTimes are index-aligned with
					// fiveDaysLists: index i is today plus i days.
					listViews = new ArrayList<View>();
					liveListViews = new ArrayList<ListView>();
					liveListRefreshTimes = new ArrayList<Long>();
					// 相关节目上方viewpager
					liveListContaner = (RelativeLayout) root
							.findViewById(R.id.tv_live_list_page);

					View view1 = mActivity.getLayoutInflater().inflate(
							R.layout.live_list_tag_page, null);
					View view2 = mActivity.getLayoutInflater().inflate(
							R.layout.live_list_tag_page, null);
					View view3 = mActivity.getLayoutInflater().inflate(
							R.layout.live_list_tag_page, null);
					View view4 = mActivity.getLayoutInflater().inflate(
							R.layout.live_list_tag_page, null);
					View view5 = mActivity.getLayoutInflater().inflate(
							R.layout.live_list_tag_page, null);

					ListView lv1 = (ListView) view1.findViewById(R.id.live_list_tag_livepromos);
					ListView lv2 = (ListView) view2.findViewById(R.id.live_list_tag_livepromos);
					ListView lv3 = (ListView) view3.findViewById(R.id.live_list_tag_livepromos);
					ListView lv4 = (ListView) view4.findViewById(R.id.live_list_tag_livepromos);
					ListView lv5 = (ListView) view5.findViewById(R.id.live_list_tag_livepromos);
		
					listViews.add(view1);
					listViews.add(view2);
					listViews.add(view3);
					listViews.add(view4);
					listViews.add(view5);

					liveListViews.add(lv1);
					liveListViews.add(lv2);
					liveListViews.add(lv3);
					liveListViews.add(lv4);
					liveListViews.add(lv5);

					// A stored time of 0 makes the first setValues call for each index pass the
					// 10-second check.
					liveListRefreshTimes.add(new Long(0l));
					liveListRefreshTimes.add(new Long(0l));
					liveListRefreshTimes.add(new Long(0l));
					liveListRefreshTimes.add(new Long(0l));
					liveListRefreshTimes.add(new Long(0l));

					// Loads today's schedule straight away.
					setValues(0);
					liveListTimeGridView.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
									// The focus highlight changes at once; the schedule request
									// for that day is posted 100 ms later.
									fiveDaysAdapter.setCurForcused(position);
									fiveDaysAdapter.notifyDataSetChanged();
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											setValues(position);
											liveListTimeGridView.setSelection(position);
										}
									}, 100);
								}
							});
				}
				// 收藏
				collection = new CollectionButtonOnClickListener(mActivity,
						customerCollectionId, liveVideoId, "liveVideo",
						collectionView, currentVideo.getProgramName(), null,
						currentVideo.getFlagImg());
				collectionView.setOnClickListener(collection);
			}
		}
	};

	/**
	 * Requires login; the popup receives liveTvCommentView, which stays null until the comments
	 * tab is first opened, and currentTab, and controls the player through the two callbacks.
	 */
	public void commentInterface(View v) {
		if (mActivity.isLogined(true)) {
			CustomerCommentPopupWindow ccpWindow = new CustomerCommentPopupWindow(
					mActivity, liveTvCommentView, liveVideoId,
					"liveVideo", currentTab);
			ccpWindow
					.setiVideoPlayControl(new CustomerCommentPopupWindow.iVideoPlayControl() {
						@Override
						public void videoStartPlay() {
							player.start();
						}

						@Override
						public void videoPausePlay() {
							player.pause();
						}
					});
			ccpWindow.show(root);
		}
	}

	public void shareInterface(View v) {
		new ShareButtonOnClickListener(mActivity, "liveVideo", currentVideo)
				.onClick(v);
	}

	/**
	 * Callers check that currentVideo is loaded with an id and name before calling this.
	 */
	private void prePlay() {
		player.setDataAndPlay("liveVideo", LiveVideo.class,currentVideo,
				null);
	}

	// 无直播预告
	private void showDescription() {
		((TextView) root.findViewById(R.id.live_page_programlist))
				.setText("频道介绍");
		String decriptionString = currentVideo.getDescription();
		// A null or empty description is replaced by the placeholder text.
		if (decriptionString == null || "".equals(decriptionString)) {
			decriptionString = "暂无频道介绍";
		}
		// Two full-width spaces are prepended as a paragraph indent.
		descriptionTextView.setText("　　" + decriptionString);
		descriptionLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the schedule list on the page at index and shows the placeholder text in its place.
	 */
	private void showNoBroadcast(int index) {
		listViews.get(index).findViewById(R.id.live_list_tag_livepromos)
				.setVisibility(View.GONE);
		listViews.get(index).findViewById(R.id.live_list_tag_description)
				.setVisibility(View.VISIBLE);
		((TextView) listViews.get(index).findViewById(
				R.id.live_list_tag_description)).setText("　　暂无节目预告");
	}

	/********************************* 竖屏横屏转换 **********************************/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In fullscreen, Back rotates to portrait and returns false instead of leaving; in every
		// other case the base handling decides.
		boolean temp = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(!isFullScreen){
				temp=super.onKeyDown(keyCode, event);
			}else{
				mActivity.setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			break;
		default:
			temp = super.onKeyDown(keyCode, event);
		}
		return temp;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		  // Landscape branch: clears the fullscreen flag, starts playback if stopped, saves the
		  // container size, then swaps in the big controller and fills the screen.
		  if(newConfig.orientation ==Configuration.ORIENTATION_LANDSCAPE){
			    mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			    mActivity.setHideTitleBar(false);
				mActivity.showMenu(false);
		    	if(!player.isPlaying()){
					player.start();
				}
		    	isFullScreen=true;
		    	// Measured before the layout params are replaced below; reading it afterwards
		    	// would store the fullscreen size.
		    	mHeightBeforeFullScreen = playerContainer.getHeight();
				mWidthBeforeFullScreen = playerContainer.getWidth();
				//更换btController
				VideoBigMediaController bigMediaController=new VideoBigMediaController(mActivity, liveTvCommentView,
	        			"liveVideo",currentVideo,this, player);
				bigMediaController.disableProgress(true);
				bigMediaController.setLivePlay(true);
				player.setIMediaController(bigMediaController);
				player.fullScreen(true);
				player.setBigController(bigMediaController);
				
			    playerContainer.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			    // The title bar state is set again after 100 ms, once the rotated layout has
			    // settled.
			    new Handler().postDelayed(new Runnable() {
		    		@Override
		    		public void run() {
		    			mActivity.setHideTitleBar(false);
		    		}
		    	}, 100);
		  }else if(newConfig.orientation ==Configuration.ORIENTATION_PORTRAIT){
			    mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			    mActivity.setHideTitleBar(true);
				mActivity.showMenu(false);
			    isFullScreen=false;
			    // Syncs the collection state from the static collectionId: a positive id marks the
			    // channel collected and sets that id and icon, otherwise the id becomes -1 with
			    // the uncollected icon; collection is only set after a successful channel load.
			    if(CollectionButtonOnClickListener.collectionId > 0){
					//设置全局变量
					collection.setCustomerCollectionId(CollectionButtonOnClickListener.collectionId);
					collectionView.setImageResource(R.drawable.bt_gbxq_yishoucang);
				}else{
					collection.setCustomerCollectionId(-1);
					collectionView.setImageResource(R.drawable.bt_gbxq_shoucang);
				}

				//更换控制条
				VideoSmallMediaController mediaController = new VideoSmallMediaController(mActivity,this, "liveVideo");
				mediaController.disableProgress(true);
				mediaController.setLivePlay(true);
				player.setIMediaController(mediaController);
				
				player.fullScreen(false);
				player.setBigController(null);
			    // Restores the saved portrait size; if portrait arrives without an earlier
			    // landscape change, both values are 0.
			    playerContainer
				.setLayoutParams(new RelativeLayout.LayoutParams(
						mWidthBeforeFullScreen,
						mHeightBeforeFullScreen));
			    new Handler().postDelayed(new Runnable() {
		    		@Override
		    		public void run() {
		    			mActivity.setHideTitleBar(true);
		    		}
		    	}, 100);
		  }
		  // The base handling runs after the layout changes in both branches.
		  super.onConfigurationChanged(newConfig);
	}
		 
	/********************************* 相关节目列表 **********************************/

	// 底部viewpager
	private List<ListView> liveListViews;

	private List<String> fiveDaysLists;

	// 底部viewpager刷新时间
	private List<Long> liveListRefreshTimes;

	/**
	 * Runs on the thread that created the fragment; msg.obj holds a day index, and the page at
	 * that index replaces whatever liveListContaner showed.
	 */
	Handler liveListPagerHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			liveListContaner.removeAllViews();
			liveListContaner.addView(listViews.get(Integer.valueOf(msg.obj
					.toString())));
			super.handleMessage(msg);
		};
	};

	// 添加底部viewpager响应滑动事件
	class MyGestureListener implements OnTouchListener,
			OnGestureListener {

		LiveTVDetailFragment instance;

		public MyGestureListener(LiveTVDetailFragment temp) {
			this.instance = temp;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true from onDown lets the detector keep receiving the gesture so it can
			// report a fling.
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// A fling covering more than 100 px with horizontal speed above 50 switches tabs: from
			// x 400 to x 250 gives 150 leftward and calls showNextLayout, the mirror case calls
			// showPreLayout; false leaves the event unconsumed.
			if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 50) {// 向左
				instance.showNextLayout();
			} else if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 50) {// 向右
				instance.showPreLayout();
			}
			return false;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}
	}

	private GestureDetector gesture_detector;

	// 刷新底部view
	public void setValues(final int position) {
		// A request is sent only when the time list is null or the stored time for this position
		// is at least 10000 ms (10 s) before now.
		if (liveListRefreshTimes == null
				|| (new Date().getTime() - liveListRefreshTimes.get(position)) >= 10000) {
			try {
				// 请求list参数
				Map<String, Object> liveListMap = new HashMap<String, Object>();
				liveListMap.put("cls", "Broadcast_list");
				liveListMap.put("liveVideoId", liveVideoId);
				liveListMap.put("programType", "liveVideo");
				// The request date is today plus position days; the year comes from that shifted
				// calendar and the month-day from fiveDaysLists, giving "yyyy-MM-dd" that stays
				// consistent across a year end.
				Calendar dayCalendar = Calendar.getInstance();
				dayCalendar.add(Calendar.DAY_OF_MONTH, position);
				int year = dayCalendar.get(Calendar.YEAR);
				liveListMap.put("dayTime",
						(year + "-" + fiveDaysLists.get(position)));
				String[] attrStrings = new String[] {
						"broadcastProgramRealationId", "liveTime",
						"programName", "isNowBroadcast", "isNextBroadcast",
						"isCanTip", "isTip", "customeTipId", "liveVideoName",
						"tipLimit" };
				
				DataLoadAsyncTask<BroadcastProgramRealation> liveListTask = new DataLoadAsyncTask<BroadcastProgramRealation>(
						mActivity, liveListMap, BroadcastProgramRealation.class,
						attrStrings,null,new OnDataLoadedSuccessListener<BroadcastProgramRealation>() {
						
			 				@Override
			 				public void onDataLoadedSuccess(
			 						ResultSetsUtils<BroadcastProgramRealation> result){
			 					// 界面
			 					mActivity.showLoadingDialog(false,promosLayout);
			 					// Only result code 100 fills the page; an empty result set shows
			 					// the no-schedule placeholder.
			 					if (result.getResult() == 100) {
			 					   LiveVideoAdapter liveVideoAdapter = null;
			 					   if (result.getResultSet() != null
			 							&& result.getResultSet().size() > 0) {
			 						liveVideoAdapter = new LiveVideoAdapter(
			 								mActivity, liveVideoId, currentVideo.getProgramName(),result.getResultSet(),position,currentVideo.getFlagImg());
			 					    // The adapter also receives the day position and channel
			 					    // details for its rows.
			 					    liveListViews.get(position).setAdapter(liveVideoAdapter);

			 					// 计算下次刷新时间
			 					if (result.getResultSet().size() > 1) {
			 						liveListRefreshTimes.get(position);
			 						Long.valueOf(countRereshTime(result
			 								.getResultSet().get(1).getLiveTime()));
			 					} else {
			 						liveListRefreshTimes.get(position);
			 						Long.valueOf(countRereshTime("23:59"));
			 					}
			 					if (liveVideoAdapter.getLiveVideoList().size() > 0) {
			 						liveVideoAdapter.setResultList(result
			 								.getResultSet());
			 						liveVideoAdapter.notifyDataSetChanged();
			 					   } else {
			 						showNoBroadcast(position);
			 					    }
			 				    } else {
			 					   // 显示 暂无节目预告
			 					     showNoBroadcast(position);
			 				     }
			 				}
			 				// Sent after every response, success or not, so the page for this day
			 				// is shown even when empty or failed.
			 				Message msg=new Message();
			 				msg.obj=position;
			 				liveListPagerHandler.sendMessage(msg);
			 			  }
			 		     });
			 		     liveListTask.execute();
			 		  } catch (Exception e) {
			 			  // If building or starting the request throws, the dialog is hidden and
			 			  // an error logged; the visible page does not change.
			 			  mActivity.showLoadingDialog(false,promosLayout);
			 			  Log.e(TAG, "节目单请求数据失败");
			       }
			  }
	}

	// 计算 刷新时间
	private long countRereshTime(String realliveTime) {
		// Joins today's date with a "HH:mm" time and ":00", then parses it to epoch milliseconds;
		// "20:30" becomes 20:30:00 today in local time, and a parse failure returns 0.
		Date date = new Date();
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd ");
		String dateTime = format.format(date) + realliveTime + ":00";
		format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long time = 0;
		try {
			time = format.parse(dateTime).getTime();
		} catch (ParseException e) {
			DebugLog.printError(TAG,"------------节目单 最新刷新时间转换错误---------");
		}
		return time;
	}

	/**
	 * Builds five "MM-dd" strings starting today; Calendar.add rolls months and years over, and
	 * single-digit values get a leading zero, so month 3 becomes "03".
	 */
	private List<String> getFiveDays() {
		List<String> temp = new ArrayList<String>();
		Calendar mCalendar = Calendar.getInstance();
		int month = mCalendar.get(Calendar.MONTH) + 1;
		int day = mCalendar.get(Calendar.DAY_OF_MONTH);
		String monthString = new StringBuilder().append(month).toString()
				.length() == 1 ? "0" + month : new StringBuilder()
				.append(month).toString();
		int num = 5;
		for (int i = 0; i < num; i++) {
			String dayTime = new StringBuilder().append(day).toString().length() == 1 ? "0"
					+ day : new StringBuilder().append(day).toString();
			temp.add(monthString + "-" + dayTime);
			mCalendar.add(Calendar.DAY_OF_MONTH, 1);
			month = mCalendar.get(Calendar.MONTH) + 1;
			day = mCalendar.get(Calendar.DAY_OF_MONTH);
			monthString = month < 10 ? "0" + month : "" + month;
		}
		return temp;
	}

	// 相关节目列表
	@SuppressLint("NewApi")
	public void getXgjmList(final int model) {
		// model 0 is the first load, 1 loads more after the rows already held, 2 is
		// pull-to-refresh; 0 and 2 send identical parameters.
		mActivity.showLoadingDialog(true, promosLayout);
		Map<String, Object> xgjmMap = new HashMap<String, Object>();
		xgjmMap.put("cls", "ProgramType_videoProgramTypelist");
		xgjmMap.put("liveVideoId", liveVideoId);
		xgjmMap.put("sort", "playTime");
		xgjmMap.put("dir", "desc");
		switch (model) {
		case 0:
			xgjmMap.put("beginNum", 0);
			xgjmMap.put("step", xgjmStep);
			xgjmMap.put("totalCount", 0);
			break;
		case 1:
			// Load-more continues after the current rows: with 40 loaded it asks for beginNum 40
			// and step 20; playList must already be non-null.
			xgjmMap.put("beginNum", playList.size());
			xgjmMap.put("step", xgjmStep);
			xgjmMap.put("totalCount", 0);
			break;
		case 2:
			xgjmMap.put("beginNum", 0);
			xgjmMap.put("step", xgjmStep);
			xgjmMap.put("totalCount", 0);
			break;
		}
		String[] attrStrings = new String[] { "programTypeId", "itemsName",
				"flagImg", "programName", "programId", "programUrl",
				"playTime", "popularNum", "interactiveNum", "rank" };
		DataLoadAsyncTask<LiveVideoRelVideo> xgjmTask = new DataLoadAsyncTask<LiveVideoRelVideo>(
				mActivity, xgjmMap, LiveVideoRelVideo.class, attrStrings,
				new OnDataLoadedSuccessListener<LiveVideoRelVideo>() {
					@Override
					public void onDataLoadedSuccess(
							ResultSetsUtils<LiveVideoRelVideo> result) {
						mActivity.showLoadingDialog(false, promosLayout);
						if (result.getResult() == 100
								&& result.getResultSet() != null
								&& result.getResultSet().size() > 0) {

							// Modes 0 and 2 drop playList and start again from this result; 0
							// always creates a new adapter, 2 creates one only if none exists.
							switch (model) {
							case 0:
								xgjmListView.RefreshComplete();
								playList = null;
								setPlayList(result.getResultSet());
								xgjmAdapter = new LiveVideoRelVideoAdapter(
										mActivity);
								xgjmListView.getListView().setAdapter(xgjmAdapter);
								// Fewer rows than xgjmStep means the last page, so the footer is
								// hidden; otherwise it stays and auto fetch-more is enabled.
								if (playList.size() < xgjmStep) {
									xgjmListView.setHideFooter();
								} else {
									xgjmListView.setShowFooter();
									xgjmListView.enableAutoFetchMore(true,
											playList.size());
								}
								xgjmAdapter.setResultList(playList);
								break;
							case 1:
								xgjmListView.notifyDidMore();
								setPlayList(result.getResultSet());
								// Load-more judges the end by the size of the page just fetched,
								// not by the total held.
								if (result.getResultSet().size() < xgjmStep) {
									xgjmListView.setHideFooter();
								} else {
									xgjmListView.setShowFooter();
									xgjmListView.enableAutoFetchMore(true,
											playList.size());
								}
								xgjmAdapter.setResultList(playList);
								break;
							case 2:
								xgjmListView.RefreshComplete();
								playList = null;
								if (xgjmAdapter == null) {
									xgjmAdapter = new LiveVideoRelVideoAdapter(
											mActivity);
									xgjmListView.getListView().setAdapter(xgjmAdapter);
								}
								setPlayList(result.getResultSet());
								if (playList.size() < xgjmStep) {
									xgjmListView.setHideFooter();
								} else {
									xgjmListView.setShowFooter();
									xgjmListView.enableAutoFetchMore(true,
											playList.size());
								}
								xgjmAdapter.setResultList(playList);
								break;
							}
							xgjmAdapter.notifyDataSetChanged();
						} else if (model == 1) {
							xgjmListView.notifyDidMore();
						} else {
							xgjmListView.RefreshComplete();
						}
					}
				});
		xgjmTask.execute();
	}

	/**
	 * The first list received becomes playList itself; later pages are appended to it in order.
	 */
	private void setPlayList(List<LiveVideoRelVideo> list) {
		if (playList == null) {
			playList = list;
		} else {
			for (LiveVideoRelVideo temp : list) {
				playList.add(temp);
			}
		}
	}

	// 下拉刷新更多
	class XgjmPullListener implements OnPullDownListener {

		LiveTVDetailFragment liveTvInstance;

		public XgjmPullListener(LiveTVDetailFragment temp) {
			this.liveTvInstance = temp;
		}

		@Override
		public void onRefresh() {
			liveTvInstance.getXgjmList(2);
		}

		@Override
		public void onMore() {
			liveTvInstance.getXgjmList(1);
		}

	}

	@Override
	public void onClick(View v) {
		// Handles the three tab buttons; showPreLayout and showNextLayout also call this to move
		// between tabs.
		switch (v.getId()) {
		case R.id.live_page_left_relative:
			currentTab = 0;
			changeTab(currentTab);

			// Before the channel has loaded, the left tab only switches panels.
			if (currentVideo == null) {
				break;
			}
			String showBroadCast = currentVideo.getShowBroadcast();
			if (!"1".equals(showBroadCast)) {
				showDescription();
			} else {
				// With a schedule, reselecting the left tab reloads the whole channel, rebuilding
				// the five pages and the collection listener.
				loadLiveTvView();
			}
			break;
		case R.id.live_page_middle_comment:
			currentTab = 1;
			changeTab(currentTab);

			// The comment view is set up lazily on first opening; its callback hides the dialog
			// and, when the list adapter holds at most 2 rows, shows the no-comments text in
			// descriptionLayout.
			if (liveTvCommentView == null) {
				mActivity.showLoadingDialog(true, promosLayout);
				liveTvCommentView = (CommentView) root
						.findViewById(R.id.tv_live_comment_list);
				liveTvCommentView.getDatas(mActivity, liveVideoId,
						"liveVideo", new CommentView.CallBack() {
							@Override
							public void callBackListener() {
								mActivity
										.showLoadingDialog(false, promosLayout);
								descriptionLayout.setVisibility(View.GONE);
								if (liveTvCommentView.getListView().getAdapter()
										.getCount() <= 2) {
									((TextView) root
											.findViewById(R.id.tv_live_description))
											.setText("还没有评论，快来抢沙发吧");
									descriptionLayout
											.setVisibility(View.VISIBLE);
								}
							}
						});
			} else {
				livePageMiddleLayout.setVisibility(View.VISIBLE);
				liveTvCommentView.setVisibility(View.VISIBLE);
				liveTvCommentView.getListView().setVisibility(View.VISIBLE);
			}
			break;
		case R.id.live_page_right_comment:
			currentTab = 2;
			changeTab(currentTab);
			// Related programs are fetched only once here; later updates come from pull-to-refresh
			// or load-more.
			if (playList == null) {
				getXgjmList(0);
			}
			break;
		}
	}

	/**
	 * Resets all three indicators, label colours and panels, then enables the chosen tab's; tab 0
	 * shows the description panel when showBroadcast is not "1", and the schedule panel otherwise
	 * or when the channel is not loaded yet.
	 */
	private void changeTab(int tabId) {
		this.root.findViewById(R.id.live_page_left_relativeImg).setVisibility(
				View.INVISIBLE);
		this.root.findViewById(R.id.live_page_middle_relativeImg)
				.setVisibility(View.INVISIBLE);
		this.root.findViewById(R.id.live_page_right_commentImg).setVisibility(
				View.INVISIBLE);
		((TextView) this.root.findViewById(R.id.live_page_programlist))
				.setTextColor(getResources().getColor(R.color.tab));
		((TextView) this.root.findViewById(R.id.live_page_wydongtai))
				.setTextColor(getResources().getColor(R.color.tab));
		((TextView) this.root.findViewById(R.id.live_page_xgjiemu))
				.setTextColor(getResources().getColor(R.color.tab));
		descriptionLayout.setVisibility(View.GONE);
		livePageLeftLayout.setVisibility(View.GONE);
		livePageMiddleLayout.setVisibility(View.GONE);
		livePageRightLayout.setVisibility(View.GONE);

		switch (tabId) {
		case 0:
			this.root.findViewById(R.id.live_page_left_relativeImg)
					.setVisibility(View.VISIBLE);
			((TextView) this.root.findViewById(R.id.live_page_programlist))
					.setTextColor(getResources().getColor(R.color.selectedtab));

			if (currentVideo != null && currentVideo.getShowBroadcast() != null) {
				String showBroadCast = currentVideo.getShowBroadcast();
				if (!(showBroadCast.equals("1"))) {
					descriptionLayout.setVisibility(View.VISIBLE);
				} else {
					livePageLeftLayout.setVisibility(View.VISIBLE);
				}
			} else {
				livePageLeftLayout.setVisibility(View.VISIBLE);
			}
			break;

		case 1:
			// 我要互动
			this.root.findViewById(R.id.live_page_middle_relativeImg)
					.setVisibility(View.VISIBLE);
			((TextView) this.root.findViewById(R.id.live_page_wydongtai))
					.setTextColor(getResources().getColor(R.color.selectedtab));
			livePageMiddleLayout.setVisibility(View.VISIBLE);
			break;

		case 2:
			// 相关节目
			this.root.findViewById(R.id.live_page_right_commentImg)
					.setVisibility(View.VISIBLE);
			((TextView) this.root.findViewById(R.id.live_page_xgjiemu))
					.setTextColor(getResources().getColor(R.color.selectedtab));
			livePageRightLayout.setVisibility(View.VISIBLE);
			break;
		}

	}

	/**
	 * Moves one tab left; on tab 0 nothing happens.
	 */
	public void showPreLayout() {
		switch (currentTab) {
		case 1:
			onClick(livePageLeftButton);
			break;
		case 2:
			onClick(livePageMiddleButton);
			break;
		}
	}

	/**
	 * Moves one tab right; on tab 2 nothing happens.
	 */
	public void showNextLayout() {
		switch (currentTab) {
		case 0:
			onClick(livePageMiddleButton);
			break;
		case 1:
			onClick(livePageRightButton);
			break;
		}
	}

}
