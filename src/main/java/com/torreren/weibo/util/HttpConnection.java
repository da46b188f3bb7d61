/*
 * Posts a UTF-8 form from a thread-pool task, using the shared client from ImageClientFactory, and
 * hands the body back through CallbackListener on the main thread. A status of 200 yields the
 * body; any other status or an exception yields null. The listener is called once per post either
 * way.
 */
package com.torreren.weibo.util;

import android.os.Handler;
import android.os.Looper;

import com.torreren.utils.DebugLog;
import com.torreren.utils.ImageClientFactory;
import com.torreren.utils.ThreadPoolUtils;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 在后台线程POST表单，结果在UI线程回调
 */
public class HttpConnection {
	private static final String TAG = HttpConnection.class.getSimpleName();
	/**
	 * Bound to the main looper when the object is made, so callbacks run on the UI thread
	 * whichever thread calls post.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public interface CallbackListener {
		void callBack(String result);
	}

	/**
	 * @param url 请求地址
	 * @param data 表单数据
	 * @param listener 回调，请求失败时结果为null
	 */
	public void post(final String url, final List<BasicNameValuePair> data, final CallbackListener listener) {
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				String result = null;
				try {
					HttpPost post = new HttpPost(url);
					post.setEntity(new UrlEncodedFormEntity(data, "UTF-8"));
					HttpResponse response = ImageClientFactory.getHttpClient().execute(post);
					// The body is read before the status check; a non-200 reply is discarded and
					// reported as null.
					String body = EntityUtils.toString(response.getEntity(), "UTF-8");
					if (response.getStatusLine().getStatusCode() == 200) {
						result = body;
					}
				} catch (Exception e) {
					DebugLog.printError(TAG, "请求失败：" + e.getMessage());
				}
				final String body = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The listener is called unconditionally, so it has to be non-null and
						// must handle a null result.
						listener.callBack(body);
					}
				});
			}
		});
	}
}
