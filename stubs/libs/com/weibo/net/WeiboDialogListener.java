/*
 * Stand-in for the Sina Weibo Android SDK's WeiboDialogListener (the result of the authorisation dialog).
 */
package com.weibo.net;

import android.os.Bundle;

public interface WeiboDialogListener {
	/** 授权成功；values 含 "access_token" 与 "expires_in" */
	public void onComplete(Bundle values);

	/**
	 * The SDK interface also has onError for dialog errors; this one does not.
	 */
	public void onWeiboException(WeiboException e);

	public void onCancel();
}
