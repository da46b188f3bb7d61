package com.torreren.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torreren.adapter.IPullToRefreshListAdapter;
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

	private List<BroadcastProgramRealation> liveVideoList;

	private long liveVideoId;
	private String programType;

	// 此节目单属于哪个频道，当预约时用
	private String channelName;

	private BaseActivity context;

	private dataLoadedNotify dataLoadedListener;

	private long currentLivePromosViewWillRefresh = 0;

	public void setDataLoadedListener(dataLoadedNotify listener) {
		dataLoadedListener = listener;
	}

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
		setDivider(getResources().getDrawable(R.drawable.listfg));
		setCacheColorHint(0);
		setValues();
	}

	/**
	 * 此view是否要刷新
	 */
	public boolean isNeedRefresh() {
		return (new Date().getTime() - currentLivePromosViewWillRefresh) > 0;
	}

	/**
	 * 为listview设置值
	 */
	private void setValues() {
		Log.i(TAG, "节目单请求数据开始");
		try {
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
							if (dataLoadedListener != null) {
								dataLoadedListener.dataLoaded(result);
							}
							if (result.getResult() == 100) {
								if (result.getResultSet() != null) {
									List<BroadcastProgramRealation> list = result
											.getResultSet();

									if (list.size() > 0) {
										liveVideoList = result.getResultSet();
										checkNowPlay();
										LiveVideoAdapter adapter = new LiveVideoAdapter(
												context);
										setAdapter(adapter);
										adapter.setResultList(list);
										adapter.notifyDataSetChanged();
									}

								}
							}
						}
					});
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
	 * 生成预约提醒时间，设置为节目开始前10分钟。
	 */
	@SuppressLint("SimpleDateFormat")
	private long createTime(String dateString) {
		long timeMilles = 0;
		Date date = new Date();// 取时间
		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd ");
		String str = sdf.format(date);
		str = str + dateString + ":00";
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		try {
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
	private void commitOrderToBack(BroadcastProgramRealation item) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cls", "Tip_add");
		map.put("programType", programType);
		map.put("programId", item.getBroadcastProgramRealationId());
		DataLoadAsyncTask<CustomeTip> myDataTask = new DataLoadAsyncTask<CustomeTip>(
				context, map, CustomeTip.class, new String[] { "customeTipId" },
				TAG, new DataLoadAsyncTask.OnDataLoadedSuccessListener<CustomeTip>() {
					@SuppressLint("SimpleDateFormat")
					@Override
					public void onDataLoadedSuccess(
							ResultSetsUtils<CustomeTip> result) {
						if (result.getResult() == 100) {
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
		map.put("customeTipIds", item.getCustomeTipId());
		DataLoadAsyncTask<CustomeTip> myDataTask = new DataLoadAsyncTask<CustomeTip>(
				context, map, CustomeTip.class,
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

	/**
	 * 检查正在播放的节目
	 */
	private void checkNowPlay() {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		Date curDate = new Date(System.currentTimeMillis());
		cal.setTime(curDate);
		cal.add(Calendar.MINUTE, 10);
		String str = formatter.format(curDate);
		String orderStr = formatter.format(cal.getTime());

		// 赋值预约与播放状态
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"orderInfos", Context.MODE_PRIVATE);
		for (int i = 0; i < liveVideoList.size(); i++) {
			String order = sharedPreferences.getString(""
					+ liveVideoList.get(i).getBroadcastProgramRealationId(), "");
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
				liveVideoList.get(i).setIsNowBroadcast("false");
				if (orderStr.compareTo(liveVideoList.get(i).getLiveTime()) < 0) {
					if (order.length() > 0) {
						liveVideoList.get(i).setIsTip("true");
					} else {
						liveVideoList.get(i).setIsCanTip("true");
					}
				}
			}
		}
		while (!liveVideoList.isEmpty()
				&& str.compareTo(liveVideoList.get(0).getLiveTime()) > 0
				&& !liveVideoList.get(0).getIsNowBroadcast().equals("true"))
			liveVideoList.remove(0);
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
	 * 节目预约列表显示适配器
	 */
	class LiveVideoAdapter extends
			IPullToRefreshListAdapter<BroadcastProgramRealation> {

		public LiveVideoAdapter(Context context) {
			super(context);
		}

		@Override
		public long getItemId(int position) {
			return viewList.get(position)
					.getBroadcastProgramRealationId().intValue();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View view = inflater.inflate(R.layout.livepromos_iten, null);
			TextView liveTime = (TextView) view.findViewById(R.id.liveTime);
			TextView liveName = (TextView) view.findViewById(R.id.liveName);
			TextView livePlayStatus = (TextView) view
					.findViewById(R.id.livePlayStatus);
			final ImageView yesReservation = (ImageView) view
					.findViewById(R.id.yesReservation);
			final ImageView notReservation = (ImageView) view
					.findViewById(R.id.notReservation);
			final BroadcastProgramRealation item = viewList.get(position);
			liveName.setText(item.getProgramName());
			liveTime.setText(item.getLiveTime());

			if (LivePromos.this.context.isLogined()) {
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

			yesReservation.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SharedPreferences sharedPreferences = LivePromos.this.context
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

			notReservation.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (LivePromos.this.context.isLogined(true)) {
						SharedPreferences sharedPreferences = LivePromos.this.context
								.getSharedPreferences("wltOrderInfos",
										Context.MODE_PRIVATE);
						Editor editor = sharedPreferences.edit();
						Calendar cal = Calendar.getInstance();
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
						editor.putString(
								""
										+ item.getBroadcastProgramRealationId(),
								item.getProgramName()
										+ "_"
										+ item.getLiveTime()
										+ "_"
										+ cal.get(Calendar.MONTH)
										+ 1
										+ "-"
										+ cal.get(Calendar.DATE)
										+ "_"
										+ channelName
										+ "_"
										+ "liveAudio_"
										+ liveVideoId
										+ "_"
										+ ApplicationHelper
												.getApplicationHelper()
												.getCustomerId());
						editor.commit();
						SharedPreferences sP = LiveVideoAdapter.this.context.getSharedPreferences(
								"wltDynamic", Context.MODE_PRIVATE);
						Editor ed = sP.edit();
						ed.putString(
								"order_" + item.getBroadcastProgramRealationId(),
								programType + "_" + item.getProgramName()
										+ "_" + channelName + "_"
										+ cal.get(Calendar.YEAR) + "-"
										+ cal.get(Calendar.MONTH) + "-"
										+ cal.get(Calendar.DATE) + "_" + "noImg"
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
						if("liveVideo".equals(programType))
							urlString = "liveVideoView&liveVideoId="+liveVideoId;
						else
							urlString = "liveAudioVideo&liveAudio="+liveVideoId;
						PushBean pushBean = new PushBean(urlString);
						pushBean.setYuyue(true);
						pushBean.setKeyId((int)liveVideoId);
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
