/*
 * Builds the "more" settings screen: rows open the about and feedback screens, check for a new app
 * version, offer to dial the customer-service number, and log the user out. onCreate requests the
 * service number only for a logged-in user, and callBackResult stores it in myphone, which Phone
 * needs before it shows any dialog. The version check compares the server's VersionNo with the
 * installed versionName and keeps VersionPath in downUrl. If the user confirms the update dialog,
 * DownloadWcsApkService is started and bound through conn. isBinded is set by conn and read in
 * onDestroy to decide whether the service must be unbound.
 */
package com.software.taobei.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;
import aym.util.versionup.VersionUpdateUtil;

import com.software.taobei.AymActivity;
import com.software.taobei.MyApplication;
import com.software.taobei.R;
import com.software.taobei.util.DownloadWcsApkService;
import com.software.taobei.util.ICallbackResult;
import com.software.taobei.util.getdata.GetDataQueue;
import com.software.taobei.util.getdata.LoginUtil;
import com.software.taobei.util.getdata.ShowGetDataCipher;
import com.software.taobei.util.getdata.ShowGetDataError;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

/**
 * 
 * @function 更多
 *
 */
public class UserMoreActivity extends AymActivity {

    /**
     * The click attribute of ViewInject names the handler called with the tapped view, so each
     * name here must match a public method of this class that takes a View.
     */
    @ViewInject(id = R.id.u_m_tr_about, click = "about")
    private TableRow u_m_tr_about;
    @ViewInject(id = R.id.u_m_tr_idea, click = "idea")
    private TableRow u_m_tr_idea ;
    @ViewInject(id = R.id.u_m_tr_detection, click = "detection")
    private TableRow u_m_tr_detection;
    @ViewInject(id = R.id.u_m_tr_phone,click = "Phone")
    private TableRow u_m_tr_phone;
    @ViewInject(id = R.id.u_more_btn_exit, click = "goExit")
    private Button u_btn_exit;
    /**
     * The activity itself, kept so the click handlers and anonymous listeners can build intents
     * with it.
     */
    private Context context;
    private DownloadWcsApkService.DownloadBinder binder;
    private boolean isBinded;
    private VersionUpdateUtil util;
    /**
     * Set by the version check right before the update dialog opens, and read only when the user
     * confirms the download.
     */
    private String downUrl;//下载地址
    /**
     * Request tag passed to doPost and returned as the tag argument of callBackResult, which uses
     * it to route the reply to the phone-number branch.
     */
    private final int what_getCustomerPhone = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_user_more);
        initActivityTitle(R.string.user_more,true);
        util = VersionUpdateUtil.init(this);

        // Only a logged-in user sees the exit button and triggers the service-number request; for
        // a guest myphone stays null, so tapping the phone row shows nothing.
        if (!LoginUtil.isLogin(this)) {
            u_btn_exit.setVisibility(View.GONE);
        }else{
            u_btn_exit.setVisibility(View.VISIBLE);
            getCustomerPhone();
        }
    }

    /**
     * 关于我们
     *
     */
    public void about(View v){
        startActivity(new Intent(context,UserMoreAboutActivity.class));
    }

    /**
     * 意见&反馈
     *
     */
    public void idea(View v){
        startActivity(new Intent(context, UserFeedBackActivity.class));
    }

    //********************************获取客服电话*******************************
    private String myphone;
    private void getCustomerPhone(){
        // The loading indicator shown here is dismissed by callBackResult on every reply, whether
        // success or network failure.
        loadingToast.show();

        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        getDataUtil.doPost("/UserWebService.asmx/GetConfig",what_getCustomerPhone);
    }
    public void Phone(View view){

        // The dialog text joins resource strings around myphone; confirming cancels the dialog and
        // then opens the dialer.
        final Dialog dialog=new Dialog(this, R.style.MyDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        View v = LayoutInflater.from(this).inflate(R.layout.layout_dialog_upversion, null);
        TextView dialog_tv_upversion_msg = (TextView) v.findViewById(R.id.dialog_tv_upversion_msg);
        dialog_tv_upversion_msg.setText(getResources().getString(R.string.mycoupon_tv_linkdate2)+myphone+getResources().getString(R.string.mycoupon_tv_linkdate2));
        TextView tvCancel = (TextView) v.findViewById(R.id.exit_cancel);
        TextView tvSure = (TextView) v.findViewById(R.id.exit_sure);

        dialog.setContentView(v);
        tvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.cancel();


            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.cancel();

                if (myphone != null) {

                    // ACTION_DIAL opens the dialer with the number filled in and needs no call
                    // permission; the user still has to press call.
                    Intent intent=new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + myphone));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
        // The dialog is built on every tap but only shown once myphone has been set, so a tap
        // before the server replies, or by a guest, has no visible effect.
        if(myphone!=null) {
            dialog.show();
        }
    }


    /**
     * Handles replies from GetDataUtil: flag 1 is a server reply and -1 a network failure, and the
     * loading indicator is dismissed first in both cases. For the phone request, code "0" means
     * success and the "Value" of the info JSON map becomes myphone; any other code shows the
     * server's msg and leaves myphone as it was.
     */
    public GetDataUtil.ICallBackResult callBackResult =  new GetDataUtil.ICallBackResult(){

        @Override
        public void resultReturn(int flag, Object tag, SingletEntity entity) {
            loadingToast.dismiss();
            if(flag==1){
                // tag is the Integer that was passed to doPost, here what_getCustomerPhone.
                Integer what = (Integer) tag;

                String code = entity.getCode();
                String msg = entity.getMsg();
                if(what.intValue()==what_getCustomerPhone){
                    if(!"0".equals(code)){
                        toast.showToast(msg);
                    }else{
                        JsonMap<String,Object> data = JsonParseHelper.getJsonMap(entity.getInfo());
                        myphone = data.getStringNoNull("Value");

                    }

                }


            }else if(flag==-1){
                toast.showToast(getString(R.string.neterror));
            }
        }
    };


    /**
     * 检测更新
     *
     */
    public void detection(View v){
        // Requests the newest version record with no params. A failed request, an empty list, a
        // matching VersionNo, or an empty VersionNo or VersionPath all end in the same "newest
        // version" toast. Example: installed "1.0.3" and server "1.0.4" with a non-empty
        // VersionPath stores that path in downUrl and opens the update dialog.
        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/UserWebService.asmx/SelectAppVersionInfo");
        queue.setCallBack(new GetServicesDataUtil.IGetServicesDataCallBack() {
            @Override
            public void onLoaded(GetServicesDataQueue entity) {
                if(entity.isOk()){
                    // The info is decrypted and parsed only when isCodeIsNot1 returns true;
                    // otherwise onLoaded does nothing more.
                    if(ShowGetDataError.isCodeIsNot1(UserMoreActivity.this, entity.getInfo())){
                        String infoJson = ShowGetDataCipher.DataDecryptCipher(UserMoreActivity.this, entity.getInfo());
                        List<JsonMap<String, Object>> infoData =JsonParseHelper.getList_JsonMap(infoJson);

                        if (infoData.size() == 0) {
                            toast.showToast(getResources().getString(R.string.app_version_newest));
                        } else {
                            // Only the first record of the list is used.
                            JsonMap<String,Object> info =  infoData.get(0);
                            // The comparison is exact string equality, so "1.0" and "1.0.0" count
                            // as different and would offer an update.
                            if(info.getStringNoNull("VersionNo").equals(getVersionName(UserMoreActivity.this))){
                                //当前版本就是最新版本
                                toast.showToast(getResources().getString(R.string.app_version_newest));
                            }else{
                                // An empty version or download path is treated as "no update", so
                                // the dialog never opens without a URL to download.
                                if("".equals(info.getStringNoNull("VersionNo"))||"".equals(info.getStringNoNull("VersionPath"))){
                                    toast.showToast(getResources().getString(R.string.app_version_newest));
                                }else{
                                    downUrl = info.getStringNoNull("VersionPath");
                                    showNewVersion(info);
                                }

                            }
                        }
                    }
                }else{
                    toast.showToast(getResources().getString(R.string.app_version_newest));
                }
            }
        });
        queue.setParams(null);
        getDataUtil.getData(queue);
    }

    /**
     * Reads the installed versionName from the PackageManager; if the lookup throws
     * NameNotFoundException it returns "", which matches only an empty server VersionNo, and that
     * case also ends in the "newest" toast.
     */
    private  String getVersionName(Context ctx) {
        String versionName="";
        try {
            PackageInfo packageInfo = ctx.getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }


    private void showNewVersion(final JsonMap<String,Object> info) {
        final Dialog dialog=new Dialog(this, R.style.MyDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        View v = LayoutInflater.from(this).inflate(R.layout.layout_dialog_upversion, null);
        TextView dialog_tv_upversion_msg = (TextView) v.findViewById(R.id.dialog_tv_upversion_msg);
        // The dialog body shows the server's Description for the new version.
        dialog_tv_upversion_msg.setText(info.getStringNoNull("Description"));

        TextView tvCancel = (TextView) v.findViewById(R.id.exit_cancel);
        TextView tvSure = (TextView) v.findViewById(R.id.exit_sure);
        dialog.setContentView(v);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // getWidth gives the display width in pixels; for example, 1080 becomes an lp.width of
        // 648, or 60 percent.
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        lp.width = (int) (screenWidth * 0.6);
        dialogWindow.setAttributes(lp);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.cancel();
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.cancel();
                // Starting the service before binding makes it a started service as well, so it is
                // not destroyed when onDestroy unbinds. The download URL travels in the "downurl"
                // extra, and conn registers the callback and starts the binder once the bind
                // completes.
                Intent intentDownload = new Intent(UserMoreActivity.this,DownloadWcsApkService.class);
                intentDownload.putExtra("downurl",downUrl);
                startService(intentDownload);
                bindService(intentDownload,conn, BIND_AUTO_CREATE);
            }
        });
        dialog.show();
    }

    /**
     * On connect, the binder is stored, isBinded is set, callback is registered and binder.start()
     * is called, so the download begins only after binding. A disconnect clears isBinded so that
     * onDestroy skips unbinding.
     */
    ServiceConnection conn = new ServiceConnection(){
        @Override
        public void onServiceDisconnected(ComponentName name) {
            isBinded = false;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            binder = (DownloadWcsApkService.DownloadBinder) service;
            binder = (DownloadWcsApkService.DownloadBinder)service;
            isBinded = true;
            binder.addCallback(callback);
            binder.start();
        }
    };
    /**
     * Receives results from the download binder, which passes the string "finish" when the
     * download ends.
     */
    private ICallbackResult callback = new ICallbackResult() {
        @Override
        public void OnBackResult(Object result) {
            if("finish".equals(result)){
                //下载完成
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs only while bound, because unbindService on a connection that is not bound throws
        // IllegalArgumentException; the flag is then reset to false.
        if (isBinded) {
            binder.addCallback(null);
            unbindService(conn);
            isBinded = false;
        }
    }

    public void showDialog() {
        toast.showToast(getResources().getString(R.string.app_version_newest));
    }


    /**
     *退出功能
     *
     */
    public void goExit(View view){


        // Confirmation dialog for logging out; cancelling only closes the dialog.
        final Dialog dialog=new Dialog(this, R.style.MyDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        View v = LayoutInflater.from(this).inflate(R.layout.layout_dialog_cancelorder, null);

        TextView tv_isfocus_title = (TextView)v.findViewById(R.id. tv_isfocus_title);
        tv_isfocus_title.setText(getResources().getString(R.string.usermore_isexit));
        TextView tv_yesorder_yes = (TextView) v.findViewById(R.id.exit_sure);
        TextView tv_yesorder_no = (TextView) v.findViewById(R.id.exit_cancel);
        dialog.setContentView(v);


        tv_yesorder_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.cancel();
                // Logout order: remove the stored user id, zero the cart counters held by the
                // application, refresh the cart counts on the main screen for both logged-in and
                // guest states, wipe the sp_userinfo preferences, then hide the exit button and
                // close this screen.
                LoginUtil.deleteUserId(UserMoreActivity.this);
                ((MyApplication)getApplicationContext()).setShoppingcartnumber(0);
                getMyApplication().setShoppingCarNum(0);
                getMyApplication().setShoppingCarNumunlogin(0);
                getMyApplication().getMain().flushShoppingCatrProCount("no");
                getMyApplication().getMain().flushShoppingCatrProCountUnLogin("no");
                SharedPreferences sp = getSharedPreferences("sp_userinfo", MODE_APPEND);
                // commit writes the cleared preferences synchronously, before finish runs.
                sp.edit().clear().commit();
                toast.showToast(R.string.user_exitok);
                u_btn_exit.setVisibility(View.GONE);
                finish();
            }
        });
        tv_yesorder_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.cancel();
            }
        });

        dialog.show();

    }
}
