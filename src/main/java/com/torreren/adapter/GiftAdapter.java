/*
 * Lists redeemed gifts by reusing the order-list row layout with its close button hidden, showing
 * claim status, gift name and exchange time.
 */
package com.torreren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torreren.pojos.Gift;
import com.sdwlt.torreren.R;

/**
 * 我的礼品列表：领取状态、礼品名、兑换时间
 */
public class GiftAdapter extends IPullToRefreshListAdapter<Gift> {

	public GiftAdapter(Context context) {
		super(context);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated per call and convertView is ignored, so every row is built from
		// scratch.
		View view = inflater.inflate(R.layout.myorder_list_item, null);
		TextView status = (TextView) view.findViewById(R.id.myorder_channel_title);
		TextView name = (TextView) view.findViewById(R.id.myorder_list_title);
		TextView time = (TextView) view.findViewById(R.id.myorder_list_time);
		view.findViewById(R.id.close_order).setVisibility(View.GONE);
		Gift gift = getItem(position);
		// Only an isGet of "1" reads as claimed; anything else, null included, shows as unclaimed.
		status.setText("1".equals(gift.getIsGet()) ? "已领取" : "未领取");
		name.setText(gift.getGiftName());
		time.setText("兑换时间：" + gift.getExchangeTime());
		return view;
	}
}
