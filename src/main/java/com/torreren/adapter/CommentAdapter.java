/*
 * Lists user comments, each row showing an avatar chosen by sex code, name, grade, time and text.
 * Rows are recycled with a CommentHolder kept in the view tag, and the item id is just the
 * position.
 */
package com.torreren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreren.pojos.CustomerCommit;
import com.sdwlt.torreren.R;

/**
 * 网友点评列表：头像（按性别）、用户名、等级、时间、内容
 */
public class CommentAdapter extends IPullToRefreshListAdapter<CustomerCommit> {

	public CommentAdapter(Context context) {
		super(context);
	}

	@Override
	public long getItemId(int position) {
		// Position serves as the id, so ids are not stable across inserts or removals.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.comment_item, null);
			holder = new CommentHolder();
			holder.sexImg = (ImageView) convertView.findViewById(R.id.comment_item_sexImg);
			holder.name = (TextView) convertView.findViewById(R.id.comment_item_name);
			holder.grade = (TextView) convertView.findViewById(R.id.comment_item_grade);
			holder.time = (TextView) convertView.findViewById(R.id.comment_item_time);
			holder.content = (TextView) convertView.findViewById(R.id.comment_item_content);
			convertView.setTag(holder);
		} else {
			holder = (CommentHolder) convertView.getTag();
		}
		CustomerCommit commit = getItem(position);
		// Only a sex value of "1" selects iconman; any other value, null included, selects
		// iconwonman, and calling equals on the literal avoids a null pointer.
		holder.sexImg.setImageResource("1".equals(commit.getSex()) ? R.drawable.iconman : R.drawable.iconwonman);
		holder.name.setText(commit.getCustomerName());
		holder.grade.setText(commit.getGradeName());
		holder.time.setText(commit.getCreateTime());
		holder.content.setText(commit.getContent());
		return convertView;
	}

	/**
	 * Holds the five child views of a comment row so the lookups run once per inflated row.
	 */
	static class CommentHolder {
		ImageView sexImg;
		TextView name;
		TextView grade;
		TextView time;
		TextView content;
	}
}
