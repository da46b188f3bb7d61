/*
 * Fills picture rows for videos with the cover, the name and the program name, and hides the third
 * line. Row ids are the video ids.
 */
package com.torreren.adapter;

import android.content.Context;
import android.view.View;

import com.torreren.pojos.Video;
import com.torreren.utils.ApplicationHelper;
import com.torreren.utils.Constants;

/**
 * 视频列表（专题详情、搜索结果）：封面、名称、所属栏目
 */
public class SubjectDetailsVideoAdapter extends PictureListAdapter<Video> {

	public SubjectDetailsVideoAdapter(Context context) {
		super(context);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getVideoId().intValue();
	}

	@Override
	protected void setValues(PictureHolder holder, Video video) {
		String url = "http://s.media.example/" + video.getVideoImg();
		ApplicationHelper.loadImage(url, holder.imgview, Constants.DiOptionsTypeOne, Constants.animateFirstListener, 2);
		holder.centerTopContent.setText(video.getVideoName());
		holder.centerMiddleContent.setText("所属栏目：" + video.getProgramName());
		// The line is hidden by default here. NetVideoListNewAdapter shows it again after calling
		// this method.
		holder.bottomContent.setVisibility(View.GONE);
	}
}
