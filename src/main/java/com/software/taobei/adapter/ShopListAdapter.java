/*
 * Binds each shop row in a list: it starts from the row view the base adapter returns, then loads
 * the shop logo with Picasso, shows or hides the authentication badge and sets the star count. The
 * flag given to the constructor chooses which record key holds the logo URL, so one adapter can
 * serve lists whose records name that field differently.
 */
package com.software.taobei.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import aym.util.json.JsonMap;

import com.software.taobei.R;
import com.software.taobei.view.LayoutProductCommentStartView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

/**
 * 商铺的listadapter
 */
public class ShopListAdapter extends HasClickAdapter {

    /**
     * The same list object handed to the base adapter, cast to JsonMap so fields can be read by
     * key; getView reads it by position on every bind.
     */
    private List<JsonMap<String, Object>> data;
    private Context mContext;
    /**
     * 1 reads the logo URL from "Logo"; any other value reads it from "LogoPath".
     */
    private int flag = 1;

    public ShopListAdapter(Context context, List<? extends Map<String, ?>> data,
                           int resource, String[] from, int[] to, int defaultImgResource,int flag) {
        super(context, data, resource, from, to, defaultImgResource);
        this.data = (List<JsonMap<String, Object>>) data;
        mContext = context;
        this.flag = flag;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        ImageView shoplist_iv_logo = (ImageView) v.findViewById(R.id.shoplist_iv_logo);
        String path;
        if(flag == 1){
            path = data.get(position).getStringNoNull("Logo");
        }else{
            path = data.get(position).getStringNoNull("LogoPath");
        }
        // An empty path skips the load and shows the default logo in place of the row's last one.
        if (!TextUtils.isEmpty(path)) {
            // Both memory-cache policies are set, so the logo is neither read from nor stored in
            // Picasso's memory cache; the default drawable shows while loading and if the load
            // fails.
            Picasso.with(mContext)
                    .load(path)
                    .placeholder(R.drawable.default__product_zheng)
                    .error(R.drawable.default__product_zheng)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .priority(Picasso.Priority.HIGH)
                    .into(shoplist_iv_logo);
        } else {
            // Cancels any load still pending for this reused ImageView so that it cannot land
            // later over the default drawable.
            Picasso.with(mContext).cancelRequest(shoplist_iv_logo);
            shoplist_iv_logo.setImageResource(R.drawable.default__product_zheng);
        }


        ImageView shoplist_iv_authentication = (ImageView) v.findViewById(R.id.shoplist_iv_authentication);
        // The badge is hidden only when VendorModelType is 0; any other value, e.g. 1 or 2, shows
        // it.
        if(data.get(position).getInt("VendorModelType") == 0){
            shoplist_iv_authentication.setVisibility(View.GONE);
        }else{
            shoplist_iv_authentication.setVisibility(View.VISIBLE);
        }
        LayoutProductCommentStartView shoplist_lpcs_shopstar  = (LayoutProductCommentStartView) v.findViewById(R.id.shoplist_lpcs_shopstar);
        int star = data.get(position).getInt("Score");
        // A score of 0 or below shows five stars rather than none: Score -1 gives 5, Score 0 gives
        // 5, Score 3 gives 3.
        if(star <= 0){
            shoplist_lpcs_shopstar.setStartNum(5);
        }else{
            shoplist_lpcs_shopstar.setStartNum(star);
        }
        return v;
    }

}
