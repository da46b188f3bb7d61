/*
 * Binds program entries to rows of the in-player program list, showing each start time and name
 * plus a status label driven by the entry's string flags and the activity's login state.
 */
package com.torreren.views;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torreren.adapter.IPullToRefreshListAdapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.pojos.BroadcastProgramRealation;
import com.sdwlt.torreren.R;

/**
 * 播放器中的节目单适配器
 */
class LiveVideoProgramListAdapter extends IPullToRefreshListAdapter<BroadcastProgramRealation> {

	private Context mContext;
	public LiveVideoProgramListAdapter(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the entry's relation id narrowed to int.
		return getItem(position).getBroadcastProgramRealationId().intValue();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row, so colors and visibility start from the layout defaults
		// before the flags adjust them.
		View view = inflater.inflate(R.layout.program_list_item_in_player, null);
		TextView liveTime = (TextView) view.findViewById(R.id.liveTime);
		TextView liveName = (TextView) view.findViewById(R.id.liveName);
		TextView livePlayStatus = (TextView) view
				.findViewById(R.id.livePlayStatus);

		final BroadcastProgramRealation liveVideo = getItem(position);
		liveName.setText(liveVideo.getProgramName());
		liveTime.setText(liveVideo.getLiveTime());

		// The context must be a BaseActivity or this cast fails. The label is hidden when logged
		// out, and for logged-in users when the entry is reservable or already reserved.
		if (((BaseActivity) mContext).isLogined()) {
			if ("true".equals(liveVideo.getIsCanTip())) {
				livePlayStatus.setVisibility(View.GONE);
			} else if ("true".equals(liveVideo.getIsTip())) {
				livePlayStatus.setVisibility(View.GONE);
			}
		} else {
			livePlayStatus.setVisibility(View.GONE);
		}
		// A playing entry overrides that hiding with a white "正在播放" row on the now-playing
		// background; otherwise a next entry shows "即将播放".
		if ("true".equals(liveVideo.getIsNowBroadcast())) {
			view.setBackgroundColor(mContext.getResources().getColor(
					R.color.live_item_now_bg));
			livePlayStatus.setText("正在播放");
			livePlayStatus.setVisibility(View.VISIBLE);
			livePlayStatus.setTextColor(Color.WHITE);
			liveTime.setTextColor(Color.WHITE);
			liveName.setTextColor(Color.WHITE);
		} else if ("true".equals(liveVideo.getIsNextBroadcast())) {
			livePlayStatus.setText("即将播放");
			livePlayStatus.setVisibility(View.VISIBLE);
		}
		return view;
	}

}
