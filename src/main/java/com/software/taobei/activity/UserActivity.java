/*
 * Fills the user-centre header and routes its entry buttons. onResume fills the header each time
 * the screen shows. Logged out, it shows fixed defaults; logged in, it shows the nickname at once
 * and posts a request whose reply replaces name, points, cash and photo. openEntry is one click
 * handler for all entries: it sends logged-out users to login and otherwise opens the screen for
 * the tapped view's id.
 */
package com.software.taobei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.software.taobei.AymActivity;
import com.software.taobei.R;
import com.software.taobei.util.StringUtil;
import com.software.taobei.util.getdata.LoginUtil;
import com.software.taobei.view.MyImageView;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

/**
 * 个人中心（主页面第四个标签）
 */
public class UserActivity extends AymActivity {
	@ViewInject(id = R.id.user_myiv_photo)
	private MyImageView myiv_photo;
	@ViewInject(id = R.id.user_tv_name)
	private TextView tv_name;
	@ViewInject(id = R.id.user_tv_point)
	private TextView tv_point;
	@ViewInject(id = R.id.user_tv_cash)
	private TextView tv_cash;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);
		initActivityTitle(R.string.main_tab4);
		// unregisterReceiver throws when the receiver is not registered, so the exception is
		// ignored.
		try {
			unregisterReceiver(goShoppingCartBroadcastReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (LoginUtil.isLogin(this)) {
			tv_name.setText(LoginUtil.getNickName(this));
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userName", LoginUtil.getUserName(this));
			// The tag 0 is not checked in the callback, since this is the screen's only request.
			new GetDataUtil(callBackResult).doPost("/UserWebService.asmx/UserInfoPointTotalCashrealName", "UserName", params, 0);
		} else {
			tv_name.setText(R.string.user_centre_login);
			tv_point.setText("0");
			tv_cash.setText(StringUtil.StringTodouble2("0"));
			myiv_photo.setImgUrl("");
		}
	}

	private GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {
		@Override
		public void resultReturn(int flag, Object tag, SingletEntity entity) {
			// A network failure shows a message and leaves the header as it is.
			if (flag == -1) {
				toast.showToast(R.string.neterror);
				return;
			}
			List<JsonMap<String, Object>> list = JsonParseHelper.getList_JsonMap(entity.getInfo());
			// Besides a failed reply or an empty list, the reply is dropped when the user logged
			// out while it was in flight, so the logged-out defaults are not overwritten.
			if (flag != 1 || !"0".equals(entity.getCode()) || list.size() == 0 || !LoginUtil.isLogin(UserActivity.this)) {
				return;
			}
			JsonMap<String, Object> info = list.get(0);
			// 没有真实姓名时显示昵称，再没有时显示账户名
			String name = info.getStringNoNull("realName");
			if (TextUtils.isEmpty(name)) {
				name = TextUtils.isEmpty(LoginUtil.getNickName(UserActivity.this)) ? LoginUtil.getUserName(UserActivity.this) : LoginUtil.getNickName(UserActivity.this);
			}
			tv_name.setText(name);
			// Missing points or cash fall back to "0", matching the logged-out defaults.
			tv_point.setText(info.getStringNoNull("TotalPoint", "0"));
			tv_cash.setText(StringUtil.StringTodouble2(info.getStringNoNull("TotalCash", "0")));
			myiv_photo.setImgUrl(info.getStringNoNull("Photo"));
		}
	};

	/**
	 * 个人中心各入口，未登录时先去登录
	 */
	public void openEntry(View v) {
		// Every entry, the header included, requires login.
		if (!LoginUtil.isLogin(this)) {
			startActivity(new Intent(this, UserLoginActivity.class));
			return;
		}
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.user_ll_head:
			intent.setClass(this, MyUserInfoActivity.class);
			break;
		case R.id.user_tv_unpaid:
		case R.id.user_tv_unshipped:
		case R.id.user_tv_shipped:
		case R.id.user_tv_returns:
			intent.setClass(this, MyOrderActivity.class);
			// The four order shortcuts share one screen and pass the tapped view's tag as flag; a
			// view without a tag sends "null", which is what String.valueOf gives for null.
			intent.putExtra("flag", String.valueOf(v.getTag()));
			break;
		case R.id.user_tv_allorder:
			intent.setClass(this, ShoppingAllOrderListActivity.class);
			break;
		case R.id.user_tv_address:
			intent.setClass(this, ShoppingUserRecipientActivity.class);
			// The address screen gets this screen's name in both msg1 and msg3.
			intent.putExtra("msg1", "UserActivity");
			intent.putExtra("msg3", "UserActivity");
			break;
		case R.id.user_tv_cash_entry:
			intent.setClass(this, MyCashActivity.class);
			break;
		case R.id.user_tv_coupon:
			intent.setClass(this, UserCouponActivity.class);
			break;
		case R.id.user_tv_pointcenter:
			intent.setClass(this, PointCenterActivity.class);
			break;
		case R.id.user_tv_integral:
			intent.setClass(this, UserIntegralActivity.class);
			break;
		case R.id.user_tv_likeproduct:
			intent.setClass(this, UserLikeProductListActivity.class);
			break;
		case R.id.user_tv_likeshop:
			intent.setClass(this, UserLikeShopListActivity.class);
			break;
		case R.id.user_tv_service:
			intent.setClass(this, CustomerServiceActivity.class);
			break;
		case R.id.user_tv_safe:
			intent.setClass(this, SafeCenterActivity.class);
			break;
		// Any id not listed above opens the more screen.
		default:
			intent.setClass(this, UserMoreActivity.class);
			break;
		}
		startActivity(intent);
	}
}
