/*
 * Loads a paged list of user records from the GetMyFans service with type "1" and shows it in a
 * load-more list, or an empty-state layout when the first page has no rows. onCreateView wires the
 * list and asks for the first page; each later page is asked for by the list's load-more listener.
 * Every response goes through callBackResult, which takes the "relationOneList" array from the
 * first element of the reply and passes it to setAdatper_friendlist. data_friendlist and
 * adapter_friendlist are shared by the request and binding steps: a reset request nulls both, and
 * only a first-page response builds them again.
 */
package com.software.taobei.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.software.taobei.R;
import com.software.taobei.adapter.MyTalkUAdapter;
import com.software.taobei.util.getdata.LoginUtil;
import com.software.taobei.view.MyLoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

public class MyTalkAFragment extends BaseFragment {
    private MyLoadMoreListView mytalk_lmlv_myfriendlistA;
    private LinearLayout llHaveData;
    private RelativeLayout rlNoData;
    private static final int WHAT_DEFAULT = 1;
    private List<JsonMap<String, Object>> data_friendlist = new ArrayList<JsonMap<String, Object>>();
    private BaseAdapter adapter_friendlist;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mytalk_a, container, false);
        mytalk_lmlv_myfriendlistA = (MyLoadMoreListView) view.findViewById(R.id.mytalk_lmlv_myfriendlistA);
        llHaveData = (LinearLayout) view.findViewById(R.id.ll_havedata);
        rlNoData = (RelativeLayout) view.findViewById(R.id.rl_nodata);
        //加载更多
        mytalk_lmlv_myfriendlistA.setAutoLoadMore(true);
        //配置分页每页条数
        mytalk_lmlv_myfriendlistA.openAutoCorrectCurrentPage(10);
        //加载更多接口
        mytalk_lmlv_myfriendlistA.setLoadMoreDataListener(loadMoreDataListener);
        //发送请求获取数据
        getData_fansList(true);
        return view;
    }
    /**
     * 得到好友列表数据
     */
    private void getData_fansList(boolean chearAllData) {
        // The loading indicator shown here is dismissed at the top of callBackResult, before the
        // outcome is checked.
        loadingToast.show();
        // A reset clears the list at once; afterwards the first-page branch of
        // setAdatper_friendlist must run before any append, since the append branch calls methods
        // on data_friendlist and adapter_friendlist.
        if (chearAllData) {
            mytalk_lmlv_myfriendlistA.setAdapter(null);
            adapter_friendlist = null;
            data_friendlist = null;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", LoginUtil.getUserId(getActivity()));
        // Page index and page size both come from the list view's own paging state, so the server
        // pages in step with what the list counts as loaded.
        params.put("pageIndex", mytalk_lmlv_myfriendlistA.getNextPage());
        params.put("pageSize", mytalk_lmlv_myfriendlistA.getPageSize());
        // Type "1" is the only request field that differs from MyTalkBFragment, which sends "2" to
        // the same endpoint.
        params.put("type", "1");
        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        // WHAT_DEFAULT comes back as the tag argument of resultReturn, where it is checked before
        // the reply is used.
        getDataUtil.doPostMap("/VendorWebService.asmx/GetMyFans", "data", params, WHAT_DEFAULT);
    }
    /**
     * 列表请求数据回调
     */
    public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {
        @Override
        public void resultReturn(int flag, Object tag, SingletEntity entity) {
            loadingToast.dismiss();
            // Flag 1 is a completed reply and -1 a network failure; any other flag only dismisses
            // the indicator.
            if (flag == 1) {
                Integer what = (Integer) tag;
                String code = entity.getCode();
                entity.getMsg();
                // Code "0" marks success; any other code is dropped without a message.
                if ("0".equals(code) && what == WHAT_DEFAULT) {
                    List<JsonMap<String, Object>> list_jsonMap = JsonParseHelper.getList_JsonMap(entity.getInfo());
                    // A null or empty reply binds nothing, so neither the list nor the empty-state
                    // layout changes.
                    if (list_jsonMap != null && list_jsonMap.size() > 0) {
                        setAdatper_friendlist(list_jsonMap.get(0).getList_JsonMap("relationOneList"));
                    }
                }
            } else if (flag == -1) {
                toast.showToast(getString(R.string.neterror));
            }
        }
    };
    /**
     * 上拉加载更多监听
     */
    private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener = new MyLoadMoreListView.LoadMoreDataListener() {
        @Override
        public void loadMore() {
            // Passing false keeps the rows already shown so the next page is appended.
            getData_fansList(false);
        }
    };
    /**
     * 绑定好友列表适配器
     */
    public void setAdatper_friendlist(List<JsonMap<String, Object>> data) {
        // Current page 0 means this is the first page: a new adapter is built and have-data or
        // no-data visibility is set from the row count, e.g. zero rows shows rlNoData.
        if (mytalk_lmlv_myfriendlistA.getCurrentPage() == 0) {
            if (data.size()>0){
                llHaveData.setVisibility(View.VISIBLE);
                rlNoData.setVisibility(View.GONE);
            }else {
                llHaveData.setVisibility(View.GONE);
                rlNoData.setVisibility(View.VISIBLE);
            }
            mytalk_lmlv_myfriendlistA.setAdapter(null);
            // Later pages are added to this same list object, which the adapter is given below.
            data_friendlist = data;
            // Keys and view ids pair by position: photo to the icon, userName to the nickname,
            // registTime to the date.
            adapter_friendlist = new MyTalkUAdapter(getActivity(), data_friendlist,
                    R.layout.item_mytalku_friend,
                    new String[]{"photo", "userName", "registTime"},
                    new int[]{R.id.mytalku_myiv_icon, R.id.mytalk_tv_nickname, R.id.mytalk_tv_date},
                    R.drawable.def_user_pic);
            mytalk_lmlv_myfriendlistA.setAdapter(adapter_friendlist);
        } else {
            // Appending in place and notifying lets the list keep its scroll position.
            data_friendlist.addAll(data);
            adapter_friendlist.notifyDataSetChanged();
        }
    }
}
