/*
 * Shows a popup listing the programs related to a video, either a live broadcast schedule or
 * on-demand episodes. The constructor inflates the layout and wires the back button, and a caller
 * then fills the window with requestLiveProgramList or requestVideoProgramList and displays it
 * with show. The on-demand path first fetches the video's details, then branches on its isMounth
 * value: "1" builds an expandable list of months whose episodes are fetched per month, anything
 * else builds a pull-to-refresh list loaded through SqliteBufferUtil. Loader callbacks write
 * shared fields (video, programId, groupList, dataMap) that the adapter and the click listener
 * read later. show and dismiss keep isShowing in step so that update can redisplay at the same
 * anchor.
 */
package com.torreren.views;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torreren.fragment.BaseFragment;
import com.torreren.fragment.TvDemandDetailsFragment;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.netutils.SqliteBufferUtil;
import com.torreren.netutils.SqliteBufferUtil.ISqliteLoadedListener;
import com.torreren.pojos.BroadcastProgramRealation;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.pojos.Video;
import com.torreren.utils.DebugLog;
import com.torreren.utils.DoHttpRequest;
import com.sdwlt.torreren.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class ProgramListPopupWindow {
	private String TAG = "ProgramListPopupWindow";
	private Context mContext;
	private TextView tittle;
	private ImageButton back;
	private PopupWindow mWindow;
	private View mRoot;
	private View anchorView;
	private PullToRefreshListView programListView;
	/**
	 * Blocks a second show while the window is up; dismiss clears it.
	 */
	private boolean isShowing = false;
	/**
	 * Remembered with anchorView so update can redisplay in the same sizing mode.
	 */
	private boolean isScaleToAnchor = false;
	private SqliteBufferUtil<Video> sqliteUtil;
	/**
	 * Set by both request methods; the month list's child click acts only when this equals
	 * "video".
	 */
	private String type;
	private ListView liveProgramListView;
	/**
	 * Starts empty so the live adapter has a list before the response arrives; a successful load
	 * replaces the reference rather than appending.
	 */
	private List<BroadcastProgramRealation> programListData = new ArrayList<BroadcastProgramRealation>();
	private String isMounth = "0";
	/**
	 * Keyed by a month group's playTime string, holding that month's episodes; a key maps to null
	 * when its fetch failed.
	 */
	Map<String, List<Video>> dataMap = new HashMap<String, List<Video>>();
	
	private List<Video> groupList;
	/**
	 * First row of the Video_view response; its videoId marks the highlighted row and its program
	 * drives both list requests.
	 */
	private Video video;
	private BaseFragment nowFragment;
	/**
	 * Stays -1 until video details arrive, and is sent as the program filter by the month and
	 * episode requests.
	 */
	private int programId = -1;
	private ExpandableListView elv;
	
	
	public ProgramListPopupWindow(Context ctx,BaseFragment fragment){
		mContext=ctx;
		sqliteUtil = new SqliteBufferUtil<Video>(mContext);
		nowFragment = fragment;
		initWindow();
	}
	
	@SuppressWarnings("deprecation")
	private void initWindow(){
		mWindow=new PopupWindow(mContext);
		mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setFocusable(true);
		setContentView(R.layout.porgram_list);
		tittle = (TextView) mRoot.findViewById(R.id.program_list_tittle);
		back = (ImageButton) mRoot.findViewById(R.id.program_list_button_back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Shows the live list at once with an adapter bound to the current data, then replaces that
	 * data when the Broadcast_list request returns.
	 */
	public void requestLiveProgramList(int videoId,String programType,String programName) {
		type = programType;
		tittle.setText(programName);
		liveProgramListView = (ListView) mRoot.findViewById(R.id.program_listview);
		liveProgramListView.setVisibility(View.VISIBLE);
		final LiveVideoProgramListAdapter adapter = new LiveVideoProgramListAdapter(mContext);
		adapter.setResultList(programListData);
		liveProgramListView.setAdapter(adapter);
		// Removes any earlier item click listener, so tapping a live row does nothing at list
		// level.
		liveProgramListView.setOnItemClickListener(null);
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("cls", "Broadcast_list");
		map.put("liveVideoId", videoId);
		map.put("programType", programType);
		String[] attrString = { "broadcastProgramRealationId", "liveTime", "programName", "isNowBroadcast", "isNextBroadcast", "isCanTip", "isTip" , "customeTipId", "tipLimit"};
		DataLoadAsyncTask<BroadcastProgramRealation> task = new DataLoadAsyncTask<BroadcastProgramRealation>(
				mContext, map, BroadcastProgramRealation.class, attrString,
				new DataLoadAsyncTask.OnDataLoadedSuccessListener<BroadcastProgramRealation>() {

					@Override
					public void onDataLoadedSuccess(
							ResultSetsUtils<BroadcastProgramRealation> result) {
						// Only result code 100 is handled; any other code leaves the list and the
						// empty view as they were.
						if (result.getResult() == 100) {
							if (result.getResultSet() != null
									&& result.getResultSet().size() > 0) {
								// no data statue
								RelativeLayout no_data_container = (RelativeLayout) mRoot
										.findViewById(R.id.no_program_list_container);
								no_data_container.setVisibility(View.GONE);
								liveProgramListView.setVisibility(View.VISIBLE);

								programListData = result.getResultSet();
								adapter.setResultList(programListData);
								adapter.notifyDataSetChanged();
							} else {
								// An empty result shows the placeholder image instead of rows.
								ImageView no_data_img = (ImageView) mRoot
										.findViewById(R.id.no_program_list_container_img);
								no_data_img
										.setImageDrawable(mContext
												.getResources()
												.getDrawable(
														R.drawable.nojmd));
								RelativeLayout no_data_container = (RelativeLayout) mRoot
										.findViewById(R.id.no_program_list_container);
								no_data_container.setVisibility(View.VISIBLE);
							}

						}

					}
				});
		task.execute();

	}
	
	
	
	/**
	 * Both list views start visible; the details callback hides whichever one this video does not
	 * use.
	 */
	public void requestVideoProgramList(int videoId,String videoName,String videoType) {
		tittle.setText(videoName);
		type = videoType;
		elv = (ExpandableListView)mRoot.findViewById(R.id.expandableListView1);
		elv.setVisibility(View.VISIBLE);
		programListView = (PullToRefreshListView) mRoot.findViewById(R.id.program_relative_listview);
		programListView.setVisibility(View.VISIBLE);
		
		Map<String,Object> map_0 = new HashMap<String,Object>();
		map_0.put("cls", "Video_view");
		map_0.put("videoId", videoId);
		String[] attrStrings_0 = { "videoId", "videoName", "playTime", "videoImg",
				"videoUrl", "videoLong", "customerCollectionId", "program",
				"programName", "channel", "channelName", "isMounth", "businessType" };
		
		DataLoadAsyncTask<Video> task = new DataLoadAsyncTask<Video>(mContext, map_0, Video.class,
				attrStrings_0, new DataLoadAsyncTask.OnDataLoadedSuccessListener<Video>() {

					@Override
					public void onDataLoadedSuccess(ResultSetsUtils<Video> result) {
						// Branches only on whether rows came back, not on the result code, and
						// treats the first row as the video.
						if (result.getResultSet() != null
								&& result.getResultSet().size() > 0) {
							// no data statue
							RelativeLayout no_data_container = (RelativeLayout) mRoot
									.findViewById(R.id.no_program_list_container);
							no_data_container.setVisibility(View.GONE);
							
							video = result.getResultSet().get(0);
							isMounth = String.valueOf(video.getIsMounth());
							programId = video.getProgram();
							
							// Only the string "1" selects the month-grouped view; any other value
							// falls through to the flat list.
							if("1".equals(isMounth)){
								
								elv = (ExpandableListView)mRoot.findViewById(R.id.expandableListView1);
								elv.setVisibility(View.VISIBLE);
								programListView.setVisibility(View.GONE);
								setMounthListValue();
							}else{
								programListView = (PullToRefreshListView) mRoot
										.findViewById(R.id.program_relative_listview);
								programListView.setVisibility(View.VISIBLE);
								elv.setVisibility(View.GONE);
								// Passes videoId along so the flat list can mark the current
								// episode once it loads.
								realVideoProgramListRequest(videoId,programId);
								
							}
						} else {
							
							RelativeLayout no_data_container = (RelativeLayout) mRoot
									.findViewById(R.id.no_program_list_container);
							no_data_container.setVisibility(View.VISIBLE);

						}

					}
				});
		task.execute();

	}
	
	
	/**
	 * Requests the month groups for programId, then fills only the first month before attaching
	 * the adapter.
	 */
	private void setMounthListValue() {
		try {
			
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "Video_timeList");
			map.put("programId", programId);
			
			String[] attrStrings = new String[] { "playTime" };
			
			DataLoadAsyncTask<Video> task = new DataLoadAsyncTask<Video>(mContext, map, Video.class, attrStrings, "TvDemandDetailsActivity",
					new DataLoadAsyncTask.OnDataLoadedSuccessListener<Video>() {

						@Override
						public void onDataLoadedSuccess(ResultSetsUtils<Video> result) {

							if (100 == result.getResult()) {
								if (result.getResultSet() != null
										&& result.getResultSet().size() > 0) {
										
									groupList = result.getResultSet();
									// doDemandList blocks until its POST returns, so the first
									// month's rows exist before expandGroup(0) draws them; later
									// months are fetched in getGroupView.
									List<Video> _value = doDemandList(groupList.get(0).getPlayTime());
									dataMap.put(groupList.get(0).getPlayTime(), _value);
									
									VideoAdapter videoAdapter = new VideoAdapter(mContext);
									elv.setAdapter(videoAdapter);
									elv.expandGroup(0);
	
									elv.setOnChildClickListener(new OnChildClickListener() {
	
										@Override
										public boolean onChildClick(
												ExpandableListView expandablelistview,
												View view, int groupPosition,
												int childPosition, long l) {
											dismiss();
											// The whole month's list becomes the new playlist
											// before the chosen episode is played, so the fragment
											// switches within that month.
											if ("video".equals(type)) {
												Video _video = dataMap.get(groupList.get(groupPosition)
														.getPlayTime()).get(childPosition);
												((TvDemandDetailsFragment)nowFragment).reSetPlayList(dataMap.get(groupList.get(groupPosition).getPlayTime()));
												((TvDemandDetailsFragment)nowFragment).changeVideo(_video);
												
											}
											// Returning false leaves the click unconsumed by this
											// listener.
											return false;
										}
									});
									elv.setGroupIndicator(null);
									elv.setDivider(null);
								
							} else {
								// Logged when code 100 returns no month rows; the expandable list
								// keeps any previous adapter.
								DebugLog.printError(TAG, "不是按月份分组的");
								
							}
						}
			}});
			task.execute();

		} catch (Exception e) {
			// Covers only building and starting the task; the callback runs later, outside this
			// try.
			DebugLog.printError(TAG, e.getMessage());
		}

	}
	
	/**
	 * Groups are groupList entries; each group's children are looked up in dataMap by that group's
	 * playTime.
	 */
	private class VideoAdapter extends BaseExpandableListAdapter {

		Context context;

		public VideoAdapter(Context context) {
			this.context = context;
		}

		public Object getChild(int groupPosition, int childPosition) {

			return dataMap.get(groupList.get(groupPosition).getPlayTime())
					.get(childPosition);
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			View view = convertView;
			RelativeLayout cell = null;
			// getChildrenCount reports zero for a month with no entry, so child views are normally
			// requested only for months that have data.
			if (dataMap.get(groupList.get(groupPosition).getPlayTime()) != null) {

				Video _videodata = dataMap
						.get(groupList.get(groupPosition).getPlayTime())
						.get(childPosition);

				ViewHolder holder;
				if (convertView == null) {
					view = LayoutInflater.from(context).inflate(R.layout.historylistcell, null);
					holder = new ViewHolder();
					holder.playTime = (TextView) view.findViewById(R.id.playtime);
					holder.title = (TextView) view.findViewById(R.id.videoname);
					view.setTag(holder);
				} else {
					holder = (ViewHolder) view.getTag();
				}
				cell = (RelativeLayout) view.findViewById(R.id.contentcell);
				// Highlights the row whose videoId matches the video opened in this window.
				if (_videodata.getVideoId().equals(video.getVideoId())) {

					cell.setBackgroundResource(R.drawable.highlight);

				} else {

					cell.setBackgroundResource(R.drawable.comm);

				}
				// A ten-character playTime shows only characters 5 to 9, its last five; other
				// lengths are shown whole.
				if (_videodata.getPlayTime().length() == 10) {

					holder.playTime.setText(_videodata.getPlayTime().subSequence(5, 10));

				} else {

					holder.playTime.setText(_videodata.getPlayTime());

				}
				holder.title.setText(_videodata.getVideoName());
				holder.title.setGravity(Gravity.LEFT);
			}

			return view;
		}

		public int getChildrenCount(int groupPosition) {

			List<Video> children = dataMap.get(groupList.get(groupPosition).getPlayTime());
			return children == null ? 0 : children.size();
		}

		public long getGroupId(int groupPosition) {

			return groupPosition;
		}

		

		public int getGroupCount() {

			return groupList.size();
		}

		
		/**
		 * Besides drawing the header, fetches a collapsed month's episodes when dataMap has no
		 * entry for it, so its rows exist before it is expanded.
		 */
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			View view = convertView;

			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) this.context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.historylistexpand, null);
			}
			TextView title = (TextView) view.findViewById(R.id.month);
			title.setText(groupList.get(groupPosition).getPlayTime());
			RelativeLayout expandHistory = (RelativeLayout) view.findViewById(R.id.monthexpand);
			ImageView image = (ImageView) view.findViewById(R.id.expandicon);

			if (isExpanded) {

				image.setImageResource(R.drawable.iconcollapsibletrue);
				expandHistory.setBackgroundResource(R.drawable.collapsibletrue);
				
			} else {
				image.setImageResource(R.drawable.iconcollapsiblefalse);
				expandHistory
						.setBackgroundResource(R.drawable.collapsiblefalse);

				// A failed fetch stores null, so the check succeeds again and the month is
				// requested once more on its next collapsed redraw.
				if (dataMap.get(groupList.get(groupPosition).getPlayTime()) == null) {

					List<Video> _value = doDemandList(groupList.get(groupPosition).getPlayTime());
					dataMap.put(groupList.get(groupPosition).getPlayTime(),_value);

				}

			}

			return view;

		}

		public Object getGroup(int groupPosition) {

			return groupList.get(groupPosition);
		}

		public boolean hasStableIds() {

			return false;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {

			return true;
		}
	}
	
	
	
	/**
	 * Sends a blocking POST for one month's published episodes of programId and returns the rows,
	 * or null on a non-100 code or any exception.
	 */
	private List<Video> doDemandList(String month) {

		// 向服务器请求数据
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls",
				"Video_queryDetailListByTime"));
		postData.add(new BasicNameValuePair("programId", programId+""));
		postData.add(new BasicNameValuePair("status", "publish"));
		// With beginNum 0 and step 20 only the first page of up to 20 episodes is asked for,
		// newest playTime first.
		postData.add(new BasicNameValuePair("totalCount", "0"));
		postData.add(new BasicNameValuePair("beginNum", "0"));
		postData.add(new BasicNameValuePair("step", "20"));
		postData.add(new BasicNameValuePair("sort", "playTime"));
		postData.add(new BasicNameValuePair("dir","desc"));
		postData.add(new BasicNameValuePair("demandPeriod", month));
		List<BasicNameValuePair> urlParams = new ArrayList<BasicNameValuePair>();
		String[] attrStrings = new String[] { "videoId", "videoName","videoImg", "channel", "programName","customerCollectionId", "playTime","program" };
		ResultSetsUtils<Video> result;
		List<Video> list;
		try {
			result = DoHttpRequest.doPost(
					System.getProperty("torreren.tvservice", "http://mbp.tvservice.example") + "/ajax/DealRequest.do", postData,
					Video.class, attrStrings);
			if (result.getResult() == 100) {
				list = result.getResultSet();
			} else {
				list = null;
			}

		} catch (Exception e) {
			list = null;
			e.printStackTrace();
		}

		return list;
	}
	
	
	/**
	 * The map sends video.getProgram() while the local cache filters on the programId parameter;
	 * the caller passes the same value for both.
	 */
	private void realVideoProgramListRequest(final int videoId,int programId) {
		final String[] attrStrings = new String[] { "videoId", "videoName","videoImg", "channel", "programName","customerCollectionId", "playTime","program" };
		// Columns kept in the local TvDemandTable; customerCollectionId is requested from the
		// server but not stored.
		String[] columns = { "videoId", "videoName","videoImg", "channel", "programName", "playTime","program" };
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("cls", "Video_list");
		map.put("program", video.getProgram());
		map.put("totalCount",0);
		map.put("step", 20);
		map.put("sort", "playTime");
		map.put("dir", "desc");
		map.put("beginNum",0 );
		map.put("status", "publish");
		
		final VideoProgramListAdapter adapter = new VideoProgramListAdapter(mContext,this,type,nowFragment);
		programListView.getListView().setAdapter(adapter);
		// Fills the pull-to-refresh list from the server, caches rows in TvDemandTable under
		// program = programId, and shows the given text when nothing comes back.
		sqliteUtil.loadNormalAndShowListView(programListView, "暂时还没有内容", map, Video.class, attrStrings, "TvDemandTable", columns,new String[]{"program"}, new String[]{programId+""}, new ISqliteLoadedListener<Video>(){

			@Override
			public void dataLoaded(ResultSetsUtils<Video> resultSetsUtils) {
				// Hides the pull header on every load result, including failures.
				programListView.setHideHeader();
				if(resultSetsUtils.getResult()==100){
					if(resultSetsUtils.getResultSet()!=null&&resultSetsUtils.getResultSet().size()>0){
						// Marks the opened video only after a successful, non-empty load, when its
						// row can exist.
						adapter.setSelect(videoId);
					}
				}
				
			}});
		

	}
	
	
	/**
	 * Cached child row views, stored as the row's tag so a recycled row skips its findViewById
	 * lookups.
	 */
	public final class ViewHolder {
		public TextView playTime;
		public TextView title;
	}
	
	
	
	
	
	/**
	 * Replaces mRoot; views looked up earlier still belong to the old root.
	 */
	private void setContentView(int viewResId) {
		mRoot = LayoutInflater.from(mContext).inflate(viewResId, null);
		mWindow.setContentView(mRoot);

	}

	public void setOutsideTouchable(boolean canoutTouch) {
		mWindow.setOutsideTouchable(canoutTouch);
	}

	
	/**
	 * Dismisses and reshows at the stored anchor in the stored mode; does nothing while hidden.
	 */
	public void update(){
		if(isShowing){
			dismiss();
			show(anchorView, isScaleToAnchor);	
		}
	}
	
	/**
	 * Ignored while already showing. Without scaling the popup is centred on the anchor: a
	 * 400-wide anchor at screen x 100 and a 200-wide popup give x = (400 - 200) / 2 + 100 = 200.
	 */
	public void show(View anchor, boolean bScaleToAnchor) {
		if (!isShowing) {
			anchorView = anchor;
			isScaleToAnchor = bScaleToAnchor;
			if (!bScaleToAnchor) {
				// UNSPECIFIED specs let the content report its natural size, which the centring
				// needs before the window is placed.
				int mWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
				int mHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);		
				mRoot.measure(mWidthMeasureSpec, mHeightMeasureSpec);
				int nFullW = mRoot.getMeasuredWidth();
				int nFullH = mRoot.getMeasuredHeight();

				int[] location = new int[2];
				anchor.getLocationOnScreen(location);

				int x = (anchor.getWidth() - nFullW) / 2 + location[0];
				int y = (anchor.getHeight() - nFullH) / 2 + location[1];

				mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
			} else {
				// The window takes the anchor's size and covers it; this size stays set for later
				// shows, since WRAP_CONTENT is applied only in initWindow.
				mWindow.setWidth(anchorView.getWidth());
				mWindow.setHeight(anchorView.getHeight());
				
				int[] location = new int[2];
				anchor.getLocationOnScreen(location);
				int x =  location[0];
				int y = location[1];
				
				mWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y);
				
			}

			isShowing = true;

		}
	}

	/**
	 * Clears isShowing even when the window was not showing, so a later show is never blocked.
	 */
	public void dismiss() {
		mWindow.dismiss();
		isShowing = false;
	}
}
