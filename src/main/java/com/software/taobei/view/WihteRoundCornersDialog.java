/*
 * Shows a message with up to three buttons and reports which button was clicked, by its 1-based
 * position, together with the caller's what value. The button count fixed at construction decides
 * which buttons are laid out; texts are set afterwards.
 */
package com.software.taobei.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.software.taobei.R;

/**
 * 白色圆角对话框：一段提示文字和1~3个按钮，点击第index个按钮（从1开始）回调DialogCallBack
 */
public class WihteRoundCornersDialog extends Dialog implements View.OnClickListener {

	/**
	 * 按钮点击回调，index为按钮序号（从1开始），what为创建对话框时传入的标识
	 */
	public interface DialogCallBack {
		void bttonclick(int index, int what);

		void bttonclick(int index);
	}

	private DialogCallBack callBack;
	private int what;
	private TextView tv_message;
	private TextView[] buttons;

	/**
	 * @param context
	 * @param theme 对话框样式
	 * @param buttonCount 按钮个数 1~3
	 * @param callBack 按钮点击回调
	 * @param what 回调时带回的标识
	 */
	public WihteRoundCornersDialog(Context context, int theme, int buttonCount, DialogCallBack callBack, int what) {
		super(context, theme);
		this.callBack = callBack;
		this.what = what;
		setContentView(R.layout.wihteroundcornersdialog);
		tv_message = (TextView) findViewById(R.id.wrcd_tv_message);
		// The array order fixes the index passed back: the first view is button 1.
		buttons = new TextView[] { (TextView) findViewById(R.id.wrcd_tv_button1),
				(TextView) findViewById(R.id.wrcd_tv_button2), (TextView) findViewById(R.id.wrcd_tv_button3) };
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setOnClickListener(this);
			// Buttons at or beyond buttonCount are GONE, so a count of 2 hides only the third
			// button; 0 or less hides all three, and more than 3 shows all three.
			buttons[i].setVisibility(i < buttonCount ? View.VISIBLE : View.GONE);
		}
	}

	public void setMessagetext(String message) {
		tv_message.setText(message);
	}

	/**
	 * All three texts are set even when some buttons are hidden, so callers pass a value for each.
	 */
	public void setButtonText(String text1, String text2, String text3) {
		buttons[0].setText(text1);
		buttons[1].setText(text2);
		buttons[2].setText(text3);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < buttons.length; i++) {
			if (v == buttons[i]) {
				// Only the two-argument callback is called here, so the one-argument version is
				// never reached from this class.
				callBack.bttonclick(i + 1, what);
			}
		}
	}
}
