/*
 * Shows two paged grids of books: a "new" list sorted by creation time and a "hot" list sorted by
 * play count. Each list is fetched in pages through SqliteBufferUtil, with pull-down to reload and
 * pull-up to load more. Both loaders share the category filter curProID, which is picked from a
 * popup grid of program types fetched by ProgramTypeService, and the shared type field. Page
 * switches and category changes go through changeTvListTag, which restyles the header tabs and
 * starts a first load when the visible list is empty. The parent NotScrollCommonListFragment is
 * told whether a filter is active and provides the button the popup hangs from.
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
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.torreren.adapter.BK_FP_Adapter;
import com.torreren.adapter.CommonPagerAdapter;
import com.torreren.adapter.IPullToRefreshListAdapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.netutils.ProgramTypeService;
import com.torreren.netutils.SqliteBufferUtil;
import com.torreren.pojos.Book;
import com.torreren.pojos.ProgramType;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.DebugLog;
import com.torreren.utils.ToaskShow;
import com.torreren.views.GrapeGridView;
import com.sdwlt.torreren.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BookListFragment extends BaseFragment{
	public final static String PROGRAM_ID = "programId";	
	public final static String ITEM_NAME = "itemName";	
	/**
	 * Key under which the clicked book's id is put, as a string, into the arguments of
	 * BookContentFragment.
	 */
	public final static String BOOK_ID = "bookId";
	/**
	 * Sent as "step" on every request, load-more included, so each page asks for up to 20 books.
	 */
	public final static int FIRST_LOAD_COUNT = 20;
	/**
	 * A page returning fewer than this many rows is taken as the last page, even if the server
	 * total has not been reached.
	 */
	public final static int FETCH_MORE_COUNT = 10;
	private BaseActivity mActivity;
	/**
	 * Kept across calls to onCreateView so the inflated views and loaded lists survive when the
	 * fragment's view is requested again.
	 */
	private ViewGroup root;
	private List<View> listViews;
	private ViewPager mPager;
	private TextView bTextViewNew;
	private TextView bTextViewRec;
	//数据
	private BK_FP_Adapter bnfpAdapter;
	/**
	 * True until the first successful response for the new list; its negation is passed as the
	 * last argument of sqliteUtil.loadData.
	 */
	private boolean bnFirstLoad; //首页图书表格新
	/**
	 * Every new book loaded so far; the adapter may be given a trimmed copy, and item clicks index
	 * into this list.
	 */
	private LinkedList<Book> bnDataList; 
	private PullToRefreshGridView bnGridVCon;
	private TextView bnTextCon;
	private GridView bnGridV;
	
	private BK_FP_Adapter bofpAdapter;
	/**
	 * Same role as bnFirstLoad, for the hot list.
	 */
	private boolean boFirstLoad; //首页图书表格首图人气
	private LinkedList<Book> boDataList;
	private PullToRefreshGridView boGridVCon;
	private TextView boTextCon;
	private GridView boGridV;
	
	//遮罩 popwindow  进入 频道分类
	private List<ProgramType> channelList = new ArrayList<ProgramType>();
	private ProgramTypeService service;
	private ChannelAdapter channelAdapter;
	/**
	 * Popup position of the selected category; 0 is the prepended "全部" entry, and ChannelAdapter
	 * highlights this position.
	 */
	private int curSelTag;
	/**
	 * Empty string for no filter, otherwise a program type id; sent as belongType, stamped on each
	 * book as temp1, and must not be null because its length is read.
	 */
	private String curProID;
	private GrapeGridView gridView;
	private PopupWindow myPopWindow;
	
	//tag 0 新图书  1 首图人气
	private int curTag;
	
	//判断是否已全部加载
	private boolean bnAllLoad;
	/**
	 * Set once the last page of a list has arrived; decides whether the adapter gets the full list
	 * or a trimmed one.
	 */
	private boolean boAllLoad;
	//图书分类类型
	private String type;
	
	//数据查询中间层
	private SqliteBufferUtil<Book> sqliteUtil; 
	/**
	 * Book fields requested from the server; reassigned on each load.
	 */
	private String[] attrStrings;
	/**
	 * Local table columns: the requested fields plus mark and temp1, which hold list type and
	 * category.
	 */
	private String[] columns;
	/**
	 * Parent fragment; receives filter state through isNowPageSel and provides titleSelectButton
	 * as the popup anchor.
	 */
	private NotScrollCommonListFragment commonListFragment;
		
	public BookListFragment(NotScrollCommonListFragment tempCLF){
		commonListFragment=tempCLF;
	}
	
	@Override
	public void onAttach(Activity activity) {
		// The host must be a BaseActivity, since loading dialogs, fragment navigation and the
		// cache util all go through it.
		mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	/**
	 * 重载onCreateView
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// First creation inflates, builds the UI and schedules the first load of the new list;
		// later calls reuse root.
		if (root == null) {
			root = (ViewGroup) inflater.inflate(R.layout.booklist,container, false);
			sqliteUtil=new SqliteBufferUtil<Book>(mActivity);
			mActivity.showLoadingDialog(true);
			// initUI runs synchronously below, so views and lists exist by the time this runnable
			// fires 200 ms later.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					bk_load_data_new(0);
				}
			}, 200);
			initUI();
		}else {
			// The cached root is still attached to its old parent; removing that parent's children
			// lets it be returned and added again.
			ViewGroup parent = (ViewGroup) root.getParent();
			parent.removeAllViews();
		}
		return root;
	}	
	
	@Override
	public void onResume() {
		super.onResume();
		// Only the adapter of the visible page is refreshed; curTag 0 is the new list, 1 the hot
		// list.
		switch (curTag) {
		case 0:
			bnfpAdapter.notifyDataSetChanged();
			break;
		case 1:
			bofpAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Resets to the first page with no category filter and empty lists, then reloads after 200 ms;
	 * the adapters keep showing old data until that load succeeds.
	 */
	public void resumeInit(){
		curTag=0;
		bnDataList=new LinkedList<Book>();
		boDataList=new LinkedList<Book>();
		curSelTag = 0;
		curProID = "";
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// If the pager was on page 1, this fires onPageSelected, and changeTvListTag then
				// also schedules a load of the now-empty new list.
				mPager.setCurrentItem(0);
				if(curTag==0){
					bk_load_data_new(0);
				}else{
					bk_load_data_order(0);
				}
			}
		}, 200);
		commonListFragment.isNowPageSel(false);
	}
	
	/**
	 * Resets the load flags and filter, builds the two pager pages, and wires refresh, item-click
	 * and tab listeners.
	 */
	private void initUI(){
		bnFirstLoad=true;
		bnAllLoad=false;
		boFirstLoad=true;
		boAllLoad=false;
		curSelTag = 0;
		curProID = "";
		mPager = (ViewPager) root.findViewById(R.id.book_list_pager);
		listViews = new ArrayList<View>();
		LayoutInflater mInflater = mActivity.getLayoutInflater();
		View v1 = mInflater.inflate(R.layout.booklist_list_new, null);
		View v2 = mInflater.inflate(R.layout.booklist_list_rec, null);
		listViews.add(v1);// 添加view
		listViews.add(v2);
		// Page 0 is the new list and page 1 the hot list; curTag follows this order.
		mPager.setAdapter(new CommonPagerAdapter(listViews));// 设置适配器
		mPager.setOnPageChangeListener(new BookOnPageChangeListener());
		mPager.setCurrentItem(0);

		// 新书上架
		bnGridVCon = (PullToRefreshGridView) v1
				.findViewById(R.id.book_fp_gl_new);
		bnTextCon = (TextView) v1.findViewById(R.id.book_fp_gl_new_no_list);
		bnGridV = bnGridVCon.getRefreshableView();
		bnGridV.setSelector(new ColorDrawable(Color.TRANSPARENT));
		bnDataList = new LinkedList<Book>();
		Date date = new Date();
		// Locale string kept as a fallback in case formatting throws.
		String time = new Date().toLocaleString();
		try {
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			time = dateFormat.format(date);
		} catch (Exception ex) {
		}
		bnGridVCon.setLastUpdatedLabel("最近更新:" + time);
		// 首图人气
		boGridVCon = (PullToRefreshGridView) v2.findViewById(R.id.book_fp_gl_order);
		boTextCon = (TextView) v2.findViewById(R.id.book_fp_gl_order_no_list);
		boGridV = boGridVCon.getRefreshableView();
		boGridV.setSelector(new ColorDrawable(Color.TRANSPARENT));
		boDataList = new LinkedList<Book>();
		boGridVCon.setLastUpdatedLabel("最近更新:" + time);
		// 设置适配器
		bnfpAdapter = new BK_FP_Adapter(mActivity, bnDataList);
		bofpAdapter = new BK_FP_Adapter(mActivity, boDataList);
		bnGridV.setAdapter(bnfpAdapter);
		boGridV.setAdapter(bofpAdapter);
		// Pull-down reloads from the start (mode 1); pull-up appends from the current list size
		// (mode 2); both run after 100 ms.
		bnGridVCon.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						bk_load_data_new(1);
					}
				}, 100);
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						bk_load_data_new(2);
					}
				}, 100);
			}
		});
		boGridVCon.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						bk_load_data_order(1);
					}
				}, 100);
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						bk_load_data_order(2);
					}
				}, 100);
			}
		});
		bnGridV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// The adapter shows a prefix of bnDataList, so the clicked position indexes the
				// same book here.
				Book book=bnDataList.get(arg2);
				Bundle bundle = new Bundle();
				bundle.putString(BOOK_ID, book.getBookId() + "");
				BookContentFragment bookContentFragment = new BookContentFragment();
				bookContentFragment.setArguments(bundle);
				mActivity.loadFragment(bookContentFragment,true);
				
			}
		});
		boGridV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				Book book=boDataList.get(arg2);
				Bundle bundle = new Bundle();
				bundle.putString(BOOK_ID, book.getBookId() + "");
				BookContentFragment bookContentFragment = new BookContentFragment();
				bookContentFragment.setArguments(bundle);
				mActivity.loadFragment(bookContentFragment,true);
			}
		});
		
		bTextViewNew = (TextView) root.findViewById(R.id.book_content_header_text_one);
		bTextViewRec = (TextView) root.findViewById(R.id.book_content_header_text_two);
		// The header tabs only move the pager; restyling and lazy loading follow from
		// onPageSelected.
		bTextViewNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mPager.setCurrentItem(0);
			}
		});
		bTextViewRec.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mPager.setCurrentItem(1);
			}
		});
	}
	
	// mode 0 第一次加载  mode1 下拉刷新加载新数据  mode2 向上刷新 加载更多记录
	private void bk_load_data_new(final int mode) {
		// type is a field read again in the success callback, where it becomes each book's mark,
		// and later by reInit.
		type="new";
		Date date=new Date();
		String time=new Date().toLocaleString();
		try {
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			time = dateFormat.format(date);
		} catch (Exception ex) {
		}
		bnGridVCon.setLastUpdatedLabel("最近更新:"+time);
		try{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "Book_list");
			map.put("status", "publish");
			map.put("type","new");
			map.put("sort", "createTime");
			map.put("dir", "desc");
			map.put("step", FIRST_LOAD_COUNT);
			switch(mode)
			{
			case 0:
				map.put("totalCount", 0);
				map.put("beginNum", 0);
				break;
			case 1:
				map.put("totalCount", 0);
				map.put("beginNum", 0);
				break;
			case 2:
				map.put("beginNum", bnDataList==null?0:bnDataList.size());
				break;
			default:
				break;
			}
			
			// The category filter is only sent when a category other than "全部" is selected.
			if(curProID.length()>0){
				map.put("belongType", curProID);
			}
			
			attrStrings=new String[]{"bookId","bookName","subtitle","bookImg","belongType","belongTypeName","author"};
			columns=new String[]{"bookId","bookName","subtitle","bookImg","belongType","belongTypeName","author","mark","temp1"};
			
			// Arguments are the request map, the row class, requested fields, local table name,
			// its columns, and the mark/temp1 pair with values type and curProID; the same two
			// values are stamped on each loaded book.
			sqliteUtil.loadData(
					map,
					Book.class,
					attrStrings,
					"BookListTable",
					columns,
					new String[]{"mark","temp1"},
					new String[]{type,curProID},
					new DataLoadAsyncTask.OnDataLoadedSuccessListener<Book>() {
						@Override
						public void onDataLoadedSuccess(ResultSetsUtils<Book> result) {
							// 100 is the only result code treated as success; any other shows a
							// retry toast.
							if(result.getResult() == 100) {
								mActivity.showLoadingDialog(false);
								if (result.getResultSet().size() > 0) {
									bnTextCon.setVisibility(View.GONE);
									bnGridVCon.setVisibility(View.VISIBLE);
									// Modes 0 and 1 replace the list; mode 2 appends to it.
									switch(mode){
									case 0:
										bnDataList=new LinkedList<Book>();
										for(Book programType:result.getResultSet()){											
											programType.setMark(type);
											programType.setTemp1(curProID);
											bnDataList.add(programType);
										}
										break;
									case 1:
										bnDataList=new LinkedList<Book>();
										for(Book programType:result.getResultSet()){											
											programType.setMark(type);
											programType.setTemp1(curProID);
											bnDataList.add(programType);
										}
										break;
									case 2:
										for(Book programType:result.getResultSet()){											
											programType.setMark(type);
											programType.setTemp1(curProID);
											bnDataList.add(programType);
										}
										break;
									}
									
									// More pages remain only if the accumulated size differs from
									// the server total and this page had at least 10 rows.
									// Example: total 45, 40 held after a page of 20 means more; a
									// next page of 5 rows ends paging.
									if ((bnDataList.size() != result.getTotalCount())
											&& (result.getResultSet().size() >= FETCH_MORE_COUNT)) {
										bnGridVCon.setBanFooter(true);
										bnAllLoad=false;
									} else {
										bnGridVCon.setBanFooter(false);
										bnAllLoad=true;
									}
									if(!bnAllLoad){
										// While more pages remain, only a multiple of three books
										// is shown. Example: 20 books gives 20 % 3 = 2, so 18 are
										// shown; the other 2 stay in bnDataList and still count
										// toward the next beginNum.
										int boRongyu=bnDataList.size()%3;
										LinkedList<Book> tempBoDataList=new LinkedList<Book>();
										for(Book tempBook:bnDataList.subList(0, bnDataList.size()-boRongyu)){
											tempBoDataList.add(tempBook);
										}
										bnfpAdapter.setLaDataList(tempBoDataList);
									}else{
										bnfpAdapter.setLaDataList(bnDataList);
									}
									bnfpAdapter.notifyDataSetChanged();
									bnGridVCon.onRefreshComplete();
									
								} else {
									// An empty page swaps the grid for the empty-list text.
									bnTextCon.setVisibility(View.VISIBLE);
									bnGridVCon.setVisibility(View.GONE);
								}
								// Cleared after any successful response, empty or not, which
								// changes the last loadData argument for later loads.
								bnFirstLoad = false;
								mActivity.showLoadingDialog(false);
							} else {
								// On failure the pull indicator is reset so the user can pull
								// again.
								bnGridVCon.onRefreshComplete();
								mActivity.showLoadingDialog(false);
								ToaskShow.showToast(mActivity, "数据加载失败，请重试", 1);
							}
						}

					}, !bnFirstLoad
					);
		}catch(Exception e){
			DebugLog.printError(TAG, "图书列表 首次加载异常！");
		}
		
	}
	
	// mode 0 第一次加载  mode1 下拉刷新加载新数据  mode2 向上刷新 加载更多记录
	private void bk_load_data_order(final int mode) {
		type="hot";
		Date date=new Date();
		String time=new Date().toLocaleString();
		try {
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			time = dateFormat.format(date);
		} catch (Exception ex) {
		}
		boGridVCon.setLastUpdatedLabel("最近更新:"+time);
		
		try{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "Book_hotList");
			map.put("status", "publish");
			map.put("type", "hot");
			map.put("sort", "numberPlay");
			map.put("dir", "desc");
			map.put("step", FIRST_LOAD_COUNT);
			switch(mode)
			{
			case 0:
				map.put("totalCount", 0);
				map.put("beginNum", 0);
				break;
			case 1:
				map.put("totalCount", 0);
				map.put("beginNum", 0);
				break;
			case 2:
				// Load-more continues from the full accumulated size, including any books hidden
				// by trimming.
				map.put("beginNum", boDataList==null?0:boDataList.size());
				break;
			default:
				break;
			}
			if(curProID.length()>0){
				map.put("belongType", curProID);
			}
			
			attrStrings=new String[]{"bookId","bookName","subtitle","bookImg","belongType","belongTypeName","author"};
			columns=new String[]{"bookId","bookName","subtitle","bookImg","belongType","belongTypeName","author","mark","temp1"};
			
			sqliteUtil.loadData(
					map,
					Book.class,
					attrStrings,
					"BookListTable",
					columns,
					new String[]{"mark","temp1"},
					new String[]{type,curProID},
					new DataLoadAsyncTask.OnDataLoadedSuccessListener<Book>() {
						@Override
						public void onDataLoadedSuccess(ResultSetsUtils<Book> result) {
							if(result.getResult() == 100) {
								mActivity.showLoadingDialog(false);
								if (result.getResultSet().size() > 0) {
									boGridVCon.setVisibility(View.VISIBLE);
									boTextCon.setVisibility(View.GONE);
									switch(mode){
									case 0:
										boDataList=new LinkedList<Book>();
										for(Book programType:result.getResultSet()){											
											programType.setMark(type);
											programType.setTemp1(curProID);
											boDataList.add(programType);
										}
										break;
									case 1:
										boDataList=new LinkedList<Book>();
										for(Book programType:result.getResultSet()){											
											programType.setMark(type);
											programType.setTemp1(curProID);
											boDataList.add(programType);
										}
										break;
									case 2:
										for(Book programType:result.getResultSet()){											
											programType.setMark(type);
											programType.setTemp1(curProID);
											boDataList.add(programType);
										}
										break;
									}
									// Same last-page rule as the new list: size differs from total
									// and the page had at least FETCH_MORE_COUNT rows.
									if ((boDataList.size() != result.getTotalCount())
											&& (result.getResultSet().size() >= FETCH_MORE_COUNT)) {
										boGridVCon.setBanFooter(true);
										boAllLoad=false;
									} else {
										boGridVCon.setBanFooter(false);
										boAllLoad=true;
									}
									if(!boAllLoad){
										// Example: 40 hot books gives 40 % 3 = 1, so 39 are shown
										// until paging ends.
										int boRongyu=boDataList.size()%3;
										LinkedList<Book> tempBoDataList=new LinkedList<Book>();
										for(Book tempBook:boDataList.subList(0, boDataList.size()-boRongyu)){
											tempBoDataList.add(tempBook);
										}
										bofpAdapter.setLaDataList(tempBoDataList);
									}else{
										bofpAdapter.setLaDataList(boDataList);
									}
									bofpAdapter.notifyDataSetChanged();
									boGridVCon.onRefreshComplete();
								} else {
									boGridVCon.setVisibility(View.GONE);
									boTextCon.setVisibility(View.VISIBLE);
								}
								boFirstLoad = false;
								mActivity.showLoadingDialog(false);
							} else {
								boGridVCon.onRefreshComplete();
								mActivity.showLoadingDialog(false);
								ToaskShow.showToast(mActivity, "数据加载失败，请重试", 1);
							}
						}

					}, !boFirstLoad
					);
		}catch(Exception e){
			DebugLog.printError(TAG, "图书列表 首次加载异常！");
		}
	}
	
	
	
	/**
	 * Builds the category popup once; the channel request is asynchronous, so the grid starts
	 * empty and fills when the response arrives.
	 */
	private void iniPopupWindow() {
		try {
			LinearLayout lineView = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.selectchannel, null);
			gridView = (GrapeGridView) lineView.findViewById(R.id.channelList);
			gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			channelAdapter = new ChannelAdapter(mActivity);
			
			
			gridView.setAdapter(channelAdapter);
			service = new ProgramTypeService();
			
			service.getChannelList(mActivity,"book", new DataLoadAsyncTask.OnDataLoadedSuccessListener<ProgramType>() {
				@Override
				public void onDataLoadedSuccess(
						ResultSetsUtils<ProgramType> result) {
					if (result.getResult() == 100) {
						if (result.getResultSet() != null&& result.getResultSet().size() > 0) {
							// The response list gets a "全部" entry with id 0 inserted at the front,
							// so popup position 0 means no filter and later positions are real
							// program types.
							channelList = result.getResultSet();
							ProgramType allLable=new ProgramType();
							allLable.setProgramTypeId(0);
							allLable.setItemsName("全部");
							channelList.add(0,allLable);
							channelAdapter.setResultList(channelList);
							channelAdapter.notifyDataSetChanged();
							
						} else {
							DebugLog.printError(TAG, "选择分类的长度为0");
						}
					} else {
						DebugLog.printError(TAG, "电视点播  弹出层请求数据失败");
					}
				}
			});
			myPopWindow = new PopupWindow(lineView);
			// Focus, a background drawable and outside-touchable together let a touch outside the
			// popup close it.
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
				public void onItemClick(AdapterView<?> arg0, View arg1,int selectPosition, long id) {
					// Picking the already selected position skips reloading and only redraws and
					// closes the popup.
					if(curSelTag!=selectPosition){ // 如果和当前选中的分类位置相同，则不刷新
						// Emptying both lists makes changeTvListTag reload the visible list under
						// the new filter, and the other list loads on its first page switch.
						bnDataList=new LinkedList<Book>();
						boDataList=new LinkedList<Book>();
						if(selectPosition==0){
							curProID="";
						}else{
							ProgramType channel = (ProgramType) arg0.getItemAtPosition(selectPosition);
							curProID=channel.getProgramTypeId()+"";
						}
						// The parent is told whether a category filter is now active.
						if(curProID.length()==0){
							commonListFragment.isNowPageSel(false);
						}else{
							commonListFragment.isNowPageSel(true);
						}
						// The load it schedules runs 200 ms later and reads curProID, which is
						// already updated; curSelTag only drives the highlight.
						changeTvListTag();
						curSelTag = selectPosition;
					}
					// Redraws the popup so the highlight moves to the new curSelTag.
					channelAdapter.notifyDataSetChanged();
					myPopWindow.dismiss();
				}
			});
		} catch (Exception ex) {
			DebugLog.printError(TAG, "图书列表页 弹出层加载异常");
		}
	}
	/**
	 * Draws popup entries from the superclass's viewList and inflater, reusing each row's
	 * ChannelHolder; the row at curSelTag gets the selected colour and background.
	 */
	class ChannelAdapter extends IPullToRefreshListAdapter<ProgramType> {
		public ChannelAdapter(Context context) {
			super(context);
		}
		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			ChannelHolder holder = null;
			if (contentView == null) {
				contentView = inflater.inflate(R.layout.channelcontent, null);
				holder = new ChannelHolder();
				holder.commonSelName = (TextView) contentView.findViewById(R.id.common_sel_name);
				holder.commonSelLayout = (RelativeLayout) contentView.findViewById(R.id.common_sel_layout);
				holder.commonSelName.setVisibility(View.VISIBLE);
				contentView.setTag(holder);
			} else {
				holder = (ChannelHolder) contentView.getTag();
			}
			ProgramType channel = viewList.get(position);
			String channelNameString = channel.getItemsName();
			
			holder.commonSelName.setText(channelNameString);
			if(position==curSelTag){
				holder.commonSelName.setTextColor(holder.commonSelName.getResources().getColor(R.color.selected));
				holder.commonSelLayout.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.bt_shaixuan_fuceng));
			}else{
				holder.commonSelName.setTextColor(0xFFFFFFFF);
				holder.commonSelLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.lv_channel_sel_layout_bg));
			}
			return contentView;
		}
		@Override
		public long getItemId(int position) {
			// Reads the fragment's channelList, not the adapter's own list, and returns the
			// entry's getProgramId.
			return channelList.get(position).getProgramId();
		}
	}
	/**
	 * Caches the row's views so recycled rows skip findViewById.
	 */
	class ChannelHolder {
		TextView commonSelName;
		RelativeLayout commonSelLayout;
	}
	class BookOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int curIndex) {
			switch (curIndex) {
			case 0:
				// 0新书上架  1首图人气
				curTag = 0;
				changeTvListTag();
				break;
			case 1:
				curTag = 1;
				changeTvListTag();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Called from the parent; builds the popup on first use, then toggles it open or closed under
	 * the parent's titleSelectButton.
	 */
	public void bookSelectMethod(){
		if(myPopWindow==null){
			iniPopupWindow();
		}			
		if (myPopWindow.isShowing()) {
			myPopWindow.dismiss();
		} else {
			myPopWindow.showAsDropDown(commonListFragment.titleSelectButton);
		}
	}
	
	/**
	 * Highlights the tab for curTag and, when that page's list is empty, shows the loading dialog
	 * and runs a mode-0 load after 200 ms.
	 */
	private void changeTvListTag() {
		if(curTag==0){
			bTextViewNew.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.bt_sel_left));
			bTextViewRec.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.bt_nosel_right));
			
			bTextViewNew.setTextColor(Color.parseColor("#FFB026"));
			bTextViewRec.setTextColor(Color.parseColor("#CCCCCC"));
			if(bnDataList.size() == 0){
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mActivity.showLoadingDialog(true);
						bk_load_data_new(0);
					}
				}, 200);
			}
		}else{
			bTextViewNew.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.bt_nosel_left));
			bTextViewRec.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.bt_sel_right));
			
			bTextViewRec.setTextColor(Color.parseColor("#FFB026"));
			bTextViewNew.setTextColor(Color.parseColor("#CCCCCC"));
			
			if (boDataList.size() == 0) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mActivity.showLoadingDialog(true);
						bk_load_data_order(0);
					}
				}, 200);
			}
		}
	}
	
	/**
	 * Once a load has set type, rebinds the hot-list adapter to boDataList, ends any pending pull
	 * on the hot grid and clears boFirstLoad, whichever list type was last loaded.
	 */
	public void reInit() {
		if(type!=null){
			if (type.equals("new")) {
				if (bnDataList.size() >= 0) {
					bofpAdapter.setLaDataList(boDataList);
					bofpAdapter.notifyDataSetChanged();
					boGridVCon.onRefreshComplete();
					boFirstLoad = false;
				}
			} else {
				if (boDataList.size() >= 0){
					bofpAdapter.setLaDataList(boDataList);
					bofpAdapter.notifyDataSetChanged();
					boGridVCon.onRefreshComplete();
					boFirstLoad = false;
				}
			}
		}	
	}
	
	/**
	 * Empty string means no category filter is selected.
	 */
	public String getCurProID(){
		return curProID;
	}
}
