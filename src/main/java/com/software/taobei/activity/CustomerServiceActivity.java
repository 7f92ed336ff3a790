/*
 * Shows an after-sales web page for the current user in a WebView, and lets that page trigger
 * native actions through navigations. Each requested URL is checked against marker substrings.
 * Depending on the match, it opens a photo-upload dialog, opens product or order detail screens,
 * or closes the screen; other URLs load in the WebView. The upload path runs dialog, then camera
 * or album, then the system crop at 150x150, then a Base64 PNG post, and finally a call to the
 * page's UpImg function with the returned picture URL and the id taken from the triggering URL.
 * UploadId links the navigation handler to the upload callback, and fromFile links the camera
 * launch to its result. The back key walks web history before it closes the screen.
 */
package com.software.taobei.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.software.taobei.MyActivity;
import com.software.taobei.R;
import com.software.taobei.util.getdata.LoginUtil;
import com.software.taobei.view.CropImage;
import com.software.taobei.view.WihteRoundCornersDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

public class CustomerServiceActivity extends MyActivity{
	
	/**
	 * Kept so the anonymous WebViewClient can build the upload dialog with this activity as its
	 * context.
	 */
	private CustomerServiceActivity mContext;
	
	@ViewInject(id = R.id.webView)
	private WebView webView;
	private String url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_service);
		mContext = this;
		initWebView();
		setUrl();
		// onPageFinished dismisses this toast when the page, or any later page, finishes loading.
		loadingToast.show();
		webView.loadUrl(url);
		
		initPageViewListener();
		
		//屏蔽长按类容时出现的内容选择框
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so the WebView never shows its
				// text-selection menu.
				return true;
			}
		});
	}
	
	public void setUrl(){
		// The user id is appended as the UId query parameter without any encoding.
		url = "http://api.shopapp.example/AfterSales/AfterSale.aspx?UId="+LoginUtil.getUserId(this);
	}
	
	private void initWebView(){
		// JavaScript must stay enabled because the upload result is passed back by calling the
		// page's UpImg function.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(false);
		webView.getSettings().setBuiltInZoomControls(false);//将此属性设置为false，则webView不能放大和缩小
		webView.getSettings().setUseWideViewPort(false);
		webView.getSettings().setLoadWithOverviewMode(true);
	}
	
	/**
	 * 拦截网页文件，用于操控手机通过原生代码执行的操作
	 */
	protected void initPageViewListener() {
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				loadingToast.dismiss();
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Checks run in order, so a URL matching several markers is handled by the first
				// one. The method always returns true, so the WebView never navigates by itself.
				// Unmatched URLs are loaded explicitly, except the bridge-loaded URL, which is
				// dropped.
				if(url.indexOf(upImageTemp)>-1){
					// The id is the text between the first and second '=', so ".../imgId=7" gives
					// "7".
					UploadId = url.split("=")[1];
					builder = new WihteRoundCornersDialog(mContext, R.style.MyDialogStyle, 3, callBackdialog, 1);
					builder.setMessagetext("请选择上传方式");
					builder.setButtonText("拍照", "从相册选择", "取消 ");
					builder.show();
				}else if(url.indexOf(productInfoTemp)>-1){
					// Everything after the length of the full prefix is taken as the product id,
					// which assumes the URL starts with that prefix.
					productId = url.substring(productInfoTemp.length(), url.length());
					Intent intent=new Intent(CustomerServiceActivity.this,MyProductInfoActivity.class);
					intent.putExtra("msg2",productId);//传商品ID
					startActivity(intent);
				}else if(url.indexOf(orderDetailTemp)>-1){
					// Same split rule as the upload id: the order number is the segment after the
					// first '='.
					String orderNum = url.split("=")[1];
					Intent intent=new Intent(CustomerServiceActivity.this,OrderDetailActivity.class);
					intent.putExtra("msg1",orderNum);//传订单编号
					startActivity(intent);
				}else if(url.indexOf(productIdTemp)>-1){
					String pdId = url.split("=")[1];
					Intent intent=new Intent(CustomerServiceActivity.this,MyProductInfoActivity.class);
					intent.putExtra("msg2",pdId);//传商品ID
					startActivity(intent);
				}else if(url.indexOf(backTemp)>-1){
					finish();
				}  else {
					if (!url.contains("wvjbscheme://__BRIDGE_LOADED__")) {
						view.loadUrl(url);
					}
				}
				return true;
			}
		});
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held back key acts; repeated events and other keys fall
		// through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		
		// Returning true marks a handled back press, so the system does not also act on it.
		return true;
	}
	
	//头像上传业务
	private File image;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int RESULT_ALBUM = 0;// 相册
	private static final int RESULT_CAMERA = 1;// 相机
	private static final int CROP_PICTURE = 2;
	/**
	 * Set when the camera is launched and read when its result arrives. The capture intent writes
	 * the photo to this file and may return no data intent.
	 */
	private Uri fromFile;
	private String UploadId,PicUrl;
	private String productId;
	
	// 1：拍照；2：从相册选择
	private void getPhoto(int type) {
		switch (type) {
		case 1:
			doCamera();
			break;
		case 2:
			doAlbum();
			break;
		}
	}
	
	private void doAlbum() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, RESULT_ALBUM);
	}
	
	
	private void doCamera() {
		// 存储卡对象
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 打开相机
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File storageDir = Environment.getExternalStorageDirectory();

			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");

			// The file is named from the current time to the second, so two shots taken within the
			// same second share one file.
			File photoFile = new File(storageDir, sdf.format(new Date()) + ".jpg");
			fromFile = Uri.fromFile(photoFile);

			intent.putExtra(MediaStore.EXTRA_OUTPUT, fromFile);

			startActivityForResult(intent, RESULT_CAMERA);
		} else {
			toast.showToast("请确认已经插入SD卡");
		}
	}
	
	private WihteRoundCornersDialog builder;

	/**
	 * 裁剪图片方法实现
	 */
	public static Intent getImageClipIntent() {
		// Builds a content-picker intent that asks for a square 200x200 crop returned inline in
		// the result extras.
		Intent intent = new Intent("android.intent.action.GET_CONTENT", null);
		intent.setType("image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪切
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		return intent;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored at every stage, so a cancelled pick or crop uploads
		// nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case RESULT_ALBUM:// 相册
				if (data != null) {
					startPhotoZoom(data.getData());
				}
				break;
			case RESULT_CAMERA:// 相机
				// The camera branch prefers the file URI it chose itself and falls back to the
				// returned data URI.
				if (fromFile != null) {
					startPhotoZoom(fromFile);
				} else if (data != null) {
					startPhotoZoom(data.getData());
				}

				break;
			case CROP_PICTURE:// 取得裁剪后的图片
				if (data != null) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						// Because return-data is set, the crop returns the bitmap inline under
						// "data". It is compressed to PNG and Base64-encoded with DEFAULT flags,
						// which insert line breaks.
						Bitmap bmap = data.getParcelableExtra("data");
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						bmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
						String uploadBuffer = new String(Base64.encode(
								baos.toByteArray(), Base64.DEFAULT));
						String fileType="png";
						upLoadPic(uploadBuffer, fileType);
					}
				}
				break;
			}
		}
	}
	

	/**
	 * 调用系统自带的裁剪图片，代码实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {

		// Requests a square 150x150 crop of the chosen image, whose result comes back to the
		// CROP_PICTURE branch.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪切
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CROP_PICTURE);
	}
	
	private final int what_updatepic=1;

	/**
	 * Posts the Base64 content, the type and the user name, tagged what_updatepic so the callback
	 * routes the reply to the picture branch.
	 */
	private void upLoadPic(String fileText, String fileType) {
        loadingToast.show();
        Map<String, Object> params = new HashMap<>();
        params.put("userName", LoginUtil.getUserName(this));
        params.put("headerPicContent", fileText);
        params.put("headerPicType", fileType);
        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        getDataUtil.doPostMap("/UserWebService.asmx/UpdateUserPic", "data", params,what_updatepic);
    }
	
	protected void doCropPhoto(File f) {
		try {
			Intent intent = CropImage.getCropImageIntent(Uri.fromFile(f));
			startActivityForResult(intent, 4);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {
        @Override
        public void resultReturn(int flag, Object tag, SingletEntity entity) {
            loadingToast.dismiss();
            if (flag == 1) {
                Integer what = (Integer) tag;
                String code = entity.getCode();
                String msg = entity.getMsg();
                if (!"0".equals(code)) {
                    toast.showToast(msg);
                } else if (what == what_updatepic) {//修改头像
                	List<JsonMap<String, Object>> listData = JsonParseHelper.getList_JsonMap(entity.getInfo());
                	
                	PicUrl = listData.get(0).getStringNoNull("headerPicContent");
                	// Both values go through toJsStringContent before being placed inside
                	// single-quoted JavaScript literals, so a quote or backslash in them cannot
                	// end the literal.
                	webView.loadUrl("javascript:UpImg('"+toJsStringContent(PicUrl)+"','"+toJsStringContent(UploadId)+"')");
                }
            } else if (flag == -1) {
                toast.showToast(getString(R.string.neterror));
            }
        }
    };
	
	private static String toJsStringContent(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == '.' || c == '/' || c == ':' || c == '_' || c == '-') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}
	
	private WihteRoundCornersDialog.DialogCallBack callBackdialog = new WihteRoundCornersDialog.DialogCallBack() {

		@Override
		public void bttonclick(int index, int what) {
			// Index 1 means camera, 2 means album and 3 means cancel; each path dismisses the
			// dialog.
			switch (index) {
			case 1:
				getPhoto(1);
				builder.dismiss();
				break;

			case 2:
				getPhoto(2);
				builder.dismiss();
				break;
			case 3:
				builder.dismiss();
				break;

			}
			builder.dismiss();
		}

		@Override
		public void bttonclick(int index) {

		}
	};
	
	
	/**
	 * All markers are matched with indexOf anywhere in the URL, not only as a prefix.
	 */
	private static final String upImageTemp = "/imgId";
	//transmit productId
	private static final String productInfoTemp="http://api.shopapp.example/AfterSales/jumpToProductDetail=";
	//transmit orderNum to orderinfo
	private static final String orderDetailTemp="AfterSales/OrderNum=";
	//transmit productId
	private static final String productIdTemp="AfterSales/PdId=";
	//close
	private static final String backTemp="AfterSales/back";
	
}
