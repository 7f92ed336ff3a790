/*
 * Gives a wheel its item count and the text for each index from 0.
 */
package com.software.taobei.view.wheelview.adapter;

/**
 * 滚轮的数据：项数和每一项显示的文字
 */
public interface WheelViewAdapter {
	int getItemsCount();

	String getItemText(int index);
}
