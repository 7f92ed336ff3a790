/*
 * Runs the withdrawal form. onCreate shows the balance passed in "msg1", keeps the minimum from
 * "msg2", installs the activity as a watcher that trims the amount field, and requests the user's
 * bank cards. A bank-list reply either preselects the first card and fills the card fields, or
 * shows a dialog whose two buttons both end this screen. The popup built by showPpw edits the
 * "select" flags in data_moneylist and updates selectPos; only its confirm button copies a card
 * into the fields. commitMoney checks the amount and card, then posts ApplyToCash tagged
 * what_flush, and a success reply closes the screen.
 */
package com.software.taobei.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.software.taobei.AymActivity;
import com.software.taobei.R;
import com.software.taobei.adapter.SelectBankAdapter;
import com.software.taobei.util.getdata.LoginUtil;
import com.software.taobei.view.ListViewNoScroll;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

/**
 * 我的钱包提现界面
 * @category MyCashoftixianActivity
 */
public class MyCashoftixianActivity extends AymActivity implements TextWatcher {
    @ViewInject(id = R.id.user_acount_tv_money)
    private TextView et_money;
    @ViewInject(id = R.id.user_acount_et_apply_money)
    private EditText et_apply_money;

    //银行
    @ViewInject(click = "getMorecardnum", id = R.id.user_acount_tv_apply_card)
    private TextView tv_apply_cardnum;
    @ViewInject(id = R.id.user_acount_tv_bank_name)
    private TextView tv_bank_name;
    @ViewInject(id = R.id.tv_user_cardid)
    private TextView tv_user_cardid;
    @ViewInject(id = R.id.user_acount_tv_user_name)
    private TextView tv_user_name;

    @ViewInject(click = "commitMoney", id = R.id.btn_apply_money)
    private Button bt_apply_money;

    /**
     * Tags that share callBackResult between the two requests: 0 for the bank list and 1 for the
     * withdrawal.
     */
    private final int what_money = 0;
    private final int what_flush = 1;

    private PopupWindow ppwSelectBank;


    private TextView tvSure;
    private ListViewNoScroll lvns;
    private BaseAdapter adapter;

    private int applyMoney;

    /**
     * Empty until the bank list arrives, so getMorecardnum only shows the "no more cards" toast
     * until then. Each map gains a boolean "select" entry.
     */
    private List<JsonMap<String, Object>> data_moneylist = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycash_tixian);
        initActivityTitle(R.string.cash_user_btn_apply, true);
        // This text is parsed later by commitMoney as the balance limit, so it must hold a plain
        // number such as "250.5".
        et_money.setText(getIntent().getStringExtra("msg1"));
        // Defaults to 0 when no minimum was passed, and then any positive amount passes the
        // minimum check.
        applyMoney=getIntent().getIntExtra("msg2", 0);
        // The activity is its own TextWatcher, so onTextChanged below runs on every edit of the
        // amount field, including the edits it makes itself.
        et_apply_money.addTextChangedListener(this);

        //获取银行卡信息
        getData_moneyInfo();
    }

    /**
     * Called only with a non-empty list, so get(0) is present. The first card is marked selected,
     * matching selectPos's starting value of 0, and its fields fill the form.
     */
    private void setAdatper_bankCardList(List<JsonMap<String, Object>> data) {
        for (int i = 0; i < data.size(); i++) {
            if (i == 0) {
                data.get(i).put("select", true);
            } else {
                data.get(i).put("select", false);
            }
        }
        data_moneylist = data;


        tv_bank_name.setText(data_moneylist.get(0).getStringNoNull("BankName"));
        tv_user_name.setText(data_moneylist.get(0).getStringNoNull("UserAccount"));
        tv_apply_cardnum.setText(data_moneylist.get(0).getStringNoNull("BankNo"));
        // The record Id is stored as text here; getData_userconfirm later parses it with
        // Long.parseLong and sends it as BankId.
        tv_user_cardid.setText(data_moneylist.get(0).getStringNoNull("Id"));
    }

    /**
     * 弹出更多银行卡号
     *
     * @param view
     */
    public void getMorecardnum(View view) {
        if (data_moneylist.size()>0) {
            showPpw();
        }else {
            Toast.makeText(getApplicationContext(), "您没有更多的银行卡可供选择!", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Index into data_moneylist of the card last tapped in the popup; the confirm button reads it.
     */
    private int selectPos = 0;//选择的是第几项

    /**
     * Builds a new popup view and adapter on each call, both backed by the current data_moneylist.
     */
    private void showPpw() {
        View details = findViewById(R.id.llgetcash);
        View view = getLayoutInflater()
                .inflate(R.layout.ppw_getcash_selectbank, null);
        lvns = (ListViewNoScroll) view.findViewById(R.id.lmlv_selectbank);
        tvSure = (TextView) view.findViewById(R.id.tv_sure);
        // The adapter is given data_moneylist itself, whose "select" flags itemClickListener edits
        // before calling notifyDataSetChanged.
        adapter=new SelectBankAdapter(this, data_moneylist,
                R.layout.listview_item_cardnum,
                new String[]{"Str"}, new int[]{R.id.tv_item_cardnum}, 0);
        lvns.setAdapter(adapter);
        lvns.setOnItemClickListener(itemClickListener);
        tvSure.setOnClickListener(clickListener);

        // A focusable popup with a non-null background and outside touch enabled can be closed by
        // a touch outside or by the back key; each dismissal runs the listener below.
        ppwSelectBank = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT, true);
        ppwSelectBank.setAnimationStyle(R.style.popwindow_anim_style);
        ppwSelectBank.setBackgroundDrawable(new BitmapDrawable());
        ppwSelectBank.setFocusable(true);
        ppwSelectBank.setOutsideTouchable(true);
        ppwSelectBank.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // 在dismiss中恢复透明度
                setWindowAlpa(false);
            }
        });

        //显示view
        ppwSelectBank.showAtLocation(details, Gravity.BOTTOM, 0, 0);
        // Dims the window while the popup is shown; the dismiss listener undoes it with
        // setWindowAlpa(false).
        setWindowAlpa(true);
    }

    //选择了第几个银行卡
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // selectPos changes even when an already selected row is tapped. The loop then leaves
            // exactly one "select" set to true, at the tapped position.
            selectPos=position;
            boolean select = data_moneylist.get(position).getBoolean("select");
            if (!select) {

                for (int i = 0; i < data_moneylist.size(); i++) {
                    if (i == position) {
                        data_moneylist.get(i).put("select", true);
                    } else {
                        data_moneylist.get(i).put("select", false);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    };

    //确定选择银行卡
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Id, bank number, bank name and account only change for status 1, so the card sent is
            // the card shown. Status 0 shows the review toast and keeps the popup open, as does any
            // other value.
            int status = data_moneylist.get(selectPos).getInt("UserStatus");
            if (status == 0) {
                toast.showToast("该银行卡正在审核中，请重新选择");
            } else if (status == 1) {
                tv_user_cardid.setText(data_moneylist.get(selectPos).getStringNoNull("Id"));
                tv_apply_cardnum.setText(data_moneylist.get(selectPos).getStringNoNull("BankNo"));
                tv_bank_name.setText(data_moneylist.get(selectPos).getStringNoNull("BankName"));
                tv_user_name.setText(data_moneylist.get(selectPos).getStringNoNull("UserAccount"));

                ppwSelectBank.dismiss();
            }
        }
    };

    /**
     * 提交提现请求
     *
     * @param view
     */
    public void commitMoney(View view) {
        // 提交提现金额的判断
        if (TextUtils.isEmpty(et_apply_money.getText().toString())) {
            // Checks run in order and the first failure stops: empty input, below the minimum,
            // empty card id, above the balance, zero.
            toast.showToast(R.string.apply_money);
            // 最大值 最小值 小数点判断！！！！！！
        }else if (!TextUtils.isEmpty(et_apply_money.getText().toString())&&Double.parseDouble(et_apply_money.getText().toString())
                <applyMoney) {
            // For example, with applyMoney 100 and input "50", 50 < 100, so this toast is shown
            // and nothing is sent.
            toast.showToast("满"+applyMoney+"元才可以提现哟");

        }else if (TextUtils.isEmpty(tv_user_cardid.getText().toString())) {
        	
        }else {

            double applyAmount = Double.parseDouble(et_apply_money.getText().toString());
            // For example, with balance text "250.5" and input "300", 300 > 250.5, so
            // apply_moneymax is shown.
            double balance = Double.parseDouble(et_money.getText().toString());

            if (applyAmount > balance) {
                toast.showToast(R.string.apply_moneymax);

            } else if (Double.parseDouble(et_apply_money.getText().toString()) == 0) {
                toast.showToast(R.string.apply_moneymin);

            } else {
                // 访问网络 提交数据
                getData_userconfirm(et_apply_money.getText().toString(), tv_user_cardid.getText().toString());
            }
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // 最多保留两位小数
        if (s.toString().contains(".")) {
            // Counts the digits after the point. For "12.345" that is 6 - 1 - 2 = 3, more than 2,
            // so the text is cut to index + 3 = 5 characters, "12.34". The setText call fires this
            // method again with text that passes.
            if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                et_apply_money.setText(s);
                et_apply_money.setSelection(s.length());
            }
        }

        // A lone "." becomes "0." and the cursor goes after it, at position 2.
        if (s.toString().trim().substring(0).equals(".")) {
            s = "0" + s;
            et_apply_money.setText(s);
            et_apply_money.setSelection(2);
        }

        // A leading zero followed by anything other than a point is reduced to "0"; for example
        // "05" becomes "0", while "0.5" is kept.
        if (s.toString().startsWith("0")
                && s.toString().trim().length() > 1) {
            if (!s.toString().substring(1, 2).equals(".")) {
                et_apply_money.setText(s.subSequence(0, 1));
                et_apply_money.setSelection(1);
                return;
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * 网络请求回调
     */
    public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {

        @Override
        public void resultReturn(int flag, Object tag, SingletEntity entity) {

            // The loading toast closes for both requests and for every flag before any other
            // handling.
            loadingToast.dismiss();
            if (flag == 1) {

                int what = (Integer) tag;

                String code = entity.getCode();
                String msg = entity.getMsg();
                if (!"0".equals(code)) {
                    // 服务器错误
                    toast.showToast(msg);
                } else {
                    // 成功
                    switch (what) {
                        case what_money:
                            if (code.equals("0")) {
                                List<JsonMap<String, Object>> list_jsonMap = JsonParseHelper
                                        .getList_JsonMap(entity.getInfo());
                                // With no bound cards, both dialog buttons finish this screen; the
                                // positive one first opens the bank card list.
                                if (list_jsonMap.size() > 0) {
                                    setAdatper_bankCardList(list_jsonMap);
                                } else {
                                    new AlertDialog.Builder(
                                            MyCashoftixianActivity.this)
                                            .setTitle("提示")
                                            .setMessage("您还没有绑定银行卡")
                                            .setPositiveButton(
                                                    "去绑定银行卡",
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                            Intent intent = new Intent(
                                                                    MyCashoftixianActivity.this,
                                                                    UserBankCardListActivity.class);
                                                            MyCashoftixianActivity.this
                                                                    .startActivity(intent);
                                                            MyCashoftixianActivity.this
                                                                    .finish();
                                                        }
                                                    })
                                            .setNegativeButton(
                                                    "返回",
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                            MyCashoftixianActivity.this
                                                                    .finish();
                                                        }
                                                    }).show();
                                }
                            } else {
                                toast.showToast(msg);
                            }
                            break;
                        case what_flush:
                            if (code.equals("0")) {
                                // 提现成功

                                if ("ok".equals(msg)) {
                                    toast.showToast("提现成功");
                                }
                                MyCashoftixianActivity.this.finish();
                            } else {
                                toast.showToast(msg);
                            }
                            break;

                        default:
                            break;
                    }
                }

            } else if (flag == -1) {
                // 网络异常
                toast.showToast(getString(com.software.taobei.R.string.neterror));

            }
        }
    };

    /**
     * 获取银行卡信息
     */
    private void getData_moneyInfo() {
        loadingToast.show();

        HashMap<String, String> map = new HashMap<String, String>();
        // Same user-name parameter as the wallet request, but this reply is read under the root
        // key "data".
        map.put("userName", LoginUtil.getUserName(this));
        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        // what_money routes the response to setAdatper_bankCardList or to the no-card dialog.
        getDataUtil.doPost("/UserWebService.asmx/GetUserAccountBankListByuserName", "data", map,
                what_money);
    }

    /**
     * 确认提现
     *
     * @param applymoney
     * @param cardid
     */
    private void getData_userconfirm(String applymoney, String cardid) {
        loadingToast.show();


        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userName", LoginUtil.getUserName(this));
        // commitMoney rejects an empty card Id before this runs, so the parse receives the Id text
        // set from the bank list.
        params.put("BankId", Long.parseLong(cardid));
        // Price is sent as the typed string next to a Long BankId, so this request uses doPostMap
        // with an Object-valued map.
        params.put("Price", applymoney);
        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        getDataUtil.doPostMap("/UserWebService.asmx/ApplyToCash", "data", params,
                what_flush);
    }

}
