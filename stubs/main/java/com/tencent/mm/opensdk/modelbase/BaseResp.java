package com.tencent.mm.opensdk.modelbase;

/**
 * Stand-in for WeChat's OpenSDK (stubs/): WeChat's answer to a request.
 */
public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;
    public String openId;

    public abstract int getType();
}
