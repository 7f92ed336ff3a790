/*
 * Shows the logged-in user's saved recipient addresses and lets the user pick, add, delete or
 * change the default one. Every server reply goes through the single callBackResult, which tells
 * list, delete and default replies apart by the integer tag passed to doPost. A list reply
 * rebuilds the adapter in setAdatper_shouHuoRenList. The extras msg1 and msg3 choose between
 * management mode ("UserActivity") and a picking mode, and finish() reports the picked address id
 * back as msg4. Adding and editing go to MyAddressEditActivity, and the request code used decides
 * in onActivityResult whether the list reloads or the screen closes.
 */
package com.software.taobei.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.software.taobei.AymActivity;
import com.software.taobei.R;
import com.software.taobei.adapter.HasClickAdapter;
import com.software.taobei.adapter.ShoppingUserRecipientAdapter;
import com.software.taobei.util.getdata.LoginUtil;
import com.software.taobei.view.ListViewNoScroll;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

public class ShoppingUserRecipientActivity extends AymActivity {
    /** 地址 */
    public static final int what_dizhi = 1;

    /** 删除 */
    public static final int what_deletedizhi = 2;
    /** 是否默认 */
    public static final int what_isdefault = 3;

    /**
     * Replaced on each list reply; positions from the adapter callbacks and from list clicks index
     * into this list.
     */
    private List<JsonMap<String, Object>> data_shouhuaren;// 收货人界面数据
    private ShoppingUserRecipientAdapter adapter_shouhuaren;// 收货人适配器

    /** 数据路模式 区分两个个界面 */
    private String activity_parameter;

    /** 添加订单地址 哪来的地址参数 */
    private String addrIdFromAddorder;
    /** 从哪里来的标志 */
    private String intentFlag;

    /**
     * Title-bar add button; request code 1 makes onActivityResult reload the list on RESULT_OK.
     */
    private View.OnClickListener addAddressClick = new View.OnClickListener() {
        public void onClick(View view) {
            Intent intent = new Intent(ShoppingUserRecipientActivity.this, MyAddressEditActivity.class);
            startActivityForResult(intent, 1);
        }
    };

    /**
     * The selection itself lives in the adapter: finish() reads its selected position and returns
     * that address id as msg4.
     */
    private HasClickAdapter.ItemOneViewClickListener chooseClickListener = new HasClickAdapter.ItemOneViewClickListener() {
        public void onClick(View view, int position) {
            adapter_shouhuaren.notifyDataSetChanged();
            finish();
        }
    };

    // 选择 id
    private String addressId;
    /**
     * addressId and isDefault are written by itemEditcallBack before each delete or default
     * request; getData_deleteShouHuoRen reads addressId from this field rather than from a
     * parameter.
     */
    private boolean isDefault;// 是否默认地址

    /**
     * Called by the adapter for a row: isExecute true toggles the default flag through
     * setDefaultAddress, false asks for delete confirmation in a dialog.
     */
    private ShoppingUserRecipientAdapter.callbackForPosition itemEditcallBack = new ShoppingUserRecipientAdapter.callbackForPosition() {
        public void sendPosition(int position, boolean isExecute) {
            addressId = data_shouhuaren.get(position).getStringNoNull("id");
            isDefault = data_shouhuaren.get(position).getBoolean("isDefault");

            if (isExecute) {
                setDefaultAddress(addressId, isDefault);
            } else {
                final Dialog dialog = new Dialog(ShoppingUserRecipientActivity.this, R.style.MyDialogStyle);
                // Outside touches don't dismiss it, but the back key does, so only the two buttons
                // or back close it.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);

                View dialogView = LayoutInflater.from(ShoppingUserRecipientActivity.this).inflate(
                        R.layout.layout_dialog_deleteaddress, null);

                TextView tvCancel = (TextView) dialogView.findViewById(R.id.exit_cancel);
                TextView tvSure = (TextView) dialogView.findViewById(R.id.exit_sure);

                dialog.setContentView(dialogView);

                tvCancel.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        dialog.cancel();
                    }
                });

                tvSure.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        // Confirming sends the delete request and a list request at once; the
                        // delete reply then triggers one more list reload in callBackResult.
                        dialog.cancel();

                        getData_deleteShouHuoRen();
                        getData_ShouHuoRenList();
                    }
                });
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        }
    };

    @ViewInject(click = "addAddress", id = R.id.s_u_r_lmlv_recipient_btnadd)
    private Button btn_addAddress;
    private ShoppingUserRecipientActivity mContext;
    @ViewInject(id = R.id.rl_nodata)
    private RelativeLayout rlNoData;
    /**
     * Set by a successful default change and never cleared, so in picking mode every later list
     * reply closes the screen.
     */
    private boolean defaultChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_user_recipient_list);
        initActivityTitle(R.string.s_u_r_recipient_info, true, R.drawable.add, addAddressClick);

        mContext = ShoppingUserRecipientActivity.this;

        Intent intent = getIntent();
        activity_parameter = intent.getStringExtra("msg1");
        addrIdFromAddorder = intent.getStringExtra("msg2");
        intentFlag = intent.getStringExtra("msg3");

        // In picking mode an msg2 of "0" opens the editor at once with request code 2, and a
        // RESULT_OK from it closes this screen. In this mode msg2 is dereferenced directly, so it
        // must be present.
        if (!"UserActivity".equals(activity_parameter) && addrIdFromAddorder.equals("0")) {
            goNewAddress();
        }
        // Without a network the offline screen opens with request code 404; its RESULT_OK reloads
        // the list.
        if (!isNetworkConnected(mContext)) {
            Intent noNetworkIntent = new Intent(this, NoNetWorkActivity.class);
            startActivityForResult(noNetworkIntent, 404);
        }

        getData_ShouHuoRenList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK replies to request codes 1 and 404 reload the list; to code 2 (the order had no
        // address) they close the screen.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                getData_ShouHuoRenList();
            } else if (requestCode == 404) {
                getData_ShouHuoRenList();
            } else if (requestCode == 2) {
                mContext.finish();
            }
        }
    }

    /**
     * 新建收货地址
     */
    public void goNewAddress() {
        Intent intent = new Intent(this, MyAddressEditActivity.class);
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onResume() {
        // Runs after onCreate and after every return from another screen, so the list is requested
        // again each time, besides the requests in onCreate and onActivityResult.
        getData_ShouHuoRenList();
        super.onResume();
    }

    @Override
    public void finish() {
        // With no adapter yet (no list reply handled) no result is set here, so the caller sees an
        // earlier result or a cancel.
        if (adapter_shouhuaren != null) {
            int selectPosition = adapter_shouhuaren.getSelectPosition();
            // -1 means nothing is selected; the caller then gets "0", the same value that this
            // screen reads from msg2 as having no address.
            if (selectPosition != -1) {
                Intent intent = getIntent();
                intent.putExtra("msg4", data_shouhuaren.get(selectPosition).getStringNoNull("id"));
                setResult(Activity.RESULT_OK, intent);
            } else {
                Intent intent = getIntent();
                intent.putExtra("msg4", "0");
                setResult(Activity.RESULT_OK, intent);
            }
        }
        super.finish();

    }

    @ViewInject(id = R.id.s_u_r_lmlv_recipient_list, itemClick = "ListViewItemClick")
    private ListViewNoScroll lmlv_shouhuaren;

    /**
     * "Order" returns the tapped id and calls super.finish() so the overridden finish() cannot
     * replace msg4 with the adapter's selection; "UserActivity" opens the editor prefilled; any
     * other flag does nothing.
     */
    public void ListViewItemClick(AdapterView<?> parent, View view, int position, long id) {
        if ("Order".equals(intentFlag)) {
            Intent intent = getIntent();
            intent.putExtra("msg4", data_shouhuaren.get(position).getStringNoNull("id"));
            setResult(Activity.RESULT_OK, intent);
            super.finish();
        } else if ("UserActivity".equals(intentFlag)) {

            Intent intent = new Intent(this, MyAddressEditActivity.class);
            intent.putExtra("msg1", data_shouhuaren.get(position).getString("id"));

            // Without an id the editor gets only a null msg1 and none of the field extras.
            if (data_shouhuaren.get(position).getString("id") != null) {
                String consigneeAddress = data_shouhuaren.get(position).getStringNoNull("consigneeAddress");
                String detail = data_shouhuaren.get(position).getStringNoNull("detail");
                // The region is everything before the first occurrence of detail, e.g.
                // consigneeAddress "Hubei Wuhan Road 8" with detail "Road 8" gives "Hubei Wuhan ".
                // detail must occur inside consigneeAddress for indexOf to give a usable end.
                String selectArea = consigneeAddress.substring(0, consigneeAddress.indexOf(detail));
                intent.putExtra("msg2", selectArea);
                intent.putExtra("msg3", detail);

                intent.putExtra("msg4", data_shouhuaren.get(position).getBoolean("isDefault"));
                intent.putExtra("msg5", data_shouhuaren.get(position).getStringNoNull("consignee"));
                intent.putExtra("msg6", data_shouhuaren.get(position).getStringNoNull("phone"));

                intent.putExtra("msg7", data_shouhuaren.get(position).getStringNoNull("province"));
                intent.putExtra("msg8", data_shouhuaren.get(position).getStringNoNull("city"));
                intent.putExtra("msg9", data_shouhuaren.get(position).getStringNoNull("district"));

            }

            // Started without a result; the edit shows up through the reload in onResume.
            startActivity(intent);
        }

    }

    public void chooiceInfo(View v) {

    }

    /**
     * A null list leaves the previous data, adapter and views as they were. An empty list shows the
     * no-data view instead of the list.
     */
    private void setAdatper_shouHuoRenList(List<JsonMap<String, Object>> data) {
        if (data != null) {
            data_shouhuaren = data; // 初始化数据
            int resId = 0;// 是否是地址管理 区别是否显示修改按钮 0是不显示 1是显示
            if ("UserActivity".equals(activity_parameter)) {
                resId = 1;
            }

            if (data_shouhuaren.size() <= 0) {
                lmlv_shouhuaren.setVisibility(View.GONE);
                rlNoData.setVisibility(View.VISIBLE);
            } else {
                lmlv_shouhuaren.setVisibility(View.VISIBLE);
                rlNoData.setVisibility(View.GONE);
            }

            // A new adapter is built on every reply, binding the three keys to the row's three
            // text views in the same order.
            adapter_shouhuaren = new ShoppingUserRecipientAdapter(this, data_shouhuaren,
                    R.layout.item_shopping_user_recipient, new String[] { "consignee", "phone", "consigneeAddress" },
                    new int[] { R.id.i_s_u_r_i_tv_recipient_name, R.id.i_s_u_r_i_tv_recipient_phone,
                            R.id.i_s_u_r_i_tv_recipient_address, }, resId, R.id.i_s_u_r_i_ib_chooice, chooseClickListener,
                    itemEditcallBack);
            lmlv_shouhuaren.setAdapter(adapter_shouhuaren);
        }
    }

    protected void setDefaultAddress(String addressId, boolean isDefault) {
        // newDefault is the opposite of the current flag. In management mode the request always
        // goes out, so a default address is sent "false" and any other "true"; in picking mode
        // only a non-default address is sent ("true"), and tapping the current default just closes
        // the screen with that selection.
        boolean newDefault = isDefault ? false : true;
        if ("UserActivity".equals(activity_parameter) || newDefault) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("AddressId", addressId);
            map.put("IsDefault", "" + newDefault);
            GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
            getDataUtil.doPost("/UserWebService.asmx/SetAddressDefault", "addressDefault", map, what_isdefault);
        } else {
            finish();
        }
    }

    public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {
        public void resultReturn(int flag, Object tag, SingletEntity entity) {
            // Pairs with the loadingToast.show() in each request method.
            loadingToast.dismiss();
            if (flag == 1) {
                Integer what = (Integer) tag;
                String code = entity.getCode();
                String msg = entity.getMsg();

                // List replies are parsed whatever the code; delete and default replies act only
                // on code "0", otherwise the server message is shown.
                if ("0".equals(code) || what == what_dizhi) {
                    if (what == what_dizhi) {
                        List<JsonMap<String, Object>> list_jsonMap = JsonParseHelper.getList_JsonMap(entity.getInfo());
                        setAdatper_shouHuoRenList(list_jsonMap);
                        if (!"UserActivity".equals(activity_parameter) && defaultChanged) {
                            finish();
                        }
                    } else if (what == what_deletedizhi) {
                        toast.showToast(msg);
                        getData_ShouHuoRenList();

                    } else if (what == what_isdefault) {
                        // Sets RESULT_OK without data; finish() replaces it with an msg4 result
                        // whenever an adapter exists.
                        setResult(Activity.RESULT_OK);
                        getData_ShouHuoRenList();
                        defaultChanged = true;

                    }
                } else {
                    toast.showToast(msg);
                }
            } else if (flag == -1) {
                toast.showToast(getString(R.string.neterror));
            }
        }

    };

    /**
     * Every reload posts the user name from LoginUtil and routes the reply to callBackResult
     * tagged what_dizhi.
     */
    private void getData_ShouHuoRenList() {
        loadingToast.show();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userName", LoginUtil.getUserName(this));
        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        getDataUtil.doPost("/UserWebService.asmx/GetAddresslistByUsername", "addressbyuserid", map, what_dizhi);
    }

    private void getData_deleteShouHuoRen() {
        loadingToast.show();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("Id", addressId);
        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        getDataUtil.doPost("/UserWebService.asmx/DeleteAddressById", "addressId", map, what_deletedizhi);
    }

    /**
     * Target of the ViewInject click on the add button; works like addAddressClick, with request
     * code 1.
     */
    public void addAddress(View v) {
        Intent intent = new Intent(this, MyAddressEditActivity.class);
        startActivityForResult(intent, 1);
    }
}
