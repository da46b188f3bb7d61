/*
 * Builds the screen for viewing and editing the signed-in customer's profile, and pushes each
 * picker change back to the server. On first inflation the fragment loads the profile into the row
 * views. After a 200 ms delay it also loads the weibo binding states and the province and city
 * dictionaries. Birth date, sex and address are edited in wheel dialogs and submitted at once
 * through submitMessage. Name, phone and mail open UpdateDetailsFragment with a snapshot of every
 * current field. The fields birthYear, birthMounth, provinceId and realCityId carry state between
 * the load callbacks, the pickers and the submit request.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torreren.adapter.ListWheelAdapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.netutils.SqliteBufferUtil;
import com.torreren.pojos.Customer;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.pojos.ShareWeibo;
import com.torreren.utils.ApplicationHelper;
import com.torreren.utils.DebugLog;
import com.torreren.utils.SharedPreUtils;
import com.torreren.utils.ToaskShow;
import com.torreren.views.ArrayWheelAdapter;
import com.torreren.views.NumericWheelAdapter;
import com.torreren.views.OnWheelChangedListener;
import com.torreren.views.WheelView;
import com.torreren.weibo.RenrenShouQuanActivity;
import com.torreren.weibo.ShouQuanActivity;
import com.torreren.weibo.SinaShouQuanActivity;
import com.sdwlt.torreren.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 修改个人资料
 */

public class PersonSettingFragment extends BaseFragment {

    /**
     * Set in onAttach, so the host activity must be a BaseActivity or the cast there throws
     * ClassCastException; every view, dialog and request here uses it as its context.
     */
    private BaseActivity mActivity;
    private ViewGroup root;

    /**
     * Row views filled by doNormalLoadData and the pickers; submitMessage and the detail-page
     * bundles read their current text back as the values to send.
     */
    private TextView person_nameEditText, person_birthEditText, person_sexEditText, person_addrEditText;
    private TextView person_mobileEditText, person_mailEditText;

    /**
     * Holds whichever picker dialog was created most recently, since each picker overwrites it;
     * the confirm and cancel handlers dismiss through this field.
     */
    private Dialog dialog;
    
    /**
     * Local cache that getProvinces and getCities fill into provinceTable and cityTable;
     * initPickCity later queries cityTable from it by province.
     */
    private SqliteBufferUtil<Customer> sqliteUtil;
    
    /* 出生年月可选的起止年份 */
    private static int START_YEAR = 1960, END_YEAR = 2013;
    
    /* 出生年月 */
    private int birthYear, birthMounth;
    
     //将用户选择的省份和城市的ID发送给服务器
    private String provinceId = "", cityId = "", realCityId="";

    // 省份列表
    private List<String> provinceList;
    // 城市列表
    private List<String> cityList;
    /**
     * Full city rows (provinceId, cityName, cityId) from getCities; the address confirm handler
     * searches it by city name to find the server city id kept in realCityId, which is sent as
     * cityId in submitMessage and the detail bundles.
     */
    private List<Customer> realCityList = new ArrayList<Customer>();

    WheelView provinceView;
    WheelView cityView;

    @Override
    public void onAttach(Activity activity) {
        // Stored before super.onAttach so the reference exists before any lifecycle callback uses
        // it.
        mActivity = (BaseActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is cached across view re-creation, so data loading and the delayed
        // dictionary queries run only on the first pass; on a later pass the cached root is
        // detached from its old parent so it can be returned again.
        if (root == null) {
            root = (ViewGroup) inflater.inflate(R.layout.person_settings, container, false);
            sqliteUtil = new SqliteBufferUtil<Customer>(mActivity);
            // The Handler binds to the looper of the thread calling onCreateView, so the three
            // queries run there about 200 ms after the view is returned. getCities ends by calling
            // bindListener again once its data arrives.
            new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// 微博绑定信息及省市字典表数据
					queryWeiBo();
					getProvinces();
					getCities();
				}
			}, 200);
        } else {
            ((ViewGroup) root.getParent()).removeAllViews();
        }

        // Runs on every onCreateView, including when the root is reused, so the header setup, the
        // profile request and the listener binding all repeat each time.
        initUI();
        return root;
    }
    
    private void initUI() {
        mActivity.getTitleWidget().setText("我的资料");
        mActivity.setTittleTextSize(20);
        mActivity.getTittleRight().setVisibility(View.GONE);
        mActivity.getHeadRightText().setVisibility(View.GONE);
        mActivity.showMenu(false);
        mActivity.setHideLogo(true);
        mActivity.showHeader(true);
        person_nameEditText = (TextView) root.findViewById(R.id.person_name_content);
        person_birthEditText = (TextView) root.findViewById(R.id.person_birth_content);
        person_sexEditText = (TextView) root.findViewById(R.id.person_sex_content);
        person_addrEditText = (TextView) root.findViewById(R.id.person_address_content);
        person_mobileEditText = (TextView) root.findViewById(R.id.person_phone_content);
        person_mailEditText = (TextView) root.findViewById(R.id.person_mail_content);
        doNormalLoadData();
        // For this login type the change-password row is hidden, so its click listener bound below
        // can't be reached.
        if (ApplicationHelper.getApplicationHelper().isQilulogin()) {
            ((RelativeLayout)root.findViewById(R.id.person_update_password)).setVisibility(View.GONE);
        }
        bindListener();
    }

    //获取用户信息并显示
    private void doNormalLoadData() {
        try {
            // The "cls" entry names the server call; the attribute list names the Customer
            // properties the task fills from the response.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("cls", "Customer_view");
            String[] attrStrings = new String[] { "customerName", "birthdayYear", "birthdayMonth", "sex",
                    "mobile", "email", "provinceName", "cityName", "provinceId", "cityId","address" };
            DataLoadAsyncTask<Customer> task = new DataLoadAsyncTask<Customer>(mActivity, map, Customer.class,
                    attrStrings, new DataLoadAsyncTask.OnDataLoadedSuccessListener<Customer>() {

                        @Override
                        public void onDataLoadedSuccess(ResultSetsUtils<Customer> result) {
                            // Only a result code of 100 with at least one row is handled; the
                            // first row is taken as the profile, and on any other result the rows
                            // keep their layout defaults.
                            if (result.getResult() == 100
                                    && result.getResultSet().size() > 0) {
                                Customer customer = result.getResultSet().get(0);
                                person_nameEditText.setText(customer.getCustomerName());

                                // The birth row and the birthYear/birthMounth fields are set only
                                // when both parts are present; otherwise they stay 0, and the date
                                // picker then falls back to the current date.
                                if (customer.getBirthdayYear() != null && !"".equals(customer.getBirthdayYear())
                                        && customer.getBirthdayMonth() != null
                                        && !"".equals(customer.getBirthdayMonth())) {
                                	birthYear = customer.getBirthdayYear();
                                	birthMounth =customer.getBirthdayMonth();
                                    person_birthEditText.setText(customer.getBirthdayYear() + "年" + customer.getBirthdayMonth() + "月");
                                }
                                // Sex code "1" shows 男; any other value, including null, shows 女.
                                // The same mapping is reversed to "1"/"2" when sending.
                                person_sexEditText.setText("1".equals(customer.getSex()) ? "男" : "女");
                                // The stored free-text address wins over the "province city" pair,
                                // but either is shown only when both province and city names are
                                // non-empty.
                                if (customer.getProvinceName() != null && !"".equals(customer.getProvinceName())
                                        && customer.getCityName() != null && !"".equals(customer.getCityName())) {
                                	if(customer.getAddress()!=null && customer.getAddress().length()>0){
                                		person_addrEditText.setText(customer.getAddress());
                                	}else {
										person_addrEditText.setText(customer.getProvinceName()+ " " + customer.getCityName());
									}
                                   
                                }
                                if (customer.getMobile() != null && !"".equals(customer.getMobile())) {
                                    person_mobileEditText.setText(customer.getMobile());
                                }
                                if (customer.getEmail() != null && !"".equals(customer.getEmail())) {
                                    person_mailEditText.setText(customer.getEmail());
                                }
                                // A missing province id falls back to "12". showAddressPicker
                                // later parses provinceId as an integer wheel index, so it must
                                // never be left empty or non-numeric.
                                if (customer.getProvinceId() != null
                                        && !"".equals(customer.getProvinceId())) {
                                    provinceId = customer.getProvinceId();
                                } else {
                                    provinceId = "12";
                                }
                            }
                        }
                    });
            // Tags the task with this fragment's TAG; the profile request is the only one here
            // that gets a page type.
            task.setPageType(this.TAG);
            task.execute();
        } catch (Exception e) {
            DebugLog.printError(TAG, "请求用户信息失败" + e.getMessage());
        }
    }

    private void bindListener() {
        // setOnClickListener replaces any earlier listener, so the second call from getCities
        // simply rebinds the same handlers and does not stack them.
        person_birthEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDateTimePicker();
            }
        });
        root.findViewById(R.id.person_sex_content).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSexPicker();
            }
        });
        person_addrEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showAddressPicker();
            }
        });
        // Each detail row passes the whole current profile plus an updateType, so the detail page
        // can submit a complete update. birthYear and birthMounth go as strings, which are "0" if
        // nothing was loaded.
        root.findViewById(R.id.person_name_more).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("updateType", "name");
                bundle.putString("birthdayYear", birthYear+"");
                bundle.putString("birthdayMonth", birthMounth+"");
                // The shown sex text is encoded back to the server code: 男 becomes "1", anything
                // else "2".
                bundle.putString("sex",person_sexEditText.getText().toString().equals("男") ? "1" : "2");
                bundle.putString("mobile",person_mobileEditText.getText().toString());
                bundle.putString("email", person_mailEditText.getText().toString());
                bundle.putString("provinceId",provinceId);
                bundle.putString("cityId",realCityId);
                bundle.putString("address", person_addrEditText.getText().toString());
                // "nicheng" is added only for a non-empty name, so the detail page sees it as
                // absent rather than empty.
                if(person_nameEditText.getText() != null &&person_nameEditText.getText().toString().length()>0){
                	bundle.putString("nicheng",person_nameEditText.getText().toString());
                }
                UpdateDetailsFragment fragment = new UpdateDetailsFragment();
                fragment.setArguments(bundle);
                mActivity.loadFragment(fragment, true);
            }
        });
        // Same bundle as the name row, with updateType "mobile" and an extra "name" entry.
        root.findViewById(R.id.person_phone_more).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("name",person_nameEditText.getText().toString());
                bundle.putString("updateType", "mobile");
                bundle.putString("birthdayYear", birthYear+"");
                bundle.putString("birthdayMonth", birthMounth+"");
                bundle.putString("sex",person_sexEditText.getText().toString().equals("男") ? "1" : "2");
                bundle.putString("mobile",person_mobileEditText.getText().toString());
                bundle.putString("email", person_mailEditText.getText().toString());
                bundle.putString("provinceId",provinceId);
                bundle.putString("cityId",realCityId);
                bundle.putString("address", person_addrEditText.getText().toString());
                if(person_nameEditText.getText() != null &&person_nameEditText.getText().toString().length()>0){
                	bundle.putString("nicheng",person_nameEditText.getText().toString());
                }
                UpdateDetailsFragment fragment = new UpdateDetailsFragment();
                fragment.setArguments(bundle);
                mActivity.loadFragment(fragment, true);
            }
        });
        
        root.findViewById(R.id.person_mail_more).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("updateType", "email");
                bundle.putString("birthdayYear", birthYear+"");
                bundle.putString("birthdayMonth", birthMounth+"");
                bundle.putString("sex",person_sexEditText.getText().toString().equals("男") ? "1" : "2");
                bundle.putString("mobile",person_mobileEditText.getText().toString());
                bundle.putString("email", person_mailEditText.getText().toString());
                bundle.putString("provinceId",provinceId);
                bundle.putString("cityId",realCityId);
                bundle.putString("address", person_addrEditText.getText().toString());
                if(person_nameEditText.getText() != null &&person_nameEditText.getText().toString().length()>0){
                	bundle.putString("nicheng",person_nameEditText.getText().toString());
                }
                UpdateDetailsFragment fragment = new UpdateDetailsFragment();
                fragment.setArguments(bundle);
                mActivity.loadFragment(fragment, true);
            }
        });
        root.findViewById(R.id.person_update_password).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mActivity.loadFragment(new UpdatePassFragment(), true);
            }
        });
        // Logging out clears the customer, platform record and virtual ids in both
        // ApplicationHelper and SharedPreferences, and drops the auto-login flag.
        root.findViewById(R.id.person_login_out).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ApplicationHelper.getApplicationHelper().setCustomerId("");
                SharedPreUtils.removePre(mActivity, "customerId");
                SharedPreUtils.removePre(mActivity, "autoLogin");
                SharedPreUtils.removePre(mActivity, "platformRecordId");
                SharedPreUtils.removePre(mActivity, "virtualId");
                ApplicationHelper.getApplicationHelper().setPlatformRecordId("");
                ApplicationHelper.getApplicationHelper().setVirtualID("");
                // Message code 2 goes to the host activity's baseHandler, whose handling of it
                // lies outside this fragment.
                mActivity.baseHandler.obtainMessage(2).sendToTarget();
            }
        });
    }

	private void showSexPicker() {
		dialog = new Dialog(mActivity);
		dialog.setTitle("请选择性别");
		View view = LayoutInflater.from(mActivity).inflate(R.layout.sex_layout, null);
		final WheelView sexWheel = (WheelView) view.findViewById(R.id.sex);
		// The wheel index doubles as the sex choice: 0 is 女 and 1 is 男, which is why the current
		// text is mapped to index 1 or 0 below.
		final String sexs[] = { "女", "男" };
		sexWheel.setAdapter(new ArrayWheelAdapter<String>(sexs));
		if ("男".equals(person_sexEditText.getText().toString())) {
			sexWheel.setCurrentItem(1);
		} else {
			sexWheel.setCurrentItem(0);
		}
		view.findViewById(R.id.btn_sex_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row text is updated before submitMessage, because submitMessage reads the
				// sex from this view rather than from the wheel.
				person_sexEditText.setText(sexs[sexWheel.getCurrentItem()]);
				submitMessage();
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.btn_sex_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}
    
    //弹出选择出生日期的提示框
    private void showDateTimePicker() {
        // 弹出时间选择
        try {
        	
        	Calendar calendar = Calendar.getInstance(); 
        	//获取系统的日期 //年
        	int year = calendar.get(Calendar.YEAR); 
        	//获取系统的日期 //月 
        	int month = calendar.get(Calendar.MONTH); 
        	
            dialog = new Dialog(mActivity);
            dialog.setTitle("请选择出生日期");
            View view = LayoutInflater.from(mActivity).inflate(R.layout.date_layout, null);
            final WheelView wv_year = (WheelView) view.findViewById(R.id.year);
            wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR)); 
            wv_year.setCyclic(true);
            wv_year.setLabel("年");
            // The year wheel is indexed from START_YEAR. A stored year of 1985 selects item 25.
            // With no stored year (0), it selects current year minus 1960.
            wv_year.setCurrentItem(birthYear >=START_YEAR ? (birthYear - START_YEAR) : (year-START_YEAR));
            
            final WheelView wv_month = (WheelView) view.findViewById(R.id.month);
            wv_month.setAdapter(new NumericWheelAdapter(1, 12));
            wv_month.setCyclic(true);
            wv_month.setLabel("月");
            // A stored month above 1 selects item month-1, so March (3) selects item 2; otherwise
            // Calendar.MONTH is used as is, because it is already zero-based like the 1..12 wheel.
            wv_month.setCurrentItem(birthMounth >1 ? (birthMounth - 1) : (month));
            
            // Assigns the same TEXT_SIZE field on both wheels in one chained statement.
            wv_month.TEXT_SIZE = wv_year.TEXT_SIZE = 24;

            Button btn_sure = (Button) view.findViewById(R.id.btn_datetime_sure);
            Button btn_cancel = (Button) view.findViewById(R.id.btn_datetime_cancel);

            // 确定
            btn_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                	// DecimalFormat("00") zero-pads the month, so item 2 on the month wheel and
                	// item 25 on the year wheel show as "1985年03月".
                	String parten = "00";
    				DecimalFormat decimal = new DecimalFormat(parten);
                    person_birthEditText.setText((wv_year.getCurrentItem() + START_YEAR) + "年"
                            + decimal.format(wv_month.getCurrentItem() + 1) + "月");
                    // The fields are updated from the wheels before submitMessage, which sends
                    // birthYear and birthMounth rather than parsing the row text.
                    birthYear = wv_year.getCurrentItem() + START_YEAR;
                    birthMounth = (wv_month.getCurrentItem() + 1);
                    submitMessage();
                    dialog.dismiss();
                }
            });

            // 取消
            btn_cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });

            dialog.setContentView(view);
            dialog.show();
        } catch (Exception e) {
        }
    }

    //弹出选择地址的提示框
    private void showAddressPicker() {
        try {
            dialog = new Dialog(mActivity);
            dialog.setTitle("请选择地址");
            View view = LayoutInflater.from(mActivity).inflate(R.layout.places_layout, null);
            cityView = (WheelView) view.findViewById(R.id.place_city);
            provinceView = (WheelView) view.findViewById(R.id.place_province);
            // provinceList comes from getProvinces; provinceId is parsed as a position in that
            // list, so the loaded value or the "12" fallback selects the province by index.
            provinceView.setAdapter(new ListWheelAdapter(provinceList));
            if (!"".equals(provinceId) && provinceId != null) {
                provinceView.setCurrentItem(Integer.parseInt(provinceId));
            }
            // A city index saved by a previous confirm takes priority. Otherwise realCityId, or
            // "0" when it is empty, is passed to initPickCity as the city wheel index.
            cityId = SharedPreUtils.getPreStringInfo(mActivity, "cityId");
            if (!"".equals(cityId) && cityId != null) {
                initPickCity(provinceId, cityId);
            }else{
            	// initPickCity queries cities for provinceId and swallows any exception, so an
            	// unparseable index leaves the city wheel's selection unset.
            	initPickCity(provinceId, realCityId.length()>0 ? realCityId: "0");
            }
            provinceView.addChangingListener(new ProListener());
            cityView.TEXT_SIZE = provinceView.TEXT_SIZE = 22;
            Button btn_sure = (Button) view.findViewById(R.id.btn_place_sure);
            Button btn_cancel = (Button) view.findViewById(R.id.btn_place_cancel);
            // 地址确定.
            btn_sure.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    // The row shows the selected province and city names joined by a space; this
                    // text is later sent as the address.
                    person_addrEditText.setText(provinceList.get(provinceView.getCurrentItem()) + " "
                            + cityList.get(cityView.getCurrentItem()));

                    // After confirming, provinceId and cityId hold wheel indexes, not server ids,
                    // and the city index is persisted under "cityId" to preselect the city next
                    // time.
                    provinceId = "" + provinceView.getCurrentItem();
                    cityId = "" + cityView.getCurrentItem();
                    SharedPreUtils.setStringToPre(mActivity, "cityId", cityId);
                    // The server city id is found by matching the selected name against every row
                    // in realCityList. With duplicate names the last match wins, and with no match
                    // realCityId keeps its previous value.
                    for(Customer customer : realCityList){
                    	if(cityList.get(cityView.getCurrentItem()).equals(customer.getCityName())){
                    		realCityId = customer.getCityId();
                    	}
                    }
                    submitMessage();
                    dialog.dismiss();
                }
            });
            // 取消
            btn_cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });

            dialog.setContentView(view);
            dialog.show();
        } catch (Exception e) {
        }

    }

    // 选择省份监听回调方法..
    private class ProListener implements OnWheelChangedListener {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // A province change reloads the city wheel for the new index; passing null as the city
            // makes initPickCity select the middle city.
            initPickCity("" + newValue, null);
        }
    }

    // 初始化城市信息
    public void initPickCity(String proId,String cId) {
        try {
        	// Reads the cityName column of cityTable rows whose provinceId equals proId, passing 0
        	// and 1000 as the last two numeric arguments. The province wheel index is used as that
        	// provinceId.
        	List<Customer> tempList = sqliteUtil.getCitiesByProvince("cityTable", new String[] {"cityName"}, new String[] { "provinceId"},
					new String[] {proId}, 0, 1000, Customer.class);
			
        	int size = tempList.size();
			cityList = new ArrayList<String>();
        	// cityList is replaced here with only this province's names. The address confirm
        	// handler then indexes it with the city wheel's position, so list and wheel stay in
        	// step.
        	for(int i = 0;i<size;i++){
        		cityList.add(tempList.get(i).getCityName());
        	}
        	
            cityView.setAdapter(new ListWheelAdapter(cityList));
            // With no city given, the middle item is chosen, so for 9 cities item 9/2 = 4 is
            // selected. A given id is parsed as an index, and the catch swallows a
            // NumberFormatException.
            if(cId == null){
            	cityView.setCurrentItem(cityList.size() / 2);
            }else{
            	cityView.setCurrentItem(Integer.parseInt(cId));
            }
        } catch (Exception e) {
        }
    }

    private void getProvinces() {
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("cls", "Customer_getProvince");
            String[] attrStrings = new String[] {"provinceId","name"};
            // Loads province rows through the cache helper into provinceTable with the listed
            // columns; the final false is passed straight to loadData.
            sqliteUtil.loadData(map, Customer.class, attrStrings,"provinceTable", attrStrings, null, null,
                    new DataLoadAsyncTask.OnDataLoadedSuccessListener<Customer>() {
                        @Override
                        public void onDataLoadedSuccess(ResultSetsUtils<Customer> result) {
                            // provinceList is created only on a non-empty successful result;
                            // otherwise it stays null, and the address picker's adapter gets null.
                            if (result.getResult() == 100 && result.getResultSet() != null
                                    && result.getResultSet().size() > 0) {
                                int size = result.getResultSet().size();
                                provinceList = new ArrayList<String>();
                                for (int i = 0; i < size; i++) {
                                    provinceList.add(result.getResultSet().get(i).getName());
                                }
                            }
                        }
                    }, false);
        } catch (Exception e) {
            DebugLog.printError(TAG, "请求省份列表失败" + e.getMessage());
        }
    }

    //获取省市的id和名称对应的关系表
    private void getCities() {
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("cls", "Customer_getCity");
            String[] attrStrings = new String[] { "provinceId",  "cityName","cityId" };
            // Loads every province-city pair into cityTable, which initPickCity later filters by
            // province.
            sqliteUtil.loadData(map, Customer.class, attrStrings,"cityTable",attrStrings, null ,null,
                    new DataLoadAsyncTask.OnDataLoadedSuccessListener<Customer>() {
                        @Override
                        public void onDataLoadedSuccess(ResultSetsUtils<Customer> result) {
                            if (result.getResult() == 100
                            		) {
                            	// On success with rows, realCityList takes the server rows and
                            	// cityList temporarily holds every city name until initPickCity
                            	// narrows it to one province.
                            	if( result.getResultSet() != null && result.getResultSet().size() > 0){
									int size = result.getResultSet().size();
									realCityList = result.getResultSet();
									cityList = new ArrayList<String>();
									for (int i = 0; i < size; i++) {
										cityList.add(result.getResultSet().get(i).getCityName());
									}
								}
								// Listeners are rebound after any result code of 100, even when no
								// rows came back.
								bindListener();
                            }
                        }
                    }, false);
        } catch (Exception e) {
            DebugLog.printError(TAG, "请求省份列表失败" + e.getMessage());
        }
    }
    
    /**
     * 提交修改的用户信息到服务器
     *
     */
    private void submitMessage() {
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("cls", "Customer_update");
            // A non-empty name is required before anything is sent. Without it a toast is shown
            // and nothing is submitted, even for a date, sex or address change.
            if(person_nameEditText.getText() != null && !"".equals(person_nameEditText.getText().toString())){
                map.put("customerName", person_nameEditText.getText().toString());
                map.put("birthdayYear", birthYear);
                map.put("birthdayMonth", birthMounth);
                map.put("sex",person_sexEditText.getText().toString().equals("男") ? "1" : "2");
                map.put("address", person_addrEditText.getText().toString());
                // The phone must be 11 digits: a three-digit prefix from the allowed 13x, 15x and
                // 18x sets followed by 8 digits, so "13812345678" passes. An empty phone is simply
                // left out of the request.
                if(person_mobileEditText.getText().toString().length()>0){
                    Pattern p =  Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
                    Matcher m = p.matcher(person_mobileEditText.getText().toString());
                    // Both conditions test the same match result; a mismatch shows a toast and
                    // aborts the whole update, including the fields that did validate.
                    if(m.matches()== false || !m.matches()){
                        ToaskShow.showToast(mActivity, "您的手机号码不合法", 1);
                        return;
                    }
                    map.put("mobile",person_mobileEditText.getText().toString());
                }
                // A non-empty email must have an alphanumeric local part with optional "-", "|" or
                // "." separated segments, an "@", one or more dot-terminated host labels, and a
                // final label of at least two letters. A mismatch aborts the update like a bad
                // phone does.
                if(person_mailEditText.getText().toString().length()>0){
                    String check = "^[a-z0-9A-Z]+([-|\\.][a-z0-9A-Z]+)*@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
                    Pattern regex = Pattern.compile(check);
                    Matcher matcher = regex.matcher(person_mailEditText.getText().toString());
                    if (matcher.matches() == false || !matcher.matches()){
                        ToaskShow.showToast(mActivity, "您的邮箱地址输入有误", 1);
                        return;
                    }
                    map.put("email", person_mailEditText.getText().toString());
                }
                // provinceId is sent as held, so after the address picker it is the wheel index;
                // cityId carries realCityId, the id looked up by city name.
                map.put("provinceId", provinceId);
                map.put("cityId", realCityId);
            }else{
                ToaskShow.showToast(mActivity, "请输入昵称", 1);
                return;
            }
            DataLoadAsyncTask<Customer> task = new DataLoadAsyncTask<Customer>(mActivity, map, Customer.class,
                    new String[]{"customerName"}, new DataLoadAsyncTask.OnDataLoadedSuccessListener<Customer>() {
                        @Override
                        public void onDataLoadedSuccess(ResultSetsUtils<Customer> result) {
                            // Only a result code of 100 produces the success toast; other codes
                            // give no feedback here.
                            if (result.getResult() == 100) {
                                ToaskShow.showToast(mActivity, "修改成功", 1);
                            }
                        }
                    });
            task.execute();
        } catch (Exception e) {
        }
    }

    //查询微博信息
    private void queryWeiBo() {
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("cls", "Weibo_queryBindInfo");
            map.put("weiboKey", "sdmp");
            DataLoadAsyncTask<ShareWeibo> task = new DataLoadAsyncTask<ShareWeibo>(mActivity, map, ShareWeibo.class,
                    new String[] { "weiboType", "isBind", "weiboShareId" },
                    new DataLoadAsyncTask.OnDataLoadedSuccessListener<ShareWeibo>() {

                        @Override
                        public void onDataLoadedSuccess(ResultSetsUtils<ShareWeibo> result) {
                            // Each returned binding record updates the icon of its own row. Types
                            // that match none of the three known strings are ignored, and rows
                            // missing from the response keep their layout image.
                            if (result.getResult() == 100 && result.getResultSet() != null
                                    && result.getResultSet().size() > 0) {
                                List<ShareWeibo> tempList = result.getResultSet();
                                for (int i = 0; i < tempList.size(); i++) {
                                    final ShareWeibo weibo = tempList.get(i);
                                    if ("sina".equals(weibo.getWeiboType())) {
                                        final ImageView xinlangView = (ImageView) root
                                                .findViewById(R.id.share_xinlang_bind);

                                        // isBind is compared as the string "true"; any other
                                        // value, including null, shows the open icon and wires the
                                        // bind flow.
                                        if ("true".equals(weibo.getIsBind())) {
                                            xinlangView.setImageResource(R.drawable.bt_wodeziliao_close);
                                        } else {
                                            xinlangView.setImageResource(R.drawable.bt_wodeziliao_open);
                                        }
                                        bindWeiBo(xinlangView, weibo);
                                    } else if ("tencent".equals(weibo.getWeiboType())) {
                                        final ImageView tengXunView = (ImageView) root
                                                .findViewById(R.id.share_tengxun_bind);

                                        if ("true".equals(weibo.getIsBind())) {
                                            tengXunView.setImageResource(R.drawable.bt_wodeziliao_close);
                                        } else {
                                            tengXunView.setImageResource(R.drawable.bt_wodeziliao_open);
                                        }
                                        bindWeiBo(tengXunView, weibo);
                                    } else if ("renren".equals(weibo.getWeiboType())) {
                                        final ImageView renRenView = (ImageView) root
                                                .findViewById(R.id.share_renren_bind);

                                        if ("true".equals(weibo.getIsBind())) {
                                            renRenView.setImageResource(R.drawable.bt_wodeziliao_close);
                                        } else {
                                            renRenView.setImageResource(R.drawable.bt_wodeziliao_open);
                                        }
                                        bindWeiBo(renRenView, weibo);
                                    }
                                }
                            }
                        }
                    });
            task.execute();
        } catch (Exception e) {
        	e.printStackTrace();
            DebugLog.printError(TAG, "查询微博绑定信息异常");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode 2 triggers a refresh of the binding states; the request code is not
        // checked.
        if(resultCode == 2){
            DebugLog.printError(TAG, "绑定微博后回退  重新刷新...");
            queryWeiBo();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    private void bindWeiBo(final ImageView view, final ShareWeibo weibo) {
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The captured weibo object decides the action on each tap, so cacelBind's local
                // update of isBind switches the next tap to the bind flow.
                if ("true".equals(weibo.getIsBind())) {
                    new AlertDialog.Builder(mActivity).setTitle("取消绑定").setMessage("是否取消绑定信息")
                            .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 点击"是"后的操作
                                    cacelBind(view, weibo);
                                }
                            }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 点击"否"后的操作
                                    dialog.dismiss();
                                }
                            }).show();
                } else {
                    // The authorization screen receives the current customer id and the weibo type
                    // string as "method".
                    Intent intent = new Intent();

                    Bundle bundle = new Bundle();
                    bundle.putString("customerId", ApplicationHelper.getApplicationHelper().getCustomerId());
                    bundle.putString("method", weibo.getWeiboType());
                    intent.putExtras(bundle);

                    // The activity class is chosen by weibo type string, one for each of the three
                    // known types.
                    if ("tencent".equals(weibo.getWeiboType())) {
                        intent.setClass(mActivity, ShouQuanActivity.class);
                    } else if ("sina".equals(weibo.getWeiboType())) {
                        intent.setClass(mActivity, SinaShouQuanActivity.class);
                    } else if ("renren".equals(weibo.getWeiboType())) {
                        intent.setClass(mActivity, RenrenShouQuanActivity.class);
                    }
                    // Request code 2 is used, and a result code of 2 coming back makes
                    // onActivityResult query the bindings again.
                    startActivityForResult(intent, 2);
                }
            }
        });
    }

    private void cacelBind(final ImageView view, final ShareWeibo weibo) {
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("cls", "Weibo_unbindAccount");
            // The server identifies the binding to remove by its weiboShareId from the earlier
            // query; no attributes are parsed from the response.
            map.put("weiboShareId", weibo.getWeiboShareId());

            DataLoadAsyncTask<ShareWeibo> task = new DataLoadAsyncTask<ShareWeibo>(mActivity, map, ShareWeibo.class,
                    null, new DataLoadAsyncTask.OnDataLoadedSuccessListener<ShareWeibo>() {

                        @Override
                        public void onDataLoadedSuccess(ResultSetsUtils<ShareWeibo> result) {
                            // On result 100 the icon, the local isBind flag and the click handler
                            // are all switched to the unbound state without querying the server
                            // again; on any other code nothing changes.
                            if (result.getResult() == 100) {
                                view.setImageResource(R.drawable.bt_wodeziliao_open);
                                ToaskShow.showToast(mActivity, "解除绑定成功", 0);
                                // This mutates the same ShareWeibo instance captured by the old
                                // listener; bindWeiBo then replaces that listener with a fresh
                                // one.
                                weibo.setIsBind("false");
                                bindWeiBo(view, weibo);
                            }
                        }
                    });
            task.execute();
        } catch (Exception e) {
            DebugLog.printError(TAG, "取消绑定微博异常" + e.getMessage());
        }
    }

}
