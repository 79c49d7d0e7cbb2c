package com.tencent.mm.opensdk.modelbase;

/**
 * Stand-in for WeChat's OpenSDK (stubs/): a request an app sends to WeChat.
 */
public abstract class BaseReq {
    public abstract int getType();
}
