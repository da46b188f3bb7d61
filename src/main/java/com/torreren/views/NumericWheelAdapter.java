/*
 * Wheel adapter for the inclusive integer range minValue to maxValue, where index i shows minValue
 * + i, so 5 to 10 gives six items, "5" through "10".
 */
package com.torreren.views;

/**
 * 显示从最小值到最大值的整数的滚轮适配器
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		return Integer.toString(minValue + index);
	}

	@Override
	public int getMaximumLength() {
		// The width comes from the longer decimal string of the two ends, so -5 to 3 gives 2,
		// counting the minus sign.
		return Math.max(Integer.toString(minValue).length(), Integer.toString(maxValue).length());
	}
}
