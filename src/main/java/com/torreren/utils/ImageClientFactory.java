package com.torreren.utils;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClients;

/**
 * 图片下载共用的HttpClient（连接池，多线程安全）
 */
public class ImageClientFactory {
	private static HttpClient httpClient;

	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			RequestConfig config = RequestConfig.custom().setConnectTimeout(10000).setSocketTimeout(15000).build();
			httpClient = HttpClients.custom().setDefaultRequestConfig(config)
					.setMaxConnTotal(10).setMaxConnPerRoute(5).build();
		}
		return httpClient;
	}
}
