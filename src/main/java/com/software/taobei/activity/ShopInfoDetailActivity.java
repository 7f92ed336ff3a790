/*
 * Shows one shop's details and lets a logged-in user follow or unfollow it. onCreate reads the
 * shop id from the "msg1" extra and, if it is non-empty, posts a ShopInfo request. The info,
 * bookmark and cancel requests all report to the shared callBackResult, which tells them apart by
 * the integer tag passed with each request. The first record of an info reply fills the views
 * through setData, which also sets isLike. ShopLike reads isLike to choose between bookmarking at
 * once and asking to confirm a cancel, and each successful change requests the shop info again.
 */
package com.software.taobei.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;
import aym.view.asyimgview.AsyImgView;

import com.software.taobei.AymActivity;
import com.software.taobei.R;
import com.software.taobei.util.getdata.LoginUtil;
import com.software.taobei.view.LayoutProductCommentStartView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

public class ShopInfoDetailActivity extends AymActivity {

	@ViewInject(id = R.id.ishopinfo_lpcs_evaluation)
	private LayoutProductCommentStartView evaluation;
	@ViewInject(id = R.id.productinfoshopinfo_iv_isfocus)
	private ImageView iv_isfocus;

	@ViewInject(id = R.id.shopinfodetail_iv_logo)
	private AsyImgView iv_logo;
	/**
	 * Follow state that ShopLike branches on; false until the first info reply, then set by
	 * setData or by a successful bookmark or cancel reply.
	 */
	private boolean isLike;
	@ViewInject(click = "ShopLike", id = R.id.shopinfodetail_ll_isfocus)
	private LinearLayout ll_isfocus;
	/**
	 * Set only from the "msg1" extra and sent as storeID or VendorId; when it is null or empty no
	 * info request is made.
	 */
	private String shopId;
	@ViewInject(id = R.id.shopinfo_iv_authenticationlogo)
	private ImageView shopinfo_iv_authenticationlogo;
	@ViewInject(id = R.id.shopinfodetail_tv_address)
	private TextView tv_address;
	@ViewInject(id = R.id.shopinfodetail_tv_all)
	private TextView tv_all;

	@ViewInject(id = R.id.shopinfodetail_tv_hot)
	private TextView tv_hot;
	@ViewInject(id = R.id.shopinfodetail_tv_isfocus)
	private TextView tv_isfocus;

	@ViewInject(id = R.id.shopinfo_ll_name)
	private TextView tv_name;

	@ViewInject(id = R.id.shopinfodetail_tv_new)
	private TextView tv_new;

	@ViewInject(id = R.id.shopinfodetail_tv_phone)
	private TextView tv_phone;

	@ViewInject(id = R.id.shopinfodetail_tv_produce)
	private TextView tv_produce;
	@ViewInject(id = R.id.shopinfodetail_tv_shopfeatures)
	private TextView tv_shopfeatures;

	@ViewInject(id = R.id.shopinfodetail_tv_time)
	private TextView tv_time;

	/** get首页的信息 */
	private final int what_ShopInfo = 1;

	/** 加入店铺 */
	private final int what_LikeShop = 2;

	/** 取消店铺 */
	private final int what_CancelLikeShop = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_info_detail);
		initActivityTitle(R.string.shopinfo_detail, true);
		shopId = getIntent().getStringExtra("msg1");
		// With no id the screen keeps the layout's initial views and isLike stays false.
		if (shopId != null && !shopId.equals("")) {
			getData_ShopInfo();
		}
	}

	/**
	 * Fills the screen from one ShopInfo record. It also overwrites isLike, so every reload replaces
	 * the local follow state with the server's.
	 */
	@SuppressLint("ResourceAsColor") private void setData(JsonMap<String, Object> data) {
		isLike = data.getBoolean("IsAddVendor");
		if (isLike == true) {
			iv_isfocus.setImageResource(R.drawable.focus_yes);
			tv_isfocus.setText(getString(R.string.shopinfo_del));
			tv_isfocus.setTextColor(getResources().getColor(R.color.AppMainColor));
			ll_isfocus.setBackgroundResource(R.drawable.red_corner_bg_line);
		} else if (isLike == false) {
			iv_isfocus.setImageResource(R.drawable.focus_no);
			tv_isfocus.setText(getString(R.string.shopinfo_add));
			tv_isfocus.setTextColor(getResources().getColor(R.color.textcolorgray5));
			ll_isfocus.setBackgroundResource(R.drawable.shopinfodetail_isfocus_shape);
		}

		// A star count of zero or below is drawn as five stars, so startNum 0 shows 5 and startNum
		// 3 shows 3.
		int star = data.getInt("startNum");
		if (star <= 0) {
			evaluation.setStartNum(5);
		} else {
			evaluation.setStartNum(star);
		}
		// VendorType 0 hides the authentication badge; any other value shows it.
		if (data.getInt("VendorType") == 0) {
			shopinfo_iv_authenticationlogo.setVisibility(View.GONE);
		} else {
			shopinfo_iv_authenticationlogo.setVisibility(View.VISIBLE);
		}
		tv_all.setText(data.getStringNoNull("allProductNum"));
		tv_hot.setText(data.getStringNoNull("hotProductNum"));
		tv_new.setText(data.getStringNoNull("newProductNum"));
		tv_address.setText(data.getStringNoNull("LegalAdress"));
		// The label resource is put before the server text, so the business time reads as label
		// plus value in one TextView.
		tv_time.setText(getResources().getString(R.string.shopdetail_tv_time) + data.getStringNoNull("BusinessTime"));
		tv_phone.setText(data.getStringNoNull("LegalNumber"));
		tv_produce.setText(getResources().getString(R.string.shopinfo_shopproduce) + data.getStringNoNull("VendorInfo"));
		tv_shopfeatures.setText(data.getStringNoNull("ShopFeatures"));
		tv_name.setText(data.getStringNoNull("ShopName"));
		iv_logo.setImgUrl(data.getStringNoNull("WapLogoPath"));
	}

	/**
	 * 加入或取消收藏
	 */
	public void ShopLike(View v) {
		// A guest gets a toast and the login screen; no request is sent and isLike is left
		// unchanged.
		if (LoginUtil.isLogin(ShopInfoDetailActivity.this)) {
			if (isLike == true) {// 取消
				cancelShopLike();
			} else {// 添加
				goShopLike();
			}
		} else {
			toast.showToast(R.string.shopping_nologin);
			Intent intent = new Intent(this, UserLoginActivity.class);
			startActivity(intent);
		}
	}

	/*********************************get数据 Star *********************/
	/*
	 * 首页
	 */
	private void getData_ShopInfo() {
		loadingToast.show();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		params.put("storeID", shopId);

		// Guests send an empty userName, so the info request goes out for logged-out users too.
		if (!LoginUtil.isLogin(ShopInfoDetailActivity.this)) {
			params.put("userName", "");
		} else {
			params.put("userName", LoginUtil.getUserName(ShopInfoDetailActivity.this));
		}

		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		// The reply arrives in callBackResult, tagged what_ShopInfo.
		getDataUtil.doPostMap("/ShopWebService.asmx/ShopInfo", "data", params, what_ShopInfo);
	}

	/*********************************get数据 END *********************/

	/**
	 * 加入收藏
	 */

	private void goShopLike() {
		// Bookmarking needs no confirmation and is keyed by userName, while the cancel request is
		// keyed by UserId.
		loadingToast.show();
		HashMap<String, String> map = new HashMap<String, String>();

		map.put("VendorId", shopId);
		map.put("userName", LoginUtil.getUserName(this));

		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPost("/UserWebService.asmx/Bookmark", "data", map, what_LikeShop);
	}

	/** 取消 */
	private void cancelShopLike() {
		// Touching outside the dialog does not close it, but the back key does because it stays
		// cancelable.
		final Dialog dialog = new Dialog(ShopInfoDetailActivity.this, R.style.MyDialogStyle);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		View view = LayoutInflater.from(ShopInfoDetailActivity.this).inflate(R.layout.layout_dialog_cancelattention_shop, null);
		TextView tvCancel = (TextView) view.findViewById(R.id.exit_cancel);
		TextView tvSure = (TextView) view.findViewById(R.id.exit_sure);
		dialog.setContentView(view);
		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		tvSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The dialog closes before the loading toast shows, and Cancel sends nothing.
				dialog.cancel();
				loadingToast.show();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("VendorId", shopId);
				map.put("UserId", LoginUtil.getUserId(ShopInfoDetailActivity.this));

				GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
				getDataUtil.doPost("/UserWebService.asmx/CancelStore", "data", map, what_CancelLikeShop);
			}
		});
		dialog.show();
	}

	/*******************************************************************/
	// CallBackResule Start---------------------------
	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {

		@Override
		public void resultReturn(int repostflag, Object tag, SingletEntity entity) {
			// The loading toast is dismissed for every reply, whatever its tag or flag.
			loadingToast.dismiss();

			if (repostflag == 1) {// 请求成功
				Integer what = (Integer) tag;
				String code = entity.getCode();
				String msg = entity.getMsg();
				// A code other than "0" shows the server's msg and ends handling, whichever
				// request it answers.
				if (!"0".equals(code)) {
					toast.showToast(msg);
				} else {
					if (what == what_ShopInfo) {
						// get首页产品列表
						if (code.equals("0")) {
							List<JsonMap<String, Object>> data = JsonParseHelper.getList_JsonMap(entity.getInfo());
							// Only the first record of the list is shown; an empty list leaves the
							// views as they were.
							if (data.size() > 0 && data != null) {
								if (data.size() > 0) {
									setData(data.get(0));
								}
							}
						} else {
							toast.showToast(msg);
						}

					}
					else if (what == what_CancelLikeShop) {
						// Only a msg of exactly "ok" counts as success. Any other message changes
						// nothing and shows no toast. After success, the reload passes through
						// setData and resets isLike from the server.
						if ("ok".equals(msg) && "ok".equals(msg)) {
							toast.showToast(getString(R.string.shopdetail_cancellike_success));
							tv_isfocus.setText(getString(R.string.shopinfo_add));
							tv_isfocus.setTextColor(getResources().getColor(R.color.textcolorgray5));
							ll_isfocus.setBackgroundResource(R.drawable.shopinfodetail_isfocus_shape);
							isLike = false;
							getData_ShopInfo();
						}
					} else if (what == what_LikeShop) {
						// The same "ok" rule applies here, and the reload makes isLike follow the
						// server's IsAddVendor again.
						if ("ok".equals(msg)) {
							toast.showToast(getString(R.string.shopdetail_golike_success));
							tv_isfocus.setText(getString(R.string.shopinfo_del));
							tv_isfocus.setTextColor(getResources().getColor(R.color.AppMainColor));
							ll_isfocus.setBackgroundResource(R.drawable.red_corner_bg_line);
							isLike = true;
							getData_ShopInfo();
						}
					}
				}

			} else if (repostflag == -1) {// 网络访问失败
				// Only flag -1 gets the network-error toast; any other flag besides 1 is ignored.
				toast.showToast(getString(R.string.neterror));
			}
		}
	};
	// CallBackResult END ---------------------------------------------
}
