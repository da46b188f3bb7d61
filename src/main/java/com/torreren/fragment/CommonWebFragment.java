/*
 * Hosts a WebView that shows local HTML pages from the app's assets and acts as the bridge between
 * those pages and the native app. Each page is loaded as webUrl plus a relative path, and setTitle
 * maps the current URL onto the activity's header text, back button and right-hand button. Page
 * scripts call the JavascriptObject methods exposed as "Mutual"; most of them post a numbered
 * Message to myHandler, whose switch does the native work, often by loading another page or a
 * "javascript:" URL. Key handling, the WebView clients and the handler share the page path, the
 * edit-mode marks and the click-debounce time stored in the fields.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torreren.base.activity.BaseActivity;
import com.torreren.player.WeiboActivity;
import com.torreren.utils.ApplicationHelper;
import com.torreren.utils.BootReceiver;
import com.torreren.utils.SharedPreUtils;
import com.torreren.utils.ToaskShow;
import com.torreren.views.RequestErrorPopWindow;
import com.torreren.views.SharePopupWindow;
import com.torreren.weibo.RenrenShouQuanActivity;
import com.torreren.weibo.ShouQuanActivity;
import com.torreren.weibo.SinaShouQuanActivity;
import com.sdwlt.torreren.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonWebFragment extends BaseFragment {
	private BaseActivity mActivity;
	private WebView commonWebView;
	private ViewGroup root;
	private String webUrl = "file:///android_asset/sdmp/local/jsp/";
	/**
	 * Relative page path. It is read from arguments on first build and later rewritten by setTitle
	 * and changePage, so that a rebuilt view knows which page refresh script to run.
	 */
	private String urlString = "";// 加载地址
	/**
	 * The three marks hold 1 when the right-hand button reads "编辑" and 0 when it reads "完成". Each
	 * is flipped by its button's click listener and reset to 1 on a back step.
	 */
	private int collectionMark = 1;// 我的收藏码
	private int orderMark = 1;// 我的预约码
	private int bookMark = 1;// 我的书签码
	/**
	 * When true, back navigation and certain login or home events go to the hosting activity
	 * instead of this fragment's exit dialog.
	 */
	private boolean backToPage = false;// 默认回到首页
	private RelativeLayout titleImg;
	private TextView titleText;
	/**
	 * Shared debounce timestamp for popURL, popWeibo, loadProgram and handler case 5. A request
	 * within 2000 ms of the previous one is dropped, but it still moves the timestamp forward.
	 */
	private long lastClickTime = 0;
	private String tabType;// 我的收藏的分类
	private TextView headRightText;
	/**
	 * Last visibility request from the page, either "show" or "hide". setTitle reads it for the
	 * view, keep, order and mark pages, so the button state survives a title refresh.
	 */
	private String isShowHeadText = "hide";// 是否显示标题栏上的功能
	private String look_Notice_Id;

	@Override
	public void onAttach(Activity activity) {
		// The cast requires the host to be a BaseActivity, because the header widgets, network
		// check and baseHandler are all reached through it.
		this.mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated root is cached, so the WebView and its history survive when the fragment's
		// view is recreated. Only the first pass configures and loads the page.
		if (null == root) {
			root = (ViewGroup) inflater.inflate(R.layout.login, container,
					false);
			// Arguments are read only while no path is set. If a path was already set before the
			// first build, the fragment behaves as a nested page and back goes to the activity.
			if (null == urlString || "".equals(urlString)) {// 从参数读取地址
				urlString = getArguments().getString("urlString");
				backToPage = getArguments().getBoolean("backToPage");
				look_Notice_Id = getArguments().getString("Look_Notice_Id");
			} else {// 已有地址
				backToPage = true;
			}
			initLayout();
			// When offline, the load is deferred to the error popup's refresh callback, which
			// performs the same load once the user retries.
			if (!mActivity.isNetOk()) {
				RequestErrorPopWindow mPopWindow = new RequestErrorPopWindow(
						mActivity, new RequestErrorPopWindow.RefreshListener() {

							@Override
							public void refresh() {
								commonWebView.loadUrl(webUrl + urlString);
							}
						});
				mPopWindow.show();
			} else {
				commonWebView.loadUrl(webUrl + urlString);
			}
		} else {
			((ViewGroup) root.getParent()).removeAllViews();
			// On reuse, the page is not reloaded. Instead, a page-specific script refreshes its
			// data; keep.html is given the tab type last reported by changeItemsInKeep.
			if ("grgl/home.html".equals(urlString)) {
				commonWebView
						.loadUrl("javascript:userInfo.refreshUserInfor('user_info')");
			} else if ("grgl/keep.html".equals(urlString)) {
				commonWebView.loadUrl("javascript:window.refresh('" + tabType
						+ "')");
			} else if ("grgl/order.html".equals(urlString)) {
				commonWebView
						.loadUrl("javascript:window.refreshOrderList()");
			} else if ("grgl/mark.html".equals(urlString)) {
				commonWebView
						.loadUrl("javascript:window.refreshMarkList()");
			}
			setTitle(webUrl + urlString);
		}
		return root;
	}

	/**
	 * 初始控件
	 **/
	private void initLayout() {
		// Header widgets belong to the activity and are fetched once here. setTitle later assumes
		// titleText, titleImg and headRightText are non-null, so this must run before any setTitle
		// call.
		mActivity.showMenu(true);
		mActivity.setHideLogo(true);
		mActivity.setTittleTextSize(20);
		titleText = mActivity.getTitleWidget();
		titleImg = mActivity.getTittleRight();
		titleImg.setVisibility(View.GONE);
		headRightText = mActivity.getHeadRightText();
		commonWebView = (WebView) root.findViewById(R.id.mainlogin);
		// Zero is a fully transparent colour, so the page background shows whatever lies behind
		// the WebView.
		commonWebView.setBackgroundColor(0); // 设置背景
		commonWebView.getSettings().setDatabaseEnabled(true);
		// The WebView database files go to a private "database" directory in the app's storage.
		commonWebView.getSettings().setDatabasePath(
				mActivity.getApplicationContext().getDir("database",
						Context.MODE_PRIVATE).getPath());
		commonWebView.getSettings().setDomStorageEnabled(true);// 添加缓存功能
		commonWebView.getSettings().setAppCacheEnabled(true);
		commonWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		commonWebView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
		commonWebView.getSettings().setAllowFileAccess(true);
		commonWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		commonWebView.getSettings().setJavaScriptEnabled(true);
		commonWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Network images are blocked until onPageFinished lifts the block, so text is laid out
		// before images are fetched.
		commonWebView.getSettings().setBlockNetworkImage(true);
		commonWebView.setFocusable(true);
		commonWebView.requestFocus();
		// Page scripts reach the JavascriptObject methods through the global name "Mutual". Those
		// calls arrive off the main thread, which is why most of them go through myHandler.
		commonWebView.addJavascriptInterface(new JavascriptObject(), "Mutual");
		commonWebView.setWebViewClient(CommonWebViewlient);
		commonWebView.setWebChromeClient(CommonWebChromeClient);
		setTitle(webUrl + urlString);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// getUrl may be null before the first page loads; the contains call below would then
		// throw.
		String temUrl = commonWebView.getUrl();
		// A back press steps through WebView history, except on grgl/home, which acts as the root
		// page and falls through to the activity-level handling below.
		if (KeyEvent.KEYCODE_BACK == keyCode && commonWebView.canGoBack()
				&& !temUrl.contains("grgl/home")) {
			// The agreement page always returns to the register page rather than popping history.
			// onPageFinished then clears history there, so register.html also acts as a root.
			if (temUrl.contains("userFuwu.html")) {
				commonWebView
						.loadUrl(webUrl + "login/register.html");
				setTitle(webUrl + "login/register.html");
			} else {
				// 网页返回
				commonWebView.goBack();
				// Leaving a list page drops any edit mode, so the next list page shows "编辑" again.
				collectionMark = 1;
				orderMark = 1;
				bookMark = 1;
				// goBack is asynchronous, and getUrl still reports the old page right after the
				// call. The 200 ms delay lets the URL update before the title is recomputed.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						String temUrl = commonWebView.getUrl();
						setTitle(temUrl);
					}
				}, 200);
			}
			return true;
		} else if (backToPage || urlString.contains("qiluLogin.html")) {
			return false;
		} else if (KeyEvent.KEYCODE_BACK == keyCode) {
			// The exit dialog is shown only at a root page in a top-level fragment. Its confirm
			// button ends the whole process, not just this screen.
			new AlertDialog.Builder(mActivity)
					.setTitle("提示")
					.setMessage((String) getResources().getText(R.string.exit_tip))
					.setPositiveButton("确认退出",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int whichButton) {
											dialog.dismiss();
											System.exit(0);
											android.os.Process.killProcess(android.os.Process.myPid());
											mActivity.finish();
										}
									})
					.setNegativeButton("继续观看",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show();
		}
		// Every path that reaches here reports the key as consumed, including keys other than
		// back.
		return true;
	}

	WebViewClient CommonWebViewlient = new WebViewClient() {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			ToaskShow.showToast(mActivity, "加载网页失败", 1);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Clearing history on the register page means a later back press cannot return to
			// pages visited before it.
			if (url.contains("login/register.html")) {
				commonWebView.clearHistory();
			}
			// Lifts the image block set in initLayout once the page's layout is done; the setting
			// stays off for later pages.
			commonWebView.getSettings().setBlockNetworkImage(false);
			super.onPageFinished(view, url);
		}

	};
	WebChromeClient CommonWebChromeClient = new WebChromeClient() {
		// 处理javascript中的alert
		public boolean onJsAlert(WebView view, String url, String message,
				final android.webkit.JsResult result) {
			// Script alerts become toasts and are confirmed immediately, so the script continues
			// without waiting for the user.
			Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
			result.confirm();
			// 返回true后WebView就不会帮我们处理弹出对话框的事情了
			return true;
		}

		// 处理javascript中的confirm
		public boolean onJsConfirm(WebView view, String url,
				String message, final JsResult result) {
			AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
			b.setTitle("提示：");
			b.setMessage(message);
			b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			});
			b.setNeutralButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}
			});
			// The dialog cannot be dismissed without a button, so the JsResult is always resolved
			// by confirm or cancel; an unresolved result would leave the page's script blocked.
			b.setCancelable(false);
			b.create();
			b.show();
			return true;
		};
	};
	/**
	 * Runs on the looper of the thread that created the fragment, which is the UI thread. Bridge
	 * calls therefore reach views and the WebView safely through these message codes.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Code 0 (log out) clears the ids held in memory and in preferences, then tells
				// the activity through message 2 on its baseHandler.
				ApplicationHelper.getApplicationHelper().setCustomerId("");
				SharedPreUtils.removePre(mActivity, "customerId");
				SharedPreUtils.removePre(mActivity, "autoLogin");
				SharedPreUtils.removePre(mActivity, "platformRecordId");
				SharedPreUtils.removePre(mActivity, "virtualId");
				ApplicationHelper.getApplicationHelper().setPlatformRecordId(
						"");
				ApplicationHelper.getApplicationHelper().setVirtualID("");
				mActivity.baseHandler.obtainMessage(2)
						.sendToTarget();
				break;
			case 1:
				// Code 1 loads msg.obj as a URL. It may be a page or a "javascript:" call into the
				// current page. It updates the title first, then picks "编辑" or "完成" from the mark
				// that matches the current title.
				if (mActivity.isNetOk()) {
					if (null != msg.obj) {
						String temUrl = msg.obj.toString();
								setTitle(temUrl);
								commonWebView.loadUrl(temUrl);
								if (null != titleText
										&& "我的收藏".equals(titleText.getText()
												.toString())) {
									if (collectionMark == 1) {
										headRightText.setText("编辑");
									} else {
										headRightText.setText("完成");
									}
								} else if (null != titleText
										&& "我的预约".equals(titleText.getText()
												.toString())) {
									if (orderMark == 1) {
										headRightText.setText("编辑");
									} else {
										headRightText.setText("完成");
									}
								} else if (null != titleText
										&& "我的书签".equals(titleText.getText()
												.toString())) {
									if (bookMark == 1) {
										headRightText.setText("编辑");
									} else {
										headRightText.setText("完成");
									}
								}
					} else {
						Toast.makeText(mActivity, "无效的url", Toast.LENGTH_LONG)
								.show();
					}
				} else {
					// When offline, the existing error popup is reused if there is one, so
					// repeated failures do not stack several popups.
					RequestErrorPopWindow instance = RequestErrorPopWindow
							.getInstancErrorPopWindow();
					if (instance == null) {
						RequestErrorPopWindow mPopWindow = new RequestErrorPopWindow(
								mActivity, new RequestErrorPopWindow.RefreshListener() {

									@Override
									public void refresh() {
									}
								});
						mPopWindow.show();
					} else {
						RequestErrorPopWindow mPopWindow = RequestErrorPopWindow
								.getInstancErrorPopWindow();
						mPopWindow.show();
					}
				}
				break;
			case 2:
				// Code 2 steps back in WebView history when possible, and always re-titles after
				// the same 200 ms delay used in onKeyDown.
				if (commonWebView.canGoBack()) {
					commonWebView.goBack();
				}
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						String temUrl = commonWebView.getUrl();
						setTitle(temUrl);
					}
				}, 200);
				break;
			case 3:
				// Code 3 opens a native detail screen from the JSON sent by play. A parse error is
				// only printed, and nothing opens.
				if (null != msg.obj) {
					try {
						loadProgram(msg.obj.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 4:
				// Code 4 sets fixed title text. The 100 ms delay lets showHeader take effect
				// first, so the text is not overwritten.
				mActivity.showHeader(true);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						titleText.setText("修改密码");
					}
				}, 100);
				break;
			case 5:
				// Code 5 opens a native fragment chosen by msg.obj, debounced. For example, with
				// clicks at t=0, 1500 and 3000 ms and a stale timestamp, only the first opens,
				// because each drop resets the timestamp.
				if ((System.currentTimeMillis() - lastClickTime) < 2000) {
					lastClickTime = System.currentTimeMillis();
				} else {
					lastClickTime = System.currentTimeMillis();
					if ("update".equals(msg.obj.toString())) {
						mActivity.loadFragment(new UpdatePersonalMsg(), true);
					} else if ("home".equals(msg.obj.toString())) {
						mActivity.loadFragment(new UserHomeFragment(), true);
					}
				}
				break;
			case 6:
				// Code 6 shows the right-hand button unless msg.obj is exactly "hide"; a null obj
				// also shows it.
				if (null != msg.obj) {
					if ("hide".equals(msg.obj.toString())) {
						headRightText.setVisibility(View.GONE);
					} else {
						headRightText.setVisibility(View.VISIBLE);
					}
				} else {
					headRightText.setVisibility(View.VISIBLE);
				}
				break;
			case 8:
				// Code 8 reuses the existing UserHomeFragment instance when one exists.
				if (null != UserHomeFragment.getInStance()) {
					mActivity.loadFragment(
							UserHomeFragment.getInStance(), true);
				} else {
					mActivity.loadFragment(new UserHomeFragment(),
							true);
				}
				break;
			case 9:
				ToaskShow.showToast(mActivity, "密码修改成功", 1);
				mActivity.onMyBackPress();
				break;
			case 10:
				// Code 10 returns to the caller when nested. Otherwise it discards any cached home
				// instance so that a fresh one is built after login.
				if (backToPage) {
					mActivity.onMyBackPress();
					mActivity.baseHandler.obtainMessage(
							1).sendToTarget();
				} else if (UserHomeFragment.getInStance() != null) {
					UserHomeFragment.setInStance(null);
					mActivity.loadFragment(new UserHomeFragment(), true);
				} else {
					mActivity.loadFragment(new UserHomeFragment(), true);
				}
				ApplicationHelper.getApplicationHelper().setQilulogin(true);
				break;
			case 11:
				mActivity.showLoadingDialog(false);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 2 from an activity started with request code 2 asks the page to reload its
		// share-binding data. It runs through code 1, so it needs a network connection.
		if (resultCode == 2) {
			Message msg = new Message();
			msg.what = 1;
			msg.obj = "javascript:share_getWeiboShareBindInfo()";
			myHandler.sendMessage(msg);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** javascript脚本调用android接口 **/
	private class JavascriptObject {

		// 页面初始化
		public void pageInit(String func) {
			// Builds a JSON object literal by string concatenation, holding the stored login ids,
			// the password field and the virtual id. Optional keys are appended only when
			// non-empty.
			String virtualId, platPerRecordId, customerId = "", encrypPass, taCustomerId;
			StringBuffer params = new StringBuffer();
			params.append("{");
			customerId = SharedPreUtils
					.getPreStringInfo(mActivity, "customerId");
			params.append("\"customerId\":\"").append(customerId).append("\",");
			platPerRecordId = ApplicationHelper.getApplicationHelper()
					.getPlatformRecordId();
			params.append("\"platformRecordId\":\"").append(platPerRecordId)
					.append("\",");
			encrypPass = SharedPreUtils.getPreStringInfo(mActivity,
					"encrypPass");
			params.append("\"encrypPass\":\"").append(encrypPass).append("\",");
			virtualId = ApplicationHelper.getApplicationHelper().getVirtualID();
			params.append("\"virtualId\":\"").append(virtualId).append("\"");
			// getArguments is read on every call, so the fragment must have been created with
			// arguments.
			taCustomerId = getArguments().getString("taCustomerId");
			if (null != taCustomerId && !"".equals(taCustomerId)) {
				params.append(",").append("\"taCustomerId\":\"")
						.append(taCustomerId).append("\"");
			}
			if (null != look_Notice_Id && !"".equals(look_Notice_Id)) {
				params.append(",").append("\"Look_Notice_Id\":\"")
						.append(look_Notice_Id).append("\"");
			}
			params.append("}");

			StringBuffer extraParams = new StringBuffer();
			extraParams.append("{");
			extraParams.append("\"pageId\":\"").append("login_page")
					.append("\"");
			extraParams.append("}");

			// 初始化页面处理
			Message msg = new Message();
			msg.what = 1;
			// Calls the page's function with two object arguments. For func "init" the URL is
			// javascript:init({...},{"pageId":"login_page"}).
			msg.obj = "javascript:" + func + "(" + params + "," + extraParams
					+ ")";
			myHandler.sendMessage(msg);
		}

		// 切换页面
		public void changePage(String page, String params) throws JSONException {
			if (mActivity.isNetOk()) {
				// Of the parsed params, only Look_Notice_Id is kept, so a later pageInit can pass
				// it back to the next page.
				if (null != params && !"".equals(params)) {
					JSONObject jsonObject = new JSONObject(params);
					Map<String, Object> map = new HashMap<String, Object>();
					for (Iterator<?> iter = jsonObject.keys(); iter.hasNext();) {
						String key = (String) iter.next();
						Object value = jsonObject.get(key);
						map.put(key, value);
						if ("Look_Notice_Id".equals(key)) {
							look_Notice_Id = value.toString();
						}
					}
				}
				// Routing by page name: home goes back to the activity when nested; "grgl/infqry"
				// opens the native profile editor and sets urlString to home so the rebuilt view
				// refreshes the home data; any other name loads webUrl + page + ".html".
				if (backToPage && page.equals("grgl/home")) {
					mActivity.baseHandler.obtainMessage(
							1).sendToTarget();
				} else if (page.equals("grgl/infqry")) {
					urlString = "grgl/home.html";
					Message msg = new Message();
					msg.what = 5;
					msg.obj = "update";
					myHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = webUrl + page + ".html";
					myHandler.sendMessage(msg);
				}
			} else {
				RequestErrorPopWindow mPopWindow = new RequestErrorPopWindow(
						mActivity, new RequestErrorPopWindow.RefreshListener() {

							@Override
							public void refresh() {

							}
						});
				mPopWindow.show();
			}
		}

		// 修改标题
		public void changeTitle(String title) {
			// The title argument is not read. Code 4 always sets the same fixed text.
			Message msg = new Message();
			msg.what = 4;
			myHandler.sendMessage(msg);
		}

		// 加载外链网址
		public void popURL(String url) {
			popURL(url, null);
		}

		public void popURL(String url, String isHideShowInBrowse) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The mall page gets the virtual, customer and platform record ids appended as a query
			// string; other URLs pass through unchanged.
			if (url.contains("wapts/jsp/mallForClient/integralMall_index.jsp")) {
				bundle.putString(
						"url",
						url + "?virtualId="
								+ ApplicationHelper.getApplicationHelper()
										.getVirtualID() + "&customerId="
								+ ApplicationHelper.getApplicationHelper()
										.getCustomerId() + "&platformRecordId="
								+ ApplicationHelper.getApplicationHelper()
										.getPlatformRecordId());
			} else {
				bundle.putString("url", url);
			}
			// Any non-null second argument, including an empty string, hides the browser's extra
			// control; the one-argument form shows it.
			if (null != isHideShowInBrowse) {
				bundle.putInt("isHideShowInBrowse", View.GONE);
			} else {
				bundle.putInt("isHideShowInBrowse", View.VISIBLE);
			}
			if ((System.currentTimeMillis() - lastClickTime) < 2000) {
				lastClickTime = System.currentTimeMillis();
			} else {
				lastClickTime = System.currentTimeMillis();
				intent.putExtras(bundle);
				intent.setClass(mActivity, WeiboActivity.class);
				// Request code 2 pairs with onActivityResult, which reacts only when the result
				// code is 2.
				startActivityForResult(intent, 2);
			}
		}

		// 本地调用
		public void callNative(String callType, String synParams,
				String callback, String params) throws JSONException {
			// The exact text "{}" means nothing to save and triggers a back step through code 2.
			// Any other string must be valid JSON, and each id present is written to both
			// ApplicationHelper and preferences.
			if (!synParams.equals("{}")) {
				JSONObject jsonObject = new JSONObject(synParams);
				Map<String, Object> map = new HashMap<String, Object>();
				for (Iterator<?> iter = jsonObject.keys(); iter.hasNext();) {
					String key = (String) iter.next();
					Object value = jsonObject.get(key);
					map.put(key, value);
				}
				if (null != map.get("platformRecordId")) {
					ApplicationHelper
							.getApplicationHelper()
							.setPlatformRecordId(
									map.get("platformRecordId").toString());
					SharedPreUtils.setStringToPre(mActivity,
							"platformRecordId", map.get("platformRecordId")
									.toString());
				}
				if (null != map.get("virtualId")) {
					ApplicationHelper.getApplicationHelper().setVirtualID(
							map.get("virtualId").toString());
					SharedPreUtils.setStringToPre(mActivity, "virtualId", map
							.get("virtualId").toString());
				}
				if (null != map.get("customerId")) {
					ApplicationHelper.getApplicationHelper().setCustomerId(
							map.get("customerId").toString());
					SharedPreUtils.setStringToPre(mActivity, "customerId", map
							.get("customerId").toString());
				}
				// The same password value is stored under both "encrypPass" and "autoLogin".
				// Logout removes "autoLogin" but not "encrypPass".
				if (null != map.get("encrypPass")) {
					SharedPreUtils.setStringToPre(mActivity, "encrypPass", map
							.get("encrypPass").toString());
					SharedPreUtils.setStringToPre(mActivity, "autoLogin", map
							.get("encrypPass").toString());
				}
				ApplicationHelper.getApplicationHelper().setFirstLogin(false);
			} else {
				Message msg = new Message();
				msg.what = 2;
				myHandler.sendMessage(msg);
			}

		}

		public void showKeyBoard() {
			InputMethodManager imm = (InputMethodManager) mActivity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Toggles rather than forces the soft keyboard, so a second call hides it again.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}

		/**
		 * Maps a page action to the script that performs it, but only when online. Any
		 * unrecognised type runs realRemoveItem. Offline, the activity receives message 4 instead.
		 */
		public void checkNet(String type) {
			if (mActivity.isNetOk()) {
				Message msg = new Message();
				msg.what = 1;
				if ("login".equals(type)) {
					msg.obj = "javascript:window.customer_login()";
				} else if ("back".equals(type)) {
					msg.obj = "javascript:window.submit_back()";
				} else if ("removeKeep".equals(type)) {
					msg.obj = "javascript:window.test()";
				} else if ("removeOrderItem".equals(type)) {
					msg.obj = "javascript:window.lastRemove()";
				} else {
					msg.obj = "javascript: window.realRemoveItem()";
				}
				myHandler.sendMessage(msg);
			} else {
				mActivity.baseHandler.obtainMessage(4)
						.sendToTarget();
			}
		}

		public void popWeibo(String method, String customerID, String virtualID,
				String programType, String programId, String programName) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The customer id comes from ApplicationHelper; the customerID and virtualID arguments
			// are not read.
			bundle.putString("customerId", ApplicationHelper
					.getApplicationHelper().getCustomerId());
			bundle.putString("method", method);
			bundle.putString("programId", programId);
			bundle.putString("programType", programType);
			bundle.putString("programName_tvLive", programName);
			intent.putExtras(bundle);
			if ((System.currentTimeMillis() - lastClickTime) < 2000) {
				lastClickTime = System.currentTimeMillis();
			} else {
				lastClickTime = System.currentTimeMillis();
				// Three method values pick an authorization activity. Any other value shows the
				// share popup on the UI thread; that path parses programId as an int and throws
				// NumberFormatException on non-numeric text.
				if (method.equals("tencent")) {
					intent.setClass(mActivity, ShouQuanActivity.class);
				} else if (method.equals("sina")) {
					intent.setClass(mActivity, SinaShouQuanActivity.class);
				} else if (method.equals("renren")) {
					intent.setClass(mActivity, RenrenShouQuanActivity.class);
				} else {
					final String popType = programType;
					final int popId = Integer.parseInt(programId);
					final String popName = programName;
					mActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							SharePopupWindow pop = new SharePopupWindow(mActivity,
									popType, popId, popName);
							pop.showAtLocation(mActivity.getWindow().getDecorView(),
									Gravity.CENTER, 0, 0);
						}
					});
				}
				// 仅在指定了授权界面时启动
				if (intent.getComponent() != null) {
					startActivityForResult(intent, 2);
				}
			}

		}

		public void historyBack() {
			Message msg = new Message();
			msg.what = 2;
			myHandler.sendMessage(msg);
		}

		public void hideHeadRightButton(String isShow) {
			Message msg = new Message();
			msg.what = 6;
			msg.obj = isShow;
			// Stored before sending so that setTitle, which may run before the message is handled,
			// already sees the new visibility.
			isShowHeadText = isShow;
			myHandler.sendMessage(msg);
		}

		public void changeItemsInKeep(String type, int items) {
			Message msg = new Message();
			// tabType is kept for the keep.html refresh script run when the view is rebuilt. Only
			// exactly one item shows the right-hand button; zero or several hide it.
			tabType = type;
			msg.what = 6;
			if (items == 1) {
				msg.obj = "show";
				isShowHeadText = "show";
			} else {
				msg.obj = "hide";
				isShowHeadText = "hide";
			}
			myHandler.sendMessage(msg);
		}

		public void phoneCall(String phoneNumber) {
			// ACTION_CALL dials directly and needs the CALL_PHONE permission; without it
			// startActivity throws a SecurityException.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ phoneNumber));
			mActivity.startActivity(intent);
		}

		public void cancleMessage(String type, String id) {
			// The id is negated before deletion, so "12" removes alarm -12. A non-numeric id
			// throws NumberFormatException. The type argument is not read.
			if (null != id && !"".equals(id)) {
				BootReceiver.deleteAlarms(mActivity,
						-Integer.parseInt(id));
			}
		}

		public void play(String jsonString) throws JSONException {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = jsonString;
			myHandler.sendMessage(msg);
		}

		// 退出登录
		public void loginOut() {
			Message msg = new Message();
			msg.what = 0;
			myHandler.sendMessage(msg);
		}

		// 重置密码成功
		public void resetPassSucess() {
			Message msg = new Message();
			msg.what = 9;
			myHandler.sendMessage(msg);
		}

		// 齐鲁登录成功
		public void qiluLoginSucess() {
			Message msg = new Message();
			msg.what = 10;
			myHandler.sendMessage(msg);
			// The login type is written on the bridge thread, independently of when the handler
			// processes code 10.
			SharedPreUtils.setStringToPre(mActivity, "loginType", "1");
		}
		
		// 用户注册成功
		public void registerSuccess() {
			Message msg = new Message();
			msg.what = 8;
			myHandler.sendMessage(msg);
			SharedPreUtils.setStringToPre(mActivity, "loginType", "0");
		}

		// 隐藏加载中
		public void closeShowLoading() {
			Message msg = new Message();
			msg.what = 11;
			myHandler.sendMessage(msg);
		}
	}

	/**
	 * Chooses header state with the first matching substring, so order matters. "grgl/home.html"
	 * is tested before "more/home.html" and "site/home.html", and "login.html" does not match
	 * "qiluLogin.html" because the match is case-sensitive. An unmatched URL leaves the header as
	 * it was.
	 */
	private void setTitle(String url) {
		mActivity.showHeader(true);
		if (url.contains("login.html")) {
			mActivity.setHideBackButton(true);
			titleText.setText("登录");
			titleImg.setVisibility(View.GONE);
			headRightText.setVisibility(View.GONE);
		} else if (url.contains("qiluLogin.html")) {
			mActivity.setHideBackButton(false);
			titleText.setText("齐鲁网登录");
			titleImg.setVisibility(View.GONE);
			headRightText.setVisibility(View.GONE);
		}else if (url.contains("reset.html")) {
			mActivity.setHideBackButton(false);
			titleText.setText("修改密码");
			titleImg.setVisibility(View.GONE);
			headRightText.setVisibility(View.GONE);
		} else if (url.contains("register.html")) {
			mActivity.setHideBackButton(false);
			titleText.setText("手机注册");
			titleImg.setVisibility(View.GONE);
			headRightText.setVisibility(View.GONE);
		} else if (url.contains("grgl/home.html")) {
			mActivity.setHideBackButton(true);
			titleText.setText("个人中心");
			titleImg.setVisibility(View.GONE);
			headRightText.setVisibility(View.GONE);
		} else if (url.contains("view.html")) {
			mActivity.setHideBackButton(false);
			titleText.setText("最近观看");
			headRightText.setText("清空");
			// Several branches rewrite urlString to the canonical path of the list page, so the
			// refresh branch in onCreateView recognises it after navigation inside the WebView.
			urlString = "grgl" + "/view.html";
			if ("show".equals(isShowHeadText)) {
				headRightText.setVisibility(View.VISIBLE);
			} else {
				headRightText.setVisibility(View.GONE);
			}
			titleImg.setVisibility(View.GONE);
			// The click listener is replaced on every call, so the button always acts on the
			// current page; here it clears the recent-view list through code 1.
			headRightText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = "javascript:recentView.clearRecentView()";
					myHandler.sendMessage(msg);
				}
			});
		} else if (url.contains("downloads.html")) {
			mActivity.setHideBackButton(false);
			titleText.setText("最近下载");
			titleImg.setVisibility(View.GONE);
			headRightText.setVisibility(View.GONE);
		} else if (url.contains("keep.html")) {
			mActivity.setHideBackButton(false);
			titleText.setText("我的收藏");
			if (collectionMark == 1) {
				headRightText.setText("编辑");
			} else {
				headRightText.setText("完成");
			}
			urlString = "grgl" + "/keep.html";
			if ("show".equals(isShowHeadText)) {
				headRightText.setVisibility(View.VISIBLE);
			} else {
				headRightText.setVisibility(View.GONE);
			}
			titleImg.setVisibility(View.GONE);
			headRightText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The mark is flipped before the page's callback runs. Code 1 then relabels
					// the button from the new mark, so edit mode and label stay in step.
					if (collectionMark == 1) {
						collectionMark = 0;
					} else {
						collectionMark = 1;
					}
					Message msg = new Message();
					msg.what = 1;
					msg.obj = "javascript:window.rightBarItemCallBack()";
					myHandler.sendMessage(msg);
				}
			});
		} else if (url.contains("order.html")) {
			mActivity.setHideBackButton(false);
			titleText.setText("我的预约");
			urlString = "grgl" + "/order.html";
			if (orderMark == 1) {
				headRightText.setText("编辑");
			} else {
				headRightText.setText("完成");
			}
			if ("show".equals(isShowHeadText)) {
				headRightText.setVisibility(View.VISIBLE);
			} else {
				headRightText.setVisibility(View.GONE);
			}
			titleImg.setVisibility(View.GONE);
			headRightText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (orderMark == 1) {
						orderMark = 0;
					} else {
						orderMark = 1;
					}
					Message msg = new Message();
					msg.what = 1;
					msg.obj = "javascript:window.rightBarItemCallBack()";
					myHandler.sendMessage(msg);
				}
			});
		} else if (url.contains("mark.html")) {
			mActivity.setHideBackButton(false);
			titleText.setText("我的书签");
			if (bookMark == 1) {
				headRightText.setText("编辑");
			} else {
				headRightText.setText("完成");
			}
			urlString = "grgl" + "/mark.html";
			if ("show".equals(isShowHeadText)) {
				headRightText.setVisibility(View.VISIBLE);
			} else {
				headRightText.setVisibility(View.GONE);
			}
			titleImg.setVisibility(View.GONE);
			headRightText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (bookMark == 1) {
						bookMark = 0;
					} else {
						bookMark = 1;
					}
					Message msg = new Message();
					msg.what = 1;
					msg.obj = "javascript:window.rightBarItemCallBack()";
					myHandler.sendMessage(msg);
				}
			});
		} else if (url.contains("gifts.html")) {
			mActivity.setHideBackButton(false);
			titleText.setText("我的礼品");
			titleImg.setVisibility(View.GONE);
			headRightText.setVisibility(View.GONE);
		} else if (url.contains("updpwd.html")) {
			mActivity.setHideBackButton(false);
			titleText.setText("修改密码");
			titleImg.setVisibility(View.GONE);
			headRightText.setVisibility(View.GONE);
		} else if (url.contains("share.html")) {
			mActivity.setHideBackButton(false);
			titleText.setText("分享设置");
			titleImg.setVisibility(View.GONE);
			headRightText.setVisibility(View.GONE);
		} else if (url.contains("more/home.html")) {
			titleText.setText("更多");
			mActivity.setHideBackButton(true);
			titleImg.setVisibility(View.GONE);
			headRightText.setVisibility(View.GONE);
		} else if (url.contains("help.html")) {
			mActivity.setHideBackButton(false);
			titleText.setText("帮助中心");
			titleImg.setVisibility(View.GONE);
			headRightText.setVisibility(View.GONE);
		} else if (url.contains("back.html")) {
			mActivity.setHideBackButton(false);
			titleText.setText("用户反馈");
			urlString = "more/back.html";
			titleImg.setVisibility(View.GONE);
			headRightText.setVisibility(View.GONE);
			// The one-second delay gives the feedback page time to define setDeviceDesc before
			// device fields are sent in a "|"-separated string.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					commonWebView.loadUrl("javascript:setDeviceDesc('Product-"
							+ Build.PRODUCT + "|VERSION_CODES.BASE-1|system-"
							+ Build.DISPLAY + "|MODEL-" + Build.MODEL
							+ "|BRAND-" + Build.BRAND + "|CPU_ABI-"
							+ Build.CPU_ABI + "|SDK-" + Build.VERSION.SDK
							+ "|VERSION.RELEASE-" + Build.VERSION.RELEASE
							+ "')");
				}
			}, 1000);

		} else if (url.contains("announcement.html")) {
			mActivity.setHideBackButton(false);
			titleText.setText("系统公告");
			titleImg.setVisibility(View.GONE);
			headRightText.setVisibility(View.GONE);
			// The loading dialog stays up until the page calls closeShowLoading (code 11). The
			// notice id is reread from arguments, replacing any value set by changePage.
			mActivity.showLoadingDialog(true);
			look_Notice_Id = getArguments().getString("Look_Notice_Id");
		} else if (url.contains("about.html")) {
			mActivity.setHideBackButton(false);
			titleText.setText("关于我们");
			titleImg.setVisibility(View.GONE);
			headRightText.setVisibility(View.GONE);
		} else if (url.contains("ann.html")) {
			mActivity.setHideBackButton(false);
			titleText.setText("公告详情");
			titleImg.setVisibility(View.GONE);
			headRightText.setVisibility(View.GONE);
		} else if (url.contains("userFuwu.html")) {
			mActivity.setHideBackButton(false);
			titleText.setText("注册协议");
			titleImg.setVisibility(View.GONE);
			headRightText.setVisibility(View.GONE);
		} else if (url.contains("site/home.html")) {
			mActivity.setHideBackButton(false);
			titleText.setText("常用网站");
			titleImg.setVisibility(View.GONE);
			headRightText.setVisibility(View.GONE);
		}

	}

	// 加载当前节目
	private void loadProgram(String jsonString) throws JSONException {
		// All values are flattened to strings, so numbers from the page arrive as their text form.
		JSONObject jsonObject = new JSONObject(jsonString);
		Map<String, String> map = new HashMap<String, String>();
		for (Iterator<?> iter = jsonObject.keys(); iter.hasNext();) {
			String key = (String) iter.next();
			String value = jsonObject.get(key).toString();
			map.put(key, value);
		}

		// 图书进入阅读界面
		if ("book".equals(map.get("visitType"))) {
			Bundle bundle = new Bundle();
			bundle.putString("bookId", map.get("visitValue"));
			bundle.putString("bookName", map.get("programName"));
			if (null != map.get("curBookIndex")) {
				bundle.putString("curBookIndex", map.get("curBookIndex"));
			}
			if (null != map.get("curBookOrders")) {
				bundle.putString("curBookOrders", map.get("curBookOrders"));
			}
			if (null != map.get("curOffset")) {
				bundle.putString("curOffset", map.get("curOffset"));
			}

			BookReaderFragment frament = new BookReaderFragment();
			frament.setArguments(bundle);

			if ((System.currentTimeMillis() - lastClickTime) < 2000) {
				lastClickTime = System.currentTimeMillis();
			} else {
				lastClickTime = System.currentTimeMillis();
				mActivity.loadFragment(frament, true);
			}
			return;
		}

		// Each other visitType opens its detail fragment with visitValue under that fragment's
		// key, and all share the same 2-second debounce. An unknown or missing visitType opens
		// nothing.
		if ("video".equals(map.get("visitType"))) {
			TvDemandDetailsFragment frament = new TvDemandDetailsFragment();
			Bundle bundle = new Bundle();
			bundle.putString("tvDemand_videoId", map.get("visitValue"));
			frament.setArguments(bundle);
			if ((System.currentTimeMillis() - lastClickTime) < 2000) {
				lastClickTime = System.currentTimeMillis();
			} else {
				lastClickTime = System.currentTimeMillis();
				mActivity.loadFragment(frament, true);
			}
		} else if ("liveAudio".equals(map.get("visitType"))) {
			Bundle bundle = new Bundle();
			bundle.putString("liveAudio", map.get("visitValue"));
			LiveAudioDetailFragment frament = new LiveAudioDetailFragment();
			frament.setArguments(bundle);
			if ((System.currentTimeMillis() - lastClickTime) < 2000) {
				lastClickTime = System.currentTimeMillis();
			} else {
				lastClickTime = System.currentTimeMillis();
				mActivity.loadFragment(frament, true);
			}
		} else if ("audio".equals(map.get("visitType"))) {
			Bundle bundle = new Bundle();
			bundle.putString("programId", map.get("visitValue"));
			AudioDetailFragment frament = new AudioDetailFragment();
			frament.setArguments(bundle);
			if ((System.currentTimeMillis() - lastClickTime) < 2000) {
				lastClickTime = System.currentTimeMillis();
			} else {
				lastClickTime = System.currentTimeMillis();
				mActivity.loadFragment(frament, true);
			}
		} else if ("liveVideo".equals(map.get("visitType"))) {
			LiveTVDetailFragment frament = new LiveTVDetailFragment();
			Bundle bundle = new Bundle();
			bundle.putString(LiveTVDetailFragment.KEY_LIVE_VIDEO_ID,
					map.get("visitValue"));
			frament.setArguments(bundle);
			if ((System.currentTimeMillis() - lastClickTime) < 2000) {
				lastClickTime = System.currentTimeMillis();
			} else {
				lastClickTime = System.currentTimeMillis();
				mActivity.loadFragment(frament, true);
			}
		} else if ("music".equals(map.get("visitType"))) {
			Bundle bundle = new Bundle();
			bundle.putString("audioId", map.get("visitValue"));
			MusicDetailFragment frament = new MusicDetailFragment();
			frament.setArguments(bundle);
			if ((System.currentTimeMillis() - lastClickTime) < 2000) {
				lastClickTime = System.currentTimeMillis();
			} else {
				lastClickTime = System.currentTimeMillis();
				mActivity.loadFragment(frament, true);
			}
		} else if ("netVideo".equals(map.get("visitType"))) {
			Bundle bundle = new Bundle();
			bundle.putString("videoId", map.get("visitValue"));
			NetVideoDetailFragment frament = new NetVideoDetailFragment();
			frament.setArguments(bundle);
			if ((System.currentTimeMillis() - lastClickTime) < 2000) {
				lastClickTime = System.currentTimeMillis();
			} else {
				lastClickTime = System.currentTimeMillis();
				mActivity.loadFragment(frament, true);
			}
		}
	}
}
