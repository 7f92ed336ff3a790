/*
 * Shows the user's wallet: every time the screen resumes it posts the logged-in user name to the
 * cash-account endpoint, and callBackResult fills the usable and locked balances from the reply.
 * The same reply sets TotalCash, isApply and applyMoney, which qushenqingtixian later reads to
 * open the withdrawal screen or to show the minimum-amount toast. If the device is offline on
 * resume, NoNetWorkActivity is started with request code 404; onActivityResult then either reloads
 * the data or closes this screen. Each row click handler only starts another activity.
 */
package com.software.taobei.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.software.taobei.AymActivity;
import com.software.taobei.R;
import com.software.taobei.util.getdata.LoginUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

/**
 * 我的钱包activity
 * 
 * @category MyCashActivity
 */
public class MyCashActivity extends AymActivity {
	private MyCashActivity mContext;
	/**
	 * The click attribute names a public method of this class that takes a View, so renaming a
	 * handler means changing this string too.
	 */
	@ViewInject(click = "Coupon", id = R.id.mycash_rl_coupon)
	private RelativeLayout mycash_rl_coupon;
	@ViewInject(click = "Transaction", id = R.id.mycash_rl_transaction)
	private RelativeLayout mycash_rl_transaction;
	@ViewInject(click = "Point", id = R.id.mycash_rl_point)
	private RelativeLayout mycash_rl_point;
	@ViewInject(click = "MyTalkU", id = R.id.mycash_rl_mytalku)
	private RelativeLayout mycash_rl_mytalku;
	@ViewInject(click = "Commission", id = R.id.mycash_rl_mycommission)
	private RelativeLayout mycash_rl_mycommission;
	@ViewInject(click = "Invication", id = R.id.mycash_rl_invitation)
	private RelativeLayout mycash_rl_invitation;
	@ViewInject(click = "bindingbank", id = R.id.mycash_rl_bindcard)
	private RelativeLayout mycash_rl_bindcard;

	// 有tolku 有佣金
	@ViewInject(id = R.id.mycash_iv_mytalku_line)
	private ImageView mycash_iv_mytalku_line;
	@ViewInject(id = R.id.mycash_iv_mycommission_line)
	private ImageView mycash_iv_mycommission_line;

	// 我的钱包
	@ViewInject(id = R.id.i_c_y_tv_money)
	private TextView et_usable;
	@ViewInject(id = R.id.i_c_s_tv_money)
	private TextView et_lock;
	/**
	 * The pattern always gives two decimal places and at least one integer digit; for example 12.5
	 * becomes "12.50" and 0 becomes "0.00".
	 */
	DecimalFormat fmt = new DecimalFormat("0.00");

	/**
	 * This tag is passed with the request and comes back as tag, routing the response in the
	 * switch below.
	 */
	private final int what_money = 1;

	/**
	 * Minimum withdrawal amount taken from minimunAccount; it stays 0 until the first successful
	 * reply.
	 */
	private int applyMoney;

	// 充值
	private View.OnClickListener gotopup = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if (!LoginUtil.isLogin(MyCashActivity.this)) {
				onResume();
			}
			Intent intent = new Intent(MyCashActivity.this,
					UserCashTopupActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * Full-precision balance handed to the withdrawal screen as "msg1"; it stays "" until a reply
	 * carries a non-empty TotalCash.
	 */
	private String TotalCash = "";
	/**
	 * Set from IsTiXian on each successful reply; while false, qushenqingtixian shows a toast
	 * instead of opening the withdrawal screen.
	 */
	boolean isApply = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycash);
		initActivityTitle(R.string.myuser_tv_fun_cashaccount2, true,
				R.drawable.topup, gotopup);

		// Both rows and their separator lines are forced visible here, whatever the layout sets.
		mycash_iv_mytalku_line.setVisibility(View.VISIBLE);
		mycash_iv_mycommission_line.setVisibility(View.VISIBLE);

		mycash_rl_mytalku.setVisibility(View.VISIBLE);
		mycash_rl_mycommission.setVisibility(View.VISIBLE);

		// onResume runs after onCreate, so mContext is already set when the network check uses it.
		mContext = this;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 无网状态
		if (!isNetworkConnected(mContext)) {

			// The fetch below still runs after this; request code 404 is how onActivityResult
			// recognises the return from this screen.
			Intent intent = new Intent(this, NoNetWorkActivity.class);
			startActivityForResult(intent, 404);
		}

		// 获取钱包信息
		getData_moneyInfo();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK from request 404 reloads the wallet; result code 2 from any request closes
		// this screen; any other result is ignored.
		if (resultCode == Activity.RESULT_OK) {

			// 加载界面
			if (requestCode == 404) {
				getData_moneyInfo();
			}

		} else if (resultCode == 2) {
			mContext.finish();
		}
	}

	/**
	 * 优惠券
	 * 
	 * @param view
	 */
	public void Coupon(View view) {
		Intent intent = new Intent(this, UserCouponActivity.class);
		this.startActivity(intent);
	}

	/**
	 * 交易记录
	 * 
	 * @param view
	 */
	public void Transaction(View view) {
		Intent intent = new Intent(this, TransactionDetailActivity.class);
		this.startActivity(intent);
	}

	/**
	 * 积分
	 * 
	 * @param view
	 */
	public void Point(View view) {
		Intent intent = new Intent(this, PointCenterActivity.class);
		this.startActivity(intent);
	}

	/**
	 * TalkU
	 * 
	 * @param view
	 */
	public void MyTalkU(View view) {
		Intent intent = new Intent(this, MyTalkUActivity.class);
		this.startActivity(intent);
	}

	/**
	 * 推广佣金
	 * 
	 * @param view
	 */
	public void Commission(View view) {
		Intent intent = new Intent(this, MyCommissionActivity.class);
		this.startActivity(intent);
	}

	/**
	 * 我的邀请
	 * 
	 * @param view
	 */
	public void Invication(View view) {
		Intent intent = new Intent(this, MyInvitationActivity.class);
		this.startActivity(intent);
	}

	/**
	 * 绑定银行卡
	 * 
	 * @param v
	 */
	public void bindingbank(View v) {
		Intent intent = new Intent(this, UserBankCardListActivity.class);
		this.startActivity(intent);
	}

	/**
	 * 获取钱包信息
	 */
	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {

		@Override
		public void resultReturn(int flag, Object tag, SingletEntity entity) {

			// The loading toast is dismissed before any branch, so it closes on success, on a
			// server error code and on a network failure alike.
			loadingToast.dismiss();
			if (flag == 1) {

				// The tag is the int passed to doPost, returned boxed as an Integer.
				int what = (Integer) tag;

				String code = entity.getCode();
				String msg = entity.getMsg();
				// Only code "0" counts as success; any other code shows the server message and
				// leaves the displayed values unchanged.
				if (!"0".equals(code)) {
					// 服务器错误
					toast.showToast(msg);

				} else {
					List<JsonMap<String, Object>> data;
					// 成功
					switch (what) {
					case what_money:
						data = JsonParseHelper
								.getList_JsonMap(entity.getInfo());
						// Only the first record is used. An empty list shows 0.00 for both
						// balances but leaves isApply and applyMoney as they were.
						if (data.size() > 0) {
							JsonMap<String, Object> info = data.get(0);

							if (!"".equals(info.getStringNoNull("TotalCash"))) {

								et_usable.setText(fmt.format(Double
										.valueOf(info
												.getStringNoNull("TotalCash"))));
								// The label is rounded to two places, but TotalCash keeps the
								// server digits in plain notation: "12.5" shows as "12.50" while
								// TotalCash stays "12.5", and "1E+3" becomes "1000".
								TotalCash = new BigDecimal(info
										.getStringNoNull("TotalCash"))
										.toPlainString();
							}
							if (!"".equals(info.getStringNoNull("HasLockedCash"))) {
								et_lock.setText(fmt.format(Double.valueOf(info
										.getStringNoNull("HasLockedCash"))));
							}
							isApply=info.getBoolean("IsTiXian");
							applyMoney=info.getInt("minimunAccount");
						}else{
							et_usable.setText("0.00");
							et_lock.setText("0.00");
						}

						break;
					default:
						break;
					}
				}

			} else if (flag == -1) {
				// 网络异常
				toast.showToast(getString(com.software.taobei.R.string.neterror));
			}
		}
	};

	/**
	 * 获取钱包信息
	 */
	private void getData_moneyInfo() {
		loadingToast.show();

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userName", LoginUtil.getUserName(this));
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPost("/UserWebService.asmx/UserInfoUserCashAccountByUsername", "UserName", map,
				what_money);
	}

	/**
	 * 去申请提现界面
	 * 
	 * @param view
	 */
	public void qushenqingtixian(View view) {
		// Before any successful reply isApply is false and applyMoney is 0, so the toast reads
		// "满0元才可以提现哟".
		if (isApply) {
			Intent intent = new Intent(MyCashActivity.this,
					MyCashoftixianActivity.class);
			intent.putExtra("msg1", TotalCash);
			// Passed as an int extra; the withdrawal screen reads it back with getIntExtra and a
			// default of 0.
			intent.putExtra("msg2", applyMoney);
			
			MyCashActivity.this.startActivity(intent);
		} else {
			toast.showToast("满"+applyMoney+"元才可以提现哟");
		}

	}

}
