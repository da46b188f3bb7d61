/*
 * Shows the current user's saved favourites, read from the "wltCollectionInfos" shared preferences
 * and split into three tabs (video, audio and book), each with its own PullToRefreshListView but
 * all fed by the one CollectionAdapter. onCreateView builds the views in initUI and then fills the
 * lists in loadDataList. changeTab swaps which list is visible and what the adapter holds, and
 * onMore grows the shown slice by 20 entries a page. The type field marks the active tab and is
 * read by the header button, onMore and changeTab, while isAllOpen tracks whether the rows' delete
 * icons are shown. Confirming a delete clears the entry from two preference files, sends a
 * Collection_delete request and drops the row.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torreren.adapter.IPullToRefreshListAdapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.pojos.CollectionVideoBean;
import com.torreren.pojos.CustomerCollection;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.ApplicationHelper;
import com.torreren.utils.AsyncImageLoader;
import com.torreren.views.PullToRefreshListView;
import com.sdwlt.torreren.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @Description: 我的收藏碎片页
 * @ClassName: LocalColFragment
 */
public class LocalColFragment extends BaseFragment implements PullToRefreshListView.OnPullDownListener {

	/**
	 * Inflated from collection_list in onCreateView; every findViewById here goes through it, so
	 * it must be set before initUI runs.
	 */
	private ViewGroup root;
	/**
	 * The host activity's header right text, used as the edit/done toggle for the delete icons.
	 */
	private TextView rightButton;
	/**
	 * List for the video tab; audioListView and bookListView serve the other two tabs.
	 */
	private PullToRefreshListView pullListView;
	private PullToRefreshListView audioListView;
	private PullToRefreshListView bookListView;
	/**
	 * One adapter shared by all three tabs: changeTab and onMore replace its result list and
	 * reattach it, so only the visible list is bound to current data.
	 */
	private CollectionAdapter videoAdapter;

	/**
	 * Full per-tab lists, rebuilt from preferences on each loadDataList call.
	 */
	private List<CollectionVideoBean> videoList;
	private List<CollectionVideoBean> audioList;
	private List<CollectionVideoBean> bookList;

	/**
	 * Slices currently shown, starting at the first 20 entries of the full list and grown by
	 * onMore; subList gives views backed by the full lists.
	 */
	private List<CollectionVideoBean> tempVideoList;
	private List<CollectionVideoBean> tempAudioList;
	private List<CollectionVideoBean> tempBookList;

	/**
	 * Only "video", "audio" and "book" are compared against this value anywhere in the class.
	 */
	private String type = "video";// 用于标记当前tab，默认为video
	/**
	 * Page counters start at 0, meaning 20 entries shown; onMore increments first, so page n shows
	 * (n+1)*20 entries.
	 */
	private int currentVideoPage = 0;
	private int currentAudioPage = 0;
	private int currentBookPage = 0;
	
	/**
	 * True while delete icons are shown; getView reads it so rows bound later match the current
	 * edit mode.
	 */
	private boolean isAllOpen;
	private BaseActivity mActivity;
	
	@Override
	public void onAttach(Activity activity) {
		// The host must be a BaseActivity, otherwise this cast throws; its header, title and
		// loadFragment are used throughout.
		mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment returns the view and the container adds it.
		root = (ViewGroup) inflater.inflate(R.layout.collection_list, container,false);
		// initUI must come before loadDataList, which uses the list views and root found here.
		initUI();
		loadDataList();
		return root;
	}

	private void initUI() {
		// Sets the activity header for this page and turns the right-hand header text into the
		// edit button.
		mActivity.getTitleWidget().setText("我的收藏");
		mActivity.setTittleTextSize(20);
		mActivity.getTittleRight().setVisibility(View.GONE);
		mActivity.setHideLogo(true);
		mActivity.showMenu(true);
		rightButton = mActivity.getHeadRightText();
		rightButton.setText("编辑");
		// Each new view starts outside edit mode.
		isAllOpen = false;
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rightButtonListener();
			}
		});

		pullListView = (PullToRefreshListView) root.findViewById(R.id.collection_pullListView);
		audioListView = (PullToRefreshListView) root.findViewById(R.id.collection_audioListView);
		bookListView = (PullToRefreshListView) root.findViewById(R.id.collection_bookListView);

		// 隐藏下拉刷新头部
		pullListView.setHideHeader();
		// Headers are hidden on all three lists; onRefresh is empty, so only the footer "more"
		// path does work.
		audioListView.setHideHeader();
		bookListView.setHideHeader();

		// 设置事件监听
		pullListView.setOnPullDownListener(this);
		// The fragment is the listener for all three lists, so onMore dispatches on type rather
		// than on which list fired.
		audioListView.setOnPullDownListener(this);
		bookListView.setOnPullDownListener(this);

		//设置分割线样式
		pullListView.getListView().setDivider(getResources().getDrawable(R.drawable.listfg));
		audioListView.getListView().setDivider(getResources().getDrawable(R.drawable.listfg));
		bookListView.getListView().setDivider(getResources().getDrawable(R.drawable.listfg));
		// Video rows route by programType: "video" opens TvDemandDetailsFragment, "liveVideo"
		// opens LiveTVDetailFragment, and any other type, including "netVideo", opens
		// NetVideoDetailFragment, each given the program id as a string argument.
		pullListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						CollectionVideoBean videoBean = (CollectionVideoBean) arg0.getItemAtPosition(arg2);
						if("video".equals(videoBean.getProgramType())){//电视点播节目
							Log.i(TAG, "电视点播节目");
							
							TvDemandDetailsFragment detailsFragment = new TvDemandDetailsFragment();
							Bundle bundle = new Bundle();
							bundle.putString("tvDemand_videoId", videoBean.getProgramId()+"");
							detailsFragment.setArguments(bundle);
							mActivity.loadFragment(detailsFragment, true);
						}else if("liveVideo".equals(videoBean.getProgramType())){//电视直播节目
							Log.i(TAG, "电视直播节目");
							LiveTVDetailFragment detailsFragment = new LiveTVDetailFragment();
							Bundle bundle = new Bundle();
							bundle.putString(LiveTVDetailFragment.KEY_LIVE_VIDEO_ID, videoBean.getProgramId()+"");
							detailsFragment.setArguments(bundle);
							mActivity.loadFragment(detailsFragment, true);
						}else{//网络视频
							Log.i(TAG, "跳转到网络视频详情页");
							Bundle bundle=new Bundle();
							bundle.putString("videoId", videoBean.getProgramId()+"");
							NetVideoDetailFragment netVideoDetailFragment=new NetVideoDetailFragment();
							netVideoDetailFragment.setArguments(bundle);
							mActivity.loadFragment(netVideoDetailFragment,true);
						}
					}
				});
		
		// Audio rows: "liveAudio" opens LiveAudioDetailFragment; every other type ("audio",
		// "music") opens AudioDetailFragment with the id under "programId".
		audioListView.getListView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						CollectionVideoBean audioBean = (CollectionVideoBean) arg0.getItemAtPosition(arg2);

						if ("liveAudio".equals(audioBean.getProgramType())) {// 广播直播节目
							Log.i(TAG, "广播直播节目");
							Bundle bundle = new Bundle();
							bundle.putString("liveAudio",audioBean.getProgramId() + "");
							LiveAudioDetailFragment audioDetailFragment = new LiveAudioDetailFragment();
							audioDetailFragment.setArguments(bundle);
							mActivity.loadFragment(audioDetailFragment, true);
						} else {// 广播点播节目
							Log.i(TAG, "广播点播节目");
							Bundle bundle = new Bundle();
							bundle.putString("programId", audioBean.getProgramId() + "");
							AudioDetailFragment audioDetailFragment = new AudioDetailFragment();
							audioDetailFragment.setArguments(bundle);
							mActivity.loadFragment(audioDetailFragment, true);
						}
					}
				});
		
		// Every book row opens BookReaderFragment with its id and name.
		bookListView.getListView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						CollectionVideoBean bookBean = (CollectionVideoBean) arg0.getItemAtPosition(arg2);
						Bundle bundle = new Bundle();
						bundle.putString("bookId", bookBean.getProgramId());
						bundle.putString("bookName", bookBean.getProgramName());
						BookReaderFragment readerFragment=new BookReaderFragment();
						readerFragment.setArguments(bundle);
						mActivity.loadFragment(readerFragment, true);
					}
				});
		
		// The three tab headers share one listener that maps their ids to tab indexes 0, 1 and 2.
		root.findViewById(R.id.collection_page_left_relative).setOnClickListener(tabClickedListener);
		root.findViewById(R.id.collection_page_middle_comment).setOnClickListener(tabClickedListener);
		root.findViewById(R.id.collection_page_right_comment).setOnClickListener(tabClickedListener);
	}

	/**
	 * Clicks on any other view id fall through the switch and do nothing.
	 */
	private View.OnClickListener tabClickedListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.collection_page_left_relative:
				changeTab(0);
				break;
			case R.id.collection_page_middle_comment:
				changeTab(1);
				break;
			case R.id.collection_page_right_comment:
				changeTab(2);
				break;
			}
		}
	};

	/** 加载数据列表 */
	private void loadDataList() {
		// Each preference key is a program id and each value holds seven underscore-separated
		// fields. For example, the value "video_Name_Chan_time_img_42_7" gives type "video",
		// collection id "42" and customer id "7", and the entry is kept only when the current
		// customer id is "7". A value with fewer than seven fields throws inside the try and leads
		// to the empty state.
		Log.i(TAG, "加载数据列表");
		try {
			videoList = new ArrayList<CollectionVideoBean>();
			audioList = new ArrayList<CollectionVideoBean>();
			bookList = new ArrayList<CollectionVideoBean>();
			
			tempVideoList = new ArrayList<CollectionVideoBean>();
			tempAudioList = new ArrayList<CollectionVideoBean>();
			tempBookList = new ArrayList<CollectionVideoBean>();
			// Created before any list is attached; changeTab and onMore reuse this same instance.
			videoAdapter = new CollectionAdapter(mActivity);

			// 加载本地shared
			SharedPreferences infoSP =  mActivity.getSharedPreferences("wltCollectionInfos",0);
			// getAll returns every stored key in the file, covering all users' favourites.
			Map<String, String> map = (HashMap<String, String>) infoSP.getAll();
			Iterator iter = map.entrySet().iterator();
			while (iter.hasNext()) {
				CollectionVideoBean collectionBean = new CollectionVideoBean();
				Map.Entry entry = (Map.Entry) iter.next();
				String key = entry.getKey().toString();
				String value = entry.getValue().toString();
				// 剧集类型_剧集名_频道名_时间_图片_关系id_用户id
				if (key != null && key.length() > 0 && value != null
						&& value.length() > 0) {
					// Fields are taken by position after splitting on "_", matching the layout in
					// the comment above.
					String programType = value.split("_")[0].toString();
					String programName = value.split("_")[1].toString();
					String channelName = value.split("_")[2].toString();
					String time = value.split("_")[3].toString();
					String imgUrl = value.split("_")[4].toString();
					String collectionId = value.split("_")[5].toString();
					String customerId = value.split("_")[6].toString();

					// 只显示当前用户的收藏
					if (ApplicationHelper.getApplicationHelper()
							.getCustomerId().equals(customerId)) {
						// "liveVideo", "video" and "netVideo" go to the video list, "liveAudio",
						// "audio" and "music" to audio, and any other type to book.
						if ("liveVideo".equals(programType)
								|| "video".equals(programType)
								|| "netVideo".equals(programType)) {
							// programId is the preference key itself, which the delete dialog
							// later uses to remove the entry.
							collectionBean.setProgramId(key);
							collectionBean.setProgramType(programType);
							collectionBean.setProgramName(programName);
							collectionBean.setChannelName(channelName);
							collectionBean.setImgUrl(imgUrl);
							collectionBean.setTime(time);
							collectionBean.setCollectionId(collectionId);
							this.videoList.add(collectionBean);
						} else if ("liveAudio".equals(programType)
								|| "audio".equals(programType)
								|| "music".equals(programType)) {
							collectionBean.setProgramId(key);
							collectionBean.setProgramType(programType);
							collectionBean.setProgramName(programName);
							collectionBean.setChannelName(channelName);
							collectionBean.setImgUrl(imgUrl);
							collectionBean.setTime(time);
							collectionBean.setCollectionId(collectionId);
							audioList.add(collectionBean);
						} else {
							collectionBean.setProgramId(key);
							collectionBean.setProgramType(programType);
							collectionBean.setProgramName(programName);
							collectionBean.setChannelName(channelName);
							collectionBean.setImgUrl(imgUrl);
							collectionBean.setTime(time);
							collectionBean.setCollectionId(collectionId);
							bookList.add(collectionBean);
						}
					}
				}
			}
			Log.e(TAG, "videoSize:"+videoList.size()+" audioList :"+audioList.size());
			
			// 判断是否有数据
			if ("video".equals(type) && videoList.size() == 0) {
				// When the active tab is video and there are no video favourites, the empty view
				// replaces all lists and the edit button is hidden.
				doNoOrderWork();
				return;
			}
			pullListView.setVisibility(View.VISIBLE);
			root.findViewById(R.id.collection_no_content).setVisibility(View.GONE);
			// With 45 videos, the first 20 show and the footer offers more; with 12, all 12 show
			// and the footer is hidden.
			if (videoList.size() > 20) {
				tempVideoList = videoList.subList(0, 20);
				pullListView.setShowFooter();
			} else {
				tempVideoList = videoList;
				pullListView.setHideFooter();
			}
			videoAdapter.setResultList(tempVideoList);
			pullListView.getListView().setAdapter(videoAdapter);
			videoAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			// Any exception during parsing or binding falls back to the empty state.
			doNoOrderWork();
			e.printStackTrace();
		}
	}
	
	/**
	 * 无收藏列表
	 */
	private void doNoOrderWork() {
		// Hides all three lists and the edit button and shows the no-content view; called when a
		// tab's list is empty or its last row is deleted.
		pullListView.setVisibility(View.GONE);
		audioListView.setVisibility(View.GONE);
		bookListView.setVisibility(View.GONE);
		root.findViewById(R.id.collection_no_content).setVisibility(View.VISIBLE);
		mActivity.getHeadRightText().setVisibility(View.GONE);
	}

	private void changeTab(int id) {
		// All three indicators and labels are reset to unselected first; the matching case then
		// highlights one.
		root.findViewById(R.id.collection_page_left_relativeImg).setVisibility(View.INVISIBLE);
		root.findViewById(R.id.collection_page_middle_relativeImg).setVisibility(View.INVISIBLE);
		root.findViewById(R.id.collection_page_right_commentImg).setVisibility(View.INVISIBLE);
		((TextView) root.findViewById(R.id.collection_page_programlist)).setTextColor(getResources().getColor(R.color.tab));
		((TextView) root.findViewById(R.id.collection_page_wydongtai)).setTextColor(getResources().getColor(R.color.tab));
		((TextView) root.findViewById(R.id.collection_page_xgjiemu)).setTextColor(getResources().getColor(R.color.tab));

		switch (id) {
		case 0:
			root.findViewById(R.id.collection_page_left_relativeImg).setVisibility(View.VISIBLE);
			((TextView) root.findViewById(R.id.collection_page_programlist)).setTextColor(getResources().getColor(R.color.selectedtab));
			
			// Skipped when the tab is already active, so repeated clicks don't rebind the adapter.
			if (!"video".equals(type)) {
				if (videoList.size() > 0) {
					pullListView.setVisibility(View.VISIBLE);
					audioListView.setVisibility(View.GONE);
					bookListView.setVisibility(View.GONE);
					root.findViewById(R.id.collection_no_content).setVisibility(View.GONE);
					mActivity.getHeadRightText().setVisibility(View.VISIBLE);
					videoAdapter.setResultList(tempVideoList);
					pullListView.getListView().setAdapter(videoAdapter);
				} else {
					doNoOrderWork();
				}
				// type changes even when the tab is empty, so onMore and the edit button follow
				// the newly chosen tab.
				type = "video";
			}
			break;
		case 1:
			root.findViewById(R.id.collection_page_middle_relativeImg).setVisibility(View.VISIBLE);
			((TextView) root.findViewById(R.id.collection_page_wydongtai)).setTextColor(getResources().getColor(R.color.selectedtab));

			if (!"audio".equals(type)) {
				type = "audio";
				if (audioList.size() > 0) {
					pullListView.setVisibility(View.GONE);
					audioListView.setVisibility(View.VISIBLE);
					bookListView.setVisibility(View.GONE);
					root.findViewById(R.id.collection_no_content).setVisibility(View.GONE);
					mActivity.getHeadRightText().setVisibility(View.VISIBLE);
					// A slice already filled by an earlier visit or by onMore is reused, keeping
					// how far the user paged; otherwise the first 20 entries are shown, or the
					// whole list when it has 20 or fewer, leaving tempAudioList empty.
					if (tempAudioList != null && tempAudioList.size() > 0) {
						videoAdapter.setResultList(tempAudioList);
					} else {
						if (audioList.size() > 20) {
							tempAudioList = audioList.subList(0, 20);
							audioListView.setShowFooter();
							videoAdapter.setResultList(tempAudioList);
						} else {
							audioListView.setHideFooter();
							videoAdapter.setResultList(audioList);
						}
					}
					// Reattaching the shared adapter here makes it serve the audio list from now
					// on.
					audioListView.getListView().setAdapter(videoAdapter);
				} else {
					doNoOrderWork();
				}
			}
			break;
		case 2:
			root.findViewById(R.id.collection_page_right_commentImg).setVisibility(View.VISIBLE);
			((TextView) root.findViewById(R.id.collection_page_xgjiemu)).setTextColor(getResources().getColor(R.color.selectedtab));

			if (!"book".equals(type)) {
				type = "book";
				if (bookList.size() > 0) {
					pullListView.setVisibility(View.GONE);
					audioListView.setVisibility(View.GONE);
					bookListView.setVisibility(View.VISIBLE);
					root.findViewById(R.id.collection_no_content).setVisibility(View.GONE);
					mActivity.getHeadRightText().setVisibility(View.VISIBLE);
					// Same reuse rule as the audio tab: an existing slice is kept, otherwise the
					// first 20 or the whole list.
					if (tempBookList != null && tempBookList.size() > 0) {
						videoAdapter.setResultList(tempBookList);
					} else {
						if (bookList.size() > 20) {
							tempBookList = bookList.subList(0, 20);
							bookListView.setShowFooter();
							videoAdapter.setResultList(tempBookList);
						} else {
							bookListView.setHideFooter();
							videoAdapter.setResultList(bookList);
						}
					}
					bookListView.getListView().setAdapter(videoAdapter);
				} else {
					doNoOrderWork();
				}
			}
			break;
		}
	}

	// 右上角按钮监听事件
	private void rightButtonListener() {
		// Works on the list view of the active tab only.
		ListView lv;
		if ("video".equals(type)) {
			lv = pullListView.getListView();
		} else if ("audio".equals(type)) {
			lv = audioListView.getListView();
		} else {
			lv = bookListView.getListView();
		}
		// Recomputes isAllOpen from the delete icons of the rows the ListView currently holds as
		// children; the break leaves only the inner loop of that row. With no child rows,
		// isAllOpen keeps its previous value.
		for (int i = 0; i < lv.getChildCount(); i++) {
			View v = lv.getChildAt(i);
			if (v instanceof RelativeLayout) {
				RelativeLayout rlayout = (RelativeLayout) lv.getChildAt(i);
				for (int j = 0; j < rlayout.getChildCount(); j++) {
					View vv = rlayout.getChildAt(j);
					if (vv instanceof ImageView) {
						ImageView myImageView = (ImageView) rlayout.getChildAt(j);
						if (myImageView.getId() == R.id.collection_close_order) {
							if (!myImageView.isShown()) {
								isAllOpen = false;
								break;
							} else {
								isAllOpen = true;
							}
						}
					}
				}
			}
		}

		// In edit mode, each shown icon fades out over 300 ms and is hidden, and the label returns
		// to "编辑".
		if (isAllOpen) {// 编辑状态改变为非编辑状态
			for (int i = 0; i < lv.getChildCount(); i++) {
				View v = lv.getChildAt(i);
				if (v instanceof RelativeLayout) {
					RelativeLayout rlayout = (RelativeLayout) lv.getChildAt(i);
					for (int j = 0; j < rlayout.getChildCount(); j++) {
						View vv = rlayout.getChildAt(j);
						if (vv instanceof ImageView) {
							ImageView myImageView = (ImageView) rlayout.getChildAt(j);
							if (myImageView.getId() == R.id.collection_close_order && myImageView.isShown()) {
								AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
								anim.setDuration(300);
								myImageView.startAnimation(anim);
								myImageView.setVisibility(View.GONE);
							}
						}
					}
				}
			}
			rightButton.setText("编辑");
			isAllOpen = false;
		} else {
			// Otherwise each hidden icon fades in over 300 ms and is shown.
			for (int i = 0; i < lv.getChildCount(); i++) {
				View v = lv.getChildAt(i);
				if (v instanceof RelativeLayout) {
					RelativeLayout rlayout = (RelativeLayout) lv.getChildAt(i);
					for (int j = 0; j < rlayout.getChildCount(); j++) {
						View vv = rlayout.getChildAt(j);
						if (vv instanceof ImageView) {
							ImageView myImageView = (ImageView) rlayout.getChildAt(j);
							if (myImageView.getId() == R.id.collection_close_order && !myImageView.isShown()) {
								AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
								anim.setDuration(300);
								myImageView.startAnimation(anim);
								myImageView.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			}
			rightButton.setText("完成");
			// getView reads this flag, so rows bound after this show their icons too.
			isAllOpen = true;
		}
	}

	// 删除本地后删除后台
	private void deleteToBack(String collectionId) {
		// Sent after the local preferences are already cleared. A result code of 100 is logged as
		// success and any other code as failure, and neither changes the list. Exceptions are only
		// logged.
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "Collection_delete");
			map.put("customerCollectionIds", collectionId);
			map.put("is_plus_pv", "false");

			DataLoadAsyncTask<CustomerCollection> task = new DataLoadAsyncTask<CustomerCollection>(
					mActivity, map, CustomerCollection.class,
					null,
					new DataLoadAsyncTask.OnDataLoadedSuccessListener<CustomerCollection>() {
						@Override
						public void onDataLoadedSuccess(
								ResultSetsUtils<CustomerCollection> result) {
							if (result.getResult() == 100) {
								Log.e(TAG, "取消收藏 同步到后台成功 ");
							} else {
								Log.e(TAG, "取消收藏 同步到后台失败 ");
							}
						}
					});
			task.execute();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "同步到后台数据发生异常 ");
		}
	}

	/**
	 * Inner class so it can read isAllOpen, mActivity, videoAdapter and doNoOrderWork directly.
	 */
	class CollectionAdapter extends IPullToRefreshListAdapter<CollectionVideoBean> {
		/**
		 * @param context
		 */
		public CollectionAdapter(Context context) {
			super(context);
		}

		@Override
		public long getItemId(int position) {
			// The id is parsed from programId, so a non-numeric id throws NumberFormatException.
			return Long.parseLong(this.viewList.get(position).getProgramId());
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final CollectionVideoBean collBean = viewList.get(position);

			CollectionHolder holder = null;
			// A row is inflated only when no recycled view is given; the holder then caches its
			// views in the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.subjectvideo_item, null);
				holder = new CollectionHolder();

				// The image view is chosen once, when the row is inflated: "book" rows use
				// collect_bookImg and others use subject_videoItemImg. A recycled row keeps the
				// holder it was built with.
				if ("book".equals(collBean.getProgramType())){
					holder.imgview = (ImageView) convertView.findViewById(R.id.collect_bookImg);
				} else {
					holder.imgview = (ImageView) convertView.findViewById(R.id.subject_videoItemImg);
				}

				holder.bookImg = (ImageView) convertView.findViewById(R.id.collect_bookImg);
				holder.centerTopContent = (TextView) convertView.findViewById(R.id.subject_videoTopText);
				holder.centerMiddleContent = (TextView) convertView.findViewById(R.id.subject_videoMiddleText);
				holder.bottomContent = (TextView) convertView.findViewById(R.id.subject_videoBottomText);
				holder.deleImg = (ImageView) convertView.findViewById(R.id.collection_close_order);
				convertView.setTag(holder);

			} else {
				holder = (CollectionHolder) convertView.getTag();
			}

			// Icon visibility follows isAllOpen on every bind, so rows scrolled into view match
			// the edit mode.
			if (isAllOpen) {
				holder.deleImg.setVisibility(View.VISIBLE);
			} else {
				holder.deleImg.setVisibility(View.GONE);
			}
			// The image address is a fixed base with the stored imgUrl appended.
			String url = "http://img.example/"+collBean.getImgUrl();
			holder.imgview.setVisibility(View.VISIBLE);
			// A non-null return is used at once; otherwise the callback sets the drawable when it
			// loads.
			Drawable cacheDw = AsyncImageLoader.getInstance().loadDrawable(context, url, holder.imgview,
							new AsyncImageLoader.ImageCallbacks() {
								@Override
								public void imageLoaded(Drawable imageDrawable, ImageView imageView,	String imageUrl) {
									if (imageDrawable != null) {
										imageView.setImageDrawable(imageDrawable);
									}
								}
							});
			if (cacheDw != null) {
				holder.imgview.setImageDrawable(cacheDw);
			}

			holder.centerTopContent.setText(collBean.getProgramName());

			// Live rows show only the name. "video", "netVideo" and "audio" rows add the channel
			// as the column line. All other types, including "music" and books, show the channel
			// field as the author.
			if ("liveVideo".equals(collBean.getProgramType())
					|| "liveAudio".equals(collBean.getProgramType())) {
				holder.centerMiddleContent.setVisibility(View.GONE);
				holder.bottomContent.setVisibility(View.GONE);
			} else if ("video".equals(collBean.getProgramType())
					|| "netVideo".equals(collBean.getProgramType())
					|| "audio".equals(collBean.getProgramType())) {
				holder.centerMiddleContent.setText("所属栏目："+ collBean.getChannelName());
				holder.centerMiddleContent.setVisibility(View.VISIBLE);
				holder.bottomContent.setVisibility(View.GONE);
			} else {
				holder.centerMiddleContent.setText("作者："+collBean.getChannelName());
				holder.bottomContent.setText(collBean.getChannelName());
				holder.centerMiddleContent.setVisibility(View.VISIBLE);
				holder.bottomContent.setVisibility(View.GONE);
			}
			Log.e(TAG,(holder.deleImg.getVisibility()==View.VISIBLE)+" ..."+" ...count : "+getCount());

			// Rebound on every bind so the dialog acts on the row's current position.
			holder.deleImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.e(TAG, "点击删除按钮。。。。。。。。。。");
					// 建立一个对话框，传入上下文
					new AlertDialog.Builder(mActivity)
							.setTitle("取消收藏")
							.setMessage("是否取消收藏")
							.setPositiveButton("是",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface,
												int i) {
											// 删除本地shared存储的内容,不再显示在列表里(不提示)
											SharedPreferences infoSP = mActivity.getSharedPreferences("wltCollectionInfos", 0);
											// The entry ends up either removed or empty, and
											// loadDataList skips empty values, so it no longer
											// appears after a reload.
											SharedPreferences.Editor editor = infoSP.edit();
											editor.putString(viewList.get(position).getProgramId(), "");
											editor.remove(viewList.get(position).getProgramId()+"");
											editor.commit();

											SharedPreferences sP;
											SharedPreferences.Editor ed;
											// The matching "collect_<id>" entry in "wltDynamic" is
											// cleared the same way.
											sP = context.getSharedPreferences("wltDynamic", 0);
											ed = sP.edit();
											ed.putString("collect_"	+ viewList.get(position).getProgramId(), "");
											ed.remove("collect_" + viewList.get(position).getProgramId());
											ed.commit();

											// The server request uses the collection id parsed
											// from the stored value, not the program id.
											deleteToBack(viewList.get(position).getCollectionId());
											
											dialogInterface.dismiss();
											// The row is dropped from the adapter's list and the
											// view refreshed without reloading preferences.
											viewList.remove(position);
											videoAdapter.notifyDataSetChanged();
											// Deleting the last row of a tab switches to the empty
											// state.
											if (viewList.size() == 0) {
												doNoOrderWork();
											}
										}
									}).setNegativeButton("否", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface,
										int i) {
									// 对话框消失
									dialogInterface.dismiss();
								}
							}).show();
				}
			});

			return convertView;
		}
	}

	/**
	 * Caches one row's views so getView avoids repeated findViewById on recycled rows.
	 */
	static class CollectionHolder {
		ImageView imgview;
		ImageView bookImg;
		TextView centerTopContent;
		TextView centerMiddleContent;
		TextView bottomContent;
		ImageView deleImg;
	}

	/**
	 * Left empty; the refresh headers are hidden in initUI.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onMore() {
		// With 45 videos on page 0, the first call moves to page 1 and shows 40 because 2*20 is
		// below 45; the next moves to page 2, where 60 reaches 45, so all 45 show and the footer
		// hides. Each tab keeps its own counter and slice, and exceptions are only logged.
		Log.i(TAG, "加载更多数据开始");
		try {
			if ("video".equals(type)) {
				currentVideoPage++;
				if ((currentVideoPage + 1) * 20 >= videoList.size()) {
					tempVideoList = videoList.subList(0, videoList.size());
					pullListView.setHideFooter();
				} else {
					tempVideoList = videoList.subList(0,(currentVideoPage + 1) * 20);
					pullListView.setShowFooter();
				}
				videoAdapter.setResultList(tempVideoList);
				videoAdapter.notifyDataSetChanged();
				pullListView.notifyDidMore();
			} else if ("audio".equals(type)) {
				currentAudioPage++;
				if ((currentAudioPage + 1) * 20 >= audioList.size()) {
					tempAudioList = audioList.subList(0, audioList.size());
					audioListView.setHideFooter();
				} else {
					tempAudioList = audioList.subList(0,(currentAudioPage + 1) * 20);
					audioListView.setShowFooter();
				}
				videoAdapter.setResultList(tempAudioList);
				videoAdapter.notifyDataSetChanged();
				audioListView.notifyDidMore();
			} else if ("book".equals(type)) {
				currentBookPage++;
				if ((currentBookPage + 1) * 20 >= bookList.size()) {
					tempBookList = bookList.subList(0, bookList.size());
					bookListView.setHideFooter();
				} else {
					tempBookList = bookList.subList(0, (currentBookPage + 1) * 20);
					bookListView.setShowFooter();
				}
				videoAdapter.setResultList(tempBookList);
				videoAdapter.notifyDataSetChanged();
				bookListView.notifyDidMore();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "加载更多失败");
		}

	}
}
