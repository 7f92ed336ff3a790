/*
 * Binds a list of shipping-address records to list rows on top of HasClickAdapter's own binding,
 * then adds the default-address label, its check icon and three tap handlers. Taps on the default
 * label and on delete go back to the caller through callbackForPosition, with the flag true for
 * the label and false for delete. Edit opens MyAddressEditActivity with the record's fields as
 * extras. getSelectPosition scans the same shared list to find which row holds the isDefault flag.
 */
package com.software.taobei.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import aym.util.json.JsonMap;

import com.software.taobei.R;
import com.software.taobei.activity.MyAddressEditActivity;

import java.util.List;

/**
 *   收货地址列表适配器
 * */

@SuppressWarnings("unused")
public class ShoppingUserRecipientAdapter extends HasClickAdapter{


	private Context context;
	/**
	 * Only the value 1 switches the label between default-address and set-default text; any other
	 * value shows the same setuser text for both states.
	 */
	private int defaultImgResource;// 为1时显示默认地址文字
	/**
	 * Written only by getSelectPosition; getView never reads it.
	 */
	private int selectPosition;
	/**
	 * The same list reference handed to the superclass, so both read the same rows.
	 */
	private List<JsonMap<String,Object>> data;
	private callbackForPosition cb;
	/**
	 * Returns the last index whose isDefault is true, or -1 when none is set or the list is empty;
	 * for example flags [false, true, true] give 2.
	 */
	public int getSelectPosition() {
		//设置选中项
		selectPosition = -1;
		for(int i= 0;i<data.size();i++){
			if (data.get(i).getBoolean("isDefault")) {// 在true的情况下
				selectPosition = i;
			}
		}
		return selectPosition;
	}


	public ShoppingUserRecipientAdapter(Context context, List<JsonMap<String, Object>> data, int resource, String[] from, int[] to,
			int defaultImgResource,int flagImgResource,ItemOneViewClickListener cl,callbackForPosition cb) {
		super(context, data, resource, from, to, defaultImgResource,flagImgResource,cl);
		this.context = context;
		this.data=data;
		this.defaultImgResource = defaultImgResource;
		this.cb = cb;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		//获取主界面
		final View v= super.getView(position,convertView,parent);

		ImageView view=(ImageView)v.findViewById(R.id.i_s_u_r_i_ib_chooice);
		final TextView tv_isdefault=(TextView)v.findViewById(R.id.address_tv_text_isdefault);

		//设置勾的状态
		if (data.get(position).getBoolean("isDefault")) {//默认地址
			// The label text depends on both the row's isDefault flag and the adapter-wide
			// defaultImgResource mode.
			if(1==defaultImgResource){//默认显示
				tv_isdefault.setText(R.string.s_u_r_i_tv_recipient_defaultaddress);
			}else{
				tv_isdefault.setText(R.string.s_u_r_i_tv_recipient_setuser);
			}

			// setCompoundDrawables draws nothing without bounds, so the icon is sized to its
			// minimum width and height first.
			Drawable d= context.getResources().getDrawable(R.mipmap.newshoppingok);
			d.setBounds(0,0,d.getMinimumWidth(),d.getMinimumHeight());
			tv_isdefault.setCompoundDrawables(d,null,null,null);
		}else {//非默认地址
			if(1==defaultImgResource){//默认显示
				tv_isdefault.setText(R.string.s_u_r_i_tv_recipient_setdefault);
			}else{
				tv_isdefault.setText(R.string.s_u_r_i_tv_recipient_setuser);
			}
			Drawable d= context.getResources().getDrawable(R.mipmap.address_nodefault);
			d.setBounds(0,0,d.getMinimumWidth(),d.getMinimumHeight());
			tv_isdefault.setCompoundDrawables(d,null,null,null);

		}

		//点击事件
		tv_isdefault.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// position is the final parameter captured at bind time; a recycled view gets a
				// new listener on each getView, so the reported index matches the current row.
				cb.sendPosition(position, true);
			}
		});
		//编辑跳转
		TextView tv_edit=(TextView)v.findViewById(R.id.address_tv_bianji);
		tv_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent= new Intent(context,MyAddressEditActivity.class);
				// msg1 is always put, even when id is null; the remaining extras are added only
				// for records that already have an id.
				intent.putExtra("msg1",data.get(position).getString("id"));
				if(data.get(position).getString("id")!=null){
					String consigneeAddress = data.get(position).getStringNoNull("consigneeAddress");
					String detail = data.get(position).getStringNoNull("detail");
					// The area part is the prefix of consigneeAddress before detail, so "A City B
					// Road 5" with detail "B Road 5" gives "A City ". detail must occur in
					// consigneeAddress, since indexOf returning -1 makes substring throw, and an
					// empty detail gives an empty area.
					String selectArea = consigneeAddress.substring(0, consigneeAddress.indexOf(detail));
					intent.putExtra("msg2",selectArea);
					intent.putExtra("msg3",detail);
					intent.putExtra("msg4",data.get(position).getBoolean("isDefault"));
					intent.putExtra("msg5",data.get(position).getStringNoNull("consignee"));
					intent.putExtra("msg6",data.get(position).getStringNoNull("phone"));
					intent.putExtra("msg7",data.get(position).getStringNoNull("province"));
					intent.putExtra("msg8",data.get(position).getStringNoNull("city"));
					intent.putExtra("msg9",data.get(position).getStringNoNull("district"));
				}
				context.startActivity(intent);
			}
		});
		//删除
		TextView tv_delete=(TextView)v.findViewById(R.id.address_tv_shanchu);
		tv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cb.sendPosition(position, false);
			}
		});

		return v;
	}


	/**
	 * Implemented by the screen that owns the list; isFlag is true for taps on the default label
	 * and false for delete taps.
	 */
	public interface callbackForPosition{
		public void sendPosition(int position,boolean isFlag);
	}
}
