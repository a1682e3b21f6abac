/*
 * Opens a given link in the common web screen by copying the url extra to channelAddress.
 */
package com.lorsanex.xana.module.robot;

import android.os.Bundle;

import com.lorsanex.xana.CommonWebActivity;

/**
 * 外部链接：就是通用网页界面，网页地址取 url
 */
public class OutlinkActivity extends CommonWebActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Done before super.onCreate, so the extra is already in place when the base class sets
        // up.
        getIntent().putExtra("channelAddress", getIntent().getStringExtra("url"));
        super.onCreate(savedInstanceState);
    }
}
