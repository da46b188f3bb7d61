/*
 * Shows VLC video on an Android SurfaceView and drives the whole play session: it records a visit
 * through CustomerVisitService, takes the play URL from the reply, loads it into LibVLC and
 * reports progress to an IMediaController. Player events reach VideoViewEventHandler, which moves
 * the state field from media set to prepared, paused or end reached, while VideoViewHandler reacts
 * to size messages by recomputing the surface layout. A 100 ms watchdog timer, a connectivity
 * receiver and the loading dialog share the state fields and are all torn down by release(). The
 * host Context must be a BaseActivity, which also supplies video-size callbacks.
 */
package com.torreren.player;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.CustomerVisitService;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.pojos.CustomerVisit;
import com.torreren.pojos.LiveVideo;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.pojos.Video;
import com.torreren.utils.DebugLog;
import com.torreren.utils.ToaskShow;
import com.torreren.views.TorrerenLoadingDialog;
import com.sdwlt.torreren.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.videolan.vlc.EventManager;
import org.videolan.vlc.LibVLC;
import org.videolan.vlc.LibVlcException;
import org.videolan.vlc.WeakHandler;

/**
 * 描述： 自定义SurfaceView，完成VLC的媒体播放操作
 */
public class VLCVideoView extends SurfaceView implements
		IMediaController.MediaPlayerControl {

	public final static String TAG = "TORREREN/VLCVideoView";

	/**
	 * 内部处理用到的消息
	 */
	private static final int FADE_OUT = 1;
	private static final int SHOW_PROGRESS = 2;
	private static final int FADE_OUT_INFO = 4;

	/**
	 * VideoView能使用的视频大小的各种枚举
	 */
	public final static int SURFACE_BEST_FIT = 0;
	/**
	 * Values 0 to 4 form the cycle stepped by changeSize; SURFACE_SMALL_SCREEN sits outside it at
	 * 8, and SURFACE_FILL has no branch in changeSurfaceSize, so it keeps the parent's full width
	 * and height.
	 */
	public final static int SURFACE_16_9 = 1;
	public final static int SURFACE_FIT_HORIZONTAL = 2;
	public final static int SURFACE_FIT_VERTICAL = 3;
	public final static int SURFACE_FILL = 4;
	public final static int SURFACE_SMALL_SCREEN = 8;
	/**
	 * A message code for mHandler, not a layout mode; it shares the value 0 with SURFACE_BEST_FIT
	 * only by coincidence of numbering.
	 */
	private final static int SURFACE_SIZE = 0; // 调整视频大小的消息

	/**
	 * 视频播放时的各种状态
	 */
	private static final int STATE_IDLE = 0;
	/**
	 * isInPlaybackState accepts only PREPARED, PLAYING and PAUSED, so seek, position and start do
	 * nothing in the other three states.
	 */
	private static final int STATE_MEDIA_SETED = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_END_REACHED = 5;

	/**
	 * Stays null when LibVLC.getInstance throws in initInternal, and the rest of initInternal is
	 * skipped in that case.
	 */
	private LibVLC mLibVLC;
	private SurfaceHolder mSurfaceHolder;

	/**
	 * Saved by fullScreen(true) and read back by fullScreen(false) to restore the embedded size.
	 */
	private int mHeightBeforeFullScreen;
	private int mWidthBeforeFullScreen;

	/** 视频信息 */
	private int mSarNum, mSarDen;
	/**
	 * Filled by setSurfaceSize from the player's size callback; changeSurfaceSize divides by the
	 * height and by mSarDen.
	 */
	private int mVideoHeight;
	private int mVideoWidth;
	/**
	 * Starts in small-screen mode; changed by setVideoLayout, fullScreen and changeSize.
	 */
	private int mCurrentSize = SURFACE_SMALL_SCREEN;

	/** 界面控制器 */
	private IMediaController mIMediaController;
	/**
	 * Told the item id once stopPlayback has stopped the player.
	 */
	private AfterVideoCompleteListener afterVideoCompleteListener;

	/** 视频播放过程中的状态 */
	private int mCurrentState = STATE_IDLE;
	// 音量管理
	private AudioManager mAudioManager;
	// 最大的音量
	private int mAudioMax;
	/** 视频地址 */
	private String mLocation;
	/**
	 * The constructors cast the Context, so this view can only live inside a BaseActivity.
	 */
	private BaseActivity mContext;
	// 视频名称
	private String tittle;

	// 准备视频之前的等待窗口
	private TorrerenLoadingDialog prepareLoadingDialog;

	// 存储以供置空
	private VideoBigMediaController bigController;
	// 记录次数，当超过60s后，则认定为网络延迟过高，无法播放
	int checkNum = 0;

	// 视频播放类型
	private String type;
	/**
	 * id, programId and channel identify the item for the visit record sent before playback and
	 * updated after it.
	 */
	private int id;
	private int programId;
	private int channel;
	private Class pojo;

	/**
	 * Receives message 0 from the watchdog TimerTask, which runs on a Timer thread; the handler
	 * moves release, the toast and the orientation change onto the thread that built this view,
	 * and forces portrait only when the view was full screen.
	 */
	@SuppressLint("HandlerLeak")
	Handler netErrorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				release();
				Toast.makeText(mContext, "该视频暂时无法播放", Toast.LENGTH_SHORT).show();
				if (isFull()) {
					mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				break;
			}
		}
	};
	/**
	 * Set by pause and cleared by start, recording the last request from the user or the network
	 * code.
	 */
	private boolean isPaused = false;
	/**
	 * True between fullScreen(true) and fullScreen(false); it decides whether the loading dialog
	 * and the controller are shown full screen.
	 */
	private boolean full = false;
	/**
	 * Size-change messages are posted here so layout work runs on the thread that created the
	 * view.
	 */
	private final Handler mHandler = new VideoViewHandler(this);
	/**
	 * Registered with the VLC EventManager in initInternal and removed again in release.
	 */
	private final Handler eventHandler = new VideoViewEventHandler(this);

	/**
	 * Registered on the activity in initInternal and unregistered in release.
	 */
	private NetworkRecever receiver = null;
	/** 是否有网络可用 */
	private boolean isNetUse = true;

	/**
	 * Set by the Playing event; the watchdog stops counting once it sees it true.
	 */
	private boolean firsetLoaded = false;
	/**
	 * Kept so release can cancel the watchdog before it fires.
	 */
	private TimerTask checkTask;

	/** 播放完毕之后的监听函数 */
	public interface AfterVideoCompleteListener {
		/**
		 * Receives the id of the item that was playing.
		 */
		public void afterVideoComplete(int id);
	}

	/**
	 * Each constructor casts the Context to BaseActivity, so any other Context throws
	 * ClassCastException.
	 */
	public VLCVideoView(Context context) {
		super(context);
		mContext = (BaseActivity) context;
		initInternal();
	}

	public VLCVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = (BaseActivity) context;
		initInternal();
	}

	public VLCVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = (BaseActivity) context;
		initInternal();
	}

	/**
	 * Joins the view to LibVLC, its surface, the activity's size callback, the VLC event bus, the
	 * audio service and connectivity broadcasts; the order matters only in that a LibVLC failure
	 * returns early and skips all later wiring.
	 */
	@SuppressLint("NewApi")
	private void initInternal() {

		// 初始化VLC
		try {
			mLibVLC = LibVLC.getInstance();
		} catch (LibVlcException e) {
			Log.d(TAG, "LibVLC 初始化失败,无法播放");
			Toast.makeText(mContext, "播放器初始化失败,无法播放", Toast.LENGTH_LONG).show();
			// Nothing after this runs, so the surface callback, the event handler and the network
			// receiver are never set up.
			return;
		}

		// surface相关设置
		mSurfaceHolder = getHolder();
		// Registering the callback is what later hands the Surface to LibVLC in surfaceChanged.
		mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);
		mSurfaceHolder.addCallback(mSurfaceCallback);

		// 视频获得焦点
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();

		// The activity passes the decoded video size and sample aspect ratio back through this
		// hook into setSurfaceSize.
		mContext.addOnVLCVideoSizeChangedHandler(new BaseActivity.OnVLCVideoSizeChangedHandler() {

			@Override
			public void videoSizeUpdated(int width, int height, int sar_num,
					int sar_den) {
				setSurfaceSize(width, height, sar_num, sar_den);
			}

		});

		EventManager em = EventManager.getInstance();
		em.addHandler(eventHandler);

		mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		// Read once here; playing and pausing do not change it.
		mAudioMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		mCurrentState = STATE_IDLE;

		// 注册网络变化
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		receiver = new NetworkRecever(this);
		// Connectivity changes now arrive at NetworkRecever.onReceive until release unregisters
		// it.
		mContext.registerReceiver(receiver, filter);
	}

	/**
	 * 浏览量在这里更新
	 * 
	 * @param type
	 * @param id
	 * @param programId
	 */
	public void setDataAndPlay(String videoName, int id, int programId,
			int channel, String type, Class pojo,
			AfterVideoCompleteListener afterVideoCompleteListener) {

		// Stores the item details, hides the broadcast background, resets the loading dialog, asks
		// the visit service for the item and plays the URL it returns, then starts a watchdog that
		// reports an error if playback never begins.
		tittle = videoName;

		this.id = id;
		this.programId = programId;
		this.channel = channel;
		this.type = type;
		this.pojo = pojo;
		this.afterVideoCompleteListener = afterVideoCompleteListener;
		// Either background view may be absent from the current layout, hence the null checks.
		View backgroundParent = mContext
				.findViewById(R.id.broadCastBackgroundContainer);
		View backgroundView = mContext.findViewById(R.id.broadCastBackground);
		if (backgroundView != null) {
			backgroundView.setVisibility(View.GONE);
		}
		if (backgroundParent != null) {
			backgroundParent.setVisibility(View.GONE);
		}
		// 将前一个点播目录清空
		if (bigController != null) {
			bigController.clearProgramList();
		}
		// 播放前的等待
		if (prepareLoadingDialog != null) {
			prepareLoadingDialog.dismiss();
			prepareLoadingDialog = null;
		}
		// A fresh dialog each call, so the text shows the new title; any earlier one was dismissed
		// first.
		prepareLoadingDialog = new TorrerenLoadingDialog(mContext);
		prepareLoadingDialog.setContentView(R.layout.video_player_prepare_tips);
		prepareLoadingDialog.setLoadingText("正在加载:" + videoName + "...");
		// With the network down the dialog is built but not shown; netPause has already told the
		// user.
		if (isNetUse) {
			prepareLoadingDialog.show(this, true, full);
		}
		CustomerVisitService<LiveVideo> serviceLive = new CustomerVisitService<LiveVideo>();
		// The visit call doubles as the URL lookup: its success reply carries the LiveVideo or
		// Video row the URL is read from.
		serviceLive.addVisit(mContext, type, id, channel, programId, pojo,
				new DataLoadAsyncTask.OnDataLoadedSuccessListener() {
					@Override
					public void onDataLoadedSuccess(
							ResultSetsUtils result) {
						String playUrl = "";
						try {
							// Playback starts only when the result code equals 100 and exactly one
							// row comes back; any other reply ends silently with no toast.
							if (result.getResult() == 100
									&& result.getResultSet().size() == 1) {
								if (type.equals("liveVideo")) {
									LiveVideo liveVideo = (LiveVideo) result
											.getResultSet().get(0);
									playUrl = liveVideo.getRtsp();
								} else if (type.equals("video")
										|| type.equals("netVideo")) {
									Video video = (Video) result.getResultSet()
											.get(0);
									playUrl = video.getVideoUrl();
								}
								// A type other than the three known ones leaves playUrl empty, and
								// load then releases the view and shows the cannot-play toast.
								load(playUrl);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Log.e(TAG, "插入播放记录，获取地址播放节目错误");
							ToaskShow
									.showToast(mContext, "获取播放地址异常，请重试。", 0);
						}
					}
				});
		// checkNum is shared with the other overload and reset so a new item gets its full wait.
		checkNum = 0;
		checkTask = new TimerTask() {
			@Override
			public void run() {
				Log.i(TAG, "正在监听是否加载");
				if (!firsetLoaded) {
					checkNum++;
					// Ticks come every 100 ms, so the error fires on tick 601, about 60 seconds
					// after start.
					if (checkNum > 10 * 60) {
						netErrorHandler.sendEmptyMessage(0);
						cancel();
					}
				} else {
					cancel();
				}
			}
		};
		Timer timer = new Timer();
		// The first run comes 100 ms after scheduling, then every 100 ms until the task cancels
		// itself or release cancels it.
		timer.schedule(checkTask, 100, 100);
	}

	/**
	 * 浏览量在这里更新
	 * 
	 * @param type
	 * @param pojo
	 */
	public void setDataAndPlay(String type, Class pojo, Object object,
			AfterVideoCompleteListener afterVideoCompleteListener) {
		// Same flow as the other overload, but title, id, program and channel are read from the
		// passed Video or LiveVideo; any other type keeps the previous values.
		if ("video".equals(type) || "netVideo".equals(type)) {
			Video video = (Video) object;
			tittle = video.getVideoName();
			id = video.getVideoId();
			programId = video.getProgram();
			channel = video.getChannel();
		} else if ("liveVideo".equals(type)) {
			LiveVideo liveVideo = (LiveVideo) object;
			tittle = liveVideo.getProgramName();
			id = liveVideo.getLiveVideoId();
			// Live items carry no program or channel, so both are sent as 0.
			programId = 0;
			channel = 0;
		}

		this.type = type;
		this.pojo = pojo;
		this.afterVideoCompleteListener = afterVideoCompleteListener;
		View backgroundParent = mContext
				.findViewById(R.id.broadCastBackgroundContainer);
		View backgroundView = mContext.findViewById(R.id.broadCastBackground);
		if (backgroundView != null) {
			backgroundView.setVisibility(View.GONE);
		}
		if (backgroundParent != null) {
			backgroundParent.setVisibility(View.GONE);
		}
		// 将前一个点播目录清空
		if (bigController != null) {
			bigController.clearProgramList();
		}
		// 播放前的等待
		if (prepareLoadingDialog != null) {
			prepareLoadingDialog.dismiss();
			prepareLoadingDialog = null;
		}
		prepareLoadingDialog = new TorrerenLoadingDialog(mContext);
		prepareLoadingDialog.setContentView(R.layout.video_player_prepare_tips);
		prepareLoadingDialog.setLoadingText("正在加载:" + tittle + "...");
		if (isNetUse) {
			prepareLoadingDialog.show(this, true, full);
		}
		CustomerVisitService<LiveVideo> serviceLive = new CustomerVisitService<LiveVideo>();
		// This overload passes the whole object to the visit service instead of separate ids.
		serviceLive.addVisit(mContext, type, object, pojo,
				new DataLoadAsyncTask.OnDataLoadedSuccessListener() {
					@Override
					public void onDataLoadedSuccess(
							ResultSetsUtils result) {
						String playUrl = "";
						try {
							if (result.getResult() == 100
									&& result.getResultSet().size() == 1) {
								if (type.equals("liveVideo")) {
									LiveVideo liveVideo = (LiveVideo) result
											.getResultSet().get(0);
									playUrl = liveVideo.getRtsp();
								} else if (type.equals("video")
										|| type.equals("netVideo")) {
									Video video = (Video) result.getResultSet()
											.get(0);
									playUrl = video.getVideoUrl();
								}
								load(playUrl);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Log.e(TAG, "插入播放记录，获取地址播放节目错误");
							ToaskShow
									.showToast(mContext, "获取播放地址异常，请重试。", 0);
						}
					}
				});
		// Same 60-second watchdog as the other overload, minus the log line.
		checkNum = 0;
		checkTask = new TimerTask() {
			@Override
			public void run() {
				if (!firsetLoaded) {
					checkNum++;
					if (checkNum > 10 * 60) {
						netErrorHandler.sendEmptyMessage(0);
						cancel();
					}
				} else {
					cancel();
				}
			}
		};
		Timer timer = new Timer();
		timer.schedule(checkTask, 100, 100);
	}

	/**
	 * 得到播放节目，并载入
	 * 
	 * @param location
	 */
	public void load(String location) {
		// An empty or null URL releases the view and tells the user instead of calling LibVLC.
		if (location == null || location.length() == 0) {
			release();
			Toast.makeText(mContext, "该视频暂时无法播放", Toast.LENGTH_SHORT).show();
			return;
		}
		mLocation = location;
		setKeepScreenOn(true);
		// Only sets the media; the state reaches PREPARED when the Playing event arrives and
		// afterPlaying runs.
		mLibVLC.readMedia(mLocation, false);
		mCurrentState = STATE_MEDIA_SETED;
		attachIMediaController();
	}

	public void setIMediaController(IMediaController controller) {
		// The old controller is hidden before it is replaced.
		if (mIMediaController != null) {
			mIMediaController.hide();
		}
		mIMediaController = controller;
		// Uses the current title, so calling this after setDataAndPlay shows the right name.
		mIMediaController.setFileName(tittle);
		attachIMediaController();
		// Checks the network at once, so a controller attached while offline shows the error state
		// right away.
		receiver.checkIsNetUseful();
	}

	/** 当控制器设置或者布局改变时，界面显示控制条 */
	private void attachIMediaController() {
		// Runs from both load and setIMediaController, so whichever happens last completes the
		// link.
		if (mLibVLC != null && mIMediaController != null) {
			mIMediaController.setMediaPlayer(this);
			View anchorView = (View) this.getParent();
			mIMediaController.setAnchorView(anchorView);
			// The controller is enabled only in PREPARED, PLAYING or PAUSED; afterPlaying enables
			// it later.
			mIMediaController.setEnabled(isInPlaybackState());
		}
	}

	/**
	 * 是否处于可播放的状态
	 * 
	 * @return
	 */
	private boolean isInPlaybackState() {
		// Requires LibVLC and a state of PREPARED (2), PLAYING (3) or PAUSED (4).
		return (mLibVLC != null && mCurrentState != STATE_IDLE
				&& mCurrentState != STATE_MEDIA_SETED && mCurrentState != STATE_END_REACHED);
	}

	private SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			// LibVLC draws into the Surface only after this, and it gets the new size on every
			// change.
			mLibVLC.attachSurface(holder.getSurface(), mContext, width, height);
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// do nothing
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Detaching on destroy keeps LibVLC from drawing into a Surface that no longer exists.
			if (mLibVLC != null)
				mLibVLC.detachSurface();
		}
	};

	/**
	 * 回调函数设置视频大小
	 * 
	 * @param width
	 * @param height
	 * @param sar_num
	 * @param sar_den
	 */
	public void setSurfaceSize(int width, int height, int sar_num, int sar_den) {
		// Called from the activity's size callback; the values are stored first so
		// changeSurfaceSize reads them when the message is handled.
		mVideoHeight = height;
		mVideoWidth = width;
		mSarNum = sar_num;
		mSarDen = sar_den;
		Message msg = mHandler.obtainMessage(SURFACE_SIZE);
		mHandler.sendMessage(msg);
	}

	/**
	 * 全屏的时候，调整视频的显示
	 * 
	 * @param isFull
	 */
	public void fullScreen(boolean isFull) {
		// The dialog is updated so it follows the view's new size.
		if (prepareLoadingDialog != null) {
			prepareLoadingDialog.update();
		}
		if (isFull) {
			full = true;
			// The embedded size is stored before the layout params are overwritten;
			// fullScreen(false) restores only the size saved by an earlier fullScreen(true).
			mHeightBeforeFullScreen = this.getHeight();
			mWidthBeforeFullScreen = this.getWidth();
			// 全屏
			DisplayMetrics metrics = new DisplayMetrics();
			// The screen size from DisplayMetrics becomes the target size.
			mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int w = MeasureSpec.makeMeasureSpec(metrics.widthPixels,
					MeasureSpec.EXACTLY);
			int h = MeasureSpec.makeMeasureSpec(metrics.heightPixels,
					MeasureSpec.EXACTLY);
			this.setMeasuredDimension(w, h);
			ViewGroup.LayoutParams lp = this.getLayoutParams();
			lp.width = w;
			lp.height = h;
			this.setLayoutParams(lp);
			invalidate();
			// setVideoLayout only sets the mode; the SURFACE_SIZE message below applies it through
			// changeSurfaceSize.
			setVideoLayout(SURFACE_BEST_FIT);
			Message msg = mHandler.obtainMessage(SURFACE_SIZE);
			mHandler.sendMessage(msg);
		} else {
			full = false;
			// 平铺
			int w = MeasureSpec.makeMeasureSpec(mWidthBeforeFullScreen,
					MeasureSpec.EXACTLY);
			// Restores the size saved when full screen began.
			int h = MeasureSpec.makeMeasureSpec(mHeightBeforeFullScreen,
					MeasureSpec.EXACTLY);
			this.setMeasuredDimension(w, h);
			setVideoLayout(SURFACE_SMALL_SCREEN);
			ViewGroup.LayoutParams lp = this.getLayoutParams();
			lp.width = w;
			lp.height = h;
			setLayoutParams(lp);
			invalidate();
			setVideoLayout(SURFACE_SMALL_SCREEN);
			Message msg = mHandler.obtainMessage(SURFACE_SIZE);
			mHandler.sendMessage(msg);
		}
		// Forces a new measure pass so the parent applies the new layout params.
		requestLayout();
		invalidate();
	}

	/**
	 * 设置视频的布局，只接受小屏和最佳适应两种
	 */
	private void setVideoLayout(int layout) {
		if (layout == SURFACE_SMALL_SCREEN) {
			mCurrentSize = layout;
		} else if (layout == SURFACE_BEST_FIT) {
			mCurrentSize = layout;
		}
	};

	/**
	 * 根据surface，调整视频的播放和比例
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void changeSurfaceSize() {

		// get screen size
		int dw = ((View) this.getParent()).getWidth();
		// The parent's size, not the screen's, is the box the video is fitted into.
		int dh = ((View) this.getParent()).getHeight();

		// calculate aspect ratio
		double ar;
		// A sample ratio of exactly 1.0 means square pixels; otherwise the width is scaled, e.g.
		// 720x576 at 16/15 gives 768/576, about 1.33.
		double density = (double) mSarNum / mSarDen;
		if (density == 1.0) {
			/* No indication about the density, assuming 1:1 */
			ar = mVideoWidth / (double) mVideoHeight;
		} else {
			/* Use the specified aspect ratio */
			double vw = mVideoWidth * density;
			ar = vw / mVideoHeight;
		}

		// calculate display aspect ratio
		double dar = dw / (double) dh;

		// Best fit and small screen both force 3:2, e.g. a 1080x600 parent has ratio 1.8, which is
		// at least 1.5, so the width becomes 600 x 1.5 = 900 and the height stays 600.
		switch (mCurrentSize) {
		case SURFACE_BEST_FIT:
			ar = 3.0 / 2.0;
			if (dar < ar)
				dh = (int) (dw / ar);
			else
				dw = (int) (dh * ar);
			break;
		// These two fit modes keep the video's own ratio and change only the other side.
		case SURFACE_FIT_HORIZONTAL:
			dh = (int) (dw / ar);
			break;
		case SURFACE_FIT_VERTICAL:
			dw = (int) (dh * ar);
			break;
		// If the parent is narrower than 16:9, the height shrinks; otherwise the width does.
		case SURFACE_16_9:
			ar = 16.0 / 9.0;
			if (dar < ar)
				dh = (int) (dw / ar);
			else
				dw = (int) (dh * ar);
			break;
		case SURFACE_SMALL_SCREEN:
			ar = 3.0 / 2.0;
			if (dar < ar)
				dh = (int) (dw / ar);
			else
				dw = (int) (dh * ar);
			break;
		}

		// The buffer keeps the decoded video size, while the layout params set the shown size and
		// the surface scales between them.
		mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
		ViewGroup.LayoutParams lp = this.getLayoutParams();
		lp.width = dw;
		lp.height = dh;
		this.setLayoutParams(lp);
		invalidate();
	}

	/**
	 * 视频准备好以后，要做的一些处理
	 */
	private void afterPlaying() {
		// Marks the view as playable, even though LibVLC is already playing.
		mCurrentState = STATE_PREPARED;
		// If the activity went to the background while loading, the new stream is paused at once.
		if (mContext.isAPPPasued()) {
			pause();
		}
		if (prepareLoadingDialog != null) {
			prepareLoadingDialog.dismiss();
			prepareLoadingDialog = null;
		}
		// The controller pops up only in the embedded view, not in full screen.
		if (mIMediaController != null) {
			mIMediaController.setEnabled(true);
			mIMediaController.setFileName(tittle);
			mIMediaController.setEnabled(true);
			if (!full) {
				mIMediaController.show();
			}
		}
	}

	/**
	 * 暂停后，要做的一些处理
	 */
	private void afterPaused() {
		// Set from the Paused event, which LibVLC may also send for pauses made outside this view.
		mCurrentState = STATE_PAUSED;
	}

	/**
	 * 播放完最后一集后，所作的动作
	 */
	private void onEndReached() {
		// Set before stopPlayback so isInPlaybackState rejects calls while stopping.
		mCurrentState = STATE_END_REACHED;
		if (this.mIMediaController != null) {
			mIMediaController.hide();
		}
		// The listener in stopPlayback then moves on to the next item.
		stopPlayback();
	}

	/**
	 * 停止播放后，所做的一些操作
	 */
	public void stopPlayback() {
		// Without LibVLC nothing happens, including no visit update and no listener call.
		if (mLibVLC != null) {
			mLibVLC.stop();
			// 点播量更新
			CustomerVisitService<CustomerVisit> visitService = new CustomerVisitService<CustomerVisit>();
			// Updates the visit record for this id; the reply is not used.
			visitService
					.updateVisit(
							mContext,
							type,
							id,
							CustomerVisit.class,
							new DataLoadAsyncTask.OnDataLoadedSuccessListener<CustomerVisit>() {
								@Override
								public void onDataLoadedSuccess(
										ResultSetsUtils<CustomerVisit> result) {
								}
							});
			if (afterVideoCompleteListener != null) {
				afterVideoCompleteListener.afterVideoComplete(id);
			}
			// Back to idle, so a later load starts from a clean state.
			mCurrentState = STATE_IDLE;
		}
	}

	public void release() {
		// Every teardown step shares one try, so a failure logs and skips the steps after it.
		try {
			if (checkTask != null) {
				checkTask.cancel();
				checkTask = null;
			}
			if (prepareLoadingDialog != null) {
				prepareLoadingDialog.dismiss();
				prepareLoadingDialog = null;
			}
			mIMediaController.hide();
			EventManager em = EventManager.getInstance();
			em.removeHandler(eventHandler);
			// Sends message 3 to the activity's handler; what it does is decided there.
			mContext.baseHandler.obtainMessage(3).sendToTarget();
			if (receiver != null) {
				mContext.unregisterReceiver(receiver);
			}
		} catch (Exception e) {
			DebugLog.printError(TAG, "VLC释放异常" + e.getMessage());
		}
	}

	/** 内部功能支持，实现IMediaController的相关功能 */
	@Override
	public void start() {
		// A start while offline or not yet prepared only clears isPaused and does not play.
		isPaused = false;
		if (isNetUse && isInPlaybackState()) {
			mLibVLC.play();
			mCurrentState = STATE_PLAYING;
		}
	}

	@Override
	public void pause() {
		// The controller is hidden even when nothing was playing.
		isPaused = true;
		if (isInPlaybackState()) {
			if (mLibVLC.isPlaying()) {
				mLibVLC.pause();
				mCurrentState = STATE_PAUSED;
			}
		}
		mIMediaController.hide();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Taps toggle the controller only in a playable state.
		if (isInPlaybackState() && mIMediaController != null) {
			toggleMediaControlsVisiblity();
		}
		// Returning false leaves the gesture unconsumed, so after ACTION_DOWN the rest of the
		// gesture does not come back to this view.
		return false;
	}

	/**
	 * 屏幕点击后控制器显示/消失
	 */
	private void toggleMediaControlsVisiblity() {
		if (mIMediaController.isShowing()) {
			mIMediaController.hide();
		} else {
			mIMediaController.show();
		}
	}

	@Override
	public long getDuration() {
		// Unlike getCurrentPosition, this asks LibVLC whatever the state.
		return mLibVLC.getLength();
	}

	@Override
	public long getCurrentPosition() {
		// 0 outside PREPARED, PLAYING and PAUSED, so the controller's progress bar sits at the
		// start.
		if (isInPlaybackState()) {
			return mLibVLC.getTime();
		} else {
			return 0;
		}
	}

	@Override
	public void seekTo(long pos) {
		// A seek outside the playable states is dropped.
		if (isInPlaybackState()) {
			mLibVLC.setTime(pos);
		}
	}

	@Override
	public boolean isPlaying() {
		// Both checks are needed: the state stays PREPARED after the Playing event, so LibVLC is
		// asked whether it is playing.
		return isInPlaybackState() && mLibVLC.isPlaying();
	}

	@Override
	public int getBufferPercentage() {
		// No buffer figure is passed on; the controller always sees 0.
		return 0;
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	/**
	 * 视频播放前的等待窗口，可供修改
	 * 
	 * @return
	 */
	public TorrerenLoadingDialog getPrepareLoadingDialog() {
		// May be null after playback starts or after release.
		return prepareLoadingDialog;
	}

	public VideoBigMediaController getBigController() {
		return bigController;
	}

	public void setBigController(VideoBigMediaController bigController) {
		this.bigController = bigController;
	}

	/**
	 * Maps connectivity broadcasts onto netPause and netResume and on to the controller's error
	 * display; it holds the owning view in vlc.
	 */
	public class NetworkRecever extends BroadcastReceiver {

		VLCVideoView vlc;

		public NetworkRecever(VLCVideoView vlc) {
			super();
			this.vlc = vlc;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Other actions are ignored, though only this one is in the filter.
			if (TextUtils.equals(intent.getAction(),
					ConnectivityManager.CONNECTIVITY_ACTION)) {

				// No active network or an unavailable one both count as offline.
				if (getActiveNetwork(mContext) == null
						|| !getActiveNetwork(mContext).isAvailable()) {
					Log.e(TAG, "网络不可用");
					vlc.netPause();
					mIMediaController.netError();
				} else {
					Log.e(TAG, "网络可用");
					vlc.netResume();
					mIMediaController.netNormal();
				}
			}
		}

		/**
		 * Returns null when there is no context, no ConnectivityManager or no active network.
		 */
		public NetworkInfo getActiveNetwork(Context context) {
			if (null == context) {
				return null;
			}
			ConnectivityManager mConnMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (null == mConnMgr) {
				return null;
			}
			NetworkInfo aActiveInfo = mConnMgr.getActiveNetworkInfo(); // 获取活动网络连接信息
			return aActiveInfo;
		}

		/**
		 * The one-time check run by setIMediaController; it handles only the offline case and does
		 * not resume.
		 */
		public void checkIsNetUseful() {
			if (getActiveNetwork(mContext) == null
					|| !getActiveNetwork(mContext).isAvailable()) {
				Log.e(TAG, "网络不可用");
				vlc.netPause();
				mIMediaController.netError();
			} else {
				Log.e(TAG, "网络可用");
			}
		}
	}

	/**
	 * 播放视频时所发生的各种消息的处理类
	 */
	private static class VideoViewEventHandler extends
			WeakHandler<VLCVideoView> {
		/**
		 * A WeakHandler, so a pending event does not keep a released view alive; getOwner returns
		 * null then.
		 */
		public VideoViewEventHandler(VLCVideoView owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			final VLCVideoView videoView = getOwner();
			if (videoView == null)
				return;
			// The event code is read from the message's bundle, not from msg.what.
			switch (msg.getData().getInt("event")) {
			// Buffering, stopped and video-output events are received but need no action here.
			case 259: // 缓冲
			case EventManager.MediaPlayerStopped:
			case EventManager.MediaPlayerVout:
				break;
			// The first Playing event stops the watchdog and ends the loading phase.
			case EventManager.MediaPlayerPlaying:
				videoView.setFirsetLoaded(true);
				videoView.afterPlaying();
				break;
			case EventManager.MediaPlayerPaused:
				videoView.afterPaused();
				break;
			// End of media runs the whole stop path, including the visit update and the completion
			// listener.
			case EventManager.MediaPlayerEndReached:
				videoView.onEndReached();
				break;
			// Unknown codes are only logged in hex.
			default:
				Log.e(TAG, String.format("事件没有被处理: (0x%x)", msg.getData()
						.getInt("event")));
				break;
			}
		}
	};

	/**
	 * 播放过程中的消息处理Hanlder
	 */
	private class VideoViewHandler extends WeakHandler<VLCVideoView> {
		/**
		 * Handles only SURFACE_SIZE; any other code is ignored.
		 */
		public VideoViewHandler(VLCVideoView owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			VLCVideoView videoView = getOwner();
			if (videoView == null)
				return;
			switch (msg.what) {
			// The layout is recomputed first so the dialog is shown again against the new size.
			case SURFACE_SIZE:
				videoView.changeSurfaceSize();
				try {
					// The dialog is re-shown only if it is visible; the catch also covers the
					// getter returning null after the dialog has been cleared.
					if (videoView.getPrepareLoadingDialog().isShowing()) {
						videoView.getPrepareLoadingDialog().dismiss();
						videoView.getPrepareLoadingDialog().show(videoView,
								true, full);
					}
				} catch (Exception e) {
					Log.e(TAG, "VLCVideoView 359:" + e.getMessage());
				}
				break;
			default:
				break;
			}
		}
	};

	public boolean isFull() {
		return full;
	}

	/**
	 * Compares the string form of the top task's top activity with cmdName, e.g.
	 * "ComponentInfo{package/class}".
	 */
	public boolean isTopActivy(String cmdName) {
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);

		// Asks for just one task, the one in front.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
		String cmpNameTemp = null;

		if (null != runningTaskInfos) {
			cmpNameTemp = (runningTaskInfos.get(0).topActivity).toString();
		}
		if (cmpNameTemp == null) {
			return false;
		}
		return cmpNameTemp.equals(cmdName);

	}

	/**
	 * Steps through modes 0 to 4 and wraps to best fit; small screen (8) is not below 4, so it
	 * goes straight to 0.
	 */
	public void changeSize() {
		if (mCurrentSize < VLCVideoView.SURFACE_FILL) {
			mCurrentSize++;
		} else {
			mCurrentSize = VLCVideoView.SURFACE_BEST_FIT;
		}
		changeSurfaceSize();
	}

	/**
	 * 网络不可用的时候暂停播放节目
	 */
	public void netPause() {
		// The flag is cleared first so start, called later, refuses to play until netResume.
		isNetUse = false;
		ToaskShow.showToast(mContext, "网络暂时不可用，请联网后继续观看", 1);
		pause();
	}

	/**
	 * 网络正常时，继续播放视频
	 */
	public void netResume() {
		// The flag is set again even when playback is not resumed.
		isNetUse = true;
		// Playback resumes only when the top activity's string form equals this exact component
		// text.
		if (isTopActivy("ComponentInfo{com.sdwlt.torreren/com.torreren.base.activity.BaseActivity}")) {
			start();
		}
	}

	public int getmCurrentSize() {
		return mCurrentSize;
	}

	/**
	 * Set by the Playing event and read by the watchdog TimerTask on the Timer thread.
	 */
	public void setFirsetLoaded(boolean firsetLoaded) {
		this.firsetLoaded = firsetLoaded;
	}
}
