package com.software.taobei.activity;

import com.software.taobei.AymActivity;

public class SeachResultActivity extends AymActivity {
}
