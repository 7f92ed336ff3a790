package com.software.taobei.activity;

import com.software.taobei.AymActivity;

public class OrderEvaluateActivity extends AymActivity {
}
