/*
 * Sends a blocking form-encoded POST through the shared HttpClient, reads the whole body as UTF-8
 * and passes it to CommonService.parse. It must run off the main thread unless StrictMode limits
 * are lifted. Network, status and parse failures all reach the caller as exceptions.
 */
package com.torreren.utils;

import com.torreren.netutils.CommonService;
import com.torreren.pojos.ResultSetsUtils;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 同步向后台发送POST请求，并按后台返回XML解析结果
 */
public class DoHttpRequest {
	private static final String TAG = DoHttpRequest.class.getSimpleName();

	public static <T> ResultSetsUtils<T> doPost(String url, List<BasicNameValuePair> params, Class<T> cls,
			String[] attrs) throws Exception {
		String xml;
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		HttpResponse response = ImageClientFactory.getHttpClient().execute(post);
		// The body is read before the status check, which also consumes it and returns the pooled
		// connection when the status is not 200. The thrown message carries only the status code.
		xml = EntityUtils.toString(response.getEntity(), "UTF-8");
		if (response.getStatusLine().getStatusCode() != 200) {
			throw new Exception("网络返回错误：" + response.getStatusLine().getStatusCode());
		}
		DebugLog.printDebug(TAG, "返回的xml：" + xml);
		// 与CommonService相同的解析
		return CommonService.parse(xml, cls, attrs);
	}
}
