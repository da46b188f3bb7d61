/*
 * Runs the same share flow as SendSinaContentActivity, but full screen with no title bar, no
 * progress dialog and no click throttle. onCreate reads the program extras, always uses the watch
 * template, and builds the share link with a timestamp fixed at creation. The send control adds
 * that link to the edited text and calls update, which starts an asynchronous POST with this
 * activity as listener. onComplete reports success and finishes the activity. onError shows a
 * toast and reports failure, and the screen stays open.
 */
package com.torreren.weibo;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.torreren.listeners.CommitTextChangeListener;
import com.torreren.weibo.util.CommonBackProcess;
import com.sdwlt.torreren.R;
import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.api.UserAPI;
import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.Oauth2AccessTokenHeader;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;
import com.weibo.net.WeiboParameters;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Date;

public class SendSinaVideoContentActivity extends Activity implements AsyncWeiboRunner.RequestListener{
	
	Weibo mWeibo;
	
	String response;
	
	TAPI tAPI;

	UserAPI userAPI;
	
	private TextView title = null;
	private EditText content; //发送微博的内容
	private TextView length; //发送微博的长度
	public static final int RESULT_CODE = 2;
	private Button mSend;
		
	private String shareurl;
	private String weibocontent;
	
	final int MAX_LENGTH = 128;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView; the full-screen flag hides
		// the status bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);     
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,     
                        WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.sendcontent);
		title = (TextView) findViewById(R.id.title);
		title.setText(String.format("%s", "分享到新浪微博"));
		
		customerId = this.getIntent().getStringExtra("customerId");
		programId = this.getIntent().getStringExtra("programId");
		programType = this.getIntent().getStringExtra("programType");
		name = this.getIntent().getStringExtra("name");
		if(name == null){
			name = "山东网络台";
		}
		
		// The template here does not depend on programType.
		sendcontent = "我正在#山东网络台#观看《" +  name+"》，想与你分享！";
		if(programId != null && programType != null){
			// The timestamp is taken once here, so every send from this screen posts the same
			// link.
			shareurl = "http://s.share.example/wapts/su.jsp?pId=" + programId + "&pt=" + programType + "&" + new Date().getTime();
		}
		else{
			shareurl = "http://s.share.example/sdmp/wapts/jsp/index/index.jsp";
		}

		mWeibo = Weibo.getInstance();		
	
		ImageButton iButton = (ImageButton) findViewById(R.id.close);
		TextView send = (TextView) findViewById(R.id.send);
		
		// Close only finishes this activity; it does not touch the keyboard or other screens.
		iButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		length = (TextView) findViewById(R.id.length);
		content = (EditText)findViewById(R.id.editText1);
		content.setText(sendcontent);
		weibocontent =  content.getEditableText().toString();
		content.setSelection(weibocontent.length());
		// %2d pads the starting character count to width two.
		length.setText(String.format("%2d", content.getEditableText().length()));
		content.addTextChangedListener(new CommitTextChangeListener(this,content, length));

		send.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) {

				// Each tap with non-empty text starts its own request.
				if(content.getEditableText().length() == 0){
					Toast.makeText(SendSinaVideoContentActivity.this, "请输入分享内容", Toast.LENGTH_SHORT).show();
				}
				else{
					//发送微博
					
					weibocontent = content.getEditableText().toString();
					// The link follows a space after the edited text; weibocontent keeps the
					// combined text for onComplete.
					weibocontent += " " + shareurl; 
					System.out.println("weibocontent" + weibocontent);
					
					try {				
						update(mWeibo, Weibo.getAppKey(), weibocontent, "", "");                                                 
						
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (WeiboException e) {
						e.printStackTrace();
					}		
					
					
					
				}
			}
		});
	}
			
	/**
	 * @param weibo
	 * @param source Consumer Key
	 * @param status 微博内容
	 * @param lon 经度
	 * @param lat 纬度
	 */
	private String update(Weibo weibo, String source, String status,String lon, String lat) throws MalformedURLException, IOException, WeiboException {

 		//发送微博
	
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", source);
		bundle.add("status", status);
		// Empty lon and lat are skipped, and the send handler always passes empty strings.
		if (!TextUtils.isEmpty(lon)) {
			bundle.add("lon", lon);
		}
		if (!TextUtils.isEmpty(lat)) {
			bundle.add("lat", lat);
		}
		String rlt = "";
		String url = Weibo.SERVER + "statuses/update.json";
		AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(weibo);
		Oauth2AccessTokenHeader Header = new Oauth2AccessTokenHeader();
		// The access-token header is installed before the request is issued.
		Utility.setAuthorization(Header);
		weiboRunner.request(this, url, bundle, "POST", this);
		// The returned string is always empty; results reach the listener callbacks.
		return rlt;
	}

	public void onComplete(String response) {
		this.runOnUiThread(new Runnable() {
			  public void run() {
			  }
		});		
		String result = "1";
		String desc = "成功";
		// Success is reported with the text actually posted and an empty page type, then the
		// screen closes.
		CommonBackProcess.BackForAfterShare(this, customerId, programId, programType, "sina", weibocontent, 
				shareurl, result, desc, "");	
		finish();	
	}

	
	public void onIOException(IOException e) {
		// IO failures are converted so they go through the same toast and report as onError.
		onError(new WeiboException(e.getMessage()));
	}

	public void onError(final WeiboException e) {
		this.runOnUiThread(new Runnable() {
			  public void run() {
				  Toast.makeText(SendSinaVideoContentActivity.this, String.format("分享失败:%s", e.getMessage()), Toast.LENGTH_LONG).show();
			  }
		});		
		
		String result = "0";
		String desc = e.getMessage();
		// The failure report uses the prefilled template sendcontent rather than the edited text,
		// with the exception message as its description.
		CommonBackProcess.BackForAfterShare(customerId, programId, programType, "sina", 
				sendcontent, shareurl, result, desc, "");
	}
	
	/**
	 * Filled from the intent in onCreate and read by the callbacks when building reports.
	 */
	private String customerId = null;
	private String programId = null;
	private String programType = null;
	private String name = null;
	private String sendcontent = null;

}
