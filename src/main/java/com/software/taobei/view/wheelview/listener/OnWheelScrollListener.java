/*
 * Lets code hear when a touch starts moving a wheel and when the wheel has settled on an item.
 */
package com.software.taobei.view.wheelview.listener;

import com.software.taobei.view.wheelview.WheelView;

/**
 * 滚轮滚动监听：开始滚动和停止滚动（已停在某一项上）时回调
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
