/*
 * Builds one process-wide HttpClient lazily on the first call. synchronized makes concurrent first
 * callers get the same instance, and later calls return it unchanged.
 */
package com.torreren.utils;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * 共用的HttpClient（图片下载及同步请求；连接池，多线程安全）。
 * 只注册http：系统自带的旧版org.apache.http.conn.ssl类与HttpClient 4.5的SSL工厂不兼容
 */
public class ImageClientFactory {
	private static HttpClient httpClient;

	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(RegistryBuilder
					.<ConnectionSocketFactory> create().register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
			// At most 10 open connections in total and 5 to any one host; further requests wait
			// for a connection to become free.
			manager.setMaxTotal(10);
			manager.setDefaultMaxPerRoute(5);
			// Connecting gives up after 10 seconds, and a read fails if no data arrives for 15
			// seconds.
			RequestConfig config = RequestConfig.custom().setConnectTimeout(10000).setSocketTimeout(15000).build();
			httpClient = HttpClients.custom().setConnectionManager(manager).setDefaultRequestConfig(config).build();
		}
		return httpClient;
	}
}
