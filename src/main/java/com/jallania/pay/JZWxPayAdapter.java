/*
 * Starts WeChat payments through the WeChat Open SDK and turns WeChat's pay response into a map
 * for the stored listener. The constructor creates the API and registers it with the configured
 * app id. call stores the listener, builds a PayReq from JSON fields and sends it. The reply comes
 * later through handleIntent, which hands the Intent to the SDK, and the SDK then calls onResp on
 * this object.
 */
package com.jallania.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JZWxPayAdapter implements JZPayAdapter, IWXAPIEventHandler {

    private final IWXAPI msgApi;
    /**
     * Kept until the next call replaces it, so WeChat's answer reaches it while the user is in WeChat.
     */
    private JZPayListener listener;

    public JZWxPayAdapter(Context context, String WX_APP_ID) {
        msgApi = WXAPIFactory.createWXAPI(context, WX_APP_ID);
        msgApi.registerApp(WX_APP_ID);
    }


    @Override
    public void call(Activity activity, Object info, JZPayListener listener) {
        this.listener = listener;
        // info must be a JSONObject holding all seven keys. If one is missing, a JSONException is
        // rethrown unchecked and nothing is sent, but the listener has already been stored.
        JSONObject jsonObject = (JSONObject) info;
        PayReq req = new PayReq();
        try {
            req.appId = jsonObject.getString("appid");
            req.partnerId = jsonObject.getString("partnerid");
            req.prepayId = jsonObject.getString("prepayid");
            req.packageValue = jsonObject.getString("package");
            req.nonceStr = jsonObject.getString("noncestr");
            req.timeStamp = jsonObject.getString("timestamp");
            req.sign = jsonObject.getString("sign");
            // Registers again with the order's own appid, which may differ from the id given to
            // the constructor.
            msgApi.registerApp(req.appId);
            msgApi.sendReq(req);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean isInstalled(Context context) {
        return msgApi.isWXAppInstalled();
    }


    @Override
    public void onReq(BaseReq req) {

    }

    private JZPayListener getListener() {
        return listener;
    }


    @Override
    public void onResp(BaseResp resp) {
        // Responses of any other command type are ignored.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            JZPayListener listener = getListener();

            if (listener != null) {
                Map<String, Object> map = new HashMap<>();
                // The result carries four entries: errCode, errStr, transaction and openId.
                map.put("errCode", resp.errCode);
                map.put("errStr", resp.errStr);
                map.put("transaction", resp.transaction);
                map.put("openId", resp.openId);
                listener.onPayResult(map);
            }
        }
    }

    /**
     * Must receive the Intent that WeChat delivers, or onResp never runs and the listener never
     * hears back.
     */
    public void handleIntent(Intent intent) {
        msgApi.handleIntent(intent, this);
    }
}
