package com.torreren.weibo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.torreren.weibo.util.HttpConnection;
import com.torreren.weibo.util.PullParseService;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.oauthv2.OAuthV2Client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 腾讯微博授权：取得access token，绑定到后台，需要分享节目时打开分享页面
 */
public class ShouQuanActivity extends Activity {
	public static ShouQuanActivity instance;

	private static final String Tag = "ShouQuan";
	private ProgressDialog mpDialog; //绑定时的loading效果
	private String customerId;
	private String programId;
	private String name;
	private String programType;
	private String pageType;
	private OAuthV2 oAuth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		customerId = getIntent().getStringExtra("customerId");
		programId = getIntent().getStringExtra("programId");
		programType = getIntent().getStringExtra("programType");
		name = getIntent().getStringExtra("name");
		if (name == null) { //网页(CommonWebFragment)传来的节目名
			name = getIntent().getStringExtra("programName_tvLive");
		}
		pageType = getIntent().getStringExtra("pageType");

		oAuth = new OAuthV2();
		if (OAuthV2Client.accessToken(oAuth)) {
			insertTencentToken(customerId, oAuth.getAccessToken());
		} else {
			Toast.makeText(this, "授权失败，请稍后再试", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * 插入腾讯微博授权信息，完成后打开分享页面或关闭
	 */
	private void insertTencentToken(String customerId, String accessToken) {
		mpDialog = new ProgressDialog(this);
		mpDialog.setMessage("正在加载...");
		mpDialog.setCanceledOnTouchOutside(false);
		mpDialog.show();

		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "Weibo_bindAccountByToken"));
		postData.add(new BasicNameValuePair("customerId", customerId));
		postData.add(new BasicNameValuePair("weiboKey", "sdmp"));
		postData.add(new BasicNameValuePair("accessToken", accessToken));
		postData.add(new BasicNameValuePair("weiboType", "tencent"));
		new HttpConnection().post(System.getProperty("torreren.sharesite", "http://mbp.sharesite.example") + "/ajax/DealRequest.do", postData, new HttpConnection.CallbackListener() {

			@Override
			public void callBack(String result) {
				mpDialog.cancel();
				Map<String, String> returnmap = new HashMap<String, String>();
				try {
					returnmap = PullParseService.getResultCode(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (returnmap.get("code") == null) {
					Toast.makeText(ShouQuanActivity.this, "服务器连接超时，请稍后再试", Toast.LENGTH_SHORT).show();
				} else if (returnmap.get("code").equals("100")) {
					print("绑定成功");
				}
				setResult(2);
				if (programId != null) {
					share();
				}
				finish();
			}
		});
	}

	/**
	 * 按节目类型打开分享页面
	 */
	private void share() {
		Intent intent = new Intent();
		if ("video".equals(programType) || "netVideo".equals(programType) || "liveVideo".equals(programType)) {
			intent.setClass(this, SendVideoContentActivity.class);
		} else if ("audio".equals(programType) || "music".equals(programType) || "liveAudio".equals(programType)) {
			intent.setClass(this, SendAudioContentActivity.class);
		} else {
			intent.setClass(this, SendContentActivity.class);
		}
		intent.putExtra("customerId", customerId);
		intent.putExtra("programId", programId);
		intent.putExtra("programType", programType);
		intent.putExtra("name", name);
		intent.putExtra("pageType", pageType);
		intent.putExtra("oauth", oAuth);
		startActivity(intent);
	}

	private static void print(String s) {
		Log.i(Tag, s);
	}
}
