/*
 * Shows live radio channels as grid cells with a logo and the channel name overlay. The
 * now-playing line appears only when the item's flag allows it and something is playing. Data
 * arrives as a LinkedList passed straight to the base class by the constructor or setLaDataList.
 */
package com.torreren.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreren.base.activity.BaseActivity;
import com.torreren.pojos.LiveTvVideoItem;
import com.torreren.utils.ApplicationHelper;
import com.torreren.utils.Constants;
import com.sdwlt.torreren.R;

import java.util.LinkedList;

/**
 * 广播直播的频道表格：台标、频道名，有节目单时显示正在播放的节目
 */
public class LA_FP_Adapter extends IPullToRefreshListAdapter<LiveTvVideoItem> {

	public LA_FP_Adapter(BaseActivity context, LinkedList<LiveTvVideoItem> dataList) {
		super(context);
		setResultList(dataList);
	}

	public void setLaDataList(LinkedList<LiveTvVideoItem> dataList) {
		setResultList(dataList);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getLiveVideoId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new cell, so the visibility changes below never carry over between
		// cells through recycling.
		View view = inflater.inflate(R.layout.gridview_live_item, null);
		ImageView mImage = (ImageView) view.findViewById(R.id.mImage);
		TextView shadowContent = (TextView) view.findViewById(R.id.shadowContent);
		ImageView liveCon = (ImageView) view.findViewById(R.id.recommend_liveCon);
		TextView mText = (TextView) view.findViewById(R.id.mText);
		LiveTvVideoItem liveAudio = getItem(position);
		shadowContent.setText(liveAudio.getProgramName());
		// 为1且有正在播出的节目时才显示
		if ("1".equals(liveAudio.getShowBroadcast()) && liveAudio.getNowBroadcast() != null && liveAudio.getNowBroadcast().length() > 0) {
			shadowContent.setVisibility(View.VISIBLE);
			mText.setText(liveAudio.getNowBroadcast());
			liveCon.setVisibility(View.VISIBLE);
		} else {
			// Otherwise the whole second row is hidden; the channel name set above stays in
			// shadowContent, whose visibility is left as the layout defines it.
			view.findViewById(R.id.gridview_two_layout).setVisibility(View.GONE);
		}
		String url = "http://s.media.example/" + liveAudio.getFlagImg();
		ApplicationHelper.loadImage(url, mImage, Constants.DiOptionsTypeOne, Constants.animateFirstListener, 3);
		return view;
	}
}
