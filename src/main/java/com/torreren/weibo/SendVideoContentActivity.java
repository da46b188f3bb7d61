/*
 * Lets the user share a program to Tencent Weibo. onCreate reads program identifiers and an OAuth
 * token from the launching intent, prefills an editable message with the program name, shows its
 * length and builds a share link. Pressing send appends the link, posts it through TAPI on the
 * click handler's thread, and judges success by whether the raw response contains the ok message.
 * Both outcomes are then reported to CommonBackProcess with the parsed errcode and msg. Closing,
 * or a successful post, hides the keyboard and finishes this screen and any live ShouQuanActivity
 * instance.
 */
package com.torreren.weibo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.torreren.listeners.CommitTextChangeListener;
import com.torreren.weibo.util.CommonBackProcess;
import com.torreren.weibo.util.JsonParseToMap;
import com.sdwlt.torreren.R;
import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.api.UserAPI;
import com.tencent.weibo.oauthv2.OAuthV2;

import java.util.Date;
import java.util.Map;

public class SendVideoContentActivity extends Activity {

	private static final String TAG = "SendContent";
	
	private TextView title = null;
	private EditText content; //发送微博的内容
	private TextView length; //发送微博的长度
	private ImageButton back;
	public static final int RESULT_CODE = 2;
	
	private OAuthV2 oAuth;
	String response;
	
	TAPI tAPI;
	UserAPI userAPI;
	
	private String shareurl;
	private String weibocontent;

	final int MAX_LENGTH = 128;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);     
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,     
                        WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.sendvideocontent);
		title = (TextView) findViewById(R.id.title);
		title.setText(String.format("%s", "分享到腾讯微博"));
		
		customerId = this.getIntent().getStringExtra("customerId");
		programId = this.getIntent().getStringExtra("programId");
		programType = this.getIntent().getStringExtra("programType");
		name = this.getIntent().getStringExtra("name");
		if(name == null){
			name = "山东网络台";
		}
		
		sendcontent = "我正在#山东网络台#观看《" +  name+"》，想与你分享！";
		if(programId != null && programType != null){
			// The current time in milliseconds is added as a trailing query segment, so each share
			// gets a distinct link, e.g. pId=12&pt=3&<millis>.
			shareurl = "http://s.share.example/wapts/su.jsp?pId=" + programId + "&pt=" + programType + "&" + new Date().getTime();
		}
		else{
			shareurl = "http://s.share.example/wapts/jsp/index/index.jsp";
		}
	
		// The launching intent must carry the token under "oauth"; an intent with no extras at all
		// makes getExtras() return null and this line throw.
		oAuth = (OAuthV2) getIntent().getExtras().getSerializable("oauth");
		
		ImageButton iButton = (ImageButton) findViewById(R.id.close);
		TextView send = (TextView) findViewById(R.id.send);
		
		iButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				destroyActivity();
			}
		});
		
		length = (TextView) findViewById(R.id.length);
		content = (EditText)findViewById(R.id.editText1);
		content.setText(sendcontent);
		weibocontent =  content.getEditableText().toString();
		// Puts the caret after the prefilled text so typing appends to it.
		content.setSelection(weibocontent.length());
		// "%2d" pads to at least two characters, so a length of 5 shows as " 5".
		length.setText(String.format("%2d", content.getEditableText().length()));
		content.addTextChangedListener(new CommitTextChangeListener(this,content, length));

		send.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) {

				if(content.getEditableText().length() == 0){
					Toast.makeText(SendVideoContentActivity.this, "请输入分享内容！", Toast.LENGTH_LONG).show();
				}
				else{
					//发送微博
					
					weibocontent = content.getEditableText().toString();
					// The link is appended only after the empty check, so an empty box never posts
					// just the link.
					weibocontent += " " + shareurl; 
					System.out.println("weibocontent" + weibocontent);
					tAPI = new TAPI("2.a");				
					try {
						// If add throws, response keeps its previous value, which is null before
						// the first successful call.
						response = tAPI.add(oAuth, "json", weibocontent, "127.0.0.1");
					} catch (Exception e) {
						e.printStackTrace();
					}
					tAPI.shutdownConnection();
					Map<String, Object> jsonMap = JsonParseToMap.parseJSON(response);
					String result = "0";
					
					// Success is decided by a substring match on the raw JSON rather than on the
					// parsed map.
					if(response != null && response.contains("\"msg\":\"ok\"")){
						result = "1";
						destroyActivity();
					}
					else{
						Toast.makeText(SendVideoContentActivity.this, "分享失败，稍后重试", Toast.LENGTH_LONG).show();
					}
					// String concatenation joins the two values, e.g. errcode 0 and msg ok give
					// "0ok"; a missing key contributes "null".
					String desc = String.valueOf(jsonMap.get("errcode")) + jsonMap.get("msg");
					// Runs for both outcomes, even after destroyActivity, since finish() does not
					// stop this handler.
					CommonBackProcess.BackForAfterShare(SendVideoContentActivity.this, customerId, programId, programType, "tencent", weibocontent, 
							shareurl, result, desc, "");				
				}
			}
		});
	}
	/**
	 * Hides the soft keyboard first, then closes the authorization screen if it is still alive,
	 * then this one.
	 */
	private void destroyActivity() {
		((InputMethodManager) getApplicationContext().getSystemService(  
			    Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);  
		if (ShouQuanActivity.instance != null) {
			ShouQuanActivity.instance.finish();
		}
		finish();
	}
	
	private String customerId = null;
	private String programId = null;
	private String programType = null;
	private String name = null;
	private String sendcontent = null;
}
