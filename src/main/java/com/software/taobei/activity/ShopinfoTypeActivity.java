/*
 * Shows a store's product categories and opens search results for one category or for the whole
 * store. onCreate requests ShopTypeContents with the store id from "msg1". A non-empty reply goes
 * through callBackResult to setData, which keeps it in data and binds it to the list. An item
 * click reads data by position, and allProduct forwards this screen's "msg1" and "msg2" extras.
 * Both open SeachResultActivity, with "msg4" set to "type" or "alltype" to tell the two apart.
 */
package com.software.taobei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.software.taobei.AymActivity;
import com.software.taobei.R;
import com.software.taobei.adapter.ShopinfoTypeAdapter;
import com.software.taobei.view.ListViewNoScroll;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

public class ShopinfoTypeActivity extends AymActivity {

	@ViewInject(id = R.id.shopinfotype_listview_item)
	private ListViewNoScroll listViewNoScroll;

	@ViewInject(click="allProduct",id = R.id.shopinfotype_rl_allproduct)
	private RelativeLayout rl_all;

	// getDatarequestCode
	private final int what_ShopTypeContents = 110;
	/**
	 * Null until a non-empty reply arrives; the list has no rows before then, so item clicks only
	 * index it after setData has run.
	 */
	private List<JsonMap<String, Object>> data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopinfo_type);
		initActivityTitle(R.string.shopinfo_type_title, true);
		// No loading toast is shown for this request, though the callback still dismisses it.
		getData_ShopinfoType(getIntent().getStringExtra("msg1"));
		
		listViewNoScroll
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						Intent intent = new Intent(ShopinfoTypeActivity.this, SeachResultActivity.class);
						intent.putExtra("msg1", getIntent().getStringExtra("msg1"));
						//msg2取空
						intent.putExtra("msg2", "");
						// "msg3" and "msg6" both carry the clicked category's ShopTypeID, and
						// "msg5" carries its name.
						intent.putExtra("msg3",data.get(position).getStringNoNull("ShopTypeID"));
						intent.putExtra("msg4", "type");
						intent.putExtra("msg5", data.get(position).getStringNoNull("ShopTypeName"));
						//保留初始的typeid
						intent.putExtra("msg6", data.get(position).getStringNoNull("ShopTypeID"));
						startActivity(intent);
					}
				});
	}
	   public void allProduct(View view){
		    Intent intent = new Intent(ShopinfoTypeActivity.this, SeachResultActivity.class);
			intent.putExtra("msg1", getIntent().getStringExtra("msg1"));
			//全部产品，给空
			intent.putExtra("msg2", "");
			intent.putExtra("msg3", "");
			//msg4传值alltype
			intent.putExtra("msg4","alltype");
			// For all products "msg5" takes this screen's "msg2" extra in place of a category
			// name, and "msg3" stays empty.
			intent.putExtra("msg5", getIntent().getStringExtra("msg2"));
			startActivity(intent);
		   
	   }

	/**
	 * 获取类别
	 */
	private void getData_ShopinfoType(String storeID) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("storeID", storeID);
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil
				.doPostMap("/ShopWebService.asmx/ShopTypeContents",
						"ShopVendorID", params, what_ShopTypeContents);

	}

	public void setData(List<JsonMap<String, Object>> allData) {
		// An empty list leaves data and the current adapter as they were.
		if (allData.size() > 0) {
			data=allData;
			BaseAdapter typeAdapter = new ShopinfoTypeAdapter(
					ShopinfoTypeActivity.this, allData,
					R.layout.shopinfotype_listview_typeitem, new String[] { "ShopTypeName" },
					new int[] { R.id.shopinfo_tv_type }, 0);
			listViewNoScroll.setAdapter(typeAdapter);

		}
	}

	/*******************************************************************/
	// CallBackResule Start---------------------------
	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {

		@Override
		public void resultReturn(int repostflag, Object tag, SingletEntity entity) {
			loadingToast.dismiss();

			if (repostflag == 1) {// 请求成功
				Integer what = (Integer) tag;
				String code = entity.getCode();
				String msg = entity.getMsg();
				// A code other than "0" shows the server message and no list is built.
				if (!"0".equals(code)) {
					toast.showToast(msg);
				} else {
					// 获取产品类别
					if (what == what_ShopTypeContents) {

						if (code.equals("0")) {
							//json解析
							List<JsonMap<String, Object>> data = JsonParseHelper
									.getList_JsonMap(entity.getInfo());
							if (data.size() > 0 && data != null) {
								if (data.size() > 0) {
									setData(data);
								}
							}
						} else {
							toast.showToast(msg);
						}

					}
				}

			} else if (repostflag == -1) {// 网络访问失败
				// Only flag -1 shows the network-error toast; other flags besides 1 do nothing.
				toast.showToast(getString(R.string.neterror));
			}
		}
	};
	// CallBackResult END ---------------------------------------------

}
