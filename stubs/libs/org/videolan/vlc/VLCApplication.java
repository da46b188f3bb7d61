/*
 * Stand-in for VLC for Android's VLCApplication (the Application the player library expects): keeps the
 * application context for code that has no Context at hand.
 */
package org.videolan.vlc;

import android.app.Application;
import android.content.Context;

public class VLCApplication extends Application {
	private static Context sContext;

	@Override
	public void onCreate() {
		super.onCreate();
		sContext = getApplicationContext();
	}

	/** onCreate 之后可用的全局 Context */
	public static Context getAppContext() {
		return sContext;
	}
}
