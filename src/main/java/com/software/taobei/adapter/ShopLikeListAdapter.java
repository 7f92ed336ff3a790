/*
 * Binds rows of liked shops: name, star rating, shop logo, and a badge shown only for a non-zero
 * AuthTypeID. The cancel button does not change the list itself. It reports the row's position and
 * item through the BtnCancelLikeCallBack given to the constructor, leaving removal and refresh to
 * the caller.
 */
package com.software.taobei.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import aym.util.json.JsonMap;

import com.software.taobei.R;
import com.software.taobei.view.LayoutProductCommentStartView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

public class ShopLikeListAdapter extends HasClickAdapter {
	private int resId = 0;
	private List<JsonMap<String, Object>> data;
	private Context mContext;
	private BtnCancelLikeCallBack btnCancelLikeCallBack;
	
	public ShopLikeListAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource,String[] from, int[] to,int defaultImgResource,int resId,ItemOneViewClickListener clickListener,BtnCancelLikeCallBack btnCancelLikeCallBack) 
	{
		// resId and the click listener go to the base adapter and are also kept here.
		super(context, data, resource, from, to,defaultImgResource,resId,clickListener);
		this.mContext=context;
		this.data=(List<JsonMap<String, Object>>)data;
		this.resId=resId;
		this.btnCancelLikeCallBack=btnCancelLikeCallBack;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View v=super.getView(position, convertView, parent);
		TextView tvName=(TextView)v.findViewById(R.id.i_p_l_tv_name);
		tvName.setText(data.get(position).getStringNoNull("VendorName"));
		LayoutProductCommentStartView item_like_list_shopstar=(LayoutProductCommentStartView)v.findViewById(R.id.item_like_list_shopstar);
		int star=data.get(position).getInt("VendorCommon");
		// shops without a rating show full stars
		if(star<=0){
			item_like_list_shopstar.setStartNum(5);
		}else{
			item_like_list_shopstar.setStartNum(star);
		}
		TextView btnCancel=(TextView)v.findViewById(R.id.item_like_list_btncancel);
		// A new listener is set on each bind, so a recycled button reports the current position
		// rather than the one it was first bound to.
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				btnCancelLikeCallBack.cancelLikeClick(position, data.get(position));
			}
		});
		ImageView ivPic=(ImageView)v.findViewById(R.id.i_p_l_aiv_pic);
		String path = data.get(position).getStringNoNull("VendorLogo");
		// Picasso shows the placeholder while loading and on failure, and skips its memory cache
		// for both reading and writing.
		Picasso.with(mContext).load(path).placeholder(R.drawable.default__product_zheng)
	    .error(R.drawable.default__product_zheng)
	    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
	    .priority(Picasso.Priority.HIGH)
	    .into(ivPic);
		
		ImageView i_p_l_aiv_authenticationpic = (ImageView)v.findViewById(R.id.i_p_l_aiv_authenticationpic);
		// AuthTypeID 0 hides the badge, and any other value, such as 1, shows it. Both branches
		// are set because rows are recycled.
		if (data.get(position).getInt("AuthTypeID") == 0) {
			i_p_l_aiv_authenticationpic.setVisibility(View.GONE);
		}else {
			i_p_l_aiv_authenticationpic.setVisibility(View.VISIBLE);
		}
		
		return v;
	}
	
	/**
	 * Implemented by the screen that owns the list; cancelLikeClick receives the tapped row's
	 * position and its data item.
	 */
	public interface BtnCancelLikeCallBack{
		public void cancelLikeClick(int position,JsonMap<String, Object> item);
	}
}
