/*
 * Shows one shop's product categories and lets the user search that shop by keyword. onCreate
 * hooks the Enter key on the keyword box, reads the shop id from msg1 and requests
 * ShopTypeContents; the callback shows the server message on a non-"0" code and otherwise binds
 * each ShopTypeName into the list. Tapping a category opens ProductListActivity in shop mode, and
 * a keyword submitted by Enter or OnSearch opens SeachActivity with "Shop", the shop id, an empty
 * string and the trimmed keyword.
 */
package com.software.taobei.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;
import aym.view.listview.SimpleAsyImgAdapter;

import com.software.taobei.MyActivity;
import com.software.taobei.R;
import com.software.taobei.view.MyLoadMoreListView;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

/**
 * 店铺内商品搜索页
 */
public class ProductShopInfoSearchActivity extends MyActivity {
    private final String TAG = getClass().getSimpleName();
    private String ShopId;

    @ViewInject(id = R.id.shopinfo_search_lmlv_searchproducts, itemClick = "ItemClickSearch")
    private MyLoadMoreListView lmlv_searchproducts;
    @ViewInject(id = R.id.shopinfo_search_et_keybod)
    private EditText et_keybod;
    private SimpleAsyImgAdapter adapter;
    List<JsonMap<String, Object>> data_list;

    /**
     * Tag passed with the request and compared in callBackResult.
     */
    private final int what_ShopTypeContents = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_info_shopinfo_search);
        et_keybod.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_DOWN means one Enter press opens the search once, not
                // again on key up; the soft keyboard is hidden before the keyword is checked.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(ProductShopInfoSearchActivity.this.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    if (TextUtils.isEmpty(et_keybod.getText().toString().trim())) {
                        toast.showToast(R.string.search_keybod_isnull);
                    } else {
                        // 进入搜索页面
                        Intent intent = new Intent(ProductShopInfoSearchActivity.this, SeachActivity.class);
                        intent.putExtra("msg1", "Shop");
                        intent.putExtra("msg2", ShopId);
                        intent.putExtra("msg3", "");
                        intent.putExtra("msg4", et_keybod.getText().toString().trim());
                        startActivity(intent);
                    }
                }
                // Returning false leaves the key event to the default handling as well.
                return false;
            }
        });
        // The listener reads ShopId only when a key is pressed, so reading it after installing the
        // listener is fine; the request below does need it first.
        ShopId = getIntent().getStringExtra("msg1");
        getData_ShopTypeContents();
    }

    private void getData_ShopTypeContents() {
        loadingToast.show();
        HashMap<String, String> map = new HashMap<String, String>();
        // The shop id is posted as storeID under the "data" key.
        map.put("storeID", ShopId);
        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        getDataUtil.doPost("/ShopWebService.asmx/ShopTypeContents", "data", map,
                what_ShopTypeContents);
    }

    // 获取数据回调
    public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {
        @Override
        public void resultReturn(int flag, Object tag, SingletEntity entity) {
            loadingToast.dismiss();
            if (flag == 1) {
                Integer what = (Integer) tag;
                String code = entity.getCode();
                String msg = entity.getMsg();
                // Any code other than "0" shows the server's message and nothing is bound.
                if (!"0".equals(code)) {
                    toast.showToast(msg);
                } else if (what == what_ShopTypeContents) {
                    if (code.equals("0")) {
                        List<JsonMap<String, Object>> data = JsonParseHelper
                                .getList_JsonMap(entity.getInfo());
                        // A null or empty list leaves the list view without an adapter and
                        // data_list unchanged.
                        if (data != null && data.size() > 0) {
                            setadapter(data);
                        }
                    } else {
                        toast.showToast(msg);
                    }
                }
            } else if (flag == -1) {
                toast.showToast(getString(R.string.neterror));
            }
        }
    };

    /**
     * 分类点击事件
     */
    public void ItemClickSearch(AdapterView<?> parent, View view, int position,
                                long id) {
        Intent intent = new Intent(this, ProductListActivity.class);
        // These four extras match what ProductListActivity reads: category name as title, category
        // id, shop id as vendor, and "Shop" to choose its shop search endpoint.
        intent.putExtra("msg1", data_list.get(position).getStringNoNull("ShopTypeName"));
        intent.putExtra("msg2", data_list.get(position).getStringNoNull("ShopTypeID"));
        intent.putExtra("msg3", ShopId);
        intent.putExtra("msg4", "Shop");
        startActivity(intent);
    }

    public void OnSearch(View v) {
        if (TextUtils.isEmpty(et_keybod.getText().toString().trim())) {
            toast.showToast(R.string.search_keybod_isnull);
        } else {
            Intent intent = new Intent(ProductShopInfoSearchActivity.this,
                    SeachActivity.class);
            intent.putExtra("msg1", "Shop");
            intent.putExtra("msg2", ShopId);
            intent.putExtra("msg3", "");
            intent.putExtra("msg4", et_keybod.getText().toString().trim());
            startActivity(intent);
        }
    }

    private void setadapter(List<JsonMap<String, Object>> data) {
        // Each call replaces both the rows and the adapter, so clicks index the latest list.
        data_list = data;
        adapter = new SimpleAsyImgAdapter(this, data_list,
                R.layout.item_product_searchproduct, new String[]{"ShopTypeName"}, new int[]{R.id.item_searchproduct_name},
                0);
        lmlv_searchproducts.setAdapter(adapter);
    }

    public void OnBack(View v) {
        finish();
    }
}
