/*
 * Shows the logged-in user's bank cards and opens UserBandBankCardActivity from the title's add
 * button. getData posts the user name to GetUserAccountBankListByuserName, and it is called from
 * onResume, from onActivityResult and from the load-more listener. callBackResult parses the reply
 * into JsonMap rows and hands them to setData2Adatper, which replaces the list on page 0 and
 * appends otherwise.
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
import com.software.taobei.adapter.BankCardListAdapter;
import com.software.taobei.util.getdata.LoginUtil;
import com.software.taobei.view.MyLoadMoreListView;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

/**
 * 银行卡列表
 * 
 */
public class UserBankCardListActivity extends AymActivity {

	@ViewInject(id = R.id.rl_nodata)
	private RelativeLayout rlNoData;

	/**
	 * ItemClick has an empty body, so tapping a card does nothing.
	 */
	@ViewInject(id = R.id.user_bankcard_lmlv_list, itemClick = "ItemClick", itemLongClick = "ItemLongClick")
	private MyLoadMoreListView lmlv_BankCardList;

	private String Id;

	/**
	 * This list is shared with the adapter. Later pages are appended to it in place, so
	 * notifyDataSetChanged picks them up without a new adapter.
	 */
	private List<JsonMap<String, Object>> data_BankCardlist;

	private BaseAdapter adapter_BankCardlist;

	private View.OnClickListener addBankCardClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(UserBankCardListActivity.this, UserBandBankCardActivity.class);
			// what_getlist doubles as the request code checked in onActivityResult.
			startActivityForResult(intent, what_getlist);
		}
	};
	/**
	 * Used both as the request code for adding a card and as the tag of the list request.
	 */
	public final static int what_getlist = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_bankcard_list);
		initActivityTitle(R.string.user_bankcard_list_title, true, R.drawable.add, addBankCardClick);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading on every resume refreshes the list after returning from another screen.
		// onActivityResult also runs before onResume on that return, so getData is called from
		// both.
		getData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both RESULT_OK and RESULT_CANCELED reload for what_getlist; any other result code
		// triggers no reload here.
		if (resultCode == RESULT_OK) {
			if (requestCode == what_getlist) {
				getData();
			}
		} else if (resultCode == RESULT_CANCELED) {
			if (requestCode == what_getlist) {
				getData();
			}
		}
	}

	private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener = new MyLoadMoreListView.LoadMoreDataListener() {
		@Override
		public void loadMore() {
			// Requests again with the same parameters as the first load; only the list's current
			// page decides whether setData2Adatper replaces or appends.
			getData();
		}
	};

	public void ItemClick(AdapterView<?> parent, View view, int position, long id) {

	}
	
	public GetDataUtil.ICallBackResult callBackResult=new GetDataUtil.ICallBackResult() {
		
		@Override
		public void resultReturn(int flag, Object tag, SingletEntity info) {
			// Dismissing first ensures the loading toast closes whatever the flag is.
			loadingToast.dismiss();
			if(flag==1){
				//与服务器请求成功
				/************** 如果是成功获取到数据 **************/
				int what=(Integer) tag;//what值判断请求
				String  code=info.getCode();
				String msg=info.getMsg();
				// A non-zero code shows the server message; otherwise info is parsed as the list.
				if(!"0".equals(code)){
					toast.showToast(msg);
				}else if(what==what_getlist){
				//列表
				   List<JsonMap<String, Object>> list_jsonMap=JsonParseHelper.getList_JsonMap(info.getInfo());
				   setData2Adatper(list_jsonMap);
				}
			}else if (flag==-1) {
				//没连接上
				toast.showToast(getString(R.string.neterror));
			}
		}
	};

	private void setData2Adatper(List<JsonMap<String, Object>> data) {

		// On page 0 the rows replace the data, and a new BankCardListAdapter maps BankName,
		// BankNo, UserAccount and CreateTimeStr to the four text views in that order.
		if (lmlv_BankCardList.getCurrentPage() == 0) {
			data_BankCardlist = data;
			// An empty reply hides the list and shows the no-data layout. For example, a user with
			// no cards sees only rlNoData.
			if (data.size() <= 0) {
				lmlv_BankCardList.setVisibility(View.GONE);
				rlNoData.setVisibility(View.VISIBLE);
			} else {
				lmlv_BankCardList.setVisibility(View.VISIBLE);
				rlNoData.setVisibility(View.GONE);
			}
			adapter_BankCardlist = new BankCardListAdapter(this, data_BankCardlist,
					R.layout.item_bankcard_list,
					new String[] { "BankName", "BankNo","UserAccount", "CreateTimeStr" },
					new int[] { R.id.user_bankcard_list_tv_name, R.id.user_bankcard_list_tv_number,
							R.id.user_bankcard_list_tv_openuser, R.id.user_bankcard_list_tv_opendate }, 0);
			lmlv_BankCardList.setAdapter(adapter_BankCardlist);
		} else {
			data_BankCardlist.addAll(data);
			adapter_BankCardlist.notifyDataSetChanged();
		}

	}

	/**
	 * 获取银行卡列表
	 */
	private void getData() {
		// The loading toast is dismissed in callBackResult.
		loadingToast.show();
		
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("userName", LoginUtil.getUserName(this));
	    GetDataUtil getDataUtil=new GetDataUtil(callBackResult);
	  //调用
	    getDataUtil.doPost("/UserWebService.asmx/GetUserAccountBankListByuserName", "data", map, what_getlist);
	}

	private void getData_deleteUserLike() {
		loadingToast.show();
	}

}
