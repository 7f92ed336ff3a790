/*
 * Shows a shop's home page: banner, name, introduction, rating, authentication badge, a follow
 * button, and a grid of products grouped into up to three floors. The shop name and id arrive as
 * intent extras msg1 and msg2, read in onCreate and again in onNewIntent. onResume and onNewIntent
 * request the shop template, and callBackResult passes the first returned record to refulsh, which
 * fills the views and builds the grid data. Follow and unfollow requests share the same callback,
 * told apart by their what_ tag, and each success requests the template again. Search,
 * all-products, category and popup actions pass the shop id and name on to other screens as intent
 * extras.
 */
package com.software.taobei.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;
import aym.util.log.Log;
import aym.view.asyimgview.AsyImgView;

import com.software.taobei.MyActivity;
import com.software.taobei.R;
import com.software.taobei.adapter.SmallShopDetailAdapter;
import com.software.taobei.util.TitlePopup;
import com.software.taobei.util.getdata.LoginUtil;
import com.software.taobei.view.GridViewNoScroll;
import com.software.taobei.view.LayoutProductCommentStartView;
import com.software.taobei.view.MyGallery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

public class ProductInfoShopInfoActivity extends MyActivity {
	private final String TAG = getClass().getSimpleName();
	@ViewInject(id = R.id.shopinfo_newgoods_gv)
	private GridViewNoScroll newgoods_gv;//新品上架
	@ViewInject(id = R.id.shopinfo_g_guanggao, itemClick = "guanggaoItemClick")
	private MyGallery g_guanggao;
	@ViewInject(id = R.id.shopinfo_ll_guanggao_zhishiqi)
	private LinearLayout ll_guanggao;

	@ViewInject(click = "back", id = R.id.shopinfo_iv_back)
	private ImageView iv_back;
	@ViewInject(click = "getMore", id = R.id.shopinfo_iv_more)
	private ImageView iv_more;
	@ViewInject(click = "getMoreType", id = R.id.shopinfo_iv_type)
	private ImageView iv_moretype;
	@ViewInject(id = R.id.shopinfo_tv_like)
	private TextView productinfoshopinfo_tv_like;//关注
	@ViewInject(id = R.id.shopinfo_iv_logo)
	private AsyImgView iv_logo;
	@ViewInject(id = R.id.shopinfo_ll_name)
	private TextView tv_name;
	@ViewInject(id = R.id.shopinfo_ll_shopintroduce)
	private TextView ll_shopintroduce;

	@ViewInject(id = R.id.ishopinfo_lpcs_evaluation)
	private LayoutProductCommentStartView evaluation;

	@ViewInject(id = R.id.shopinfo_iv_authenticationlogo)
	private ImageView shopinfo_iv_authenticationlogo;//认证店铺
	@ViewInject(id = R.id.productinfoshopinfo_iv_isfocus)
	private ImageView productinfoshopinfo_iv_isfocus;

	@ViewInject(id = R.id.scrollView1)
	private ScrollView scrollView1;
	@ViewInject(click = "ShopLike", id = R.id.productinfoshopinfo_ll_isfocus)
	private LinearLayout productinfoshopinfo_ll_isfocus;
	@ViewInject(click = "search", id = R.id.shopinfo_btn_seach)
	private ImageButton ib_seach;
	@ViewInject(click = "intoAllProduct", id = R.id.productshopinfo_rl_into)
	private LinearLayout productshopinfo_rl_into;//进入全部宝贝

	@ViewInject(id = R.id.shopinfo_et_keybod)
	private EditText et_keybod;

	private TitlePopup titlePopup;

	/**
	 * Grid entries exactly as handed to the adapter, padding copies included, so a clicked
	 * position points at the same entry its cell shows.
	 */
	private List<JsonMap<String, Object>> goodsdata;
	private SmallShopDetailAdapter adapter;
	/**
	 * Whether the user follows the shop. It is set from IsCollection in refulsh and flipped by
	 * successful follow or unfollow responses, and it decides which request ShopLike sends.
	 */
	private boolean isLike;
	private String ShopId;
	private String shopname;

	/**
	 * Recreated on every onResume and onNewIntent and cancelled in onDestroy.
	 */
	private Timer	      timer;
	private FulstTimerTask timerTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_info_shopinfo);
		shopname = getIntent().getStringExtra("msg1");
		ShopId = getIntent().getStringExtra("msg2");
		// Enter on key-down hides the keyboard and searches unless the box is empty. Returning
		// false lets the key event go on to other handlers.
		et_keybod.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					if ("".equals(et_keybod.getText().toString())) {
						toast.showToast(R.string.search_keybod_isnull);
					} else {
						search(et_keybod);
					}

				}
				return false;
			}
		});

		getMyApplication().addActivity(this);
	}

	/**
	 * Passed to GetDataUtil as the request tag and handed back as tag, so the shared callback can
	 * tell which request answered.
	 */
	private final int what_ShopHomeTemplate   = 1;
	private final int what_LikeShop           = 2;
	private final int what_CancelLikeShop     = 3;
	public          GetDataUtil.ICallBackResult  callBackResult = new GetDataUtil.ICallBackResult() {

		@Override
		public void resultReturn(int action, Object tag, SingletEntity data) {
			// Dismissed first for every response, because each of the three requests shows
			// loadingToast before posting.
			loadingToast.dismiss();
			// Action 1 is a delivered response and -1 a network failure. A delivered response
			// whose code is not "0" only shows the server message.
			if (action == 1) {
				int what = (Integer) tag;
				String code = data.getCode();
				String msg = data.getMsg();
				if (!"0".equals(code)) {//请求错误
					toast.showToast(msg);
				} else {
					if (what == what_ShopHomeTemplate) {
						if (code.equals("0")) {//成功
							List<JsonMap<String, Object>> data_ShopHomeTemplatel =
									JsonParseHelper.getList_JsonMap(data.getInfo());
							if (data_ShopHomeTemplatel.size() > 0 && data_ShopHomeTemplatel != null && data_ShopHomeTemplatel
									.size() > 0) {
								// Only the first record is used. An empty list leaves the views
								// unchanged.
								refulsh(data_ShopHomeTemplatel.get(0));
							}
						} else {
							toast.showToast(msg);
						}
					} else if (what == what_LikeShop) {//添加关注
						// Success is judged by msg being "ok"; any other msg changes nothing here.
						// The template is then fetched again so the page reflects the server's
						// state.
						if ("ok".equals(msg)) {
							toast.showToast(getString(R.string.like_shop_golike_success));
							productinfoshopinfo_tv_like.setText(getString(R.string.shopinfo_del));
							productinfoshopinfo_tv_like.setTextColor(getResources().getColor(R.color.AppMainColor));
							productinfoshopinfo_ll_isfocus
									.setBackgroundResource(R.drawable.red_corner_bg_line);
							isLike = true;
							getData_ShopHomeTemplate();
						}
					} else if (what == what_CancelLikeShop) {
						if ("ok".equals(msg)) {
							toast.showToast(getString(R.string.like_shop_cancellike_success));
							productinfoshopinfo_tv_like.setText(getString(R.string.like_shop_golike));
							productinfoshopinfo_tv_like.setTextColor(getResources().getColor(R.color.textcolorgray5));
							productinfoshopinfo_ll_isfocus
									.setBackgroundResource(R.drawable.shopinfodetail_isfocus_shape);
							isLike = false;
							getData_ShopHomeTemplate();
						}
					}
				}

			} else if (action == -1) {//网络错误
				toast.showToast(getString(R.string.neterror));
			}
		}
	};

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1,
		                        int position, long id) {
			// Padding cells added in refulsh are copies of a floor's first product, so tapping one
			// opens that product.
			Intent intent = new Intent(ProductInfoShopInfoActivity.this, MyProductInfoActivity.class);
			intent.putExtra("msg1", goodsdata.get(position).getString("ProductName"));//跳转处传递的商品名称
			intent.putExtra("msg2", goodsdata.get(position).getString("ProductContentID"));//跳转处传递的商品编码
			ProductInfoShopInfoActivity.this.startActivity(intent);
		}

	};

	View.OnClickListener OnSearch = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ProductInfoShopInfoActivity.this, ProductShopInfoSearchActivity.class);
			intent.putExtra("msg1", ShopId);
			ProductInfoShopInfoActivity.this.startActivity(intent);
		}
	};

	/**
	 * Shared by the search button and the Enter key handler.
	 */
	public void search(View view) {//点击搜索
		if (TextUtils.isEmpty(et_keybod.getText())) {//搜索的关键字为空时提示
			toast.showToast(R.string.search_keybod_isnull);
		} else {//搜索关键字不为空时；前往搜索结果
			goSeachResult(et_keybod.getText().toString());
		}
	}

	public void goSeachResult(String keyword) {
		Intent intent = new Intent(this, SeachResultActivity.class);
		// onNewIntent calls setIntent, so getIntent() and ShopId and shopname all follow the latest
		// intent.
		intent.putExtra("msg1", getIntent().getStringExtra("msg2"));
		intent.putExtra("msg2", et_keybod.getText().toString().trim());
		intent.putExtra("msg3", ShopId);
		intent.putExtra("msg4", "search");
		intent.putExtra("msg5", shopname);
		startActivity(intent);
		// Clearing the box after starting the result screen leaves it empty when the user comes
		// back.
		et_keybod.setText("");
	}

	public void intoAllProduct(View vew) {//进入全部宝贝结果
		// Opens the same result screen as search, but in mode "alltype" with an empty keyword and
		// empty shop id, listing the whole shop.
		Intent intent = new Intent(this, SeachResultActivity.class);
		intent.putExtra("msg1", getIntent().getStringExtra("msg2"));
		intent.putExtra("msg2", "");
		intent.putExtra("msg3", "");
		intent.putExtra("msg4", "alltype");
		intent.putExtra("msg5", getIntent().getStringExtra("msg1"));
		startActivity(intent);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reuses this instance for another shop: it takes the new extras, replaces the timer and
		// reloads the template.
		setIntent(intent);
		shopname = intent.getStringExtra("msg1");
		ShopId = intent.getStringExtra("msg2");
		if(timer!=null){
			timer.cancel();
		}
		timer=new Timer();
		timerTask = new FulstTimerTask();
		timer.schedule(timerTask,1*1000,1*1000);
		getData_ShopHomeTemplate();
	}

	public void back(View view) {//返回
		finish();
	}

	public void getMoreType(View view) {
		Intent intent = new Intent(this, ShopinfoTypeActivity.class);
		// Extras are sent id first and name second, the reverse of the order this screen receives
		// them in.
		intent.putExtra("msg1", getIntent().getStringExtra("msg2"));
		intent.putExtra("msg2", getIntent().getStringExtra("msg1"));
		startActivity(intent);
	}

	public void getMore(View v) {

		// A new popup is built on every tap, given the shop id. Its search entry closes the popup
		// and opens the in-shop search screen through OnSearch.
		titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, getIntent().getStringExtra("msg2"));
		titlePopup.getContentView().findViewById(R.id.popup_shop_more_tv_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				titlePopup.dismiss();
				OnSearch.onClick(view);
			}
		});
		titlePopup.show(v);

	}

	@Override
	protected void onResume() {
		// Any earlier timer is cancelled and replaced, so one timer runs while the page is
		// visible. Its task first runs after one second and then every second.
		if(timer!=null){
			timer.cancel();
		}
		timer=new Timer();
		if(timer!=null) {
			if (timerTask != null) {
				timerTask.cancel();
			}
			timerTask = new FulstTimerTask();
			timer.schedule(timerTask,1*1000,1*1000);
		}
		super.onResume();
		// The template reloads on every resume, so returning from the login screen or elsewhere
		// shows the current follow state.
		getData_ShopHomeTemplate();
	}

	private void refulsh(JsonMap<String, Object> data) {//刷新UI
		// IsCollection drives isLike as well as the follow button's icon, text, colour and
		// background.
		isLike = data.getBoolean("IsCollection");
		if (isLike) {
			productinfoshopinfo_iv_isfocus.setImageResource(R.drawable.newfocus_yes);
			productinfoshopinfo_tv_like.setText(getString(R.string.shopinfo_del));
			productinfoshopinfo_tv_like.setTextColor(getResources().getColor(R.color.AppMainColor));
			productinfoshopinfo_ll_isfocus.setBackgroundResource(R.drawable.red_corner_bg_line);
		} else {
			productinfoshopinfo_iv_isfocus.setImageResource(R.drawable.focus_no);
			productinfoshopinfo_tv_like.setText(getString(R.string.like_shop_golike));
			productinfoshopinfo_tv_like.setTextColor(getResources().getColor(R.color.textcolorgray5));
			productinfoshopinfo_ll_isfocus.setBackgroundResource(R.drawable.shopinfodetail_isfocus_shape);
		}

		// AuthTypeID 0 hides the authentication badge; any other value shows it.
		if (data.getInt("AuthTypeID") == 0) {
			shopinfo_iv_authenticationlogo.setVisibility(View.GONE);
		} else {
			shopinfo_iv_authenticationlogo.setVisibility(View.VISIBLE);
		}
		tv_name.setText(data.getStringNoNull("StoreName"));

		ll_shopintroduce.setText(data.getStringNoNull("ShopFeature"));
		iv_logo.setImgUrl(data.getStringNoNull("ShopMainImage"));

		// A score of 0 or below shows five stars. For example, Score 0 gives 5 and Score 3 gives
		// 3.
		int star = data.getInt("Score");
		if (star <= 0) {
			evaluation.setStartNum(5);
		} else {
			evaluation.setStartNum(star);
		}

		// The Banner list goes to the gallery g_guanggao, together with its indicator row
		// ll_guanggao.
		flushGuangGao(data.getList_JsonMap("Banner"), ll_guanggao, g_guanggao, 1);

        List<JsonMap<String, Object>>  productData=new ArrayList<JsonMap<String, Object>>();
		List<JsonMap<String, Object>>  _data_list=new ArrayList<JsonMap<String, Object>>();
		// Builds the grid from floors F1 to F3 of HomeContents. Each non-empty floor adds an even
		// number of entries, tagged by type for the adapter.
		for (int i = 0; i < 3; i++) {
			String _ProductContents = "F" + (i + 1) + "ProductContents";
			String _TitleType="F" + (i + 1) + "TitleType";
			List<JsonMap<String, Object>> _dataProduct=data.getJsonMap("HomeContents").getList_JsonMap(_ProductContents);
			for (JsonMap<String, Object> jsonMap : _dataProduct) {
				// Every product of the floor starts as type 0 and carries the floor's title from
				// F<n>TitleType.
				jsonMap.put("type",0);
				jsonMap.put("TitleType",data.getJsonMap("HomeContents").getStringNoNull(_TitleType));
			}
			Log.i(TAG, "_dataProduct.size()=   " + _dataProduct.size());

			// An empty floor adds nothing to the grid.
			if(_dataProduct.size()==0){
				continue;
			}
			// Type 1 marks a floor's first product and type 2 its second.
			_dataProduct.get(0).put("type",1);
			if(_dataProduct.size()>1){
				_dataProduct.get(1).put("type",2);
			}
			// A lone product is followed by a copy of itself marked type 4 with a blank title,
			// which makes the floor two entries.
			if(1==_dataProduct.size()){
				// Copying key by key gives a separate map, so setting type on the copy leaves the
				// original's type 1 unchanged.
				JsonMap<String,Object>  map=new JsonMap<>();
				Set<String> keys = _dataProduct.get(0).keySet();
				for (String key : keys) {
					map.put(key,_dataProduct.get(0).get(key));
				}
				_dataProduct.add(map);
				int lastIndex=_dataProduct.size()-1;
				_dataProduct.get(lastIndex).put("type",4);
				_dataProduct.get(lastIndex).put("TitleType", "     ");
			}
			// An odd count is evened out by a copy of the first product marked type 3 with a blank
			// title. For example, 3 products become types 1, 2, 0, 3, and 5 products become 6
			// entries. A single product is already 2 entries here, so it gets no type 3 copy.
			if(1==_dataProduct.size()%2){
				JsonMap<String,Object>  map=new JsonMap<>();
				Set<String> keys = _dataProduct.get(0).keySet();
				for (String key : keys) {
					map.put(key,_dataProduct.get(0).get(key));
				}
				_dataProduct.add(map);
				int lastIndex=_dataProduct.size()-1;
				_dataProduct.get(lastIndex).put("type",3);
				_dataProduct.get(lastIndex).put("TitleType", "     ");
			}
			productData.addAll(_dataProduct);
		 }
		Log.e(TAG, "productData:" + productData);
		Log.e(TAG, "_data_list:" + _data_list);
		setclassfiyadapter(productData,newgoods_gv,_data_list);
		// Scrolls back near the top once the grid has been refilled.
		scrollView1.smoothScrollTo(0, 20);
		newgoods_gv.setOnItemClickListener(listener);

	}

	private void setclassfiyadapter(List<JsonMap<String, Object>> products,GridViewNoScroll gridview,List<JsonMap<String, Object>> _data_list){
		// goodsdata must be the same list the adapter shows, because listener indexes it by
		// position.
		this.goodsdata = products;
		this.adapter = new SmallShopDetailAdapter(this, products, R.layout.item_smallshop_goods_adapter,
				new String[]{"ProductName"}, new int[]{R.id.smallshop_goods_tx_item_icon},R.drawable.default_guanggao_zheng,_data_list);
		gridview.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		// Stops the timer so its task no longer runs after the activity is gone.
		if(timer!=null){
			timer.cancel();
		}
		super.onDestroy();
	}

	public void ShopLike(View v) {
		// Logged-out users are sent to the login screen and no request is sent.
		if (!LoginUtil.isLogin(this)) {//检查登录否
			toast.showToast(R.string.shopping_nologin);
			Intent intent = new Intent(this, UserLoginActivity.class);
			startActivity(intent);
		} else {
			if (isLike) {
				cancelShopLike();
			} else {
				goShopLike();
			}
		}
	}

	/**
	 * The response is handled under what_ShopHomeTemplate in callBackResult, which refreshes the
	 * page through refulsh.
	 */
	private void getData_ShopHomeTemplate() {
		loadingToast.show();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("StoreID", ShopId);
		map.put("userName", LoginUtil.getUserName(this));
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/ShopWebService.asmx/ShopHomeTemplate", "data", map, what_ShopHomeTemplate);
	}

	private void goShopLike() {
		loadingToast.show();
		HashMap<String, String> map = new HashMap<String, String>();
		// Follows by VendorId and userName, whereas cancelShopLike identifies the user by UserId.
		map.put("VendorId", ShopId);
		map.put("userName", LoginUtil.getUserName(this));
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPost("/UserWebService.asmx/Bookmark", "data", map, what_LikeShop);
	}

	private void cancelShopLike() {
		// Unfollowing asks for confirmation first; only the confirm button sends CancelStore, and
		// cancel just closes the dialog.
		final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);// 显示自定义对话框
		// 点击空白处是否消失
		dialog.setCanceledOnTouchOutside(false);
		// 点击返回键或者黑色阴影部分是否消失
		dialog.setCancelable(true);

		View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_cancelattention_shop, null);
		TextView tvCancel = (TextView)view.findViewById(R.id.exit_cancel);
		TextView tvSure = (TextView)view.findViewById(R.id.exit_sure);

		dialog.setContentView(view);

		tvCancel.setOnClickListener(new View.OnClickListener() // 点击取消关闭对话框
		{
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		tvSure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog.cancel();
				loadingToast.show();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("VendorId", ShopId);
				map.put("UserId", LoginUtil.getUserId(ProductInfoShopInfoActivity.this));
				GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
				getDataUtil.doPost("/UserWebService.asmx/CancelStore", "data", map, what_CancelLikeShop);
			}
		});
		dialog.show();
	}


}
