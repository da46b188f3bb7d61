/*
 * Shows a pull-to-refresh list of books for the category passed in as arguments, with two tabs
 * that switch between a newest-first and a most-played query, and a drop-down grid of channels
 * that changes the category in place. onCreateView inflates the layout once and keeps it in root.
 * On first creation it posts a 200 ms delayed task that runs doNormalLoadData and then
 * bindListener, while findViews runs on every call. doNormalLoadData builds a request from the
 * shared fields type and programId and hands it to SqliteBufferUtil, whose callback stamps each
 * book and hides the loading dialog. The channel popup is built on the first title-button tap.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torreren.adapter.BookAdapter;
import com.torreren.adapter.IPullToRefreshListAdapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.netutils.ProgramTypeService;
import com.torreren.netutils.SqliteBufferUtil;
import com.torreren.pojos.Book;
import com.torreren.pojos.ProgramType;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.views.GrapeGridView;
import com.torreren.views.PullToRefreshListView;
import com.sdwlt.torreren.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookPartListFragment extends BaseFragment {
	
	/**
	 * Selected tab, "new" or "hot". doNormalLoadData and setMark both read it, so a click handler
	 * must set it before reloading.
	 */
	private String type = "new";
	
	/**
	 * Kept across onCreateView calls so the layout, its listeners and the first load are set up
	 * only once per fragment instance.
	 */
	private ViewGroup root;
	private BaseActivity mActivity;
	private SqliteBufferUtil<Book> sqliteUtil;
	private String[] attrStrings;
	/**
	 * Two more names than attrStrings: mark and temp1 are the columns doNormalLoadData pairs with
	 * the values type and programId, and the ones setMark fills on each loaded book.
	 */
	private String[] columns;
	private PullToRefreshListView pullListView;
	private RelativeLayout titleButton;
	private GrapeGridView gridView;
	private PopupWindow myPopWindow;
	private String programId;
	private String itemName;
	/**
	 * Server channel list with an extra "all" entry at index 0. The popup click handler and
	 * ChannelAdapter both index it by grid position, so it is null until the service answers.
	 */
	private List<ProgramType> channelList;
	
	/**
	 * Message 0 comes from the popup's first cell. It goes back one screen and nulls the popup so
	 * the next title tap builds a new one.
	 */
	private Handler myHandler = new Handler(){
        public void handleMessage(Message msg){
            switch(msg.what){
	            case 0:
	            	mActivity.onBackPressed();
	            	if(myPopWindow != null) { myPopWindow.dismiss();myPopWindow = null;}
	                break;
        		default:
        			break;
            }
        }
    };
	
    @Override
    public void onAttach(Activity activity) {
            // Hosts must be BaseActivity subclasses; any other activity fails this cast.
            mActivity = (BaseActivity)activity;
            super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                    Bundle savedInstanceState) {
    	if(root == null){
    		Log.e(TAG,"root为null");
    		root = (ViewGroup) inflater.inflate(R.layout.bookpartlist, container,false);
    		sqliteUtil = new SqliteBufferUtil<Book>(mActivity);
    		
    		mActivity.showLoadingDialog(true);
    		// The runnable runs after onCreateView returns, so findViews has already set
    		// pullListView, titleButton and programId, which doNormalLoadData and bindListener
    		// rely on.
    		new Handler().postDelayed(new Runnable() {
    		    public void run() {
    		    	doNormalLoadData();
    				bindListener();
    		    }
    		}, 200);
    	}else{
    		Log.e(TAG,"root不为null");
    		((ViewGroup)root.getParent()).removeAllViews();
    	}
    	Log.i(TAG, "初始化布局");
    	// Runs on every creation so the title, title size and right button are restored whenever
    	// the fragment comes back.
    	findViews();
    	return root;
    }

    private void findViews(){
    	//获取上个页面传递过来的查询参数
    	programId = this.getArguments().getString("programId");
    	// itemName is later compared with channel names in the popup and adapter to find the
    	// current channel.
    	itemName = this.getArguments().getString("itemName");
    	Log.i(TAG, "programId:"+programId+", itemName:"+itemName);
    	//获取控件
    	Log.i(TAG, "取得布局文件中的控件");
    	
    	pullListView = (PullToRefreshListView)root.findViewById(R.id.bookPartListView);
    	//设置头部
		mActivity.setHideLogo(true);
		mActivity.setTittleTextSize(20);
		mActivity.setTittle(haveTitle(itemName));
		titleButton = mActivity.getTittleRight();
		titleButton.setVisibility(View.VISIBLE);
		mActivity.showHeader(true);
		((TextView)root.findViewById(R.id.left_relativeTag)).setText("最新");
		((TextView)root.findViewById(R.id.right_commentTag)).setText("热门");
    }
    
	/**
	 * "new" sorts by createTime descending and "hot" by numberPlay descending. Any other type
	 * sends only the shared keys. Paging starts at beginNum 0 with step 20, so the first request
	 * asks for rows 0–19. Failures are only logged.
	 */
	private void doNormalLoadData(){
		Log.e(TAG, "正常加载数据开始 type :"+type);
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			if("new".equals(type)){
				map.put("cls", "Book_list");
				map.put("type", "new");
				map.put("sort", "createTime");
				map.put("dir", "desc");
			}else if("hot".equals(type)){
				map.put("cls", "Book_hotList");
				map.put("type", "hot");
				map.put("sort", "numberPlay");
				map.put("dir", "desc");
			}
			map.put("belongType", programId);
			map.put("status", "publish");
			map.put("totalCount", 0);
			map.put("beginNum", 0);
			map.put("step", 20);
			attrStrings = new String[]{"bookId","bookName","subtitle","bookImg","belongType","belongTypeName","author"};
			columns = new String[]{"bookId","bookName","subtitle","bookImg","belongType","belongTypeName","author","mark","temp1"};
			// A fresh adapter on every call drops the previous tab's or category's rows before the
			// new result arrives.
			pullListView.getListView().setAdapter(new BookAdapter(mActivity));
			sqliteUtil.loadNormalAndShowListView(pullListView, "暂时还没有内容", map, Book.class, attrStrings, "BookListTable", columns, 
			new String[]{"mark","temp1"},new String[]{type,programId},
			new SqliteBufferUtil.ISqliteLoadedListener<Book>() {
				@Override
				public void dataLoaded(
						ResultSetsUtils<Book> resultSetsUtils) {
					// Runs once the data has loaded.
					setMark(resultSetsUtils.getResultSet());
				}
			});
		} catch (Exception e1) {
			Log.e(TAG, "图书分类列表页 加载数据异常");
		}
	}
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key closes the popup before normal key handling. Nulling it means the next title tap
		// rebuilds it.
		if(myPopWindow != null) { myPopWindow.dismiss();myPopWindow = null;}
		return super.onKeyDown(keyCode, event);
	}
    
    /**
     * Writes the current type and programId into each book's mark and temp1, the same columns the
     * load query is keyed on. The loading dialog is hidden even when the list is null or empty.
     */
    private void setMark(List<Book> bookList){
    	Log.e(TAG,"给分类赋值");
    	if(bookList!=null && bookList.size() >0){
	    	for(Book item : bookList){
	    		item.setMark(type);
	    		item.setTemp1(programId);
	    	}
    	}
    	mActivity.showLoadingDialog(false);
    }
    
    /**
     * Wires the two tabs, the title button and list item clicks. It needs root, pullListView and
     * titleButton, so it runs only from the delayed task after findViews.
     */
    private void bindListener(){
    	//切换导航按钮事件中加载数据
    	root.findViewById(R.id.left_relative).setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			root.findViewById(R.id.common_tag_left_relativeImg).setVisibility(View.VISIBLE);
    			((TextView)root.findViewById(R.id.left_relativeTag)).setTextColor(getResources().getColor(R.color.selectedtab));
    			root.findViewById(R.id.common_tag_right_relativeImg).setVisibility(View.INVISIBLE);
    			((TextView)root.findViewById(R.id.right_commentTag)).setTextColor(getResources().getColor(R.color.tab));
    			type = "new";
    			pullListView.setShowFooter();
   				doNormalLoadData();
    		}
		});
    	// "Hot" tab: mirror of the left tab, reloading with type "hot".
    	root.findViewById(R.id.right_comment).setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			root.findViewById(R.id.common_tag_right_relativeImg).setVisibility(View.VISIBLE);
    			((TextView)root.findViewById(R.id.right_commentTag)).setTextColor(getResources().getColor(R.color.selectedtab));
    			root.findViewById(R.id.common_tag_left_relativeImg).setVisibility(View.INVISIBLE);
    			((TextView)root.findViewById(R.id.left_relativeTag)).setTextColor(getResources().getColor(R.color.tab));
    			type = "hot";
    			pullListView.setShowFooter();
   				doNormalLoadData();
    		}
		});
    	
    	titleButton.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// The popup is built on the first tap. Later taps toggle between dismissing it and
    			// showing it under the title button.
    			if(myPopWindow == null) iniPopupWindow();
    			if(myPopWindow.isShowing()){
    				myPopWindow.dismiss();
    			}else{
    				myPopWindow.showAsDropDown(titleButton);
    			}
    		}
		});
    	pullListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Book book = (Book) arg0.getItemAtPosition(arg2);
                Bundle bundle = new Bundle();
        		// The id is turned into a string with +"", whatever its type, and handed to
        		// BookContentFragment as "bookId".
        		bundle.putString("bookId", book.getBookId()+"");
                BookContentFragment contentFragment = new BookContentFragment();
        	    contentFragment.setArguments(bundle);
        	    mActivity.loadFragment(contentFragment, true);
            }             
        });
    }
    private void iniPopupWindow(){
    	Log.e(TAG,"初始化弹出层");
		try {
			// The grid and popup are built right away, while the channel request runs in the
			// background. The grid starts empty until the result fills the adapter.
			LinearLayout lineView = (LinearLayout)LayoutInflater.from(mActivity).inflate(R.layout.selectchannel,null);
    		gridView = (GrapeGridView)lineView.findViewById(R.id.channelList);
    		final ChannelAdapter channelAdapter = new BookPartListFragment.ChannelAdapter(mActivity);
    		gridView.setAdapter(channelAdapter);
    		
    		//设置参数
    		ProgramTypeService service = new ProgramTypeService();
    		service.getChannelList(mActivity, "book", new DataLoadAsyncTask.OnDataLoadedSuccessListener<ProgramType>() {
    			@Override
    			public void onDataLoadedSuccess(
    					ResultSetsUtils<ProgramType> result) {
    				// 100 is the success code. Only a non-empty result replaces channelList;
    				// otherwise the old list stays and an error is logged.
    				if(result.getResult() == 100){
    					if(result.getResultSet()!=null && result.getResultSet().size()>0){
    						channelList = result.getResultSet();
    						// Inserted at position 0 with id -1, so grid positions run one ahead
    						// of the server list: tapping position 3 picks server item 2.
    						ProgramType allLable = new ProgramType();
							allLable.setProgramTypeId(-1);
							allLable.setItemsName("全        部");
							channelList.add(0, allLable);
    						channelAdapter.setResultList(channelList); 
    						channelAdapter.notifyDataSetChanged();
						}else{
							Log.e(TAG,"选择分类的长度为0");
						}
    				}else{
    					Log.e(TAG, "电视点播  弹出层请求数据失败");
    				}
    			}
    		});
    		
    		
			myPopWindow = new PopupWindow(lineView);
			myPopWindow.setFocusable(true);
			myPopWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			myPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// A background drawable together with setOutsideTouchable lets a touch outside the
			// popup close it.
			myPopWindow.setBackgroundDrawable(new BitmapDrawable());
			myPopWindow.setOutsideTouchable(true);
    		myPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
    			@Override
    			public void onDismiss() {
    			}
    		});
    		
    		
    		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
    			@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
					// The "all" cell does not reload. It posts message 0, which goes back to the
					// previous screen.
					if(arg2 == 0){
						Message msg=new Message();
		        		msg.what = 0;
		        		myHandler.sendMessage(msg);
					}else{
						ProgramType channel = channelList.get(arg2);
						// Picking the channel already shown only closes the popup. A different
						// channel updates programId, itemName and the title, resets to the "new"
						// tab, shows the loading dialog and reloads.
						if(!itemName.equals(channel.getItemsName())){
							itemName = channel.getItemsName();
							programId = channel.getProgramTypeId()+"";
							mActivity.setTittle(channel.getItemsName());
							root.findViewById(R.id.common_tag_left_relativeImg).setVisibility(View.VISIBLE);
							((TextView)root.findViewById(R.id.left_relativeTag)).setTextColor(getResources().getColor(R.color.selectedtab));
							root.findViewById(R.id.common_tag_right_relativeImg).setVisibility(View.INVISIBLE);
							((TextView)root.findViewById(R.id.right_commentTag)).setTextColor(getResources().getColor(R.color.tab));
							type = "new";
							mActivity.showLoadingDialog(true);
							doNormalLoadData();
						}
		        		myPopWindow.dismiss();
					}
				}                     
			});
		} catch (Exception e) {
			Log.e(TAG, "图书分类页 弹出层异常");
		}
	}
    
    
    
    /**
     * Grid adapter for the channel popup. getView and getItemId read the fragment's channelList
     * directly by position, so every position must lie within that list.
     */
    class ChannelAdapter extends IPullToRefreshListAdapter<ProgramType> {
  		public ChannelAdapter(Context context) {
  			super(context);
  		}
  		
  		@Override
  		public View getView(int arg0, View contentView, ViewGroup arg2) {
  			ChannelHolder holder = null;
  			// Holder pattern: a new cell caches its two subviews in its tag, and a recycled cell
  			// reads them back instead of searching the view tree again.
  			if(contentView == null){
  				contentView = inflater.inflate(R.layout.channelcontent, null);
  				holder = new ChannelHolder();
  				holder.commonSelName = (TextView)contentView.findViewById(R.id.common_sel_name);
  				holder.commonSelLayout = (RelativeLayout)contentView.findViewById(R.id.common_sel_layout);
  				holder.commonSelName.setVisibility(View.VISIBLE);
  				
  				contentView.setTag(holder);
  			}else{
  				holder = (ChannelHolder)contentView.getTag();
  			}
  			
  			ProgramType channel = channelList.get(arg0);
  			String channelNameString = channel.getItemsName();
  			
  			holder.commonSelName.setText(channelNameString);
  			
  			// The cell whose name equals the current itemName gets the selected colour and
  			// background. All other cells get white text on the default background.
  			if(itemName.equals(channelNameString)){
  				holder.commonSelName.setTextColor(holder.commonSelName.getResources().getColor(R.color.selected));
  				holder.commonSelLayout.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.bt_shaixuan_fuceng));
  			}else{
  				holder.commonSelName.setTextColor(Color.WHITE);
  				holder.commonSelLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.lv_channel_sel_layout_bg));
  			}
  			return contentView;
  		}
  		
  		@Override
  		public long getItemId(int position) {
  			// Returns the channel's programId as the row id.
  			return channelList.get(position).getProgramId();
  		}
  	}
  	
  	/**
  	 * Cached subviews of one channel cell, stored in the cell's tag.
  	 */
  	class ChannelHolder {
  		TextView commonSelName;
  		RelativeLayout commonSelLayout;
  	}
	
}
