/*
 * Lists the user's recent views from a CustomerVisit_list request (offset 0, step 10, sorted by
 * beginTime descending). It shows either the list or an empty-state layout. The header's right
 * text acts as a clear action that sends CustomerVisit_delete and switches to the empty state on
 * success. crViewList holds the last successful result; the adapter reads it by position, and
 * tapping a row opens a detail fragment chosen by visit type, with visitValue as the id. Loading
 * runs on every onResume and also once, 100 ms after first inflation.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.pojos.CustomerVisit;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.DebugLog;
import com.sdwlt.torreren.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserRecentViewFragment extends BaseFragment {


	private BaseActivity mActivity;
	private ViewGroup root;
	private TextView titleText,headRightText;
	private ListView visitListView;
	private RelativeLayout titleImg,noVisitLayout;
	private String TAG = getClass().getSimpleName();
	/**
	 * Replaced on each non-empty successful load before the adapter is created, so the adapter
	 * never reads it while it is still null.
	 */
	private List<CustomerVisit> crViewList;
	@Override
	public void onAttach(Activity activity) {
		mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The delayed load, with its loading dialog, is posted only on first inflation. Since
		// onResume also loads, the first display sends two list requests.
		if (root == null) {
			//初始化根viewgroup
			root = (ViewGroup) inflater.inflate(R.layout.user_recent_view_page,
					container, false);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mActivity.showLoadingDialog(true);
					loadUserRecentViewData();
				}
			}, 100);
		}else {
			((ViewGroup)root.getParent()).removeAllViews();
		}
		initLayout();
		return root;
	}

	@Override
	public void onResume() {
		loadUserRecentViewData();
		super.onResume();
	}


	/**
	 * Reattaches the clear listener on each call because the header text view is shared with other
	 * fragments, which may set their own listeners.
	 */
	private void initLayout() {
		mActivity.setHideBackButton(false);
		visitListView = (ListView) root.findViewById(R.id.user_recent_view_list);
		noVisitLayout = (RelativeLayout)root.findViewById(R.id.user_recent_view_nocontent_img);
		titleText = mActivity.getTitleWidget();
		titleImg = mActivity.getTittleRight();
		titleImg.setVisibility(View.GONE);
		headRightText = mActivity.getHeadRightText();
		titleText.setText("最近观看");
		headRightText.setText("清空");
		titleImg.setVisibility(View.GONE);
		headRightText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearRecentView();
			}
		});
	}


	private void loadUserRecentViewData() {
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("cls", "CustomerVisit_list");
			params.put("beginNum", "0");
			params.put("step", "10");
			params.put("sort", "beginTime");
			params.put("dir", "desc");
			// These are exactly the fields the adapter and jumpToPlay read from each
			// CustomerVisit.
			String[] attrStrings = {"visitType","visitValue","programName","createTime"};
			DataLoadAsyncTask<CustomerVisit> task = new DataLoadAsyncTask<CustomerVisit>(mActivity,
					params, CustomerVisit.class, attrStrings, new DataLoadAsyncTask.OnDataLoadedSuccessListener<CustomerVisit>() {

						@Override
						public void onDataLoadedSuccess(
								ResultSetsUtils<CustomerVisit> result) {
							// An error code, a null set or an empty set all lead to the empty
							// state with the clear action hidden.
							if (result.getResult() == 100
									&& result.getResultSet() != null && result.getResultSet().size()  > 0) {
								noVisitLayout.setVisibility(View.GONE);
								visitListView.setVisibility(View.VISIBLE);
								headRightText.setVisibility(View.VISIBLE);
								crViewList = result.getResultSet();
								// A fresh adapter is set on each load, so the list always reflects
								// the latest crViewList.
								UserRecentViewAdapter adapter = new UserRecentViewAdapter(mActivity);
								visitListView.setAdapter(adapter);
							}else {
								noVisitLayout.setVisibility(View.VISIBLE);
								visitListView.setVisibility(View.GONE);
								headRightText.setVisibility(View.GONE);
							}
						}
					});
			task.execute();
			mActivity.showLoadingDialog(false);
		} catch (Exception e) {
			DebugLog.printError(TAG, "请求最近观看异常");
		}
	}

	/**
	 * Sends no attribute list. Only code 100 switches to the empty state; crViewList is left as it
	 * was, just hidden, and any other code leaves the screen unchanged.
	 */
	private void clearRecentView() {
		Map<String, Object> map = new HashMap<String, Object>();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cls", "CustomerVisit_delete");
		DataLoadAsyncTask<CustomerVisit> task = new DataLoadAsyncTask<CustomerVisit>(mActivity,
				params, CustomerVisit.class, null, new DataLoadAsyncTask.OnDataLoadedSuccessListener<CustomerVisit>() {

					@Override
					public void onDataLoadedSuccess(
							ResultSetsUtils<CustomerVisit> result) {
						if (result.getResult() == 100) {
							//删除成功 展示无数据的界面
							noVisitLayout.setVisibility(View.VISIBLE);
							visitListView.setVisibility(View.GONE);
							headRightText.setVisibility(View.GONE);
						}
					}
				});
		task.execute();
	}

	/**
	 * Maps the six known type keys to display labels; any other key, such as "book", yields "" and
	 * the title reads "[]  name".
	 */
	private String getVisitType(String type){
		String result = "";
		if (type.equals("liveVideo")) {
			result = "电视直播";
		}else if(type.equals("video")){
			result = "电视点播";
		}else if(type.equals("netVideo")){
			result = "网络视频";
		}else if(type.equals("liveAudio")){
			result = "广播直播";
		}else if(type.equals("audio")){
			result = "广播点播";
		}else if(type.equals("music")){
			result = "音乐";
		}
		return result;
	}

	/**
	 * Reads the fragment's crViewList directly instead of holding its own copy.
	 */
	private class UserRecentViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private UserRecentViewAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return crViewList.size();
		}

		@Override
		public Object getItem(int i) {
			return crViewList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {
			final ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in the tag, so findViewById runs only when
			// a row is first inflated.
			if (view == null) {
				view = mInflater.inflate(R.layout.customer_view_item, null);
				holder = new ViewHolder();
				holder.title = (TextView) view.findViewById(R.id.customer_view_title);
				holder.time = (TextView) view.findViewById(R.id.customer_view_time);
				view.setTag(holder);
			}else {
				holder = (ViewHolder) view.getTag();
			}
			String typeName = getVisitType(crViewList.get(i).getVisitType());
			// For example, type "video" with program "News" shows "[电视点播]  News".
			holder.title.setText("["+typeName+"]  "+crViewList.get(i).getProgramName());
			holder.time.setText("观看时间:"+crViewList.get(i).getCreateTime());
			// The listener is replaced on each bind so a recycled row opens the item at its
			// current position i.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Appending "" turns visitValue into a string; a null value becomes the text
					// "null".
					jumpToPlay(crViewList.get(i).getVisitType(),crViewList.get(i).getVisitValue()+""
							,crViewList.get(i).getProgramName());
				}
			});
			return view;
		}
	}

	public final class ViewHolder {
		public TextView title;
		public TextView time;
	}

	/**
	 * Each type passes visitValue under its own argument key; "book" and any unlisted type do
	 * nothing.
	 */
	private void jumpToPlay(String visitType,String visitValue,String programName){
		if ("book".equals(visitType)) {//小说书籍
		} else if ("video".equals(visitType)) {//视频详情
			TvDemandDetailsFragment detailsFragment=new TvDemandDetailsFragment();
			Bundle bundle = new Bundle();
			bundle.putString("tvDemand_videoId", visitValue);
			detailsFragment.setArguments(bundle);
			mActivity.loadFragment(detailsFragment,true);
		}else if ("liveAudio".equals(visitType)) {//广播直播详情
			Bundle bundle = new Bundle();
			bundle.putString("liveAudio", visitValue);
			LiveAudioDetailFragment audioDetailFragment = new LiveAudioDetailFragment();
			audioDetailFragment.setArguments(bundle);
			mActivity.loadFragment(audioDetailFragment,true);
		}else if ("audio".equals(visitType)) {//广播点播详情
			Bundle bundle = new Bundle();
			bundle.putString("programId", visitValue);
			AudioDetailFragment audioDetailFragment = new AudioDetailFragment();
			audioDetailFragment.setArguments(bundle);
			mActivity.loadFragment(audioDetailFragment,true);
		}else if("liveVideo".equals(visitType)){//电视直播详情
			LiveTVDetailFragment detailsFragment=new LiveTVDetailFragment();
			Bundle bundle = new Bundle();
			bundle.putString(LiveTVDetailFragment.KEY_LIVE_VIDEO_ID, visitValue);
			detailsFragment.setArguments(bundle);
			mActivity.loadFragment(detailsFragment,true);
		}else if("music".equals(visitType)){//音乐详情
			Bundle bundle = new Bundle();
			bundle.putString("audioId", visitValue);
			MusicDetailFragment audioDetailFragment = new MusicDetailFragment();
			audioDetailFragment.setArguments(bundle);
			mActivity.loadFragment(audioDetailFragment,true);
		}else if("netVideo".equals(visitType)){//网络视频详情
			Bundle bundle = new Bundle();
			bundle.putString("videoId", visitValue);
			NetVideoDetailFragment netVideoDetailFragment = new NetVideoDetailFragment();
			netVideoDetailFragment.setArguments(bundle);
			mActivity.loadFragment(netVideoDetailFragment,true);
		}
	}
}
