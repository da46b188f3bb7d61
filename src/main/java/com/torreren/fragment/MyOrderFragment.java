/*
 * Shows the logged-in customer's upcoming program reservations, read from the "wltOrderInfos"
 * preferences, and lets the user open or cancel them. loadDataList parses each stored value into a
 * CustomeTip. It keeps the entries that start more than ten minutes from now, sorts them by start
 * time and binds them through OrderListAdapter. The header's right text toggles an edit mode, and
 * the isAllOpen flag, shared by the toggle methods and the adapter, decides whether rows show
 * their close_order icon. Confirming a cancel clears the local preference entries, notifies the
 * server, deletes alarms and drops the row.
 */
package com.torreren.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.pojos.CustomeTip;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.ApplicationHelper;
import com.torreren.utils.BootReceiver;
import com.sdwlt.torreren.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MyOrderFragment extends BaseFragment {

	private OrderListAdapter olAdapter;
	private TextView rightButton;
	private ListView myorderList;
	private ViewGroup root;
	private BaseActivity mActivity;
	private ImageView myorderNoList;
	/**
	 * True while the delete icons are meant to be visible; getView reads it, so rows inflated or
	 * recycled after a toggle follow the same state.
	 */
	private boolean isAllOpen = false;

	/**
	 * Rebuilt on every loadDataList; the adapter indexes it directly, so any removal must be
	 * followed by notifyDataSetChanged.
	 */
	private List<CustomeTip> orderList;

	@Override public void onAttach(Activity activity) {
		mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	@Override public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The inflated root is kept across view recreation; on reuse it is still attached to its
		// previous container, so that container's children are cleared before the root is returned
		// again.
		if (root == null) {
			root = (ViewGroup) inflater.inflate(R.layout.myorder_list,
					container, false);

			initUI();
			loadDataList();

		} else {
			((ViewGroup) root.getParent()).removeAllViews();
		}
		return root;

	}

	@Override public void onResume() {
		super.onResume();

		// On first creation loadDataList has already run in onCreateView; this call rebuilds the
		// list from preferences each time the fragment resumes.
		loadDataList();
	}

	private void initUI() {
		mActivity.getTitleWidget().setText("我的预约");
		mActivity.setTittleTextSize(20);
		mActivity.setHideLogo(true);
		mActivity.showMenu(false);
		mActivity.getTittleRight().setVisibility(View.GONE);
		rightButton = mActivity.getHeadRightText();
		rightButton.setText("编辑");
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {
				rightButtonListener();
			}
		});
		myorderList = (ListView) root.findViewById(R.id.myorder_list);
		myorderList.setDivider(getResources().getDrawable(R.drawable.listfg));
		myorderList
				.setOnItemClickListener(new ListView.OnItemClickListener() {

					@Override public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Leaves edit mode before navigating, so the icons are hidden and the
						// button reads "编辑" again.
						resumeRight();

						CustomeTip orderBean = (CustomeTip) parent
								.getItemAtPosition(position);

						// The type comes from the fifth stored field; anything other than
						// "liveVideo" opens the audio detail, with the id passed as text under the
						// "liveAudio" key.
						if ("liveVideo".equals(orderBean.getProgramType()) ) {
							LiveTVDetailFragment detailsFragment = new LiveTVDetailFragment();
							Bundle bundle = new Bundle();
							bundle.putString(
									LiveTVDetailFragment.KEY_LIVE_VIDEO_ID, ""+orderBean.getLiveVideoId());

							detailsFragment.setArguments(bundle);
							mActivity.loadFragment(detailsFragment, true);
						} else {
							Bundle bundle = new Bundle();
							bundle.putString("liveAudio",
									orderBean.getLiveVideoId() + "");
							LiveAudioDetailFragment audioDetailFragment = new LiveAudioDetailFragment();
							audioDetailFragment.setArguments(bundle);
							mActivity.loadFragment(audioDetailFragment, true);
						}

					}
				});

		myorderNoList = (ImageView) root.findViewById(R.id.myorder_no_list);
	}

	/**
	 * Toggles edit mode over the rows currently attached to the ListView. The first pass sets
	 * isAllOpen from the isShown state of the close_order icons it finds. If it ends true, shown
	 * icons fade out and the text returns to "编辑"; otherwise hidden icons fade in and the text
	 * becomes "完成". Rows scrolled in later take their state from isAllOpen in getView.
	 */
	@SuppressLint("NewApi")
	private void rightButtonListener() {
		ListView lv = (ListView) root.findViewById(R.id.myorder_list);
		for (int i = 0; i < lv.getChildCount(); i++) {
			View v = lv.getChildAt(i);
			if (v instanceof RelativeLayout) {
				RelativeLayout rlayout = (RelativeLayout) lv.getChildAt(i);
				for (int j = 0; j < rlayout.getChildCount(); j++) {
					View vv = rlayout.getChildAt(j);
					if (vv instanceof ImageView) {
						ImageView myImageView = (ImageView) rlayout
								.getChildAt(j);
						if (myImageView.getId() == R.id.close_order) {

							if (myImageView.isShown()) {
								isAllOpen = true;
							} else {
								isAllOpen = false;
								break;
							}
						}
					}
				}
			}
		}
		if (isAllOpen) {// 已经完成
			for (int i = 0; i < lv.getChildCount(); i++) {
				View v = lv.getChildAt(i);
				if (v instanceof RelativeLayout) {
					RelativeLayout rlayout = (RelativeLayout) lv.getChildAt(i);
					for (int j = 0; j < rlayout.getChildCount(); j++) {
						View vv = rlayout.getChildAt(j);
						if (vv instanceof ImageView) {
							ImageView myImageView = (ImageView) rlayout
									.getChildAt(j);
							if (myImageView.getId() == R.id.close_order) {

								if (myImageView.isShown()) {
									AlphaAnimation anim = new AlphaAnimation(
											1.0f, 0f);
									// Fade runs for 300 ms from fully opaque to transparent.
									anim.setDuration(300);
									myImageView.startAnimation(anim);
									myImageView.setVisibility(View.GONE);
								}
							}
						}
					}
				}
			}
			rightButton.setText("编辑");
			isAllOpen = false;
		} else {
			for (int i = 0; i < lv.getChildCount(); i++) {
				View v = lv.getChildAt(i);
				if (v instanceof RelativeLayout) {
					RelativeLayout rlayout = (RelativeLayout) lv.getChildAt(i);
					for (int j = 0; j < rlayout.getChildCount(); j++) {
						View vv = rlayout.getChildAt(j);
						if (vv instanceof ImageView) {
							ImageView myImageView = (ImageView) rlayout
									.getChildAt(j);
							if (myImageView.getId() == R.id.close_order) {

								if (!myImageView.isShown()) {
									AlphaAnimation anim = new AlphaAnimation(
											0f, 1.0f);
									// Fade-in mirrors the fade-out: 300 ms from transparent to
									// opaque.
									anim.setDuration(300);
									myImageView.startAnimation(anim);
									myImageView.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				}
			}
			rightButton.setText("完成");
			isAllOpen = true;
		}
	}

	/**
	 * Forces edit mode off whatever the current state: fades out each shown delete icon among
	 * attached rows and resets the button text and isAllOpen.
	 */
	private void resumeRight() {
		ListView lv = (ListView) root.findViewById(R.id.myorder_list);
		for (int i = 0; i < lv.getChildCount(); i++) {
			View v = lv.getChildAt(i);
			if (v instanceof RelativeLayout) {
				RelativeLayout rlayout = (RelativeLayout) lv.getChildAt(i);
				for (int j = 0; j < rlayout.getChildCount(); j++) {
					View vv = rlayout.getChildAt(j);
					if (vv instanceof ImageView) {
						ImageView myImageView = (ImageView) rlayout
								.getChildAt(j);
						if (myImageView.getId() == R.id.close_order) {

							if (myImageView.isShown()) {
								AlphaAnimation anim = new AlphaAnimation(
										1.0f, 0f);
								anim.setDuration(300);
								myImageView.startAnimation(anim);
								myImageView.setVisibility(View.GONE);
							}
						}
					}
				}
			}
		}
		rightButton.setText("编辑");
		isAllOpen = false;
	}

	@SuppressLint("SimpleDateFormat")
	private void loadDataList() {
		Log.i(TAG, "加载数据列表");
		try {
			// A fresh list on each call keeps reloads from duplicating entries.
			orderList = new ArrayList<CustomeTip>();
			
			SharedPreferences orderPreferences =  mActivity.getSharedPreferences("wltOrderInfos",
					0);
			SharedPreferences.Editor editor = orderPreferences.edit();
			

			// Each key is a tip id; each value holds underscore-separated fields read by index: 0
			// program name, 1 time as HH:mm, 2 date as yyyy-MM-dd, 3 channel, 4 program type, 5
			// live video id, 6 customer id.
			HashMap<String, String> orderMap = (HashMap<String, String>) orderPreferences
					.getAll();
			Log.e(TAG, "size :" + orderMap.size());
			Iterator<Map.Entry<String, String>> it = orderMap.entrySet().iterator();
			while (it.hasNext()) {
				CustomeTip orderBean = new CustomeTip();

				@SuppressWarnings("rawtypes")
				Map.Entry entry = it.next();
				String key = entry.getKey().toString();
				String value = entry.getValue().toString();
				// Entries with an empty key or value are skipped.
				if (key != null && key.length() > 0 && value != null
						&& value.length() > 0) {
					String name = entry.getValue().toString().split("_")[0]
							.toString();
					String time = entry.getValue().toString().split("_")[1]
							.toString();
					String date = entry.getValue().toString().split("_")[2]
							.toString();
					String channel = entry.getValue().toString().split("_")[3]
							.toString();
					String programType = entry.getValue().toString()
							.split("_")[4].toString();
					String liveVideoId = entry.getValue().toString()
							.split("_")[5].toString();
					
					String customerId = entry.getValue().toString()
							.split("_")[6].toString();
					
					// Only entries whose seventh field matches the logged-in customer are
					// considered; other customers' entries stay untouched.
					if(ApplicationHelper.getApplicationHelper().getCustomerId().equals(customerId)){
						// today's date as year-month-day, compared with the stored date
						Calendar cal = Calendar.getInstance();
						StringBuilder sb = new StringBuilder();
						// Month and day are appended without zero padding, yet "yyyy-MM-dd"
						// parsing still reads one-digit values because a dash ends each field.
						sb.append(cal.get(Calendar.YEAR)).append("-")
								.append((cal.get(Calendar.MONTH) + 1)).append("-")
								.append(cal.get(Calendar.DATE));

						SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
						// Entries dated before today are removed from preferences; iteration
						// continues over the map returned by getAll.
						if (dayFormat.parse(sb.toString()).after(dayFormat.parse(date))) {
							editor.remove(key).commit();
						}
						
						// formatTime turns the date and "20:30" into "<date> 20:30:00"; calcuTime
						// must be positive, meaning the start is more than ten minutes away.
						if (calcuTime(formatTime(date, time)) > 0) {
							// The key must be numeric text; it becomes the CustomeTipId used later
							// to cancel the reservation.
							orderBean.setCustomeTipId(Integer.parseInt(key.toString()));
							orderBean.setLiveVideoName(channel);
							orderBean.setProgramName(name);
							orderBean.setProgramType(programType);
							// liveTime is built as "date time", the "yyyy-MM-dd HH:mm" shape
							// TimeComparator parses.
							orderBean.setLiveTime(entry.getValue().toString().split("_")[2]
									.toString()
									+ " "
									+ value.toString().split("_")[1].toString());
							orderBean.setLiveVideoId(Integer.parseInt(liveVideoId));
							orderList.add(orderBean);
						}
					}

				}
			}

			TimeComparator timeComparator = new TimeComparator();
			// Sorted by ascending start time, so the nearest reservation comes first.
			Collections.sort(orderList, timeComparator);

			// With nothing to show, the list and edit button are hidden and the empty image
			// appears.
			if (orderList.size() == 0) {
				doNoOrderWork();
			} else {

				myorderNoList.setVisibility(View.GONE);
				myorderList.setVisibility(View.VISIBLE);
				mActivity.getHeadRightText().setVisibility(View.VISIBLE);
				// A new adapter on each load; it reads the orderList field rather than a copy.
				olAdapter = new OrderListAdapter(mActivity);
				myorderList.setAdapter(olAdapter);
			}
		} catch (ParseException e) {
			// A date that fails to parse ends the whole load and shows the empty state, even if
			// earlier entries were already added.
			doNoOrderWork();
			e.printStackTrace();
		}

		// The loading dialog is dismissed on both the success and the parse-failure path.
		mActivity.showLoadingDialog(false);
	}

	private void doNoOrderWork() {
		myorderNoList.setVisibility(View.VISIBLE);
		myorderList.setVisibility(View.GONE);
		mActivity.getHeadRightText().setVisibility(View.GONE);
	}

	/**
	 * Adapter over the fragment's orderList; item ids are simply positions.
	 */
	class OrderListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		private OrderListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override public int getCount() {
			return orderList.size();
		}

		@Override public Object getItem(int position) {
			return orderList.get(position);
		}

		@Override public long getItemId(int position) {
			return position;
		}

		@Override public View getView(final int position, View convertView,
				ViewGroup parent) {
			final CustomeTip orderBean = orderList.get(position);
			OrderHolder holder;
			// Holder pattern: views are looked up once per inflated row and reused through the
			// tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.myorder_list_item,
						null);
				holder = new OrderHolder();

				holder.channelTitle = (TextView) convertView
						.findViewById(R.id.myorder_channel_title);
				holder.orderTitle = (TextView) convertView
						.findViewById(R.id.myorder_list_title);
				holder.orderTime = (TextView) convertView
						.findViewById(R.id.myorder_list_time);
				holder.orderDel = (ImageView) convertView
						.findViewById(R.id.close_order);

				convertView.setTag(holder);

			} else {
				holder = (OrderHolder) convertView.getTag();

			}
			// Visibility is reset on every bind because a recycled row may carry the previous
			// row's icon state.
			if (isAllOpen) {
				holder.orderDel.setVisibility(View.VISIBLE);
			} else {
				holder.orderDel.setVisibility(View.GONE);
			}
			holder.channelTitle.setText(orderBean.getLiveVideoName());
			holder.orderTitle.setText(orderBean.getProgramName());
			holder.orderTime.setText("播出时间：" + orderBean.getLiveTime());

			// The listener is replaced on every bind, so it captures this row's current position.
			holder.orderDel.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					new AlertDialog.Builder(mActivity).setTitle("取消预约")
							.setMessage("是否取消预约")
							.setPositiveButton("是", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									// Clears this reservation's entry from "wltOrderInfos", keyed
									// by the tip id as text.
									SharedPreferences sharedPreferences = mActivity
											.getSharedPreferences(
													"wltOrderInfos", 0);
									SharedPreferences.Editor editor = sharedPreferences.edit();
									editor.putString(
											""
													+ orderList.get(position)
															.getCustomeTipId(),
											"");
									editor.remove(""
											+ orderList.get(position)
													.getCustomeTipId());
									editor.commit();

									// Also clears the matching "order_" plus id entry from the
									// "wltDynamic" preferences.
									SharedPreferences sP = mActivity
											.getSharedPreferences("wltDynamic",
													0);
									SharedPreferences.Editor ed = sP.edit();
									ed.putString(
											"order_"
													+ orderList.get(position)
															.getCustomeTipId(),
											"");
									ed.remove("order_"
											+ orderList.get(position)
													.getCustomeTipId());
									ed.commit();

									// Tells the server about the cancellation in the background;
									// the local removal does not wait for it.
									deleteOrdersToBack(orderList.get(position)
											.getCustomeTipId().intValue());
									
									// Alarms for this reservation are addressed by the negated tip
									// id.
									BootReceiver.
									deleteAlarms(mActivity,
											-orderList.get(position)
											.getCustomeTipId());
									
									dialog.dismiss();
									// Removing by the captured position and notifying makes
									// getView rebind the remaining rows with their new positions.
									orderList.remove(position);
									olAdapter.notifyDataSetChanged();
									// Cancelling the last reservation switches to the empty state.
									if (orderList.size() == 0) {
										doNoOrderWork();
									}
								}
							})
							.setNegativeButton("否", new DialogInterface.OnClickListener() {

								@Override public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
				}
			});
			return convertView;
		}
	}

	class OrderHolder {
		TextView channelTitle;
		ImageView orderDel;
		TextView orderTitle;
		TextView orderTime;
	}

	private class TimeComparator implements Comparator<CustomeTip> {

		/**
		 * Orders by parsed liveTime: 1 when lhs is later, otherwise -1; if either value fails to
		 * parse the result stays 0.
		 */
		@Override public int compare(CustomeTip lhs, CustomeTip rhs) {
			@SuppressLint("SimpleDateFormat")
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

			int int_a = 0;
			try {
				Date date_a = sdf.parse(lhs.getLiveTime());
				Date date_b = sdf.parse(rhs.getLiveTime());
				if (date_a.after(date_b)) {
					int_a = 1;
				} else {
					int_a = -1;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

			return int_a;
		}

	}

	/**
	 * Returns milliseconds until the start minus a ten-minute lead. Example: a start 15 minutes
	 * away gives 900000 - 600000 = 300000, so it is listed; one 5 minutes away gives -300000 and
	 * is left out.
	 */
	@SuppressLint("DefaultLocale")
	private long calcuTime(String time) throws ParseException {
		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// 当前时间
		Date now = new Date();
		Date date = df.parse(time);

		return date.getTime() - now.getTime()
				- Integer.parseInt("10") * 60 * 1000;
	}

	/**
	 * Joins date and time and appends seconds, e.g. "20:30" becomes "<date> 20:30:00", to match
	 * calcuTime's "yyyy-MM-dd HH:mm:ss" pattern.
	 */
	private String formatTime(String date, String time) {

		String getTime = date + " " + time + ":00";
		return getTime;
	}

	/**
	 * 取消预约向后台发送信息
	 * 
	 * @param TipId
	 */
	@SuppressWarnings("unchecked")
	private void deleteOrdersToBack(int TipId) {
		try {
			// Request parameters sent to "LivePromos": the "Tip_delete" action and the tip id to
			// delete.
			Map<String, Object> map = new HashMap<String, Object>();
			Log.e(TAG, "CustomeTipId :" + TipId);
			map.put("cls", "Tip_delete");
			map.put("customeTipIds", TipId);

			DataLoadAsyncTask<CustomeTip> task = new DataLoadAsyncTask(
					mActivity,
					map,
					CustomeTip.class,
					null,
					"LivePromos",
					new DataLoadAsyncTask.OnDataLoadedSuccessListener<CustomeTip>() {
						public void onDataLoadedSuccess(
								ResultSetsUtils<CustomeTip> result) {
							// A result code of 100 counts as success and is only logged; no local
							// state depends on it.
							if (result.getResult() == 100) {// 请求成功
								Log.e(TAG, "删除预约成功");
							}
						}
					});

			// Runs the request asynchronously; exceptions raised while building or starting it are
			// caught and logged below.
			task.execute();

		} catch (Exception e1) {
			e1.printStackTrace();
			Log.e(TAG, "删除预约异常....");
		}
	}
}
