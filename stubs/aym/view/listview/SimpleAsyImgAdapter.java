// Replacement of the aym library (aym.view.listview.SimpleAsyImgAdapter): a SimpleAdapter whose image
// targets take URL strings, loaded asynchronously with defaultImgResource as placeholder.
package aym.view.listview;

import android.content.Context;
import android.content.res.Resources;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import aym.view.asyimgview.AsyImgConfig;

import java.util.List;
import java.util.Map;

public class SimpleAsyImgAdapter extends SimpleAdapter {

	/** 占位图; 0 或不是图片资源时不用占位图 */
	private int defaultImgResource;

	public SimpleAsyImgAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to, int defaultImgResource) {
		super(context, data, resource, from, to);
		this.defaultImgResource = isImage(context, defaultImgResource) ? defaultImgResource : 0;
	}

	private static boolean isImage(Context context, int resId) {
		try {
			String type = context.getResources().getResourceTypeName(resId);
			return "drawable".equals(type) || "mipmap".equals(type);
		} catch (Resources.NotFoundException e) {
			return false;
		}
	}

	@Override
	public void setViewImage(ImageView v, String value) {
		if (value == null || value.trim().length() == 0) {
			if (defaultImgResource != 0) {
				v.setImageResource(defaultImgResource);
			}
			return;
		}
		AsyImgConfig.display(v, value.trim(), defaultImgResource);
	}
}
