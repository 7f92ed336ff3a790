package com.software.taobei.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.software.taobei.R;

/**
 * 评价星级：一排5颗星，setStartNum(n)点亮前n颗
 */
public class LayoutProductCommentStartView extends LinearLayout {

	private static final int MAX_START = 5;
	private ImageView[] starts = new ImageView[MAX_START];

	public LayoutProductCommentStartView(Context context) {
		super(context);
		init(context);
	}

	public LayoutProductCommentStartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		int size = (int) (14 * context.getResources().getDisplayMetrics().density);
		int margin = (int) (2 * context.getResources().getDisplayMetrics().density);
		for (int i = 0; i < MAX_START; i++) {
			ImageView iv = new ImageView(context);
			LayoutParams params = new LayoutParams(size, size);
			params.rightMargin = margin;
			iv.setLayoutParams(params);
			iv.setImageResource(R.drawable.lpcs_star_off);
			addView(iv);
			starts[i] = iv;
		}
	}

	/**
	 * 设置星级
	 * 
	 * @param num 0~5
	 */
	public void setStartNum(int num) {
		for (int i = 0; i < MAX_START; i++) {
			starts[i].setImageResource(i < num ? R.drawable.lpcs_star_on : R.drawable.lpcs_star_off);
		}
	}
}
