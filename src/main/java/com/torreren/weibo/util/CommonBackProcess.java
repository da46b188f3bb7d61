/*
 * Reports a finished share to the backend as a Share_add request. Both overloads build the same
 * form map through report, where null values become empty strings, and send it with CommonService
 * on the thread pool. Only the overload given a Context shows the server's message. That message
 * is posted to the main thread when the result code is 100, and failures are only logged.
 */
package com.torreren.weibo.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.torreren.netutils.CommonService;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.DebugLog;
import com.torreren.utils.ThreadPoolUtils;
import com.torreren.utils.ToaskShow;

import java.util.HashMap;
import java.util.Map;

/**
 * 分享完成后把分享记录提交到后台
 */
public class CommonBackProcess {
	private static final String TAG = CommonBackProcess.class.getSimpleName();

	/**
	 * 提交分享记录，成功时提示后台返回的信息
	 */
	public static void BackForAfterShare(final Context context, String customerId, String programId,
			String programType, String weiboType, String content, String shareUrl, String result, String desc,
			String pageType) {
		// The application context is passed on, so the background task holds that instead of the
		// caller's context.
		report(customerId, programId, programType, weiboType, content, shareUrl, result, desc,
				context.getApplicationContext());
	}

	/**
	 * 提交分享记录
	 */
	public static void BackForAfterShare(String customerId, String programId, String programType,
			String weiboType, String content, String shareUrl, String result, String desc, String pageType) {
		// A null context means no toast is shown.
		report(customerId, programId, programType, weiboType, content, shareUrl, result, desc, null);
	}

	private static void report(String customerId, String programId, String programType, String weiboType,
			String content, String shareUrl, String result, String desc, final Context toastContext) {
		final Map<String, Object> map = new HashMap<String, Object>();
		map.put("cls", "Share_add");
		put(map, "customerId", customerId);
		put(map, "programId", programId);
		put(map, "programType", programType);
		put(map, "weiboType", weiboType);
		put(map, "content", content);
		put(map, "shareUrl", shareUrl);
		put(map, "result", result);
		put(map, "description", desc); // 后台的参数名（同InstallRecords_addAndroid）
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final ResultSetsUtils<Object> res = new CommonService<Object>().sendPost(map, Object.class,
							new String[] {});
					// Any result other than 100 is dropped without notice.
					if (toastContext != null && res.getResult() == 100) {
						// Toasts have to be shown from the main thread, so the message is posted
						// to its looper.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								ToaskShow.showToast(toastContext, res.getMessage(), Toast.LENGTH_SHORT);
							}
						});
					}
				} catch (Exception e) {
					DebugLog.printError(TAG, "分享记录提交失败：" + e.getMessage());
				}
			}
		});
	}

	/** 后台请求参数不能为null */
	private static void put(Map<String, Object> map, String key, String value) {
		// A missing value is sent as an empty string, so a null shareUrl becomes an empty shareUrl
		// field.
		map.put(key, value == null ? "" : value);
	}
}
