/*
 * Binds live TV channels into the PictureHolder row: logo and channel name, plus the now-playing
 * and next-up lines when the item's broadcast flag is "1".
 */
package com.torreren.adapter;

import android.content.Context;
import android.view.View;

import com.torreren.pojos.LiveTvVideoItem;
import com.torreren.utils.ApplicationHelper;
import com.torreren.utils.Constants;

/**
 * 电视直播频道列表：台标、频道名，有节目单时显示正在播放和即将播放
 */
public class LiveTVAdapter extends PictureListAdapter<LiveTvVideoItem> {

	public LiveTVAdapter(Context context) {
		super(context);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getLiveVideoId();
	}

	@Override
	protected void setValues(PictureHolder holder, LiveTvVideoItem liveVideo) {
		String url = "http://s.media.example/" + liveVideo.getFlagImg();
		ApplicationHelper.loadImage(url, holder.imgview, Constants.DiOptionsTypeOne, Constants.animateFirstListener, 1);
		holder.centerTopContent.setText(liveVideo.getProgramName());
		if ("1".equals(liveVideo.getShowBroadcast())) {
			// A null program name shows as the text "null" after the label, because this is string
			// concatenation.
			holder.centerMiddleContent.setText("正在播放：" + liveVideo.getNowBroadcast());
			holder.bottomContent.setText("即将播放：" + liveVideo.getNextBroadcast());
		} else {
			// Any other flag value hides both program lines instead of leaving them empty.
			holder.centerMiddleContent.setVisibility(View.GONE);
			holder.bottomContent.setVisibility(View.GONE);
		}
	}
}
