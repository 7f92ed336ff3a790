/*
 * Binds cash-withdrawal records to list rows. Each row shows the amount in the first money view
 * and, next to it, the user's name or masked phone followed by the reason text.
 */
package com.software.taobei.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.view.listview.SimpleAsyImgAdapter;

import com.software.taobei.R;
import com.software.taobei.util.StringUtil;

import java.text.DecimalFormat;
import java.util.List;

/**
 *申请提现列表适配器
 * */


public class UserCashListAdapter extends SimpleAsyImgAdapter{

    /**
     * The same list reference handed to the superclass, used to read extra fields for each
     * position.
     */
    private List<JsonMap<String,Object>> data;

    // 数值格式化
    DecimalFormat fmt = new DecimalFormat("0.00");

    public UserCashListAdapter(Context context, List<JsonMap<String, Object>> data, int resource, String[] from,
                               int[] to, int defaultImgResource) {
        super(context, data, resource, from, to, defaultImgResource);
        this.data=data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //加载列表样式
        View v= super.getView(position,convertView,parent);

        TextView tv_money1=(TextView)v.findViewById(R.id.i_s_o_a_o_tv_money1);
        TextView tv_money2=(TextView)v.findViewById(R.id.i_s_o_a_o_tv_money2);

        // Both money views are reset on every bind because rows are recycled and the second view
        // is never used here.
        tv_money1.setVisibility(View.VISIBLE);
        tv_money2.setVisibility(View.GONE);
//        金额
        tv_money1.setText(data.get(position).getStringNoNull("strCashAmount"));
//        用户
        TextView i_s_o_a_o_tv_why=(TextView)v.findViewById(R.id.i_s_o_a_o_tv_why);
        // When userInfoName is empty, the phone is shown through StringUtil.encryptionPhone
        // instead of the name, with Reason appended directly after it.
        if(TextUtils.isEmpty(data.get(position).getStringNoNull("userInfoName"))){
            i_s_o_a_o_tv_why.setText(StringUtil.encryptionPhone(data.get(position).getStringNoNull("userInfoPhone"))+data.get(position).getStringNoNull("Reason"));
        }else {
            i_s_o_a_o_tv_why.setText(data.get(position).getStringNoNull("userInfoName")+data.get(position).getStringNoNull("Reason"));
        }


        return v;
    }

}
