package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * Stand-in for WeChat's OpenSDK (stubs/): an app's link to the WeChat app.
 */
public interface IWXAPI {
    /**
     * Only a few of the OpenSDK's IWXAPI methods are declared.
     */
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    boolean isWXAppInstalled();

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
