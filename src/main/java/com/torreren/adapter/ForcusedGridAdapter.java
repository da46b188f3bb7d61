/*
 * Base for horizontal selectable cells such as months or days. Subclasses supply each cell's text.
 * The index set through setForcused decides which cell gets the selected colour and overlay
 * background; every other cell gets white text on the plain background.
 */
package com.torreren.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sdwlt.torreren.R;

/**
 * 横向的时间格子（月份、日期），选中的格子高亮
 */
public abstract class ForcusedGridAdapter<T> extends IPullToRefreshListAdapter<T> {

	/**
	 * Index of the highlighted cell. It starts at 0, so the first cell is highlighted until
	 * setForcused is called, and changing it does not redraw the grid by itself.
	 */
	private int curForcused = 0;

	public ForcusedGridAdapter(Context context) {
		super(context);
	}

	/**
	 * 格子中显示的文字
	 */
	protected abstract String getText(T item);

	/**
	 * 设置选中的格子
	 */
	public void setForcused(int position) {
		curForcused = position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.channelcontent, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.common_sel_name);
		RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.common_sel_layout);
		name.setVisibility(View.VISIBLE);
		name.setText(getText(getItem(position)));
		if (position == curForcused) {
			name.setTextColor(context.getResources().getColor(R.color.selected));
			layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bt_shaixuan_fuceng));
		} else {
			name.setTextColor(Color.WHITE);
			layout.setBackgroundColor(context.getResources().getColor(R.color.lv_channel_sel_layout_bg));
		}
		return convertView;
	}
}
