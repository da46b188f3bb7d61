/*
 * Shows a pull-to-refresh list of published subjects, loaded through SqliteBufferUtil and narrowed
 * by a channel picked from a popup grid. doNormalLoadData builds the request map, rebinds the list
 * adapter and click handler, and starts the load; its callback, setMark, tags each loaded subject
 * and hides the loading dialog. subjectSelectMethod builds the popup on first use and then toggles
 * it. Picking a channel updates type and curForcused, tells the enclosing
 * NotScrollCommonListFragment whether a filter is active, and reloads. onAttach must run before
 * onCreateView, because every load and view step uses mActivity.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torreren.adapter.SubjectAdapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.SqliteBufferUtil;
import com.torreren.netutils.SqliteBufferUtil.ISqliteLoadedListener;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.pojos.Subject;
import com.torreren.utils.DebugLog;
import com.torreren.views.GrapeGridView;
import com.torreren.views.PullToRefreshListView;
import com.sdwlt.torreren.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The constructor takes the enclosing list fragment, which supplies the popup anchor and receives
 * the filter-active flag.
 */
@SuppressLint("ValidFragment")
public class SubjectFragment extends BaseFragment{

	/**
	 * Set in onAttach; loading, the popup and ChannelAdapter all read it.
	 */
	private BaseActivity mActivity;
	/**
	 * Kept across onCreateView calls, so the layout is inflated and the first load is scheduled
	 * only once.
	 */
	private ViewGroup root;
	private PullToRefreshListView pullListView;
	private SqliteBufferUtil<Subject> sqliteUtil;
	
	/**
	 * Current filter: "all" sends no subjectType, and other values are comma-joined type names
	 * such as "audio,music"; the same value is also passed to the loader as the mark value.
	 */
	private String type = "all";
	
	private GrapeGridView gridView;
	private PopupWindow myPopWindow;
	private ChannelAdapter channelAdapter;
	
	/**
	 * Grid labels; each index matches the position-to-type mapping in the grid click listener.
	 */
	private String[] chanList = { "全部", "视频", "音频", "阅读", "微博" };
	/**
	 * Index of the highlighted grid cell; 0 is the first label and goes with type "all".
	 */
	private int curForcused = 0;
	
	public static final String KEY_SUBJECT_ID = "subjectId";
	public static final String KEY_SUBJECT_NAME =  "subjectName";
	public static final String KEY_SUBJECT_TYPE = "subjectType";
	
	private NotScrollCommonListFragment commonListFragment;
	
	public SubjectFragment(NotScrollCommonListFragment tempCLF){
		this.commonListFragment = tempCLF;
	}
	
	@Override
    public void onAttach(Activity activity) {
		mActivity = (BaseActivity)activity;
        super.onAttach(activity);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// First call inflates, creates the buffer helper, shows the loading dialog and loads after
		// a 200 ms delay; later calls detach the cached root from its old parent so it can be
		// returned again.
		if (root == null) {
			root = (ViewGroup) inflater.inflate(R.layout.subjectlist, container, false);
			
			sqliteUtil = new SqliteBufferUtil<Subject>(mActivity);
			mActivity.showLoadingDialog(true);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					doNormalLoadData();
				}
			}, 200);
		}else{
			((ViewGroup)root.getParent()).removeAllViews();
		}
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Restores the first channel and "all", reloads, and clears the filter flag on the enclosing
	 * fragment.
	 */
	public void reInit(){
		curForcused = 0;
		type = "all";
		doNormalLoadData();
		commonListFragment.isNowPageSel(false);
	}

	private void doNormalLoadData(){
		// Asks for the first page of published subjects: offset 0, 20 items, with subjectType
		// added only when a filter is set.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cls", "Subject_list");
		map.put("status", "publish");
		if(!"all".equals(type)){
			map.put("subjectType", type);
		}
		
		map.put("totalCount", 0);
		map.put("beginNum", 0);
		map.put("step", 20);
		
		String[] attrStrings = new String[]{"subjectId", "subjectTypeName", "recommendName", "subjectName", "flagImg"};
		// The key "mark" passed with the current type below is the same field setMark fills on
		// each loaded subject.
		String[] columns = new String[]{"subjectId", "subjectTypeName", "subjectName", "flagImg", "mark"};
		
		// The adapter and click listener are replaced on every load, so each reload starts from a
		// fresh SubjectAdapter.
		pullListView = (PullToRefreshListView) root
				.findViewById(R.id.subject_pullListView);
		pullListView.getListView().setAdapter(
				new SubjectAdapter(mActivity));
		
		pullListView.getListView().setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {				
				Subject item  = (Subject) parent.getItemAtPosition(position);
				Bundle bundle = new Bundle();
				// The subject id is passed as a string argument to the details fragment.
				bundle.putString(SubjectFragment.KEY_SUBJECT_ID, item.getSubjectId() +"");
				SubjectDetailsFragment subjectDetailsFragment = new SubjectDetailsFragment();
				subjectDetailsFragment.setArguments(bundle);

				mActivity.loadFragment(subjectDetailsFragment, true);
			}
		});
		// The callback runs setMark, which also hides the dialog shown in onCreateView.
		sqliteUtil.loadNormalAndShowListView(pullListView, "暂时还没有内容", map, Subject.class, attrStrings, "SubjectListTable", columns, new String[]{"mark"}, new String[]{type}, new ISqliteLoadedListener<Subject>() {
			
			@Override
			public void dataLoaded(ResultSetsUtils<Subject> resultSetsUtils) {
				setMark(resultSetsUtils.getResultSet());
			}
		});
	}
	
	/**
	 * When unfiltered, every subject gets mark "all"; otherwise the mark comes from
	 * subjectTypeName, e.g. "music" gives "audio,music". A name matching no branch keeps its mark,
	 * and a null or empty list goes straight to hiding the dialog.
	 */
	private void setMark(List<Subject> totalList){
		if(totalList != null && totalList.size()>0){
			for(Subject tempSubject:totalList){
				if(type.equals("all")){
					tempSubject.setMark("all");
				}else if("video".equals(tempSubject.getSubjectTypeName()) || "netVideo".equals(tempSubject.getSubjectTypeName())){
					tempSubject.setMark("video,netVideo");
				}else if("audio".equals(tempSubject.getSubjectTypeName()) || "music".equals(tempSubject.getSubjectTypeName())){
					tempSubject.setMark("audio,music");
				}else if("book".equals(tempSubject.getSubjectTypeName())){
					tempSubject.setMark("book");
				}else if("microblog".equals(tempSubject.getSubjectTypeName())){
					tempSubject.setMark("microblog");
				}
			}
		}
		mActivity.showLoadingDialog(false);
	}
	
	/**
	 * Called once, from subjectSelectMethod; any exception is logged and swallowed.
	 */
	private void iniPopupWindow(){
		try {
			LinearLayout lineView = (LinearLayout) LayoutInflater.from(
					mActivity).inflate(R.layout.selectchannel, null);
			gridView = (GrapeGridView) lineView
					.findViewById(R.id.channelList);
			gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

			channelAdapter = new ChannelAdapter(
					mActivity);
			gridView.setAdapter(channelAdapter);

			myPopWindow = new PopupWindow(lineView);
			myPopWindow.setFocusable(true);
			myPopWindow.setWidth(LayoutParams.MATCH_PARENT);
			myPopWindow.setHeight(LayoutParams.WRAP_CONTENT);
			// PopupWindow needs a background drawable for outside touches to dismiss it.
			myPopWindow.setBackgroundDrawable(new BitmapDrawable());
			myPopWindow.setOutsideTouchable(true); // 设置true点击外部可消失，但事件也穿透了：点击外部消失，如果button的文字点击外部消失后，外部消失的监听会触发
			myPopWindow.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
				}
			});

			gridView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {		
					// Positions follow chanList order; for example, tapping the third label sets
					// type "audio,music", curForcused 2 and the filter flag true. Any other
					// position leaves type unchanged.
					if (position == 0) {
						type = "all";
					} else if (position == 1) {
						type = "video,netVideo";
					} else if (position == 2) {
						type = "audio,music";
					} else if (position == 3) {
						type = "book";
					} else if (position == 4) {
						type = "microblog";
					}
					
					curForcused = position;
					
					if(type.equals("all")){
						commonListFragment.isNowPageSel(false);
					}else{
						commonListFragment.isNowPageSel(true);
					}
					
					// Redraws the grid so the new curForcused cell is highlighted before the
					// reload.
					channelAdapter.notifyDataSetChanged();
					doNormalLoadData();
					myPopWindow.dismiss();
				}
			});
		} catch (Exception e) {
			DebugLog.printError(TAG, "专题列表 弹出层异常");
		}
	}
	
	/**
	 * Toggles the popup below the enclosing fragment's title button, building it on first use.
	 */
	public void subjectSelectMethod() {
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
	 * Grid adapter over chanList; getItem and getItemId both return the position.
	 */
	class ChannelAdapter extends BaseAdapter {

		Context mContext;
		LayoutInflater mInflater;

		public ChannelAdapter(Context c) {
			mContext = c;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return chanList.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		@SuppressLint("NewApi")
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChannelHolder holder;
			// Holder pattern: views are looked up only when a cell is inflated, then reused
			// through the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.channelcontent, null);
				holder = new ChannelHolder();
				holder.commonSelName = (TextView) convertView
						.findViewById(R.id.common_sel_name);
				holder.commonSelLayout = (RelativeLayout) convertView
						.findViewById(R.id.common_sel_layout);
				holder.commonSelName.setVisibility(View.VISIBLE);
				convertView.setTag(holder);
			} else {
				holder = (ChannelHolder) convertView.getTag();
			}

			String chanelName = chanList[position];
			holder.commonSelName.setText(chanelName);
			// The selected cell gets the selected text color and the highlight drawable; all
			// others get white text on the channel background color.
			if (position == curForcused) {
				holder.commonSelName.setTextColor(holder.commonSelName.getResources().getColor(R.color.selected));
				holder.commonSelLayout.setBackgroundDrawable(mActivity
						.getResources().getDrawable(
								R.drawable.bt_shaixuan_fuceng));
			} else {
				holder.commonSelName.setTextColor(Color.WHITE);
				holder.commonSelLayout.setBackgroundColor(mActivity
						.getResources().getColor(
								R.color.lv_channel_sel_layout_bg));
			}
			return convertView;
		}

	}

	class ChannelHolder {
		RelativeLayout commonSelLayout;
		TextView commonSelName;
	}
	
	/**
	 * Returns "all" or the comma-joined type list chosen in the popup.
	 */
	public String getType(){
		return type;
	}
}
