/*
 * Loads a generic list of rows either from a local SQLite cache or from the network, and keeps the
 * two in step. loadNormalAndShowListView drives a pull-to-refresh list view: it serves the first
 * page from SQLite when a full page is cached and sends other pages, and short first pages, to the
 * network. It installs a pull listener whose refresh and load-more paths re-enter the same flow.
 * loadData serves a plain callback from the cache, or from the network when forced, empty or
 * expired. Network results are written back through updateSqlite, and requestParams is shared
 * mutable state carrying beginNum, step and totalCount between calls.
 */
package com.torreren.netutils;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.WrapperListAdapter;

import com.torreren.adapter.IPullToRefreshListAdapter;
import com.torreren.netutils.DataLoadAsyncTask.OnDataLoadedSuccessListener;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.sqlite.CommonSQLiteOpenHelper;
import com.torreren.sqlite.service.ISqliteBaseService;
import com.torreren.sqlite.service.SqliteAbstractService;
import com.torreren.utils.DebugLog;
import com.torreren.views.PullToRefreshListView;
import com.torreren.views.PullToRefreshListView.OnPullDownListener;
import com.torreren.views.UpAndDownRefreshListView;
import com.sdwlt.torreren.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class SqliteBufferUtil<T> {
	/**
	 * Taken from the runtime class, so a subclass logs under its own simple name.
	 */
	private String TAG = this.getClass().getSimpleName();
	/**
	 * Cache lifetime in milliseconds: 60*60*1000*3 = 10,800,000, three hours, which fits an int.
	 */
	private int mExpireSpan = 60 * 60 * 1000 * 3;
	private Context mContext;
	private ProgressDialog progressDialog;
	/**
	 * Once set to a non-empty value it stays set, so every later network load on this instance
	 * uses the DataLoadAsyncTask constructor that takes a page type.
	 */
	private String pageType;
	public SqliteBufferUtil(Context context) {
		super();
		this.mContext = context;
		// The dialog can be dismissed with back but not by touching outside it.
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage("\u6b63\u5728\u52a0\u8f7d\uff0c\u8bf7\u7a0d\u5019");
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * 加载数据之后更新显示的ListView
	 * @param pgListView			listView控件
	 * @param noContentTip			没有数据时，给用户的提示
	 * @param requestParams			请求参数（form表单中中的字段,总条数和beginNum和step这3个参数一定要包含）
	 * @param pojoObj				List中装入的对象,解析后返回的每条数据对应的实体对象
	 * @param attrStrings			指定的要获取的字段.
	 * @param tableName				表名
	 * @param columns					字段
	 * @param conditionColumns			条件字段
	 * @param conditionColumnValues		条件值
	 * @param queryCityListener			加载数据后的监听处理对象
	 */
	public void loadNormalAndShowListView(final PullToRefreshListView pgListView,final String noContentTip,final Map<String, Object> requestParams, final Class<T> pojoObj,final String[] attrStrings,final String tableName, final String[] columns,
			final String[] conditionColumns, final String[] conditionColumnValues,final ISqliteLoadedListener<T> queryCityListener) {
		// Serializes loads on this instance; onMore re-enters on the same thread, which the
		// reentrant monitor allows, while network callbacks run later outside the lock.
		synchronized (this) {
			boolean checkResult = loadNormalParamsCheck(pgListView, requestParams, pojoObj, tableName);
			if(!checkResult)
			{
				return;
			}
			try {
				//获取数据. 创建dao对象
				final SqliteAbstractService<T> dao = new SqliteAbstractService<T>(mContext);
				//获取开始条数和截取的总数.
				int beginNum = Integer.parseInt(requestParams.get("beginNum").toString());
				int step = Integer.parseInt(requestParams.get("step").toString());
				// The footer stays hidden until dealHideFooter decides whether more rows remain.
				pgListView.setHideFooter();
				// Only a first-page load installs the pull listener, so later pages reuse the one
				// created here with the same dao and arguments.
				if(beginNum==0){
					OnPullDownListener pullDownListener = getPullDownListener(pgListView, noContentTip, requestParams, pojoObj, attrStrings, tableName, columns, conditionColumns, conditionColumnValues, queryCityListener,dao);
					//刷新listView，需要设置刷新事件的监听
					pgListView.setOnPullDownListener(pullDownListener);	
				}
				//从数据库获取数据
				int sqliteQueryCount = dao.searchCountByPage(tableName.trim(),conditionColumns, conditionColumnValues,beginNum,step);
				// Only a first page with a full step cached comes from SQLite. With step 10, 10
				// cached rows at beginNum 0 read locally, 7 rows go to the network, and any
				// beginNum above 0 always goes to the network.
				if (sqliteQueryCount == 0 || sqliteQueryCount < step || !(beginNum == 0)) {
					setPageType("list but no data");
					loadDateFromNet(requestParams, pojoObj, attrStrings, new OnDataLoadedSuccessListener<T>() {
						public void onDataLoadedSuccess(ResultSetsUtils<T> result) {
							// Network rows go through the shared success handler, which appends
							// when beginNum is above 0 and otherwise replaces.
							loadDataFromNetOnDataLoadedSuccess(pgListView,noContentTip,dao,requestParams,pojoObj,tableName,columns,
									conditionColumns,conditionColumnValues,queryCityListener,result);	
						}
					});
				}else{
					//查询数据
					List<T> list = dao.searchList(tableName,columns, conditionColumns, conditionColumnValues,beginNum,step,pojoObj);
					ResultSetsUtils<T> result = new ResultSetsUtils<T>();
					result.setResultSet(list);
					// 100 is the success code the network handler also checks, so cached results
					// look like a successful load.
					result.setResult(100);
					// Index 0 holds the stored update-time string and index 1 the stored total
					// count as an Integer.
					Object[] cursorObjects = dao.searchUpdateTimeAndTotalCountByTableName(tableName, conditionColumns, conditionColumnValues);
					result.setTotalCount((Integer)cursorObjects[1]);//这里一定要设置总条数,否则读取不到上拉加载更多..
					//保存到requestParams中方便上拉、下拉刷新时，直接取值操作
					requestParams.put("totalCount", result.getTotalCount());
					//即时更新listView信息
					updateListView(pgListView, noContentTip, result,beginNum > 0);
					//判断是否已经过期
					if(isExpire(cursorObjects[0].toString())){
						//通知用户数据已经过期,需要更新数据，给用户提示去后台更新数据
						pgListView.showListViewRefreshing();
						// This branch is only reached with beginNum 0, so the listener was
						// installed a few lines above in this same call.
						pgListView.getOnPullDownListener().onRefresh();
					}
					if (queryCityListener != null) {
						queryCityListener.dataLoaded(result);
					}
					//加载完毕,更新刷新时间.
					((UpAndDownRefreshListView)pgListView.getListView()).onRefreshCompleteToUpdateRefreshDate(getDate(cursorObjects[0].toString()));
				}
			} catch (Exception e) {
				DebugLog.printError(TAG, "loadNormal\uff1a\u52a0\u8f7d\u6570\u636e\u5931\u8d25."+e.getMessage());
			}
		}
	}

	private void loadDateFromNet(final Map<String, Object> requestParams, final Class<T> pojoObj,final String[] attrStrings,final OnDataLoadedSuccessListener<T> netLoadedListener) {
		DataLoadAsyncTask<T> dataLoadAsyncTask = null;
			// Chooses between the two task constructors; an empty or null page type uses the one
			// without it.
			if(getPageType()!=null&&!"".equals(getPageType())){
				dataLoadAsyncTask = new DataLoadAsyncTask<T>(mContext,requestParams,pojoObj,attrStrings,getPageType(),netLoadedListener);
			}else{
				dataLoadAsyncTask = new DataLoadAsyncTask<T>(mContext,requestParams,pojoObj,attrStrings,netLoadedListener);
			}
			dataLoadAsyncTask.execute();
	}
	private void loadDataFromNetOnDataLoadedSuccess(PullToRefreshListView pgListView, String noContentTip, final ISqliteBaseService<T> dao,
			Map<String, Object> requestParams, final Class<T> pojoObj,
			final String tableName, final String[] columns, final String[] conditionColumns,
			final String[] conditionColumnValues,final ISqliteLoadedListener<T> queryCityListener, ResultSetsUtils<T> result) {
		// 100 marks success; any other code only ends the load-more and refresh indicators, with
		// the error state on the inner list.
		if(result.getResult()==100){
			// The count is taken before the new result is applied, so the tip reflects the list as
			// it was.
			if(pgListView.getListView().getCount()==0){
				Toast.makeText(mContext, noContentTip, Toast.LENGTH_LONG).show();
			}
			int beginNum1 = Integer.parseInt(requestParams.get("beginNum").toString());
			if (result.getTotalCount() > 0) {
				//更新list中总条数
				requestParams.put("totalCount", result.getTotalCount());
			}else{
				// A result without a total keeps the one already stored, so requestParams must
				// hold totalCount at this point.
				result.setTotalCount(Integer.parseInt(requestParams.get("totalCount").toString()));
			}
			updateListView(pgListView, noContentTip, result,beginNum1 > 0);
			// The same append flag drives both the view and the cache: later pages are inserted, a
			// first page replaces the cached rows.
			updateSqlite(result, pojoObj, dao, tableName, columns, conditionColumns, conditionColumnValues,beginNum1 > 0);
		}else{
			pgListView.notifyDidMore();
			((UpAndDownRefreshListView)pgListView.getListView()).onRefreshCompleteError();
		}
		if (queryCityListener != null) {
			queryCityListener.dataLoaded(result);
		}
	}
	/**
	 * Renders a result into the list, swapping between a placeholder text view and the adapter
	 * rows.
	 */
	private void updateListView(PullToRefreshListView pgListView, String noContentTip,ResultSetsUtils result, boolean isAppend) {
		IPullToRefreshListAdapter<?> listBaseAdapter = getListBaseAdapter(pgListView);
		// A TextView in first position is the empty placeholder this method adds below; it is
		// removed before each render so at most one exists.
		View view = pgListView.getChildAt(0);
		if(view instanceof TextView){
			DebugLog.printError(TAG,"\u79fb\u9664\u6ca1\u6709\u5185\u5bb9\u7684textview\u3002\u3002\u3002\u3002");
			view.setVisibility(View.GONE);
			pgListView.removeViewAt(0);
		}
		// The placeholder appears only when both the adapter and the new result are empty; an
		// empty page appended to existing rows still takes the else branch.
		if (listBaseAdapter.getCount() == 0 && result.getResultSet().size() == 0) {
			DebugLog.printError(TAG,"\u6ca1\u6709\u5185\u5bb9....");
			TextView tv = new TextView(mContext);
			tv.setText(noContentTip);
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(16);
			tv.setVisibility(View.VISIBLE);
			tv.setPadding(20, 20, 20, 20);
			pgListView.addView(tv,0);
			pgListView.setHideHeader();
			pgListView.setHideFooter();
		}else{
			pgListView.setShowHeader();
			// Appending extends the adapter's rows for load-more; otherwise the first page
			// replaces them.
			if(isAppend){
				listBaseAdapter.addAllResultList(result.getResultSet());
			}else{
				listBaseAdapter.setResultList(result.getResultSet());
			}
			pgListView.getListView().setDivider(mContext.getResources().getDrawable(R.drawable.listfg));
			//获得所有总条数,如果总条数已经超过了请求的条数，则隐藏自动加载更多，否则显示自动加载更多功能.
			int totalCount = result.getTotalCount();
			listBaseAdapter.notifyDataSetChanged();
			dealHideFooter(pgListView, totalCount);
			// The refresh-complete state only ends a full reload, not an appended page.
			if(!isAppend){
				((UpAndDownRefreshListView)pgListView.getListView()).onRefreshComplete();
			}
			// After an append to a list over 20 rows, selects the row just before the new ones: 30
			// rows after adding 10 selects position 19.
			if(listBaseAdapter.getCount() > 20 && (listBaseAdapter.getCount() - result.getResultSet().size()-1>0)){
				try{
					pgListView.getListView().setSelection(listBaseAdapter.getCount() - result.getResultSet().size()-1);
				}catch (Exception e) {
				}
			}
		}

	}
	/**
	 * 加载数据
	 * @param requestParams			数据中需要的请求参数（如果参数为gson则在attrString中指定）
	 * @param pojoObj				实体Class对象
	 * @param attrStrings			指定String传输的字段列表
	 * @param tableName				表名称
	 * @param columns				表字段
	 * @param conditionColumns		条件列名
	 * @param conditionColumnValues	 条件列值
	 * @param dataLoadListener		加载数据之后处理的监听方法对象
	 */
	public void loadData(final Map<String, Object> requestParams, final Class<T> pojoObj, final String[] attrStrings, final String tableName, final String[] columns,
			final String[] conditionColumns, final String[] conditionColumnValues,
			final OnDataLoadedSuccessListener<T> dataLoadListener,boolean isOnlyNet) {
		boolean checkResult = loadDataParamsCheck(requestParams, pojoObj, tableName);
		if(!checkResult)
		{
			return;
		}
		final ISqliteBaseService<T> dao = new SqliteAbstractService<T>(mContext);
		if (isOnlyNet||dao.searchCount(tableName.trim(),conditionColumns, conditionColumnValues) == 0) {
			//只从网络加载或没数据时，从后台加载数据
			loadDateFromNet(requestParams, pojoObj,attrStrings, new OnDataLoadedSuccessListener<T>() {
				@Override
				public void onDataLoadedSuccess(ResultSetsUtils<T> result) {
					if (dataLoadListener != null) {
						dataLoadListener.onDataLoadedSuccess(result);
					}
					updateSqlite(result, pojoObj, dao, tableName, columns, conditionColumns, conditionColumnValues,false);
				}
			});
		} else { //如果有数据查看是否过期,如果过期则从网络加载数据，否则直接返回数据库中的数据即可
			// The unfiltered table count is used as the page size, so the filtered query below is
			// wide enough to return every matching row from offset 0.
			int totalCount = dao.searchCount(tableName, null, null);
			int beginNum = 0;
			List<T> list = dao.searchList(tableName,columns, conditionColumns, conditionColumnValues,beginNum,totalCount,pojoObj);
			ResultSetsUtils<T> result = new ResultSetsUtils<T>();
			result.setResultSet(list);
			result.setResult(100);
			// The listener receives the cached rows right away and, if the cache is expired, a
			// second time with the network rows.
			if (dataLoadListener != null) {
				dataLoadListener.onDataLoadedSuccess(result);
			}
			// Expiry is judged from the stored update time for the same condition columns and
			// values.
			if (isExpire(dao,tableName.trim(),conditionColumns, conditionColumnValues)) { //true 过期
				//后台加载数据
				loadDateFromNet(requestParams, pojoObj,attrStrings, new OnDataLoadedSuccessListener<T>() {
					public void onDataLoadedSuccess(ResultSetsUtils<T> result) {
						if (dataLoadListener != null) {
							dataLoadListener.onDataLoadedSuccess(result);
						}
						// A network reload always replaces the cached rows for this condition and
						// stamps a new update time.
						updateSqlite(result, pojoObj, dao, tableName, columns, conditionColumns, conditionColumnValues,false);
					}

				});
			}
		}

	}
	private OnPullDownListener getPullDownListener(
			final PullToRefreshListView pgListView,
			final String noContentTip,
			final Map<String, Object> requestParams,
			final Class<T> pojoObj,
			final String[] attrStrings,
			final String tableName,
			final String[] columns,
			final String[] conditionColumns,
			final String[] conditionColumnValues,
			final ISqliteLoadedListener<T> queryCityListener,
			final SqliteAbstractService<T> dao
			) {
		// The refresh and load-more paths both work by editing the shared requestParams before
		// reloading.
		OnPullDownListener pullDownListener = new OnPullDownListener() {
			//下拉刷新监听，重新获取加载数据
			@Override
			public void onRefresh() {
				// Resetting beginNum and totalCount makes the reload a first page, which the
				// shared handler treats as a replace rather than an append.
				requestParams.put("beginNum", 0);
				requestParams.put("totalCount", 0);
				loadDateFromNet(requestParams, pojoObj,attrStrings, new OnDataLoadedSuccessListener<T>() {
					@Override
					public void onDataLoadedSuccess(
							ResultSetsUtils<T> result) {
						loadDataFromNetOnDataLoadedSuccess(pgListView,noContentTip,dao,requestParams,pojoObj,tableName,columns,
								conditionColumns,conditionColumnValues,queryCityListener,result);	
					}
				});
			}
			 //上拉加载更多
			public void onMore() {
				// An expired cache turns load-more into a full refresh, so stale pages are never
				// appended to.
				if(isExpire(dao,tableName.trim(),conditionColumns, conditionColumnValues)){
					pgListView.showListViewRefreshing();
					this.onRefresh();
				}else{
					//更新起始条数后加载下一页
					int beginNum = Integer.parseInt(requestParams.get("beginNum").toString());
					int step = Integer.parseInt(requestParams.get("step").toString());
					// Advances to the next page, for example beginNum 0 with step 10 becomes 10;
					// re-entering with a non-zero beginNum always fetches from the network and
					// appends.
					requestParams.put("beginNum", beginNum + step);
					loadNormalAndShowListView(pgListView,noContentTip,requestParams, pojoObj,attrStrings,tableName,columns,
							conditionColumns, conditionColumnValues, queryCityListener);
				}
			}
		};
		return pullDownListener;
	}
	private IPullToRefreshListAdapter<?> getListBaseAdapter(PullToRefreshListView pgListView) {
		IPullToRefreshListAdapter<?> listBaseAdapter;
		// With header or footer views the list's adapter is a wrapper, so the app adapter is
		// unwrapped from it.
		WrapperListAdapter wrapperListAdapter = (WrapperListAdapter)pgListView.getListView().getAdapter();
		if (wrapperListAdapter == null) {
			listBaseAdapter = (IPullToRefreshListAdapter<?>) pgListView
					.getListView().getAdapter();
		} else {
			listBaseAdapter = (IPullToRefreshListAdapter<?>) wrapperListAdapter.getWrappedAdapter();
		}
		return listBaseAdapter;
	}

	/**
	 * Returns true when every row up to totalCount is loaded: 20 loaded of 20 disables auto fetch
	 * and hides the footer, 20 of 35 enables it and shows the footer.
	 */
	public boolean dealHideFooter(PullToRefreshListView pgListView, int totalCount) {
		boolean result = false;
		pgListView.notifyDidMore();
		// 设置listView的适配器，是在 WrapperListAdapter中
		WrapperListAdapter wrap = (WrapperListAdapter) pgListView.getListView().getAdapter();
		BaseAdapter adp = (BaseAdapter) wrap.getWrappedAdapter();
		int adpcount = adp.getCount();
		if(adpcount>=totalCount) {
			pgListView.enableAutoFetchMore(false, adpcount);
			pgListView.setHideFooter();
			result = true;
		} else {
			pgListView.enableAutoFetchMore(true, adpcount);
			pgListView.setShowFooter();
		}
		return result;
	}

	/**
	 * 加载数据的时候需要的参数校验,如果为false。不往下执行
	 * @param requestParams		请求参数
	 * @param pojoObj			实体Class对象
	 * @param tableName			表名称
	 * @return					true/false ,可以继续往下执行，还是不用往下执行
	 */
	private boolean loadDataParamsCheck(Map<String, Object> requestParams, Class<?> pojoObj, String tableName) {
		// Stays false unless requestParams, pojoObj and a non-empty tableName are all present; the
		// first missing one is logged.
		boolean result = false;
		if(requestParams==null){
			DebugLog.printError(TAG, "requestParams\u4e3a\u7a7a");
		}else if(pojoObj==null){
			DebugLog.printError(TAG, "pojoObj\u4e3a\u7a7a");
		}else if(tableName==null||"".equals(tableName)){
			DebugLog.printError(TAG, "tableName\u4e3a\u7a7a");
		}else{
			result = true;
		}
		return result;
	}
	
	/**
	 * 进行空值参数校验
	 */
	private boolean loadNormalParamsCheck(PullToRefreshListView pgListView,Map<String, Object> requestParams, Class<?> pojoObj, String tableName) {
		// Same check as loadDataParamsCheck with the list view tested first.
		boolean result = false;
		if(pgListView==null){
			DebugLog.printError(TAG, "\u53c2\u6570\u4e0d\u5408\u6cd5!");
		}else if(requestParams==null){
			DebugLog.printError(TAG, "requestParams\u4e3a\u7a7a");
		}else if(pojoObj==null){
			DebugLog.printError(TAG, "pojoObj\u4e3a\u7a7a");
		}else if(tableName==null||"".equals(tableName)){
			DebugLog.printError(TAG, "tableName\u4e3a\u7a7a");
		}else{
			result = true;
		}
		return result;
	}
	/**
	 * 将yyyy-MM-dd HH:mm:ss格式的字符串转换为 Date对象
	 * @param UpdateDateTime	对应的日期字符串
	 * @return 对应的Date对象
	 */
	private Date getDate(String UpdateDateTime) {
		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Starts as the current time, so an unparseable string yields now rather than null.
		Date getDate = new Date();
		try {
			getDate = sdf.parse(UpdateDateTime);
		} catch (ParseException e) {

			e.printStackTrace();
		}
		return getDate;
	}
	/**
	 * 判断时间是否过期,超过mExpireSpan即过期.
	 * @param updateTime	时间
	 */
	public boolean isExpire(String updateTime) {
		// Starts true, so a time that fails to parse counts as expired and leads to a reload.
		boolean result = true;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date dbDate = sdf.parse(updateTime);
			Date date = new Date();
			long milliseconds = date.getTime();
			// Expired when the age exceeds mExpireSpan: an update four hours old is 14,400,000 ms
			// against 10,800,000, so true, and the log shows -3600 seconds left.
			if (milliseconds - dbDate.getTime() > mExpireSpan) {
				DebugLog.printInfor(TAG, "\u6570\u636e\u8fc7\u671f\uff1a"+(mExpireSpan- (milliseconds - dbDate.getTime()))/1000);
				result = true;
			} else {
				DebugLog.printInfor(TAG, "\u6570\u636e\u672a\u8fc7\u671f:"+((mExpireSpan- (milliseconds - dbDate.getTime()))/1000));
				result = false;
			}

		} catch (ParseException e) { //存在异常.
			DebugLog.printError(TAG, "Method isExpire ---- ParseException"+ e.getMessage());
		}
		return result;
	}
	/**
	 * 判断指定表的时间是否过期
	 * @param tableName	表名称
	 */
	public boolean isExpire(ISqliteBaseService<T> dao,String tableName,String[] columns,String[] columnValues) {
		// Starts true so an unparseable stored time counts as expired; the comparison matches the
		// string overload but reads the time from the dao.
		boolean result = true;
		String updateTime = dao.searchUpdateTimeByTableName(tableName.trim(),columns,columnValues);
		//判断是否需要更新
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date dbDate = sdf.parse(updateTime);
			Date date = new Date();
			long milliseconds = date.getTime();
			if (milliseconds - dbDate.getTime() > mExpireSpan) {
				DebugLog.printInfor(TAG, "\u6570\u636e\u8fc7\u671f\uff1a"+(mExpireSpan- (milliseconds - dbDate.getTime()))/1000);
				result = true;
			} else {
				DebugLog.printInfor(TAG, "\u6570\u636e\u672a\u8fc7\u671f:"+((mExpireSpan- (milliseconds - dbDate.getTime()))/1000));
				result = false;
			}
		} catch (ParseException e) { //存在异常.
			DebugLog.printError(TAG, "Method isExpire ---- ParseException"+ e.getMessage());
		}
		return result;
	}
	/**
	 * 进行数据库更新
	 * @param result		加载得到的结果集
	 * @param pojoObj		对象类
	 * @param mDao			数据库操作对象
	 * @param tableName		表名称
	 * @param columns		表字段名称
	 * @param conditionColumns	条件字段名称
	 * @param conditionColumnValues	条件字段的值
	 * @param isAppend		是否为追加数据
	 */
	public void updateSqlite(ResultSetsUtils<T> result,final Class<T> pojoObj,final ISqliteBaseService<T> mDao,final String tableName,
			final String[] columns,final String[] conditionColumns, final String[] conditionColumnValues,final boolean isAppend) {
		final List<T> list = result.getResultSet();
		// An empty result writes nothing and leaves the stored update time untouched, so the
		// cache's expiry is unchanged.
		if (list.size() != 0) {
			CommonSQLiteOpenHelper
				.addRunnableToupdateSqliteByThread(new Runnable() {
					public void run() {
						try {
							// Appended pages keep the first page's update time, so expiry is
							// always measured from the last full reload.
							if(isAppend){
								DebugLog.printInfor(TAG, "SQLite\u8ffd\u52a0\u65b0\u6570\u636e,\u4e0d\u4fee\u6539\u66f4\u65b0\u65f6\u95f4");
								mDao.insertList(tableName, columns, pojoObj, list);
							}else{
								DebugLog.printInfor(TAG, "SQLite\u5220\u9664\u539f\u6570\u636e\uff0c\u63d2\u5165\u53d6\u5f97\u7684\u65b0\u6570\u636e");
								// Deleting before inserting replaces only the rows that match the
								// condition, then the update time and total are recorded for the
								// next expiry and paging checks.
								mDao.deleteTableData(tableName, conditionColumns, conditionColumnValues);
								mDao.insertList(tableName, columns, pojoObj, list);
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								String curDateTime=sdf.format(new Date());
								mDao.updateTimeTable(tableName, conditionColumns, conditionColumnValues, curDateTime, result.getTotalCount());									
							}
						}catch (Exception e) {
						}
					}
				});
		}
	}
	
	/**
	 * 从数据库中获取指定省下面城市的集合
	 * @param tableName		表名
	 * @param columns		表字段
	 * @param conditionColumns	条件字段
	 * @param conditionColumnValues	条件值
	 * @param beginIndex	数据开始条数
	 * @param step 获取几条
	 * @param pojoObj		实体Class对象
	 */
	public List<T> getCitiesByProvince(String tableName,String[] columns,String[] conditionColumns,String[] conditionColumnValues,int beginIndex,int step,Class<T> pojoObj) {
		// An empty list is returned when the query throws, so callers never receive null from
		// here.
		List<T> list = new ArrayList<T>();
		try {
			SqliteAbstractService<T> dao = new SqliteAbstractService<T>(mContext);
			list = dao.searchList(tableName, columns, conditionColumns, conditionColumnValues, beginIndex, step, pojoObj);
		} catch (Exception e) {
			DebugLog.printError(TAG, "\u67e5\u8be2\u57ce\u5e02\u5217\u8868\u5931\u8d25 ");
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Called after each list render from either source, with the same result that was shown.
	 */
	public interface ISqliteLoadedListener<T> {
		void dataLoaded(ResultSetsUtils<T> result);
	}
	
	/**
	 * 获取数据过期的时间间隔（毫秒）
	 * 默认是3个小时
	 */
	public int getmExpireSpan() {
		return mExpireSpan;
	}
	/**
	 * 指定超时的时间间隔
	 * @param mExpireSpan	the time span to set
	 */
	public void setmExpireSpan(int mExpireSpan) {
		// The new span applies to both isExpire overloads from the next check onward.
		this.mExpireSpan = mExpireSpan;
	}
	/**
	 * Get the pageType
	 */
	public String getPageType() {
		return pageType;
	}
	/**
	 * 设置页面类型
	 * @param pageType
	 */
	public void setPageType(String pageType) {
		// Set internally to a fixed label on the network path of loadNormalAndShowListView, which
		// then applies to every later network load.
		this.pageType = pageType;
	}
}
