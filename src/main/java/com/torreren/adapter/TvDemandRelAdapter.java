/*
 * Related-program list for on-demand video details. It supplies the video name and play time, and
 * uses the video id as the row id, which is the value the highlight check compares with the
 * selected id.
 */
package com.torreren.adapter;

import android.content.Context;

import com.torreren.pojos.Video;

/**
 * 点播视频详情页的相关节目列表
 */
public class TvDemandRelAdapter extends ProgramRelativeAdapter<Video> {

	public TvDemandRelAdapter(Context context) {
		super(context);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getVideoId().intValue();
	}

	@Override
	protected String getName(Video item) {
		return item.getVideoName();
	}

	@Override
	protected String getTime(Video item) {
		return item.getPlayTime();
	}
}
