/*
 * Shows one microblog entry as HTML in a WebView, with a list of related entries below it and
 * swipe navigation to the neighbouring entries. setValues requests the entry, rewrites its HTML
 * and loads it. onPageFinished then shows the title and time, and 300 ms later calls lastFiveDatas
 * and isNext; these fill the related list, store the neighbour ids and record a visit. A
 * related-item click or a swipe changes microblogId and createTime and calls setValues again, so
 * those fields, channelId and the next/previous ids and marks are state shared across all of these
 * asynchronous callbacks.
 */
package com.torreren.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torreren.adapter.MicblogDetailsAdapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.listeners.ShareButtonOnClickListener;
import com.torreren.netutils.CustomerVisitService;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.player.WeiboActivity;
import com.torreren.pojos.Microblog;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.ApplicationHelper;
import com.torreren.utils.ToaskShow;
import com.torreren.views.MyScrollView;
import com.sdwlt.torreren.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also acts as its own gesture listener and WebView touch listener, so horizontal flings on the
 * content page between entries.
 */
public class MicroblogDetailsFragment extends BaseFragment implements GestureDetector.OnGestureListener ,View.OnTouchListener{
	public static final String KEY_MICRO_ID = "microblogId";
	/**
	 * The cast in onAttach requires the host activity to be a BaseActivity; any other host throws
	 * ClassCastException.
	 */
	private BaseActivity mActivity; //当前Activty
	private TextView micTitleName, micTime ,head_right_share;
	private WebView webView;
	private ListView relListView;
	private ViewGroup root;
	private List<Microblog> micList;
	private MyScrollView scrollView;
	private RelativeLayout  titleButton;
	private String nextId,oldId;
	/**
	 * Flags set by isNext: 0 means the neighbour exists and its id is stored, 1 means there is
	 * none and navigation in that direction only shows a toast.
	 */
	private int nextMark = 0,lastMark = 0;
	/**
	 * Built at field initialisation with this fragment as the listener, so the onFling and other
	 * callbacks below receive its results.
	 */
	GestureDetector mygesture = new GestureDetector(this); 
	private String microblogId,createTime,nextCreateTime,oldCreateTime,channelId;
	/**
	 * Holds the last processed HTML so the page can be restored after a link click interrupts
	 * loading.
	 */
	String temContentString ="";
	
	@Override
	public void onAttach(Activity activity) {
		mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) { 
		// The loading dialog shown here is closed by the success callback in setValues.
		mActivity.showLoadingDialog(true);
		root = (ViewGroup) inflater.inflate(R.layout.microblogdetails, container, false);
		// The arguments bundle must carry KEY_MICRO_ID; setValues sends this id with its first
		// request.
		this.microblogId = getArguments().getString(KEY_MICRO_ID);
		findViews();
		setValues();
		mActivity.showMenu(false);
		webView.setBackgroundColor(Color.TRANSPARENT);
		
		return root;
	}
	/**
	 * Base URL for loads that must not trigger the post-load work in onPageFinished, which skips
	 * any URL containing this text.
	 */
	final private String RE_HEIGHT="reHeight";
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void findViews(){
		micTitleName = (TextView) root.findViewById(R.id.mic_titleName);
		micTime = (TextView) root.findViewById(R.id.mic_titleTime);
		webView = (WebView) root.findViewById(R.id.mic_content);
		webView.setOnTouchListener(this);//触摸事件
		webView.setLongClickable(true);
		webView.getSettings().setDatabaseEnabled(true);
		// setAppCacheMaxSize below takes bytes, so 8388608 is 8 MiB.
		webView.getSettings().setDatabasePath(mActivity.getApplicationContext().getDir("database", 0).getPath());
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setAppCacheMaxSize(8388608L);
		webView.getSettings().setAllowFileAccess(false);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		
		// 使javascript生效
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Network images stay blocked until onPageFinished unblocks them, so the text renders
		// before images are fetched.
		webView.getSettings().setBlockNetworkImage(true);
		webView.setFocusable(true);  
	    webView.requestFocus();  
		webView.setWebViewClient(new WebViewClient() {
			 // Time in milliseconds of the previous onPageStarted call; it starts at 0, so the
			 // first call is always handled.
			 long pageStartLimit=0;//限制过于快速进行下一页
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.i(TAG, "onPageStarted:"+url);
			
				// Every call resets the timestamp, even an ignored one. With calls at 0, 500 and
				// 1200 ms, the first is handled, the second is dropped (500 < 1000) and the third
				// is also dropped, because 1200 - 500 = 700.
				if(System.currentTimeMillis()-this.pageStartLimit<1000){
					this.pageStartLimit = System.currentTimeMillis();
					return;
				}else{
					this.pageStartLimit = System.currentTimeMillis() ;
				}
				// External, phone and mail links are not shown in this WebView; loading stops and
				// the cached content is reloaded under the RE_HEIGHT base. A mailto link does
				// nothing beyond this.
				if(url.indexOf("http://")>=0 || url.indexOf("tel:")>=0|| url.indexOf("mailto:")>=0){
					webView.stopLoading();
					webView.loadDataWithBaseURL(RE_HEIGHT, temContentString,"text/html","utf-8",null); 
				}
				// Plain http links open in WeiboActivity, with the URL passed as the "url" extra.
				if(url.indexOf("http://")>=0){
					Log.i(TAG, "然后调用青禾传媒的浏览器");
					Intent intent=new Intent();
					 intent.putExtra("url", url);
					 intent.setClass(mActivity, WeiboActivity.class);
					mActivity.startActivity(intent);
				}if(url.indexOf("tel:")>=0 ){
					new AlertDialog.Builder(mActivity).setCancelable(false)
					.setTitle("提示").setMessage("确认呼叫？")
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent=new Intent("android.intent.action.CALL",Uri.parse(url));
							mActivity.startActivity(intent);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
				}
			}
			
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					String url) {
				return null;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.i(TAG, "onPageFinished:"+url);
				// Only the real content load gets here; blank loads, restores under RE_HEIGHT and
				// link URLs are all filtered out, so the related list and neighbour requests are
				// not repeated for those.
				if (url.indexOf(RE_HEIGHT) < 0 
						&& url.indexOf("http://") < 0 
						&& url.indexOf("tel:") < 0
						&& url.indexOf("mailto:") < 0	) {
					webView.getSettings().setBlockNetworkImage(false);
					micTitleName.setVisibility(View.VISIBLE);
					micTime.setVisibility(View.VISIBLE);
					webView.computeScroll();
					// The 300 ms delay runs lastFiveDatas and isNext after the entry has rendered,
					// when channelId and createTime from setValues are already set.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							root.findViewById(R.id.mic_aboutButton).setVisibility(View.VISIBLE);
							lastFiveDatas();
							isNext();
						}
					}, 300);
					super.onPageFinished(view, url);
				}
			}
		});
		relListView = (ListView) root.findViewById(R.id.mic_aboutContent);
		// Sets up the shared activity header: the logo and the right title button are hidden and a
		// share text is shown; its click handler is attached once the entry loads.
		head_right_share = mActivity.getHeadRightText();
		mActivity.setHideLogo(true);
		mActivity.setTittleTextSize(20);
		titleButton = mActivity.getTittleRight();
		titleButton.setVisibility(View.GONE);
		head_right_share.setText("分享");
		head_right_share.setVisibility(View.VISIBLE);
		scrollView = (MyScrollView) root.findViewById(R.id.microblog_details_scrollView);
	}
	
	/**
	 * 给控件填充内容值，本页面加载的微博的请求
	 */
	@SuppressWarnings("unchecked")
	private void setValues(){
		Log.i(TAG, "微博详情请求开始");
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "Microblogging_view");
			map.put("microblogId", microblogId);
			String[] attrStrings = { "microblogId", "microblogName",
					"microblogType", "createTime", "microblogContent",
					"flagImgBak", "itemsName" };
			DataLoadAsyncTask<Microblog> task = new DataLoadAsyncTask<Microblog>(
					mActivity, map, Microblog.class, attrStrings,
					"MicroblogDetailsFragment",
					new DataLoadAsyncTask.OnDataLoadedSuccessListener<Microblog>() {
						@Override
						public void onDataLoadedSuccess(
								ResultSetsUtils<Microblog> result) {
							mActivity.showLoadingDialog(false);
							// Content is used only when the result code equals 100, the set has at
							// least one row and isAlive holds; only the first row is read.
							if (result.getResult() == 100 ) {
								if(result.getResultSet()!=null&&result.getResultSet().size() >0 && isAlive){
									Microblog temMicroblog = result.getResultSet().get(0);
									temContentString = 	temMicroblog.getMicroblogContent();
									// The content is wrapped in a grey-text div, and relative
									// /uploadFile paths are made absolute against the media host.
									temContentString = "<div style='color:#BBB;'>"+temContentString+"</div>";
									temContentString=temContentString.replace("/uploadFile", "http://s.media-host.example/uploadFile");
											int spanFlag;//将电话号码标记转为拨号链接
											// Each pass takes the first tel span, reads its text
											// and replaces every identical span with a tel: link,
											// so <span class="allook_tel">12345</span> becomes <a
											// href="tel:12345">12345</a>. The loop ends when no
											// span marker is left. The closing tag must fall
											// within 100 characters of the span start.
											do {
												spanFlag = temContentString.indexOf("<span class=\"allook_tel\">");
												if(spanFlag>=0){
													String telAllString = temContentString.substring(spanFlag, Math.min(spanFlag+100, temContentString.length()));
													int endFlag = telAllString.indexOf("</span>");
													String telString = telAllString.substring("<span class=\"allook_tel\">".length(), endFlag);
													Log.i(TAG, "tel:"+telString);
													temContentString = temContentString.replace("<span class=\"allook_tel\">"+telString+"</span>", "<a href=\"tel:" +telString+"\">"+telString+"</a>");
												}
											} while (spanFlag >= 0);
									// A blank page is loaded under RE_HEIGHT first and then the
									// real content with an empty base, so only the second load
									// passes the filter in onPageFinished.
									webView.loadDataWithBaseURL(RE_HEIGHT, "","text/html","utf-8",null);
									webView.loadDataWithBaseURL("", temContentString,"text/html","utf-8",null);
									micTitleName.setText(temMicroblog.getMicroblogName());
									micTime.setText(temMicroblog.getCreateTime());
									mActivity.setTittle(temMicroblog.getItemsName());
									// channelId and createTime are read by lastFiveDatas and
									// isNext, which run only after the page finishes.
									channelId = temMicroblog.getMicroblogType().toString();
									createTime = temMicroblog.getCreateTime();
									mActivity.showLoadingDialog(false);
									//设置分享监听
									head_right_share.setOnClickListener(new ShareButtonOnClickListener(mActivity,"microblog",temMicroblog));

									//记录阅读日志
									Calendar cal =Calendar.getInstance();
									int year =cal.get(Calendar.YEAR);
									int mounth = cal.get(Calendar.MONTH)+1;
									int day = cal.get(Calendar.DAY_OF_MONTH);
									SharedPreferences sP = mActivity.getSharedPreferences("wltDynamic", Activity.MODE_PRIVATE);
									SharedPreferences.Editor ed = sP.edit();
									ed.putString("read_"+temMicroblog.getMicroblogId(),"microblog_"+temMicroblog.getMicroblogName()+"_"+"noChannel"+"_"+year+"-"+mounth+"-"+day+"_"+
												temMicroblog.getFlagImgBak()+"_"+ ApplicationHelper.getApplicationHelper().getCustomerId()+"_"+temMicroblog.getMicroblogType()+"_"+cal.getTime().getTime());
									ed.commit();
								}
							}
						}
					});
			task.execute();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "微博详情请求失败");
		}
	}
	
	/**
	 * 加载相关五条信息
	 */
	@SuppressWarnings("unchecked")
	public void lastFiveDatas(){
		Log.i(TAG,"取得相关数据五条");
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "Microblogging_lastList");
			map.put("beginNum", 0);
			map.put("step", 5);
			map.put("totalCout", 0);
			map.put("channelId",channelId);
			map.put("microblogId",microblogId);
			map.put("sort", "createTime");
			map.put("dir", "desc");
			String[] attrStrings = { "microblogId",
					"microblogName", "createTime", "flagImgBak" };

			DataLoadAsyncTask<Microblog> task = new DataLoadAsyncTask<Microblog>(
					mActivity, map, Microblog.class, attrStrings,
					"MicroblogDetailsFragment",
					new DataLoadAsyncTask.OnDataLoadedSuccessListener<Microblog>() {
						@Override
						public void onDataLoadedSuccess(
								ResultSetsUtils<Microblog> result) {
							if (100 == result.getResult()) {
								micList = result.getResultSet();
								if (micList != null && micList.size() > 0) {
									try {
										MicblogDetailsAdapter adapter = new MicblogDetailsAdapter(
												mActivity);
										adapter.setResultList(micList);
										
										ViewGroup.LayoutParams lp = relListView.getLayoutParams();
										float scale = mActivity.getResources().getDisplayMetrics().density;
										// The list is given a fixed height of 80 dp per row so
										// every row shows inside the scroll view; for example 5
										// rows at density 2.0 gives 800 px.
										lp.height = (int)(micList.size()*80*scale);
										relListView.setLayoutParams(lp);
										relListView.setDivider(getResources().getDrawable(R.drawable.listfg));
										relListView.setAdapter(adapter);
									} catch (Exception e) {

									}
								} else {
									// An empty result shows a toast instead of a list.
									ToaskShow.showToast(mActivity, "暂无相关节目",
											1);

								}
							}
						}
					});
			task.execute();
		} catch (Exception e) {
				Log.e(TAG, "加载相关五条数据信息错误。"+ e.toString() + "," + e.getMessage());
		}
	}
	
	/**
	 * 取得上一条下一条数据
	 */
	@SuppressWarnings("unchecked")
	public void isNext(){
		Log.i(TAG,"取得上一条  下一条数据");
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "Microblogging_viewNext");
			map.put("beginNum", 0);
			map.put("step", 1);
			map.put("totalCout", 0);
			map.put("channelId",channelId);
			map.put("microblogId",microblogId);
			map.put("createTime",createTime);
			map.put("sort", "createTime");
			map.put("dir", "desc");
			Log.e(TAG, "microblogId:"+microblogId+" ,createTime :"+createTime );
			String[] attrStrings = { "microblogId",
					"microblogName", "createTime"};

			DataLoadAsyncTask<Microblog> task = new DataLoadAsyncTask<Microblog>(
					mActivity, map, Microblog.class, attrStrings,
					"MicroblogDetailsFragment",
					new DataLoadAsyncTask.OnDataLoadedSuccessListener<Microblog>() {
						@Override
						public void onDataLoadedSuccess(
								ResultSetsUtils<Microblog> result) {
							if (100 == result.getResult()) {
								List<Microblog> temList = result.getResultSet();
								Log.e(TAG, "next :"+temList.size());
								
								if (temList != null && temList.size() > 0) {
									Microblog nextMicroblog  = temList.get(0);
									if( nextMicroblog.getMicroblogId()!=null){
										nextId = nextMicroblog.getMicroblogId().toString();
										nextMark = 0;
										nextCreateTime = nextMicroblog.getCreateTime();
									}else{
										//下一条不存在
										Log.e("下一条不存在", "按钮灰色");
										
										nextMark = 1;
									}
									// The previous entry is read from the second row, so a success
									// result must carry two rows.
									Microblog oldMicroblog  = temList.get(1);
									if( oldMicroblog.getMicroblogId()!=null){
										oldId = oldMicroblog.getMicroblogId().toString();
										lastMark = 0;
										oldCreateTime = oldMicroblog.getCreateTime();
									}else{
										//上一条不存在
										Log.e("上一条不存在", "上一条不存在");
										lastMark = 1;
									}
									// The related-list click handler is attached only after a
									// successful neighbour lookup.
									bindListener();
								}
							}else{
								ToaskShow.showToast(mActivity, "请求数据出现异常", 1);
							}
						}
					});

			task.execute();
		} catch (Exception e) {
			Log.e(TAG, "加载相关五条数据信息错误。"+ e.toString() + "," + e.getMessage());
		}
		
		CustomerVisitService<Microblog> service = new CustomerVisitService<Microblog>();
		try {
			// Both ids are parsed with Integer.parseInt; a non-numeric value throws
			// NumberFormatException, which is caught and logged, and no visit is recorded.
			service.addVisit(mActivity, "microblog", Integer.parseInt(microblogId),
					Integer.parseInt(channelId), 0 , Microblog.class, 
					new DataLoadAsyncTask.OnDataLoadedSuccessListener<Microblog>() {
						@Override
						public void onDataLoadedSuccess(ResultSetsUtils<Microblog> result) {
							if(result.getResult()==100){
								Log.i(TAG, "插入访问记录成功");
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "微博速递详情页插入访问记录失败");
		}
	}

	/**
	 * 点击相关列表项，加载该条微博
	 */
	private void bindListener() {
		relListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				mActivity.showLoadingDialog(true);
				Microblog tepblog = (Microblog) parent.getItemAtPosition(position);
				microblogId = tepblog.getMicroblogId()+"";
				createTime = tepblog.getCreateTime();
				setValues();
				scrollView.scrollTo(0, 0);
			}
		});
	}
	
	/**
	 * 点击上一条
	 */
	private void leftClick(){
		Log.i(TAG,"点击上一条按钮");
		mActivity.showLoadingDialog(true);
		if(lastMark==1){
			ToaskShow.showToast(mActivity, "当前已是首条", 1);
			mActivity.showLoadingDialog(false);
		}else{
			microblogId = oldId;
			createTime = oldCreateTime;
			nextMark = 0;
			setValues();
			scrollView.scrollTo(0, 0);
		}
	}

	/**
	 * 点击下一条
	 */
	private void rightClick(){
		Log.i(TAG,"点击下一条按钮");
		mActivity.showLoadingDialog(true);
		if(nextMark == 1){
			ToaskShow.showToast(mActivity,"当前已是最后一条",1);
			mActivity.showLoadingDialog(false);
		}else{
			microblogId = nextId;
			createTime = nextCreateTime;
			lastMark = 0;
			setValues();
			scrollView.scrollTo(0, 0);
		}
	}
	//滑动事件touch-e1开始位置，e2结束位置
	private static final int FLING_MIN_DISTANCE = 50;
	private static final int FLING_MIN_VELOCITY = 50;
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		Log.e(TAG, "执行滑动操作。。。");
		// A leftward swipe goes to the next entry: starting at x = 300 and ending at x = 200 gives
		// 100 > 50, and with a velocity of -400 (absolute 400 > 50) it calls rightClick. A
		// rightward swipe of the same size calls leftClick.
		if(e1.getX()-e2.getX()>FLING_MIN_DISTANCE && Math.abs(velocityX)>FLING_MIN_VELOCITY){
			Log.e("执行滑动操作", "向右滑动。。。。");
			rightClick();
		}
		if(e2.getX()-e1.getX()  >FLING_MIN_DISTANCE && Math.abs(velocityX)>FLING_MIN_VELOCITY){
			leftClick();
		}
		// Returning false reports the fling as unconsumed.
		return false;
	}
	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}
	@Override
	public void onLongPress(MotionEvent arg0) {
		
	}
	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent arg0) {
		
	}
	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every WebView touch passes through the gesture detector. Its result is returned, so the
		// WebView still handles any event the detector does not consume, such as scrolling and
		// link taps.
		return mygesture.onTouchEvent(event);
	}
	
}
