package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

/**
 * Stand-in for WeChat's OpenSDK (stubs/): WeChat is a billing service, so this one answers unpaid.
 * A PayReq is answered as the WeChat app answers a user who cancels: errCode -2, delivered by
 * starting the app's <package>.wxapi.WXPayEntryActivity with the response in the intent's extras.
 */
public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        // appId is dropped, whereas the OpenSDK's api keeps it.
        return new WXApi(context);
    }

    private static class WXApi implements IWXAPI {
        private static final String TYPE = "wx_type";
        private static final String ERR_CODE = "wx_err_code";
        private static final String ERR_STR = "wx_err_str";
        private static final String TRANSACTION = "wx_transaction";

        private final Context context;

        WXApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            // Registers nothing and fails only for a null appId, whereas the OpenSDK registers the
            // app with WeChat.
            return appId != null;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // Never reaches WeChat: a PayReq is answered at once with a cancel addressed to this
            // app, and any other request gives false.
            if (!(req instanceof PayReq)) {
                return false;
            }
            String packageName = context.getPackageName();
            Intent intent = new Intent();
            intent.setClassName(packageName, packageName + ".wxapi.WXPayEntryActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(TYPE, req.getType());
            intent.putExtra(ERR_CODE, -2);
            intent.putExtra(ERR_STR, "用户取消");
            intent.putExtra(TRANSACTION, ((PayReq) req).prepayId);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || intent.getIntExtra(TYPE, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
                return false;
            }
            PayResp resp = new PayResp();
            resp.errCode = intent.getIntExtra(ERR_CODE, 0);
            resp.errStr = intent.getStringExtra(ERR_STR);
            resp.transaction = intent.getStringExtra(TRANSACTION);
            handler.onResp(resp);
            return true;
        }
    }
}
