/*
 * Shows the result of a payment taken from intent extras: order number from "msg1", success flag
 * from "msg2" and amount from "msg3". onCreate picks the title from the flag, and goRefrush fills
 * the text views with the same choice. The order button opens the all-orders list and closes this
 * screen.
 */
package com.software.taobei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.software.taobei.AymActivity;
import com.software.taobei.R;

import net.tsz.afinal.annotation.view.ViewInject;

public class ShoppingPayResultActivity extends AymActivity {

	@ViewInject(click = "goOrderList", id = R.id.payresult_btn_order)
	private Button btnGoOrderDetail;

	@ViewInject(id = R.id.payresult_tv_money)
	private TextView tvMoney;
	@ViewInject(id = R.id.payresult_tv_msg)
	private TextView tvMsg;
	@ViewInject(id = R.id.payresult_tv_ordernumber)
	private TextView tvOrderNum;
	@ViewInject(id = R.id.payresult_tv_result)
	private TextView tvResult;
	private String orderNum;
	private boolean isSuccess;
	private String payMoney;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_shopping_payresult);
		Intent intent = getIntent();
		orderNum = intent.getStringExtra("msg1");
		// A missing "msg2" extra reads as false, so the screen then shows the failure texts.
		isSuccess = intent.getBooleanExtra("msg2", false);
		payMoney = intent.getStringExtra("msg3");

		if (isSuccess) {
			initActivityTitle(R.string.payresult_title_success);
		} else {
			initActivityTitle(R.string.payresult_title_failure);
		}
		goRefrush();

	}

	private void goRefrush() {
		tvOrderNum.setText(orderNum);
		// The amount is shown as passed in, with no formatting.
		tvMoney.setText(payMoney);
		if (isSuccess) {
			tvResult.setText(getString(R.string.payresult_title_success));
			tvMsg.setText(getString(R.string.payresult_tv_msg_success));
		} else {
			tvResult.setText(getString(R.string.payresult_title_failure));
			tvMsg.setText(getString(R.string.payresult_tv_msg_failure));
		}

	}

	public void goOrderList(View v) {
		Intent intent = new Intent(this, ShoppingAllOrderListActivity.class);
		startActivity(intent);
		// Finishing removes this screen, so going back from the order list skips the payment
		// result.
		finish();

	}

}
