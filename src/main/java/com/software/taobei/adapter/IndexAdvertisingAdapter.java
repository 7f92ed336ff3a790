/*
 * Feeds a scrolling container that appears to loop endlessly. getCount reports a huge size, and
 * getView folds each position back into the real list with a modulo. After the superclass binds a
 * row, indexflag picks the sizing. A value of 0 sets the banner image height from the screen width
 * through the layout helper. A value of 1 makes the whole cell a widthPixels square. The default
 * of -1 leaves the layout untouched.
 */
package com.software.taobei.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import aym.util.json.JsonMap;
import aym.view.asyimgview.AsyImgView;
import aym.view.listview.SimpleAsyImgAdapter;

import com.software.taobei.R;
import com.software.taobei.util.IndexPictureLocationUtil;

import java.util.List;

public class IndexAdvertisingAdapter extends SimpleAsyImgAdapter {

	private Context mContext;
	private List<JsonMap<String, Object>> data;
	/**
	 * -1 from the short constructor means no resizing. Only 0 and 1 select a case in getView.
	 */
	private int indexflag = -1;
	/**
	 * Only the long constructor creates this, so it is null whenever indexflag stays -1. getView
	 * touches it only when indexflag is 0.
	 */
	private   IndexPictureLocationUtil form;
	private  int widthPixels;

	public IndexAdvertisingAdapter(Context context,
	List<JsonMap<String, Object>> data, int resource, String[] from,
	int[] to, int defaultImgResource) {
		super(context, data, resource, from, to, defaultImgResource);
		this.data = data;
		mContext = context;
	}
	
	public IndexAdvertisingAdapter(Context context,
			List<JsonMap<String, Object>> data, int resource, String[] from,
			int[] to, int defaultImgResource, int indexflag, int widthPixels) {
		super(context, data, resource, from, to, defaultImgResource);
		this.data = data;
		this.indexflag = indexflag;
		this.mContext = context;
		this.widthPixels=widthPixels;
		form= new IndexPictureLocationUtil();
			
	}

	@Override
	public int getCount() {
		// The huge count lets paging run on indefinitely. getView maps each position back onto the
		// real list. An empty list has no positions.
		return data.size() == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// Returns the raw position, not a data entry, so a caller that needs the item must apply
		// the same modulo.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Example: with 3 entries, position 7 binds entry 7 % 3 = 1. The ternary keeps the modulo
		// from dividing by zero.
		View view = super.getView(position % (data.size() == 0 ? 1 : data.size()), convertView,
				parent);
		if (indexflag == 0) {
			AsyImgView aiv_pic = (AsyImgView) view
					.findViewById(R.id.i_i_aiv_guanggao_pic);
			
			LinearLayout.LayoutParams image_parames=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,form.getHeight(widthPixels));
			aiv_pic.setLayoutParams(image_parames);
		} else if (indexflag == 1) {// 切换商品
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.height = widthPixels;
			params.width = widthPixels;
			view.setLayoutParams(params);
		}
		return view;
	}
}
