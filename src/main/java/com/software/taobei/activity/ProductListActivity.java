/*
 * Shows a paged list of products for one category, or for one category inside a shop, fetched from
 * one of two web service endpoints. onCreate reads the launch extras, installs the sort-change
 * callback and the load-more listener, then requests the first page. Each reply reaches
 * callBackResult, which passes the parsed rows to setAdapter_ProductList; that method builds a new
 * adapter on page 0 and appends to the existing rows otherwise. Changing the sort reloads from
 * scratch, while scrolling asks for the next page as long as isMoreData stays true. With no
 * network at start, NoNetWorkActivity is opened for a result that either retries the fetch or
 * closes this screen.
 */
package com.software.taobei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.software.taobei.AymActivity;
import com.software.taobei.R;
import com.software.taobei.adapter.ProductListNewAdapter;
import com.software.taobei.view.LayoutProductList;
import com.software.taobei.view.MyLoadMoreListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

public class ProductListActivity extends AymActivity {
    private ProductListActivity mContext;
    private BaseAdapter adapter_pruductList;
    private List<JsonMap<String, Object>> data_pruductList;
    private String pruductType;
    private String VendorId;
    private String intenttype;
    private String pTypeId;
    /**
     * Sent as OrderType and Sequence on every request; the layout's sort callback replaces both
     * before a full reload.
     */
    private int type = 2;
    private boolean isSequence = false;
    /**
     * Tag passed with each request and matched in callBackResult to route the reply.
     */
    private final int what_getPrductList = 101;

    @ViewInject(id = R.id.l_p_lmlv_productsshow, itemClick = "pruductItemClick")
    private MyLoadMoreListView lmlv_pruductList;
    @ViewInject(id = R.id.ll_havedata)
    private LinearLayout llHaveData;
    @ViewInject(id = R.id.rl_nodata)
    private RelativeLayout rlNoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutProductList view = new LayoutProductList(this);
        view.setCallBack(flushDataCallBack);
        setContentView(view);
        mContext = this;
        Intent intent = getIntent();
        // msg1 is the title, msg2 the category ids, msg3 the vendor id, and a non-empty msg4
        // selects the shop endpoint; for example ProductShopInfoSearchActivity sends "Shop" as
        // msg4 and its shop id as msg3.
        pruductType = intent.getStringExtra("msg1");
        pTypeId = intent.getStringExtra("msg2");
        VendorId = intent.getStringExtra("msg3");
        intenttype = intent.getStringExtra("msg4");
        initActivityTitle(pruductType, true);
        lmlv_pruductList.setAutoLoadMore(true);
        lmlv_pruductList.openAutoCorrectCurrentPage(10);
        lmlv_pruductList.setLoadMoreDataListener(loadMoreDataListener);

        if (!isNetworkConnected(mContext)) {
            Intent noNetworkIntent = new Intent(this, NoNetWorkActivity.class);
            startActivityForResult(noNetworkIntent, 404);
        }
        getData_prductList(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from request 404 fetches again without clearing rows; result code 2 closes
        // this activity instead.
        if (resultCode == RESULT_OK) {
            if (requestCode == 404) {
                getData_prductList(false);
            }
        } else if (resultCode == 2) {
            mContext.finish();
        }
    }


    /**
     * When chearAllData is true, the adapter and rows are dropped so the reply is rendered as a
     * fresh first page, and paged loading is on again.
     */
    private void getData_prductList(boolean chearAllData) {
        loadingToast.show();
        if (chearAllData) {
            isMoreData = true;
            lmlv_pruductList.setAdapter(null);
            if (data_pruductList != null) {
                data_pruductList.clear();
            }
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Params_key", "conditions");
        params.put("OrderType", type);
        params.put("Sequence", isSequence);
        // Both paging values come from the list view, so each request asks for the page after
        // those already shown.
        params.put("PageIndex", lmlv_pruductList.getNextPage());
        params.put("KeyWords", "");
        params.put("StrCategoryIds", pTypeId);
        params.put("PageSize", lmlv_pruductList.getPageSize());


        // 分类
        if (!TextUtils.isEmpty(intenttype)) {
            params.put("VendorId", VendorId);
            GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
            getDataUtil.doPostMap("/ShopWebService.asmx/ShopTypeSearchProduct", "ShopVendorID", params,
                    what_getPrductList);
        } else {
            GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
            getDataUtil.doPostMap("/ProudctWebService.asmx/GetProductList", "conditions", params,
                    what_getPrductList);
        }
    }


    //获取数据回调
    public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {
        @Override
        public void resultReturn(int flag, Object tag, SingletEntity entity) {
            // Dismissed on every result, success or failure, to match the show in
            // getData_prductList.
            loadingToast.dismiss();
            if (flag == 1) {
                Integer what = (Integer) tag;
                String code = entity.getCode();
                String msg = entity.getMsg();
                Object info = entity.getInfo();
                if (what == what_getPrductList) {
                    // The reply's code is not checked here; the info payload is parsed and
                    // rendered whatever the code is.
                    List<JsonMap<String, Object>> data = JsonParseHelper.getList_JsonMap(entity.getInfo());
                    setAdapter_ProductList(data);
                }
            } else if (flag == -1) {
                toast.showToast(getString(R.string.neterror));
            }
        }
    };


    /**
     * Gates load-more requests: cleared when a later page comes back empty and set to true again
     * only by a reload with chearAllData true.
     */
    boolean isMoreData = true;

    private void setAdapter_ProductList(List<JsonMap<String, Object>> newData) {
        // Page 0 swaps the data and no-data panels, replaces the row list, and binds ProductPic,
        // SalesName and Price to the picture, name and price views with a default product image.
        if (lmlv_pruductList.getCurrentPage() == 0) {//刷新
            if (newData.size() <= 0) {
                llHaveData.setVisibility(View.GONE);
                rlNoData.setVisibility(View.VISIBLE);
            } else {
                llHaveData.setVisibility(View.VISIBLE);
                rlNoData.setVisibility(View.GONE);
            }
            data_pruductList = newData;
            adapter_pruductList = new ProductListNewAdapter(this, data_pruductList, R.layout.item_product_list, new String[]{
                    "ProductPic", "SalesName", "Price"}, new int[]{
                    R.id.i_p_l_aiv_pic, R.id.i_p_l_tv_name, R.id.i_p_l_tv_price},R.drawable.default__product_zheng);
            lmlv_pruductList.setAdapter(adapter_pruductList);
        } else {
            // An empty later page shows the getdata_msg toast and stops further load-more
            // requests.
            if (newData.size() <= 0) {
                toast.showToast(getResources().getString(
                        R.string.getdata_msg));
                data_pruductList.addAll(newData);
                adapter_pruductList.notifyDataSetChanged();
                isMoreData = false;
            } else {
                data_pruductList.addAll(newData);
                adapter_pruductList.notifyDataSetChanged();
            }
        }
    }


    public void pruductItemClick(AdapterView<?> parent, View view, int position,
                                 long id) {
        Intent intent = new Intent(this, MyProductInfoActivity.class);
        // position indexes data_pruductList directly; SalesName goes out as msg1 and ProductId as
        // msg2.
        intent.putExtra("msg1", data_pruductList.get(position).getString("SalesName"));
        intent.putExtra("msg2", data_pruductList.get(position).getString("ProductId"));
        startActivity(intent);
    }

    private LayoutProductList.IFlushDataCallBack flushDataCallBack = new LayoutProductList.IFlushDataCallBack() {

        @Override
        public void fulshData(int type, boolean isSequence) {
            // A new order or direction restarts paging from the first page.
            ProductListActivity.this.type = type;
            ProductListActivity.this.isSequence = isSequence;
            getData_prductList(true);
        }
    };

    private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener  = new MyLoadMoreListView.LoadMoreDataListener() {

        @Override
        public void loadMore() {
            // Scroll-triggered requests are ignored once the last page has been reached.
            if (isMoreData){
                getData_prductList(false);
            }
        }
    };
}
