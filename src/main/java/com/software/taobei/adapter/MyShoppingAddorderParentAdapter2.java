/*
 * Lists the vendors of an order being placed, one row per vendor. Each row has the shop name, an
 * editable note and a nested non-scrolling list of that vendor's cart items. Note text is written
 * straight back into the vendor's map under Remarkdata, so the notes live in the same list the
 * caller supplied. The EditText's tag holds the row position it is currently bound to. The watcher
 * reads that tag on every change, and getView refreshes it on each reuse before setting the text.
 * The index field records the row whose note was last touched.
 */
package com.software.taobei.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import aym.util.json.JsonMap;

import com.software.taobei.R;
import com.software.taobei.activity.ProductInfoShopInfoActivity;
import com.software.taobei.view.ListViewNoScroll;

import java.util.List;

public class MyShoppingAddorderParentAdapter2 extends BaseAdapter {

	private Context mContext;
	private List<JsonMap<String, Object>> VendorList;
	/**
	 * Position of the note most recently tapped, set on touch-up. It stays -1 until the first tap.
	 */
	private Integer index = -1;

	public MyShoppingAddorderParentAdapter2(Context context,
											List<JsonMap<String, Object>> VendorList) {
		mContext = context;
		this.VendorList = VendorList;
	}

	@Override
	public int getCount() {
		//返回商家数量
		return VendorList.size();
	}

	@Override
	public JsonMap<String, Object> getItem(int positon) {
		return VendorList.get(positon);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		// Inflating with a null parent means the root's layout params from XML are not applied
		// against the list.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_myshoppingaddorder_list_parent, null);

			viewHolder.tv_vendorname = (TextView) convertView
					.findViewById(R.id.i_s_addorder_tv_vendorname);
			viewHolder.i_s_addorder_rl_vendorname = (RelativeLayout) convertView
					.findViewById(R.id.i_s_addorder_rl_vendorname);
			viewHolder.tv_vendornote = (EditText) convertView
					.findViewById(R.id.et_vendor_note);
			viewHolder.lvns = (ListViewNoScroll) convertView
					.findViewById(R.id.i_s_o_lmlv_order_son);
			// The tag is set before the watcher is attached, so even the first afterTextChanged
			// has a position to read.
			viewHolder.tv_vendornote.setTag(position);

			viewHolder.tv_vendornote.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						// Returns false so the EditText still handles the touch itself and takes
						// focus and the cursor.
						index = (Integer) v.getTag();
					}
					return false;
				}
			});
			// Created inside the inflate branch so each created view gets exactly one watcher.
			// Adding one on every bind would stack watchers on recycled views.
			class MyTextWatcher implements TextWatcher {
				private ViewHolder mHolder;

				public MyTextWatcher(ViewHolder holder) {
					mHolder = holder;
				}

				@Override
				public void onTextChanged(CharSequence s, int start,int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// 当前绑定的位置，视图复用时随标签更新
					int current = (Integer) mHolder.tv_vendornote.getTag();
					// Empty text still stores a map with an empty Remark, so clearing a note
					// overwrites the earlier text instead of keeping it.
					if (s != null&& !"".equals(s.toString())) {
						JsonMap<String, Object> Remarkdata = new JsonMap<String, Object>();
						Remarkdata.put("Remark", s.toString());
						VendorList.get(current).put("Remarkdata", Remarkdata);
					} else {
						JsonMap<String, Object> Remarkdata = new JsonMap<String, Object>();
						Remarkdata.put("Remark", "");
						VendorList.get(current).put("Remarkdata", Remarkdata);
					}

				}
			}
			viewHolder.tv_vendornote
					.addTextChangedListener(new MyTextWatcher(viewHolder));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// Updated before setText below. setText fires the watcher, which would otherwise write
			// this row's note into the previous row's map.
			viewHolder.tv_vendornote.setTag(position);
		}
		// Drops any focus the view held for its previous row before its text is replaced.
		viewHolder.tv_vendornote.clearFocus();
		JsonMap<String, Object> Remarkdata = VendorList.get(position)
				.getJsonMap("Remarkdata");
		// A missing or empty Remarkdata shows a blank note. This setText also passes through the
		// watcher, which stores the same value back into this row.
		if (Remarkdata != null && Remarkdata.size() > 0) {
			viewHolder.tv_vendornote.setText(Remarkdata.getStringNoNull("Remark"));
		} else {
			viewHolder.tv_vendornote.setText("");
		}

		// 商家提示
		final JsonMap<String, Object> Vendordata = VendorList.get(position)
				.getJsonMap("Vendor");
		viewHolder.tv_vendorname.setText(Vendordata.getStringNoNull("ShopName"));
		viewHolder.i_s_addorder_rl_vendorname
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(mContext, ProductInfoShopInfoActivity.class);
						intent.putExtra("msg1", Vendordata.getStringNoNull("ShopName"));
						intent.putExtra("msg2", Vendordata.getStringNoNull("Id"));
						// The activity starts only when both the shop name and the Id are
						// non-empty. Otherwise the tap does nothing.
						if (!TextUtils.isEmpty(Vendordata.getStringNoNull("ShopName")) && !TextUtils.isEmpty(Vendordata.getStringNoNull("Id"))) {
							mContext.startActivity(intent);
						}
					}
				});

		List<JsonMap<String, Object>> productData = VendorList.get(position).getList_JsonMap("ShoppingCartList");
		// A new item adapter is built on every bind, so a recycled row always shows this vendor's
		// products. The three keys map in order to the name, image and quantity views.
		BaseAdapter adapter = new AddOrderProductAdapter(mContext, productData,
				R.layout.item_shopping_addrder, new String[] { "ProductSaleName", "ProductPic", "Amount"},
				new int[] {R.id.i_s_a_o_tv_productname, R.id.i_s_pl_aiv_pic1, R.id.i_s_a_o_tv_productnum },
				R.drawable.default__product_zheng);
		viewHolder.lvns.setAdapter(adapter);
		return convertView;
	}

	class ViewHolder {
		private TextView tv_vendorname;
		private EditText tv_vendornote;
		private ListViewNoScroll lvns;
		private RelativeLayout i_s_addorder_rl_vendorname;
	}

}
