/*
 * Keeps the video rows of the superclass and adds a third line that shows the play time, labelled
 * as the update time.
 */
package com.torreren.adapter;

import android.content.Context;
import android.view.View;

import com.torreren.pojos.Video;

/**
 * 网络视频最新列表：视频列表加更新时间
 */
public class NetVideoListNewAdapter extends SubjectDetailsVideoAdapter {

	public NetVideoListNewAdapter(Context context) {
		super(context);
	}

	@Override
	protected void setValues(PictureHolder holder, Video video) {
		super.setValues(holder, video);
		holder.bottomContent.setText("更新时间：" + video.getPlayTime());
		// The superclass setValues sets this line to GONE, so it has to be made visible again
		// here.
		holder.bottomContent.setVisibility(View.VISIBLE);
	}
}
