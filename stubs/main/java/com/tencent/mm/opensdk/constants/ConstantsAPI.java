package com.tencent.mm.opensdk.constants;

/**
 * Stand-in for WeChat's OpenSDK (stubs/): the command type of a pay request and its response.
 */
public interface ConstantsAPI {
    int COMMAND_PAY_BY_WX = 5;
}
