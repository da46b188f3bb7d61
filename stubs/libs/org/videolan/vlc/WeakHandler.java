/*
 * Stand-in for VLC for Android's WeakHandler: a Handler that holds its owner weakly, so a pending player event
 * does not keep a destroyed activity, view or service alive.
 */
package org.videolan.vlc;

import java.lang.ref.WeakReference;

import android.os.Handler;

public abstract class WeakHandler<T> extends Handler {
	private final WeakReference<T> mOwner;

	public WeakHandler(T owner) {
		mOwner = new WeakReference<T>(owner);
	}

	/** 所属对象；已被回收时为 null */
	public T getOwner() {
		return mOwner.get();
	}
}
