/*
 * Lists related microblog posts with title and creation time, inflating a new customer_view_item
 * row on each call and using the microblog id as the item id.
 */
package com.torreren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torreren.pojos.Microblog;
import com.sdwlt.torreren.R;

/**
 * 微博详情页的相关微博：标题、发布时间
 */
public class MicblogDetailsAdapter extends IPullToRefreshListAdapter<Microblog> {

	public MicblogDetailsAdapter(Context context) {
		super(context);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getMicroblogId().intValue();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so no row state carries over between positions.
		View view = inflater.inflate(R.layout.customer_view_item, null);
		TextView title = (TextView) view.findViewById(R.id.customer_view_title);
		TextView time = (TextView) view.findViewById(R.id.customer_view_time);
		Microblog microblog = getItem(position);
		title.setText(microblog.getMicroblogName());
		time.setText(microblog.getCreateTime());
		return view;
	}
}
