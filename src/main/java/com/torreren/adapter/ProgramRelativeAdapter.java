/*
 * Base for related-program lists that show a name and a time in each row. Subclasses supply both
 * strings and the item id. The row whose getItemId equals the inherited currentSelectedId gets the
 * highlight background, so highlighting only works when that value uses the same id scheme as the
 * subclass.
 */
package com.torreren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sdwlt.torreren.R;

/**
 * 详情页的相关节目列表：名称加时间，正在播放的一项高亮（setSelection传入其id）
 */
public abstract class ProgramRelativeAdapter<T> extends IPullToRefreshListAdapter<T> {

	public ProgramRelativeAdapter(Context context) {
		super(context);
	}

	protected abstract String getName(T item);

	protected abstract String getTime(T item);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The views are looked up only when a row is first inflated. After that they come from the
		// holder in the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.program_relative_list_item_in_player, null);
			holder = new ViewHolder();
			holder.container = (RelativeLayout) convertView.findViewById(R.id.program_relative_item_in_player_container);
			holder.time = (TextView) convertView.findViewById(R.id.videoUpdateDate);
			holder.name = (TextView) convertView.findViewById(R.id.videoName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		T item = getItem(position);
		holder.name.setText(getName(item));
		holder.time.setText(getTime(item));
		// Both branches set a background, so a recycled row that was highlighted before gets reset
		// to the normal background.
		if (getItemId(position) == currentSelectedId) {
			holder.container.setBackgroundResource(R.drawable.highlight);
		} else {
			holder.container.setBackgroundResource(R.drawable.comm);
		}
		return convertView;
	}

	/**
	 * Caches one row's views as the convert view's tag.
	 */
	static class ViewHolder {
		TextView name;
		TextView time;
		RelativeLayout container;
	}
}
