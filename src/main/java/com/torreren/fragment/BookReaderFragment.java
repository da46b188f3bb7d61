/*
 * Hosts a bundled HTML book reader in a WebView and passes it the book to open. initUI reads the
 * arguments, substitutes "-2", "0" and "0" for a missing order, index or offset, hides the header
 * and menu, configures the WebView and registers JavascriptObject as "Mutual". The page calls
 * pageInit with a callback name. The bridge builds two JSON objects and posts a javascript: URL to
 * myHandler, which loads it into the WebView. historyBack posts the message that leaves the screen
 * and restores the header. Script alerts become toasts and confirms become a modal dialog.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torreren.base.activity.BaseActivity;
import com.torreren.utils.ApplicationHelper;
import com.torreren.utils.ToaskShow;
import com.sdwlt.torreren.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BookReaderFragment extends BaseFragment {
	
	private static final String TAG = "BookReaderActivity";
	private BaseActivity mActivity;
	private ViewGroup root;
	
	private WebView webView;
	
	private String bookId;
	private String bookName;
	private String curBookOrders;
	private String curBookIndex;
	private String curOffset;
	
    @Override
    public void onAttach(Activity activity) {
            mActivity = (BaseActivity)activity;
            super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                    Bundle savedInstanceState) {
    	root = (ViewGroup) inflater.inflate(R.layout.bookreader, container,false);
    	mActivity.showMenu(false);
    	initUI();
    	return root;
    }

    private void initUI() {
    	bookId=this.getArguments().getString("bookId");
    	bookName=this.getArguments().getString("bookName");
    	curBookOrders=this.getArguments().getString("curBookOrders");
		// Empty and null are treated alike. Testing "".equals first is safe because equals returns
		// false for null.
		if("".equals(curBookOrders) || curBookOrders ==null){
			curBookOrders = "-2";
		}
		curBookIndex=this.getArguments().getString("curBookIndex");
		if("".equals(curBookIndex) || curBookIndex ==null){
			curBookIndex = "0";
		}
		curOffset=this.getArguments().getString("curOffset");
		if("".equals(curOffset) || curOffset ==null){
			curOffset = "0";
		}
		Log.e(TAG, "bookId : " + bookId + "  , name :  " + bookName + ", orders :"+curBookOrders+" , index :"+curBookIndex+" , offset :"+curOffset);
		mActivity.showHeader(false);
		
		// The page is loaded from the app's assets, not over the network.
		String webViewUrl = "file:///android_asset/sdmp/"+"local/jsp/book/bookReader.html";
		
		webView = (WebView) root.findViewById(R.id.bookReaderWebView);
		//webview的背景色透明
		webView.setBackgroundColor(0);
		//启动本地缓存
		webView.getSettings().setDatabaseEnabled(true);
		// Web databases are stored under the app-private "database" directory.
		webView.getSettings().setDatabasePath(mActivity.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
		webView.getSettings().setDomStorageEnabled(true);
		//启动缓存(断网)
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// 1024*1024*8 = 8,388,608 bytes, an 8 MiB application cache.
		webView.getSettings().setAppCacheMaxSize(1024*1024*8);
		//启用WebView的文件访问
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8"); 
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// While this is true, the WebView does not load images from the network.
		webView.getSettings().setBlockNetworkImage(true);
		webView.setFocusable(true);
		webView.requestFocus();
		// The page reaches pageInit and historyBack through the global name Mutual.
		webView.addJavascriptInterface(new JavascriptObject(), "Mutual");

		// Setting any WebViewClient keeps navigations inside this WebView instead of handing them
		// to a browser. This one only calls super.
		WebViewClient client = new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
		};
		//处理网页中的alert和confirm弹框
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				// The alert is confirmed at once, so the script does not block on it.
				ToaskShow.showToast(mActivity, message, 0);
				result.confirm();
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setTitle("提示：");
				builder.setMessage(message);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				});
				builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
					}
				});
				builder.setCancelable(false);
				builder.create();
				builder.show();
				return true;
			}
		});
		webView.setWebViewClient(client);
		webView.loadUrl(webViewUrl);
		Log.e(TAG, "加载webview");
	}
    
    /**
     * WebView calls bridge methods on a background thread, while the WebView itself must be used
     * from the thread that owns this handler. Both bridge methods therefore post here instead of
     * acting directly.
     */
    private Handler myHandler = new Handler(){
        public void handleMessage(Message msg) {//接收子线程传递过来的信息
            switch (msg.what) {
            case 0:
                // Message 0 carries the javascript: URL built by pageInit.
                if (msg.obj != null) {
                	webView.loadUrl(msg.obj.toString());
                }
                break;
            case 1:
            	// Message 1 leaves the reader and shows the header that initUI hid.
            	mActivity.onBackPressed();
        		mActivity.showHeader(true);
            	break;
            default:
                break;
            }
        }
    };
    
    private class JavascriptObject {
    	/**
    	 * js初始化加载原生获得数据
    	 * */
    	public void pageInit(String func) throws JSONException{
    		//电子书参数
    		StringBuffer params = new StringBuffer();
			// Only bookName goes through JSONObject.quote, which escapes quotes and backslashes.
			// The other values go in raw between quotes. With bookId 12 and no saved position the
			// object reads
			// {"curBookId":"12",...,"curBookOrders":"-2","curBookIndex":"0","curOffset":"0"}.
			params.append("{");
			params.append("\"curBookId\":").append("\"").append(bookId).append("\",");
			params.append("\"curBookName\":").append(JSONObject.quote(String.valueOf(bookName))).append(",");
			params.append("\"curBookOrders\":").append("\"").append(curBookOrders).append("\",");
			params.append("\"curBookIndex\":").append("\"").append(curBookIndex).append("\",");
			params.append("\"curOffset\":").append("\"").append(curOffset).append("\"");
			params.append("}");
			
			StringBuffer extraParams = new StringBuffer();
			Log.e(TAG, "customerId : "+ApplicationHelper.getApplicationHelper().getCustomerId());
			extraParams.append("{");
			// Second argument to the callback: the current customer, virtual and platform-record
			// ids from ApplicationHelper, plus the fixed pageId "textPage".
			extraParams.append("\"customerId\":").append("\"").append(ApplicationHelper.getApplicationHelper().getCustomerId()).append("\",");
			extraParams.append("\"virtualId\":").append("\"").append(ApplicationHelper.getApplicationHelper().getVirtualID()).append("\",");
			extraParams.append("\"platformRecordId\":").append("\"").append(ApplicationHelper.getApplicationHelper().getPlatformRecordId()).append("\",");
			extraParams.append("\"pageId\":").append("\"").append("textPage").append("\"");
			extraParams.append("}");
    		
    		Message msg=new Message(); 
    		Log.e(TAG,params.toString() + " ----------   -------------- "+ extraParams.toString());
    		msg.what = 0;
			// func is inserted as given, so a call with "init" yields
			// javascript:init({...},{...}), running the page function with both objects.
			msg.obj = "javascript:"+func+"("+params.toString()+","+extraParams.toString()+")";
    		myHandler.sendMessage(msg);
    	}
    	
    	/**
    	 * Called by the page to close the reader. It goes through the handler to leave the screen
    	 * on the handler's thread.
    	 */
    	public void historyBack(){
    		Message msg=new Message();
    		msg.what = 1;
    		myHandler.sendMessage(msg);
    	}
    }
	
}
