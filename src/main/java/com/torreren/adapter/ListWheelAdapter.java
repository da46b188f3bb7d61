/*
 * Exposes a list of strings to a wheel picker, returning null for indexes outside the list and
 * reporting the length of the longest string.
 */
package com.torreren.adapter;

import com.torreren.views.WheelAdapter;

import java.util.List;

/**
 * 以字符串列表为数据的滚轮适配器（省、市）
 */
public class ListWheelAdapter implements WheelAdapter {

	private List<String> items;

	public ListWheelAdapter(List<String> items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < items.size()) {
			return items.get(index);
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		int maxLength = 0;
		for (String item : items) {
			// For example, items "ab" and "abcd" give 4; an empty list gives 0.
			maxLength = Math.max(maxLength, item.length());
		}
		return maxLength;
	}
}
