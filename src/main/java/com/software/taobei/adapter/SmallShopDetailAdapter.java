/*
 * Binds product records to grid items on top of SimpleAsyImgAdapter's binding. Each item's price
 * text is chosen by the record's AuthType. The image height is derived from half the screen width
 * held by MyApplication, and the visibility of the title and the shop bar follows the record's
 * type code. The second constructor also stores a separate data_type list that getView does not
 * read.
 */
package com.software.taobei.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.view.asyimgview.AsyImgView;
import aym.view.listview.SimpleAsyImgAdapter;

import com.software.taobei.MyApplication;
import com.software.taobei.R;
import com.software.taobei.util.StringUtil;
import com.software.taobei.util.UnitTransformUtil;

import java.util.List;
import java.util.Map;

public class SmallShopDetailAdapter  extends SimpleAsyImgAdapter{


	private List<JsonMap<String,Object>> data;
	private List<JsonMap<String,Object>> data_type;

	private Context context;


	private String F1Type;
	private String F2Type;
	private String F3Type;
	private int size1;
	private int size2;

	public SmallShopDetailAdapter(Context context, List<? extends Map<String, ?>> data,
								  int resource, String[] from, int[] to, int defaultImgResource) {
		super(context, data, resource, from, to,defaultImgResource);
		// Unchecked cast: the list passed in must hold JsonMap elements, or the getInt and
		// getStringNoNull calls in getView fail with ClassCastException.
		this.data=(List<JsonMap<String,Object>>) data;
		this.context=context;
	}

	public SmallShopDetailAdapter(Context context, List<? extends Map<String, ?>> data,
								  int resource, String[] from, int[] to, int defaultImgResource,List<JsonMap<String,Object>> data_type) {
		super(context, data, resource, from, to,defaultImgResource);
		this.data=(List<JsonMap<String,Object>>) data;
		this.context=context;
		this.data_type = data_type;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v= super.getView(position,convertView,parent);
		LinearLayout shop_ll = (LinearLayout) v.findViewById(R.id.product_shop_ll);
		AsyImgView item_pic = (AsyImgView) v.findViewById(R.id.smallshop_goods_iv_item_pic);
		TextView item_title = (TextView) v.findViewById(R.id.smallshop_goods_tx_item_title);
		TextView item_price = (TextView) v.findViewById(R.id.smallshop_goods_tx_item_price);

		// AuthType 2 shows the two-decimal price, followed by a points amount when MaxDiscontRate
		// is above 0. AuthType 3 shows the points amount alone. Any other value leaves the price
		// view as the superclass bound it.
		if(data.get(position).getInt("AuthType")==2){
			if(data.get(position).getInt("MaxDiscontRate")>0){
				item_price.setText(StringUtil.StringTodouble2(data.get(position).getStringNoNull("Price"))+context.getResources().getString(R.string.point_sign_empty)+data.get(position).getStringNoNull("MaxDiscontRate")+context.getResources().getString(R.string.product_tv_pointname));
			}else{
				item_price.setText(StringUtil.StringTodouble2(data.get(position).getStringNoNull("Price")));
			}
		}else if(data.get(position).getInt("AuthType")==3){
			item_price.setText(data.get(position).getStringNoNull("MaxDiscontRate")+context.getResources().getString(R.string.product_tv_pointname));
		}

		UnitTransformUtil form= new UnitTransformUtil();
		//设置图片的长宽
		//获取手机的宽
		MyApplication application = (MyApplication) context.getApplicationContext();
		// Item width in dp is half the screen width minus 20; for a 360dp screen that is 160dp,
		// which is converted to pixels before form.getHeight computes the image height.
		int widthdp=application.getWidthdp()/2-20;
		int width= UnitTransformUtil.dip2px(context, widthdp);
		//设置图片的大小
		LinearLayout.LayoutParams image_parames=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,form.getHeight(width));
		item_pic.setLayoutParams(image_parames);
		item_pic.setImgUrl(data.get(position).getStringNoNull("ImagePath"));
		//添加显示标签
		if (data.get(position).getInt("type", 0)== 1) {
			item_title.setVisibility(View.VISIBLE);
			item_title.setText(data.get(position).getStringNoNull("TitleType"));
			shop_ll.setVisibility(View.VISIBLE);
		} else if(data.get(position).getInt("type", 0) == 2){
			item_title.setVisibility(View.INVISIBLE);
			shop_ll.setVisibility(View.VISIBLE);
		}else if(data.get(position).getInt("type", 0)==3){
			item_title.setVisibility(View.GONE);
			shop_ll.setVisibility(View.INVISIBLE);
		}else if(data.get(position).getInt("type", 0)==4){
			item_title.setVisibility(View.INVISIBLE);
			shop_ll.setVisibility(View.INVISIBLE);
		}
		else{
			item_title.setVisibility(View.GONE);
			shop_ll.setVisibility(View.VISIBLE);
		}

		return v;
	}
}
