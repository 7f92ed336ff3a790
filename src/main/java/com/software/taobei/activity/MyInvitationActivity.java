/*
 * Shows the signed-in user's invitation details and lets them share a download link that carries
 * their user code. The details are an avatar, name, invite code, rules text and an image loaded
 * from a URL. onCreate sets a title with a share icon and requests the details once; the reply
 * arrives in callBackResult and setInfoData applies it. The share icon opens a SharePopWindows
 * whose option clicks go to itemsOnClick. That listener dismisses the popup and calls goShare with
 * a target number chosen from the clicked view id.
 */
package com.software.taobei.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.software.taobei.AymActivity;
import com.software.taobei.R;
import com.software.taobei.util.getdata.LoginUtil;
import com.software.taobei.view.MyImageView;
import com.software.taobei.view.SharePopWindows;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

/*
 * 我的邀请码
 */
public class MyInvitationActivity extends AymActivity {

	/**
	 * Passed as goShare's last argument for the myqq option. The other options pass the literals
	 * 0, 1 and 2 in the same position.
	 */
	private static final int QQ = 3;
	/**
	 * Tag for the single request, checked again in callBackResult.
	 */
	private static final int what_getinfo = 1;

	@ViewInject(id = R.id.myinvitation_myiv_icon)
	private MyImageView myinvitation_myiv_icon;
	@ViewInject(id = R.id.myinvitation_tv_nickname)
	private TextView myinvitation_tv_nickname;
	@ViewInject(id = R.id.myinvitation_tv_code)
	private TextView myinvitation_tv_code;
	@ViewInject(id = R.id.myinvitation_tv_rule)
	private TextView myinvitation_tv_rule;
	@ViewInject(id = R.id.myinvitation_iv_codeimg)
	private ImageView myinvitation_iv_codeimg;

	// 分享
	private SharePopWindows sharePop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_invitation);
		initActivityTitle(
				getResources().getString(R.string.title_activity_my_invitation),
				true, R.drawable.newshare, share);
		getMyFriendInfo();
	}

	// 打开分享按钮
	private View.OnClickListener share = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// A new popup is built on each tap and stored in sharePop so itemsOnClick can dismiss
			// it.
			sharePop = new SharePopWindows(MyInvitationActivity.this,
					itemsOnClick);
			sharePop.showAtLocation(
					MyInvitationActivity.this.getLayoutInflater().inflate(
							R.layout.activity_myproductinfo, null),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			// The window is dimmed while the popup is open; the dismiss listener undoes this
			// whether the popup closes through an option or any other way.
			setWindowAlpa(true);

			sharePop.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					setWindowAlpa(false);
				}
			});
		}
	};

	// 分享弹窗选项点击
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			sharePop.dismiss();
			// The user's code from LoginUtil is appended, so each shared link is tied to the
			// sharer.
			String linkUrl = "http://mall-h5.example//WeChatAreaUser/Download?code="
					+ LoginUtil.getUserCode(MyInvitationActivity.this);
			String sharetitle = "桃蓓一个可以省钱赚钱的平台，快来使用吧";
			String content = getResources().getString(R.string.app_name);
			// Each option id maps to goShare's last argument; an unlisted id does nothing, and the
			// popup has already been dismissed.
			switch (v.getId()) {
			case R.id.productinfo_ppw_share_ll_wechat:
				getMyApplication().goShare(MyInvitationActivity.this, content,
						sharetitle, linkUrl, 1, "", 0);
				break;
			case R.id.productinfo_ppw_share_ll_circle:
				getMyApplication().goShare(MyInvitationActivity.this, content,
						sharetitle, linkUrl, 1, "", 1);
				break;
			case R.id.productinfo_ppw_share_ll_myqq:
				getMyApplication().goShare(MyInvitationActivity.this, content,
						sharetitle, linkUrl, 1, "", QQ);
				break;
			case R.id.productinfo_ppw_share_ll_sina:
				getMyApplication().goShare(MyInvitationActivity.this, content,
						sharetitle, linkUrl, 1, "", 2);
				break;
			}
		}
	};

	/**
	 * 设置界面数据
	 */
	public void setInfoData(JsonMap<String, Object> jsonMap) {
		myinvitation_myiv_icon.setImgUrl(jsonMap.getStringNoNull("photo"));
		myinvitation_tv_nickname.setText(jsonMap.getStringNoNull("userName"));
		myinvitation_tv_code.setText(jsonMap.getStringNoNull("inviteCode"));
		myinvitation_tv_rule.setText(jsonMap.getStringNoNull("bonusRules"));

		// Only a non-empty code value is loaded into the image view; otherwise the view keeps
		// whatever it already shows.
		if (jsonMap.getStringNoNull("code") != null
				&& jsonMap.getStringNoNull("code").length() > 0) {
			String img = jsonMap.getStringNoNull("code");
			// The placeholder shows while loading and on failure; NO_CACHE and NO_STORE keep the
			// image from being read from or written to the memory cache.
			Picasso.with(this).load(img)
					.placeholder(R.drawable.default__product_zheng)
					.error(R.drawable.default__product_zheng)
					.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
					.priority(Picasso.Priority.HIGH).into(myinvitation_iv_codeimg);
		}
	}

	private void getMyFriendInfo() {
		loadingToast.show();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", LoginUtil.getUserId(this));
		map.put("type", "2");
		GetDataUtil getDataUtil = new GetDataUtil(this.callBackResult);
		getDataUtil.doPostMap("/VendorWebService.asmx/GetFriendsEndorsement",
				"data", map, what_getinfo);
	}

	/**
	 * Flag 1 carries a server reply and -1 a network failure; the loading toast is dismissed first
	 * in every case.
	 */
	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {

		@Override
		public void resultReturn(int flag, Object tag, SingletEntity entity) {
			loadingToast.dismiss();
			if (flag == 1) {
				Integer what = (Integer) tag;
				String code = entity.getCode();
				String msg = entity.getMsg();

				if (!"0".equals(code)) {
					toast.showToast(msg);
				} else {

					if (what == what_getinfo) {

						JsonMap<String, Object> jsonMap = JsonParseHelper
								.getJsonMap(entity.getInfo());
						// A null or empty parsed map leaves every view as it was.
						if (jsonMap != null && jsonMap.size() > 0) {
							setInfoData(jsonMap);
						}
					}
				}
			} else if (flag == -1) {
				toast.showToast(getString(R.string.neterror));
			}
		}
	};
}
