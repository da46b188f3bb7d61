/*
 * Stand-in for VLC for Android's LibVLC (the native player, a device this app drives): keeps the player state
 * the app reads (media, playing, time, length, surface) and posts the player's events through EventManager;
 * plays nothing. Time runs with the clock while playing; live streams (rtsp, rtmp, mms, other than a media file
 * such as …/3001.mp3 served on demand) have no length and never end, other media have a fixed length and post
 * EndReached when the time reaches it.
 */
package org.videolan.vlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

public class LibVLC {
	/** 点播媒体的长度（毫秒） */
	private static final long MEDIA_LENGTH = 5 * 60 * 1000L;

	private static LibVLC sInstance;

	private String mMrl;
	private long mLength;
	/** 暂停、停止或跳转时的播放位置 */
	private long mTime;
	/** 从 mTime 开始播放时的时钟 */
	private long mStartedAt;
	private boolean mPlaying;
	private boolean mStopped;

	private Surface mSurface;
	private Object mPlayer;
	private int mSurfaceWidth;
	private int mSurfaceHeight;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mEndReached = new Runnable() {
		@Override
		public void run() {
			synchronized (LibVLC.this) {
				if (!mPlaying) {
					return;
				}
				mTime = mLength;
				mPlaying = false;
			}
			EventManager.getInstance().callback(EventManager.MediaPlayerEndReached);
		}
	};

	private LibVLC() {
	}

	public static synchronized LibVLC getInstance() throws LibVlcException {
		if (sInstance == null) {
			sInstance = new LibVLC();
		}
		return sInstance;
	}

	/** 载入媒体并开始播放；novideo 为 true 时只放声音（这里什么都不解码） */
	public synchronized void readMedia(String mrl, boolean novideo) {
		mHandler.removeCallbacks(mEndReached);
		mMrl = mrl;
		mLength = isLive(mrl) ? 0 : MEDIA_LENGTH;
		mTime = 0;
		mPlaying = false;
		mStopped = false;
		EventManager.getInstance().callback(EventManager.MediaListItemAdded);
		play();
	}

	public synchronized void play() {
		if (mMrl == null || mPlaying) {
			return;
		}
		if (mStopped || (mLength > 0 && mTime >= mLength)) {
			mTime = 0;
		}
		mStopped = false;
		mPlaying = true;
		mStartedAt = SystemClock.uptimeMillis();
		EventManager.getInstance().callback(EventManager.MediaPlayerPlaying);
		scheduleEnd();
	}

	public synchronized void pause() {
		if (!mPlaying) {
			return;
		}
		mTime = getTime();
		mPlaying = false;
		mHandler.removeCallbacks(mEndReached);
		EventManager.getInstance().callback(EventManager.MediaPlayerPaused);
	}

	public synchronized void stop() {
		if (mMrl == null || mStopped) {
			return;
		}
		mHandler.removeCallbacks(mEndReached);
		mPlaying = false;
		mStopped = true;
		mTime = 0;
		EventManager.getInstance().callback(EventManager.MediaPlayerStopped);
	}

	public synchronized boolean isPlaying() {
		return mPlaying;
	}

	/** 媒体长度（毫秒），直播为 0 */
	public synchronized long getLength() {
		return mLength;
	}

	/** 当前播放位置（毫秒） */
	public synchronized long getTime() {
		if (!mPlaying) {
			return mTime;
		}
		long time = mTime + SystemClock.uptimeMillis() - mStartedAt;
		return mLength > 0 ? Math.min(time, mLength) : time;
	}

	/** 跳到 time（毫秒）；直播不能跳转 */
	public synchronized long setTime(long time) {
		if (mLength > 0) {
			mTime = Math.max(0, Math.min(time, mLength));
			if (mPlaying) {
				mStartedAt = SystemClock.uptimeMillis();
				scheduleEnd();
			}
		}
		return getTime();
	}

	/** player 是视频尺寸变化时要回调 setSurfaceSize 的对象；这里不解码，尺寸不会变化 */
	public synchronized void attachSurface(Surface surface, Object player, int width, int height) {
		mSurface = surface;
		mPlayer = player;
		mSurfaceWidth = width;
		mSurfaceHeight = height;
	}

	public synchronized void detachSurface() {
		mSurface = null;
		mPlayer = null;
		mSurfaceWidth = 0;
		mSurfaceHeight = 0;
	}

	private void scheduleEnd() {
		mHandler.removeCallbacks(mEndReached);
		if (mLength > 0) {
			mHandler.postDelayed(mEndReached, mLength - mTime);
		}
	}

	private static boolean isLive(String mrl) {
		String lower = mrl == null ? "" : mrl.toLowerCase();
		return (lower.startsWith("rtsp:") || lower.startsWith("rtmp:") || lower.startsWith("mms:")) && !lower.matches(".*\\.(mp3|mp4|aac|flv)$");
	}
}
