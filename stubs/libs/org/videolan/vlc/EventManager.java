/*
 * Stand-in for VLC for Android's EventManager (the player's event fan-out): keeps the registered handlers and
 * delivers the stand-in LibVLC's events to them on the main looper, as Messages whose data holds "event".
 */
package org.videolan.vlc;

import java.util.ArrayList;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class EventManager {
	public static final int MediaPlayerPlaying = 0x104;
	public static final int MediaPlayerPaused = 0x105;
	public static final int MediaPlayerStopped = 0x106;
	public static final int MediaPlayerEndReached = 0x109;
	public static final int MediaPlayerVout = 0x112;
	public static final int MediaListItemAdded = 0x200;

	private static EventManager sInstance;

	private final ArrayList<Handler> mEventHandlers = new ArrayList<Handler>();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	private EventManager() {
	}

	public static synchronized EventManager getInstance() {
		if (sInstance == null) {
			sInstance = new EventManager();
		}
		return sInstance;
	}

	public synchronized void addHandler(Handler handler) {
		if (!mEventHandlers.contains(handler)) {
			mEventHandlers.add(handler);
		}
	}

	public synchronized void removeHandler(Handler handler) {
		mEventHandlers.remove(handler);
	}

	/**
	 * 播放器发出事件：像真正的播放器一样异步送达，送给送达时已登记的每个 handler
	 * （调用方常在 readMedia 之后才 addHandler）。
	 */
	void callback(final int event) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				ArrayList<Handler> handlers;
				synchronized (EventManager.this) {
					handlers = new ArrayList<Handler>(mEventHandlers);
				}
				for (Handler handler : handlers) {
					Message msg = Message.obtain();
					Bundle data = new Bundle();
					data.putInt("event", event);
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}
		});
	}
}
