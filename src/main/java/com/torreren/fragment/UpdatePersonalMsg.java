/*
 * Shows and edits the signed-in customer's profile: name, birth year and month, sex, province and
 * city, detailed address, mobile and email. On first creation it waits 200 ms, then loads the
 * profile from the server into the fields and loads province and city lists through the local
 * table cache. Wheel dialogs set the birth date, sex and address. The header button switches
 * between a read-only state and an editing state, and in submit mode validates the input and sends
 * a "Customer_update" request. The fields birthYear, birthMounth, provinceId and realCityId are
 * shared by the loaders, the pickers and the submit step.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torreren.adapter.ListWheelAdapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.netutils.SqliteBufferUtil;
import com.torreren.pojos.Customer;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.SharedPreUtils;
import com.torreren.utils.ToaskShow;
import com.torreren.views.ArrayWheelAdapter;
import com.torreren.views.NumericWheelAdapter;
import com.torreren.views.OnWheelChangedListener;
import com.torreren.views.WheelView;
import com.sdwlt.torreren.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdatePersonalMsg extends BaseFragment {

	private static final String TAG = "updatePersonalMsg";
	/**
	 * First value of the birth-year wheel; the wheel index plus this value gives the year, so
	 * index 30 means 1990.
	 */
	private static int START_YEAR = 1960;
	/**
	 * Last year offered by the birth-year wheel, inclusive.
	 */
	private static int END_YEAR = 2013;
 	/**
 	 * The inflated layout is kept across onCreateView calls, so the loading and the views survive
 	 * when the fragment's view is recreated.
 	 */
 	private ViewGroup root;
	private BaseActivity mActivity;
	private EditText person_nameEditText;
	private TextView person_birthEditText;
	private TextView person_sexEditText;
	private TextView person_addrEditText;
	private EditText person_mobileEditText;
	private EditText person_mailEditText;
	private EditText person_detailsAddress;
	private TextView headRightText;
	/**
	 * One field is shared by the sex, date and address pickers; each picker replaces it, and its
	 * buttons dismiss whichever dialog was created last.
	 */
	private Dialog dialog;

	private List<String> cityList;
	private List<String> provinceList;
	WheelView provinceView, cityView;
	/**
	 * Holds a province key as a string, either from the server profile or from the address wheel
	 * position, and is used both to select the province wheel item and to query cityTable.
	 */
	private String provinceId = "";
	/**
	 * Position of the chosen city within the city wheel; it is also saved in shared preferences
	 * under "cityId".
	 */
	private String cityId = "";
	/**
	 * City id sent as "cityId" on submit; it is found by matching the chosen city name against
	 * realCityList.
	 */
	private String realCityId = "";
	/**
	 * Full city rows (province, name, id) filled by getPlaces; starts empty, so realCityId stays
	 * blank until that load succeeds.
	 */
	private List<Customer> realCityList = new ArrayList<Customer>();
	/**
	 * Birth values sent on submit; they stay 0 unless the profile load or the date picker sets
	 * them.
	 */
	private int birthYear, birthMounth;
	private SqliteBufferUtil<Customer> sqliteUtil;


	@Override
	public void onAttach(Activity activity) {
		// The cast requires the host to be a BaseActivity; the title, menu, header and
		// loading-dialog calls below depend on it.
		mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		// Pans the window instead of resizing it, and keeps the keyboard hidden when the screen
		// opens.
		mActivity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN|
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		Log.e(TAG, "执行onCreateView方法");
		mActivity.showMenu(true);
		mActivity.setTittle("个人资料");
		// Only the first creation inflates and starts loading; later calls reuse the cached root.
		if (root == null) {
			root = (ViewGroup) inflater.inflate(R.layout.personal_msg,container, false);
			sqliteUtil = new SqliteBufferUtil<Customer>(mActivity);
			mActivity.showLoadingDialog(true);
			// The short delay lets the view be returned and shown before the profile request and
			// the place loads begin.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					doNormalLoadData();
					getPlaces();
				}
			}, 200);
		} else {
			// 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，否则会发生这个rootview已经有parent的错误。
			((ViewGroup) root.getParent()).removeAllViews();
		}
		Log.i(TAG, "初始化布局");
	    // Runs on every call, so the view references and the header listener are bound again to
	    // the cached root.
	    initUI();
		return root;
	}

	/**
	 * Looks up the form views and wires the header button, whose text is the state: "修改" means
	 * read-only and "提交" means editing.
	 */
	private void initUI() {
		headRightText =  (TextView) root.findViewById(R.id.person_submit);
		mActivity.getHeadRightText().setVisibility(View.GONE);
		mActivity.getTittleRight().setVisibility(View.GONE);
		person_nameEditText = (EditText) root.findViewById(R.id.person_name_content);
		person_birthEditText = (TextView)root.findViewById(R.id.person_birth_content);
		person_sexEditText = (TextView)root.findViewById(R.id.person_sex_content);
		person_addrEditText = (TextView)root.findViewById(R.id.person_address_content);
		person_mobileEditText = (EditText)root.findViewById(R.id.person_phone_content);
		person_mailEditText = (EditText)root.findViewById(R.id.person_mail_content);
		person_detailsAddress = (EditText)root.findViewById(R.id.person_details_content);
		mActivity.setHideLogo(true);
		headRightText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// In submit mode the request is sent, the keyboard is closed, and the form returns
				// to read-only; in modify mode the fields are only unlocked.
				if("提交".equals(headRightText.getText().toString())){
					submitMessage();
					InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(headRightText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					headRightText.setText("修改");
					setEnabledStatus(false);
				}else if("修改".equals(headRightText.getText().toString())){
					headRightText.setText("提交");
					setEnabledStatus(true);
				}
			}
		});
	}
	
	/**
	 * Builds the update request from the form and stops with a toast at the first failed check:
	 * empty name, bad mobile, then bad email. The request is sent only if every check passes.
	 */
	private void submitMessage(){
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "Customer_update");
            Log.e(TAG, person_nameEditText.getText().toString() + "  " + person_birthEditText.getText().toString() + " ," +
            		person_sexEditText.getText().toString());
            if(person_nameEditText.getText() != null && !"".equals(person_nameEditText.getText().toString())){
            	map.put("customerName", person_nameEditText.getText().toString());
            }else {
    			ToaskShow.showToast(mActivity, "请输入昵称", 1);
    			return ;
    		}
            // Birth values come from fields rather than the text, so a date shown from the profile
            // or chosen in the picker is sent as two ints, for example 1990 and 5.
            map.put("birthdayYear", birthYear);
        	map.put("birthdayMonth", birthMounth);              
        	// Sex is sent as "1" only when the field reads "男"; any other text, including empty,
        	// gives "0".
        	map.put("sex", (person_sexEditText.getText().toString().equals("男") ? "1" : "0"));
        	map.put("address", person_detailsAddress.getText().toString());
        	
            // Accepts 11 digits whose first three match 13x, 15x with x not 4, or 180/185-189; for
            // example 13812345678 passes and 15412345678 fails.
            String telRegex = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
            Pattern p = Pattern.compile(telRegex);
            Matcher m = p.matcher(person_mobileEditText.getText().toString());
            if(m.matches()){
            	map.put("mobile", person_mobileEditText.getText().toString());
                // The email is checked only after the mobile passes: letter-or-digit runs joined
                // by single '-', '.' or '|', then '@', one or more domain labels ending in '.',
                // and a letter suffix of at least two characters.
                String check = "^[a-z0-9A-Z]+([-|\\.][a-z0-9A-Z]+)*@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";  
    			Pattern regex = Pattern.compile(check);
    			Matcher matcher = regex.matcher(person_mailEditText.getText().toString());
    			if(matcher.matches()){
    				map.put("email", person_mailEditText.getText().toString());
    			}else {
    				ToaskShow.showToast(mActivity, "您的邮箱地址输入有误", 1);
    				return ;
    			}
            }else {
            	ToaskShow.showToast(mActivity, "您的手机号码不合法", 1);
				return ;
			}
            map.put("provinceId", provinceId);
            // The server city id is sent, not the wheel position kept in cityId.
            map.put("cityId", realCityId);
            Log.e(TAG, "provinceId: "+provinceId+" ,cityId :"+cityId + " realCityId :" +realCityId);
			DataLoadAsyncTask<Customer> loadAsyncTask = new DataLoadAsyncTask<Customer>(mActivity, map , Customer.class,
					new String[]{"customerName"}, new DataLoadAsyncTask.OnDataLoadedSuccessListener<Customer>() {
						
						@Override
						public void onDataLoadedSuccess(ResultSetsUtils<Customer> clz) {
							Log.e(TAG, "执行返回结果：" + clz.getResult());
							// A result code of 100 counts as success; other codes show nothing to
							// the user.
							if(clz.getResult() == 100){
								headRightText.setText("修改");
								setEnabledStatus(false);
								ToaskShow.showToast(mActivity, "修改资料成功", 1);
							}
						}

					});
			loadAsyncTask.execute();
        }catch(Exception ex){
        	Log.e(TAG, "保存个人信息失败");
        	ex.printStackTrace();
        }
    }
	
	/**
	 * EditTexts are locked through focusability, while the picker TextViews are locked by
	 * disabling them, so a disabled TextView does not deliver clicks to its listener.
	 */
	private void setEnabledStatus(boolean isEdit) {
		person_nameEditText.setFocusable(isEdit);
		person_nameEditText.setFocusableInTouchMode(isEdit);
		person_birthEditText.setEnabled(isEdit);
		person_sexEditText.setEnabled(isEdit);
		person_addrEditText.setEnabled(isEdit);
		person_mobileEditText.setFocusable(isEdit);
		person_mobileEditText.setFocusableInTouchMode(isEdit);
		person_mailEditText.setFocusable(isEdit);
		person_mailEditText.setFocusableInTouchMode(isEdit);
		person_detailsAddress.setFocusable(isEdit);
		person_detailsAddress.setFocusableInTouchMode(isEdit);
		// Listeners are attached only while the pickers are enabled, so they are first bound when
		// editing starts.
		bindListener();
		// Entering edit mode puts focus on the name field and asks for the keyboard.
		if(isEdit){
			person_nameEditText.requestFocus();
			InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(person_nameEditText, 0);
			}
	}

	private void bindListener() {
		// Each call while enabled replaces the previous listener, so repeated toggling does not
		// stack handlers.
		if(person_birthEditText.isEnabled())
			person_birthEditText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showDateTimePicker();

				}
			});
		if(person_sexEditText.isEnabled())
			root.findViewById(R.id.person_sex_content).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							showSexPicker();
						}
					});
		if(person_addrEditText.isEnabled())
			person_addrEditText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showAddressPicker();

				}
			});
	}

	/**
	 * Index 0 is "女" and index 1 is "男"; the wheel opens on the current value, defaulting to "女"
	 * for any other text.
	 */
	private void showSexPicker() {
		dialog = new Dialog(mActivity);
		dialog.setTitle("请选择性别");
		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.sex_layout, null);
		final WheelView sexWheel = (WheelView) view.findViewById(R.id.sex);
		final String[] sexs = new String[] { "女", "男" };
		sexWheel.setAdapter(new ArrayWheelAdapter<String>(sexs));
		if ("男".equals(person_sexEditText.getText().toString())) {
			sexWheel.setCurrentItem(1);
		} else {
			sexWheel.setCurrentItem(0);
		}
		view.findViewById(R.id.btn_sex_sure).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The chosen label is written to the field and later turned into "1" or
						// "0" by submitMessage.
						person_sexEditText.setText(sexs[sexWheel
								.getCurrentItem()]);
						dialog.dismiss();
					}
				});

		view.findViewById(R.id.btn_sex_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.setContentView(view);
		dialog.show();

	}

	/**
	 * The wheels start on today's year and month; the chosen values are stored only when the
	 * confirm button is pressed.
	 */
	private void showDateTimePicker() {
		final Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		final int month = calendar.get(Calendar.MONTH);

		dialog = new Dialog(mActivity);
		dialog.setTitle("请选择出生日期");
		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.date_layout, null);
		final WheelView wv_year = (WheelView) view.findViewById(R.id.year);
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));// 设置"年"的显示数据
		wv_year.setCyclic(true);// 可循环滚动
		wv_year.setLabel("年");// 添加文字
		// Converts the current year to a wheel index by subtracting START_YEAR.
		wv_year.setCurrentItem(year - START_YEAR);// 初始化时显示的数据

		final WheelView wv_month = (WheelView) view.findViewById(R.id.month);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		// Calendar.MONTH is zero-based, which matches the index of the wheel showing 1 to 12.
		wv_month.setCurrentItem(month);// 初始化时显示的数据

		// 设置字体大小
		int textSize = 24;
		// The wheel exposes its text size as a public field that is set directly.
		wv_month.TEXT_SIZE = textSize;
		wv_year.TEXT_SIZE = textSize;

		Button btn_sure = (Button) view.findViewById(R.id.btn_datetime_sure);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_datetime_cancel);
		// 确定
		btn_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				/** 如果是个月时间补位 */
				String parten = "00";
				DecimalFormat decimal = new DecimalFormat(parten);
				Log.e("testActivity",wv_year.getCurrentItem()+ START_YEAR + "-" + decimal.format(wv_month.getCurrentItem() + 1));
				// Example: year index 30 and month index 4 show "1990年05月" and store 1990 and 5.
				person_birthEditText.setText(wv_year.getCurrentItem() + START_YEAR + "年"
						+ decimal.format(wv_month.getCurrentItem() + 1) + "月");
				birthYear = (wv_year.getCurrentItem() + START_YEAR);
				birthMounth = (wv_month.getCurrentItem() + 1);
				dialog.dismiss();
			}
		});

		// 取消
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * Builds a two-wheel dialog whose city wheel is rebuilt from cityTable whenever the province
	 * wheel changes. It relies on provinceList having been filled by getPlaces.
	 */
	private void showAddressPicker() {
		Log.e(TAG, "显示省市对话框");
		dialog = new Dialog(mActivity);
		dialog.setTitle("请选择地址");
		View view = LayoutInflater.from(mActivity).inflate(R.layout.places_layout, null);
		cityView = (WheelView) view.findViewById(R.id.place_city);
		provinceView = (WheelView) view.findViewById(R.id.place_province);
		provinceView.setAdapter(new ListWheelAdapter(provinceList));			
		Log.e(TAG, "provinceId :" + provinceId);
		if(!"".equals(provinceId) && (provinceId != null)){
			// provinceId is used as the province wheel index, so a key beyond the list length
			// selects an item the list does not hold.
			provinceView.setCurrentItem(Integer.parseInt(provinceId));
		}
		
		// The city position saved by a previous confirm is reused; with none saved, the first city
		// is selected.
		cityId = SharedPreUtils.getPreStringInfo(mActivity, "cityId");
		if(!"".equals(cityId) && (cityId != null)){
			initPickCity(provinceId, cityId);
		}else {
			initPickCity(provinceId, "0");
		}
		
		// The listener is added after the first city fill, so that initial fill keeps the saved
		// city position instead of jumping to the middle.
		provinceView.addChangingListener(new ProListener());
		// 设置字体大小
		int textSize = 22;
		cityView.TEXT_SIZE = textSize;
		provinceView.TEXT_SIZE = textSize;

		Button btn_sure = (Button) view.findViewById(R.id.btn_place_sure);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_place_cancel);
		// 确定
		btn_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.e("testActivity","省 ：" + provinceView.getCurrentItem() +" 市 ："+ cityView.getCurrentItem()+"");
				// The displayed address is the province name, a space, and the city name, taken
				// from the wheel lists.
				person_addrEditText.setText(provinceList.get(provinceView.getCurrentItem())+' '+cityList.get(cityView.getCurrentItem()));
				// Wheel positions become the new provinceId and cityId strings.
				provinceId = (provinceView.getCurrentItem())+"";
				cityId = (cityView.getCurrentItem())+"";
				//保存当前城市ID
				SharedPreUtils.setStringToPre(mActivity, "cityId", cityId);
				// Scans every row without stopping, so if several rows share the city name, the
				// last one's id wins; with no match, realCityId keeps its earlier value.
				for(Customer cus : realCityList){
					if(cityList.get(cityView.getCurrentItem()).equals(cus.getCityName())){
						realCityId = cus.getCityId();
					}
				}
				dialog.dismiss();
			}
		});
		// 取消
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}
	
	/**
	 * When the province wheel moves, the city wheel is refilled for the new position with no saved
	 * city.
	 */
	private class ProListener implements OnWheelChangedListener {

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// A null city makes initPickCity select the middle item, for example index 4 of 9
			// cities.
			initPickCity(newValue +"", null);
		}
		
	}
	
	/**
	 * Reads at most 1000 city names for the given province key from cityTable, replaces cityList
	 * and the city wheel adapter, then selects either the given index or the middle one. Any
	 * failure, such as a non-numeric index, is caught and leaves the wheel as it was.
	 */
	public void initPickCity(String proId,String cId) {
		// 查询本地城市
		try {
			List<Customer> customers = sqliteUtil.getCitiesByProvince("cityTable", 
					new String[] { "cityName" },
			        new String[] { "provinceId" },
			        new String[] { proId },
			        0, 1000, Customer.class);
			int size = customers.size();
			cityList = new ArrayList<String>();
			for (int i = 0; i < size; i++) {
				cityList.add(customers.get(i).getCityName());
			}
			cityView.setAdapter(new ListWheelAdapter(cityList));
			if(cId == null){
				cityView.setCurrentItem(cityList.size() /2);
			}else {
				cityView.setCurrentItem(Integer.parseInt(cId));
			}
		} catch (Exception ex) {
		}
	} 

	// 省份和城市（与 PersonSettingFragment 同用 provinceTable、cityTable 缓存）
	private void getPlaces() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cls", "Customer_getProvince");
		String[] attrStrings = new String[] { "provinceId", "name" };
		sqliteUtil.loadData(map, Customer.class, attrStrings, "provinceTable", attrStrings, null, null,
				new DataLoadAsyncTask.OnDataLoadedSuccessListener<Customer>() {
					@Override
					public void onDataLoadedSuccess(ResultSetsUtils<Customer> result) {
						if (result.getResult() == 100 && result.getResultSet() != null) {
							// A new list replaces the old one only on success, so a failed load
							// leaves the previous province names, or null before the first
							// success.
							provinceList = new ArrayList<String>();
							for (Customer customer : result.getResultSet()) {
								provinceList.add(customer.getName());
							}
						}
					}
				}, false);
		map = new HashMap<String, Object>();
		map.put("cls", "Customer_getCity");
		final String[] cityAttrs = new String[] { "provinceId", "cityName", "cityId" };
		sqliteUtil.loadData(map, Customer.class, cityAttrs, "cityTable", cityAttrs, null, null,
				new DataLoadAsyncTask.OnDataLoadedSuccessListener<Customer>() {
					@Override
					public void onDataLoadedSuccess(ResultSetsUtils<Customer> result) {
						if (result.getResult() == 100 && result.getResultSet() != null) {
							// Stored rows keep the province, name and id, which the address
							// confirm uses to map a city name to its server id.
							realCityList = result.getResultSet();
						}
					}
				}, false);
	}

	/**
	 * Requests the profile, fills each field only when its value is present, then opens the form
	 * in edit mode.
	 */
	private void doNormalLoadData() {
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "Customer_view");
			String[] attrStrings = new String[] { "customerName", "birthdayYear", "birthdayMonth", 
					                              "sex", "mobile", "email" , "provinceName", "cityName", 
					                              "provinceId" , "cityId", "address"};
			DataLoadAsyncTask<Customer> loadAsyncTask = new DataLoadAsyncTask<Customer>(
					mActivity, map, Customer.class, attrStrings,
					new DataLoadAsyncTask.OnDataLoadedSuccessListener<Customer>() {

						@Override
						public void onDataLoadedSuccess(ResultSetsUtils<Customer> clz) {
							// Only the first row of a successful, non-empty result is used.
							if ((clz.getResult() == 100) && (clz.getResultSet().size() > 0)) {
								Customer customer = clz.getResultSet().get(0);
								person_nameEditText.setText(customer.getCustomerName());
								// The birthday is shown and stored only when both year and month
								// are present.
								if((customer.getBirthdayYear() != null) && !"".equals(customer.getBirthdayYear()) &&
								   (customer.getBirthdayMonth() != null) && !"".equals(customer.getBirthdayMonth())){
									birthYear = customer.getBirthdayYear();
									birthMounth = customer.getBirthdayMonth();
									person_birthEditText.setText(customer.getBirthdayYear()+"年"+customer.getBirthdayMonth()+"月");
								}
								person_sexEditText.setText(("1".equals(customer.getSex())) ? "男" : "女");
								if((customer.getProvinceName() != null) && !"".equals(customer.getProvinceName())
								   && (customer.getCityName() != null) && !"".equals(customer.getCityName())){
									person_addrEditText.setText(customer.getProvinceName()+" "+customer.getCityName());
								}
								if((customer.getMobile() != null) && !"".equals(customer.getMobile())){
									person_mobileEditText.setText(customer.getMobile());
								}
								if((customer.getEmail() != null) && !"".equals(customer.getEmail())){
									person_mailEditText.setText(customer.getEmail());
								}
								if((customer.getAddress() != null) && !"".equals(customer.getAddress())){
									person_detailsAddress.setText(customer.getAddress());
								}
								
								// A missing province falls back to the fixed key "12" so the
								// address picker still has a province to open on.
								if((customer.getProvinceId() != null) && !"".equals(customer.getProvinceId())){
									provinceId = customer.getProvinceId();
								}else {
									provinceId = "12";
								}
								
								// After a successful load the fields are unlocked and focus moves
								// to the name.
								setEnabledStatus(true);
							}
						}

					});
			loadAsyncTask.execute();
			// The loading dialog is closed as soon as the task is started, not when its result
			// arrives.
			mActivity.showLoadingDialog(false);
		} catch (Exception ex) {
			Log.e(TAG, "请求用户信息失败");
			ex.printStackTrace();
		}
	}

	
}
