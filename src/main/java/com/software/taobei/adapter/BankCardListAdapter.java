/*
 * Binds bank-card rows: a status icon chosen from UserStatus, plus bank name, card number, account
 * holder and creation-time text read from each JsonMap row. setSelected stores an id and makes the
 * list redraw.
 */
package com.software.taobei.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import aym.util.json.JsonMap;

import com.software.taobei.R;

import java.util.List;
import java.util.Map;

public class BankCardListAdapter extends HasClickAdapter {
    private 	 List<JsonMap<String,Object>> data;
    private static int selectId = -1;
    public void setSelected(int id){
        // notifyDataSetChanged makes the list call getView again for its visible rows.
        this.selectId = id;
        this.notifyDataSetChanged();
    }

    public BankCardListAdapter(Context context,
                               List<? extends Map<String, ?>> data, int resource, String[] from,
                               int[] to, int defaultImgResource) {
        super(context, data, resource, from, to, defaultImgResource);
        // Unchecked cast: the rows must really be JsonMap, or getView throws ClassCastException on
        // first access.
        this.data = (List<JsonMap<String,Object>>)data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        ImageView ivStatus = (ImageView) view.findViewById(R.id.user_bankcard_list_iv_status);

        // UserStatus 0, 1 and 2 each pick their own drawable; any other value leaves whatever
        // image the base binding or a recycled row left there.
        int status = data.get(position).getInt("UserStatus");
        switch (status){
            case 0:
                ivStatus.setImageResource(R.drawable.status_shenhezhong);
                break;
            case 1:
                ivStatus.setImageResource(R.drawable.status_yitongguo);
                break;
            case 2:
                ivStatus.setImageResource(R.drawable.status_weitongguo);
                break;
            default:
                break;
        }

        TextView tvBankName = (TextView) view.findViewById(R.id.user_bankcard_list_tv_name);
        tvBankName.setText(data.get(position).getStringNoNull("BankName"));

        TextView tvNumber = (TextView) view.findViewById(R.id.user_bankcard_list_tv_number);
        tvNumber.setText(data.get(position).getStringNoNull("BankNo"));

        TextView tvUser = (TextView) view.findViewById(R.id.user_bankcard_list_tv_openuser);
        tvUser.setText(data.get(position).getStringNoNull("UserAccount"));

        TextView tvTime = (TextView) view.findViewById(R.id.user_bankcard_list_tv_opendate);
        tvTime.setText(data.get(position).getStringNoNull("CreateTimeStr"));

        return view;
    }
}
