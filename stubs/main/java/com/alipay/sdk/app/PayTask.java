package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Alipay's PayTask (stubs/): Alipay is a billing service, so this one answers unpaid:
 * every order comes back as cancelled by the user (resultStatus 6001).
 */
public class PayTask {

    public PayTask(Activity activity) {
        // Alipay's cashier would show over this activity; the stand-in shows nothing.
    }

    /**
     * Ignores both arguments and returns at once, whereas Alipay's payV2 shows its cashier and
     * blocks until the user is done.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户取消");
        return result;
    }
}
