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
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 新浪微博授权：取得access token，绑定到后台，需要分享节目时打开分享页面
 */
public class SinaShouQuanActivity extends Activity {
	public static SinaShouQuanActivity instance;

	private static final String Tag = "SinaShouQuan";
	private ProgressDialog mpDialog; //绑定时的loading效果
	private String customerId;
	private String programId;
	private String name;
	private String programType;
	private String pageType;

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

		Weibo.getInstance().authorize(this, new WeiboDialogListener() {

			@Override
			public void onComplete(Bundle values) {
				String accessToken = values.getString("access_token");
				Weibo.getInstance().setAccessToken(accessToken); //分享页面用Weibo单例中的token
				insertSinaToken(customerId, accessToken, values.getString("expires_in"));
			}

			@Override
			public void onWeiboException(WeiboException e) {
				Toast.makeText(SinaShouQuanActivity.this, String.format("授权失败:%s", e.getMessage()), Toast.LENGTH_SHORT).show();
				finish();
			}

			@Override
			public void onCancel() {
				finish();
			}
		});
	}

	/**
	 * 插入新浪微博授权信息，完成后打开分享页面或关闭
	 */
	private void insertSinaToken(String customerId, String accessToken, String expiresin) {
		mpDialog = new ProgressDialog(this);
		mpDialog.setMessage("正在加载...");
		mpDialog.setCanceledOnTouchOutside(false);
		mpDialog.show();

		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "Weibo_bindAccountByToken"));
		postData.add(new BasicNameValuePair("customerId", customerId));
		postData.add(new BasicNameValuePair("weiboKey", "sdmp"));
		postData.add(new BasicNameValuePair("accessToken", accessToken));
		postData.add(new BasicNameValuePair("expiresin", expiresin));
		postData.add(new BasicNameValuePair("weiboType", "sina"));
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
					Toast.makeText(SinaShouQuanActivity.this, "服务器连接超时，请稍后再试", Toast.LENGTH_SHORT).show();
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
			intent.setClass(this, SendSinaVideoContentActivity.class);
		} else {
			intent.setClass(this, SendSinaContentActivity.class);
		}
		intent.putExtra("customerId", customerId);
		intent.putExtra("programId", programId);
		intent.putExtra("programType", programType);
		intent.putExtra("name", name);
		intent.putExtra("pageType", pageType);
		startActivity(intent);
	}

	private static void print(String s) {
		Log.i(Tag, s);
	}
}
