/*
 * Binds microblog posts into the PictureHolder row: image, title, column name and publish time.
 * MicblogListRecAdapter reuses this binding and replaces only the last line.
 */
package com.torreren.adapter;

import android.content.Context;

import com.torreren.pojos.Microblog;
import com.torreren.utils.ApplicationHelper;
import com.torreren.utils.Constants;

/**
 * 微博列表：图片、标题、所属栏目、发布时间
 */
public class MicblogListNewAdapter extends PictureListAdapter<Microblog> {

	public MicblogListNewAdapter(Context context) {
		super(context);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getMicroblogId().intValue();
	}

	@Override
	protected void setValues(PictureHolder holder, Microblog microblog) {
		// The image path comes from getFlagImgBak and is appended to the fixed server prefix.
		String url = "http://s.media.example/" + microblog.getFlagImgBak();
		ApplicationHelper.loadImage(url, holder.imgview, Constants.DiOptionsTypeOne, Constants.animateFirstListener, 7);
		holder.centerTopContent.setText(microblog.getMicroblogName());
		holder.centerMiddleContent.setText("所属栏目：" + microblog.getMicroblogTypeName());
		holder.bottomContent.setText("发布时间：" + microblog.getCreateTime());
	}
}
