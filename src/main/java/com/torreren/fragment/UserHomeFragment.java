/*
 * Shows the signed-in customer's personal centre. It sets up the shared header, fetches the
 * profile from the server to fill in the name, grade, score and counters, and builds the
 * customer's recent activity from local preferences. That activity is grouped into today, the
 * previous day and older lists. Each list is sized to fit its items, and tapping an item opens the
 * matching detail screen. On first creation it also fills the local province and city tables when
 * they are empty, and it asks for confirmation before the back key exits the app.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torreren.adapter.DynamicAdapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.netutils.DataLoadAsyncTask.OnDataLoadedSuccessListener;
import com.torreren.netutils.SqliteBufferUtil;
import com.torreren.pojos.Customer;
import com.torreren.pojos.Dynamic;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.sqlite.service.ISqliteBaseService;
import com.torreren.sqlite.service.SqliteAbstractService;
import com.torreren.utils.ApplicationHelper;
import com.torreren.utils.Constants;
import com.torreren.utils.DebugLog;
import com.torreren.utils.ToaskShow;
import com.sdwlt.torreren.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * <p>Description: 用户中心<p>
 */
public class UserHomeFragment extends BaseFragment {
	
	/**
	 * Host activity, cast in onAttach; every header, loading-dialog and navigation call in this
	 * class goes through it.
	 */
	private BaseActivity mActivity;
	/**
	 * Inflated layout, kept across onCreateView calls so the view tree and its data are built only
	 * once per fragment instance.
	 */
	private ViewGroup root;
	/**
	 * Last instance that created its view, exposed through getInStance; it is null until the first
	 * onCreateView.
	 */
	private static UserHomeFragment inStance;
	/**
	 * All of the current customer's activity items, sorted newest first; it is rebuilt from
	 * scratch on every getDynamic call.
	 */
	private List<Dynamic> dynaminList;
	/**
	 * Created in onCreateView and used only by getProvinces and getCities to load the location
	 * tables.
	 */
	private SqliteBufferUtil<Customer> sqliteUtil;
	/**
	 * The three activity lists (today, previous day, older) and their adapters; each adapter is
	 * replaced whenever its list has items.
	 */
	private ListView mListView_today;
	private ListView mListView_preday;
	private ListView mListView_before;
	private DynamicAdapter adapter_today;
	private DynamicAdapter adapter_preday;
	private DynamicAdapter adapter_before;
	
	@Override
	public void onAttach(Activity activity) {
		// Throws ClassCastException if the host is not a BaseActivity, because every later call
		// needs its methods.
		this.mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The first call inflates and loads the view; later calls reuse the cached root and detach
		// it from its old parent, since a view can have only one parent.
		if (root == null) {
			// The loading dialog opened here is closed by loadNormalData, either in its callback
			// or in its catch block.
			mActivity.showLoadingDialog(true);
			root = (ViewGroup)inflater.inflate(R.layout.grgl_home, container, false);
			sqliteUtil = new SqliteBufferUtil<Customer>(mActivity);
			initUI();
			// Runs here on creation and again from onResume, so the delayed reload is posted each
			// time.
			resumeUI();
			// The location tables are filled only on first creation, and only when they are empty.
			getProvinces();//保存省份列表
			getCities();//保存城市列表
		} else {
			((ViewGroup) root.getParent()).removeAllViews();
		}
		inStance = this;
		return root;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Re-applies the header and rereads the profile, reservation count and activity every time
		// the fragment resumes.
		resumeUI();
	}
	
	/**
     * 初始化界面
     */
    private void resumeUI(){
    	// The header widgets are shared by the host's fragments, so this screen resets them each
    	// time it becomes visible.
    	mActivity.setHideLogo(true);
    	mActivity.showHeader(true);
    	mActivity.getTitleWidget().setText("个人中心");
    	mActivity.getHeadRightText().setVisibility(View.GONE);
    	mActivity.getTittleRight().setVisibility(View.GONE);
    	mActivity.setHideBackButton(true);
    	mActivity.showMenu(true);
    	
    	 //加载动态界面
        new Handler().postDelayed(new Runnable() {
            public void run() {
            	loadNormalData();
        		setCount();
        		getDynamic();
            }
        }, 200);
    }
    
	/**
	 * 初始化控件
	 */
	private void initUI(){
		// All three lists get separate instances of the same listener, which reads the clicked
		// item from whichever list was tapped.
		mListView_today = (ListView) root.findViewById(R.id.grgl_pullListView_today);
		mListView_preday = (ListView) root.findViewById(R.id.grgl_pullListView_pre);
		mListView_before = (ListView) root.findViewById(R.id.grgl_pullListView_before);
		mListView_today.setOnItemClickListener(new DynamicListOnclic());
		mListView_preday.setOnItemClickListener(new DynamicListOnclic());
		mListView_before.setOnItemClickListener(new DynamicListOnclic());
	}
	
	/**
	 * 设置预约数量
	 */
	private void setCount(){
		// Counts the reservations in the "wltOrderInfos" preferences that belong to the current
		// customer.
		SharedPreferences orderPreferences = mActivity
				.getSharedPreferences("wltOrderInfos", Context.MODE_PRIVATE);
		HashMap<String, String> orderMap = (HashMap<String, String>) orderPreferences
				.getAll();
		int orderCount = 0;
		Iterator<Entry<String, String>> it = orderMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> item = it.next();
			String key = item.getKey().toString();
			String value = item.getValue().toString();
			if (key != null && key.length() > 0 && value != null
					&& value.length() > 0) {
				// The value is underscore-separated, and field index 6 holds the customer id. For
				// example, "a_b_c_d_e_f_42" splits into seven parts and yields "42".
				String customerId = value.split("_")[6].toString();
				if(ApplicationHelper.getApplicationHelper().getCustomerId().equals(customerId)){
					orderCount++;
				}
			}
		}
		((TextView)root.findViewById(R.id.userHome_orderCount)).setText(new StringBuilder().append(orderCount).toString());
		//添加点击事件，返回顶部
		root.findViewById(R.id.grgl_toTop_button).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Scrolls the outer scroll view back to its top.
				root.findViewById(R.id.grgl_scrollView).scrollTo(0, 0);
			}
			
		});
	}
	
	/**
	 * 加载普通用户中心数据
	 */
	private void loadNormalData(){
		try {
			// "cls" selects the server-side query, and attrStrings lists the Customer fields to
			// read from the response.
			Map<String,Object> param = new HashMap<String, Object>();
			param.put("cls", "Customer_view");
			String[] attrStrings = new String[] {"activeWay","customerName", "sex", "score", "image","gradeName","email","collectNum","bookMarkNum","giftNum"};
			DataLoadAsyncTask<Customer> task = new DataLoadAsyncTask<Customer>(mActivity, param, Customer.class, attrStrings, new OnDataLoadedSuccessListener<Customer>() {
				@Override
				public void onDataLoadedSuccess(ResultSetsUtils<Customer> result) {
					// Only result code 100 with at least one row counts as success; any other code
					// or an empty set shows a toast and closes the dialog.
					if (result.getResult() == 100 && result.getResultSet() != null && result.getResultSet().size() > 0) {
						// The entry tiles become clickable only after a successful profile load.
						bindListener();
						Customer customer = result.getResultSet().get(0);
						// Shows the customer name when the activation way is null or "1", or when
						// a non-empty name exists. Otherwise it shows the email for way "2" and
						// leaves the label unchanged for any other way.
						if(customer.getActiveWay() == null || customer.getActiveWay().equals("1") || (customer.getCustomerName() != null && customer.getCustomerName().length() > 0)){
							((TextView)root.findViewById(R.id.grgl_personName)).setText(customer.getCustomerName());
							}else{
								if(customer.getActiveWay().equals("2")){//邮箱激活
									((TextView)root.findViewById(R.id.grgl_personName)).setText(customer.getEmail());
								}
						}
						((TextView)root.findViewById(R.id.grgl_gradeName)).setText(customer.getGradeName());
				        ((TextView)root.findViewById(R.id.grgl_totalScore)).setText(customer.getScore() + "");
				        // Only sex "1" gets the male icon; any other value, including null, gets
				        // the female icon.
				        if("1".equals(customer.getSex())){
				        	((ImageView)root.findViewById(R.id.grgl_portraits)).setImageResource(R.drawable.iconman);
				        }else{
				        	((ImageView)root.findViewById(R.id.grgl_portraits)).setImageResource(R.drawable.iconwonman);
				        }
				        //设置我收藏的、书签、礼券数量
				        ((TextView)root.findViewById(R.id.userHome_colleCount)).setText(new StringBuilder().append(customer.getCollectNum()).toString());
				        ((TextView)root.findViewById(R.id.userHome_shuqianCount)).setText(new StringBuilder().append(customer.getBookMarkNum()).toString());
				        ((TextView)root.findViewById(R.id.userHome_giftCount)).setText(new StringBuilder().append(customer.getGiftNum()).toString());
				        
				        // The grade image is fetched from a fixed image host with the customer's
				        // image path appended.
				        String url = "http://images.media.example/" + customer.getImage();
				        ApplicationHelper.imageLoader.displayImage(url, ((ImageView) root.findViewById(R.id.grgl_gradeImg)),
								Constants.DiOptionsTypeOne, Constants.animateFirstListener);
				        mActivity.showLoadingDialog(false);
			         }else{
			        	 ToaskShow.showToast(mActivity, "请求数据异常，请稍后重试", 0);
			        	 mActivity.showLoadingDialog(false);
			         }
				}
			});
			// Runs asynchronously, so the callback above fills the view some time after this
			// method returns.
			task.execute();
		} catch (Exception e) {
			// This only covers errors thrown while building or starting the task; failures
			// reported by the server go through the callback.
			DebugLog.printError(TAG, "请求个人资料异常");
			mActivity.showLoadingDialog(false);
		}
	}
	
	/**
	 * 获取我的动态
	 */
	private void getDynamic(){
		try {
			// Each activity entry has a key "actionType_programId". Its value has eight
			// underscore-separated fields: type, name, channel name, day, image, customer id,
			// channel id and order time.
			dynaminList = new ArrayList<Dynamic>();
			SharedPreferences orderPreferences = mActivity
					.getSharedPreferences("wltDynamic", Context.MODE_PRIVATE);
			Dynamic item;
			int count = 0;
			HashMap<String, String> orderMap = (HashMap<String, String>) orderPreferences
					.getAll();
			Iterator<Entry<String, String>> it = orderMap.entrySet().iterator();
			while (it.hasNext()) {
				item = new Dynamic();
				Map.Entry<String, String> item1 = it.next();
				String key = item1.getKey().toString();
				String value = item1.getValue().toString();
				if (key != null && key.length() > 0 && value != null
						&& value.length() > 0) {
					String actionType = key.split("_")[0].toString();
					String programId = key.split("_")[1].toString();
					String programType = value.split("_")[0].toString();
					String programName = value.split("_")[1].toString();
					String channelName = value.split("_")[2].toString();
					String time = value.split("_")[3].toString();
					String imgUrl = value.split("_")[4].toString();
					String customerId = value.split("_")[5].toString();
					String channelId = value.split("_")[6].toString();
					String orderTime = value.split("_")[7].toString();
					// Entries belonging to other customers stored on the same device are ignored.
					if(ApplicationHelper.getApplicationHelper().getCustomerId().equals(customerId)){
						count++;
						// The loop stops at the 101st matching entry, so at most 100 items are
						// kept. HashMap iteration order is unspecified, so the items kept are not
						// necessarily the newest.
						if(count > 100)
							break;
						// Maps the stored action to its display label; an unknown action leaves
						// the label unset. A visit to audio, music or live audio reads as
						// listening rather than watching.
						if ("collect".equals(actionType)) {
							item.setActionType("收藏");
						} else if ("order".equals(actionType)) {
							item.setActionType("预约");
						} else if ("share".equals(actionType)) {
							item.setActionType("分享");
						} else if ("read".equals(actionType)) {
							item.setActionType("阅读");
						} else if ("visit".equals(actionType)) {
							item.setActionType("观看");
							if(programType.equals("audio") || programType.equals("music") || programType.equals("liveAudio")){
								item.setActionType("收听");
							}
						}
						item.setProgramId(programId);
						item.setProgramType(programType);
						item.setProgramName(programName);
						item.setChannelName(channelName);
						item.setImgUrl(imgUrl);
						item.setTime(time);
						item.setChannelId(channelId);
						// If any entry has too few fields or a non-numeric order time, the catch
						// block takes over, and none of the lists on screen are updated.
						item.setOrderTime(Long.parseLong(orderTime));
						dynaminList.add(item);
					}
				}
			}
			TimeComparator timeComparator = new TimeComparator();
			// TimeComparator sorts by order time with the largest first, so each bucket below also
			// lists its newest items first.
			Collections.sort(dynaminList, timeComparator);
			// With no items, the history block is hidden and the empty-state image is shown
			// instead.
			if(dynaminList.size() == 0){
				root.findViewById(R.id.grgl_my_history).setVisibility(View.GONE);
				root.findViewById(R.id.grgl_noDynamic_img).setVisibility(View.VISIBLE);
			}else{
				root.findViewById(R.id.grgl_my_history).setVisibility(View.VISIBLE);
				root.findViewById(R.id.grgl_noDynamic_img).setVisibility(View.GONE);
				Calendar cal = Calendar.getInstance();
				int year = cal.get(cal.YEAR);
				int mounth = cal.get(cal.MONTH);
				mounth = mounth + 1;
				int day = cal.get(cal.DAY_OF_MONTH);
				// Builds "year-month-day" without zero padding, adding 1 because Calendar months
				// start at 0. Stored days match only when they use the same unpadded form.
				String toDay = new StringBuilder().append(year).append("-").append(mounth).append("-").append(day).toString();
				// 前一天按日历计算，跨月、跨年时也正确
				Calendar preCal = Calendar.getInstance();
				// Subtracting through Calendar rolls the month and year over correctly, unlike
				// subtracting 1 from the day number.
				preCal.add(Calendar.DAY_OF_MONTH, -1);
				String beforeDay = new StringBuilder().append(preCal.get(Calendar.YEAR)).append("-").append(preCal.get(Calendar.MONTH) + 1).append("-").append(preCal.get(Calendar.DAY_OF_MONTH)).toString();
				List<Dynamic> todayDynamicList = new ArrayList<Dynamic>();
				List<Dynamic> predayDynamicList = new ArrayList<Dynamic>();
				List<Dynamic> beforeDynamicList = new ArrayList<Dynamic>();
				int todayBookNum = 0;
				int predayBookNum = 0;
				int beforeBookNum = 0;
				// Each item whose stored day is neither today nor the previous day goes to the
				// older bucket. Book items are counted separately because their rows are taller.
				for (int i = 0; i < dynaminList.size(); i++) {
					Dynamic item1 = dynaminList.get(i);
					if(toDay.equals(item1.getTime())){
						if(item1.getProgramType().equals("book")){
							todayBookNum = todayBookNum + 1;
						}
						todayDynamicList.add(item1);
					}else if(beforeDay.equals(item1.getTime())){
						if(item1.getProgramType().equals("book")){
							predayBookNum = predayBookNum + 1;
						}
						predayDynamicList.add(item1);
					}else{
						if(item1.getProgramType().equals("book")){
							beforeBookNum = beforeBookNum + 1;
						}
						beforeDynamicList.add(item1);
					}
				}
				if (todayDynamicList.size() > 0) {
					((RelativeLayout)root.findViewById(R.id.dynamic_top_today)).setVisibility(View.VISIBLE);
					mListView_today.setVisibility(View.VISIBLE);
					final float scale = mActivity.getResources().getDisplayMetrics().density;
					LayoutParams params = mListView_today.getLayoutParams();
					// Each list is given its full height so that it shows every row inside the
					// outer scroll view. Rows are 116 dp and book rows 169 dp. For example, 3
					// items including 1 book at density 2.0 give 2*116*2 + 1*169*2 = 802 px.
					params.height = (int)((todayDynamicList.size() - todayBookNum) * 116 * scale + todayBookNum * 169 * scale);
					mListView_today.setLayoutParams(params);
					adapter_today = new DynamicAdapter(mActivity);
					adapter_today.setResultList(todayDynamicList);
					mListView_today.setAdapter(adapter_today);
					adapter_today.notifyDataSetChanged();
				}else{
					((RelativeLayout)root.findViewById(R.id.dynamic_top_today)).setVisibility(View.GONE);
					mListView_today.setVisibility(View.GONE);
				}
				if (predayDynamicList.size() > 0) {
					((RelativeLayout)root.findViewById(R.id.dynamic_top_preday)).setVisibility(View.VISIBLE);
					mListView_preday.setVisibility(View.VISIBLE);
					final float scale = mActivity.getResources().getDisplayMetrics().density;
					LayoutParams params = mListView_preday.getLayoutParams();
					params.height = (int)((predayDynamicList.size() - predayBookNum) * 116 * scale + predayBookNum * 169 * scale);
					mListView_preday.setLayoutParams(params);
					adapter_preday = new DynamicAdapter(mActivity);
					adapter_preday.setResultList(predayDynamicList);
					mListView_preday.setAdapter(adapter_preday);
					adapter_preday.notifyDataSetChanged();
				}else{
					((RelativeLayout)root.findViewById(R.id.dynamic_top_preday)).setVisibility(View.GONE);
					mListView_preday.setVisibility(View.GONE);
				}
				if (beforeDynamicList.size() > 0) {
					((RelativeLayout)root.findViewById(R.id.dynamic_top_before)).setVisibility(View.VISIBLE);
					mListView_before.setVisibility(View.VISIBLE);
					final float scale = mActivity.getResources().getDisplayMetrics().density;
					LayoutParams params = mListView_before.getLayoutParams();
					params.height = (int)((beforeDynamicList.size() - beforeBookNum) * 116 * scale + beforeBookNum * 169 * scale);
					mListView_before.setLayoutParams(params);
					adapter_before = new DynamicAdapter(mActivity);
					adapter_before.setResultList(beforeDynamicList);
					mListView_before.setAdapter(adapter_before);
					adapter_before.notifyDataSetChanged();
				}else{
					((RelativeLayout)root.findViewById(R.id.dynamic_top_before)).setVisibility(View.GONE);
					mListView_before.setVisibility(View.GONE);
				}
				//判断是否添加返回顶部按钮
	            if(dynaminList.size() > 5){
	            	root.findViewById(R.id.grgl_toTop_button).setVisibility(View.VISIBLE);
	            }
			}
		} catch (Exception e) {
			// The error is printed and logged; the lists keep whatever they showed before.
			e.printStackTrace();
			DebugLog.printError(TAG, "获取我的动态异常");
		}
	}

	/**
	 * 绑定控件
	 */
	private void bindListener() {
		// Each of the five tiles pushes a new instance of its target fragment through the host
		// activity.
		root.findViewById(R.id.grgl_userKeep).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.loadFragment(new NetCollectionFragment(), true);
			}
		});
		root.findViewById(R.id.grgl_userOrder).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActivity.loadFragment(new MyOrderFragment(), true);
			}
		});
		root.findViewById(R.id.grgl_userMark).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActivity.loadFragment(new BookMarkFragment(), true);
			}
		});
		root.findViewById(R.id.grgl_userGift).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActivity.loadFragment(new MyGiftFragment(), true);
			}
		});
		root.findViewById(R.id.grgl_settings).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActivity.loadFragment(new PersonSettingFragment(), true);
			}
		});
	}

	
	/**
	 * 页面按钮监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyDown = false;

		// Only the back key is handled; it opens an exit confirmation, and every other key returns
		// false.
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			new AlertDialog.Builder(mActivity).setTitle("提示")
			.setMessage((String)getResources().getText(R.string.exit_tip))
			.setPositiveButton("确认退出", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					 dialog.dismiss(); 
					 // Ends the process after closing the dialog.
					 System.exit(0);
					 android.os.Process.killProcess(android.os.Process.myPid()); 
					 mActivity.finish();
				}
			}).setNegativeButton("继续观看", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					 dialog.dismiss(); 
				}
			}).show(); 
			// Returning true tells the caller that the back key was consumed, so the default back
			// handling does not run.
			isKeyDown = true; 
		} 
		return isKeyDown;
	}
	
	/**
	 * 获取省份列表
	 */
	private void getProvinces(){
		try{
			// The local table count decides whether the server request is needed at all.
			ISqliteBaseService<Customer> dao = new SqliteAbstractService<Customer>(mActivity);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "Customer_getProvince");
			String[] attrStrings = new String[] {"provinceId", "name"};
			Log.e(TAG, "count : " + (dao.searchCount("provinceTable".trim(), null, null) == 0));
			// Requests provinces only when the local table has no rows. This check repeats the
			// count already logged on the line above.
			if(dao.searchCount("provinceTable".trim(), null, null) == 0){
				// Passes the table name and its columns to loadData; the completion callback is
				// empty, so this fragment does nothing when the load finishes.
				sqliteUtil.loadData(map, Customer.class, attrStrings, "provinceTable", attrStrings, null, null, new OnDataLoadedSuccessListener<Customer>() {
					@Override
					public void onDataLoadedSuccess(ResultSetsUtils<Customer> result) {
						
					}
				}, false);
			}
		}catch(Exception e){
			DebugLog.printError(TAG, "请求省份列表失败");
		}
	}
	
	/**
	 * 获取城市列表
	 */
	private void getCities(){
		try{
			ISqliteBaseService<Customer> dao = new SqliteAbstractService<Customer>(mActivity);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "Customer_getCity");
			String[] attrStrings = new String[] {"provinceId", "cityName", "cityId"};
			// Follows the same pattern as getProvinces, for the city table and its three columns.
			if(dao.searchCount("cityTable".trim(), null, null) == 0){
				sqliteUtil.loadData(map, Customer.class, attrStrings, "cityTable", attrStrings, null, null, new OnDataLoadedSuccessListener<Customer>() {
					@Override
					public void onDataLoadedSuccess(ResultSetsUtils<Customer> result) {
						
					}
				}, false);
			}
		}catch(Exception e){
			DebugLog.printError(TAG, "请求省份列表失败");
		}
	}
	
	/**
	 * Orders items by order time, largest first. It never returns 0, so items with equal times are
	 * put in some order rather than treated as equal.
	 */
	private class TimeComparator implements Comparator<Dynamic> {
		public int compare(Dynamic obj0, Dynamic obj1) {
			// For example, times 5000 and 3000 return -1, which places the 5000 item first.
			if (obj0.getOrderTime() > obj1.getOrderTime()) {
				return -1;
			}
			// 如果第二个参数会在第一个参数之前, 返回一个正值.
			return 1;
		}
	}
	
	/**
	 * 动态列表点击监听
	 */
	private class DynamicListOnclic implements OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// The listener works the same for all three lists because it reads the item from the
			// tapped parent's adapter.
			Dynamic item = (Dynamic) parent.getItemAtPosition(position);
			// Chooses the detail screen from the program type. Live video and live audio pass the
			// channel id; the other types pass the program id, each under the key its target
			// expects. Unknown types do nothing.
			if("liveVideo".equals(item.getProgramType())){ // 在线视频
				LiveTVDetailFragment detailsFragment = new LiveTVDetailFragment();
				Bundle bundle = new Bundle();
				bundle.putString(LiveTVDetailFragment.KEY_LIVE_VIDEO_ID,
						new StringBuilder().append(item.getChannelId()).toString());
				detailsFragment.setArguments(bundle);
				mActivity.loadFragment(detailsFragment, true);	
			}else if("video".equals(item.getProgramType())){ // 点播视频
				TvDemandDetailsFragment detailsFragment = new TvDemandDetailsFragment();
				Bundle bundle = new Bundle();
				bundle.putString("tvDemand_videoId", new StringBuilder().append(item.getProgramId()).toString());
		    	detailsFragment.setArguments(bundle);
		    	mActivity.loadFragment(detailsFragment, true); // 切换页面
			}else if("liveAudio".equals(item.getProgramType())){ // 在线音频
				Bundle bundle = new Bundle();
				bundle.putString("liveAudio", new StringBuilder().append(item.getChannelId()).toString());
				LiveAudioDetailFragment audioDetailFragment = new LiveAudioDetailFragment();
				audioDetailFragment.setArguments(bundle);
				mActivity.loadFragment(audioDetailFragment, true);
			}else if("audio".equals(item.getProgramType())){ // 点播音频
				Bundle bundle = new Bundle();
				bundle.putString("programId", item.getProgramId());
				AudioDetailFragment audioDetailFragment = new AudioDetailFragment();
				audioDetailFragment.setArguments(bundle);
				mActivity.loadFragment(audioDetailFragment, true);
			}else if("netVideo".equals(item.getProgramType())){ // 网络视频
				Bundle bundle = new Bundle();
				bundle.putString("videoId", item.getProgramId());
				NetVideoDetailFragment netVideoDetailFragment = new NetVideoDetailFragment();
				netVideoDetailFragment.setArguments(bundle);
				mActivity.loadFragment(netVideoDetailFragment, true);
			}else if("music".equals(item.getProgramType())){ // 音乐
				Bundle bundle = new Bundle();
				bundle.putString("audioId", item.getProgramId());
				MusicDetailFragment audioDetailFragment = new MusicDetailFragment();
				audioDetailFragment.setArguments(bundle);
				audioDetailFragment.setArguments(bundle);
				mActivity.loadFragment(audioDetailFragment, true);
			}else if("book".equals(item.getProgramType())){ // 阅读
				Bundle bundle = new Bundle();
				bundle.putString("bookId", item.getProgramId());
				BookContentFragment contentFragment = new BookContentFragment();
				contentFragment.setArguments(bundle);
				mActivity.loadFragment(contentFragment, true);
			}else if("microblog".equals(item.getProgramType())){ // 微博
				Bundle bundle = new Bundle();
				bundle.putString("microblogId", item.getProgramId());
				MicroblogDetailsFragment contentFragment = new MicroblogDetailsFragment();
				contentFragment.setArguments(bundle);
				mActivity.loadFragment(contentFragment, true);
			}
		}
	}

	/**
	 * Returns the instance most recently set in onCreateView, or whatever setInStance last stored.
	 */
	public static UserHomeFragment getInStance() {
		return inStance;
	}

	public static void setInStance(UserHomeFragment inStance) {
		UserHomeFragment.inStance = inStance;
	}

}
