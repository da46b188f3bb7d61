/*
 * Shows video rows as in the newest list, but overwrites the third line with rank, popularity and
 * interaction counts.
 */
package com.torreren.adapter;

import android.content.Context;

import com.torreren.pojos.Video;

/**
 * 网络视频人气列表：最后一行显示排名、人气、互动
 */
public class NetVideoListRecAdapter extends NetVideoListNewAdapter {

	public NetVideoListRecAdapter(Context context) {
		super(context);
	}

	@Override
	protected void setValues(PictureHolder holder, Video video) {
		super.setValues(holder, video);
		// This replaces the update-time text set by the superclass, which has already made the
		// line visible.
		holder.bottomContent.setText("排名：" + video.getRank() + "  人气：" + video.getPopularNum() + "  互动：" + video.getInteractiveNum());
	}
}
