/*
 * Shows a cart with per-row selection, quantity buttons, deletion and a running total of the
 * selected rows. onResume picks the source. A logged-out user sees the application's local list,
 * while for a logged-in user the local list is first merged to the server, or the server cart is
 * fetched when nothing is local. Server calls report to callBackResult, which, except for
 * settlement, flattens the vendor groups into rows and passes them to showCart. showCart replaces
 * data, drops selections whose rows are gone, redraws and recomputes the total. Selection is kept
 * as row keys, not positions, so it survives a refresh.
 */
package com.software.taobei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.json.JsonMapOrListJsonMap2JsonUtil;
import aym.util.json.JsonParseHelper;

import com.software.taobei.AymActivity;
import com.software.taobei.R;
import com.software.taobei.util.StringUtil;
import com.software.taobei.util.getdata.LoginUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

/**
 * 购物车（主界面第3个标签）：未登录时为本地购物车，登录后为服务器购物车；登录后本地购物车并入服务器
 */
public class ShoppingCartActivity extends AymActivity {

	@ViewInject(id = R.id.s_c_lv_products)
	private ListView lv_products;
	@ViewInject(id = R.id.rl_nodata)
	private RelativeLayout rlNoData;
	@ViewInject(id = R.id.s_c_iv_selectall, click = "selectAll")
	private ImageView iv_selectAll;
	@ViewInject(id = R.id.s_c_tv_total)
	private TextView tv_total;
	@ViewInject(id = R.id.s_c_btn_settle, click = "settle")
	private Button btn_settle;

	// 当前显示的购物车商品
	private List<JsonMap<String, Object>> data = new ArrayList<JsonMap<String, Object>>();
	// 选中的商品
	private Set<String> selected = new HashSet<String>();
	private CartAdapter adapter;
	/**
	 * JSON of the rows sent with the last settle request, kept so the settle reply can forward it
	 * to the order screen.
	 */
	private String selectProJson;
	/**
	 * Sum of ShowPrice times Amount over the selected rows, recomputed by flushTotal and passed on
	 * as the order total.
	 */
	private double selectTotal;

	/**
	 * Request tags: each GetDataUtil call passes one, and callBackResult uses it to choose the
	 * follow-up work.
	 */
	public static final int what_getCart = 1;
	public static final int what_mergeCart = 2;
	public static final int what_updateAmount = 3;
	public static final int what_delete = 4;
	public static final int what_settle = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// unregisterReceiver throws when the receiver is not registered, so the exception is
		// ignored.
		try {
			// 标签页不随去购物车的广播关闭
			unregisterReceiver(goShoppingCartBroadcastReceiver);
		} catch (Exception e) {
		}
		setContentView(R.layout.activity_shopping_cart);
		initActivityTitle(R.string.main_tab3);
		adapter = new CartAdapter();
		lv_products.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the cart is rebuilt each time the screen comes back, for
		// example after the login screen opened by settle.
		if (!LoginUtil.isLogin(this)) {
			showCart(getMyApplication().getShoppingCartNoUser());
		} else if (getMyApplication().getShoppingCartNoUser().size() > 0) {
			// 登录后，把未登录时加入的商品并入用户购物车
			getData_mergeCart();
		} else {
			getData_cart();
		}
	}

	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {

		@Override
		public void resultReturn(int flag, Object tag, SingletEntity entity) {
			loadingToast.dismiss();
			if (flag == 1) {
				Integer what = (Integer) tag;
				String code = entity.getCode();
				String msg = entity.getMsg();
				// Any non-zero code only shows the message; the displayed rows stay as they were.
				if (!"0".equals(code)) {
					toast.showToast(msg);
					return;
				}
				// Settle replies carry checkout data, not a cart, so they return before the cart
				// parsing below.
				if (what == what_settle) {
					Intent intent = new Intent(ShoppingCartActivity.this, MyShoppingAddOrderActivity.class);
					intent.putExtra("msg1", selectTotal);// 总价
					intent.putExtra("msg2", selectProJson);// 选择的商品 json
					intent.putExtra("msg3", entity.getInfo());// 结算 json
					startActivity(intent);
					return;
				}
				// The local cart is cleared only after the server confirms the merge; on failure
				// it stays, and the next resume tries the merge again.
				if (what == what_mergeCart) {
					getMyApplication().getShoppingCartNoUser().clear();
					getMyApplication().setShoppingCarNumunlogin(0);
				} else if (what == what_delete) {
					toast.showToast(msg);
				}
				// 购物车答复: {Total, TotalPrice, Info{Total}, VendorShoppingCartItemsList[{Vendor, ShoppingCartList}]}
				JsonMap<String, Object> cart = JsonParseHelper.getJsonMap(entity.getInfo());
				// Merge, amount update, delete and fetch replies all pass through this parse, so
				// each is expected to return the whole cart.
				List<JsonMap<String, Object>> lines = new ArrayList<JsonMap<String, Object>>();
				// Rows from all vendors are joined in reply order into one flat list; the vendor
				// grouping is not kept.
				for (JsonMap<String, Object> vendor : cart.getList_JsonMap("VendorShoppingCartItemsList")) {
					lines.addAll(vendor.getList_JsonMap("ShoppingCartList"));
				}
				// The tab count comes from the reply's Total field, not from the number of rows.
				getMyApplication().setShoppingCarNum(cart.getInt("Total"));
				showCart(lines);
			} else if (flag == -1) {
				toast.showToast(getString(R.string.neterror));
			}
		}
	};

	/**
	 * 显示购物车，刷新标签上的数量
	 */
	private void showCart(List<JsonMap<String, Object>> lines) {
		data = lines;
		// Selections whose key is missing from the new rows are dropped; for example, if keys A
		// and B were selected and the new rows are A and C, only A stays selected.
		Set<String> keep = new HashSet<String>();
		for (JsonMap<String, Object> line : data) {
			if (selected.contains(key(line)))
				keep.add(key(line));
		}
		selected = keep;
		adapter.notifyDataSetChanged();
		lv_products.setVisibility(data.size() > 0 ? View.VISIBLE : View.GONE);
		rlNoData.setVisibility(data.size() > 0 ? View.GONE : View.VISIBLE);
		flushTotal();
		// Logged in, the tab count is refreshed from the value the callback stored; logged out,
		// the application's count is first saved as the logged-out count.
		if (LoginUtil.isLogin(this)) {
			getMyApplication().getMain().flushShoppingCatrProCount("yes");
		} else {
			getMyApplication().setShoppingCarNumunlogin(getMyApplication().getShoppingCatrProCount());
			getMyApplication().getMain().flushShoppingCatrProCountUnLogin("yes");
		}
	}

	/**
	 * 一条商品的标识：登录后为购物车记录 Id，未登录时为商品 id + 规格 id
	 */
	private String key(JsonMap<String, Object> line) {
		// The key depends on login state, so keys saved before a login match no row afterwards,
		// and showCart then drops those selections.
		if (LoginUtil.isLogin(this))
			return line.getStringNoNull("Id");
		// For example, ProductId 12 with ProductSKU_Id 3 gives "12,3", so two SKUs of one product
		// stay apart.
		return line.getStringNoNull("ProductId") + "," + line.getStringNoNull("ProductSKU_Id");
	}

	/**
	 * 合计选中商品的金额
	 */
	private void flushTotal() {
		// Reset before summing; for example, selected rows of 9.9 x 2 and 5 x 1 give 24.8,
		// formatted by StringTodouble2.
		selectTotal = 0;
		for (JsonMap<String, Object> line : data) {
			if (selected.contains(key(line)))
				selectTotal += line.getDouble("ShowPrice") * line.getInt("Amount");
		}
		tv_total.setText(StringUtil.StringTodouble2(selectTotal + ""));
		// The select-all icon is on only when there is at least one row and every row is selected,
		// so an empty cart shows it off.
		iv_selectAll.setImageResource(data.size() > 0 && selected.size() == data.size() ? R.drawable.newshoppingselect
				: R.drawable.select_no);
	}

	/**
	 * 全选 / 全不选
	 */
	public void selectAll(View v) {
		// Same test as the icon: a full selection is cleared, and anything less, including a
		// partial selection, becomes full.
		if (data.size() > 0 && selected.size() == data.size()) {
			selected.clear();
		} else {
			for (JsonMap<String, Object> line : data) {
				selected.add(key(line));
			}
		}
		adapter.notifyDataSetChanged();
		flushTotal();
	}

	/**
	 * 修改数量，1 到库存之间
	 */
	private void changeAmount(JsonMap<String, Object> line, int amount) {
		// Minus at 1 asks for 0 and returns silently, so the amount never goes below 1; removal is
		// the separate delete button.
		if (amount < 1)
			return;
		// Stock is the upper bound; with Stock 5, plus at 5 asks for 6 and only shows the
		// out-of-stock message.
		if (amount > line.getInt("Stock")) {
			toast.showToast(R.string.product_info_stockno);
			return;
		}
		// Logged in, the row is not changed locally; the screen updates when the server returns
		// the cart.
		if (LoginUtil.isLogin(this)) {
			loadingToast.show();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userName", LoginUtil.getUserName(this));
			map.put("Id", line.getStringNoNull("Id"));
			map.put("Amount", amount + "");
			GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
			getDataUtil.doPost("/ShoppingCartWebService.asmx/UpdateShoppingCartAmountById", "updateAmount", map,
					what_updateAmount);
		} else {
			// Logged out, the row map is edited in place, and showCart redraws it and recomputes
			// the total.
			line.put("Amount", amount);
			showCart(data);
		}
	}

	/**
	 * 删除一条商品
	 */
	private void delete(JsonMap<String, Object> line) {
		// Logged in, removal waits for the server's cart reply; logged out, List.remove drops the
		// first local row equal to this map and the local list is shown again.
		if (LoginUtil.isLogin(this)) {
			loadingToast.show();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userName", LoginUtil.getUserName(this));
			map.put("Id", line.getStringNoNull("Id"));
			GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
			getDataUtil.doPost("/ShoppingCartWebService.asmx/DeleteShoppingCart", "shoppingId", map, what_delete);
		} else {
			getMyApplication().getShoppingCartNoUser().remove(line);
			showCart(getMyApplication().getShoppingCartNoUser());
		}
	}

	/**
	 * 结算：未登录先登录；登录后取结算信息，进入确认订单
	 */
	public void settle(View v) {
		// Only selected rows are copied, and only with the fields the settle call sends.
		List<JsonMap<String, Object>> selectProduct = new ArrayList<JsonMap<String, Object>>();
		for (JsonMap<String, Object> line : data) {
			if (!selected.contains(key(line)))
				continue;
			JsonMap<String, Object> m = new JsonMap<String, Object>();
			m.put("Id", line.getStringNoNull("Id"));
			m.put("ProductId", line.getStringNoNull("ProductId"));
			m.put("ProductSKU_Id", line.getStringNoNull("ProductSKU_Id"));
			m.put("Amount", line.getInt("Amount"));
			m.put("ProductSaleName", line.getStringNoNull("ProductSaleName"));
			selectProduct.add(m);
		}
		// Checks run in this order: nothing selected, then not logged in; a logged-out user is
		// sent to login, and the local rows are merged on the next resume.
		if (selectProduct.size() == 0) {
			toast.showToast(R.string.shopping_cart_noselect);
		} else if (!LoginUtil.isLogin(this)) {
			toast.showToast(R.string.shopping_nologin);
			startActivity(new Intent(this, UserLoginActivity.class));
		} else {
			// Stored before the request so the settle reply can pass the same rows to the order
			// screen.
			selectProJson = new JsonMapOrListJsonMap2JsonUtil<String, Object>().listJsonMap2Json(selectProduct);
			loadingToast.show();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userAccount", LoginUtil.getUserName(this));
			params.put("ShoppingCartList", selectProduct);
			params.put("couponItemId", "0");
			params.put("addressId", "0");
			GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
			getDataUtil.doPostMap("/ShoppingCartWebService.asmx/AddOrderInformation", "data", params, what_settle);
		}
	}

	/**
	 * 用户的购物车
	 */
	private void getData_cart() {
		loadingToast.show();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userName", LoginUtil.getUserName(this));
		map.put("userAccount", LoginUtil.getUserName(this));
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPost("/ShoppingCartWebService.asmx/GetShoppingCartListByUserAccount", "data", map, what_getCart);
	}

	/**
	 * 未登录购物车并入用户购物车
	 */
	private void getData_mergeCart() {
		loadingToast.show();
		// The local rows are reduced to the fields the add call takes.
		List<JsonMap<String, Object>> list = new ArrayList<JsonMap<String, Object>>();
		for (JsonMap<String, Object> line : getMyApplication().getShoppingCartNoUser()) {
			JsonMap<String, Object> m = new JsonMap<String, Object>();
			m.put("ProductId", line.getStringNoNull("ProductId"));
			m.put("ProductSKU_Id", line.getStringNoNull("ProductSKU_Id"));
			m.put("Amount", line.getInt("Amount"));
			m.put("ProductSaleName", line.getStringNoNull("ProductSaleName"));
			list.add(m);
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userAccount", LoginUtil.getUserName(this));
		params.put("ShoppingCartList", list);
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		// Tagged what_mergeCart, so success clears the local cart and shows the merged server
		// cart.
		getDataUtil.doPostMap("/ShoppingCartWebService.asmx/AddShoppingCartByUserAccount", "userShoppingCartList",
				params, what_mergeCart);
	}

	/**
	 * 购物车商品：选择、图片、名称、店铺、价格、数量加减、删除
	 */
	private class CartAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the activity's data field on each call, so the list showCart assigns is picked
			// up on notifyDataSetChanged.
			return data.size();
		}

		@Override
		public JsonMap<String, Object> getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and every child view and listener below is set again so a
			// reused row keeps nothing from its last position.
			if (convertView == null)
				convertView = LayoutInflater.from(ShoppingCartActivity.this).inflate(R.layout.item_shopping_cart, parent,
						false);
			// Final so the listeners hold this row's map rather than a position, which could point
			// at another row after a refresh.
			final JsonMap<String, Object> line = data.get(position);
			ImageView iv_select = (ImageView) convertView.findViewById(R.id.i_s_c_iv_select);
			iv_select.setImageResource(selected.contains(key(line)) ? R.drawable.newshoppingselect : R.drawable.select_no);
			ImageView iv_pic = (ImageView) convertView.findViewById(R.id.i_s_c_iv_pic);
			// An empty picture address sets the placeholder directly instead of calling Picasso.
			if (!TextUtils.isEmpty(line.getStringNoNull("ProductPic"))) {
				Picasso.with(ShoppingCartActivity.this).load(line.getStringNoNull("ProductPic"))
						.placeholder(R.drawable.default__product_zheng).error(R.drawable.default__product_zheng).into(iv_pic);
			} else {
				iv_pic.setImageResource(R.drawable.default__product_zheng);
			}
			((TextView) convertView.findViewById(R.id.i_s_c_tv_shopname)).setText(line.getStringNoNull("ShopName"));
			((TextView) convertView.findViewById(R.id.i_s_c_tv_name)).setText(line.getStringNoNull("ProductSaleName"));
			// 售价，积分折扣商品为 售价+积分
			String price = StringUtil.StringTodouble2(line.getStringNoNull("ShowPrice"));
			// Rows with ProductPoint above 0 append the point count between two string resources
			// after the price.
			if (line.getInt("ProductPoint") > 0) {
				price = price + getString(R.string.point_sign_empty) + line.getInt("ProductPoint")
						+ getString(R.string.product_tv_pointname);
			}
			((TextView) convertView.findViewById(R.id.i_s_c_tv_price)).setText(price);
			((TextView) convertView.findViewById(R.id.i_s_c_tv_num)).setText(line.getInt("Amount") + "");

			iv_select.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// remove returns false when the key was not selected, so this one call
					// toggles: selected keys are removed, others added.
					if (!selected.remove(key(line)))
						selected.add(key(line));
					notifyDataSetChanged();
					flushTotal();
				}
			});
			convertView.findViewById(R.id.i_s_c_tv_minus).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The bounds of 1 and Stock are checked in changeAmount.
					changeAmount(line, line.getInt("Amount") - 1);
				}
			});
			convertView.findViewById(R.id.i_s_c_tv_plus).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					changeAmount(line, line.getInt("Amount") + 1);
				}
			});
			convertView.findViewById(R.id.i_s_c_tv_delete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delete(line);
				}
			});
			return convertView;
		}
	}
}
