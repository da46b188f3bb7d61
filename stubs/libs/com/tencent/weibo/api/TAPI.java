/*
 * Stand-in for the Tencent Weibo SDK's TAPI (the microblog calls of the Tencent Weibo service): answers
 * in-process, reaching nothing outside this machine. add() replies as the service's t/add does in JSON:
 * with an access token errcode 0 and msg "ok", without one a non-zero errcode and its msg.
 */
package com.tencent.weibo.api;

import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

import com.tencent.weibo.oauthv2.OAuthV2;

public class TAPI {
	private static final AtomicLong sNextId = new AtomicLong(System.currentTimeMillis());

	/** oauthVersion：所用的授权方式（"2.a" 即 OAuth 2） */
	public TAPI(String oauthVersion) {
	}

	/** 发表一条微博；format 只支持 "json" */
	public String add(OAuthV2 oAuth, String format, String content, String clientip) throws Exception {
		JSONObject reply = new JSONObject();
		String token = oAuth.getAccessToken();
		if (token == null || token.length() == 0) {
			reply.put("ret", 3);
			reply.put("errcode", 1);
			reply.put("msg", "missing access_token");
			return reply.toString();
		}
		long id = sNextId.incrementAndGet();
		JSONObject data = new JSONObject();
		data.put("id", String.valueOf(id));
		data.put("time", System.currentTimeMillis() / 1000);
		reply.put("ret", 0);
		reply.put("errcode", 0);
		reply.put("msg", "ok");
		reply.put("data", data);
		return reply.toString();
	}

	/** 关闭连接；本机答复没有连接 */
	public void shutdownConnection() {
	}
}
