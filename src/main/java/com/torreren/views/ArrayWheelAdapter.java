/*
 * Adapts an array to the wheel adapter interface, showing each element through its toString.
 */
package com.torreren.views;

/**
 * 以数组为数据源的滚轮适配器
 * 
 * @param <T>
 *            数组元素类型
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		return items[index].toString();
	}

	@Override
	public int getMaximumLength() {
		// Returns the longest toString length over all items: 0 for an empty array, and a null
		// element throws NullPointerException.
		int max = 0;
		for (T item : items) {
			max = Math.max(max, item.toString().length());
		}
		return max;
	}
}
