/*
 * Base for the list adapters: it holds the item list, context and inflater, and implements count
 * and item lookup so subclasses only write getView and getItemId.
 */
package com.torreren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器的基类，数据放在viewList中（SqliteBufferUtil填充）
 */
public abstract class IPullToRefreshListAdapter<T> extends BaseAdapter {

	public List<T> viewList = new ArrayList<T>();
	public Context context;
	public LayoutInflater inflater;
	// 当前选中项的id
	public int currentSelectedId;

	public IPullToRefreshListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list, which setResultList can store, counts as empty.
		return viewList == null ? 0 : viewList.size();
	}

	@Override
	public T getItem(int position) {
		return viewList.get(position);
	}

	/**
	 * 设置数据，保留调用者的list引用
	 */
	public void setResultList(List<T> list) {
		viewList = list;
	}

	/**
	 * 追加数据（加载更多）
	 */
	public void addAllResultList(List<T> list) {
		// Appends to whatever list is held; if that list came from setResultList, the caller's own
		// list grows too.
		viewList.addAll(list);
	}

	/**
	 * 设置选中项并刷新
	 */
	public void setSelection(int id) {
		currentSelectedId = id;
		notifyDataSetChanged();
	}
}
