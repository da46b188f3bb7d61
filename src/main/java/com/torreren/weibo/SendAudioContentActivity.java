/*
 * Lets the user edit a share message for an audio program and posts it, with an appended link,
 * through TAPI using the OAuthV2 object passed in the intent. onCreate builds default text from
 * the program name and a link from programId and programType, and it shows a live character count
 * through CommitTextChangeListener. On send it appends the link, posts, and judges success by the
 * raw reply. It reports either outcome through CommonBackProcess.BackForAfterShare.
 * destroyActivity hides the keyboard and also finishes ShouQuanActivity.instance when that is set.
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

/**
 * 音频节目以微博形式分享
 */
public class SendAudioContentActivity extends Activity {
	private static final String TAG = "SendContent";
	private TextView title = null;
	final int MAX_LENGTH = 128;
	public static final int RESULT_CODE = 2;
	private EditText content;
	private TextView length;
	private String sendcontent;
	private String shareurl;
	private String programId = null;
	private String programType = null;
	private String name = null;
	private String customerId = null;
	private String weibocontent;

	TAPI tAPI;
	UserAPI userAPI;

	String response;

	private OAuthV2 oAuth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.sendvideocontent);
		title = (TextView) findViewById(R.id.title);
		title.setText(String.format("%s", "分享到腾讯微博" ));
		
		customerId = getIntent().getStringExtra("customerId");
		programId = getIntent().getStringExtra("programId");
		programType = getIntent().getStringExtra("programType");
		name = getIntent().getStringExtra("name");
		//打印调试
		System.out.println(customerId+":: "+programId+ ":: "+programType);
		
		// A missing "name" extra falls back to a fixed program name in the default text.
		if(name==null) name="山东网络台";
		sendcontent = "我正在#山东网络台#收听《"+name+"》，想与你分享！";
		// The per-program link is built only when both ids are present, e.g. programId "7" and
		// programType "1" give "...su.jsp?pId=7&pt=1&" followed by the current milliseconds.
		if(programId!=null &&programType!=null)
			shareurl = "http://s.sharesite.example/wapts/su.jsp?pId=" + programId + "&pt=" + programType+"&"+ new Date().getTime();  //追加时间戳，使每次分享的url不同
		else
			shareurl = "http://s.sharesite.example/wapts/jsp/index/index.jsp";
		
		// The intent must carry an extras bundle, or this line throws a NullPointerException; a
		// bundle without "oauth" leaves oAuth null.
		oAuth = (OAuthV2) getIntent().getExtras().getSerializable("oauth");
		
		// 获取控件并设置点击事件
		ImageButton iButton = (ImageButton) findViewById(R.id.close);
		TextView share = (TextView) findViewById(R.id.send);
		iButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				destroyActivity();
			}
		});

		length = (TextView) findViewById(R.id.length);
		content = (EditText) findViewById(R.id.editText1);
		content.setText(sendcontent);
		weibocontent = content.getEditableText().toString();
		// Puts the cursor after the prefilled text so that typing appends to it.
		content.setSelection(weibocontent.length());
		// "%2d" pads the count to two characters, e.g. a length of 5 shows as " 5".
		length.setText(String.format("%2d", content.getEditableText().length()));
		content.addTextChangedListener(new CommitTextChangeListener(this,content, length));
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an empty field is refused; text made only of spaces passes and is sent.
				if (content.getEditableText().length() == 0) { // 文字为空
					Toast.makeText(SendAudioContentActivity.this, "请输入分享内容！", Toast.LENGTH_LONG).show();
				} else {
					weibocontent = content.getEditableText().toString();//编辑内容
					weibocontent = weibocontent + " " + shareurl; //追加跳转URL
					System.out.println("weibocontent" +weibocontent);

					// A new TAPI is created for each send, and its connection is shut down right
					// after the call.
					tAPI = new TAPI("2.a");

					try {
						response = tAPI.add(oAuth, "json", weibocontent,"127.0.0.1");
					} catch (Exception e) {
						e.printStackTrace();
					}
					tAPI.shutdownConnection();
					Map jts = JsonParseToMap.parseJSON(response);
					
					String result;
					// Success is decided by a substring match on the raw reply text, not by the
					// parsed map.
					if (response != null && response.contains("\"msg\":\"ok\"")){
						result = "1";
						destroyActivity();
					}
					else{
						result = "0";
						Toast.makeText(SendAudioContentActivity.this, "分享失败，稍后重试", Toast.LENGTH_LONG).show();
					}
					// Concatenates both values as text, e.g. errcode 0 and msg "ok" give "0ok"; a
					// missing key contributes "null".
					String desc = String.valueOf(jts.get("errcode"))+jts.get("msg");					
					// finish() inside destroyActivity does not return early, so this report runs
					// after both success and failure.
					CommonBackProcess.BackForAfterShare(SendAudioContentActivity.this, customerId, programId, programType, "tencent", weibocontent, shareurl, result, desc,"");
				}

			}
		});
}
	
	
	/**
	 * 关闭activity
	 */
	private void destroyActivity(){
		InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's current state rather than forcing it hidden.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        // Also closes the authorization activity, so that leaving here does not return to it.
        if(ShouQuanActivity.instance!=null) ShouQuanActivity.instance.finish();
        finish();
	}
}
