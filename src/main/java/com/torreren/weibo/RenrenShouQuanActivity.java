/*
 * Shows an OAuth authorization page in a WebView and watches its navigations for the configured
 * callback address. When a navigation reaches that address, it takes the authorization code from
 * the URL, exchanges it for tokens with a blocking GET, and posts the tokens with the customer id
 * to the app server for binding. onCreate reads the intent extras and starts the first load,
 * RenrenWebViewClient handles later navigations, and the server callback in insertRenrenToken
 * finishes the activity on reply code "100". The OAuth host and the server host can each be
 * replaced through a system property.
 */
package com.torreren.weibo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torreren.weibo.util.HttpConnection;
import com.torreren.weibo.util.JsonParseToMap;
import com.torreren.weibo.util.PullParseService;
import com.sdwlt.torreren.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class RenrenShouQuanActivity extends Activity {
	public static RenrenShouQuanActivity instance;
	
	private static final String Tag = "RenrenShouQuan";
	private TextView title;
	private ImageView close;
	private String url;  //人人授权页面网址
	private String fromPage; //从哪个页面进来的，根据此字段来判断是否全屏
	private ProgressDialog mpDialog; //总体加载进度，用于loading效果
	private String customerId;
	private String programId;
	private String name;
	private String method;
	private String programType;
	private String pageType;
	/**
	 * Finishing here leaves the result code untouched unless some page has already finished
	 * loading, since only onPageFinished calls setResult(2).
	 */
	private class CloseRenrenShouquanListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		fromPage = getIntent().getStringExtra("fromPage");
		mpDialog = new ProgressDialog(this);
		mpDialog.setIndeterminate(false);
		mpDialog.setCancelable(true);
		mpDialog.setMessage("正在加载...");
		mpDialog.setCanceledOnTouchOutside(false);
		
		//显示应用加载对话框
		mpDialog.show();
		
		//延迟隐藏进度框
		Handler handler = new Handler();
		Runnable runnable = new Runnable(){
			public void run() {
				mpDialog.cancel();
			}
		};
		handler.postDelayed(runnable, 1000);
		
		
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, otherwise Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(fromPage!=null&&fromPage.equals("audioPage")){   //说明打开这个页面是从音频调过来的，那么屏幕就要是全屏的
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);    
		}
		setContentView(R.layout.webpage);
		title = (TextView) findViewById(R.id.title);
		close = (ImageView) findViewById(R.id.close);
		title.setText(String.format("%s", "绑定到人人" ));
		close.setOnClickListener(new CloseRenrenShouquanListener());
		customerId = getIntent().getStringExtra("customerId");
		programId = getIntent().getStringExtra("programId");
		programType = getIntent().getStringExtra("programType");
		name = getIntent().getStringExtra("name");
		// A missing "method" extra becomes an empty string here.
		method = getIntent().getStringExtra("method") == null ? "" : getIntent().getStringExtra("method");
		pageType = (String) getIntent().getStringExtra("pageType");
		if(method==null){
			method="select";
		}
		
		WebView webView = (WebView) findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); 
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		// url is an instance field that starts as null, so the authorize URL is built on each
		// creation; a "torreren.renren" system property replaces only the host part in front of
		// "/oauth/authorize", and response_type=code makes the redirect carry a code parameter.
		if(url == null){
			url=System.getProperty("torreren.renren", "https://graph.renren.com") + "/oauth/authorize?client_id=YOUR_RENREN_CLIENT_ID&redirect_uri=http://s.sharesite.example&response_type=code&x_renew=true";
			print(url);
		}
		webView.requestFocus();
		webView.loadUrl(url);
		// The client is attached after loadUrl and governs the redirects and link clicks that
		// follow.
		webView.setWebViewClient(new RenrenWebViewClient());
	}

	/**
     * 
     *@param customerId
     *@param refreshToken
     *@param accessToken
     *@param expiresin
     *插入人人分享授权信息
     */
private void insertRenrenToken(String customerId,String refreshToken,String accessToken,String expiresin){
			List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
			// The "cls" field selects the server-side handler; the remaining fields carry the
			// customer id, the fixed weiboKey and weiboType, and the three token values.
			postData.add(new BasicNameValuePair("cls","Weibo_bindAccountByToken"));
			postData.add(new BasicNameValuePair("customerId",customerId));
			postData.add(new BasicNameValuePair("weiboKey","sdmp"));
			postData.add(new BasicNameValuePair("accessToken",accessToken));
			postData.add(new BasicNameValuePair("refreshToken",refreshToken));
			postData.add(new BasicNameValuePair("expiresin",expiresin));
			postData.add(new BasicNameValuePair("weiboType","renren"));
			HttpConnection httpCon = new HttpConnection();
				
	    	httpCon.post(System.getProperty("torreren.sharesite", "http://mbp.sharesite.example") + "/ajax/DealRequest.do", postData, new HttpConnection.CallbackListener(){
	    		
				@Override
				public void callBack(String result) {
					Map<String, String> returnmap = new HashMap<String, String>();
				    try {
						returnmap = PullParseService.getResultCode(result);
						if(returnmap.get("code")==null){
							Toast.makeText(RenrenShouQuanActivity.this, "服务器连接超时，请稍后再试", Toast.LENGTH_SHORT).show();
						}else if(returnmap.get("code").equals("100")){
							print("绑定成功");
							finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}});
		}
		
		/**
	     * 
	     *@param url
	     *@return
	     *使用get从服务端获得内容
	     */
		private String doGet(String url){
			HttpGet httpRequest =new HttpGet(url);
			HttpClient httpclient = new DefaultHttpClient();
			String strResult =null;
			try {
					HttpResponse httpResponse = httpclient.execute(httpRequest);
					print(httpResponse.toString());
					strResult = EntityUtils.toString(httpResponse.getEntity());
			}catch (Exception e) {
							e.printStackTrace();
				}
		      return strResult;
		}
		
		/**
	     * 
	     *@param url
	     *@param PostData
	     *@return
	     *@throws ClientProtocolException
	     *@throws IOException
	     *使用post从服务端获得内容
	     */
		private InputStream doPost(String url, List<BasicNameValuePair> PostData ) throws  ClientProtocolException, IOException {  
		    	
		    	DefaultHttpClient httpClient = new DefaultHttpClient();     
		    	HttpPost post = new HttpPost(url);
		    	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(PostData,"UTF-8");  
		    	post.setEntity(entity);
		    	
		    	String testurl=post.getURI().toString();
		    	print(testurl);
		    	
		    	 HttpResponse httpResponse = httpClient.execute(post); 
		    	 HttpEntity httpEntity = httpResponse.getEntity();     
		    	InputStream inStream = httpEntity.getContent();     
		    	
		    	getResponseText(httpResponse);
		         
		    	    
		    	return inStream;
		    	} 
		
		/**
	     * 
	     *@param response
	     *@return
	     *将返回的http请求结果转为字符串
	     */
		public static String getResponseText(HttpResponse response) {
			HttpEntity entity = response.getEntity();
			String result = null;
			try {
				InputStream is = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						is));
				StringBuffer sb = new StringBuffer();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				result = sb.toString();
				System.out.println("reuslt---->" + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		private class RenrenWebViewClient extends WebViewClient {
			@Override  
		    public boolean shouldOverrideUrlLoading(WebView view, String url)
			{  
				
			      // Only navigations to the callback host start the token exchange; every other
			      // URL is just logged and loaded.
			      if(url.startsWith("http://s.sharesite.example"))
			      {
			    	  try {
						// Everything after the first "code=" is taken as the code, e.g.
						// "...?code=abc" gives "abc"; without "code=" indexOf returns -1, so the
						// substring starts at index 4.
						String code = url.substring(url.indexOf("code=")+5);
						
						String tokenUrl = System.getProperty("torreren.renren", "https://graph.renren.com") + "/oauth/token?grant_type=authorization_code&client_id=YOUR_RENREN_CLIENT_ID&redirect_uri=http://s.sharesite.example&client_secret=YOUR_RENREN_CLIENT_SECRET&code="+code;
				    	// Runs the token exchange synchronously inside the WebView callback and
				    	// waits for the reply before returning.
				    	String inStream = doGet(tokenUrl);
				    	Map jts = JsonParseToMap.parseJSON(inStream);
				    	// The value is discarded, but the call throws if "scope" is missing. Like
				    	// the next three lookups, a missing key jumps to the catch block, and no
				    	// token is sent to the server.
				    	jts.get("scope").toString();  
				    	String access_token = jts.get("access_token").toString();
				    	String expires_in = jts.get("expires_in").toString();
				    	String refresh_token = jts.get("refresh_token").toString();
				    	//用户授权信息入库
				    	insertRenrenToken(customerId, refresh_token, access_token, expires_in);
					} catch (Exception e) {
						e.printStackTrace();
					}
			      }
			      //换取token的url含有密钥，不写入日志
			      if(!url.contains("client_secret=")){
			    	  print(url);
			      }
			      // Loading the URL here and returning true makes the WebView show every
			      // intercepted URL, including the callback address itself.
			      view.loadUrl(url);  
					return true;  
			} 
		      
		    @Override  
		    public void onPageFinished(WebView view, String url)  
		    {
		       if(!url.contains("client_secret=")){
		    	   System.out.println(url);
		       }
		       // Every finished page sets result code 2, so the caller sees 2 once any page has
		       // loaded, whether or not binding succeeded.
		       setResult(2);
		       super.onPageFinished(view, url);
		    } 
		}
		
		/**
		 * Writes to the Android log at info level under the class tag.
		 */
		private static void print(String s) {
			Log.i(Tag, s);
		}
}
