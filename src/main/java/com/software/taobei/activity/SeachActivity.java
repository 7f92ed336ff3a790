/*
 * Collects a search keyword and sends it to one of two result screens. onCreate fills the text box
 * either from the shop-scoped extras or from the keyword last saved on the application object. It
 * also makes the Enter key start a search and requests the hot words. A successful reply fills the
 * grid, and tapping a word copies it into the box and searches. search saves the keyword, then the
 * shop radio button picks the shop list screen. Otherwise an empty ShopId picks a site-wide
 * product search, and a non-empty one limits the search to that shop.
 */
package com.software.taobei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;
import aym.view.listview.SimpleAsyImgAdapter;

import com.software.taobei.AymActivity;
import com.software.taobei.R;
import com.software.taobei.util.getdata.GetDataConfing;
import com.software.taobei.view.GridViewNoScroll;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

/**
 * 搜索页：输入关键字（或点热门搜索词），按商品搜索进入SeachResultActivity，按店铺搜索进入SearchShopActivity。
 * 从店铺内搜索进入时 msg1 "Shop"，msg2 店铺id，msg4 关键字：商品只在该店铺内搜索。
 */
public class SeachActivity extends AymActivity {
	@ViewInject(id = R.id.seach_et_keybod)
	private EditText et_keybod;
	@ViewInject(id = R.id.seach_rb_shop)
	private RadioButton rb_shop;
	@ViewInject(id = R.id.seach_btn_seach, click = "search")
	private View btn_seach;
	@ViewInject(id = R.id.seach_gv_hotword, itemClick = "hotWordItemClick")
	private GridViewNoScroll gv_hotword;

	/**
	 * Hot words from the last successful reply, null until it arrives; hotWordItemClick indexes it
	 * by grid position, which lines up because the grid's adapter is built on this same list.
	 */
	private List<JsonMap<String, Object>> data_hotWord;
	private final int what_getHotWord = 1;
	/** 店铺内搜索时的店铺id，否则为空 */
	private String ShopId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seach);
		initActivityTitle(R.string.seach_title, true);
		Intent intent = getIntent();
		if ("Shop".equals(intent.getStringExtra("msg1"))) {
			ShopId = intent.getStringExtra("msg2");
			et_keybod.setText(intent.getStringExtra("msg4"));
		} else {
			// 显示上次搜索的关键字
			et_keybod.setText(getMyApplication().getSearchKey());
		}
		et_keybod.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down half of Enter starts a search, so one press gives one search
				// instead of two (down and up); returning true consumes the event.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					search(v);
					return true;
				}
				return false;
			}
		});
		getData_hotWord();
	}

	public void search(View view) {
		// Trimmed so a keyword of only spaces counts as empty and shows the prompt instead of
		// opening a result screen.
		String keyword = et_keybod.getText().toString().trim();
		if (TextUtils.isEmpty(keyword)) {//搜索的关键字为空时提示
			toast.showToast(R.string.search_keybod_isnull);
			return;
		}
		// Saved before navigating so the next non-shop visit shows this keyword again.
		getMyApplication().setSearchKey(keyword);
		Intent intent;
		if (rb_shop.isChecked()) {// 搜店铺
			intent = new Intent(this, SearchShopActivity.class);
			intent.putExtra("msg1", keyword);
		} else if (TextUtils.isEmpty(ShopId)) {// 搜全部商品
			intent = new Intent(this, SeachResultActivity.class);
			intent.putExtra("msg1", "");
			intent.putExtra("msg3", "");
			intent.putExtra("msg4", "mysearch");
			intent.putExtra("msg5", keyword);
		} else {// 搜店铺内商品
			intent = new Intent(this, SeachResultActivity.class);
			intent.putExtra("msg1", ShopId);
			intent.putExtra("msg2", keyword);
			intent.putExtra("msg3", ShopId);
			intent.putExtra("msg4", "search");
			intent.putExtra("msg5", keyword);
		}
		startActivity(intent);
	}

	public void hotWordItemClick(AdapterView<?> parent, View view, int position, long id) {
		et_keybod.setText(data_hotWord.get(position).getStringNoNull("Name"));
		search(view);
	}

	// **************网络请求**************
	private void getData_hotWord() {
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPost(GetDataConfing.Action_GetHotSearchProductList, what_getHotWord);
	}

	// **************回调处理**************
	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {
		@Override
		public void resultReturn(int flag, Object tag, SingletEntity result) {
			// 热门搜索词取不到时不提示，照常可输入搜索
			if (flag == 1 && (Integer) tag == what_getHotWord && "0".equals(result.getCode())) {
				data_hotWord = JsonParseHelper.getList_JsonMap(result.getInfo());
				// Each cell binds only the Name field to its text view.
				gv_hotword.setAdapter(new SimpleAsyImgAdapter(SeachActivity.this, data_hotWord,
						R.layout.item_product_searchproduct, new String[] { "Name" },
						new int[] { R.id.item_searchproduct_name }, 0));
			}
		}
	};
}
