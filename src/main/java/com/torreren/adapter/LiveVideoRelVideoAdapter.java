/*
 * Binds the related columns of a live TV detail page into the PictureHolder row: logo, column
 * name, latest program and update time, with the position as item id.
 */
package com.torreren.adapter;

import android.content.Context;

import com.torreren.pojos.LiveVideoRelVideo;
import com.torreren.utils.ApplicationHelper;
import com.torreren.utils.Constants;

/**
 * 电视直播详情页的相关节目（栏目）列表
 */
public class LiveVideoRelVideoAdapter extends PictureListAdapter<LiveVideoRelVideo> {

	public LiveVideoRelVideoAdapter(Context context) {
		super(context);
	}

	@Override
	public long getItemId(int position) {
		// Using the position as id means ids shift whenever the list changes.
		return position;
	}

	@Override
	protected void setValues(PictureHolder holder, LiveVideoRelVideo program) {
		String url = "http://s.media.example/" + program.getFlagImg();
		ApplicationHelper.loadImage(url, holder.imgview, Constants.DiOptionsTypeOne, Constants.animateFirstListener, 2);
		holder.centerTopContent.setText(program.getItemsName());
		holder.centerMiddleContent.setText("最新节目：" + program.getProgramName());
		holder.bottomContent.setText("更新时间：" + program.getPlayTime());
	}
}
