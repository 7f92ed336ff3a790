/*
 * Renders coupon-exchange rows: the formatted discount amount, the validity range, a coupon label
 * and a points label. The points label doubles as the exchange button and reports the tapped row
 * to the IEchangeItemCallBack supplied by the caller.
 */
package com.software.taobei.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import aym.util.json.JsonMap;

import com.software.taobei.R;
import com.software.taobei.util.StringUtil;

import java.util.List;

public class ExchangeAdapter extends HasClickAdapter {

    private Context context;
    private List<JsonMap<String, Object>> data;
    private IEchangeItemCallBack iEchangeItemCallBack;
    /**
     * resId is passed to the six-argument base constructor; the caller supplies the callback that
     * handles exchange taps.
     */
    public ExchangeAdapter(Context context, List<JsonMap<String, Object>> data, int resource, String[] from, int[] to, int resId, IEchangeItemCallBack iEchangeItemCallBack) {
        super(context, data, resource, from, to, resId);
        this.context = context;
        this.data = data;
        this.iEchangeItemCallBack = iEchangeItemCallBack;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);

        TextView exchange_tv_money = (TextView) v.findViewById(R.id.exchange_tv_money);
        exchange_tv_money.setText(StringUtil.StringTodouble(data.get(position).getStringNoNull("DiscountMoney")));

        TextView exchange_tv_date = (TextView) v.findViewById(R.id.exchange_tv_date);
        // The range is start and end joined by "  -  ", so start "S" and end "E" show as "S  -
        // E".
        exchange_tv_date.setText(data.get(position).getStringNoNull("StrValidateStart")+"  -  "+data.get(position).getStringNoNull("StrValidateEnd"));

        TextView exchange_tv_useway = (TextView) v.findViewById(R.id.exchange_tv_useway);
        // Uses the raw DiscountMoney string rather than the StringTodouble result shown above, so
        // the label repeats the server's value as sent.
        exchange_tv_useway.setText(data.get(position).getStringNoNull("DiscountMoney")+"元优惠券");

        TextView exchange_tv_way = (TextView) v.findViewById(R.id.exchange_tv_way);
        exchange_tv_way.setText(data.get(position).getStringNoNull("ChangePoint")+"积分换券");

        // The listener is replaced on every bind, so a recycled view reports its current position
        // rather than the row it was first built for.
        exchange_tv_way.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iEchangeItemCallBack.exchangeItem(position,data);
            }
        });

        return v;
    }

    /**
     * Receives the tapped position together with the whole list, so the caller can read that row's
     * coupon data.
     */
    public interface IEchangeItemCallBack{
        public void exchangeItem(int position, List<JsonMap<String, Object>> data);
    }

}
