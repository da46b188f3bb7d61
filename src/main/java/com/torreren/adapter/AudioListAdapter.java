/*
 * Binds ProgramType columns into the PictureHolder row: a remote cover image, the column name, the
 * latest program and its update time.
 */
package com.torreren.adapter;

import android.content.Context;

import com.torreren.pojos.ProgramType;
import com.torreren.utils.ApplicationHelper;
import com.torreren.utils.Constants;

/**
 * 栏目列表（广播点播、电视点播）：栏目图片、栏目名、最新节目、更新时间
 */
public class AudioListAdapter extends PictureListAdapter<ProgramType> {

	public AudioListAdapter(Context context) {
		super(context);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getProgramTypeId();
	}

	@Override
	protected void setValues(PictureHolder holder, ProgramType program) {
		// The flag image path is appended to a fixed server prefix; a null path becomes the
		// literal text "null" in the URL, because this is string concatenation.
		String url = "http://s.media.example/" + program.getFlagImg();
		ApplicationHelper.loadImage(url, holder.imgview, Constants.DiOptionsTypeOne, Constants.animateFirstListener, 4);
		holder.centerTopContent.setText(program.getItemsName());
		holder.centerMiddleContent.setText("最新节目：" + program.getProgramName());
		holder.bottomContent.setText("更新时间：" + program.getPlayTime());
	}
}
