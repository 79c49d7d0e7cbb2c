/*
 * Hands the intent WeChat starts this activity with to the WX adapter that JZPay holds, then
 * finishes right away, so the activity never stays open.
 */
package com.dranetro.sharecharge.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.jallania.pay.JZPay;
import com.jallania.pay.JZWxPayAdapter;

/**
 * WeChat answers a pay request by starting this activity; its intent goes to the WeChat adapter.
 */
public class WXPayEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((JZWxPayAdapter) JZPay.me(this).getPay(JZPay.WX)).handleIntent(getIntent());
        finish();
    }
}
