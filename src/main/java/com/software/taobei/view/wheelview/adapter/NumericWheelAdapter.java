/*
 * Presents the whole numbers from minValue to maxValue as wheel items, each optionally formatted
 * and followed by a label.
 */
package com.software.taobei.view.wheelview.adapter;

import android.content.Context;

/**
 * 数字滚轮：从minValue到maxValue的整数，可按format格式化（如"%02d"），可加单位（如"年"）
 */
public class NumericWheelAdapter implements WheelViewAdapter {

	private int minValue;
	private int maxValue;
	private String format;
	private String label = "";

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	/**
	 * 每一项后面显示的单位
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public int getItemsCount() {
		// Both ends are included, so 1950 to 2030 gives 81 items; maxValue below minValue gives
		// zero or fewer.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItemText(int index) {
		int value = minValue + index;
		// Index 0 is minValue; with "%02d", the value 5 becomes "05" before the label is added.
		String text = format != null ? String.format(format, value) : Integer.toString(value);
		return text + label;
	}
}
