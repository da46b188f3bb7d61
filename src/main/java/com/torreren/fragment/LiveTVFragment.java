/*
 * Shows a list of live TV programs loaded through SqliteBufferUtil with a five-minute cache,
 * filtered by a channel picked from a popup grid. The fields type, channel and curForcused carry
 * the selection. The popup click handler sets them and reloads, doNormalLoadData reads them to
 * build the request and the cache key, and ChannelAdapter reads curForcused to highlight a cell.
 * The popup and its channel request are created lazily on the first liveVideoSelectMethod call.
 * The parent fragment supplies the popup's anchor button and is told through isNowPageSel whether
 * a filter other than "全部" is active.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torreren.adapter.IPullToRefreshListAdapter;
import com.torreren.adapter.LiveTVAdapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.netutils.ProgramTypeService;
import com.torreren.netutils.SqliteBufferUtil;
import com.torreren.pojos.LiveTvVideoItem;
import com.torreren.pojos.ProgramType;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.ToaskShow;
import com.torreren.views.GrapeGridView;
import com.torreren.views.PullToRefreshListView;
import com.sdwlt.torreren.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveTVFragment extends BaseFragment {
	public static final int FIRST_LOAD_COUNT = 20;
	public static final int FETCH_MORE_COUNT = 10;

	private ViewGroup root;
	private PopupWindow myPopWindow;
	private ChannelAdapter channelAdapter;

	private GrapeGridView gridView;
	private PullToRefreshListView listView;

	/**
	 * Must be non-null, since reInit, the channel click handler and liveVideoSelectMethod all
	 * dereference it.
	 */
	private NotScrollCommonListFragment commonListFragment;// 引用父fragment
	// 数据库缓存
	private SqliteBufferUtil<LiveTvVideoItem> sqliteUtil;
	/**
	 * Server channels with "全部" (id -1) at index 0, then blank padding entries (id -2); both the
	 * adapter and the click handler index it by grid position.
	 */
	private List<ProgramType> channelList; // 右上角频道列表 所有频道

	private LiveTVAdapter mAdapter;

	/**
	 * programTypeId of the chosen channel; sent as liveVideoType only when type is not "全部".
	 */
	private int channel;
	/**
	 * Name of the chosen channel; also the mark value used for the cache lookup and stamped onto
	 * results.
	 */
	private String type;// 标识主页面筛选按钮内容

	/**
	 * Index in channelList of the selected cell; 0 is "全部".
	 */
	private int curForcused;// 当前焦点
	private BaseActivity mActivity;

	private ProgramTypeService service;

	/**
	 * Stores the parent fragment passed in by the caller.
	 */
	public LiveTVFragment(NotScrollCommonListFragment tempCLF) {
		this.commonListFragment = tempCLF;
	}

	@Override
	public void onAttach(Activity activity) {
		this.mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Same single-inflate pattern as the audio list; the 200 ms delay lets initUI set listView
		// and type before the first load reads them.
		if (root == null) {
			root = (ViewGroup) inflater.inflate(R.layout.tv_online, container,
					false);
			sqliteUtil = new SqliteBufferUtil<LiveTvVideoItem>(mActivity);
			mActivity.showLoadingDialog(true);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					doNormalLoadData();
				}
			}, 200);
			initUI();
		} else {
			ViewGroup parent = (ViewGroup) root.getParent();
			parent.removeAllViews();
		}
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 重置为"全部"并重新加载
	 */
	public void reInit() {
		type = "全部";
		curForcused = 0;
		// channel is left unchanged, but it is ignored while type is "全部".
		doNormalLoadData();// 加载全部内容
		// 修改父布局的选中状态
		commonListFragment.isNowPageSel(false);
	}

	/**
	 * 初始化界面
	 */
	private void initUI() {
		type = "全部";
		listView = (PullToRefreshListView) root
				.findViewById(R.id.tv_online_listview);
		// 给listview添加单击事件
		listView.getListView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The item is taken from the adapter rather than from a local list.
						LiveTvVideoItem programBO = (LiveTvVideoItem) parent
								.getItemAtPosition(position);
						int liveVideoId = programBO.getLiveVideoId();
						LiveTVDetailFragment detailFrag = new LiveTVDetailFragment();
						Bundle argument = new Bundle();
						argument.putString(LiveTVDetailFragment.KEY_LIVE_VIDEO_ID, liveVideoId + "");
						detailFrag.setArguments(argument);
						mActivity.loadFragment(detailFrag, true);
					}
				});
	}

	/**
	 * 普通加载数据
	 */
	private void doNormalLoadData() {
		try {
			// 必须指定属性中包含常用向datatable插入的列名 包括主键
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("cls", "LiveVideo_list");
			params.put("programType", "liveVideo");
			params.put("sort", "orders");
			params.put("dir", "asc");
			// "全部" sends an empty liveVideoType; otherwise the id is sent as text, for example
			// channel 7 becomes "7".
			if (type.equals("全部")) {
				params.put("liveVideoType", "");
			} else {
				params.put("liveVideoType", "" + channel);
			}
			// Every load asks for the first page only: 20 rows from offset 0, with values passed
			// as strings.
			params.put("totalCount", "0");
			params.put("step", "20");
			params.put("beginNum", "0");

			String[] attrStrings = new String[] { "liveVideoId",
					"programName", "rtsp", "flagImg", "nowBroadcast",
					"nextBroadcast", "mark", "showBroadcast", "popularNum", "interactiveNum" };
			String[] columns = attrStrings;

			// A fresh adapter per load clears the old rows until the new results arrive.
			mAdapter = new LiveTVAdapter(mActivity);
			listView.getListView().setAdapter(mAdapter);
			// 5 × 60 × 1000 = 300000 ms, so cached rows older than five minutes expire.
			sqliteUtil.setmExpireSpan(5 * 60 * 1000);// 设置缓存过期时间
			// The empty-text string and ("mark", type) are passed along, and setMark later writes
			// the same type into each returned item.
			sqliteUtil.loadNormalAndShowListView(
					listView,
					"暂时还没有内容",
					params,
					LiveTvVideoItem.class,
					attrStrings,
					"OnlineTVTable",
					columns,
					new String[] { "mark" },
					new String[] { type },
					new SqliteBufferUtil.ISqliteLoadedListener<LiveTvVideoItem>() {

						@Override
						public void dataLoaded(
								ResultSetsUtils<LiveTvVideoItem> resultSetsUtils) {
							// Unlike the audio list, no result code is checked here; the dialog is
							// hidden on any callback.
							mActivity.showLoadingDialog(false);
							setMark(resultSetsUtils.getResultSet());
						}
					});
		} catch (Exception e) {
			// On a setup failure the error is logged, a toast is shown, and the dialog is hidden
			// so it does not stay up.
			Log.e(TAG, "加载电视直播列表异常。"+e.toString()+","+e.getMessage());
			ToaskShow.showToast(mActivity, "加载电视直播列表异常。", Toast.LENGTH_SHORT);
			mActivity.showLoadingDialog(false);
		}
	}

	/**
	 * Stamps the type current at callback time, which may differ from the one requested if the
	 * selection changed meanwhile.
	 */
	private void setMark(List<LiveTvVideoItem> programTypeList){
		for (LiveTvVideoItem programType : programTypeList) {
			programType.setMark(type);
		}
	}
	
	/**
	 * 配置要弹出的界面
	 */
	private void iniPopupWindow() {
		// The dialog stays up until the channel response arrives.
		mActivity.showLoadingDialog(true);
		// 加载弹窗布局
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		LinearLayout lineView = (LinearLayout) inflater.inflate(
				R.layout.selectchannel, null);
		// 设置gridview
		gridView = (GrapeGridView) lineView.findViewById(R.id.channelList);
		gridView.setSelector(new ColorDrawable(0));
		channelAdapter = new ChannelAdapter(mActivity);
		gridView.setAdapter(channelAdapter);

		service = new ProgramTypeService();

		service.getChannelList(mActivity, "zbfl",
				new DataLoadAsyncTask.OnDataLoadedSuccessListener<ProgramType>() {
					@Override
					public void onDataLoadedSuccess(
							ResultSetsUtils<ProgramType> result) {
						mActivity.showLoadingDialog(false);
						// 100 is the success code; empty or failed responses are only logged, and
						// the grid stays empty.
						if (result.getResult() == 100) {
							if (result.getResultSet() != null
									&& result.getResultSet().size() > 0) {
								channelList = result.getResultSet();

								// 在channel前面添加"全部"
								ProgramType allLable = new ProgramType();
								allLable.setProgramTypeId(-1);
								allLable.setItemsName("全部");
								// Putting "全部" first makes index 0 match the default curForcused
								// of 0.
								channelList.add(0, allLable);

								channelAdapter.setResultList(channelList);
								channelAdapter.notifyDataSetChanged();

								// 用空白项补齐为4的倍数
								int modeNum = result.getResultSet().size() % 4;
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
								}
							} else {
								Log.e(TAG, "选择分类的长度为0");
							}
						} else {
							Log.e(TAG, "电视直播  弹出层请求数据失败");
						}
					}
				});

		// The listener is attached before any data arrives and reads channelList only when a cell
		// is tapped.
		setGridViewListener();

		// The popup is built synchronously, so it can be shown while the channel request is still
		// pending.
		myPopWindow = new PopupWindow(lineView);
		// 控制键盘是否可以获得焦点
		myPopWindow.setFocusable(true);
		// 设置弹窗的宽度、高度
		myPopWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		myPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 给窗口设置背景
		myPopWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置窗体可接收外部触摸事件
		myPopWindow.setOutsideTouchable(true);
		// 设置窗体消失监听
		myPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
	}

	public void setGridViewListener() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes channelList directly, padding cells included.
				ProgramType tempPro = channelList.get(position);
				// 点击补齐的空白区域则什么也不执行
				if (tempPro.getProgramTypeId() == -2) {
					// Blank padding cells only make that view unclickable.
					view.setClickable(false);
				} else {
					// 赋值
					channel = tempPro.getProgramTypeId();
					// channel is assigned before this check, but re-tapping the selected cell just
					// closes the popup without reloading.
					if (curForcused == position) {// 如果选中项不变,则只关闭弹窗
						myPopWindow.dismiss();
					} else {
						type = tempPro.getItemsName();
						// Tells the parent whether a real filter is now active.
						if(type.equals("全部")){
							commonListFragment.isNowPageSel(false);
						}else{
							commonListFragment.isNowPageSel(true);
						}
						curForcused = position;
						myPopWindow.dismiss();
						// Redraws so the highlight moves to the new curForcused.
						channelAdapter.notifyDataSetChanged();
						mActivity.showLoadingDialog(true);
						doNormalLoadData();
					}
				}
			}
		});
	};

	public void liveVideoSelectMethod() {
		// 显示或隐藏频道选择弹窗
		if (myPopWindow == null) {
			// Built only on the first call; later calls reuse the same popup.
			iniPopupWindow();
		}
		if (myPopWindow.isShowing()) {
			myPopWindow.dismiss();
		} else {
			// Anchored below the parent fragment's title button.
			myPopWindow.showAsDropDown(commonListFragment.titleSelectButton);
		}
	}
	
	/**
	 * Returns the current channel name, which is "全部" after initUI or reInit.
	 */
	public String getType() {
		return this.type;
	}

	/** 右上角的频道适配器 **/
	class ChannelAdapter extends IPullToRefreshListAdapter<ProgramType> {
		/**
		 * Rows are bound from the outer fragment's channelList and curForcused, not from any state
		 * held by the adapter.
		 */
		public ChannelAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View contentView, ViewGroup arg2) {
			final ChannelHolder holder;
			// Recycled rows reuse the views cached in their holder instead of looking them up
			// again.
			if (contentView == null) {
				contentView = inflater.inflate(R.layout.channelcontent, null);
				holder = new ChannelHolder();
				holder.channelName = (TextView) contentView
						.findViewById(R.id.common_sel_name);
				holder.lvchannelLayout = (RelativeLayout) contentView
						.findViewById(R.id.common_sel_layout);
				holder.channelName.setVisibility(View.VISIBLE);
				contentView.setTag(holder);
			} else {
				holder = (ChannelHolder) contentView.getTag();
			}

			// 赋值
			ProgramType channel = channelList.get(position);
			// Padding entries have no name set, so their cells show empty text.
			String channelNameString = channel.getItemsName();
			holder.channelName.setText(channelNameString);

			// Only the cell at curForcused gets the selected color and background; every other
			// cell is reset, because views are recycled.
			if (position == curForcused) {
				holder.channelName.setTextColor(holder.channelName
						.getResources().getColor(R.color.selected));
				holder.lvchannelLayout.setBackgroundDrawable(mActivity
						.getResources().getDrawable(
								R.drawable.bt_shaixuan_fuceng));
			} else {
				holder.channelName.setTextColor(Color.WHITE);
				holder.lvchannelLayout.setBackgroundColor(mActivity
						.getResources().getColor(R.color.lv_channel_sel_layout_bg));
			}
			return contentView;
		}

		@Override
		public long getItemId(int position) {
			// Ids come from programTypeId, so "全部" reports -1 and padding cells report -2.
			return channelList.get(position).getProgramTypeId();
		}
	}

	/**
	 * Caches a row's views so getView can skip findViewById on recycled rows.
	 */
	static class ChannelHolder {
		TextView channelName;
		RelativeLayout lvchannelLayout;
	}
}
