/*
 * Drives one day of a channel's program schedule, showing each program's time and name with a
 * reserve or reserved icon, or a now-playing or up-next label. Tapping reserve, after a login
 * check, writes two SharedPreferences entries, posts a Tip_add request through DataLoadAsyncTask
 * and schedules a BootReceiver alarm ten minutes before the start. Tapping reserved clears those
 * entries, posts Tip_delete with the customeTipId that the Tip_add response stored on the item,
 * and cancels the alarm. Both paths use the negated relation id as the alarm id, so add and delete
 * address the same alarm.
 */
package com.torreren.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.pojos.BroadcastProgramRealation;
import com.torreren.pojos.CustomeTip;
import com.torreren.pojos.PushBean;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.ApplicationHelper;
import com.torreren.utils.BootReceiver;
import com.torreren.utils.ToaskShow;
import com.sdwlt.torreren.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 节目预约列表显示适配器
 */
public class LiveVideoAdapter extends
		IPullToRefreshListAdapter<BroadcastProgramRealation> {

	private static final String TAG = "LiveVideoAdapter";

	/**
	 * Supplies login checks, SharedPreferences and the context for the async requests.
	 */
	private BaseActivity activity;

	/**
	 * Channel id, stored in both reservation entries and used as the alarm's key id and in its
	 * target string.
	 */
	private long liveVideoId;
	/**
	 * Either "liveVideo" from the six-argument constructor or a type given by the caller; it is
	 * sent to Tip_add, stored in both preference entries and decides the alarm's target.
	 */
	private String programType;

	// 此节目单属于哪个频道，当预约时用
	private String channelName;

	// 节目单是今天起第几天的
	private int dayPosition;

	/**
	 * Channel logo path, saved only into the wltDynamic entry.
	 */
	private String flagImg;

	/**
	 * 电视直播的节目单
	 */
	public LiveVideoAdapter(BaseActivity context, int liveVideoId,
			String channelName, List<BroadcastProgramRealation> list,
			int position, String flagImg) {
		// Delegates with programType "liveVideo", which also points the alarm target at the
		// liveVideoView string.
		this(context, liveVideoId, channelName, list, position, flagImg,
				"liveVideo");
	}

	public LiveVideoAdapter(BaseActivity context, int liveVideoId,
			String channelName, List<BroadcastProgramRealation> list,
			int position, String flagImg, String programType) {
		super(context);
		this.activity = context;
		this.liveVideoId = liveVideoId;
		this.channelName = channelName;
		this.dayPosition = position;
		this.flagImg = flagImg;
		this.programType = programType;
		setResultList(list);
	}

	public List<BroadcastProgramRealation> getLiveVideoList() {
		return viewList;
	}

	/**
	 * 生成预约提醒时间，设置为节目开始前10分钟。
	 */
	@SuppressLint("SimpleDateFormat")
	private long createTime(String dateString) {
		// If parsing fails, this 0 is returned as the alarm time.
		long timeMilles = 0;
		Calendar cal = Calendar.getInstance();// 取节目那天的时间
		// dayPosition shifts today's date to the schedule's day, for example 2 for the day after
		// tomorrow.
		cal.add(Calendar.DATE, dayPosition);
		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd ");
		String str = sdf.format(cal.getTime());
		// The trailing space in the date pattern separates the day from the start time, so a start
		// of "20:30" becomes "<day> 20:30:00".
		str = str + dateString + ":00";
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		try {
			// Subtracting 600,000 ms moves the alarm ten minutes before the start, so 20:30:00
			// becomes 20:20:00.
			timeMilles = dateFormat.parse(str).getTime() - 60 * 10 * 1000;
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return timeMilles;
	}

	/**
	 * 向后台提交一条预约记录
	 * 
	 * @param item
	 */
	private void commitOrderToBack(final BroadcastProgramRealation item) {
		// Tip_add names the server action; the program is identified by its relation id together
		// with this adapter's programType.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cls", "Tip_add");
		map.put("programType", programType);
		map.put("programId", item.getBroadcastProgramRealationId());
		DataLoadAsyncTask<CustomeTip> myDataTask = new DataLoadAsyncTask<CustomeTip>(
				activity, map, CustomeTip.class, new String[] { "customeTipId" },
				TAG, new DataLoadAsyncTask.OnDataLoadedSuccessListener<CustomeTip>() {
					@SuppressLint("SimpleDateFormat")
					@Override
					public void onDataLoadedSuccess(
							ResultSetsUtils<CustomeTip> result) {
						// Only a result code of 100 stores the returned customeTipId on the item;
						// that id is what deleteOrdersToBack later sends.
						if (result.getResult() == 100) {
							item.setCustomeTipId(result.getResultSet().get(0).getCustomeTipId());
							Log.e(TAG, "预约记录同步到后台");
						}
					}
				});
		myDataTask.execute();
	}

	/**
	 * 删除一条预约信息
	 * 
	 * @param item
	 */
	private void deleteOrdersToBack(BroadcastProgramRealation item) {
		Map<String, Object> map = new HashMap<String, Object>();
		Log.e(TAG, "CustomeTipId :" + item.getCustomeTipId());
		map.put("cls", "Tip_delete");
		// The id comes from the item as set by an earlier Tip_add response; the listener only logs
		// on code 100 and changes no local state.
		map.put("customeTipIds", item.getCustomeTipId());
		DataLoadAsyncTask<CustomeTip> myDataTask = new DataLoadAsyncTask<CustomeTip>(
				activity, map, CustomeTip.class,
				null, TAG,
				new DataLoadAsyncTask.OnDataLoadedSuccessListener<CustomeTip>() {
					@Override
					public void onDataLoadedSuccess(
							ResultSetsUtils<CustomeTip> result) {
						if (result.getResult() == 100) {
							Log.e(TAG, "删除预约");

						}
					}
				});
		myDataTask.execute();
	}

	@Override
	public long getItemId(int position) {
		return viewList.get(position)
				.getBroadcastProgramRealationId().intValue();
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {

		// Recycled rows are reused, so every icon and label is hidden first and then shown again
		// by the state checks; child views are looked up on every call without a holder.
		View view = convertView != null ? convertView : inflater.inflate(R.layout.livepromos_iten, null);
		TextView liveTime = (TextView) view.findViewById(R.id.liveTime);
		TextView liveName = (TextView) view.findViewById(R.id.liveName);
		TextView livePlayStatus = (TextView) view
				.findViewById(R.id.livePlayStatus);
		final ImageView yesReservation = (ImageView) view
				.findViewById(R.id.yesReservation);
		final ImageView notReservation = (ImageView) view
				.findViewById(R.id.notReservation);
		final BroadcastProgramRealation item = viewList.get(position);
		livePlayStatus.setVisibility(View.GONE);
		yesReservation.setVisibility(View.GONE);
		notReservation.setVisibility(View.GONE);
		liveName.setText(item.getProgramName());
		liveTime.setText(item.getLiveTime());

		// Logged-in users see the reserve icon when the program can still be reserved, otherwise
		// the reserved icon if it is already reserved, and neither icon if both flags are not
		// "true"; logged-out users get the reserve icon.
		if (activity.isLogined()) {
			if ("true".equals(item.getIsCanTip())) {
				notReservation.setVisibility(View.VISIBLE);
				yesReservation.setVisibility(View.GONE);
				livePlayStatus.setVisibility(View.GONE);
			} else if ("true".equals(item.getIsTip())) {
				yesReservation.setVisibility(View.VISIBLE);
				livePlayStatus.setVisibility(View.GONE);
				notReservation.setVisibility(View.GONE);
			}
		} else {
			notReservation.setVisibility(View.VISIBLE);
			yesReservation.setVisibility(View.GONE);
			livePlayStatus.setVisibility(View.GONE);
		}
		// The now-playing and up-next checks run last, so they override any reservation icon
		// chosen above; now-playing wins when both flags are "true".
		if ("true".equals(item.getIsNowBroadcast())) {
			livePlayStatus.setText("正在播放");
			livePlayStatus.setVisibility(View.VISIBLE);
			yesReservation.setVisibility(View.GONE);
			notReservation.setVisibility(View.GONE);
		} else if ("true".equals(item.getIsNextBroadcast())) {
			livePlayStatus.setText("即将播放");
			livePlayStatus.setVisibility(View.VISIBLE);
			yesReservation.setVisibility(View.GONE);
			notReservation.setVisibility(View.GONE);
		}

		// Cancelling blanks the wltOrderInfos entry keyed by the bare relation id, drops the
		// order_ entry from wltDynamic, flips the icons, sends the server delete and cancels the
		// alarm.
		yesReservation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences sharedPreferences = activity
						.getSharedPreferences("wltOrderInfos",
								Context.MODE_PRIVATE);
				Editor editor = sharedPreferences.edit();
				editor.putString(""
						+ viewList.get(position)
								.getBroadcastProgramRealationId(), "");
				editor.commit();
				ToaskShow.showToast(LiveVideoAdapter.this.context, "取消预约", 0);

				SharedPreferences sP = LiveVideoAdapter.this.context.getSharedPreferences(
						"wltDynamic", Context.MODE_PRIVATE);
				Editor ed = sP.edit();
				ed.putString("order_"
						+ item.getBroadcastProgramRealationId(), "");
				ed.remove("order_"
						+ item.getBroadcastProgramRealationId());
				ed.commit();
				yesReservation.setVisibility(View.GONE);
				livePlayStatus.setVisibility(View.GONE);
				notReservation.setVisibility(View.VISIBLE);

				deleteOrdersToBack(viewList.get(position));
				/**
				 * 相关预约提醒
				 */
				BootReceiver
						.deleteAlarms(
								LiveVideoAdapter.this.context,
								-item.getBroadcastProgramRealationId().intValue());
			}
		});

		notReservation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isLogined(true) gates the whole reservation; when it returns false nothing is
				// saved, sent or scheduled.
				if (activity.isLogined(true)) {
					SharedPreferences sharedPreferences = activity
							.getSharedPreferences("wltOrderInfos",
									Context.MODE_PRIVATE);
					Editor editor = sharedPreferences.edit();
					Calendar cal = Calendar.getInstance();
					Calendar day = Calendar.getInstance();
					day.add(Calendar.DATE, dayPosition);
					Log.e(TAG,
							item.getProgramName()
									+ " ,"
									+ item.getLiveTime()
									+ " ,"
									+ channelName
									+ "_ customerId :"
									+ ApplicationHelper
											.getApplicationHelper()
											.getCustomerId());
					// Keyed by the relation id, the value is
					// name_time_date_channel_type_channelId_customerId, where the date is the
					// schedule's day. The month gets +1 because Calendar months start at 0, and
					// the date parts are not zero-padded, so a March day reads 3, not 03.
					editor.putString(
							""
									+ item.getBroadcastProgramRealationId(),
							item.getProgramName()
									+ "_"
									+ item.getLiveTime()
									+ "_"
									+ day.get(Calendar.YEAR)
									+ "-"
									+ (day.get(Calendar.MONTH) + 1)
									+ "-"
									+ day.get(Calendar.DATE)
									+ "_"
									+ channelName
									+ "_"
									+ programType + "_"
									+ liveVideoId
									+ "_"
									+ ApplicationHelper
											.getApplicationHelper()
											.getCustomerId());
					editor.commit();
					SharedPreferences sP = LiveVideoAdapter.this.context.getSharedPreferences(
							"wltDynamic", Context.MODE_PRIVATE);
					Editor ed = sP.edit();
					// Unlike the entry above, this one records today's date rather than the
					// schedule's day, adds the logo path, and ends with the current time in
					// milliseconds.
					ed.putString(
							"order_" + item.getBroadcastProgramRealationId(),
							programType + "_" + item.getProgramName()
									+ "_" + channelName + "_"
									+ cal.get(Calendar.YEAR) + "-"
									+ (cal.get(Calendar.MONTH) + 1) + "-"
									+ cal.get(Calendar.DATE) + "_" + flagImg
									+ "_"
									+ ApplicationHelper
											.getApplicationHelper()
											.getCustomerId() + "_"
									+ liveVideoId + "_"
									+ cal.getTime().getTime());
					ed.commit();
					yesReservation.setVisibility(View.VISIBLE);
					livePlayStatus.setVisibility(View.GONE);
					notReservation.setVisibility(View.GONE);

					commitOrderToBack(viewList.get(position));
					/**
					 * 
					 * 相关预约提醒
					 */
					String notification = "《"
							+ item.getProgramName()
							+ "》 将于" + item.getLiveTime() + "播出，请请及时观看!";

					String urlString;
					// Only "liveVideo" targets the live video screen; any other programType builds
					// the liveAudio target.
					if("liveVideo".equals(programType))
						urlString = "liveVideoView&liveVideoId="+liveVideoId;
					else
						urlString = "liveAudioVideo&liveAudio="+liveVideoId;
					PushBean pushBean = new PushBean(urlString);
					pushBean.setYuyue(true);
					pushBean.setKeyId((int)liveVideoId);
					// The trigger time comes from createTime, ten minutes before the start on the
					// schedule's day.
					BootReceiver
							.addFutureAlarm(
									LiveVideoAdapter.this.context,
									notification,
									pushBean,
									createTime(item.getLiveTime()),
									-item.getBroadcastProgramRealationId().intValue());
					ToaskShow.showToast(LiveVideoAdapter.this.context, "预约成功", 0);

				}
			}
		});

		return view;
	}

}
