/*
 * Feeds a list of announcements to a list view, one title row each. Tapping a title opens the
 * shared web fragment on the announcement page with that announcement's id, and the hosting
 * activity performs the switch.
 */
package com.torreren.views;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torreren.base.activity.BaseActivity;
import com.torreren.fragment.CommonWebFragment;
import com.torreren.pojos.Announcement;
import com.sdwlt.torreren.R;

import java.util.ArrayList;
import java.util.List;

class AnnAdapter extends BaseAdapter {
	/**
	 * Starts empty, so getCount is 0 before setmList. setmList stores the given list itself, so
	 * later changes to that list show up in getCount and the rows.
	 */
	private List<Announcement> mList = new ArrayList<Announcement>();
	private Context mContext;
	private LayoutInflater inflater;

	@Override
	public int getCount() {
		return mList.size();
	}

	public AnnAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it follows the row, not the announcement, when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout layoutMain = (LinearLayout) inflater.inflate(R.layout.annunce_item, null);
		TextView tittle = (TextView) layoutMain.findViewById(R.id.annunce_item_tittle);
		final Announcement tempNotice = mList.get(position);
		tittle.setText(tempNotice.getTitle());
		tittle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The context must be a BaseActivity or this cast throws ClassCastException. The
				// fragment's bundle carries the id as a string, the page path and backToPage true,
				// and loadFragment also receives true.
				BaseActivity act = ((BaseActivity) mContext);
				Bundle b = new Bundle();
				b.putString("Look_Notice_Id", tempNotice.getAnnouncementId() + "");
				b.putString("urlString", "index/ann.html");
				b.putBoolean("backToPage", true);
				CommonWebFragment cwf = new CommonWebFragment();
				cwf.setArguments(b);
				act.loadFragment(cwf, true);
			}
		});
		return layoutMain;
	}

	public List<Announcement> getmList() {
		return mList;
	}

	public void setmList(List<Announcement> mList) {
		this.mList = mList;
	}
}
