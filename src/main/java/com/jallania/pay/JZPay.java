/*
 * Keeps one process-wide payment facade that maps a channel key to an adapter and forwards
 * payments and install checks to it. The first call to me builds it: the constructor takes
 * WX_APP_ID from the static field or else from manifest meta-data, then registers an Alipay
 * adapter under "ali" and a WeChat adapter under "wx". An unknown key makes pay do nothing and
 * isInstalled return false.
 */
package com.jallania.pay;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

public class JZPay {

    public static final int PAY_SUCCESS = 0;
    public static final int PAY_CANCEL = 1;
    public static final int PAY_ERROR = 2;

    private static JZPay instance;

    /**
     * Only the first call's context is used; later calls get the same instance whatever context
     * they pass.
     */
    public static JZPay me(Context context) {
        if (instance == null) {
            synchronized (JZPay.class) {
                if (instance == null) {
                    instance = new JZPay(context);
                }
            }
        }
        return instance;
    }

    public static String WX_APP_ID = null;

    /**
     * Returns null for a null context or key, an unknown package, absent meta-data, or an absent
     * key.
     */
    private static String getMetaValue(Context context, String metaKey) {
        String metaValue = null;
        if (context == null || metaKey == null) {
            return null;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != applicationInfo) {
                if (null != applicationInfo.metaData) {
                    metaValue = applicationInfo.metaData.getString(metaKey);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            metaValue = null;
        }
        return metaValue;
    }


    public static final String WX = "wx";
    public static final String ALI = "ali";

    private Map<String, JZPayAdapter> adapterMap = new HashMap<>();


    /**
     * Setting WX_APP_ID before the first me call skips the manifest lookup. If neither source
     * gives a value, this throws, so me throws and instance stays null, and the next call tries
     * again.
     */
    JZPay(Context context) {
        if (WX_APP_ID == null) {
            WX_APP_ID = getMetaValue(context, "WX_APP_ID");
            if (WX_APP_ID == null) {
                throw new RuntimeException("必须配置微信appId，1、配置JZPay.WX_APP_ID= 2、在AndroidManifest定义<meta-data android:name=\"WX_APP_ID\" value=\"your app id\" />");
            }
        }
        adapterMap.put(ALI, new JzAlipayAdapter());
        adapterMap.put(WX, new JZWxPayAdapter(context, WX_APP_ID));
    }


    /**
     * The caller picks T and the cast is unchecked, so asking for the wrong adapter class fails
     * with ClassCastException where the result is assigned.
     */
    public <T extends JZPayAdapter> T getPay(String type) {
        return (T) adapterMap.get(type);
    }



    /**
     * For an unknown type no adapter runs and the listener is never called.
     */
    public void pay(Activity activity, String type, Object info, JZPayListener listener) {
        JZPayAdapter adapter = getPay(type);
        if (adapter != null) {
            adapter.call(activity, info, listener);
        }
    }


    public boolean isInstalled(Context context, String type) {
        JZPayAdapter adapter = getPay(type);
        if (adapter == null) return false;
        return adapter.isInstalled(context);
    }

}
