/*
 * A control bar for portrait playback, held in a non-focusable PopupWindow placed over the bottom
 * of the anchor view. show positions the window, starts a progress tick that reschedules itself,
 * and arms a fade-out message; hide cancels both and dismisses the window. Dragging the seek bar
 * stops the tick and seeks the player on release. The pause button toggles playback and records
 * whether the user paused, which OnSeekComplete checks before resuming. setAnchorView and
 * setMediaPlayer must be called first.
 */
package com.torreren.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torreren.fragment.BaseFragment;
import com.torreren.utils.StringUtils;
import com.torreren.utils.ToaskShow;
import com.sdwlt.torreren.R;

/**
 * 小屏（竖屏）播放时的控制条：播放/暂停、进度、时间、全屏，显示在播放器底部，几秒后自动隐藏
 */
public class VideoSmallMediaController extends FrameLayout implements IMediaController {

	private MediaPlayerControl mPlayer;
	private Context mContext;
	private PopupWindow mWindow;
	private View mAnchor;
	private ImageButton mPauseButton;
	private SeekBar mProgress;
	private TextView mEndTime, mCurrentTime;
	private ViewGroup seekBarContainer;
	/**
	 * When true, touches on the seek bar neither stop the tick nor seek the player.
	 */
	private boolean mDisabeTouchProgress = false;
	/**
	 * The last duration read by setProgress. The seek listener uses it to turn seek-bar steps into
	 * milliseconds.
	 */
	private long mDuration;
	private boolean mShowing;
	private boolean mDragging;
	/**
	 * Set only through the pause button. When it is true, OnSeekComplete leaves playback paused.
	 */
	private boolean isUserClickedPause = false;
	/**
	 * Milliseconds the bar stays visible after a show or an interaction.
	 */
	private static final int sDefaultTimeout = 5000;
	private static final int FADE_OUT = 1;
	private static final int SHOW_PROGRESS = 2;

	/**
	 * @param context
	 *            播放页所在的Activity
	 * @param nowFragment
	 *            播放页
	 * @param programType
	 *            节目类型 netVideo、liveVideo、video
	 */
	public VideoSmallMediaController(Context context, BaseFragment nowFragment, String programType) {
		super(context);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.video_small_media_controller, this);
		initControllerView();
		// The controller view itself is the popup's content. Making the window non-focusable
		// leaves key focus with the player's window.
		mWindow = new PopupWindow(mContext);
		mWindow.setFocusable(false);
		mWindow.setBackgroundDrawable(null);
		mWindow.setOutsideTouchable(true);
		mWindow.setAnimationStyle(android.R.style.Animation);
		mWindow.setContentView(this);
	}

	private void initControllerView() {
		mPauseButton = (ImageButton) findViewById(R.id.small_controller_pause);
		mPauseButton.setOnClickListener(mPauseListener);
		seekBarContainer = (ViewGroup) findViewById(R.id.small_media_seekbar_container);
		mProgress = (SeekBar) findViewById(R.id.small_mediacontroller_seekbar);
		mProgress.setOnSeekBarChangeListener(mSeekListener);
		// Progress is counted in thousandths of the duration, so 500 means halfway.
		mProgress.setMax(1000);
		mCurrentTime = (TextView) findViewById(R.id.small_mediacontroller_time_current);
		mEndTime = (TextView) findViewById(R.id.small_mediacontroller_time_total);
		// 全屏：与播放页的全屏按钮相同，切换为横屏，由播放页换上全屏控制条
		findViewById(R.id.small_controller_fullscreen).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is dismissed before landscape is requested. The cast requires the
				// context to be an Activity.
				hide();
				((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		});
	}

	@Override
	public void setAnchorView(View view) {
		mAnchor = view;
	}

	@Override
	public void setMediaPlayer(MediaPlayerControl player) {
		mPlayer = player;
		// Updates the button icon to the new player's state right away.
		updatePausePlay();
	}

	@Override
	public void setFileName(String name) {
		// 小屏控制条不显示节目名
	}

	@Override
	public void setLoadingTip(String loadingTip) {
	}

	@Override
	public void show() {
		show(sDefaultTimeout);
	}

	@Override
	public void show(int timeout) {
		// The window is positioned only when it is not already showing and the anchor is attached
		// to a window. Otherwise the call just refreshes the icon and the timers.
		if (!mShowing && mAnchor != null && mAnchor.getWindowToken() != null) {
			// 显示在播放器底部，与播放器同宽
			measure(MeasureSpec.makeMeasureSpec(mAnchor.getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			// The bar's top is the anchor's top plus the anchor's height minus the bar's height.
			// For example, an anchor at y 200 with height 400 and a bar 60 tall puts the bar at
			// 540, over the player's bottom edge.
			int[] location = new int[2];
			mAnchor.getLocationOnScreen(location);
			mWindow.setWidth(mAnchor.getWidth());
			mWindow.setHeight(getMeasuredHeight());
			mWindow.showAtLocation(mAnchor, Gravity.NO_GRAVITY, location[0],
					location[1] + mAnchor.getHeight() - getMeasuredHeight());
			mShowing = true;
		}
		updatePausePlay();

		// Restarts the progress tick. Each tick reschedules the next one while the bar is showing.
		mHandler.sendEmptyMessage(SHOW_PROGRESS);

		// A timeout of 0 keeps the bar up until hide is called. Any other value replaces a
		// fade-out that is already pending.
		if (timeout != 0) {
			mHandler.removeMessages(FADE_OUT);
			mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT), timeout);
		}
	}

	@Override
	public boolean isShowing() {
		return mShowing;
	}

	@Override
	public void hide() {
		if (mShowing) {
			// Both pending messages are removed, so no tick or fade fires after the window is
			// dismissed.
			mHandler.removeMessages(SHOW_PROGRESS);
			mHandler.removeMessages(FADE_OUT);
			mWindow.dismiss();
			mShowing = false;
		}
	}

	/**
	 * INVISIBLE, unlike GONE, keeps the seek area's space, so the bar's height stays the same for
	 * live streams.
	 */
	@Override
	public void setLivePlay(boolean isLive) {
		// 直播不显示进度
		seekBarContainer.setVisibility(isLive ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	public void disableProgress(boolean disableTouchProgress) {
		mDisabeTouchProgress = disableTouchProgress;
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FADE_OUT:
				hide();
				break;
			case SHOW_PROGRESS:
				// The next tick is timed to land on the next whole second of playback. For
				// example, at position 3250 ms the delay is 750 ms.
				long pos = setProgress();
				// Ticks stop during a drag or after hide. show, including the one in
				// onStopTrackingTouch, starts them again.
				if (!mDragging && mShowing) {
					sendMessageDelayed(obtainMessage(SHOW_PROGRESS), 1000 - (pos % 1000));
					updatePausePlay();
				}
				break;
			}
		}
	};

	private OnClickListener mPauseListener = new OnClickListener() {
		public void onClick(View v) {
			doPauseResume();
			// A tap also restarts the five-second fade timer.
			show(sDefaultTimeout);
		}
	};

	/**
	 * netError installs this in place of mPauseListener, so taps only show a toast.
	 */
	private OnClickListener netErrorListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			ToaskShow.showToast(mContext, "网络暂时不可用，请先检查网络", 1);
		}
	};

	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStartTrackingTouch(SeekBar bar) {
			if (!mDisabeTouchProgress) {
				mDragging = true;
				// A one-hour timeout keeps the bar up for the whole drag. The tick is stopped so
				// it cannot overwrite the dragged position.
				show(3600000);
				mHandler.removeMessages(SHOW_PROGRESS);
			}
		}

		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
			if (!mDisabeTouchProgress && fromuser) {
				// Shows the target time during a drag. For example, progress 250 with a duration
				// of 120000 ms shows 30000 ms.
				mCurrentTime.setText(StringUtils.generateTime((mDuration * progress) / 1000));
			}
		}

		public void onStopTrackingTouch(SeekBar bar) {
			if (!mDisabeTouchProgress) {
				// Uses the same scale: progress 500 with a duration of 60000 ms seeks to 30000 ms.
				mPlayer.seekTo((mDuration * bar.getProgress()) / 1000);
				mDragging = false;
				show(sDefaultTimeout);
			}
		}
	};

	private long setProgress() {
		// Returns 0 when there is no player, so the caller's next tick waits a full second.
		if (mPlayer == null || mDragging) {
			return 0;
		}
		long position = mPlayer.getCurrentPosition();
		long duration = mPlayer.getDuration();
		// A duration of zero or less leaves the bar where it was, which avoids dividing by zero.
		if (duration > 0) {
			// 1000 * position is computed as a long, so long videos do not overflow. For example,
			// 45000 of 90000 gives 500.
			mProgress.setProgress((int) (1000 * position / duration));
		}
		// The buffer percentage, 0 to 100, is scaled to the bar's 0 to 1000 range.
		mProgress.setSecondaryProgress(mPlayer.getBufferPercentage() * 10);
		mDuration = duration;
		mEndTime.setText(StringUtils.generateTime(mDuration));
		mCurrentTime.setText(StringUtils.generateTime(position));
		return position;
	}

	private void updatePausePlay() {
		if (mPlayer == null) {
			return;
		}
		if (mPlayer.isPlaying()) {
			// The icon follows the current playing state and is refreshed on every tick while the
			// bar is showing.
			mPauseButton.setImageResource(R.drawable.big_controller_paused);
		} else {
			mPauseButton.setImageResource(R.drawable.big_controller_play);
		}
	}

	@Override
	public boolean getUserPauseFlag() {
		return isUserClickedPause;
	}

	private void doPauseResume() {
		if (mPlayer.isPlaying()) {
			mPlayer.pause();
			isUserClickedPause = true;
		} else {
			mPlayer.start();
			isUserClickedPause = false;
		}
		updatePausePlay();
	}

	@Override
	public void OnSeekComplete() {
		// After a seek, playback resumes unless the user had paused it, and the next tick is
		// scheduled one second later.
		if (!isUserClickedPause) {
			mHandler.removeMessages(SHOW_PROGRESS);
			mPlayer.start();
			mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		// The pause button, the seek bar and the frame itself all follow the same flag.
		mPauseButton.setEnabled(enabled);
		mProgress.setEnabled(enabled);
		super.setEnabled(enabled);
	}

	@Override
	public void netError() {
		// A network error replaces the pause action with a toast and disables the seek bar, until
		// netNormal restores both.
		mPauseButton.setOnClickListener(netErrorListener);
		mProgress.setEnabled(false);
	}

	@Override
	public void netNormal() {
		mPauseButton.setOnClickListener(mPauseListener);
		mProgress.setEnabled(true);
	}
}
