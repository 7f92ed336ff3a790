// Replacement of the aym library (aym.view.asyimgview.AsyImgConfig): settings of the asynchronous image
// views; the loading itself goes through Universal-Image-Loader, which MyApplication initialises.
package aym.view.asyimgview;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AsyImgConfig {

	private static boolean isCache = true;
	private static int threadCount = 3;

	/**
	 * @param isCache 是否缓存图片 (内存和磁盘)
	 * @param threadCount 下载线程数 (线程池由 ImageLoader 的配置决定)
	 */
	public static void init(boolean isCache, int threadCount) {
		AsyImgConfig.isCache = isCache;
		AsyImgConfig.threadCount = threadCount;
	}

	/** 异步加载 url 到 view; defaultImg 为 0 时加载前后保留 view 原有的图 */
	public static void display(ImageView view, String url, int defaultImg) {
		DisplayImageOptions.Builder options = new DisplayImageOptions.Builder()
				.cacheInMemory(isCache).cacheOnDisk(isCache);
		if (defaultImg != 0) {
			options.showImageOnLoading(defaultImg).showImageForEmptyUri(defaultImg).showImageOnFail(defaultImg);
		}
		ImageLoader.getInstance().displayImage(url, view, options.build());
	}
}
