/*
 * Shows an on-demand video list in two ViewPager pages, one sorted by play time and one by
 * popularity, each backed by a pull-to-refresh list filled through SqliteBufferUtil from a paged
 * request. The fields curTag (active page), type and channel (current channel filter) are shared
 * state that doNormalLoadData reads whenever either page loads. A channel popup, built lazily by
 * videoSelectMethod, fetches the channel list and pads it. Choosing a channel in the popup clears
 * the other page's adapter so that page reloads when next shown. Tapping a list row opens a
 * TvDemandDetailsFragment with the row's id in a Bundle under KEY_PROGRAM_ID.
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
import com.torreren.adapter.TvDemandListNewAdapter;
import com.torreren.adapter.TvDemandListRecAdapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.netutils.ProgramTypeService;
import com.torreren.netutils.SqliteBufferUtil;
import com.torreren.pojos.ProgramType;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.DebugLog;
import com.torreren.views.GrapeGridView;
import com.torreren.views.PullToRefreshListView;
import com.sdwlt.torreren.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 电视点播列表
 */
public class TvDemandListFragment extends BaseFragment {

	//	点播项的id
	public static final String KEY_PROGRAM_ID = "programTypeId";
	
	/**
	 * Parent fragment, told through isNowPageSel whether a channel filter is active; it also
	 * supplies the button the popup anchors to.
	 */
	private NotScrollCommonListFragment commonListFragment;
	
	private GrapeGridView gridView;
	private ViewGroup root;
	private PopupWindow myPopWindow;
	private BaseActivity mActivity;
	/**
	 * Name of the selected channel; with "全部" no channelId is sent, and setMark stamps the current
	 * value on loaded items.
	 */
	private String type;
	//	选中状态图片索引
	private int curForcused=0;
	private ChannelAdapter channelAdapter;
	private ProgramTypeService service;
	/**
	 * programTypeId of the selected channel, sent as channelId only when type is not "全部".
	 */
	private int channel;
	/**
	 * Popup entries: "全部" at index 0 with id -1, then the fetched channels, then id -2
	 * placeholders; both ChannelAdapter and the grid click handler index into this list directly.
	 */
	private List<ProgramType> channelList;

	private ViewPager mPager;//页卡内容
    private List<View> listViews; // Tab页面列表
    private PullToRefreshListView pullListViewNew,pullListViewRec;
    private ListView mListViewNew,mListViewRec;
	private TvDemandListNewAdapter mListViewAdapterNew;
	private TvDemandListRecAdapter mListViewAdapterRec;
	private TextView bTextViewNew,bTextViewRec;
	/**
	 * Active page: 0 is the play-time page and 1 the popularity page; doNormalLoadData uses it to
	 * pick the request and the adapter.
	 */
	private int curTag;

	private SqliteBufferUtil<ProgramType> sqliteUtil;
	//	请求字段与缓存列
	private String[] attrStrings;
	private String[] columns;
	
	public TvDemandListFragment(NotScrollCommonListFragment tempCLF) {
		commonListFragment = tempCLF;
	}

	@Override
	public void onAttach(Activity activity) {
		// Throws ClassCastException if the host activity is not a BaseActivity; every later UI
		// call goes through mActivity.
		mActivity=(BaseActivity)activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//显示菜单
		mActivity.showMenu(true);
		
    	// The view is inflated once and kept; on later calls the cached root is detached from its
    	// old parent so it can be returned again.
    	if(root==null){
    		root=(ViewGroup) inflater.inflate(R.layout.tvdemandlist, container, false);
    		//	初始化加载不要影响到ui的展示
    		sqliteUtil = new SqliteBufferUtil<ProgramType>(mActivity);
        	mActivity.showLoadingDialog(true);
        	curTag=0;
        	// The load is posted rather than called directly, so initUI below has already created
        	// the list views that doNormalLoadData uses. The loading dialog shown above is hidden
        	// in setMark when data arrives.
        	new Handler().postDelayed(new Runnable() {
    			public void run() {
    				doNormalLoadData();
    			}
    		}, 200);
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
	 * Returns to the unfiltered state on the first page. Both adapters are nulled so each page
	 * reloads when next shown, and the first page is reloaded after 200 ms.
	 */
	public void reInit(){
		curTag=0;
		mListViewAdapterRec=null;
		mListViewAdapterNew=null;
		curForcused=0;
		type="全部";
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mPager.setCurrentItem(0);
				doNormalLoadData();
			}
		}, 200);
		commonListFragment.isNowPageSel(false);
	}
	
	public void initUI(){
		type="全部";
		mPager = (ViewPager) root.findViewById(R.id.tvdemandlist_list_pager);
		listViews = new ArrayList<View>();
		LayoutInflater mInflater = mActivity.getLayoutInflater();
        View v1=mInflater.inflate(R.layout.tvdemandlist_list_new,	null);
		View v2=mInflater.inflate(R.layout.tvdemandlist_list_rec,	null);
        listViews.add(v1);
        listViews.add(v2);
        // Page 0 holds the play-time list and page 1 the popularity list;
        // TvDemandOnPageChangeListener maps these indexes to curTag.
        mPager.setAdapter(new CommonPagerAdapter(listViews));
		mPager.setOnPageChangeListener(new TvDemandOnPageChangeListener());
		mPager.setCurrentItem(0);
		
		pullListViewNew=(PullToRefreshListView) v1.findViewById(R.id.tvDemand_pullListView_new);
		pullListViewRec=(PullToRefreshListView) v2.findViewById(R.id.tvDemand_pullListView_rec);
		mListViewNew=pullListViewNew.getListView();
		mListViewRec=pullListViewRec.getListView();
		bTextViewNew=(TextView) root.findViewById(R.id.tvdemandlist_content_header_text_one);
		bTextViewRec=(TextView) root.findViewById(R.id.tvdemandlist_content_header_text_two);
		
		((TextView) root.findViewById(R.id.tvdemandlist_content_header_text_one)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPager.setCurrentItem(0);
			}
		});
		
		((TextView) root.findViewById(R.id.tvdemandlist_content_header_text_two)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPager.setCurrentItem(1);
			}
		});

		setListener();
	}
	
	/**
	 * Rebuilds the request from the current curTag, type and channel, always from offset 0 with 20
	 * items, and replaces the page's adapter with a fresh one. Table name, requested fields and
	 * cache columns differ per page; the "mark" column is passed with the current type as its
	 * value.
	 */
	private void doNormalLoadData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cls", "ProgramType_videoProgramTypelist");
		map.put("status", "publish");
		map.put("sort", "playTime");
		map.put("dir", "desc");
		// For example, after choosing a channel with id 7, channelId 7 is sent; with "全部" the key
		// is left out.
		if(!"全部".equals(type)){
			map.put("channelId", channel);
		}
		map.put("beginNum", 0);
		map.put("step", 20);
		map.put("totalCount", 0);
		
		if(curTag==0){
			attrStrings=new String[]{"programTypeId","itemsName","flagImg","programName","programUrl","playTime"};
			columns=new String[]{"programTypeId","itemsName","flagImg","programName","programUrl","playTime","mark"};
			
			// Overrides the default sort set above; the popularity page replaces it with
			// popularnum instead.
			map.put("sort", "playTime");
			map.put("type", "new");
			// The new adapter makes mListViewAdapterNew non-null, which stops changeTvListTag from
			// reloading this page on its next visit.
			mListViewAdapterNew = new TvDemandListNewAdapter(mActivity);
			mListViewNew.setAdapter(mListViewAdapterNew);
			sqliteUtil.loadNormalAndShowListView(pullListViewNew, "暂时还没有内容", map, ProgramType.class,
					attrStrings,"programType",columns,new String[]{"mark"},new String[]{type},
					new SqliteBufferUtil.ISqliteLoadedListener<ProgramType>() {
						@Override
						public void dataLoaded(ResultSetsUtils<ProgramType> resultSetsUtils) {
							setMark(resultSetsUtils.getResultSet());
						}
			});
		}else if(curTag==1){
			// The popularity page also requests popularNum, interactiveNum and rank, and caches
			// into its own table, programTypeRec.
			attrStrings=new String[]{"programTypeId","itemsName","flagImg","programName","programUrl","playTime","popularNum","interactiveNum","rank"};
			columns=new String[]{"programTypeId","itemsName","flagImg","programName","mark","popularNum","interactiveNum","rank"};
			
			map.put("sort", "popularnum");
			map.put("type", "orders");
			mListViewAdapterRec = new TvDemandListRecAdapter(mActivity);
			mListViewRec.setAdapter(mListViewAdapterRec);
			sqliteUtil.loadNormalAndShowListView(pullListViewRec, "暂时还没有内容", map, ProgramType.class,
					attrStrings,"programTypeRec",columns,new String[]{"mark"}, new String[]{type},
					new SqliteBufferUtil.ISqliteLoadedListener<ProgramType>() {
						@Override
						public void dataLoaded(ResultSetsUtils<ProgramType> resultSetsUtils) {
							setMark(resultSetsUtils.getResultSet());
						}
			});
		}
		
	}
	
	/**
	 * Stamps each loaded item with the current type, the same value passed for the mark column,
	 * then hides the loading dialog whether or not any items came back.
	 */
	private void setMark(List<ProgramType> programTypeList){
		if(programTypeList!=null&&programTypeList.size()>0){
			for (ProgramType programType : programTypeList) {
				programType.setMark(type);
			}
		}
		mActivity.showLoadingDialog(false);
	}

	/**
	 * Builds the channel popup. The channel list is requested asynchronously, so the popup can be
	 * shown before the grid has entries. Any exception during setup is caught and only logged.
	 */
	private void iniPopupWindow() {
		try {
			LinearLayout lineView = (LinearLayout) LayoutInflater.from(mActivity)
					.inflate(R.layout.selectchannel, null);
			gridView = (GrapeGridView) lineView.findViewById(R.id.channelList);
			gridView.setSelector(new ColorDrawable(0));
			channelAdapter = new ChannelAdapter(mActivity);
			gridView.setAdapter(channelAdapter);


			service = new ProgramTypeService();
			service.getChannelList(mActivity,"video_pin_dao", new DataLoadAsyncTask.OnDataLoadedSuccessListener<ProgramType>(){

				@Override
				public void onDataLoadedSuccess(ResultSetsUtils<ProgramType> result) {
					// Only result code 100 with a non-empty set fills the grid; other outcomes are
					// logged and leave the grid unchanged.
					if(100==result.getResult()){
						if(result.getResultSet()!=null&&result.getResultSet().size()>0){
							channelList= result.getResultSet();
							// A synthetic entry with id -1 and the "全部" name is prepended at index
							// 0, so choosing it clears the channel filter.
							ProgramType allLable=new ProgramType();
							allLable.setProgramTypeId(-1);
							allLable.setItemsName("全部");
							channelList.add(0, allLable);
							channelAdapter.setResultList(channelList);
							channelAdapter.notifyDataSetChanged();
							// Pads with id -2 placeholders based on the set size modulo 4: a
							// remainder of 1 appends three, 2 appends two, 3 appends one, and 0
							// appends none.
							int modeNum=result.getResultSet().size()%4;
							switch (modeNum) {
							case 1:
								ProgramType addFirstLable = new ProgramType();
								addFirstLable.setProgramTypeId(-2);
								channelList.add(addFirstLable);
								ProgramType addSecondLable = new ProgramType();
								addSecondLable.setProgramTypeId(-2);
								channelList.add(addSecondLable);
								ProgramType addThirdLable = new ProgramType();
								addThirdLable.setProgramTypeId(-2);
								channelList.add(addThirdLable);
								channelAdapter.setResultList(channelList);
								channelAdapter.notifyDataSetChanged();
								break;
							case 2:
								  ProgramType addOneLable = new ProgramType();
								  addOneLable.setProgramTypeId(-2);
							      channelList.add(addOneLable);
								  ProgramType addTwoLable = new ProgramType();
								  addTwoLable.setProgramTypeId(-2);
							      channelList.add(addTwoLable);
								  channelAdapter.setResultList(channelList);
								  channelAdapter.notifyDataSetChanged();
								break;
							case 3:
								  ProgramType addLaseLable = new ProgramType();
								  addLaseLable.setProgramTypeId(-2);
							      channelList.add(addLaseLable);
							      channelAdapter.setResultList(channelList);
							      channelAdapter.notifyDataSetChanged();
								break;
							case 0:

								break;
							default:
								break;
							}
						}else{
							DebugLog.printError(TAG, "选择分类的长度为0");
						}
					}else{
						DebugLog.printError(TAG, "电视点播  弹出层请求数据失败");
					}
				}
				
			});

			// Focusable and outside-touchable with a background drawable set, so the popup takes
			// key events and a touch outside it dismisses it.
			myPopWindow = new PopupWindow(lineView);			
			
			myPopWindow.setFocusable(true);
			myPopWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			myPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			myPopWindow.setBackgroundDrawable(new BitmapDrawable());
			myPopWindow.setOutsideTouchable(true);
			myPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
				}
			});

			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
						ProgramType tempPro = channelList.get(position);
						//补位的空项不响应点击
						if (tempPro.getProgramTypeId()==-2) {
							view.setClickable(false);
						} else {
							// The page not shown has its adapter nulled, so changeTvListTag
							// reloads it with the new filter when it is selected; the shown page
							// is reloaded directly below.
							if(curTag==0){
								mListViewAdapterRec=null;
							}else{
								mListViewAdapterNew=null;
							}
							channel = tempPro.getProgramTypeId();
							type=tempPro.getItemsName();
							// isNowPageSel tells the parent whether a real channel, rather than
							// "全部", is selected.
							if(type.equals("全部")){
								commonListFragment.isNowPageSel(false);
							}else{
								commonListFragment.isNowPageSel(true);
							}
							mActivity.showLoadingDialog(true);
							// Setting curForcused and notifying the adapter moves the highlight to
							// the clicked cell.
							curForcused = position;
							channelAdapter.notifyDataSetChanged();
							myPopWindow.dismiss();
							doNormalLoadData();
						}
				}
			});
		} catch (Exception e) {
			DebugLog.printError(TAG, "电视点播列表页弹出层异常");
		}
	}
	
	private void setListener(){
		mListViewNew.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row is read from the adapter through the parent view, and its id is passed
				// as a string.
				ProgramType tempProgramType = (ProgramType)parent.getItemAtPosition(position);
				int programId=tempProgramType.getProgramTypeId();
				
				Bundle bundle=new Bundle();
				bundle.putString(KEY_PROGRAM_ID, programId+"");
				
				TvDemandDetailsFragment detailsFragment = new TvDemandDetailsFragment();
				detailsFragment.setArguments(bundle);
				mActivity.loadFragment(detailsFragment, true);
			}
		});
		
		// The popularity list opens details in the same way.
		mListViewRec.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ProgramType tempProgramType = (ProgramType)parent.getItemAtPosition(position);
				int programId=tempProgramType.getProgramTypeId();
				
				Bundle bundle=new Bundle();
				bundle.putString(KEY_PROGRAM_ID, programId+"");
				
				TvDemandDetailsFragment detailsFragment = new TvDemandDetailsFragment();
				detailsFragment.setArguments(bundle);
				mActivity.loadFragment(detailsFragment, true);
			}
		});
		
	}
	
	/**
	 * Toggles the channel popup below the parent's titleSelectButton, building it on first use.
	 */
	public void videoSelectMethod() {
		if (myPopWindow == null) {
			iniPopupWindow();
		}
		if (myPopWindow.isShowing()) {
			myPopWindow.dismiss();
		} else {
			myPopWindow.showAsDropDown(commonListFragment.titleSelectButton);
		}
	}

	/**
	 * Shows only the list for curTag and swaps the header tab backgrounds and text colors, #FFB026
	 * for the active tab and #CCCCCC for the other. The page is reloaded after 200 ms only when
	 * its adapter is null, such as on its first visit, after reInit, or after a channel was chosen
	 * on the other page.
	 */
	private void changeTvListTag(){
		if(curTag==0){
			pullListViewNew.setVisibility(View.VISIBLE);
			pullListViewRec.setVisibility(View.GONE);
			bTextViewNew.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.bt_sel_left));
			bTextViewRec.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.bt_nosel_right));
			bTextViewNew.setTextColor(Color.parseColor("#FFB026"));
			bTextViewRec.setTextColor(Color.parseColor("#CCCCCC"));
			if(mListViewAdapterNew==null){
				new Handler().postDelayed(new Runnable() {
					public void run() {
						mActivity.showLoadingDialog(true);
						doNormalLoadData();
					}
				}, 200);
			}
			
		}else{
			pullListViewNew.setVisibility(View.GONE);
			pullListViewRec.setVisibility(View.VISIBLE);
			bTextViewNew.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.bt_nosel_left));
			bTextViewRec.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.bt_sel_right));
			bTextViewRec.setTextColor(Color.parseColor("#FFB026"));
			bTextViewNew.setTextColor(Color.parseColor("#CCCCCC"));
			if(mListViewAdapterRec==null){
				new Handler().postDelayed(new Runnable() {
					public void run() {
						mActivity.showLoadingDialog(true);
						doNormalLoadData();
					}
				}, 200);
			}
		}
	}
	
	/**
	 * Returns the selected channel name, which is "全部" when no channel filter is set.
	 */
	public String getType() {
		return type;
	}

	
	/**
	 * 弹窗列表适配器
	 */
	class ChannelAdapter extends IPullToRefreshListAdapter<ProgramType> {

		public ChannelAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			ChannelHolder holder;
			// Views are reused through the ChannelHolder stored in the tag, so findViewById runs
			// only when a cell is first inflated.
			if (contentView == null) {
				contentView = inflater.inflate(R.layout.channelcontent, null);
				holder = new ChannelHolder();
				holder.commonSelName = (TextView) contentView.findViewById(R.id.common_sel_name);
				holder.commonSelLayout=(RelativeLayout) contentView.findViewById(R.id.common_sel_layout);
				holder.commonSelName.setVisibility(View.VISIBLE);
				contentView.setTag(holder);
			} else {
				holder = (ChannelHolder) contentView.getTag();
			}
			
			ProgramType channel = channelList.get(position);
			String channelNameString=channel.getItemsName();
			holder.commonSelName.setText(channelNameString);
			// The cell at curForcused gets the selected color and highlight background. Others get
			// white text and the plain background, which must be set explicitly because cells are
			// recycled.
			if (position == curForcused) {
				holder.commonSelName.setTextColor(holder.commonSelName.getResources().getColor(R.color.selected));
				holder.commonSelLayout.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.bt_shaixuan_fuceng));
			} else {
				holder.commonSelName.setTextColor(0xFFFFFFFF);
				holder.commonSelLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.lv_channel_sel_layout_bg));
			}

			return contentView;
		}

		@Override
		public long getItemId(int position) {
			// The item id comes from the entry's getProgramId.
			return channelList.get(position).getProgramId();
		}
	}

	/**
	 * Holds the name text and the layout of one popup cell.
	 */
	static class ChannelHolder {
		TextView commonSelName;
		RelativeLayout commonSelLayout;
	}
	
	class TvDemandOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {	
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Only pages 0 and 1 exist; each sets curTag before changeTvListTag so the matching
			// list and request are used.
			switch (arg0) {
			case 0://跳到最新
				curTag=0;
				changeTvListTag();
				break;
			case 1://跳到推荐
				curTag=1;
				changeTvListTag();
				break;
			}

		}

	}
}
