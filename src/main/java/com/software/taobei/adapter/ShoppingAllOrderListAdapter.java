/*
 * Binds each order row: it turns the colon-separated ShowButton codes into labels for up to two
 * action buttons, shows the status text and the real total, and fills a nested non-scrolling list
 * with the order's sub-items parsed from OrderdetailList. Taps on either action button go to
 * IBtnFunClickCallBack with the row position and record. Taps on the vendor name open the shop
 * page, and taps on any sub-item open the detail page of the whole order. Only the third
 * constructor sets the callback, and both button listeners call it.
 */
package com.software.taobei.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.software.taobei.R;
import com.software.taobei.activity.OrderDetailActivity;
import com.software.taobei.activity.ProductInfoShopInfoActivity;
import com.software.taobei.view.ListViewNoScroll;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class ShoppingAllOrderListAdapter extends HasClickAdapter {

    /**
     * Receiver of both action-button taps; assigned only by the constructor that takes it.
     */
    private IBtnFunClickCallBack btnFunClickCallBack;

    /**
     * Called with the tapped button view, the row position and that row's record; comparing the
     * view with the two button ids tells which slot was pressed.
     */
    public interface IBtnFunClickCallBack {
        void btnFunClick(View v, int parentIndex, JsonMap<String, Object> dataJson);
    }

    /**
     * The same list object handed to the base adapter, cast to JsonMap so getView can read order
     * fields by key.
     */
    private List<JsonMap<String, Object>> data;
    private Context context;
    private int resId = 0;

    public ShoppingAllOrderListAdapter(Context context,
                                       List<? extends Map<String, ?>> data,
                                       int resource, String[] from, int[] to,
                                       int defaultImgResource) {
        super(context, data, resource, from, to, defaultImgResource);
        this.context = context;
        this.data = (List<JsonMap<String, Object>>) data;
    }

    /**
     * Hands resId and clickListener on to the base adapter constructor as well as keeping resId;
     * this constructor sets no button callback.
     */
    public ShoppingAllOrderListAdapter(Context context, List<? extends Map<String, ?>> data,
                                       int resource, String[] from, int[] to,
                                       int defaultImgResource, int resId, ItemOneViewClickListener clickListener) {
        super(context, data, resource, from, to, defaultImgResource, resId,clickListener);
        this.data = (List<JsonMap<String, Object>>) data;
        this.context = context;
        this.resId = resId;

    }

    /**
     * The constructor to use when the action buttons are tappable, since it is the one that stores
     * btnFunClickCallBack.
     */
    public ShoppingAllOrderListAdapter(Context context,
                                       List<? extends Map<String, ?>> data,
                                       int resource, String[] from, int[] to,
                                       int defaultImgResource, IBtnFunClickCallBack btnFunClickCallBack) {
        super(context, data, resource, from, to, defaultImgResource);
        this.context = context;
        this.data = (List<JsonMap<String, Object>>) data;
        this.btnFunClickCallBack = btnFunClickCallBack;
    }

    /*
     * ShowButton 按钮键（以冒号分隔）:
     * IsSalesReturn申请退货 		IsReturnGoods退货       IsRefundMoney申请退款
     * IsArefundDetails退款详情 IsCinfirmReceipt确认收货
     * IsSeeLogistics查看物流   IsShowReject 拒绝原因    IsCancel取消订单
     * IsPay立即支付           IsShowEvaluate 查看评价  IsProductComment 选择评价
     */

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Every view used below is looked up inside the row the base adapter returns, so the row
        // layout must contain all the i_s_o ids.
        View v = super.getView(position, convertView, parent);
        TextView btnFun1 = (TextView) v.findViewById(R.id.i_s_o_btn_function1);
        TextView btnFun2 = (TextView) v.findViewById(R.id.i_s_o_btn_function2);
        // ShowButton holds zero, one or two button codes joined by colons, e.g. "IsCancel:IsPay"
        // gives a cancel button and a pay button.
        String showButtonStr = data.get(position).getStringNoNull("ShowButton");

        if (!TextUtils.isEmpty(showButtonStr)) {
            // String.split drops trailing empty parts, so "IsPay:" yields one code, ":IsPay"
            // yields two with the first empty, and ":" yields none.
            String[] ShowButton = showButtonStr.split(":");

            // With two or more codes, the first labels btnFun1 and the second labels btnFun2; any
            // codes after the second are ignored. A code that matches no branch leaves that
            // button's text as it was before this bind.
            if (ShowButton.length > 1) {
                if ("IsSalesReturn".equals(ShowButton[0])) {
                    btnFun1.setText(context.getString(R.string.shopping_allorder_item_parent_btn_applyreturngoods));
                } else if ("IsReturnGoods".equals(ShowButton[0])) {
                    btnFun1.setText(context.getString(R.string.shopping_allorder_item_parent_btn_returngoods));
                } else if ("IsRefundMoney".equals(ShowButton[0])) {
                    btnFun1.setText(context.getString(R.string.shopping_allorder_item_parent_btn_applyreturnmoney));
                } else if ("IsArefundDetails".equals(ShowButton[0])) {
                    btnFun1.setText(context.getString(R.string.shopping_allorder_item_parent_btn_returnmoneydetail));
                } else if ("IsCinfirmReceipt".equals(ShowButton[0])) {
                    btnFun1.setText(context.getString(R.string.shopping_allorder_item_parent_btn_receivegoods));
                } else if ("IsSeeLogistics".equals(ShowButton[0])) {
                    btnFun1.setText(context.getString(R.string.shopping_allorder_item_parent_btn_seelogistical));
                } else if ("IsShowReject".equals(ShowButton[0])) {
                    btnFun1.setText(context.getString(R.string.shopping_allorder_item_parent_btn_rejectreason));
                } else if ("IsCancel".equals(ShowButton[0])) {
                    btnFun1.setText(context.getString(R.string.shopping_allorder_item_parent_btn_cancelorder));
                } else if ("IsPay".equals(ShowButton[0])) {
                    btnFun1.setText(context.getString(R.string.shopping_allorder_item_parent_btn_paynow));
                } else if ("IsShowEvaluate".equals(ShowButton[0])) {
                    btnFun1.setText(context.getString(R.string.shopping_allorder_item_parent_btn_evaluate));
                } else if ("IsProductComment".equals(ShowButton[0])) {
                    btnFun1.setText(context.getString(R.string.shopping_allorder_item_parent_btn_selectevaluate));
                }

                // Same code-to-label table as above, applied to the second code and the right-hand
                // button.
                if ("IsSalesReturn".equals(ShowButton[1])) {
                    btnFun2.setText(context.getString(R.string.shopping_allorder_item_parent_btn_applyreturngoods));
                } else if ("IsReturnGoods".equals(ShowButton[1])) {
                    btnFun2.setText(context.getString(R.string.shopping_allorder_item_parent_btn_returngoods));
                } else if ("IsRefundMoney".equals(ShowButton[1])) {
                    btnFun2.setText(context.getString(R.string.shopping_allorder_item_parent_btn_applyreturnmoney));
                } else if ("IsArefundDetails".equals(ShowButton[1])) {
                    btnFun2.setText(context.getString(R.string.shopping_allorder_item_parent_btn_returnmoneydetail));
                } else if ("IsCinfirmReceipt".equals(ShowButton[1])) {
                    btnFun2.setText(context.getString(R.string.shopping_allorder_item_parent_btn_receivegoods));
                } else if ("IsSeeLogistics".equals(ShowButton[1])) {
                    btnFun2.setText(context.getString(R.string.shopping_allorder_item_parent_btn_seelogistical));
                } else if ("IsShowReject".equals(ShowButton[1])) {
                    btnFun2.setText(context.getString(R.string.shopping_allorder_item_parent_btn_rejectreason));
                } else if ("IsCancel".equals(ShowButton[1])) {
                    btnFun2.setText(context.getString(R.string.shopping_allorder_item_parent_btn_cancelorder));
                } else if ("IsPay".equals(ShowButton[1])) {
                    btnFun2.setText(context.getString(R.string.shopping_allorder_item_parent_btn_paynow));
                } else if ("IsShowEvaluate".equals(ShowButton[1])) {
                    btnFun2.setText(context.getString(R.string.shopping_allorder_item_parent_btn_evaluate));
                } else if ("IsProductComment".equals(ShowButton[1])) {
                    btnFun2.setText(context.getString(R.string.shopping_allorder_item_parent_btn_selectevaluate));
                }
                // Both branches here show the button, so with two codes both buttons are visible
                // whatever the codes are, including an empty first code from ":IsPay".
                if ("IsSeeLogistics".equals(ShowButton[0])) {
                    btnFun1.setVisibility(View.VISIBLE);
                } else {
                    btnFun1.setVisibility(View.VISIBLE);
                }

                if ("IsSeeLogistics".equals(ShowButton[1])) {
                    btnFun2.setVisibility(View.VISIBLE);
                } else {
                    btnFun2.setVisibility(View.VISIBLE);
                }

            } else if (ShowButton.length == 1) {
                // A single code goes to btnFun2, the second slot, and btnFun1 is hidden just
                // below; e.g. "IsPay" shows only the pay label, in btnFun2.
                if ("IsSalesReturn".equals(ShowButton[0])) {
                    btnFun2.setText(context.getString(R.string.shopping_allorder_item_parent_btn_applyreturngoods));
                } else if ("IsReturnGoods".equals(ShowButton[0])) {
                    btnFun2.setText(context.getString(R.string.shopping_allorder_item_parent_btn_returngoods));
                } else if ("IsRefundMoney".equals(ShowButton[0])) {
                    btnFun2.setText(context.getString(R.string.shopping_allorder_item_parent_btn_applyreturnmoney));
                } else if ("IsArefundDetails".equals(ShowButton[0])) {
                    btnFun2.setText(context.getString(R.string.shopping_allorder_item_parent_btn_returnmoneydetail));
                } else if ("IsCinfirmReceipt".equals(ShowButton[0])) {
                    btnFun2.setText(context.getString(R.string.shopping_allorder_item_parent_btn_receivegoods));
                } else if ("IsSeeLogistics".equals(ShowButton[0])) {
                    btnFun2.setText(context.getString(R.string.shopping_allorder_item_parent_btn_seelogistical));
                } else if ("IsShowReject".equals(ShowButton[0])) {
                    btnFun2.setText(context.getString(R.string.shopping_allorder_item_parent_btn_rejectreason));
                } else if ("IsCancel".equals(ShowButton[0])) {
                    btnFun2.setText(context.getString(R.string.shopping_allorder_item_parent_btn_cancelorder));
                } else if ("IsPay".equals(ShowButton[0])) {
                    btnFun2.setText(context.getString(R.string.shopping_allorder_item_parent_btn_paynow));
                } else if ("IsShowEvaluate".equals(ShowButton[0])) {
                    btnFun2.setText(context.getString(R.string.shopping_allorder_item_parent_btn_evaluate));
                } else if ("IsProductComment".equals(ShowButton[0])) {
                    btnFun2.setText(context.getString(R.string.shopping_allorder_item_parent_btn_selectevaluate));
                }
                // Hiding btnFun1 here matters on reused rows, where an earlier two-code order may
                // have left it visible.
                btnFun1.setVisibility(View.GONE);
                if ("IsSeeLogistics".equals(ShowButton[0])) {
                    btnFun2.setVisibility(View.VISIBLE);
                } else {
                    btnFun2.setVisibility(View.VISIBLE);
                }
            } else {
                // Reached only when split leaves no codes, e.g. ShowButton ":" or "::".
                btnFun1.setVisibility(View.GONE);
                btnFun2.setVisibility(View.GONE);
            }

        } else {
            // An empty ShowButton hides both buttons, so the row shows no actions.
            btnFun1.setVisibility(View.GONE);
            btnFun2.setVisibility(View.GONE);
        }

        TextView tvStatus = (TextView) v.findViewById(R.id.i_s_o_iv_status);
        // The status text comes ready-made from the record's StrOrderStatus and is shown as is.
        tvStatus.setText(data.get(position).getStringNoNull("StrOrderStatus"));

        TextView tv_realtotal = (TextView) v.findViewById(R.id.i_s_o_tv_realtotal);
        // RealTotal is parsed as a double and shown with exactly two decimals, e.g. "12.5" gives
        // "12.50" and "3" gives "3.00"; text that is not a number makes Double.valueOf throw
        // NumberFormatException while binding.
        tv_realtotal.setText((new DecimalFormat("0.00")).format(Double.valueOf(data.get(position)
                .getStringNoNull("RealTotal")+"")));

        TextView tv_vendorname = (TextView) v.findViewById(R.id.i_s_o_tv_vendorname);
        // Opens the shop page with the vendor name as msg1 and the vendor id as msg2. Each bind
        // sets a new listener, replacing the one left from the row's earlier position.
        tv_vendorname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ProductInfoShopInfoActivity.class);
                intent.putExtra("msg1",data.get(position).getStringNoNull("VendorName"));
                intent.putExtra("msg2",data.get(position).getStringNoNull("VendorId"));
                context.startActivity(intent);
            }
        });
         /*
	     * 订单按钮点击
	     */
        btnFun1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The record is fetched by the bound position when the tap happens, and the same
                // row data goes to the callback whichever button was tapped; only the view
                // argument differs.
                btnFunClickCallBack.btnFunClick(v, position, data.get(position));

            }
        });

        btnFun2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Identical to the first button's listener; the caller tells the two buttons apart
                // by the view it receives.
                btnFunClickCallBack.btnFunClick(v, position, data.get(position));

            }
        });

        /*
         * 订单列表子订单
		 */
        String jsonStr = data.get(position).getStringNoNull("OrderdetailList");

        // ListViewNoScroll holds the sub-items inside this row, so each order shows all its
        // products within the outer list's row.
        ListViewNoScroll lvns = (ListViewNoScroll) v
                .findViewById(R.id.i_s_o_lmlv_order_son);
        // OrderdetailList is a JSON string that JsonParseHelper turns into a list of JsonMap
        // records; it is parsed again and a fresh child adapter is built on every bind of this
        // row.
        List<JsonMap<String, Object>> sonData = JsonParseHelper.getList_JsonMap(jsonStr);
        // The from keys and to ids pair by index; ShoppingSonOrderListAdapter.getView then sets
        // the name, amount and price views itself by id.
        BaseAdapter adaper_sonList = new ShoppingSonOrderListAdapter(context, sonData,
                R.layout.item_shopping_addrder, new String[]{"Path", "ProductName", "Amount",
                "FactPrice"}, new int[]{R.id.i_s_pl_aiv_pic1,
                R.id.i_s_a_o_tv_productname, R.id.i_s_a_o_tv_productprice,
                R.id.i_s_a_o_tv_productnum}, 0);

        // Replacing the adapter on each bind makes a reused row show only this order's sub-items.
        lvns.setAdapter(adaper_sonList);

        // Whichever sub-item is tapped, the intent carries the parent row's OrderNum as msg1, so
        // all sub-items of one order open the same order detail page.
        lvns.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int sonPos, long id) {
                Intent intent = new Intent(context, OrderDetailActivity.class);
                intent.putExtra("msg1", data.get(position).getString("OrderNum"));
                context.startActivity(intent);
            }
        });

        return v;
    }

}
