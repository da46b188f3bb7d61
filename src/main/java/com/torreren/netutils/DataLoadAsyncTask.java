/*
 * Runs one server request per instance. execute first checks the network and the parameters on the
 * calling thread, then hands the request to a thread pool. The result returns through a Handler to
 * the thread that built the task, where the listener receives the ResultSetsUtils and handRes acts
 * on its result code. On 100 it saves ids, on 200 and 500 it shows a toast, on 300 and 400 it
 * clears login data, and on 800 it shows network error popups. Tasks whose request failed on the
 * network go into a static list shared by all instances, and the popup's refresh callback reruns
 * and empties that list.
 */
package com.torreren.netutils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.torreren.base.activity.BaseActivity;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.ApplicationHelper;
import com.torreren.utils.DebugLog;
import com.torreren.utils.SharedPreUtils;
import com.torreren.utils.ThreadPoolUtils;
import com.torreren.utils.ToaskShow;
import com.torreren.views.RequestErrorPopWindow;
import com.sdwlt.torreren.R;

import java.net.SocketTimeoutException;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 向后台发送请求异步线程类
 * 
 * @param <T>
 * 
 */
public class DataLoadAsyncTask<T> {

	/**
	 * These are message codes for the handler. The first carries the finished result in obj; the
	 * second has no payload and triggers the timeout toast and popup.
	 */
	private static final int WHAT_TASK_FINISHED = 1;
	private static final int CONNECTION_TIME_OUT = 2;
	/** 请求数据参数 */
	private Map<String, Object> requestParams;
	/** POJO类型对象 **/
	private Class<T> pojoObj;
	/** POJO类型对象中需要解析的属性名 */
	private String[] attrStrings;
	/** 数据加载事件成功监听 */
	private OnDataLoadedSuccessListener<T> dataLoadedSuccessListener;
	private String TAG = getClass().getSimpleName();
	/** 上下文对象 **/
	private Context context;
	/**
	 * Set through the second constructor or setPageType. On code 800, handRes uses it to choose
	 * between returning at once (MainActivity), a short image popup (null or empty), or queueing
	 * the task and showing the refresh popup.
	 */
	private String pageType;

	/**
	 * 请求异步线程构造方法
	 * 
	 * @param context
	 *            上下文对象
	 * @param requestParams
	 *            请求数据参数
	 * @param pojoObj
	 *            对应pojo类对象
	 * @param attrStrings
	 *            对应pojo类对象继承resultSetsUtils对象属性数组
	 * @param dataLoadedSuccessListener
	 *            返回结果回调对象
	 */
	public DataLoadAsyncTask(Context context,
			Map<String, Object> requestParams, Class<T> pojoObj,
			String[] attrStrings,
			OnDataLoadedSuccessListener<T> dataLoadedSuccessListener) {

		this.context = context;
		// When a current BaseActivity instance exists it replaces the passed context, so every
		// toast, popup and BaseActivity cast later in this class uses that activity.
		if (BaseActivity.BaseActivityInstanse != null) {
			this.context = BaseActivity.BaseActivityInstanse;
		}
		this.requestParams = requestParams;
		this.pojoObj = pojoObj;
		this.attrStrings = attrStrings;
		this.dataLoadedSuccessListener = dataLoadedSuccessListener;
	}
	
	/**
	 * 请求异步线程构造方法
	 * @param context 上下文对象
	 * @param requestParams 请求数据参数
	 * @param pojoObj 对应pojo类对象
	 * @param attrStrings 对应pojo类对象继承resultSetsUtils对象属性数组
	 * @param pageType 发送请求的页面名称
	 * @param dataLoadedSuccessListener 返回结果回调对象
	 */
	public DataLoadAsyncTask(Context context,
			Map<String, Object> requestParams, Class<T> pojoObj,
			String[] attrStrings,String pageType,
			OnDataLoadedSuccessListener<T> dataLoadedSuccessListener) {
		this.context = context;
		if (BaseActivity.BaseActivityInstanse != null) {
			this.context = BaseActivity.BaseActivityInstanse;
		}
		this.requestParams = requestParams;
		this.pojoObj = pojoObj;
		this.attrStrings = attrStrings;
		this.pageType = pageType;
		this.dataLoadedSuccessListener = dataLoadedSuccessListener;
	}

	public void setPageType(String pageType) {
		this.pageType = pageType;
	}

	/**
	 * 执行需要的线程任务
	 */
	public void execute() {

		// onPreExecute may set shouldCancel, and then nothing is submitted. With no network the
		// listener has already received code 800; with null params no callback runs at all.
		this.onPreExecute(); // 如果需要可重写次方法，在excute方法执行前，对一些数据进行准备。
		if (!shouldCancel) {// 是否取消线程

			ThreadPoolUtils.execute(new Runnable() {
				@Override
				public void run() {

					doBackGroundTask();// 执行后台任务
				}
			});
		}

	}

	/**
	 * 数据请求预处理方法
	 */
	protected void onPreExecute() {
		
		// With no active network the task answers itself on the calling thread: a result with code
		// 800 goes through handRes and then to the listener. Here handRes runs first, whereas
		// onPostExecute calls the listener first.
		if(!isNetOk()){
			ResultSetsUtils<T> result = new ResultSetsUtils<T>();
			result.setResult(800);
			handRes(result);
			if (dataLoadedSuccessListener != null) {
				dataLoadedSuccessListener.onDataLoadedSuccess(result);
			}
			this.cancel(true);
		}else{
			if(requestParams==null){
				// The exception is thrown and caught at once only to log its message; the effect
				// is a cancelled task with no callback.
				try {
					throw new Exception("执行任务前必须设置合法的后台请求参数对象!");
				} catch(Exception e){
					cancel(true);
					DebugLog.printError(TAG, e.getMessage());
				}
			}
		}
	}

	/**
	 * 具体执行异步线程任务，此方法在onPreExecute之后调用
	 */
	private void doBackGroundTask() {

		// When run from the pool, sending the result as a message moves onPostExecute onto the
		// handler's thread.
		ResultSetsUtils<T> result = doInBackground();
		handler.obtainMessage(WHAT_TASK_FINISHED, result).sendToTarget();

	}

	/**
	 * Builds a fresh result and only ever sets code 800 or 200 on it itself, when sendPost throws.
	 */
	protected ResultSetsUtils<T> doInBackground() {

		ResultSetsUtils<T> result = new ResultSetsUtils<T>();
		try {
			CommonService<T> httpService = new CommonService<T>();
			result = httpService.sendPost(this.requestParams, pojoObj, attrStrings);
		} catch (SocketTimeoutException e) {//网络超时异常
			// result is still the empty object created above, because sendPost threw before
			// assigning it.
			result.setResult(800);
			handler.obtainMessage(CONNECTION_TIME_OUT).sendToTarget();
			// The task is queued once here, and handRes may queue it again when the 800 result
			// arrives with a named page; netIsReUse removes such repeats.
			errorDataLoadList.add(this);
			DebugLog.printError(TAG, "网络异常"+e.getMessage());
		} catch (Exception e) {
			result.setResult(200);
			DebugLog.printError(TAG, "数据请求失败"+e.getMessage());
		}
		return result;
	}

	/**
	 * Set only through cancel from onPreExecute and checked once in execute; nothing resets it to
	 * false.
	 */
	private boolean shouldCancel = false;

	/**
	 * 取消任务
	 * 
	 * @param isCancel
	 */
	private void cancel(boolean isCancel) {
		this.shouldCancel = isCancel;
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the task. The task
	 * must therefore be created on a thread with a Looper, normally the UI thread, for results to
	 * be delivered.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_TASK_FINISHED:// 处理数据返回结果
				onPostExecute((ResultSetsUtils<T>) msg.obj);
				break;

			case CONNECTION_TIME_OUT:// 连接超时

				ToaskShow.showToast(context, "网络连接超时", 1);
				// Reuses the shared popup when one exists: the loading bar is swapped for the
				// error image, refresh is pointed at this task's netIsReUse, and flag is set to 1.
				// Otherwise a new popup is built with the context cast to BaseActivity.
				RequestErrorPopWindow temPopWindow = RequestErrorPopWindow.getInstancErrorPopWindow();
				if(temPopWindow!=null){
					if(temPopWindow.netErrorBar.getVisibility() == View.VISIBLE){
						temPopWindow.netErrorBar.setVisibility(View.GONE);
						temPopWindow.netErrorImg.setVisibility(View.VISIBLE);
					}
					temPopWindow.callBackListener = new RequestErrorPopWindow.RefreshListener(
							) {
						@Override
						public void refresh() {
							netIsReUse();
						}
					};
					temPopWindow.flag=1;
					temPopWindow.show();
				}else{
					temPopWindow = new RequestErrorPopWindow(
							(BaseActivity) context, new RequestErrorPopWindow.RefreshListener() {

						@Override
						public void refresh() {
							netIsReUse();
						}
					});
					temPopWindow.show();
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * 异步线程完毕回调方法
	 * 
	 * @param result
	 *            后台数据执行结果
	 */
	protected void onPostExecute(ResultSetsUtils<T> result) {
		// The listener sees the result before handRes saves ids or shows any error UI.
		if (dataLoadedSuccessListener != null) {
			dataLoadedSuccessListener.onDataLoadedSuccess(result);
		}
		handRes(result);
	}
	
	private void handRes(ResultSetsUtils<T> result){
		
		int code = result.getResult();

		// Without a context nothing can be shown or stored, so only the code is logged.
		if (context == null) {
			DebugLog.printError(TAG, "context为null。服务器返回结果：" + code);
			return;
		}
		// Copies the platform record id and virtual id from the result into ApplicationHelper and
		// preferences when the stored value is empty or differs; equal values cause no write.
		if (100 == code) {
			// Concatenating with "" turns the returned record id into a String so it can be
			// compared with the stored one.
			String temp = result.getPlatformRecordId()+"";
			String platformRecordId = ApplicationHelper.getApplicationHelper()
					.getPlatformRecordId();
			if (platformRecordId.equals("")) {
				ApplicationHelper.getApplicationHelper().setPlatformRecordId(
						temp);

				SharedPreUtils.setStringToPre(context, "platformRecordId", temp);
			} else {
				if (!platformRecordId.equals(temp)) {
					ApplicationHelper.getApplicationHelper()
							.setPlatformRecordId(temp);
					SharedPreUtils.setStringToPre(context, "platformRecordId",
							temp);
				}
			}

			temp = result.getVirtualId();

			if (ApplicationHelper.getApplicationHelper().getVirtualID()
					.equals("")) {
				ApplicationHelper.getApplicationHelper().setVirtualID(temp);

				SharedPreUtils.setStringToPre(context, "virtualId", temp);
			} else {
				if (!ApplicationHelper.getApplicationHelper().getVirtualID()
						.equals(temp)) {
					ApplicationHelper.getApplicationHelper().setVirtualID(temp);

					SharedPreUtils.setStringToPre(context, "virtualId", temp);
				}

			}

		} else if (200 == code) {// 服务端验证时发生错误
			DebugLog.printError(TAG, code + "," + result.getMessage());

			ToaskShow.showToast(context, result.getMessage(), 0);// 显示错误信息

		} else if (300 == code) {// 用户异常登陆，责令下线

			// Clears autoLogin, customerId, platformRecordId and virtualId from preferences and
			// sets the in-memory customer id to an empty string.
			DebugLog.printError(TAG, code + "," + result.getMessage());
			ToaskShow.showToast(context, "您的账号正被他人使用，您被迫下线", 0);
			// 清空用户ID相关数据
			SharedPreUtils.removePre(context, "autoLogin");
			SharedPreUtils.removePre(context, "customerId");
			SharedPreUtils.removePre(context, "platformRecordId");
			SharedPreUtils.removePre(context, "virtualId");
			ApplicationHelper.getApplicationHelper().setCustomerId("");
		} else if (400 == code) {// 用户未登陆异常状态

			// Unlike 300, this keeps autoLogin and customerId in preferences but sets the
			// in-memory customer id to -1 and blanks both ids.
			DebugLog.printError(TAG, code + "," + result.getMessage());

			// 清空用户ID相关数据
			SharedPreUtils.removePre(context, "platformRecordId");
			SharedPreUtils.removePre(context, "virtualId");
			ApplicationHelper.getApplicationHelper().setCustomerId("-1");
			ApplicationHelper.getApplicationHelper().setVirtualID("");
			ApplicationHelper.getApplicationHelper().setPlatformRecordId("");

		} else if (500 == code) {// 版本过低

			DebugLog.printError(TAG, code + "," + result.getMessage());
			ToaskShow.showToast(context, "您的版本过低，请更新后使用", 0);

		} else if (800 == code) {// 网络异常

			DebugLog.printError(TAG,
					"网络异常地址：http://api.example/ajax/DealRequest.do");

			//首页特殊处理
			if ("MainActivity".equals(pageType)) {
				return;
			}
			
			// A null or empty page type gets only a brief image popup and is not queued, so it is
			// never retried automatically.
			if (pageType == null | "".equals(pageType)) {
				//显示网络异常页面
				ImageView imageView = new ImageView(context);
				imageView.setImageResource(R.drawable.icon_wangluobugeili);
				createPopupWindow(imageView);
				return;
			}
			
			//将当时请求失败的对象放入集合，用来当网络链接通畅的时候自动刷新。
			errorDataLoadList.add(this);
			
			((BaseActivity) context).showLoadingDialog(false);
			
			//显示网络连接异常页面
			RequestErrorPopWindow temPopWindow = RequestErrorPopWindow.getInstancErrorPopWindow();
			
			// Before this point the task was queued for retry and the loading dialog hidden, which
			// needs the context to be a BaseActivity. The popup is then reused or created as in
			// the timeout case.
			if(temPopWindow==null){
				RequestErrorPopWindow mPopWindow = new RequestErrorPopWindow(
						(BaseActivity) context, new RequestErrorPopWindow.RefreshListener(
								) {

					@Override
					public void refresh() {
						netIsReUse();
					}
				});
				mPopWindow.show();
			}else{
				temPopWindow.callBackListener = new RequestErrorPopWindow.RefreshListener() {
					
					@Override
					public void refresh() {
						netIsReUse();
					}
				};
				if(temPopWindow.netErrorBar.getVisibility() == View.VISIBLE){
					temPopWindow.netErrorBar.setVisibility(View.GONE);
					temPopWindow.netErrorImg.setVisibility(View.VISIBLE);
				}
				temPopWindow.flag=1;
				temPopWindow.show();
			}

		}
	}
	
	/**
	 * Shows the view centred in a focusable popup that closes itself after 2000 ms; any exception
	 * while building or showing it is ignored.
	 */
	private void createPopupWindow(View view) {
		try{
			final PopupWindow myPopWindow = new PopupWindow(view);
			myPopWindow.setFocusable(true);
			int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
			// 40 percent of the screen width; for example, 1080 px gives 1080*40/100 = 432 px.
			int pWidth = screenWidth*40/100;
			// 270 density-independent units in pixels; for example, density 3.0 gives 810 px.
			int pHeight = (int) (context.getResources().getDisplayMetrics().density*270);

			myPopWindow.setWidth(pWidth);
			
			myPopWindow.setHeight(pHeight);
			myPopWindow.setBackgroundDrawable(new BitmapDrawable());
			myPopWindow.setOutsideTouchable(true);

			myPopWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					myPopWindow.dismiss();
				}
			}, 2000);
		}catch(Exception e){
			
		}
	}
	
	/**
	 * 判断网络是否可用
	 * @return
	 */
	private boolean isNetOk() {
		// Counts as offline only when a context exists and it reports no active network; a null
		// context is treated as online.
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info == null) {
				return false;
			}
			
		}
		return true;
	}

	/**
	 * Static and shared by every task whatever its T. It is filled from pool threads on timeout
	 * and from handRes, and drained only by netIsReUse.
	 */
	private static List<DataLoadAsyncTask> errorDataLoadList = new LinkedList<DataLoadAsyncTask>();
	
	/**
	 * 网络重新链接正常。重新处理上次请求失败的对象
	 */
	@SuppressWarnings("unchecked")
	private void netIsReUse(){
		try {
			// 同一请求超时后会被加入两次，只重发一次
			Set<DataLoadAsyncTask> pendingSet = new LinkedHashSet<DataLoadAsyncTask>(errorDataLoadList);
			errorDataLoadList.clear();
			for (DataLoadAsyncTask<T> temp : pendingSet) {
				// Runs each request directly on the thread that invoked refresh, one after
				// another; each result is still posted through its own task's handler.
				temp.doBackGroundTask();
			}
		} catch (Exception e) {
			// On any exception the pending tasks are dropped by replacing the list with an empty
			// one.
			errorDataLoadList = new LinkedList<DataLoadAsyncTask>();
		}
	}
	/**
	 * 数据请求加载成功监听器
	 * 
	 * @param <T>
	 */

	public interface OnDataLoadedSuccessListener<T> {

		/**
		 * 具体请求返回结果后执行的操作方法
		 * 
		 * @param resultSetsUtils
		 */
		void onDataLoadedSuccess(ResultSetsUtils<T> resultSetsUtils);
	}
}
