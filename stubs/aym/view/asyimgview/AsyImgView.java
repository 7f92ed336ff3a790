// Replacement of the aym library (aym.view.asyimgview.AsyImgView): an ImageView that loads its picture
// from a URL asynchronously; until then (and for an empty URL) it keeps its default image (android:src).
package aym.view.asyimgview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AsyImgView extends ImageView {

	public AsyImgView(Context context) {
		super(context);
	}

	public AsyImgView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AsyImgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImgUrl(String url) {
		if (url == null || url.trim().length() == 0) {
			return;
		}
		AsyImgConfig.display(this, url.trim(), 0);
	}
}
