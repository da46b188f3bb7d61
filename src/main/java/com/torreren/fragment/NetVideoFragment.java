/*
 * Shows network videos in two pages of a ViewPager: a "new" list sorted by playTime and an
 * "orders" list sorted by popularnum, each filled by SqliteBufferUtil from a request map. The
 * curTag field picks which page doNormalLoadData fills. Swipes and header taps change curTag, and
 * changeTvListTag loads a page only while its adapter is null. A channel popup, built on first use
 * by netVideoSelectMethod, lets the user pick a ProgramType whose id and name become channel and
 * type, filter the request and trigger a reload. Tapping a video opens NetVideoDetailFragment with
 * its id, and setMark closes the loading dialog once data arrives.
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
import com.torreren.adapter.NetVideoListNewAdapter;
import com.torreren.adapter.NetVideoListRecAdapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.netutils.ProgramTypeService;
import com.torreren.netutils.SqliteBufferUtil;
import com.torreren.pojos.ProgramType;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.pojos.Video;
import com.torreren.utils.DebugLog;
import com.torreren.views.GrapeGridView;
import com.torreren.views.PullToRefreshListView;
import com.sdwlt.torreren.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetVideoFragment extends BaseFragment {

	// 通过该traceKey 传递视屏信息，点击了哪个视屏
	public static final String KEY_NETVIDEI_NAME = "netVideoName";
	public static final String KEY_NETVIDEO_CHANNEL_ID = "netChnaelId";
	public static final String KEY_NETVIDEO_PROGRAM_ID = "netProgramId";
	/**
	 * Bundle key under which both list click handlers pass the tapped video's id, converted to a
	 * string, to NetVideoDetailFragment.
	 */
	public static final String KEY_NETVIDEO_ID = "videoId";
	private PullToRefreshListView netPullListViewNew;
	private PullToRefreshListView netPullListViewRec;
	// 第一次加载数据总量
	public static final int FIRST_LOAD_COUNT = 20;
	public static final int FETCH_MORE_COUNT = 10;

	private PopupWindow myPopWindow;

	/**
	 * Rebuilt on every doNormalLoadData call; columns is then pointed at the same array, so object
	 * attributes and cache columns use one name list.
	 */
	private String[] attrStrings;

	private String[] columns;

	private SqliteBufferUtil<Video> sqliteUtil;

	/**
	 * A null adapter means that page has not been loaded for the current filter; reInit and a
	 * channel pick clear them so changeTvListTag reloads the page.
	 */
	private NetVideoListNewAdapter nListViewAdapterNew;
	private NetVideoListRecAdapter nListViewAdapterRec;

	private ListView nListViewNew;
	private ListView nListViewRec;

	private GrapeGridView gridView;

	private ChannelAdapter channelAdapter;

	private List<ProgramType> channelList;

	private ProgramTypeService service;

	private ViewPager mPager;
	private List<View> listViews;
	private BaseActivity mActivity;

	/**
	 * Index into channelList of the highlighted channel; 0 is the "全部" entry that iniPopupWindow
	 * inserts at the front.
	 */
	private int curForcused = 0;
	/**
	 * Kept across view recreations, so later onCreateView calls return the already inflated and
	 * loaded tree instead of rebuilding it.
	 */
	private ViewGroup root;

	/**
	 * Host fragment: it is told through isNowPageSel whether a channel filter is active, and its
	 * titleSelectButton anchors the popup.
	 */
	private NotScrollCommonListFragment commonListFragment;

	private TextView nTextViewNew;
	private TextView nTextViewRec;

	public NetVideoFragment(NotScrollCommonListFragment tempCLF) {
		commonListFragment = tempCLF;
	}

	@Override
	public void onAttach(Activity activity) {
		// The host activity must be a BaseActivity, or this cast throws ClassCastException; the
		// loading dialog and loadFragment come from it.
		mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DebugLog.printError(TAG, "执行onCreateView方法");
		// Only the first call inflates, creates the cache helper and schedules a load; later calls
		// reuse root.
		if (root == null) {
			root = (ViewGroup) inflater.inflate(R.layout.netvideolist,
					container, false);
			sqliteUtil = new SqliteBufferUtil<Video>(mActivity);
			// 加载数据
			mActivity.showLoadingDialog(true);
			root.getFocusedChild();
			curTag = 0;
			

			// The load is posted 200 ms ahead, so it runs after initUI below has set type and
			// created the list views; run at once here, nListViewNew would still be null.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					doNormalLoadData();
				}
			}, 200);
			initUI();

		} else {
			// A view that still has a parent cannot be added to a new container, so root is
			// detached first; removeAllViews clears every child of that old parent, not only root.
			ViewGroup parent = (ViewGroup) root.getParent();
			if (parent != null) {
				parent.removeAllViews();
			}
		}
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Returns to the first page with no filter. Both adapters are cleared, so the second page also
	 * reloads on its next visit; the delayed task switches the pager before loading.
	 */
	public void reInit() {
		curTag = 0;
		nListViewAdapterRec = null;
		nListViewAdapterNew = null;
		curForcused = 0;
		type = "全部";
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mPager.setCurrentItem(0);
				doNormalLoadData();
			}
		}, 200);
		// Tells the host that no channel filter is active any more.
		commonListFragment.isNowPageSel(false);

	}

	public void initUI() {
		type = "全部";
		mPager = (ViewPager) root.findViewById(R.id.netvideolist_list_pager);

		// 构建两个ｌｉｓｔｖｉｅｗ
		listViews = new ArrayList<View>();
		LayoutInflater mInflater = mActivity.getLayoutInflater();
		View v1 = mInflater.inflate(R.layout.netvideolist_list_new, null);
		View v2 = mInflater.inflate(R.layout.netvideolist_list_rec, null);

		listViews.add(v1);
		listViews.add(v2);

		// Page order sets the mapping onPageSelected relies on: index 0 is the new list, index 1
		// the rec list.
		mPager.setAdapter(new CommonPagerAdapter(listViews));
		mPager.setOnPageChangeListener(new NetVideoOnPageChangeListener());
		mPager.setCurrentItem(0);

		netPullListViewNew = (PullToRefreshListView) v1
				.findViewById(R.id.netVideo_pullListView_New);
		netPullListViewRec = (PullToRefreshListView) v2
				.findViewById(R.id.netVideo_pullListView_Rec);

		nListViewNew = netPullListViewNew.getListView();
		nListViewRec = netPullListViewRec.getListView();

		nTextViewNew = (TextView) root
				.findViewById(R.id.netVideolist_content_header_text_one);
		nTextViewRec = (TextView) root
				.findViewById(R.id.netVideolist_content_header_text_two);

		((TextView) root
				.findViewById(R.id.netVideolist_content_header_text_one))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mPager.setCurrentItem(0);
					}
				});

		((TextView) root
				.findViewById(R.id.netVideolist_content_header_text_two))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mPager.setCurrentItem(1);
					}
				});

		setListener();

	}

	/**
	 * Builds the request for the page chosen by curTag and hands it to SqliteBufferUtil with that
	 * page's table. The "program" key is sent only when a channel is chosen: picking a channel
	 * with programTypeId 7 adds program=7, while "全部" sends no program key. The "mark" column is
	 * paired with the current type as its value.
	 */
	private void doNormalLoadData() {
		Map<String, Object> map = new HashMap<String, Object>();

		// 类名称
		map.put("cls", "Video_list");
		if (!"全部".equals(type)) {
			map.put("program", channel);
		}

		// 内容类型
		map.put("contentType", "netVideo");
		// totalCount 0 and beginNum 0 with step 20 ask for the first 20 items from the start, in
		// descending order.
		map.put("totalCount", 0);
		// 第一次加载数据的总量
		map.put("step", FIRST_LOAD_COUNT);
		map.put("dir", "desc");
		// 从原始的集合开始
		map.put("beginNum", 0);
		// Page 0 uses TvDemandTable and eight fields; page 1 uses TvDemandRecTable and adds
		// popularNum, interactiveNum and rank. Other curTag values load nothing.
		if (curTag == 0) {

			attrStrings = new String[] { "videoId", "videoName", "playTime",
					"videoImg", "programName", "channel", "program", "mark" };
			columns = attrStrings;

			// 排序方式
			map.put("type", "new");

			map.put("sort", "playTime");

			// A fresh adapter replaces any previous one on each load; its being non-null is what
			// marks the page as loaded for changeTvListTag.
			nListViewAdapterNew = new NetVideoListNewAdapter(mActivity);

			nListViewNew.setAdapter(nListViewAdapterNew);
			sqliteUtil.loadNormalAndShowListView(netPullListViewNew, "暂时还没有内容",
					map, Video.class, attrStrings, "TvDemandTable", columns,
					new String[] { "mark" }, new String[] { type },
					new SqliteBufferUtil.ISqliteLoadedListener<Video>() {

						@Override
						public void dataLoaded(ResultSetsUtils<Video> resultSets) {

							// The callback stamps the loaded videos and closes the loading dialog
							// opened before this load.
							setMark(resultSets.getResultSet());
						}
					});

		} else if (curTag == 1) {

			attrStrings = new String[] { "videoId", "videoName", "playTime",
					"videoImg", "programName", "channel", "program", "mark",
					"popularNum", "interactiveNum", "rank" };
			columns = attrStrings;

			// 排序方式
			map.put("type", "orders");

			map.put("sort", "popularnum");

			nListViewAdapterRec = new NetVideoListRecAdapter(mActivity);

			nListViewRec.setAdapter(nListViewAdapterRec);
			sqliteUtil.loadNormalAndShowListView(netPullListViewRec, "暂时还没有内容",
					map, Video.class, attrStrings, "TvDemandRecTable",
					columns, new String[] { "mark" }, new String[] { type },
					new SqliteBufferUtil.ISqliteLoadedListener<Video>() {

						@Override
						public void dataLoaded(ResultSetsUtils<Video> resultSets) {

							setMark(resultSets.getResultSet());
						}
					});

		}

	}

	/**
	 * Only onPageSelected reacts: it stores the page index as curTag and restyles and loads that
	 * page; indexes other than 0 and 1 are ignored.
	 */
	class NetVideoOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {

			switch (arg0) {
			case 0:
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
	 * 
	 * ChannelAdapter 频道列表适配器
	 * 
	 */
	class ChannelAdapter extends IPullToRefreshListAdapter<ProgramType> {

		public ChannelAdapter(Context context) {
			super(context);
		}

		/**
		 * Reuses convertView through the ChannelHolder stored in its tag. Rows are read from
		 * channelList by position, so channelList must be the list passed to setResultList. The
		 * row at curForcused gets the selected colour and background, and every other row gets
		 * white text and the plain background.
		 */
		@Override
		public View getView(int arg0, View contentView, ViewGroup arg2) {

			ChannelHolder holder = null;
			if (contentView == null) {
				contentView = inflater.inflate(R.layout.channelcontent, null);
				holder = new ChannelHolder();

				holder.commonSelName = (TextView) contentView
						.findViewById(R.id.common_sel_name);
				holder.commonSelLayout = (RelativeLayout) contentView
						.findViewById(R.id.common_sel_layout);
				holder.commonSelName.setVisibility(View.VISIBLE);

				contentView.setTag(holder);

			} else {
				holder = (ChannelHolder) contentView.getTag();
			}

			ProgramType channel = channelList.get(arg0);
			String channelNameString = channel.getItemsName();

			holder.commonSelName.setText(channelNameString);
			if (arg0 == curForcused) {

				holder.commonSelName.setTextColor(holder.commonSelName
						.getResources().getColor(R.color.selected));

				holder.commonSelLayout.setBackgroundDrawable(mActivity
						.getResources().getDrawable(R.drawable.bt_shaixuan_fuceng));
			} else {
				holder.commonSelName.setTextColor(Color.WHITE);

				holder.commonSelLayout
						.setBackgroundColor(mActivity.getResources().getColor(
								R.color.lv_channel_sel_layout_bg));
			}

			return contentView;
		}

		/**
		 * Returns the program id, while the grid click handler reads programTypeId from the same
		 * entry.
		 */
		@Override
		public long getItemId(int position) {
			return channelList.get(position).getProgramId();
		}
	}

	/**
	 * Holds the row views looked up once per inflated row, so recycled rows skip findViewById.
	 */
	static class ChannelHolder {

		TextView commonSelName;
		RelativeLayout commonSelLayout;
	}

	/**
	 * Current filter label; "全部" means no channel filter. It is sent as the "mark" value and
	 * stamped on loaded videos.
	 */
	private String type;

	/**
	 * programTypeId of the chosen channel, sent as "program" when type is not "全部".
	 */
	private int channel;

	/**
	 * Selected page: 0 is the new list, 1 the rec list.
	 */
	private int curTag;

	/**
	 * Both lists get the same handler: the tapped item is read as a Video and its id opens a
	 * detail fragment, which loadFragment is asked to add to the back stack.
	 */
	private void setListener() {
		netPullListViewNew.getListView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						Video item = (Video) parent.getItemAtPosition(position);
						int videoId = item.getVideoId();

						Bundle args = new Bundle();
						args.putString(KEY_NETVIDEO_ID, videoId + "");

						NetVideoDetailFragment newF = new NetVideoDetailFragment();
						newF.setArguments(args);
						mActivity.loadFragment(newF, true);
					}
				});

		netPullListViewRec.getListView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						Video item = (Video) parent.getItemAtPosition(position);
						int videoId = item.getVideoId();

						Bundle args = new Bundle();
						args.putString(KEY_NETVIDEO_ID, videoId + "");

						NetVideoDetailFragment newF = new NetVideoDetailFragment();
						newF.setArguments(args);
						mActivity.loadFragment(newF, true);
					}
				});

	}

	/**
	 * Sets each video's mark to the current type, then hides the loading dialog even for a null or
	 * empty list, so every finished load closes it.
	 */
	private void setMark(List<Video> resultList) {

		if (resultList != null && resultList.size() > 0) {
			for (Video kTemp : resultList) {
				kTemp.setMark(type);
			}
		}

		mActivity.showLoadingDialog(false);

	}

	/**
	 * Builds the channel grid and popup, then requests the channel list asynchronously, so the
	 * popup can show an empty grid until the reply arrives. Any exception during setup is caught
	 * and only logged.
	 */
	private void iniPopupWindow() {
		try {
			LinearLayout lineView = (LinearLayout) LayoutInflater.from(
					mActivity).inflate(R.layout.selectchannel, null);
			gridView = (GrapeGridView) lineView.findViewById(R.id.channelList);
			// A transparent selector hides the grid's own press highlight; selection is drawn by
			// ChannelAdapter.getView.
			gridView.setSelector(new ColorDrawable(0));
			channelAdapter = new ChannelAdapter(mActivity);
			gridView.setAdapter(channelAdapter);
			service = new ProgramTypeService();

			service.getChannelList(mActivity, "netVideo",
					new DataLoadAsyncTask.OnDataLoadedSuccessListener<ProgramType>() {

						@Override
						public void onDataLoadedSuccess(
								ResultSetsUtils<ProgramType> result) {
							// Only result code 100 with a non-empty set fills the grid; anything
							// else is logged.
							if (result.getResult() == 100) {
								if (result.getResultSet() != null
										&& result.getResultSet().size() > 0) {

									channelList = result.getResultSet();

									// A "全部" entry with id -1 goes first, so index 0 and
									// curForcused 0 stand for the unfiltered list.
									ProgramType allLable = new ProgramType();
									allLable.setProgramTypeId(-1);
									allLable.setItemsName("全部");

									channelList.add(0, allLable);
									channelAdapter
											.setResultList(channelList);
									channelAdapter.notifyDataSetChanged();

									// Appends filler entries with id -2 to bring the count to a
									// multiple of four: a result size of 9 gives remainder 1 and
									// three fillers; remainder 0 adds none.
									int modeNum = result.getResultSet()
											.size()
											% 4;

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

										channelAdapter
												.setResultList(channelList);
										channelAdapter
												.notifyDataSetChanged();

										break;

									case 2:
										ProgramType addOneLable = new ProgramType();
										addOneLable.setProgramTypeId(-2);
										channelList.add(addOneLable);

										ProgramType addTwoLable = new ProgramType();
										addTwoLable.setProgramTypeId(-2);

										channelList.add(addTwoLable);

										channelAdapter
												.setResultList(channelList);
										channelAdapter
												.notifyDataSetChanged();
										break;

									case 3:
										ProgramType addLaseLable = new ProgramType();
										addLaseLable.setProgramTypeId(-2);
										channelList.add(addLaseLable);
										channelAdapter
												.setResultList(channelList);
										channelAdapter
												.notifyDataSetChanged();
										break;

									}

								} else {
									DebugLog.printError(TAG, "选择分类的长度为0");
								}

							} else {
								DebugLog.printError(TAG, "网络视频  弹出层请求数据失败");
							}

						}
					});

			// ----------------------------------------PopupWindow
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

			// On a pick, the adapter of the page not on screen is cleared so it reloads with the
			// new filter when shown. A filler entry (id -2) is only made non-clickable. A real
			// entry sets channel and type, updates the host, moves the highlight, closes the popup
			// and reloads the current page.
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {

					if (curTag == 0) {
						nListViewAdapterRec = null;
					} else {
						nListViewAdapterNew = null;
					}

					ProgramType tempPro = channelList.get(arg2);
					if (tempPro.getProgramTypeId() == -2) {
						arg1.setClickable(false);
					} else {
						channel = tempPro.getProgramTypeId();
						type = tempPro.getItemsName();

						// The "全部" entry is recognised by its name, not its -1 id.
						if (type.equals("全部")) {
							commonListFragment.isNowPageSel(false);
						} else {
							commonListFragment.isNowPageSel(true);
						}

						mActivity.showLoadingDialog(true);
						curForcused = arg2;
						channelAdapter.notifyDataSetChanged();
						myPopWindow.dismiss();

						doNormalLoadData();

					}
				}
			});

		} catch (Exception e) {

			DebugLog.printError(TAG, "网络视频列表页弹出层异常");
		}

	}

	/**
	 * Toggles the popup, building it on the first call.
	 */
	public void netVideoSelectMethod() {

		if (myPopWindow == null) {
			iniPopupWindow();

		}

		if (myPopWindow.isShowing()) {
			myPopWindow.dismiss();
		} else

		{

			myPopWindow.showAsDropDown(commonListFragment.titleSelectButton);

		}

	}

	/**
	 * Shows the selected list, hides the other and swaps the header styles. A load is posted 200
	 * ms later with the loading dialog only while that page's adapter is null, so revisiting a
	 * loaded page keeps its data.
	 */
	private void changeTvListTag() {

		if (curTag == 0) {

			netPullListViewNew.setVisibility(View.VISIBLE);
			netPullListViewRec.setVisibility(View.GONE);

			nTextViewNew.setBackgroundDrawable(mActivity.getResources()
					.getDrawable(R.drawable.bt_sel_left));

			nTextViewRec.setBackgroundDrawable(mActivity.getResources()
					.getDrawable(R.drawable.bt_nosel_right));

			nTextViewNew.setTextColor(Color.parseColor("#FFB026"));
			nTextViewRec.setTextColor(Color.parseColor("#CCCCCC"));

			// 空，说明还没有加载，没有进行数据加载
			if (nListViewAdapterNew == null) {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						mActivity.showLoadingDialog(true);
						doNormalLoadData();
					}
				}, 200);

			}

		} else {

			netPullListViewNew.setVisibility(View.GONE);
			netPullListViewRec.setVisibility(View.VISIBLE);

			nTextViewNew.setBackgroundDrawable(mActivity.getResources()
					.getDrawable(R.drawable.bt_nosel_left));

			nTextViewRec.setBackgroundDrawable(mActivity.getResources()
					.getDrawable(R.drawable.bt_sel_right));

			nTextViewRec.setTextColor(Color.parseColor("#FFB026"));
			nTextViewNew.setTextColor(Color.parseColor("#CCCCCC"));

			if (nListViewAdapterRec == null) {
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
	 * Current filter label; "全部" when no channel is chosen.
	 */
	public String getType() {
		return type;
	}

}
