/*
 * Shows the user's point total and a paged list of point records, each with a creation time and a
 * reason. Every resume clears the list, then requests the first page of records from
 * SelectMemberInfoCredit and the total from UserInfoPointTotalCashrealName. Both requests report
 * to one shared callback, which tells them apart by the integer tag sent with each request. The
 * total response also saves a GongYunUserId through LoginUtil and rebuilds the title, adding an
 * add button that opens IntoPointActivity only when that id is present and not zero. The list
 * view's load-more listener fetches later pages and appends them.
 */
package com.software.taobei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.software.taobei.AymActivity;
import com.software.taobei.R;
import com.software.taobei.adapter.PointCenterAdapter;
import com.software.taobei.util.getdata.LoginUtil;
import com.software.taobei.view.MyLoadMoreListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

public class PointCenterActivity extends AymActivity {
    @ViewInject(id = R.id.pointcenter_tv_point)
    private TextView pointcenter_tv_point;
    @ViewInject(id = R.id.pointcnter_data_mypointlist)
    private MyLoadMoreListView lmlv_mymoneyList;
    @ViewInject(id = R.id.rl_nodata)
    private RelativeLayout rlNoData;
    private BaseAdapter adapter_moneylist;
    private List<JsonMap<String,Object>> data_moneylist;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_center);
        // The title button depends on the GongYunUserId saved from an earlier visit; the getPoint
        // response repeats this same check with the fresh value from the server.
        if (TextUtils.isEmpty(LoginUtil.getGongYunUserId(this)))
        {
            initActivityTitle(getResources().getString(R.string.title_activity_point_center),true);
        }
        else
        {
            if(Integer.parseInt(LoginUtil.getGongYunUserId(this))==0)
            {
                initActivityTitle(getResources().getString(R.string.title_activity_point_center),true);
            }
            else
            {
                initActivityTitle(getResources().getString(R.string.title_activity_point_center),true,R.drawable.add,intoPointClick);
            }
        }
        lmlv_mymoneyList.setAutoLoadMore(true);
        lmlv_mymoneyList.openAutoCorrectCurrentPage(10);
        lmlv_mymoneyList.setLoadMoreDataListener(loadMoreDataListener);
    }
    private View.OnClickListener intoPointClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent=new Intent(PointCenterActivity.this,IntoPointActivity.class);
            startActivity(intent);
        }
    };
    @Override
    protected void onResume() {
        super.onResume();
            // Passing true discards the previous adapter and rows, so records shown before the
            // screen was left are not kept when it comes back.
            getData_pointList(true);
            getPoint();
    }
    private void setAdatper_pointList(List<JsonMap<String, Object>> list_jsonMap) {
        // A current page of 0 marks the first load after a reset, so a new adapter is built and
        // the empty-state layout is shown or hidden; any later page takes the else branch instead.
        if (lmlv_mymoneyList.getCurrentPage() == 0)// 第一次装载
        {
            if(list_jsonMap.size()>0) {
                lmlv_mymoneyList.setVisibility(View.VISIBLE);
                rlNoData.setVisibility(View.GONE);
            }
            else
            {
                lmlv_mymoneyList.setVisibility(View.GONE);
                rlNoData.setVisibility(View.VISIBLE);
            }
            data_moneylist = list_jsonMap;
            // Binds the StrCreatetime and Reason keys of each record to the time and reason text
            // views of item_point_detail.
            adapter_moneylist = new PointCenterAdapter(this,data_moneylist,
                    R.layout.item_point_detail,
                    new String[] { "StrCreatetime", "Reason" },
                    new int[] { R.id.i_s_o_a_o_tv_time,
                            R.id.i_s_o_a_o_tv_why,}, 0);
            lmlv_mymoneyList.setAdapter(adapter_moneylist);
        } else {
            // Later pages are added to data_moneylist and the adapter is told to refresh, so
            // earlier pages stay on screen.
            data_moneylist.addAll(list_jsonMap);
            adapter_moneylist.notifyDataSetChanged();
        }
    }

    //////////////////////////////////////////////////////////// 获取该页数据信息 //////////////////
    /**
     * 装载流水数据
     */
    private void getData_pointList(boolean chearAllData) {
        // Shown for each request; the shared callback dismisses it when any response arrives.
        loadingToast.show();
        if (chearAllData) {// 清除所有数据
            lmlv_mymoneyList.setAdapter(null);
            adapter_moneylist = null;
            data_moneylist = null;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userName", LoginUtil.getUserName(this));
        // The page number comes from the list view, so the first load and each load-more request
        // ask for successive pages without a counter in this class.
        params.put("currentPage",lmlv_mymoneyList.getNextPage());// 把下一页的页码装入
        params.put("pageSize", lmlv_mymoneyList.getPageSize());
        params.put("num","1");

        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        // The what_oneData tag is handed back as the tag argument of resultReturn, which is how
        // the callback knows this is a list response.
        getDataUtil.doPostMap("/UserWebService.asmx/SelectMemberInfoCredit",
                "selectMemberInfo", params, what_oneData);
    }
    private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener=new MyLoadMoreListView.LoadMoreDataListener() {
        @Override
        public void loadMore() {
            getData_pointList(false);
        }
    };
    /**
     * what_oneData and what_getPoint route responses in the shared callback, so the two values
     * must stay different.
     */
    private final int what_oneData=1;
    public GetDataUtil.ICallBackResult callBackResult=new GetDataUtil.ICallBackResult() {
        @Override
        public void resultReturn(int responseState, Object tag, SingletEntity result)
        {
            // Dismissed before the state is checked, so the loading indicator also disappears on a
            // network failure.
            loadingToast.dismiss();
            // 1.首先判断是否成功
            if(responseState == 1) {
                // 2.1 得到本次初始值和返回码
                Integer what = (Integer) tag;
                String code = result.getCode();
                if (what==what_oneData)
                {
                    // The list changes only when the code is "0" and at least one record arrives;
                    // otherwise nothing is added.
                    if(code.equals("0"))
                    {
                        List<JsonMap<String,Object>> list_jsonMap = JsonParseHelper.getList_JsonMap(result.getInfo());
                        if(list_jsonMap.size()>0)
                        {
                            setAdatper_pointList(list_jsonMap);
                        }
                    }
                }
                else if (what==what_getPoint)
                {
                    // The result code is not checked for the total; only the first row of the info
                    // list is read.
                    List<JsonMap<String, Object>> list_jsonMap=JsonParseHelper.getList_JsonMap(result.getInfo());
                    if (list_jsonMap.size() > 0) {
                        JsonMap<String,Object> jsonMap=list_jsonMap.get(0);
                        pointcenter_tv_point.setText(jsonMap.getStringNoNull("TotalPoint"));
                        // Saves the server's GongYunUserId so the title check below and the next
                        // onCreate both use it.
                        LoginUtil.setGongYunUserId(PointCenterActivity.this,jsonMap.getStringNoNull("GongYunUserId"));
                        if (TextUtils.isEmpty(LoginUtil.getGongYunUserId(PointCenterActivity.this)))
                        {
                            initActivityTitle(getResources().getString(R.string.title_activity_point_center),true);
                        }
                        else
                        {
                            if(Integer.parseInt(LoginUtil.getGongYunUserId(PointCenterActivity.this))==0)
                            {
                                initActivityTitle(getResources().getString(R.string.title_activity_point_center),true);
                            }
                            else
                            {
                                initActivityTitle(getResources().getString(R.string.title_activity_point_center),true,R.drawable.add,intoPointClick);
                            }
                        }
                    }
                }
            }else if(responseState == -1){
                // A state of -1 shows the network error text; any other state that is not 1 shows
                // nothing.
                toast.showToast(getString(R.string.neterror));
            }

        }
    };
    private final int what_getPoint=2;
    /**
     * 获取积分信息
     */
    private void getPoint(){
        loadingToast.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userName", LoginUtil.getUserName(this));
        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        getDataUtil.doPost("/UserWebService.asmx/UserInfoPointTotalCashrealName", "UserName", params, what_getPoint);
    }
}
