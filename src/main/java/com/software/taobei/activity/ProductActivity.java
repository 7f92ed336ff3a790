/*
 * Shows a two-level product category browser: a left list of top-level categories and a right list
 * of the selected category's SubCategoryList. On resume the category tree is fetched from
 * GetProudctCategroyList while data_type1 is null or empty. The callback marks the first entry
 * selected and fills both lists, and tapping a left row moves the IsSelect flag and swaps the
 * right list. With no network on resume, NoNetWorkActivity is opened with request code 404, and an
 * OK result from it retries the fetch. Back needs two presses within two seconds before the
 * process is killed.
 */
package com.software.taobei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.software.taobei.AymActivity;
import com.software.taobei.R;
import com.software.taobei.adapter.ProductType1ListAdapter1;
import com.software.taobei.adapter.ProductType2ListAdapter1;
import com.software.taobei.view.MyLoadMoreListView;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

/**
 * 分类广场
 */
public class ProductActivity extends AymActivity{

    @ViewInject(id=R.id.p_et_keybod)
    private TextView et_keybod;
    @ViewInject(id = R.id.p_lmlv_type1, itemClick = "type1ItemClick")
    private MyLoadMoreListView lmlv_type1;
    @ViewInject(id = R.id.p_lmlv_type2)
    private MyLoadMoreListView lmlv_type2;
    @ViewInject(id = R.id.p_btn_seach,click = "seach")
    private ImageButton ib_seach;

    private ProductActivity mContext;

    private List<JsonMap<String, Object>> data_type1;
    private List<JsonMap<String, Object>> data_type2;
    private ProductType1ListAdapter1 adapter_type1;
    private ProductType2ListAdapter1 adapter_type2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        initActivityTitle(R.string.main_tab2);
        try {
            // unregisterReceiver throws when the receiver was never registered, so the exception
            // is swallowed to keep creation from failing.
            unregisterReceiver(goShoppingCartBroadcastReceiver);
        }catch (Exception e) {}
        // Kept so the anonymous click listener and seach can build intents with this activity.
        mContext=this;
        et_keybod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, SeachActivity.class));
            }
        });

    }

    public void seach(View v)
    {
        startActivity(new Intent(mContext, SeachActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opening NoNetWorkActivity does not return early, so the category fetch below is still
        // attempted while offline.
        if(!isNetworkConnected(mContext))
        {
            Intent intent=new Intent(ProductActivity.this,NoNetWorkActivity.class);
            startActivityForResult(intent,404);
        }
        // Categories load once per instance: after a non-empty success data_type1 stays filled and
        // later resumes reuse it, while a null or empty list triggers another request.
        if (data_type1 == null)
        {
            getService_PTypes();
        }
        else if (data_type1.size()==0)
        {
            getService_PTypes();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 404 with RESULT_OK retries the fetch; a result code of 2 from any request closes
        // this screen.
        if(resultCode==RESULT_OK)
        {
            if(requestCode==404)
            {
                getService_PTypes();
            }
        }
        else if (resultCode==2)
        {
            ProductActivity.this.finish();
        }
    }

    private void setAdapter_Type1(List<JsonMap<String, Object>> type1){
        // Relies on the callback's size check so that index 0 exists; the first category's
        // subcategories are shown by default, and type1 and data_type1 are the same list when
        // called from the callback.
        data_type2=type1.get(0).getList_JsonMap("SubCategoryList");
        //设置默认第一个分类信息
        setAdapter_Type2(data_type2,data_type1.get(0).getStringNoNull("name"));
        adapter_type1 = new ProductType1ListAdapter1(this, type1,
                R.layout.item_product_typelist_type1, new String[] { "name"},
                new int[] { R.id.i_p_t_tv_type1}, 0);
        lmlv_type1.setAdapter(adapter_type1);
    }

    private void setAdapter_Type2(List<JsonMap<String, Object>> type2,String groupnme){
        // Clearing the adapter first means a category whose SubCategoryList is null leaves the
        // right list empty instead of showing the previous category's items.
        lmlv_type2.setAdapter(null);
        if (type2 != null)
        {
            data_type2 = type2;
            adapter_type2= new ProductType2ListAdapter1(this,
                    type2, R.layout.item_product_typelist_type21, new String[] {"name"},
                    new int[] { R.id.i_p_t_tv_type2}, 0,groupnme);
            lmlv_type2.setAdapter(adapter_type2);
        }
    }

    public void type1ItemClick(AdapterView<?> parent, View view, int position,
                               long id) {
        lmlv_type1.smoothScrollToPositionFromTop( position, 0 );

        // Exactly one row ends with IsSelect true: tapping position 2 of 4 rows sets rows 0, 1 and
        // 3 to false and row 2 to true.
        for (int i=0;i<data_type1.size();i++){
            if (position==i){
                data_type1.get(position).put("IsSelect",true);
            }else {
                data_type1.get(i).put("IsSelect",false);
            }
        }
        data_type2=data_type1.get(position).getList_JsonMap("SubCategoryList");
        setAdapter_Type2(data_type2,data_type1.get(position).getStringNoNull("name"));
        adapter_type1.setSelectPosition(position);
        adapter_type1.notifyDataSetChanged();
    }


    private  void getService_PTypes(){
        loadingToast.show();
        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        getDataUtil.doPost("/ProudctCategroyWebService.asmx/GetProudctCategroyList", what_getTypes);
    }

    /**
     * Tag sent with the category request and matched in the callback.
     */
    public static final int what_getTypes = 1;
    public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {
        @Override
        public void resultReturn(int responseState, Object tag, SingletEntity result) {
            loadingToast.dismiss();
            // 1.首先判断是否成功
            if (responseState == 1) {
                // 2.1 得到本次初始值和返回码
                Integer what = (Integer) tag;
                String code = result.getCode();
                String msg = result.getMsg();

                if (what == what_getTypes) {
                    // "0" means success; any other code shows the server's msg as a toast.
                    if ("0".equals(code)) {
                        data_type1 = JsonParseHelper.getList_JsonMap(result.getInfo());
                        if (data_type1.size() > 0) {
                            // The first category is preselected so its highlight matches the
                            // default subcategory list that setAdapter_Type1 shows.
                            for (int i=0;i<data_type1.size();i++){
                                if (i==0){
                                    data_type1.get(i).put("IsSelect", true);
                                }else{
                                    data_type1.get(i).put("IsSelect", false);
                                }
                            }
                            setAdapter_Type1(data_type1);
                        }
                    } else {
                        toast.showToast(msg);
                    }
                }
            } else if (responseState == -1) {
                toast.showToast(getString(R.string.neterror));
            }
        }
    };
    private long exitTime = 0;

    @Override
    public void onBackPressed() {
        ExitApp();
    }

    public void ExitApp() {

        // With exitTime at 0 the first press always shows the hint. Example: a press at 10,000 ms
        // shows the hint and stores that time; a press at 11,500 ms is 1,500 ms later and exits,
        // while one at 12,500 ms is 2,500 ms later and shows the hint again.
        if ((System.currentTimeMillis() - exitTime) > 2000) {// 如果两次按键时间间隔大于2秒，则不退出
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.exit_tv_app),
                    Toast.LENGTH_LONG).show();
            exitTime = System.currentTimeMillis();
        } else {
            exitApp();
        }
    }
    /**
     * 完全退出
     */
    public void exitApp() {
        // Kills the whole process rather than finishing activities, and System.exit(0) follows it.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
