/*
 * Lists search-history keywords and adds one trailing row that clears the history. Tapping a
 * keyword row calls the search fragment with that keyword, and tapping the trailing row asks the
 * fragment to delete the history. setHistoryArr only swaps the array, so callers must call
 * notifyDataSetChanged for the list to refresh.
 */
package com.torreren.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torreren.base.activity.BaseActivity;
import com.torreren.fragment.SearchFragment;
import com.sdwlt.torreren.R;

/**
 * 搜索历史列表，最后一项为清空搜索历史
 */
public class ScrellistAdapter extends BaseAdapter {

	private String[] historyArr;
	private LayoutInflater inflater;
	private SearchFragment searchFragment;

	public ScrellistAdapter(BaseActivity context, String[] historyArr, SearchFragment searchFragment) {
		this.historyArr = historyArr;
		this.searchFragment = searchFragment;
		inflater = LayoutInflater.from(context);
	}

	public void setHistoryArr(String[] historyArr) {
		this.historyArr = historyArr;
	}

	@Override
	public int getCount() {
		// A null or empty history gives no rows at all, so the clear row appears only when there
		// is something to clear. For example, three keywords give four rows.
		if (historyArr == null || historyArr.length == 0) {
			return 0;
		}
		return historyArr.length + 1;
	}

	@Override
	public Object getItem(int position) {
		// The extra last position holds no keyword, so it maps to null.
		return position < historyArr.length ? historyArr[position] : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored. Each row therefore
		// gets its own listener, bound to that row's keyword.
		View view = inflater.inflate(R.layout.annunce_item, null);
		TextView text = (TextView) view.findViewById(R.id.annunce_item_tittle);
		// The position equal to the array length is the clear-history row.
		if (position < historyArr.length) {
			final String keyword = historyArr[position];
			text.setText(keyword);
			text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					searchFragment.searchRenameArray(keyword);
				}
			});
		} else {
			text.setText("清空搜索历史");
			text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					searchFragment.delRenameArray();
				}
			});
		}
		return view;
	}
}
