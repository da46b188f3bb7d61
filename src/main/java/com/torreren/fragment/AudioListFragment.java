/*
 * Shows a pull-to-refresh list of audio programs, filtered by a channel picked from a drop-down
 * grid popup. onCreateView inflates the layout once and keeps it in root, and posts the first load
 * 100 ms later behind a loading dialog. doNormalLoadData builds the request map and passes it to
 * SqliteBufferUtil. Its callback hides the dialog, builds the popup after the first load and makes
 * list taps open an AudioDetailFragment. The fields type, channel and curForcused hold the current
 * filter and are shared by the loader, the popup click handler and ChannelAdapter.
 */
package com.torreren.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torreren.adapter.AudioListAdapter;
import com.torreren.adapter.IPullToRefreshListAdapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.netutils.ProgramTypeService;
import com.torreren.netutils.SqliteBufferUtil;
import com.torreren.pojos.ProgramType;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.views.GrapeGridView;
import com.torreren.views.PullToRefreshListView;
import com.sdwlt.torreren.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 娱乐资源的首页
 * 
 */
@SuppressLint("ValidFragment")
public class AudioListFragment extends BaseFragment {

	/**
	 * Inflated only once and returned again on later onCreateView calls, so the list survives view
	 * re-creation.
	 */
	private ViewGroup root;
	private SqliteBufferUtil<ProgramType> sqliteUtil;
	private PullToRefreshListView pullListView;
	private BaseActivity mActivity;

	public static final String KEY_PROGRAMTYPE_ID = "programTypeId";
	public static final String KEY_ITEM_NAME = "itemName";
	public static final String KEY_PROGRAM_ID = "programId";
	/**
	 * preType plus a channel name; it is compared against preType + "全部" to decide whether a
	 * channel filter applies, and it is used as the mark for loaded rows.
	 */
	private String type;
	public static String preType="audio_";
	
	/**
	 * Index into channelList of the chosen channel; ChannelAdapter highlights this row, and 0 is
	 * the "全部" entry inserted at the front.
	 */
	private int curForcused;
	private PopupWindow myPopWindow;
	private GrapeGridView gridView;
	private List<ProgramType> channelList;
	private ChannelAdapter channelAdapter;
	/**
	 * programTypeId of the last tapped channel; it is sent as channelId only when type is not the
	 * "全部" filter.
	 */
	private int channel;
	
	private NotScrollCommonListFragment commonListFragment;
	/**
	 * This is the only constructor, which is why the no-argument lint check is suppressed on the
	 * class; the parent fragment supplies the popup anchor and is told whether a filter is active.
	 */
	public AudioListFragment(NotScrollCommonListFragment tempCLF) {
		this.commonListFragment=tempCLF;
	}

	@Override
	public void onAttach(Activity activity) {
		// Cast to BaseActivity because showLoadingDialog and loadFragment are needed; a host of
		// any other type throws ClassCastException here.
		mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (root == null) {
			root = (ViewGroup) inflater.inflate(R.layout.audio_list_layout, container, false);
			sqliteUtil = new SqliteBufferUtil<ProgramType>(mActivity);
			// The dialog is hidden again in the dataLoaded callback of doNormalLoadData.
			mActivity.showLoadingDialog(true);
			// initUI below runs before this delayed runnable, so pullListView and type are already
			// set when the first load starts.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {

					doNormalLoadData();

				}
			}, 100);

			initUI();
		} else {
			// A view can have only one parent, so the cached root is detached from its old
			// container before being returned again.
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
	 * 准备重新初始化
	 */
	public void reInit() {
		// Resets the filter to "全部", reloads, and tells the parent that no channel filter is
		// active.
		curForcused=0;
		type = preType + "全部";
		doNormalLoadData();
		commonListFragment.isNowPageSel(false);
	}

	// 初始化UI
	public void initUI() {

		pullListView = (PullToRefreshListView) root.findViewById(R.id.audio_pullListView);
		type = preType + "全部";
		curForcused=0;
	}

	/**
	 * 加载正常数据
	 */
	private void doNormalLoadData() {
		// Requests the first page: 20 published rows from offset 0, sorted by playTime descending.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cls", "ProgramType_audioProgramTypelist");
		map.put("status", "publish");
		// For the "全部" filter channelId is left out entirely; for example, type "audio_全部" sends
		// no channelId, while any other type sends the stored channel id.
		if((preType+"全部").equals(type)){
			//全部不传-1
		}else{
			map.put("channelId", channel);
		}
		map.put("sort", "playTime");
		map.put("dir", "desc");
		map.put("beginNum", 0);
		map.put("step", 20);
		map.put("totalCount", 0);
		// A fresh adapter on each load drops the rows shown for the previous filter.
		pullListView.getListView().setAdapter(new AudioListAdapter(mActivity));
		String[] attrStrings = { "programTypeId", "itemsName", "flagImg", "programName", "programUrl", "playTime",
				"programId" };
		// Same as attrStrings plus the "mark" column, which holds the filter type each row was
		// loaded under.
		String[] columns = { "programTypeId", "itemsName", "flagImg", "programName", "programUrl", "playTime",
				"programId", "mark" };
		sqliteUtil.loadNormalAndShowListView(pullListView, "暂时还没有内容", map, ProgramType.class, attrStrings,
				"programType", columns, new String[] { "mark" }, new String[] { type },
				new SqliteBufferUtil.ISqliteLoadedListener<ProgramType>() {
					@Override
					public void dataLoaded(ResultSetsUtils<ProgramType> resultSetsUtils) {
						mActivity.showLoadingDialog(false);
						for (ProgramType programType : resultSetsUtils.getResultSet()) {
							// Rows without a mark are tagged with the filter that was active when
							// they loaded.
							if (programType.getMark() == null) {
								programType.setMark(type);
							}
						}
						
						// The popup is built only once, after the first load; later loads only
						// re-attach the list click listener.
						if (myPopWindow == null) {
							iniPopupWindow();
						}
						setListener();
					}

				});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}
	@SuppressLint("InflateParams") private void iniPopupWindow() {
		// 下拉菜单布局
		LinearLayout lineView = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.selectchannel, null);
		gridView = (GrapeGridView) lineView.findViewById(R.id.channelList);
		// A transparent selector is set because ChannelAdapter draws the selected state itself.
		gridView.setSelector(new ColorDrawable(0));
		channelAdapter = new ChannelAdapter(mActivity);
		gridView.setAdapter(channelAdapter);
		new ProgramTypeService().getChannelList(mActivity, "audio_pin_dao", new DataLoadAsyncTask.OnDataLoadedSuccessListener<ProgramType>() {
			@Override
			public void onDataLoadedSuccess(ResultSetsUtils<ProgramType> resultSetsUtils) {
				// Only result code 100 fills the grid; then a "全部" entry with id -1 goes to index
				// 0 so that position 0 means no filter.
				if (resultSetsUtils.getResult() == 100) {
					channelList = resultSetsUtils.getResultSet();
					//手动引加一个全部
					ProgramType allLable=new ProgramType();
					allLable.setProgramTypeId(-1);
					allLable.setItemsName("全部");
					channelList.add(0, allLable);
					channelAdapter.setResultList(channelList);
				}
			}
		});
		myPopWindow = new PopupWindow(lineView);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// For example, tapping position 0 sets channel to -1 and type to "audio_全部", so
				// the reload sends no channelId and the parent is told no filter is active.
				ProgramType tempPro=channelList.get(position);
				channel = tempPro.getProgramTypeId();
				curForcused=position;
				type=tempPro.getItemsName();
				type=preType+type;
				if(type.equals(preType+"全部")){
					AudioListFragment.this.commonListFragment.isNowPageSel(false);
				}else{
					AudioListFragment.this.commonListFragment.isNowPageSel(true);
				}
				channelAdapter.notifyDataSetChanged();
				myPopWindow.dismiss();
				doNormalLoadData();
			}
		});
		myPopWindow.setFocusable(true);
		myPopWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		myPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable together with outside-touchable lets a touch outside the popup
		// dismiss it.
		myPopWindow.setBackgroundDrawable(new BitmapDrawable());
		myPopWindow.setOutsideTouchable(true);
		myPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {

			}
		});
	}
	
	/**
	 * 列表项的点击监听事件
	 *
	 */
	private void setListener() {
		pullListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The program id is passed as a string under KEY_PROGRAM_ID to the detail fragment
				// opened through the activity.
				ProgramType item = (ProgramType) parent.getItemAtPosition(position);
				int audioId = item.getProgramId();
				Bundle bundle = new Bundle();
				bundle.putString(KEY_PROGRAM_ID, audioId + "");
				AudioDetailFragment audioDetailFragment = new AudioDetailFragment();
				audioDetailFragment.setArguments(bundle);
				mActivity.loadFragment(audioDetailFragment, true);

			}
		});

	}

	@Override
	public void onStop() {

		super.onStop();
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
	}
	/**
	 * 检索 方法接口
	 */
	public void audioSelectMethod() {
		// If no load has built the popup yet, this call only builds it without showing it; later
		// calls toggle it below the parent's titleSelectButton.
		if(myPopWindow==null){
			iniPopupWindow();
		}else{
			if (myPopWindow.isShowing()) {
				myPopWindow.dismiss();
			} else {
				myPopWindow.showAsDropDown(commonListFragment.titleSelectButton);
			}
		}
	}

	public String getType() {
		return type;
	}
	class ChannelAdapter extends IPullToRefreshListAdapter<ProgramType> {
		public ChannelAdapter(Context c) {
			super(c);
		}

		@Override
		public long getItemId(int position) {
			// The id comes from viewList, while getView reads the outer channelList and
			// curForcused.
			return viewList.get(position).getProgramTypeId();
		}

		@Override
		public View getView(int arg0, View contentView, ViewGroup arg2) {
			ChannelHolder holder = null;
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
			ProgramType channel = channelList.get(arg0);
			String channelNameString = channel.getItemsName();
			// Names longer than four characters drop to text size 10 so they fit the grid cell.
			if (channelNameString.length() > 4) {
				holder.commonSelName.setTextSize(10);
				holder.commonSelName.setText(channelNameString);
			} else {
				holder.commonSelName.setText(channelNameString);
			}
			if (arg0 == curForcused) {
				holder.commonSelName.setTextColor(holder.commonSelName.getResources().getColor(R.color.selected));
				holder.commonSelLayout.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.bt_shaixuan_fuceng));
			} else {
				holder.commonSelName.setTextColor(Color.WHITE);
				holder.commonSelLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.lv_channel_sel_layout_bg));
			}
			return contentView;
		}
	}

	// 频道viewHolder
	class ChannelHolder {
		TextView commonSelName;// 通用的显示控件
		RelativeLayout commonSelLayout;// 通用的显示控件
	}

}
