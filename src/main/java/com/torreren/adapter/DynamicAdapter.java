/*
 * Renders a profile's activity feed in the PictureHolder row. For each item it picks either the
 * book-cover image view or the normal one, and it hides the parts that the item marks as absent.
 */
package com.torreren.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.torreren.pojos.Dynamic;
import com.torreren.utils.ApplicationHelper;
import com.torreren.utils.Constants;

/**
 * 个人主页的动态列表：图片（图书用书封样式，noImg不显示）、动作和节目名、频道、日期
 */
public class DynamicAdapter extends PictureListAdapter<Dynamic> {

	public DynamicAdapter(Context context) {
		super(context);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	protected void setValues(PictureHolder holder, Dynamic item) {
		// The normal image starts hidden and becomes visible again only if it is chosen below.
		holder.imgview.setVisibility(View.GONE);
		if (!"noImg".equals(item.getImgUrl())) {
			// A program type of "book" routes the image to bookImg; every other type, null
			// included, uses imgview.
			ImageView img = "book".equals(item.getProgramType()) ? holder.bookImg : holder.imgview;
			img.setVisibility(View.VISIBLE);
			String url = "http://s.media.example/" + item.getImgUrl();
			ApplicationHelper.loadImage(url, img, Constants.DiOptionsTypeOne, Constants.animateFirstListener, 0);
		}
		holder.centerTopContent.setText(item.getActionType() + "：" + item.getProgramName());
		if ("noChannel".equals(item.getChannelName())) {
			holder.centerMiddleContent.setVisibility(View.GONE);
		} else {
			holder.centerMiddleContent.setText(item.getChannelName());
		}
		holder.bottomContent.setText(item.getTime());
	}
}
