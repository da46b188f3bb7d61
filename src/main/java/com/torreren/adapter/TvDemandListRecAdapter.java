/*
 * Keeps the parent's row for program types but overwrites its third line with rank, popularity and
 * interaction counts.
 */
package com.torreren.adapter;

import android.content.Context;

import com.torreren.pojos.ProgramType;

/**
 * 电视点播人气栏目列表：最后一行显示排名、人气、互动
 */
public class TvDemandListRecAdapter extends TvDemandListNewAdapter {

	public TvDemandListRecAdapter(Context context) {
		super(context);
	}

	@Override
	protected void setValues(PictureHolder holder, ProgramType program) {
		// The parent runs first, so its text is already in place when it is replaced here.
		super.setValues(holder, program);
		holder.bottomContent.setText("排名：" + program.getRank() + "  人气：" + program.getPopularNum() + "  互动：" + program.getInteractiveNum());
	}
}
