package com.torreren.netutils;

import com.torreren.pojos.ResultSetsUtils;

import java.net.SocketTimeoutException;
import java.util.Map;

/**
 * 请求后台服务超类
 * @param <T>
 * 
 */
public interface IBaseService<T> {

	/**
	 * 把数据发送服务器并返回结果
	 * @param params
	 * @param cls
	 * @param attrStrings
	 * @return
	 * @throws SocketTimeoutException 网络链接超时异常
	 * @throws Exception
	 */
	public ResultSetsUtils<T> sendPost(Map<String, Object> params, Class<T> cls, String[] attrStrings)throws SocketTimeoutException,Exception;
	
}
