/*
 * Hosts a nine-page ViewPager of content lists and keeps the activity's shared title bar in step
 * with the page on show. The starting page comes from the "index" argument. changeSelectLayout
 * then sets the title text, the filter button and its "筛选"/"已筛选" label, and calls reInit on some
 * pages. Page changes arrive from swipes through pageChangeListener, from the channel grid popup
 * and from changeViewIndex, and each path ends in changeSelectLayout. curSelectIndex is the shared
 * state: it holds the pager position, is -1 before a page is chosen, and lets onClick send a
 * filter-button click to that page's own filter method.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torreren.adapter.IPullToRefreshListAdapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.utils.DebugLog;
import com.torreren.views.GrapeGridView;
import com.sdwlt.torreren.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频列表
 * 
 */
public class CommonListFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Pager position whose title is shown, 0 to 8, or -1 while none is; changeSelectLayout only
	 * rebuilds the title when the requested index differs from this value.
	 */
	private int curSelectIndex;
	/**
	 * Cast in onAttach, so the host activity must be a BaseActivity or attaching throws
	 * ClassCastException.
	 */
	private BaseActivity mActivity;
	/**
	 * Kept across view recreation so the pager is inflated and wired only once; see onCreateView.
	 */
	private ViewGroup root;
	private ViewPager commonPager;
	/**
	 * Built lazily the first time the channel grid is requested, then reused.
	 */
	private PopupWindow selectChannelWindow;
	
	/**
	 * Null until the channel popup is first built, so each use checks for it.
	 */
	private SelectChannelAdapter channelAdapter;
	
	/**
	 * Title相关
	 */
	public RelativeLayout title; //控制点击整个Title
	public RelativeLayout titleSelectButton; //控制筛选按钮
	/**
	 * Both filter views are fetched from the activity only when changeSelectLayout switches to a
	 * new index; isNowPageSel writes to titleSelectText, so it must run after that.
	 */
	public TextView titleSelectText; //控制筛选文字
	
	/**
	 * 当前可视对象
	 */
	private static CommonListFragment inStance;
	
	/**
	 * 视图列表
	 */
	private LiveTVFragment ltFrag;
	private TvDemandListFragment tvFrag;
	private NetVideoFragment nvFrag;
	private MicroblogFragment mbFrag;
	private MusicListFragment mlFrag;
	private LiveAudioFragment laFrag;
	private AudioListFragment alFrag;
	private BookListFragment blFrag;
	private SubjectFragment slFrag;
	/**
	 * List order fixes the page index: entry 0 is ltFrag through entry 8 slFrag, matching the
	 * switch cases in changeSelectLayout and onClick and the grid entries from getListTitleVTList.
	 */
	List<BaseFragment> fragmentList = new ArrayList<BaseFragment>();
	
	public void onAttach(Activity activity) {
		mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// First creation builds everything; on later calls the cached root is detached from its
		// old parent (all of that parent's children are removed), because a view that still has a
		// parent cannot be added again.
		if (root == null) {
			curSelectIndex = -1;
			// 读取布局文件
			root = (ViewGroup) inflater.inflate(R.layout.common_list, container, false);
			
			// getArguments must be non-null; a missing "index" key yields 0, the first page.
			int index = getArguments().getInt("index");
			changeSelectLayout(index); //切换至指定View
			
			// changeSelectLayout runs before initData so curSelectIndex already holds the
			// requested page when initData's delayed task calls setCurrentItem.
			initData();
		} else {
			((ViewGroup) root.getParent()).removeAllViews();
		}
		// Set on every view creation, so getInStance returns the fragment that last built or
		// reattached its view.
		inStance = CommonListFragment.this;
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Paired with ToCommonListFragPage in onResume and initData, telling the activity the list
		// pages have left the screen.
		mActivity.OutCommonListFragPage();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mActivity.OutCommonListFragPage();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//重刷界面
		int resumeIndex = curSelectIndex;
		// Reset to -1 so the index test in changeSelectLayout passes and the title is redrawn for
		// the same page. For example, resuming on page 3 sets -1, then changeSelectLayout(3)
		// restores 3 and shows "微博速递".
		curSelectIndex = -1;
		changeSelectLayout(resumeIndex);
		try {
			if(channelAdapter != null) { 
				// Any exception from the grid highlight update is ignored, so resuming still
				// notifies the activity.
				channelAdapter.setSelection(curSelectIndex);
			}
		} catch (Exception e) {
		}
		
		mActivity.ToCommonListFragPage(); //通知父容器进入列表页
	}

	public void initData() {
		mActivity.ToCommonListFragPage();
		try {			
			//页面数据
			commonPager = (ViewPager)root.findViewById(R.id.common_list_pager);
			
			//加入对应的Fragment
			fragmentList.add(ltFrag);
			fragmentList.add(tvFrag);
			fragmentList.add(nvFrag);
			fragmentList.add(mbFrag);
			fragmentList.add(mlFrag);
			fragmentList.add(laFrag);
			fragmentList.add(alFrag);
			fragmentList.add(blFrag);
			fragmentList.add(slFrag);
			
			commonPager.setOnPageChangeListener(pageChangeListener);//页面变化时的监听器
			
			// The adapter and starting page are set after a 100 ms delay on this thread's Handler;
			// the task reads curSelectIndex when it runs, so it uses the index current at that
			// moment.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					commonPager.setAdapter(new commonPagerAdapter(mActivity.getSupportFragmentManager(), fragmentList)); // 设置适配器
					commonPager.setCurrentItem(curSelectIndex);
				}
			}, 100);
			
		} catch (Exception e) {
			// Failures while wiring the pager are only logged and not rethrown.
			DebugLog.printError(TAG, e.getMessage());
		}
	}
	
	/**
	 * Serves pages straight from the shared fragmentList it receives, so that list must keep the
	 * page order the switch statements expect.
	 */
	class commonPagerAdapter extends FragmentStatePagerAdapter {
		List<BaseFragment> fragmentList;
		
		public commonPagerAdapter(FragmentManager fm,List<BaseFragment> fragments) {
			super(fm);
			this.fragmentList = fragments;
		}
		
		@Override
		public Fragment getItem(int position) {
			// Returns null when the list is empty; otherwise position must be below getCount().
			return fragmentList != null && fragmentList.size() != 0  ? fragmentList.get(position) : null;
		}

		@Override
		public int getItemPosition(Object object) {
			// Delegates to the base behaviour, which keeps existing pages in place on
			// notifyDataSetChanged.
			return super.getItemPosition(object);
		}

		@Override
		public int getCount() {
			return fragmentList == null ? 0 : fragmentList.size();
		}
		
	}
	
	/**
	 * 页面切换时的监听器
	 */
	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			if (channelAdapter != null) {
				// Keeps the grid highlight and the title in step with swipes. changeSelectLayout
				// skips the rebuild when arg0 already equals curSelectIndex.
				channelAdapter.setSelection(arg0); //设置Grid的选中位置
			}
			changeSelectLayout(arg0);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
	
	/**
	 * Every call resets the activity's title style and rebinds the title click. Only a new index
	 * is stored and updates the title text, the button and the filter label. A page whose type is
	 * its "all" value ("全部", preType+"全部" for audio, "all" for subjects, an empty getCurProID()
	 * for books) shows "筛选"; any other type shows "已筛选"; a null type leaves the label as it was.
	 * An index outside 0..8 is stored but changes nothing else.
	 */
	private void changeSelectLayout(int index) {
		//页面设置Title
		mActivity.setHideLogo(true);
		mActivity.showMenu(true);
		mActivity.setTittleTextSize(20);
		
		//获取资源
		title = mActivity.getCommonListTitle();
		
		//设置点击事件
		title.setOnClickListener(CommonListFragment.this);
		
		if (index != curSelectIndex) {
			curSelectIndex = index;
			//获取资源
			titleSelectButton = mActivity.getTittleRight();
			titleSelectText = mActivity.getTitleRightSel();			
			
			//点击
			titleSelectButton.setOnClickListener(CommonListFragment.this);
			
			switch (curSelectIndex) {
			//首页-电视直播受控
			case 0 :
				mActivity.setCommonListTitle("电视直播");
				titleSelectButton.setVisibility(View.VISIBLE);

				//控制选中文字状态
				if (ltFrag != null && ltFrag.getType() != null) {
					if (ltFrag.getType().equals("全部")) {
						isNowPageSel(false);
					} else {
						isNowPageSel(true);
					}
				}
				break;
			//首页-电视点播控制
			case 1 :
				mActivity.setCommonListTitle("电视点播");
				// Case 0 keeps the button's existing size; cases 1, 2, 3, 6, 7 and 8 resize it
				// through getLP, while cases 4 and 5 hide it.
				titleSelectButton.setLayoutParams(getLP(titleSelectButton)); //设置尺寸
				titleSelectButton.setVisibility(View.VISIBLE);
				
				//控制选中文字状态
				if (tvFrag != null && tvFrag.getType() != null) {
					if (tvFrag.getType().equals("全部")) {
						isNowPageSel(false);
					} else {
						isNowPageSel(true);
					}
				}
				break;
			//首页-网络视频控制
			case 2 :
				mActivity.setCommonListTitle("网络视频");
				titleSelectButton.setLayoutParams(getLP(titleSelectButton)); //设置尺寸
				titleSelectButton.setVisibility(View.VISIBLE);
				
				//控制选中文字状态
				if (nvFrag != null && nvFrag.getType() != null) {
					if (nvFrag.getType().equals("全部")) {
						isNowPageSel(false);
					} else {
						isNowPageSel(true);
					}
				}
				
				break;
				
				//首页-微博速递
			case 3 :
				mActivity.setCommonListTitle("微博速递");
				titleSelectButton.setLayoutParams(getLP(titleSelectButton));
				titleSelectButton.setVisibility(View.VISIBLE);
				
				//控制选中文字状态
				if (mbFrag != null && mbFrag.getType() != null) {
					if (mbFrag.getType().equals("全部")) {
						isNowPageSel(false);
					} else {
						isNowPageSel(true);
					}
				}
				break;
			//首页-音乐控制
			case 4 :
				mActivity.setCommonListTitle("音乐");
				titleSelectButton.setVisibility(View.GONE);
				
				if (mlFrag != null) {
					mlFrag.reInit(); //刷新列表
				}
				break;
			//首页-广播直播控制
			case 5 :
				mActivity.setCommonListTitle("广播直播");
				titleSelectButton.setVisibility(View.GONE);
				
				if (laFrag != null) {
					laFrag.reInit(); //刷新列表
				}
				break;
			//首页-广播点播控制
			case 6 :
				mActivity.setCommonListTitle("广播点播");
				titleSelectButton.setLayoutParams(getLP(titleSelectButton));
				titleSelectButton.setVisibility(View.VISIBLE);
				
				//控制选中文字状态
				if (alFrag != null && alFrag.getType() != null) {
					// The audio page's "all" type carries the AudioListFragment.preType prefix, so
					// plain "全部" would not match.
					if (alFrag.getType().equals(AudioListFragment.preType + "全部")) {
						isNowPageSel(false);
					} else {
						isNowPageSel(true);
					}
				}
				break;
			//首页-阅读控制
			case 7 :
				// Only the reading page asks the activity to show its header, and it also reloads
				// its list through reInit.
				mActivity.showHeader(true);
				mActivity.setCommonListTitle("阅读");
				titleSelectButton.setLayoutParams(getLP(titleSelectButton));
				titleSelectButton.setVisibility(View.VISIBLE);
				
				//控制选中文字状态
				if (blFrag != null && blFrag.getCurProID() != null) {
					if (blFrag.getCurProID().length() == 0) { //为空则表示全部
						isNowPageSel(false);
					} else {
						isNowPageSel(true);
					}
				}
				
				if (blFrag != null) {
					blFrag.reInit(); //刷新列表
				}
				break;
			//首页-精彩专题控制
			case 8 :
				mActivity.setCommonListTitle("精彩专题");
				titleSelectButton.setLayoutParams(getLP(titleSelectButton));
				titleSelectButton.setVisibility(View.VISIBLE);
				//控制选中文字状态
				if (slFrag != null && slFrag.getType() != null) {
					if (slFrag.getType().equals("all")) {
						isNowPageSel(false);
					} else {
						isNowPageSel(true);
					}
				}
				break;
			default: break;
			}
		}
	}

	/**
	 * 将按钮尺寸设为70x36dp
	 * @return
	 */
	private ViewGroup.LayoutParams getLP(RelativeLayout button) {
	    // Edits the button's current LayoutParams object in place and returns it. dp become pixels
	    // by density, truncated: density 2.0 gives 72 x 140 px, and density 1.5 gives 54 x 105 px.
	    float scale = mActivity.getResources().getDisplayMetrics().density;
		ViewGroup.LayoutParams lp = button.getLayoutParams();
		lp.height = (int) (36 * scale);
		lp.width = (int) (70 * scale);
		return lp;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//选择内容
		case R.id.title_right:
			// The filter click goes to the page at curSelectIndex, cast to the class that case
			// expects; pages 4 and 5 have no filter and ignore it.
			switch (curSelectIndex) {
				//首页-电视直播受控
				case 0 :
					((LiveTVFragment)fragmentList.get(curSelectIndex)).liveVideoSelectMethod();
					break;
				//首页-电视点播控制
				case 1 :
					((TvDemandListFragment)fragmentList.get(curSelectIndex)).videoSelectMethod();
					break;
				//首页-网络视频控制
				case 2 :
					((NetVideoFragment)fragmentList.get(curSelectIndex)).netVideoSelectMethod();
					break;
				//首页-微博速递
				case 3 :
					((MicroblogFragment)fragmentList.get(curSelectIndex)).microSelectMethod();
					break;
				//首页-音乐控制
				case 4 :
					//不需要
					break;
				//首页-广播直播控制
				case 5 :
					//不需要
					break;
				//首页-广播点播控制
				case 6 :
					((AudioListFragment)fragmentList.get(curSelectIndex)).audioSelectMethod();
					break;
				//首页-阅读控制
				case 7 :
					((BookListFragment)fragmentList.get(curSelectIndex)).bookSelectMethod();
					break;
				//首页-精彩专题控制
				case 8 :
					((SubjectFragment)fragmentList.get(curSelectIndex)).subjectSelectMethod();
					break;
				default: break;
			}
		break;
		//显示栏目选择
		case R.id.select_channel_layout:
			showSelectChannel();
			break;
		default:
			break;
		}
		
	}

	/**
	 * 显示频道选择
	 */
	private void showSelectChannel() {
		// 如果不存在，初始化
		if (selectChannelWindow == null) {
			initSelectChannelWindow();
		}
		// A popup already showing is left alone. Otherwise it drops below the title and the
		// activity marks the title selected; the dismiss listener clears that mark.
		if (!selectChannelWindow.isShowing()) {
            selectChannelWindow.showAsDropDown(title);
            mActivity.isSelectCommonListTitle(true);
		}
	}
	
	/**
	 * 频道列表ViewType，标识，选中后背景和标题
	 * 
	 */
	public static class CommonListTitleVT {
		private int normalID;
		private int selectID;
		private String label;
		
		public int getNormalID() {
			return normalID;
		}

		public void setNormalID(int normalID) {
			this.normalID = normalID;
		}

		public int getSelectID() {
			return selectID;
		}

		public void setSelectID(int selectID) {
			this.selectID = selectID;
		}

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}
	}

	/**
	 * 获取ListView数据
	 */
	private ArrayList<CommonListTitleVT> getListTitleVTList() {
		// Entries follow the pager order, so a cell's grid position is the page index the click
		// handler passes to setCurrentItem.
		ArrayList<CommonListTitleVT> list = new ArrayList<CommonListTitleVT>();
		CommonListTitleVT tvLive = new CommonListTitleVT();
		tvLive.setNormalID(R.drawable.bt_top_fenlei_dszb_normal);
		tvLive.setSelectID(R.drawable.bt_top_fenlei_dszb_now);
		tvLive.setLabel("电视直播");
		list.add(tvLive);
		
		CommonListTitleVT tvDemand = new CommonListTitleVT();
		tvDemand.setNormalID(R.drawable.bt_top_fenlei_dsdb_normal);
		tvDemand.setSelectID(R.drawable.bt_top_fenlei_dsdb_now);
		tvDemand.setLabel("电视点播");
		list.add(tvDemand);
		
		CommonListTitleVT netVideo = new CommonListTitleVT();
		netVideo.setNormalID(R.drawable.bt_top_fenlei_wlsp_normal);
		netVideo.setSelectID(R.drawable.bt_top_fenlei_wlsp_now);
		netVideo.setLabel("网络视频");
		list.add(netVideo);
		
		CommonListTitleVT mircBolg = new CommonListTitleVT();
		mircBolg.setNormalID(R.drawable.bt_top_fenlei_wbsd_normal);
		mircBolg.setSelectID(R.drawable.bt_top_fenlei_wbsd_now);
		mircBolg.setLabel("微博速递");
		list.add(mircBolg);
		
		CommonListTitleVT music = new CommonListTitleVT();
		music.setNormalID(R.drawable.bt_top_fenlei_yinyue_normal);
		music.setSelectID(R.drawable.bt_top_fenlei_yinyue_now);
		music.setLabel("音乐");
		list.add(music);
		
		CommonListTitleVT audioLive = new CommonListTitleVT();
		audioLive.setNormalID(R.drawable.bt_top_fenlei_gbzb_normal);
		audioLive.setSelectID(R.drawable.bt_top_fenlei_gbzb_now);
		audioLive.setLabel("广播直播");
		list.add(audioLive);
		
		CommonListTitleVT audioDemand = new CommonListTitleVT();
		audioDemand.setNormalID(R.drawable.bt_top_fenlei_gbdb_normal);
		audioDemand.setSelectID(R.drawable.bt_top_fenlei_gbdb_now);
		audioDemand.setLabel("广播点播");
		list.add(audioDemand);
		
		CommonListTitleVT read = new CommonListTitleVT();
		read.setNormalID(R.drawable.bt_top_fenlei_yuedu_normal);
		read.setSelectID(R.drawable.bt_top_fenlei_yuedu_now);
		read.setLabel("阅读");
		list.add(read);
		
		CommonListTitleVT topic = new CommonListTitleVT();
		topic.setNormalID(R.drawable.bt_top_fenlei_jczt_normal);
		topic.setSelectID(R.drawable.bt_top_fenlei_jczt_now);
		topic.setLabel("精彩专题");
		list.add(topic);
		
		// Pads with blank entries up to a multiple of four, matching cells a quarter of the screen
		// wide: nine channels become twelve cells, three of them blank.
		while (list.size() % 4 != 0) {
			list.add(new CommonListTitleVT()); //填充剩位
		}
		
		return list;
	}
	
	/**
	 * 初始化选择视频窗
	 */
	private void initSelectChannelWindow() {
        LinearLayout lineView = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.selectchannel,null);
		//获取资源
		GrapeGridView gridView = (GrapeGridView) lineView.findViewById(R.id.channelList);
        
        //切换数据
        channelAdapter = new SelectChannelAdapter(mActivity);
        channelAdapter.setResultList(getListTitleVTList());
        gridView.setAdapter(channelAdapter);
		
		//初始化界面
      gridView.setSelector(new ColorDrawable(0)); //去掉默认的点击背景
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A page change fires onPageSelected, which moves the grid highlight and redraws
				// the title; the popup is then dismissed.
				commonPager.setCurrentItem(position);
				if (selectChannelWindow.isShowing()) {
					selectChannelWindow.dismiss();
				}
			}
		});
		channelAdapter.notifyDataSetChanged();
		// Highlights the current page when the popup is first built; later moves come through
		// onPageSelected and onResume.
		channelAdapter.setSelection(curSelectIndex);
		
        selectChannelWindow = new PopupWindow(lineView);
        selectChannelWindow.setFocusable(true); //获得焦点
        selectChannelWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        selectChannelWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so the focusable popup can be dismissed by touching outside
        // it.
        selectChannelWindow.setBackgroundDrawable(new BitmapDrawable());
        selectChannelWindow.setOutsideTouchable(true);
        selectChannelWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Clears the selected-title state set in showSelectChannel, however the popup was
				// closed.
				mActivity.isSelectCommonListTitle(false);
			}
        });
    }

	/**
	 * 适配器
	 *
	 */
	class SelectChannelAdapter extends IPullToRefreshListAdapter<CommonListTitleVT> {
		/**
		 * Screen width in pixels, read once when the adapter is made and used to size every cell.
		 */
		private int windowWidth;
		
		public SelectChannelAdapter(Context context) {
			super(context);
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			windowWidth = wm.getDefaultDisplay().getWidth();
		}
		
		@Override
		public CommonListTitleVT getItem(int position) {
			return (CommonListTitleVT) super.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports ID 0, so grid clicks rely on position, as the click listener
			// does.
			return 0;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			// A fresh cell is inflated on each call instead of reusing contentView; each is a
			// square a quarter of the screen wide, so a 1080 px screen gives 270 x 270 px cells.
			ViewGroup view = (ViewGroup) inflater.inflate(R.layout.index_menu_item, null);
			view.setLayoutParams(new AbsListView.LayoutParams(windowWidth / 4, windowWidth / 4)); //设置布局的尺寸

			ImageView icon = (ImageView) view.findViewById(R.id.index_menu_item);
			CommonListTitleVT item = getItem(position);
			// currentSelectedId comes from the base adapter. The cell at that position gets the
			// highlighted drawable and the others the normal one, and the chosen resource ID is
			// also stored as the icon's tag.
			if (position != currentSelectedId) {
				icon.setTag(item.getNormalID());
				icon.setBackgroundResource(item.getNormalID());				
			} else {
				icon.setTag(item.getSelectID());
				icon.setBackgroundResource(item.getSelectID());
			}
			
			return view;
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed: it opens an exit dialog and returns true, while every
		// other key returns false.
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(mActivity).setTitle("提示").setMessage((String) this.getResources().getText(R.string.exit_tip)).setPositiveButton("确认退出", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Confirming ends the whole process, not just this activity; "继续观看" only
					// closes the dialog.
					System.exit(0); 
					android.os.Process.killProcess(android.os.Process.myPid());
					mActivity.finish();
				}
			}).setNegativeButton("继续观看", new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
			result = true;
		}
		return result;
	}
	
	/**
	 * 外部切换当前页面
	 * @param index
	 */
	public void changeViewIndex(final int index) {
		// Uses the same 100 ms delay as initData, so a call made right after creation is queued
		// behind the adapter setup; the page change then flows through onPageSelected.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				commonPager.setCurrentItem(index);
			}
		}, 100);
	}
	
	/**
	 * 控制当前选中页面控制是否显示
	 * @param isSel
	 */
	public void isNowPageSel(boolean isSel) {
		// Relies on titleSelectText having been fetched by changeSelectLayout; each state sets
		// both the label text and its colour.
		if (isSel) {
			titleSelectText.setText("已筛选");
			titleSelectText.setTextColor(Color.parseColor("#A87927"));
		} else {
			titleSelectText.setText("筛选");
			titleSelectText.setTextColor(Color.parseColor("#CECECE"));
		}
	}
	
	/**
	 * 获取视图单例
	 * @return
	 */
	public static CommonListFragment getInStance() {
		// Static and never cleared in this class, so it is null before any view is created and may
		// still point to a fragment whose view is gone.
		return inStance;
	}
}
