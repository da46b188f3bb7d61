/*
 * Shows a microblog list as two ViewPager pages, newest (page 0) and recommended (page 1), and
 * filters both by a category chosen from a popup grid. Each load builds a request map from the
 * shared state (curMicroTag, type, programId) and hands it to SqliteBufferUtil, which fills that
 * page's pull-to-refresh list. A null page adapter marks a page that must be reloaded. Switching
 * pages, picking a category or calling reInit clears or checks the adapters and then triggers
 * doNormalLoadData. The parent NotScrollCommonListFragment is told whether a category filter is
 * active and provides the button the popup hangs from.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torreren.adapter.CommonPagerAdapter;
import com.torreren.adapter.IPullToRefreshListAdapter;
import com.torreren.adapter.MicblogListNewAdapter;
import com.torreren.adapter.MicblogListRecAdapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.netutils.ProgramTypeService;
import com.torreren.netutils.SqliteBufferUtil;
import com.torreren.pojos.Microblog;
import com.torreren.pojos.ProgramType;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.DebugLog;
import com.torreren.utils.ToaskShow;
import com.torreren.views.GrapeGridView;
import com.torreren.views.PullToRefreshListView;
import com.sdwlt.torreren.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/**
 * 微博  界面
 */
public class MicroblogFragment extends BaseFragment{
	
	
	//微博界面的ViewPager
	private ViewPager mPager;
	//放置微博最新和推荐的容器
	private List<View> listViews;
	
	
	

	//微博- 最新   控件
	private TextView  microTextViewNew;
	//微博-最新
	private PullToRefreshListView microPullListViewNew;
	//微博-推荐  控件
	private TextView  microTextViewRec;
	//微博-推荐
	private PullToRefreshListView microPullListViewRec;
	
	
	
	
	/**
	 * The inflated layout is kept across onCreateView calls, so the views and loaded lists survive
	 * when the fragment's view is recreated.
	 */
	private ViewGroup root;
	//当前微博界面加载的数据
	private int curMicroTag;
	/**
	 * Used as the first attribute and column name of both list layouts.
	 */
	public static final String MICBLOG_ID = "microblogId";
	/**
	 * Sent as the sort parameter for the newest page.
	 */
	public static final String CREATE_TIME = "createTime";
	/**
	 * Request key for the category id, added only when a category other than "全部" is selected.
	 */
	public static final String CHANNEL_ID = "channelId";
	
	
	//父容器的Activity
	private BaseActivity mActivity;
	//消息-最新  ListView
	private ListView microListViewNew;
	//消息-推荐  ListView
	private ListView microListViewRec;
	
	
	
	//微博_最新适配
	private MicblogListNewAdapter microListViewAdapterNew;
	//微博_推荐适配
	private MicblogListRecAdapter microListViewAdapterRec;
	
	
	
	//从数据库中获得微博的节目的数据
	private SqliteBufferUtil<Microblog> sqliteUtil;
	//非滚动的Fragment
	private NotScrollCommonListFragment commonListFragment;
	
	
	
	//微博列表的属性名
	private String[] attrStrings ;
	//表明微博列表列名
	private  String[] columns;
	
	//微博的popupWindow
	private PopupWindow myPopWindow;
	//微博的节目分类id
	private int programId;
	//微博当前选中的分类名称
	private String type;
	//微博项的GrapeGridView
	private GrapeGridView gridView;
	//微博的分类列表
	private  List<ProgramType>  chanList;
	//微博项的分类数据适配器
	private ChannelAdapter channelAdapter;
	//当前选中的分类位置
	private int curForcused=0;
	
	
	/**
	 * The parent fragment is required: reInit and the grid click handler call its isNowPageSel,
	 * and microSelectMethod anchors the popup to its titleSelectButton.
	 */
	public MicroblogFragment(NotScrollCommonListFragment tempCLF) {
		super();
		this.commonListFragment=tempCLF;
	}
	

	
	@Override
	public void onAttach(Activity activity) {
		// The activity is cast to BaseActivity here because onCreateView and every load use its
		// showLoadingDialog and loadFragment.
		mActivity=(BaseActivity)activity;
		super.onAttach(activity);
	}




	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		
			// Inflation and the first load happen only once; on later calls the cached root is
			// detached from its old parent, since a view can have only one parent.
			if(root==null){
				root=(ViewGroup) inflater.inflate(R.layout.microbloglist, container, false);
				//初始化数据库
				sqliteUtil=new SqliteBufferUtil<Microblog>(mActivity);
				//显示下载对话框
				mActivity.showLoadingDialog(true);
					
				// The posted runnable runs after this method returns, by which time initUI below
				// has set type and the list views that doNormalLoadData reads.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						//数据加载
						doNormalLoadData();
					}
				}, 200);
				
				// Must run before the delayed load because it assigns type, mPager and the
				// ListViews.
				initUI();
			}else{
				((ViewGroup) root.getParent()).removeAllViews();
			}
		
		return root;
	}
	
	

	@Override
	public void onResume() {
		super.onResume();
	}
	
	
	
	
	
	
	/**
	 * 重新初始化
	 */
	public void reInit(){
		// With curMicroTag at 0 the delayed load takes the newest branch. programId is left as is,
		// but with type set to "全部" it is not sent.
		this.curMicroTag=0;
		microListViewAdapterRec=null;
		microListViewAdapterNew=null;
		this.curForcused=0;
		this.type="全部";
		// Delayed by 200 ms like the first load; the load runs even if the pager was already on
		// page 0.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mPager.setCurrentItem(0);
				//数据加载
				doNormalLoadData();
			}
		}, 200);
		
		
		// Tells the parent that no category filter is active, the same call a grid click on "全部"
		// makes.
		this.commonListFragment.isNowPageSel(false);
	}

	
	/**
	 * 初始化控件
	 */
	private void initUI() {
		// Default category, read by doNormalLoadData to decide whether to send a channel id.
		type="全部";
		mPager=(ViewPager)root.findViewById(R.id.microlist_list_pager);
		
		// Page order matters: index 0 is newest and index 1 is recommended, matching
		// onPageSelected and the two header click targets.
		listViews = new ArrayList<View>();
		
		LayoutInflater mInflater =mActivity.getLayoutInflater();
		
		View v1 = mInflater.inflate(R.layout.microbloglist_list_new, null);
		View v2 = mInflater.inflate(R.layout.microbloglist_list_rec, null);
		 
		listViews.add(v1); //添加最新页面
		listViews.add(v2); //添加推荐页面
		
		mPager.setAdapter(new CommonPagerAdapter(listViews));
		//滑动监听事件activity (ViewPager)
		mPager.setOnPageChangeListener(new MicroListOnPageChangeListener());
		//将当前的页面设置为 最新
		mPager.setCurrentItem(0);
		
		
		// Each PullToRefreshListView comes from its own page view, not from root.
		microPullListViewNew = (PullToRefreshListView) v1.findViewById(R.id.microblogPullList_new);
		microPullListViewRec = ( PullToRefreshListView) v2.findViewById(R.id.microblogPullList_rec);

		// Adapters and click listeners are set on these inner ListViews, and SqliteBufferUtil
		// receives the pull-to-refresh wrappers.
		microListViewNew=microPullListViewNew.getListView();
		microListViewRec=microPullListViewRec.getListView();
		
		
		
		//初始化TextVeiw的控件
		microTextViewNew=(TextView)root.findViewById(R.id.micro_content_header_text_one);
		// Header tabs are restyled by changeMicroListTag when the page changes.
		microTextViewRec=(TextView)root.findViewById(R.id.micro_content_header_text_two);
		//TextView的点击事件  最新  activity
		((TextView)root.findViewById(R.id.micro_content_header_text_one)).setOnClickListener(new View.OnClickListener() {
			// Only moves the pager; loading follows from onPageSelected.
			public void onClick(View v) {
				mPager.setCurrentItem(0);
			}
		});
		
		//TextView的点击事件  推荐  activity
		((TextView)root.findViewById(R.id.micro_content_header_text_two)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mPager.setCurrentItem(1);
			}
		});	
	}
	
	
	
	
	/**
	 * 进行微博的一般的数据加载
	 */
	private void doNormalLoadData() {
		// Any exception while building or starting the load is only logged.
		try {
			// Request parameters, shared by both pages except for type, sort and the optional
			// channel id.
			Map<String, Object> map=new HashMap<String, Object>();
			
			//微博
			map.put("cls", "Microblogging_list");
			map.put("status", "publish");
			//设置行游标
			map.put("totalCount", 0);
			map.put("beginNum", 0);
			map.put("step", 20);
			//排序方式
			map.put("dir", "desc");
			// The channel id is sent only for a specific category, so "全部" queries every category.
			if (!type.equals("全部")) {
				map.put(CHANNEL_ID, programId);
			}
			
			
			// 0 loads the newest page and 1 loads the recommended page; any other value loads
			// nothing.
			if(curMicroTag==0){
				
				// Attributes read from the server response for each Microblog on the newest page.
				attrStrings=new String[]{MICBLOG_ID,
						"microblogName",
						"microblogType",
						"microblogTypeName",
						"createTime",
						"flagImgBak"};
				// Cache table columns are the attributes plus "mark". "mark" is passed below as
				// the filter column with the current type as its value, and setMark stamps that
				// type on loaded items.
				columns=new String[]{MICBLOG_ID,
								"microblogName",
								"microblogType",
								"microblogTypeName",
								"createTime",
								"flagImgBak",
								"mark"
							};
				//按照时间排序
				map.put("type", "new");
				//排序参数
				map.put("sort", CREATE_TIME);
				
				
				
				// A fresh adapter per load; once non-null it also tells changeMicroListTag that
				// this page has been loaded.
				this.microListViewAdapterNew=new MicblogListNewAdapter(mActivity);
				microListViewNew.setAdapter(microListViewAdapterNew);
				//监听事件
				this.microListViewNew.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
						// The clicked item is taken from the AdapterView, so the position is
						// resolved against the list's own items.
						Microblog microblog=(Microblog) arg0.getItemAtPosition(arg2);
						
						//传参数，并跳转到微博详情界面
						Bundle bundle=new Bundle();
						// The id is passed as a string under "microblogId", the same text as
						// MICBLOG_ID.
						bundle.putString("microblogId", microblog.getMicroblogId()+"");
						MicroblogDetailsFragment detailsFragment=new MicroblogDetailsFragment();
						detailsFragment.setArguments(bundle);
						mActivity.loadFragment(detailsFragment, true);
					}
					
				});
				//加载并显示列表
				this.sqliteUtil.loadNormalAndShowListView(
								microPullListViewNew, 
								"暂时还没有内容", 
								map, 
								Microblog.class, 
								attrStrings, 
								"MicroblogListNewTable",
								columns, 
								new String[]{"mark"}, 
								new String[]{this.type}, 
								new SqliteBufferUtil.ISqliteLoadedListener<Microblog>() {

									// Runs when loading finishes; setMark also hides the loading
									// dialog.
									public void dataLoaded(ResultSetsUtils<Microblog> resultSetsUtils) {
										MicroblogFragment.this.setMark(resultSetsUtils.getResultSet());
									}
				});

			
			}else if(curMicroTag==1){
					
				// The recommended page adds the popularity, interaction and rank attributes.
				attrStrings=new String[]{MICBLOG_ID,
						"microblogName",
						"microblogType",
						"microblogTypeName",
						"createTime",
						"flagImgBak",
						"popularNum",
						"interactiveNum",
						"rank"};
				// Same layout as the newest columns, with "mark" before the three extra fields.
				columns=new String[]{MICBLOG_ID,
						"microblogName",
						"microblogType",
						"microblogTypeName",
						"createTime",
						"flagImgBak",
						"mark",
						"popularNum",
						"interactiveNum",
						"rank"
				};
				
				//排序类型
				map.put("type", "orders");
				//排序参数
				map.put("sort", "popularnum");
				
				
				// Like the newest branch, the non-null adapter marks this page as loaded.
				this.microListViewAdapterRec=new MicblogListRecAdapter(mActivity);
				microListViewRec.setAdapter(microListViewAdapterRec);
				//监听事件
				this.microListViewRec.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
						Microblog microblog=(Microblog) arg0.getItemAtPosition(arg2);
						
						//传参数，并跳转到微博详情界面
						Bundle bundle=new Bundle();
						// Same detail navigation as the newest list.
						bundle.putString("microblogId", microblog.getMicroblogId()+"");
						MicroblogDetailsFragment detailsFragment=new MicroblogDetailsFragment();
						detailsFragment.setArguments(bundle);
						mActivity.loadFragment(detailsFragment, true);
					}
					
				});
				//加载并显示列表
				this.sqliteUtil.loadNormalAndShowListView(
								microPullListViewRec, 
								"暂时还没有内容", 
								map, 
								Microblog.class, 
								attrStrings, 
								"MicroblogListRecTable",
								columns, 
								new String[]{"mark"}, 
								new String[]{this.type}, 
								new SqliteBufferUtil.ISqliteLoadedListener<Microblog>() {

									public void dataLoaded(ResultSetsUtils<Microblog> resultSetsUtils) {
										MicroblogFragment.this.setMark(resultSetsUtils.getResultSet());
									}
				});
			}
		} catch (Exception e) {
			// Only the log entry is written; no dialog call is made here.
			DebugLog.printError(TAG,"微博列表页 请求数据失败");
		}
	}
	/**
	 * 给当前标记
	 */
	private void setMark(List<Microblog> microbloList) {	
		// Null or empty results skip the loop, but the dialog is still closed below.
		if(microbloList!=null&&microbloList.size()>0){
			for (Microblog microblog : microbloList) {
				// Each loaded item carries the category name it was fetched under.
				microblog.setMark(type);
			}
		}
		//关闭显示
		mActivity.showLoadingDialog(false);
	}
	
	/**
	 * 切换最新和推荐页面触发的事件
	 */
	class MicroListOnPageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int arg0) {}
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
		/**
		 * Sets the page flag before changeMicroListTag, which reads it to choose tab styles and
		 * decide whether to load.
		 */
		public void onPageSelected(int arg0) {	
			switch (arg0) {
			case 0: 
				//最新
				curMicroTag=0;
				changeMicroListTag();
			break;
			case 1:  
				curMicroTag=1;
				changeMicroListTag();
			break;
		  
			}
		}
	}
	
	
	/**
	 * 初始化popwindow的控件
	 */
	private void iniPopupWindow(){
		
		try {
			// Builds the popup content: a grid of categories inside a LinearLayout.
			LinearLayout lineView=(LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.selectchannel, null);
			gridView=(GrapeGridView)lineView.findViewById(R.id.channelList);
			//透明的选中效果
			gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
					
			// The adapter starts empty; rows appear once the category request below succeeds.
			channelAdapter=new ChannelAdapter(mActivity);
			gridView.setAdapter(this.channelAdapter);
			
			
			// Categories are fetched with the "wbfl" key each time the popup is first built.
			ProgramTypeService service=new ProgramTypeService();
			//加载分类数据
			service.getChannelList(mActivity, "wbfl", new DataLoadAsyncTask.OnDataLoadedSuccessListener<ProgramType>() {
				
				public void onDataLoadedSuccess(ResultSetsUtils<ProgramType> result) {
					// Only result code 100 counts as success; anything else is logged.
					if(result.getResult()==100){
						
						if(result.getResultSet() != null && result.getResultSet().size() > 0){
							chanList=result.getResultSet();
							
							// The "全部" entry with id -1 is put at index 0, which matches
							// curForcused's default of 0.
							ProgramType allLable=new ProgramType();
							allLable.setProgramTypeId(-1);
							allLable.setItemsName("全部");
							chanList.add(0,allLable);
							channelAdapter.setResultList(chanList);
							channelAdapter.notifyDataSetChanged();
							
							
							//格子布局美化
							int modeNum=result.getResultSet().size()%4;
							switch (modeNum) {
							case 1:
								ProgramType addFirstLable=new ProgramType();
								addFirstLable.setProgramTypeId(-2);
								chanList.add(addFirstLable);
								
								ProgramType addSecondLable=new ProgramType();
								addSecondLable.setProgramTypeId(-2);
								chanList.add(addSecondLable);
								
								ProgramType addThirdLable=new ProgramType();
								addThirdLable.setProgramTypeId(-2);
								chanList.add(addThirdLable);
								
								channelAdapter.setResultList(chanList);
								channelAdapter.notifyDataSetChanged();
								
							break;
							case 2:
								ProgramType addOneLable=new ProgramType();
								addOneLable.setProgramTypeId(-2);
								chanList.add(addOneLable);
								
								ProgramType addTwoLable=new ProgramType();
								addTwoLable.setProgramTypeId(-2);
								chanList.add(addTwoLable);
								
								channelAdapter.setResultList(chanList);
								channelAdapter.notifyDataSetChanged();
							
							break;
							case 3:
								ProgramType addLaseLable=new ProgramType();
								addLaseLable.setProgramTypeId(-2);
								chanList.add(addLaseLable);
								
								channelAdapter.setResultList(chanList);
								channelAdapter.notifyDataSetChanged();
								
							break;
							}
							
							
						}else{
							// An empty category list shows a toast instead of filling the grid.
							DebugLog.printError(TAG,"选择分类的长度为0");
							ToaskShow.showToast(mActivity, "暂时还没有分类", 0);
						}
					}else{
						DebugLog.printError(TAG,"微博速递  弹出层请求数据失败");
					}
				}
			});
			
			//PopuWindow
			this.myPopWindow=new PopupWindow(lineView);
			this.myPopWindow.setFocusable(true);
			this.myPopWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			this.myPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			this.myPopWindow.setBackgroundDrawable(new BitmapDrawable());
			this.myPopWindow.setOutsideTouchable(true);
					
			// The dismiss listener does nothing.
			this.myPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {			
				public void onDismiss() {
				}
			});
			
			
			
			
			// Chooses a category and reloads the current page with it.
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
					//将另一页显示的数据设为null
					if(curMicroTag==0){
						microListViewAdapterRec=null;
					}else{
						microListViewAdapterNew=null;
					}
					// Clicking the category already selected skips reloading and only closes the
					// popup.
					if(curForcused!=arg2){
						
						ProgramType programType=chanList.get(arg2);
						//获得类型id
						if(programType.getProgramTypeId()==-2){
							arg1.setClickable(false);
							return;
						}
						
						// programId and type are read by doNormalLoadData; type also becomes the
						// mark on loaded items.
						programId=programType.getProgramTypeId();
						type=programType.getItemsName();
						//是否选中了全部
						if(type.equals("全部")){
							commonListFragment.isNowPageSel(false);
						}else{
							commonListFragment.isNowPageSel(true);
						}
						mActivity.showLoadingDialog(true);
						// Updated before notifyDataSetChanged so getView highlights the new cell.
						curForcused=arg2;
						channelAdapter.notifyDataSetChanged();
						//微博加载数据
						doNormalLoadData();
					}
					//关闭弹出层popWindow
					myPopWindow.dismiss();
				}
			});	
		} catch (Exception e) {
			DebugLog.printError(TAG,"初始化弹出层失败");
		}

	}
	
	
	/**
	 * Builds the popup on first use, then toggles it: each call either closes it or shows it.
	 */
	public void microSelectMethod(){
		if(this.myPopWindow==null){
			iniPopupWindow();
		}
		if(this.myPopWindow.isShowing()){
			this.myPopWindow.dismiss();
		}else{
			// Drops the popup below the parent fragment's title select button.
			this.myPopWindow.showAsDropDown(commonListFragment.titleSelectButton);
		}
	}
	
	
	
	/**
	 * 将 最新和推荐 Text进行转化
	 */
	private void changeMicroListTag() {
		// Shows the selected page's list, hides the other and restyles the two header tabs.
		if(curMicroTag==0){
			microPullListViewNew.setVisibility(View.VISIBLE);
			microPullListViewRec.setVisibility(View.GONE);
			
           //选中和未选中的背景改变
            microTextViewNew.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.bt_sel_left));
            microTextViewRec.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.bt_nosel_right));
            
           
            //设置字体的颜色   
           microTextViewNew.setTextColor(Color.parseColor("#FFB026"));  
           microTextViewRec.setTextColor(Color.parseColor("#CCCCCC"));
           
           // Only a page with a null adapter is reloaded, so switching back to a page already
           // loaded keeps its list.
           if(microListViewAdapterNew==null){
				// The load is delayed by 200 ms, and the loading dialog is shown just before
				// doNormalLoadData.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						mActivity.showLoadingDialog(true);
						//数据加载
						doNormalLoadData();
					}
				}, 200);
			}
			
		}else{
			
			// Mirror of the branch above for the recommended page.
			microPullListViewNew.setVisibility(View.GONE);
			microPullListViewRec.setVisibility(View.VISIBLE);
			//选中和未选中的背景改变
			microTextViewRec.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.bt_sel_right));
			microTextViewNew.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.bt_nosel_left));
			//设置字体的颜色
			microTextViewRec.setTextColor(Color.parseColor("#FFB026"));  
	        microTextViewNew.setTextColor(Color.parseColor("#CCCCCC"));
	        
	        //微博推荐为空
	        if(microListViewAdapterRec==null){
				new Handler().postDelayed(new Runnable() {
					public void run() {
						mActivity.showLoadingDialog(true);
						//数据加载
						doNormalLoadData();
					}
				}, 200);
			}
			
		}
	}
	
	
	/**
	 * 分类的适配器
	 */
	class ChannelAdapter extends IPullToRefreshListAdapter<ProgramType>{
	
		/**
		 * Grid adapter for the category popup; rows are read from the fragment's chanList.
		 */
		public ChannelAdapter(Context context) {
			super(context);
		}
		@Override
		public View getView(int arg0, View contentView, ViewGroup arg2) {
			// Row views are reused, and the holder stored in the tag avoids repeated findViewById
			// calls.
			ChannelHolder holder=null;
			if(contentView==null){
				contentView=inflater.inflate(R.layout.channelcontent, null);
				holder=new ChannelHolder();
				holder.commonSelName=(TextView)contentView.findViewById(R.id.common_sel_name);
				holder.commonSelLayout=(RelativeLayout) contentView.findViewById(R.id.common_sel_layout);
				// The name is made visible once, when the row view is first created.
				holder.commonSelName.setVisibility(View.VISIBLE);
				contentView.setTag(holder);
			}else{
				holder=(ChannelHolder)contentView.getTag();
			}
			

			// Reads the fragment's chanList, which is the same list passed to setResultList.
			ProgramType programType=chanList.get(arg0);
			//设置当前的显示的名字
			holder.commonSelName.setText(programType.getItemsName());
		
			//选中
			if(arg0==curForcused){
				
				// The selected cell gets the selected text color and its own background; every
				// other cell is reset below, since row views are reused.
				holder.commonSelName.setTextColor(holder.commonSelName.getResources().getColor(R.color.selected));
				//选中后的背景色
				holder.commonSelLayout.setBackgroundDrawable(
						mActivity.getResources().getDrawable(R.drawable.bt_shaixuan_fuceng)
						);
			}else{
				//未选中
				holder.commonSelName.setTextColor(Color.WHITE);
				// Unselected cells are reset to white text and the plain background color.
				holder.commonSelLayout.setBackgroundColor(
						mActivity.getResources().getColor(R.color.lv_channel_sel_layout_bg)
						);
			}
			return contentView;
		}
		
		@Override
		public long getItemId(int position) {
			// Returns getProgramId of the entry at that position.
			return chanList.get(position).getProgramId();
		}
	}
	
	/**
	 * 分类项控件的容器
	 */
	class ChannelHolder{
		TextView commonSelName;
		RelativeLayout commonSelLayout;
	}
	
	/**
	 * The current category name, "全部" when no filter is set.
	 */
	public String getType() {
		return type;
	}


	
}
