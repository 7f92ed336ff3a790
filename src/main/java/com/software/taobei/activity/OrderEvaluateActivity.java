/*
 * Shows one rating row per product of an order and submits all ratings in a single request.
 * onCreate loads the order by its number, and the first order in the reply supplies
 * OrderDetailVOList, which flushProducts turns into rows. submit reads each row back by index and
 * posts the list with the user name and order number. A successful post closes the screen.
 */
package com.software.taobei.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.software.taobei.AymActivity;
import com.software.taobei.R;
import com.software.taobei.util.getdata.GetDataConfing;
import com.software.taobei.util.getdata.LoginUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

/**
 * 订单评价：msg1 为订单号，逐件商品打分、填写评价后一起提交
 */
public class OrderEvaluateActivity extends AymActivity {

	@ViewInject(id = R.id.orderevaluate_tv_ordernum)
	private TextView tvOrderNum;
	@ViewInject(id = R.id.orderevaluate_ll_products)
	private LinearLayout llProducts;
	@ViewInject(id = R.id.orderevaluate_btn_submit, click = "submit")
	private Button btnSubmit;

	private String orderNum;
	/** 订单中的商品 */
	private List<JsonMap<String, Object>> data_proList = new ArrayList<JsonMap<String, Object>>();
	/** 每件商品对应的评价行 */
	private List<View> itemViews = new ArrayList<View>();

	/**
	 * Tags passed with each request so the shared callback can tell the replies apart.
	 */
	private final int what_getOrderInfo = 1;
	private final int what_addComment = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_evaluate);
		initActivityTitle(R.string.order_evaluate_title, true);
		orderNum = getIntent().getStringExtra("msg1");
		tvOrderNum.setText(orderNum);
		getData_orderDetail();
	}

	/**
	 * 每件商品一行：名称、评分、评价内容
	 */
	private void flushProducts(List<JsonMap<String, Object>> data) {
		// itemViews is rebuilt in the same order as the product list, so row i always belongs to
		// product i; submit depends on this order.
		data_proList = data;
		itemViews.clear();
		llProducts.removeAllViews();
		for (JsonMap<String, Object> pro : data) {
			// Inflated with the container as parent so it gets its layout params, but not
			// attached, because it is added by hand on the next lines.
			View item = LayoutInflater.from(this).inflate(R.layout.item_order_evaluate, llProducts, false);
			((TextView) item.findViewById(R.id.i_o_e_tv_productname)).setText(pro.getStringNoNull("ProductName"));
			llProducts.addView(item);
			itemViews.add(item);
		}
	}

	/**
	 * 提交评价
	 */
	public void submit(View v) {
		List<Map<String, Object>> commentList = new ArrayList<Map<String, Object>>();
		// Content is trimmed and sent as entered, even when empty. Score casts the rating to int,
		// so 3.5 stars becomes 3.
		for (int i = 0; i < data_proList.size(); i++) {
			View item = itemViews.get(i);
			Map<String, Object> comment = new HashMap<String, Object>();
			comment.put("ProductId", data_proList.get(i).getStringNoNull("ProductId"));
			comment.put("Content", ((EditText) item.findViewById(R.id.i_o_e_et_content)).getText().toString().trim());
			comment.put("Score", (int) ((RatingBar) item.findViewById(R.id.i_o_e_rb_score)).getRating());
			commentList.add(comment);
		}
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userName", LoginUtil.getUserName(this));
		params.put("OrderNum", orderNum);
		// CommentList nests the per-product maps inside the request parameters.
		params.put("CommentList", commentList);
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap(GetDataConfing.Action_proudctAddCommentByProId, GetDataConfing.Key_proudctAddCommentByProId,
				params, what_addComment);
	}

	private void getData_orderDetail() {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("orderNum", orderNum);
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap(GetDataConfing.Action_shoppingGetOrderByOrderNum, GetDataConfing.Key_shoppingGetOrderByOrderNum,
				params, what_getOrderInfo);
	}

	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {
		@Override
		public void resultReturn(int flag, Object tag, SingletEntity entity) {
			loadingToast.dismiss();
			if (flag == 1) {
				int what = (Integer) tag;
				String code = entity.getCode();
				String msg = entity.getMsg();
				// Any non-zero code shows the server message, whatever the request was. On
				// success, the order reply fills the rows, and the comment reply shows its message
				// and finishes.
				if (!"0".equals(code)) {
					toast.showToast(msg);
				} else if (what == what_getOrderInfo) {
					List<JsonMap<String, Object>> list = JsonParseHelper.getList_JsonMap(entity.getInfo());
					// An empty reply list leaves the screen without rows, and submit then sends an
					// empty CommentList.
					if (list.size() > 0) {
						flushProducts(list.get(0).getList_JsonMap("OrderDetailVOList"));
					}
				} else if (what == what_addComment) {
					toast.showToast(msg);
					finish();
				}
			} else if (flag == -1) {
				toast.showToast(getString(R.string.neterror));
			}
		}
	};
}
