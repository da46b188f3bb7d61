/*
 * Shows one channel's program schedule as a ListView, loading it once per construction through
 * DataLoadAsyncTask. When a load succeeds with result code 100 and a non-empty set, checkNowPlay
 * compares each entry's HH:mm start with the clock. It also reads reservations kept in the
 * wltOrderInfos preferences to set the playing and reservation flags, then drops finished entries.
 * The list then goes to a LiveVideoAdapter. A registered listener sees every successful result
 * before any of that filtering.
 */
package com.torreren.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ListView;

import com.torreren.adapter.LiveVideoAdapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.pojos.BroadcastProgramRealation;
import com.torreren.pojos.ResultSetsUtils;
import com.sdwlt.torreren.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 直播预告的节目单，点击可进行预约。
 */
public class LivePromos extends ListView {

	private static final String TAG = "LivePromos";
	private LayoutInflater inflater;

	/**
	 * Holds the set from the last successful non-empty load; checkNowPlay edits its flags and
	 * trims it before the adapter gets it.
	 */
	private List<BroadcastProgramRealation> liveVideoList;

	private long liveVideoId;
	private String programType;

	// 此节目单属于哪个频道，当预约时用
	private String channelName;

	private BaseActivity context;

	private dataLoadedNotify dataLoadedListener;

	/**
	 * Epoch milliseconds after which isNeedRefresh reports true; it starts at 0 and is assigned
	 * only in countRereshTime.
	 */
	private long currentLivePromosViewWillRefresh = 0;

	/**
	 * The load callback reads this field only when the load completes, so a listener set after
	 * that point misses the result.
	 */
	public void setDataLoadedListener(dataLoadedNotify listener) {
		dataLoadedListener = listener;
	}

	/**
	 * This constructor and the next leave liveVideoId at 0 and programType null, so the request
	 * carries those values.
	 */
	public LivePromos(BaseActivity context) {
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(context);
		setValues();
	}

	public LivePromos(BaseActivity context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		inflater = LayoutInflater.from(context);
		setValues();
	}

	public LivePromos(BaseActivity context, long liveVideoId,
			String programType, String channelName) {
		super(context);
		this.context = context;
		this.liveVideoId = liveVideoId;
		this.programType = programType;
		this.channelName = channelName;
		// A cache color hint of 0 makes the scrolling cache transparent so rows draw over the list
		// background.
		setDivider(getResources().getDrawable(R.drawable.listfg));
		setCacheColorHint(0);
		setValues();
	}

	/**
	 * 此view是否要刷新
	 */
	public boolean isNeedRefresh() {
		// While the field is still 0, any current time makes this true.
		return (new Date().getTime() - currentLivePromosViewWillRefresh) > 0;
	}

	/**
	 * 为listview设置值
	 */
	private void setValues() {
		Log.i(TAG, "节目单请求数据开始");
		try {
			// This map is the request handed to DataLoadAsyncTask; attrString lists the field
			// names passed along with BroadcastProgramRealation.class.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "Broadcast_list");
			map.put("liveVideoId", liveVideoId);
			map.put("programType", programType);
			String[] attrString = { "broadcastProgramRealationId", "liveTime",
					"programName", "isNowBroadcast", "isNextBroadcast",
					"isCanTip", "isTip", "customeTipId", "tipLimit" };
			DataLoadAsyncTask<BroadcastProgramRealation> task = new DataLoadAsyncTask<BroadcastProgramRealation>(
					context, map, BroadcastProgramRealation.class, attrString,
					TAG,
					new DataLoadAsyncTask.OnDataLoadedSuccessListener<BroadcastProgramRealation>() {
						@Override
						public void onDataLoadedSuccess(
								ResultSetsUtils<BroadcastProgramRealation> result) {
							// The listener is told of every successful callback, even when the
							// code is not 100 or the set is empty.
							if (dataLoadedListener != null) {
								dataLoadedListener.dataLoaded(result);
							}
							// Only code 100 with a non-null, non-empty set replaces the adapter;
							// otherwise the list keeps showing what it had.
							if (result.getResult() == 100) {
								if (result.getResultSet() != null) {
									List<BroadcastProgramRealation> list = result
											.getResultSet();

									if (list.size() > 0) {
										liveVideoList = result.getResultSet();
										// Flags must be set and finished entries trimmed before
										// the adapter is built from the list.
										checkNowPlay();
										LiveVideoAdapter adapter = new LiveVideoAdapter(
												context, (int) liveVideoId, channelName,
												list, 0, "noImg", programType);
										setAdapter(adapter);
										adapter.setResultList(list);
										adapter.notifyDataSetChanged();
									}

								}
							}
						}
					});
			// Loading runs asynchronously, so the catch below covers only errors raised while
			// building or starting the task.
			task.execute();

		} catch (Exception e) {
			Log.e(TAG, "节目单请求数据失败");
		}
	}

	/**
	 * 设置此view刷新时间
	 */
	@SuppressLint("SimpleDateFormat")
	private void countRereshTime(String time) {
		// Joins today's date with an HH:mm time into yyyy-MM-dd HH:mm:ss; time 20:30 gives today
		// at 20:30:00. A parse failure keeps the earlier refresh time.
		Date date = new Date();
		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd ");
		String str = sdf.format(date);
		str = str + time + ":00";
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		try {
			currentLivePromosViewWillRefresh = dateFormat.parse(str).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 检查正在播放的节目
	 */
	private void checkNowPlay() {
		// Times are compared as zero-padded HH:mm strings, whose lexical order matches clock order
		// within one day; orderStr is ten minutes ahead, and only entries starting after it can be
		// reserved.
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		Date curDate = new Date(System.currentTimeMillis());
		cal.setTime(curDate);
		cal.add(Calendar.MINUTE, 10);
		String str = formatter.format(curDate);
		String orderStr = formatter.format(cal.getTime());

		// 赋值预约与播放状态
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"wltOrderInfos", Context.MODE_PRIVATE);
		// Example at 14:05 with starts 13:30, 14:30, 15:00: 13:30 is playing because 14:05 lies
		// strictly between it and 14:30. 14:30 is after 14:15, so it is reservable, or marked
		// reserved if the preferences hold a non-empty entry for its id.
		for (int i = 0; i < liveVideoList.size(); i++) {
			String order = sharedPreferences.getString(""
					+ liveVideoList.get(i).getBroadcastProgramRealationId(), "");
			// Every entry but the last is playing only when now is strictly after its start and
			// strictly before the next start, so a start equal to now is not playing.
			if (i < liveVideoList.size() - 1) {
				if (str
						.compareTo(liveVideoList.get(i).getLiveTime()) > 0 && str
						.compareTo(liveVideoList.get(i + 1).getLiveTime()) < 0) {
					liveVideoList.get(i).setIsNowBroadcast("true");
					liveVideoList.get(i).setIsCanTip("false");
					liveVideoList.get(i).setIsTip("false");
				} else {
					liveVideoList.get(i).setIsNowBroadcast("false");
					if (orderStr.compareTo(liveVideoList.get(i).getLiveTime()) < 0) {
						if (order.length() > 0) {
							liveVideoList.get(i).setIsTip("true");
						} else {
							liveVideoList.get(i).setIsCanTip("true");
						}
					}
				}
			} else {
				// The last entry has no successor, so it counts as playing once its start has
				// passed.
				liveVideoList.get(i).setIsNowBroadcast(str.compareTo(liveVideoList.get(i).getLiveTime()) > 0 ? "true" : "false");
				if (orderStr.compareTo(liveVideoList.get(i).getLiveTime()) < 0) {
					if (order.length() > 0) {
						liveVideoList.get(i).setIsTip("true");
					} else {
						liveVideoList.get(i).setIsCanTip("true");
					}
				}
			}
		}
		// Drops leading entries that have already started but are not playing; in the example
		// 13:30 stays because it is playing.
		while (!liveVideoList.isEmpty()
				&& str.compareTo(liveVideoList.get(0).getLiveTime()) > 0
				&& !liveVideoList.get(0).getIsNowBroadcast().equals("true"))
			liveVideoList.remove(0);
		// After trimming, the second entry is checked again. If it starts more than ten minutes
		// from now it is reservable unless already reserved; otherwise it is flagged as both
		// playing and next.
		if (liveVideoList.size() > 1) {
			if (orderStr.compareTo(liveVideoList.get(1).getLiveTime()) < 0) {
				liveVideoList.get(1).setIsNowBroadcast("false");
				if (!liveVideoList.get(1).getIsTip().equals("true"))
					liveVideoList.get(1).setIsCanTip("true");
			} else {
				liveVideoList.get(1).setIsNowBroadcast("true");
				liveVideoList.get(1).setIsNextBroadcast("true");
			}
		}

	}

	/**
	 * 节目单数据加载完成的通知
	 */
	public interface dataLoadedNotify {

		/**
		 * 节目单数据加载完成时回调
		 */
		public void dataLoaded(
				ResultSetsUtils<BroadcastProgramRealation> broadcastProgramRealationResult);

	}
}
