/*
 * Shows the logged-in user's cash-account transactions page by page in a load-more list.
 * getData_cashList posts the user name with the next page number and page size read from the list
 * view, and the reply comes back through callBackResult. A reply for page 0 replaces the data and
 * adapter; later pages are appended to the same list. Once automatic loading is switched on in
 * onCreate, the list view calls loadMore, which requests the next page without clearing anything.
 */
package com.software.taobei.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.software.taobei.AymActivity;
import com.software.taobei.R;
import com.software.taobei.adapter.UserCashListAdapter;
import com.software.taobei.util.getdata.LoginUtil;
import com.software.taobei.view.MyLoadMoreListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

public class TransactionDetailActivity extends AymActivity {
    private List<JsonMap<String, Object>> data_moneylist;
    private BaseAdapter adapter_moneylist;
    /**
     * Tag passed to doPostMap; only replies carrying it with code "0" are parsed.
     */
    private final int what_oneData = 1;

    @ViewInject(id = R.id.s_o_a_o_l_lmlv_myorderlist)
    private MyLoadMoreListView lmlv_mymoneyList;
    @ViewInject(id = R.id.rl_nodata)
    private RelativeLayout rlNoData;

    private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener = new MyLoadMoreListView.LoadMoreDataListener() {

        public void loadMore() {
            // false keeps the loaded rows, so the new page is appended.
            getData_cashList(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_detail);
        initActivityTitle(getResources().getString(R.string.title_activity_transaction_detail), true);

        // Paging and the listener are set up before the first request, because the request reads
        // the next page and page size from this view.
        lmlv_mymoneyList.setAutoLoadMore(true);
        lmlv_mymoneyList.openAutoCorrectCurrentPage(10);
        lmlv_mymoneyList.setLoadMoreDataListener(loadMoreDataListener);

        getData_cashList(true);
    }

    private void setAdatper_cashList(List<JsonMap<String, Object>> data) {
        // The list view's current page decides between replacing and appending. Appending relies
        // on data_moneylist and adapter_moneylist from an earlier page-0 reply, and a refresh with
        // true sets them back to null.
        if (lmlv_mymoneyList.getCurrentPage() == 0) {
            if (data.size() <= 0) {
                lmlv_mymoneyList.setVisibility(View.GONE);
                rlNoData.setVisibility(View.VISIBLE);
            } else {
                lmlv_mymoneyList.setVisibility(View.VISIBLE);
                rlNoData.setVisibility(View.GONE);
            }
            data_moneylist = data;
            // The row's text views get StrCreatetime and Reason in that order.
            adapter_moneylist = new UserCashListAdapter(this, data_moneylist,
                    R.layout.item_cash_account, new String[] { "StrCreatetime", "Reason",
                    }, new int[] { R.id.i_s_o_a_o_tv_time, R.id.i_s_o_a_o_tv_why
                    }, 0);
            lmlv_mymoneyList.setAdapter(adapter_moneylist);
        } else {
            data_moneylist.addAll(data);
            adapter_moneylist.notifyDataSetChanged();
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
                if (!"0".equals(code)) {
                    toast.showToast(msg);
                }

                // Only code "0" reaches the adapter, with a non-empty page or an empty first page
                // (which shows the no-data view). Other codes show the server message only.
                if (what == what_oneData && code.equals("0")) {
                    List<JsonMap<String, Object>> list_jsonMap = JsonParseHelper.getList_JsonMap(entity.getInfo());
                    // An empty later page is dropped without touching the adapter; an empty first
                    // page still goes through to show the no-data view.
                    if (list_jsonMap.size() > 0 || lmlv_mymoneyList.getCurrentPage() == 0) {
                        setAdatper_cashList(list_jsonMap);
                    }

                }
            } else if (flag == -1) {
                toast.showToast(getString(R.string.neterror));
            }
        }

    };

    /**
     * 请求交易明细列表，chearAllData 为 true 时先清空已有数据
     */
    private void getData_cashList(boolean chearAllData) {
        loadingToast.show();
        // Clearing unbinds the adapter and drops the old rows before the request, so the reply is
        // shown on a fresh adapter.
        if (chearAllData) {
            lmlv_mymoneyList.setAdapter(null);
            data_moneylist = null;
            adapter_moneylist = null;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userName", LoginUtil.getUserName(this));
        // Page number and size both come from the list view, which keeps the paging state.
        map.put("currentPage", lmlv_mymoneyList.getNextPage());
        map.put("pageSize", lmlv_mymoneyList.getPageSize());
        map.put("num", "1");

        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        getDataUtil.doPostMap("/UserWebService.asmx/SelectUserCashAccount", "selectMemberInfo", map,
                what_oneData);
    }

}
