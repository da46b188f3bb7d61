/*
 * Reuses the microblog row binding, then overwrites the bottom line with rank, popularity and
 * interaction counts.
 */
package com.torreren.adapter;

import android.content.Context;

import com.torreren.pojos.Microblog;

/**
 * 微博人气列表：最后一行显示排名、人气、互动
 */
public class MicblogListRecAdapter extends MicblogListNewAdapter {

	public MicblogListRecAdapter(Context context) {
		super(context);
	}

	@Override
	protected void setValues(PictureHolder holder, Microblog microblog) {
		// super must run first so that the overwrite below replaces the publish time.
		super.setValues(holder, microblog);
		holder.bottomContent.setText("排名：" + microblog.getRank() + "  人气：" + microblog.getPopularNum() + "  互动：" + microblog.getInteractiveNum());
	}
}
