/*
 * Collects invoice text and hands it back to the caller as extra "msg1" with RESULT_OK. GoSubmit
 * stores the trimmed input and then calls finish, which writes invoiceContent into the launching
 * intent. Closing without pressing the button still returns RESULT_OK, but "msg1" is null.
 */
package com.software.taobei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.software.taobei.AymActivity;
import com.software.taobei.R;

import net.tsz.afinal.annotation.view.ViewInject;

/*
 * 开据发票
 */
public class OpenInvoiceActivity extends AymActivity {

    @ViewInject(id = R.id.openinvoice_et_content)
    private EditText etContent;
    @ViewInject(click = "GoSubmit", id = R.id.openinvoice_btn_sure)
    private Button btnSubmit;
    /**
     * Stays null unless GoSubmit ran before finish.
     */
    private String invoiceContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_openinvoice);
        initActivityTitle(R.string.shopping_tv_text_fapiaoxinxi, true);
    }

    public void GoSubmit(View v) {
        invoiceContent = etContent.getText().toString().trim();
        finish();
    }

    @Override
    public void finish() {
        Intent intent = getIntent();
        intent.putExtra("msg1", invoiceContent);
        setResult(RESULT_OK, intent);
        super.finish();
    }
}
