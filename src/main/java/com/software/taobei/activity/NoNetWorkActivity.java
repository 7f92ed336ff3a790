/*
 * Shown when the device is offline, and reports connectivity back to its caller as the result
 * code. The reload button finishes with RESULT_OK only when isNetworkConnected reports a
 * connection; otherwise it shows a toast and stays open. Any other call to finish returns code 2
 * while still offline and RESULT_OK once online.
 */
package com.software.taobei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.software.taobei.MyActivity;
import com.software.taobei.R;

import net.tsz.afinal.annotation.view.ViewInject;

public class NoNetWorkActivity extends MyActivity {

    private NoNetWorkActivity mContext;
    @ViewInject(click = "btn_reload", id = R.id.btn_wifi)
    private Button btn_wifi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_no_network);
        mContext = this;
    }

    public void btn_reload(View v) {
        if (isNetworkConnected(mContext)) {
            Intent intent = getIntent();
            setResult(RESULT_OK, intent);
            // Calling super.finish skips this class's finish override, because the result is
            // already set.
            super.finish();
        } else {
            toast.showToast(R.string.no_notwork);
        }
    }

    @Override
    public void finish() {
        if (!isNetworkConnected(mContext)) {
            Intent intent = getIntent();
            setResult(2, intent);
            super.finish();
        } else {
            Intent intent = getIntent();
            setResult(RESULT_OK, intent);
            super.finish();
        }
    }
}
