/*
 * Renders a list of ShareButtonItem entries as icon-and-label cells, one cell per entry in
 * shareButtonList. Each cell is inflated from the item layout. The icon is applied as the image
 * view's background and the label as the title text.
 */
package com.torreren.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sdwlt.torreren.R;

import java.util.ArrayList;
import java.util.List;

class ShareButtonAdapter extends BaseAdapter {

	/**
	 * This adapter reads only iconResID and label; clickListener and flag are carried for other
	 * code.
	 */
	static class ShareButtonItem {
		public int iconResID;
		public String label;
		public View.OnClickListener clickListener = null;
		public String flag;
	}

	private List<ShareButtonItem> shareButtonList = new ArrayList<ShareButtonItem>();
	private LayoutInflater inflater;
	private Context mContext;

	public ShareButtonAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return shareButtonList.size();
	}

	@Override
	public Object getItem(int position) {
		return shareButtonList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so each call inflates a brand-new cell.
		ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.share_popupwindow_item, null);
		ImageView iconView = (ImageView) contentView.findViewById(R.id.share_icon);
		iconView.setBackgroundResource(shareButtonList.get(position).iconResID);
		TextView flagTextView = (TextView) contentView.findViewById(R.id.share_icon_title);
		flagTextView.setText(shareButtonList.get(position).label);
		return contentView;
	}

	/**
	 * Returns the live backing list, so items added through it change getCount and getView.
	 */
	public List<ShareButtonItem> getShareButtonList() {
		return shareButtonList;
	}

	/**
	 * Replaces the backing list with the caller's list object itself rather than copying its
	 * items.
	 */
	public void setShareButtonList(List<ShareButtonItem> shareButtonList) {
		this.shareButtonList = shareButtonList;
	}

}
