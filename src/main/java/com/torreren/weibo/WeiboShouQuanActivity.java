/*
 * Base of the Tencent and Sina authorization pages. onCreate reads the share extras, so subclasses
 * call super.onCreate before they use them. Once a subclass has a token it calls insertToken,
 * which posts a bind request through HttpConnection and handles the reply on the main thread. The
 * reply sets result code 2, calls the subclass's share when a program id arrived, and finishes the
 * page in every case.
 */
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 腾讯、新浪微博授权的共同部分：读取分享参数，把取得的access token绑定到后台，需要分享节目时打开分享页面
 */
abstract class WeiboShouQuanActivity extends Activity {
	private static final String Tag = "ShouQuan";
	private ProgressDialog mpDialog; //绑定时的loading效果
	protected String customerId;
	protected String programId;
	protected String name;
	protected String programType;
	protected String pageType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before a content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		customerId = getIntent().getStringExtra("customerId");
		programId = getIntent().getStringExtra("programId");
		programType = getIntent().getStringExtra("programType");
		name = getIntent().getStringExtra("name");
		if (name == null) { //网页(CommonWebFragment)传来的节目名
			name = getIntent().getStringExtra("programName_tvLive");
		}
		pageType = getIntent().getStringExtra("pageType");
	}

	/**
	 * 插入微博授权信息，完成后打开分享页面或关闭
	 */
	protected void insertToken(String weiboType, String accessToken, String expiresin) {
		// Kept in a field so the reply callback can close it.
		mpDialog = new ProgressDialog(this);
		mpDialog.setMessage("正在加载...");
		mpDialog.setCanceledOnTouchOutside(false);
		mpDialog.show();

		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "Weibo_bindAccountByToken"));
		postData.add(new BasicNameValuePair("customerId", customerId));
		postData.add(new BasicNameValuePair("weiboKey", "sdmp"));
		postData.add(new BasicNameValuePair("accessToken", accessToken));
		// Left out when null, as in the Tencent variant.
		if (expiresin != null) {
			postData.add(new BasicNameValuePair("expiresin", expiresin));
		}
		postData.add(new BasicNameValuePair("weiboType", weiboType));
		// The base address comes from the torreren.sharesite system property when it is set,
		// otherwise from the built-in default.
		new HttpConnection().post(System.getProperty("torreren.sharesite", "http://mbp.sharesite.example") + "/ajax/DealRequest.do", postData, new HttpConnection.CallbackListener() {

			@Override
			public void callBack(String result) {
				// HttpConnection delivers the reply on the main thread, so the dialog and toasts
				// can be used here.
				mpDialog.cancel();
				Map<String, String> returnmap = new HashMap<String, String>();
				try {
					// A failed request gives null, which getResultCode turns into an empty map; a
					// parse error leaves the empty map made above.
					returnmap = PullParseService.getResultCode(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// No code means no usable reply. Code 100 is only logged, and other codes show
				// nothing. Binding failures do not stop the steps below.
				if (returnmap.get("code") == null) {
					Toast.makeText(WeiboShouQuanActivity.this, "服务器连接超时，请稍后再试", Toast.LENGTH_SHORT).show();
				} else if (returnmap.get("code").equals("100")) {
					Log.i(Tag, "绑定成功");
				}
				setResult(2);
				// Without a program id the page only binds the account and closes.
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
	protected abstract void share();

	/**
	 * 打开分享页面，带上要分享的节目
	 */
	protected Intent shareIntent(Class<?> sendActivity) {
		Intent intent = new Intent(this, sendActivity);
		intent.putExtra("customerId", customerId);
		intent.putExtra("programId", programId);
		intent.putExtra("programType", programType);
		intent.putExtra("name", name);
		intent.putExtra("pageType", pageType);
		return intent;
	}
}
