/*
 * Plays one remote audio item through a shared static LibVLC player, with play and pause buttons,
 * a seek bar, elapsed and total time labels and a loading spinner. A play tap goes to play(), then
 * to prepareNewMusic(), which requests audio focus, then to getPlayUrlAndAddVisit(), where the
 * visit service returns the stream URL. toPlay() then loads that URL and arms a 10-second timeout.
 * When the player reports that it is playing, the event handler calls okToPlay(), which starts a
 * once-per-second progress loop and cancels the timeout. The flags isPrepared, isPause and
 * isNetUse gate each step, and a connectivity receiver registered at construction swaps the button
 * listeners between online and offline behaviour.
 */
package com.torreren.views;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.torreren.base.activity.BaseActivity;
import com.torreren.listeners.CollectionButtonOnClickListener;
import com.torreren.listeners.ShareButtonOnClickListener;
import com.torreren.netutils.CustomerVisitService;
import com.torreren.netutils.DataLoadAsyncTask.OnDataLoadedSuccessListener;
import com.torreren.pojos.Audio;
import com.torreren.pojos.CustomerVisit;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.DebugLog;
import com.torreren.utils.ToaskShow;
import com.sdwlt.torreren.R;

import java.util.Locale;

import org.videolan.vlc.EventManager;
import org.videolan.vlc.LibVLC;
import org.videolan.vlc.LibVlcException;
import org.videolan.vlc.WeakHandler;

/**
 * 播放器view
 */
@SuppressLint("HandlerLeak")
public class MusicVLCPlayerView extends RelativeLayout implements OnAudioFocusChangeListener {
	/** view标记 **/
	private String TAG = getClass().getSimpleName();
	/** 当前父actiity **/
	private BaseActivity parent;
	/** 布局填充器 **/
	private LayoutInflater inflater;
	/** 音频的数据 **/
	private Audio data;
	/** 标题对象 **/
	private TextView title;
	/** 进度条最大值 **/
	private final int processLong = 100;
	/** 播放进度更新用的Handler **/
	private Handler handler = new Handler() {
	};
	/** 是否暂停标记 **/
	private boolean isPause = true;
	/** 播放过的时间 **/
	private TextView releasedTime;
	/** 音频总时长 **/
	private TextView totalTime;
	/** 播放，暂停按钮 **/
	private ImageView play, pause;
	/** 播放进度条 **/
	private SeekBar progress;
	/** 音频加载等待条 **/
	private ProgressBar waitingBar;
	/**
	 * Collect button; setData gives it a new click listener for each audio item.
	 */
	private ImageView selectiImageView;
	/**
	 * Share button, rewired in setData with the current item.
	 */
	private ImageView shareImageView;

	/** 播放进度更新线程 **/
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// The loop reposts itself every second only while not paused and the player is
			// playing; once isPause is true it removes itself instead of reposting.
			if (!isPause) {
				if (mLibVLC.isPlaying()) {
					long pos = mLibVLC.getTime();
					long total = mLibVLC.getLength();
					if (pos < total) {
						// Maps the position onto the 0–100 bar: a position of 30000 out of a total
						// of 120000 gives 30000*100/120000 = 25.
						progress.setProgress((int) (pos * 100 / total));
						releasedTime.setText(toTime(pos));
						handler.postDelayed(this, 1000);
					} else {
						// Once the position reaches the length, the item is treated as finished
						// and handed on.
						autoToPlayNext();
					}
				}
			} else {
				handler.removeCallbacks(this);
			}
		}
	};
	/** 播放失败执行线程 **/
	private Handler playErrorHandler = new Handler() {
	};
	/**
	 * toPlay posts this with a 10-second delay and okToPlay cancels it. If it runs, loading is
	 * treated as failed: the shared player is released, the UI is reset, audio focus is given up
	 * and the visit record is updated.
	 */
	private Runnable playErrorRunnable = new Runnable() {
		@Override
		public void run() {
			release();
			errorPlay();
			AudioManager am = (AudioManager) parent.getSystemService(Context.AUDIO_SERVICE);
			am.abandonAudioFocus(MusicVLCPlayerView.this);
			// 播放数量更新
			CustomerVisitService<CustomerVisit> cvs = new CustomerVisitService<CustomerVisit>();
			cvs.updateVisit(parent, data.getContentType(), data.getAudioId(), CustomerVisit.class,
					new OnDataLoadedSuccessListener<CustomerVisit>() {
						@Override
						public void onDataLoadedSuccess(ResultSetsUtils<CustomerVisit> result) {
						}
					});
		}
	};

	/**
	 * Connectivity receiver, registered in initPlayerView and unregistered in release.
	 */
	private BroadcastReceiver receiver;

	/**
	 * Time of the last accepted play tap. play ignores taps within 2 seconds of it, and setData
	 * resets it to 0 so that a new item can start at once.
	 */
	private long lastClickTimePlay = 0L;

	/**
	 * 初始化音乐播放器播放控件并注册广播接收者
	 */
	public MusicVLCPlayerView(Context context) {
		super(context);
		// initPlayerView must run first, because it inflates the layout that initMediaPlayer looks
		// up and sets parent, whose resources initMediaPlayer reads.
		initPlayerView();
		initMediaPlayer();

	}

	/**
	 * 初始化音乐播放器播放控件并注册广播接收者
	 */
	public MusicVLCPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPlayerView();
		initMediaPlayer();
	}

	/**
	 * 初始化音乐播放器播放控件并注册广播接收者
	 */
	public MusicVLCPlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPlayerView();
		initMediaPlayer();
	}

	/**
	 * 获取当前音频数据
	 * 
	 * @return
	 */
	public Audio getData() {
		return data;
	}

	/**
	 * 初始化音频播放器显示部分
	 */
	private void initPlayerView() {
		// The context must be a BaseActivity, or this cast fails during construction.
		parent = (BaseActivity) getContext();
		inflater = LayoutInflater.from(getContext());
		removeAllViews();
		addView(inflater.inflate(R.layout.music_player, null));
		title = (TextView) findViewById(R.id.music_player_music_name);
		selectiImageView = (ImageView) findViewById(R.id.music_shoucang);
		shareImageView = (ImageView) findViewById(R.id.music_fenxiang);

		IntentFilter intentFilter = new IntentFilter();
		// 添加网络变化状态广播
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		receiver = new NetworkRecever();
		// Each constructed view listens for connectivity changes until release unregisters the
		// receiver.
		parent.registerReceiver(receiver, intentFilter);
	}

	/**
	 * 初始化音频播放器
	 */
	private void initMediaPlayer() {
		// The network is assumed usable until the receiver reports otherwise.
		isNetUse = true;
		totalTime = (TextView) findViewById(R.id.music_player_time_total);
		releasedTime = (TextView) findViewById(R.id.music_player_time_released);
		waitingBar = (ProgressBar) findViewById(R.id.music_player_waitbar);
		progress = (SeekBar) findViewById(R.id.music_player_progress);
		/**
		 * 设置进度条thumb为图片
		 */
		Drawable thumb = new BitmapDrawable(BitmapFactory.decodeResource(parent.getResources(), R.drawable.audio_player_seekbar_thumb_icon));
		progress.setThumb(thumb);
		progress.setThumbOffset(0);

		// The max stays 0 until prepareNewMusic sets it to processLong, so the bar shows no
		// progress before a first load.
		progress.setMax(0);
		progress.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Before an item is prepared, any drag snaps back to the start.
				if (!isPrepared) {
					seekBar.setProgress(0);
				} else {
					if (seekBar.getProgress() >= 100) {
						autoToPlayNext();
					} else {
						long total = mLibVLC.getLength();
						// The cast applies to total before the division: a total of 200000 ms at
						// progress 40 gives 200000/100*40 = 80000 ms.
						int playsetPosition = (int) total / 100 * progress.getProgress();
						DebugLog.printInfor(TAG, "检测进度改变到：" + playsetPosition);

						// Clearing isPrepared and showing the spinner marks a reload. The player's
						// playing event later calls okToPlay, which sets isPrepared again and
						// restarts the progress loop.
						isPrepared = false;
						play.setVisibility(View.INVISIBLE);
						pause.setVisibility(View.VISIBLE);
						waitingBar.setVisibility(View.VISIBLE);
						mLibVLC.pause();
						mLibVLC.setTime(playsetPosition);
						mLibVLC.play();
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					if (!isPrepared) {
						seekBar.setProgress(0);
					} else {
						// Stops the progress loop so that the timer does not overwrite the time
						// being dragged to. The label shows the target instead: a total of 200000
						// ms at 25 gives 50000 ms, shown as "00:50".
						handler.removeCallbacks(runnable);
						long total = mLibVLC.getLength();
						releasedTime.setText(toTime(total / 100 * progress));
					}
				}
				// Moves the thumb offset with progress, from 0 at the start to 10 at 100.
				seekBar.setThumbOffset(progress / 10);
			}
		});
		play = (ImageView) findViewById(R.id.music_player_play);
		pause = (ImageView) findViewById(R.id.music_player_pause);
		pause.setVisibility(View.INVISIBLE);
		play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				play();
			}
		});
		pause.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pause();
			}
		});
	}

	/**
	 * 执行自动下一首
	 */
	private void autoToPlayNext() {
		// With a listener, the current item is handed over and the listener decides what comes
		// next; without one, the player is simply paused.
		if (afterAudioCompletListener != null) {
			afterAudioCompletListener.onAfterAudioCompletListener(data);
			releasedTime.setText("00:00");
		} else {
			releasedTime.setText("00:00");
			mLibVLC.pause();
		}
	}

	/**
	 * 音频播放完成监听器
	 */
	private AfterAudioCompletListener afterAudioCompletListener;

	/**
	 * 音频播放完成监听器
	 */
	public interface AfterAudioCompletListener {
		public void onAfterAudioCompletListener(Audio data);
	}

	/**
	 * 设置音频内容
	 * 
	 * @param data
	 * @param afterAudioCompletListener
	 *            :可以为空
	 */
	public void setData(Audio data, AfterAudioCompletListener afterAudioCompletListener) {
		// A null item leaves the view unchanged.
		if (data != null) {
			this.data = data;
			title.setText(data.getAudioName());
			progress.setProgress(0);
			progress.setSecondaryProgress(0);
			// Switching items during playback pauses the current one first, which also sends its
			// visit update.
			if (mLibVLC != null && !isPause) {
				pause();
				lastClickTimePlay = 0L;
			}

			isPrepared = false;
			// A null listener keeps whichever listener was set earlier.
			if (afterAudioCompletListener != null) {
				this.afterAudioCompletListener = afterAudioCompletListener;
			}
			selectiImageView.setOnClickListener(new CollectionButtonOnClickListener(parent, data.getCustomerCollectionId().intValue(), data.getAudioId(), data.getContentType(), selectiImageView,
					data.getAudioName(), data.getSonTypeString(), data.getAudioImg()));
			shareImageView.setOnClickListener(new ShareButtonOnClickListener(parent, data.getContentType(), data));
		}
	}

	/* media player */
	public static LibVLC mLibVLC;
	/**
	 * Set once a stream URL has been handed to the player. When it is set, play resumes directly;
	 * otherwise play goes through prepareNewMusic.
	 */
	private boolean isPrepared;

	private EventManager mEventManager = EventManager.getInstance();
	/**
	 * Counts the one-second retries of removeVLcEvent after a pause.
	 */
	private int removeVLCEventCount = 0;
	/** 网络是否可用 **/
	private boolean isNetUse;
	/**
	 * 10000 ms, the load timeout that toPlay uses.
	 */
	private static final int CONNECTION_TIME_OUT = 1 * 10000;

	/**
	 * 开始播放
	 */
	public void play() {
		// Playing needs a usable network and a logged-in user; otherwise the tap does nothing
		// here.
		if (isNetUse) {
			if (parent.isLogined(true)) {
				long cur = System.currentTimeMillis();
				if (cur - lastClickTimePlay >= 2 * 1000L) {
					lastClickTimePlay = cur;

					// The player is static and shared across views. It is created lazily here and
					// set back to null by release, so a new instance always starts unprepared.
					if (mLibVLC == null) {
						try {
							mLibVLC = LibVLC.getInstance();
							isPrepared = false;
							mEventManager = EventManager.getInstance();

						} catch (LibVlcException e) {
							DebugLog.printError(TAG, e.getMessage());
						}
					}
					play.setVisibility(View.INVISIBLE);
					pause.setVisibility(View.VISIBLE);
					// Resuming after a pause: pause removed the event handler, so it is added back
					// before playing.
					if (isPrepared) {
						mEventManager.addHandler(mEventHandler);
						mLibVLC.play();
						// 播放数量新增
						CustomerVisitService<Audio> cvs = new CustomerVisitService<Audio>();
						// 播放数量更新Service
						cvs.addVisit(parent, data.getContentType(), data, Audio.class, new OnDataLoadedSuccessListener<Audio>() {
							@Override
							public void onDataLoadedSuccess(ResultSetsUtils<Audio> result) {
							}
						});
					} else {
						prepareNewMusic();
					}
				}

			}
		}
	}

	/**
	 * Receives player events on the main thread. Its weak owner reference lets it drop events once
	 * the view has been collected.
	 */
	private class AudioServiceEventHandler extends WeakHandler<MusicVLCPlayerView> {
		public AudioServiceEventHandler(MusicVLCPlayerView activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MusicVLCPlayerView audioService = getOwner();

			// might be null if activity has been destroyed
			if (audioService == null)
				return;
			Bundle b = msg.getData();
			switch (b.getInt("event")) {

			/** 开始播放 **/
			case 260:
				DebugLog.printInfor(TAG, "MediaPlayerPlaying");
				okToPlay();
				break;
			/** 播放暂停 **/
			case 261:
				DebugLog.printInfor(TAG, "MediaPlayerPaused");
				// Only this event sets isPause, and removeVLcEvent waits for it before detaching
				// the handler.
				isPause = true;
				break;
			/** 播放停止后的回调 **/
			case 262:
				DebugLog.printInfor(TAG, "MediaPlayerStopped");
				// Resets the buttons and spinner without showing a toast.
				errorStop();
				break;
			/** 播放完成 **/
			case 265:
				DebugLog.printInfor(TAG, "MediaPlayerEndReached");
				if (afterAudioCompletListener != null) {
					DebugLog.printInfor(TAG, "执行afterAudioCompletListener");
					// Pausing first sends the visit update for the finished item before the
					// listener moves on.
					pause();
					afterAudioCompletListener.onAfterAudioCompletListener(data);
				}
				break;

			case 512:
				DebugLog.printInfor(TAG, "MediaListItemAdded");
				break;

			default:
				break;
			}

		}
	};
	/**
	 * A single instance, so that addHandler and removeHandler always refer to the same object.
	 */
	private final Handler mEventHandler = new AudioServiceEventHandler(this);

	/**
	 * 设置新的音频进行播放
	 */
	public void prepareNewMusic() {
		waitingBar.setVisibility(View.VISIBLE);
		play.setVisibility(View.INVISIBLE);
		pause.setVisibility(View.VISIBLE);
		try {
			progress.setMax(processLong);
			progress.setProgress(0);
			progress.setSecondaryProgress(0);
			AudioManager am = (AudioManager) parent.getSystemService(Context.AUDIO_SERVICE);
			// 注册音频焦点改变监听器
			int result = am.requestAudioFocus(this, // 传入AudioManager.OnAudioFocusChangeListener抽象对象
					AudioManager.STREAM_MUSIC, // 音频流类型
					AudioManager.AUDIOFOCUS_GAIN // 音频获取方式
			);
			// Without focus, the load is abandoned and the buttons are reset.
			if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				DebugLog.printError(TAG, "不能获得音频焦点");
				ToaskShow.showToast(parent, "无法播放，无法获取设备音响。", Toast.LENGTH_SHORT);
				errorStop();
			} else {
				// The URL arrives asynchronously, and the spinner stays visible until the player
				// reports that it is playing.
				getPlayUrlAndAddVisit();
			}
		} catch (Exception e) {
			waitingBar.setVisibility(View.GONE);
			e.printStackTrace();
			ToaskShow.showToast(parent, "无法播放，准备播放失败。", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 获取播放地址并增加音频播放记录
	 */
	private void getPlayUrlAndAddVisit() {
		// 获取音频播放地址并插入音频播放记录,不等待加载
		CustomerVisitService<Audio> cvs = new CustomerVisitService<Audio>();
		cvs.addVisit(parent, data.getContentType(), data, Audio.class, new OnDataLoadedSuccessListener<Audio>() {
			@Override
			public void onDataLoadedSuccess(ResultSetsUtils<Audio> result) {

				try {
					// Only result code 100 with exactly one entry yields a URL; anything else
					// counts as a failed play.
					if (result.getResult() == 100 && result.getResultSet().size() == 1) {
						// 获取播放地址
						String playUrl = result.getResultSet().get(0).getAudioUrl();
						toPlay(playUrl);
					} else {
						errorPlay();
					}
				} catch (Exception e) {
					DebugLog.printError(TAG, "插入播放记录，获取地址播放节目错误");
					ToaskShow.showToast(parent, "获取播放地址异常，请重试。", Toast.LENGTH_SHORT);
					// Uses errorStop rather than errorPlay because a toast has just been shown.
					errorStop();
				}
			}
		});
	}

	/**
	 * 进入准备播放过程
	 * 
	 * @param playUrl
	 */
	private void toPlay(String playUrl) {
		// The handler is attached before the timeout is armed so that a quick playing event can
		// cancel it.
		mLibVLC.readMedia(playUrl, true);
		isPrepared = true;
		mEventManager.addHandler(mEventHandler);
		// 开启10秒超时，加载不成功则按播放失败处理
		playErrorHandler.postDelayed(playErrorRunnable, CONNECTION_TIME_OUT);
	}

	/**
	 * 准备播放成功触发
	 */
	private void okToPlay() {
		play.setVisibility(View.INVISIBLE);
		pause.setVisibility(View.VISIBLE);
		waitingBar.setVisibility(View.GONE);
		progress.setEnabled(true);
		isPause = false;
		isPrepared = true;
		// Reads the length once playback has started and shows it as the total time.
		int cur = (int) mLibVLC.getLength();
		totalTime.setText(toTime(cur));

		handler.postDelayed(runnable, 1000);
		// Cancelling the timeout here keeps playErrorRunnable from releasing a stream that did
		// start.
		playErrorHandler.removeCallbacks(playErrorRunnable);
	}

	/**
	 * 播放出现异常，导致的播放不能使用的情况。
	 */
	private void errorPlay() {
		// Shows a failure toast and returns the controls to the idle state, so the next tap goes
		// back through prepareNewMusic.
		DebugLog.printError(TAG, "播放异常了。");
		ToaskShow.showToast(parent, "播放失败，请重试。", Toast.LENGTH_SHORT);
		isPrepared = false;
		play.setVisibility(View.VISIBLE);
		pause.setVisibility(View.INVISIBLE);
		isPause = true;
		waitingBar.setVisibility(View.GONE);
	}

	/**
	 * 播放出现异常，可以直接播放
	 */
	private void errorStop() {
		// The same reset as errorPlay, but without the toast.
		DebugLog.printError(TAG, "播放异常了。");
		isPrepared = false;
		play.setVisibility(View.VISIBLE);
		pause.setVisibility(View.INVISIBLE);
		isPause = true;
		waitingBar.setVisibility(View.GONE);
	}

	/**
	 * 暂停播放
	 */
	public void pause() {
		// Does nothing when the view is already paused or no player exists; while an item is
		// loading it only shows a wait message.
		if (!isPause && mLibVLC != null) {
			if (!isPrepared) {
				ToaskShow.showToast(parent, "正在加载,请稍等", Toast.LENGTH_SHORT);
			} else {
				mLibVLC.pause();
				play.setVisibility(View.VISIBLE);
				pause.setVisibility(View.INVISIBLE);
				// 播放数量更新
				CustomerVisitService<CustomerVisit> cvs = new CustomerVisitService<CustomerVisit>();
				cvs.updateVisit(parent, data.getContentType(), data.getAudioId(), CustomerVisit.class, new OnDataLoadedSuccessListener<CustomerVisit>() {
					@Override
					public void onDataLoadedSuccess(ResultSetsUtils<CustomerVisit> result) {
					}
				});
				// Resets the retry counter, then detaches the event handler once the paused event
				// has arrived.
				removeVLCEventCount = 0;
				removeVLcEvent();
			}
		}
	}

	/**
	 * Checks once a second until isPause turns true, then removes the event handler. The counter
	 * is raised after each rescheduled check, and checking stops once the counter passes 5,
	 * leaving the handler attached.
	 */
	private void removeVLcEvent() {
		// 设置最长等待次数，每秒尝试一次，确认暂停后移除事件处理
		if (removeVLCEventCount <= 5) {
			if (isPause) {
				mEventManager.removeHandler(mEventHandler);
			} else {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						removeVLcEvent();
						removeVLCEventCount++;
					}
				}, 1000);
			}
		}
	}

	/**
	 * 释放播放器本地媒体资源。
	 */
	public void release() {
		try {
			if (mLibVLC != null) {
				// Pausing first during playback sends the visit update before the player stops.
				if (mLibVLC.isPlaying()) {
					pause();
				}
				handler.removeCallbacks(runnable);
				playErrorHandler.removeCallbacks(playErrorRunnable);
				mEventManager.removeHandler(mEventHandler);

				mLibVLC.stop();
				// Clearing the static player makes the next play create a new instance, and the
				// null check above makes a second release do nothing.
				mLibVLC = null;
				progress.setEnabled(false);
				AudioManager am = (AudioManager) parent.getSystemService(Context.AUDIO_SERVICE);
				am.abandonAudioFocus(this);
				if (receiver != null) {
					parent.unregisterReceiver(receiver);
				}
			}
		} catch (Exception e) {
			// Any failure during release is only logged.
			DebugLog.printError(TAG, "音频释放异常" + e.getMessage());
		}
	}

	/**
	 * 音频焦点改变回调
	 */
	@Override
	public void onAudioFocusChange(int focusChange) {
		// Only a permanent loss releases the player; a duckable transient loss is only logged, and
		// other changes are ignored.
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			/**
			 * 临时失去焦点<br>
			 * 如果你持有焦点则可以以低音量播放
			 */
			DebugLog.printInfor(TAG, "临时性的丢掉了音频焦点，但是你被允许继续以低音量播放");
			break;
		case AudioManager.AUDIOFOCUS_LOSS:
			DebugLog.printInfor(TAG, "监听音频焦点变化：必须停止所有的音频播放");
			release();
			break;
		default:
			break;
		}
	}

	/**
	 * 转换播放时间
	 * 
	 * @param time
	 * @return
	 */
	private String toTime(long time) {
		String res = "--:--";
		// Negative times show as "--:--". For example, 3725000 ms is 3725 s, which gives 5 seconds
		// and 62 minutes, then 1 hour and 2 minutes, shown as "01:02:05". Under an hour, only
		// minutes and seconds appear.
		if (time >= 0) {
			int timeTemp = (int) time / 1000;
			int second = timeTemp % 60;
			int minute = timeTemp / 60;
			int hour = minute / 60;
			minute = minute % 60;
			if (hour > 0) {
				res = String.format(Locale.CHINA, "%02d:%02d:%02d", hour, minute, second);
			} else {
				res = String.format(Locale.CHINA, "%02d:%02d", minute, second);
			}
		}
		return res;
	}

	/**
	 * 网络是否可用
	 * 
	 */
	public boolean isNetUse() {
		return isNetUse;
	}

	/**
	 * 自定义广播接收者，接收连接变化状态的接收者
	 * 
	 */
	public class NetworkRecever extends BroadcastReceiver {
		/**
		 * 接收网络连接变化 等待连接
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
				// A null active network, or one that is not available, counts as offline.
				if (getActiveNetwork(parent) != null && getActiveNetwork(parent).isAvailable()) {
					DebugLog.printError(TAG, "网络可用");
					// 网络可用
					netResume();

				} else {
					// 网络异常
					DebugLog.printError(TAG, "网络不可用");
					netPause();
				}
			}
		}

		/**
		 * 获取当前活动网络信息
		 */
		public NetworkInfo getActiveNetwork(Context context) {
			// Returns null when the context or the connectivity service is null.
			if (null == context)
				return null;
			ConnectivityManager mConnMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (mConnMgr != null) {
				NetworkInfo aActiveInfo = mConnMgr.getActiveNetworkInfo(); // 获取活动网络连接信息
				return aActiveInfo;
			}
			return null;
		}
	}

	/**
	 * 网络暂停接口
	 */
	public void netPause() {
		// While offline, the play button only repeats the warning and the pause button does
		// nothing; netResume reinstates both listeners.
		isNetUse = false;
		ToaskShow.showToast(parent, "网络暂时不可用，请联网后继续观看", Toast.LENGTH_LONG);
		pause();
		play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ToaskShow.showToast(parent, "网络暂时不可用，请联网后继续观看", Toast.LENGTH_LONG);
			}
		});
		pause.setOnClickListener(null);
	}

	/**
	 * 网络继续接口
	 */
	public void netResume() {
		// Restores the listeners that initMediaPlayer sets up, but does not restart playback.
		isNetUse = true;
		play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				play();
			}
		});
		pause.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pause();
			}
		});
	}
}
