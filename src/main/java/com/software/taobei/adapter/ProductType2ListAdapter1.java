/*
 * Binds category rows that each hold a nested, non-scrolling grid of subcategories. getView colors
 * the row title red at the position given to setSelectPosition. It then builds a new grid adapter
 * from the item's "SubCategoryList", showing each picture and name, and opens ProductListActivity
 * when a grid cell is tapped.
 */
package com.software.taobei.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.view.listview.SimpleAsyImgAdapter;

import com.software.taobei.R;
import com.software.taobei.activity.ProductListActivity;
import com.software.taobei.view.GridViewNoScroll;

import java.util.List;

public class ProductType2ListAdapter1 extends SimpleAsyImgAdapter
{
	/**
	 * Starts at -1, which matches no row, so no title is red until setSelectPosition is called.
	 */
	private int selectPosition=-1;
	private Context context;
	private List<JsonMap<String, Object>> data;
	private String groupname;
	
	public ProductType2ListAdapter1(Context context,
			List<JsonMap<String, Object>> data, int resource, String[] from,
			int[] to, int defaultImgResource,String groupname)
	{
		super(context, data, resource, from, to, defaultImgResource);
		this.data=data;
		this.context=context;
		this.groupname=groupname;
	}
	
	public void setSelectPosition(int selectPosition) 
	{
		this.selectPosition=selectPosition;
	}
	
	@SuppressLint("ResourceAsColor") @Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v=super.getView(position, convertView, parent);
		TextView tv=(TextView)v.findViewById(R.id.i_p_t_tv_type2);
		if(selectPosition==position)
		{
			tv.setTextColor(Color.RED);
		}
		else
		{
			tv.setTextColor(context.getResources().getColor(R.color.color_555555));
		}
		
		GridViewNoScroll gv_product=(GridViewNoScroll)v.findViewById(R.id.i_product_type_gv_product);
		// Captured as final so the click listener indexes the same sub-list that the grid shows.
		final List<JsonMap<String, Object>> data_type3 = data.get(position).
				getList_JsonMap("SubCategoryList");
		// A fresh adapter and listener are created on each bind, so a recycled grid always shows
		// the current row's subcategories.
		BaseAdapter adapter_type3 = new SimpleAsyImgAdapter(
				context, data_type3,R.layout.item_product_typelist_type2,
				new String[]{"CategotyMobilePic","name"},new int[]{R.id.i_p_t_aiv_pic,R.id.i_p_t_tv_type2}, 
				R.drawable.default__product_zheng);
		gv_product.setAdapter(adapter_type3);
		gv_product.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,long id)
			{
				Intent intent = new Intent(context, ProductListActivity.class);
				// The tapped subcategory's "name" goes as msg1 and its "id" as msg2.
				intent.putExtra("msg1", data_type3.get(pos).getString("name"));
				intent.putExtra("msg2", data_type3.get(pos).getString("id"));
				context.startActivity(intent);
			}
		});
		return v;
	}

}
