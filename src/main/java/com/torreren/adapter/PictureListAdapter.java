/*
 * Base for list rows made of one picture and three text lines. getView inflates a row or reuses
 * one, resets every view's visibility, then passes the item to the subclass's setValues. The reset
 * runs before setValues on every call, so a subclass can hide a line without that state carrying
 * over to the next item in a recycled row.
 */
package com.torreren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sdwlt.torreren.R;

/**
 * 图片加三行文字的列表项（subjectvideo_item），子类只填写每项的内容
 */
public abstract class PictureListAdapter<T> extends IPullToRefreshListAdapter<T> {

	public PictureListAdapter(Context context) {
		super(context);
	}

	/**
	 * 把一项数据填到列表项中
	 */
	protected abstract void setValues(PictureHolder holder, T item);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PictureHolder holder;
		// A new row caches its views in a PictureHolder stored as the view's tag, so recycled rows
		// skip the findViewById lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.subjectvideo_item, null);
			holder = new PictureHolder();
			holder.imgview = (ImageView) convertView.findViewById(R.id.subject_videoItemImg);
			holder.bookImg = (ImageView) convertView.findViewById(R.id.collect_bookImg);
			holder.centerTopContent = (TextView) convertView.findViewById(R.id.subject_videoTopText);
			holder.centerMiddleContent = (TextView) convertView.findViewById(R.id.subject_videoMiddleText);
			holder.bottomContent = (TextView) convertView.findViewById(R.id.subject_videoBottomText);
			// 列表中没有删除按钮
			convertView.findViewById(R.id.collection_close_order).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (PictureHolder) convertView.getTag();
		}
		// Subclasses set some of these views to GONE. Resetting them here stops a recycled row
		// from keeping another item's hidden lines.
		holder.imgview.setVisibility(View.VISIBLE);
		holder.bookImg.setVisibility(View.GONE);
		holder.centerMiddleContent.setVisibility(View.VISIBLE);
		holder.bottomContent.setVisibility(View.VISIBLE);
		setValues(holder, getItem(position));
		return convertView;
	}

	/**
	 * Holds one row's views and is filled once, when the row is inflated.
	 */
	static class PictureHolder {
		ImageView imgview;
		ImageView bookImg;
		TextView centerTopContent;
		TextView centerMiddleContent;
		TextView bottomContent;
	}
}
