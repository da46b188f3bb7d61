/*
 * Hosts a WebView screen that loads the page URL passed in the starting Intent, keeps link
 * navigation inside the same view, and drives a title bar with back, forward, refresh,
 * open-in-browser and close buttons. The WebViewClient closes the screen when a URL containing
 * error_code or the share page path starts loading. After each page finishes, it updates the arrow
 * icons and a shortened title. Pages call back into Java through two JavaScript bridges, myjs and
 * Ztest: one runs a share script and the other closes the screen. The class also carries helpers
 * that post a form over HTTP and turn bytes or a string into streams.
 */
package com.torreren.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sdwlt.torreren.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class WeiboActivity extends Activity {

	static final String encoding = "utf-8";
	static final String mimeType = "text/html";

	private ImageButton refresh;
	private ImageButton reopen;
	private ImageButton forward;
	private ImageButton back;
	private LinearLayout webLayout;
	private int hideShowInBrowse;// 是否显示重新用浏览器打开按钮

	private WebView webView = null;
	private View weiboView = null;
	/**
	 * Popup built from a second inflation of the same layout; showController and hideController
	 * only ever change its position and size.
	 */
	private PopupWindow weiboWindow = null;
	/**
	 * Starts true and is read only by the WebView click handler, which shrinks the popup while it
	 * is true.
	 */
	private Boolean showView = true;
	
	/**
	 * Package-visible. onKeyDown takes its own back-key path only when this is non-null, and
	 * compares it with the top_page string resource.
	 */
	String webViewUrl = null;
	private String url = null;
	
	private String sharedata = null;
	private String sendcontent = null;
	private String customerId = null;
	private String visitType = null;

	private TextView titleTextView = null;
	
	/**
	 * Created along with the activity, so it posts to the thread that built it; runJavaScript uses
	 * it to run loadUrl there rather than on the bridge's calling thread.
	 */
	private Handler h = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo);

		webView = (WebView) findViewById(R.id.webView);
		titleTextView = (TextView) findViewById(R.id.title);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		url = getIntent().getStringExtra("url");
		// Read as an int and later passed straight to setVisibility on the reopen button. The
		// default 0 (View.VISIBLE) shows the button; a caller passes View.INVISIBLE (4) or
		// View.GONE (8) to hide it.
		hideShowInBrowse = getIntent().getIntExtra("isHideShowInBrowse", 0);

		
		// The url extra must be present, since contains is called on it at once. A URL already
		// carrying error_code closes the screen before anything loads, but finish only schedules
		// the close, so the rest of onCreate still runs.
		if (!url.contains("error_code")) {
			webView.loadUrl(url);
		} else {
			finish();
		}
		
		//增加js接口
		webView.getSettings().setJavaScriptEnabled(true); 
		webView.setWebViewClient(new MyWebViewClient());
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setCacheMode(
				WebSettings.LOAD_DEFAULT);
		

		// Lets page script call myjs.runOnAndroidShare().
		webView.addJavascriptInterface(new runJavaScript(), "myjs");

		// A second copy of the weibo layout goes into a PopupWindow, which showController
		// immediately sizes to the full screen.
		weiboView = getLayoutInflater().inflate(R.layout.weibo, null);
		weiboWindow = new PopupWindow(weiboView);
		showController();
		back = (ImageButton) findViewById(R.id.back);
		forward = (ImageButton) findViewById(R.id.forward);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps back only when history has an earlier entry, so on the first page the
				// button does nothing.
				if (webView.canGoBack()) {
					int i = webView.copyBackForwardList().getCurrentIndex();
					webView.copyBackForwardList().getItemAtIndex(i - 1)
							.getUrl();
					webView.goBack();
				}
			}
		});

		forward.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same guard for forward: without a later history entry, nothing happens.
				if (webView.canGoForward()) {
					int i = webView.copyBackForwardList().getCurrentIndex();
					webView.copyBackForwardList().getItemAtIndex(i + 1)
							.getUrl();
					webView.goForward();
				}
			}
		});

		refresh = (ImageButton) findViewById(R.id.refresh);
		refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reloads by reading the URL of the current history entry and loading it again, so
				// the reload passes through MyWebViewClient like any other load.
				int i = webView.copyBackForwardList().getCurrentIndex();
				String nowUrl = webView.copyBackForwardList()
						.getItemAtIndex(i).getUrl();
				webView.loadUrl(nowUrl);
			}
		});
		reopen = (ImageButton) findViewById(R.id.openurl);
		reopen.setVisibility(hideShowInBrowse);
		reopen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reloads the current entry in this view and also hands its URL to the system
				// ACTION_VIEW intent, which opens it in whichever app handles that URL.
				int i = webView.copyBackForwardList().getCurrentIndex();
				String nowUrl = webView.copyBackForwardList()
						.getItemAtIndex(i).getUrl();
				webView.loadUrl(nowUrl);
				Uri uri = Uri.parse(nowUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		webView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (WeiboActivity.this.showView == true) {
					hideController();
				}
			}
		});
		// Page alert() calls appear as a short Toast. Confirming the result lets the script
		// continue at once, and returning true stops WebView from showing its own dialog.
		webView.setWebChromeClient(new WebChromeClient() {
		    @Override 
		    public boolean onJsAlert(WebView view, String url, 
		        String message, JsResult result) { 
		        Toast.makeText(WeiboActivity.this, 
		            message, Toast.LENGTH_SHORT).show(); 
		        result.confirm(); 
		        return true; 
		    } 
		});
		
		// Ztest.returnstatus lets the page close this screen by passing "success". Any other
		// value, null included, is ignored, because equals is called on the literal.
		webView.addJavascriptInterface(new Object()
	    {
	    	public void returnstatus(String status){
	    		if("success".equals(status)){
	    			WeiboActivity.this.finish();
	    		}
	    	}
	    }, "Ztest");
		
		
		ImageButton iButton = (ImageButton) findViewById(R.id.close);
		iButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				WeiboActivity.this.finish();
			}
		});
		
	
		
	}

	/**
	 * When webViewUrl is null, every key gets the default Activity handling. Otherwise the back
	 * key is checked in this order: URLs containing xxx_regist swallow it; URLs containing list
	 * clear history and load top_page; otherwise the WebView goes back if it can; at the top page
	 * a confirm dialog appears. If no branch returns, or the current URL is null and the check
	 * throws, control falls out of the case into default.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (webViewUrl == null) {

			result = super.onKeyDown(keyCode, event);

		} else {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				try {
					String currentUrl = webView.getUrl();
					if (currentUrl.indexOf("xxx_regist") != -1) {
						return result;
					} else if (currentUrl.indexOf("list") != -1) {
						webView.clearHistory();
						webView.loadUrl(this.getResources().getString(
								R.string.top_page));
						return result;
					} else if (webView.canGoBack()) {
						webView.goBack();
						return result;
					} else if (webViewUrl.equals(this.getResources().getString(
								R.string.top_page))) {

						new AlertDialog.Builder(this).setTitle("提示").setMessage(
								"确定退出吗？").setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										WeiboActivity.this.finish();
										System.exit(0);
									}
								}).setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();// 关闭alertDialog
									}
								}).show();
						// Returns false while the dialog is open, so the press is reported as not
						// consumed.
						return false;
					}
				} catch (Exception e) {
				}

			default:
				result = super.onKeyDown(keyCode, event);
			}
		}
		return result;
	}

	final class runJavaScript {
		/**
		 * Page script calls this off the UI thread, so the loadUrl is posted to h. The three
		 * fields are pasted inside single quotes in a javascript: URL, so a null field reaches the
		 * page as the text null.
		 */
		public void runOnAndroidShare() {
			h.post(new Runnable() {
				public void run() {
					System.out.println("是在这里调用的js吗。。。。。。。。。。。");
					webView.loadUrl("javascript:share('"+customerId+"','"+visitType+"','"+sendcontent+"')");
				}
			});
		}
	} 	
	
	/**
	 * Moves the popup to the top-left corner with zero width and height instead of dismissing it,
	 * so a later update can restore the size.
	 */
	private void hideController() {
		weiboWindow.update(0, 0, 0, 0);
	}

	/**
	 * Sizes the popup, in pixels, to the whole default display, starting at the top-left corner.
	 */
	private void showController() {
		Display display = getWindowManager().getDefaultDisplay();
		int screenHeight = display.getHeight();
		int screenWidth = display.getWidth();
		this.weiboWindow.update(0, 0, screenWidth, screenHeight);
	}
	
	final class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			// The check does not return early: after finish the title still switches to the
			// loading text, and super still runs.
			if (url.contains("error_code")) {

				finish();
			}
			
			if(url.contains("wapts/jsp/grgl/share.jsp"))
			{
				finish();
			}
			
			WeiboActivity.this.titleTextView.setText("正在载入");
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Runs after every load, so each arrow's icon matches whether history allows going
			// that way.
			if (webView.canGoBack()) {
				WeiboActivity.this.back.setImageResource(R.drawable.toback);
			} else {
				WeiboActivity.this.back.setImageResource(R.drawable.notback);
			}
			if (webView.canGoForward()) {
				WeiboActivity.this.forward
						.setImageResource(R.drawable.forward);
			} else {
				WeiboActivity.this.forward
						.setImageResource(R.drawable.notforward);
			}

			// 标题
			String titleString = view.getTitle();
			// A null or empty title shows as blank. A title over 13 characters keeps its first 12
			// plus "...", so 20 characters become 15, while a 13-character title is shown whole.
			if (titleString == null || titleString.length() == 0) {
				titleString = "";
			} else if (titleString.length() > 13) {
				titleString = titleString.substring(0, 12) + "...";
			}
			WeiboActivity.this.titleTextView.setText(titleString);
			super.onPageFinished(view, url);
		}
	}
	
	/**
	 * Builds a new client per call and sends nvps as a UTF-8 form body. It blocks until readInput
	 * has copied the whole response body into memory, so the returned stream reads from that copy.
	 */
	public InputStream doPost(String url, List<BasicNameValuePair> nvps)
			throws ClientProtocolException, IOException {
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);

		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps, "UTF-8");
		httppost.setEntity(entity);
		HttpResponse response = httpclient.execute(httppost);
		HttpEntity resEntity = response.getEntity();
		InputStream input = resEntity.getContent();
		InputStream in = new ByteArrayInputStream(readInput(input));

		return in;
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1 or 0; for example, 2500 bytes
	 * may arrive as 1024, 1024 and 452. Both streams are closed, including the caller's input.
	 */
	public static byte[] readInput(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = in.read(buffer)) > 0) {
			out.write(buffer, 0, len);
		}
		out.close();
		in.close();
		return out.toByteArray();
	}

	/**
	 * 将一个字符串转化为输入流
	 */
	public static InputStream getStringStream(String sInputString) {
		// Returns null for null, empty or whitespace-only input such as "  ". Otherwise the bytes
		// come from the platform default charset, not from the utf-8 constant.
		if (sInputString != null && !sInputString.trim().equals("")) {
			ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(
					sInputString.getBytes());
			return tInputStringStream;
		}
		return null;
	}
}
