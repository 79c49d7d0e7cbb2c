/*
 * Calls the PayModule native module with WeChat ("wx") and Alipay ("ali") orders and checks what
 * reaches the JavaScript callback; every answer comes back as a cancel. Before each test, the
 * JZPay singleton is reset by reflection, then a fresh MainActivity and module are made. A WeChat
 * answer arrives as a started intent for WXPayEntryActivity, which the test has to build itself,
 * while an Alipay answer reaches the callback directly. assertOneCall then lets time pass to show
 * the callback is not called a second time. JZPay.isInstalled is checked against packages added to
 * Robolectric's package manager.
 */
package com.jallania.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.dranetro.sharecharge.JsSide;
import com.dranetro.sharecharge.MainActivity;
import com.dranetro.sharecharge.wxapi.WXPayEntryActivity;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PayModuleTest {

    private MainActivity activity;
    private JZPayModule module;
    /**
     * JUnit 4 makes a new instance of the test class for each test method, so each test gets its
     * own callback, empty at the start.
     */
    private final JsSide.JsCallback cb = new JsSide.JsCallback();

    @Before
    public void launch() throws Exception {
        // JZPay is a singleton that keeps the first context it gets: drop the one an earlier test
        // made, whose activity reports its started activities to that test's Robolectric.
        Field instance = JZPay.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so there is no target object, and null is the value written.
        instance.set(null, null);
        activity = JsSide.launch();
        module = JsSide.module(activity, "PayModule");
    }

    /**
     * Builds {info: {...}} with the fields of a WeChat prepaid order. Passing false leaves sign
     * out, which pay must refuse before anything is started.
     */
    private static JavaOnlyMap wxOrder(boolean signed) {
        JavaOnlyMap info = JavaOnlyMap.of("appid", "wx0123", "partnerid", "1900000109", "prepayid", "wx2017",
                "package", "Sign=WXPay", "noncestr", "5K8264ILTK", "timestamp", "1412000000");
        if (signed) {
            info.putString("sign", "C380BEC2BFD727A4B6845133519F3AD6");
        }
        return JavaOnlyMap.of("info", info);
    }

    private static Intent nextStarted() {
        // Removes and returns the next intent the application was asked to start, or null when
        // none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private void assertOneCall() {
        // Lets 200 pass with a condition that never holds, so any late second callback is in
        // cb.calls before the count is checked.
        JsSide.idleUntil(() -> false, 200);
        assertEquals(1, cb.calls.size());
    }

    @Test
    public void wxAnswersCancelThroughWXPayEntryActivity() {
        module.pay("wx", wxOrder(true), cb);
        // Runs a garbage collection before the answer comes back, so the test fails if the
        // callback stays reachable only weakly in the meantime.
        System.gc(); // while the user is in WeChat
        Intent answer = nextStarted();
        // The answer must be an explicit intent naming this app's WXPayEntryActivity.
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        // Robolectric does not launch started activities by itself, so the test builds
        // WXPayEntryActivity from that intent and runs it through setup().
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
        // The map the callback received must carry errCode -2, the code of the cancelled answer.
        assertEquals(-2, ((ReadableMap) cb.await()).getInt("errCode"));
        assertOneCall();
    }

    @Test
    public void aliAnswersCancelled() {
        module.pay("ali", JavaOnlyMap.of("info", "app_id=2015052600090779&biz_content=%7B%7D&sign=abc"), cb);
        // The map must carry resultStatus "6001", the cancelled Alipay answer; no activity is
        // involved, unlike the WeChat path.
        assertEquals("6001", ((ReadableMap) cb.await()).getString("resultStatus"));
        assertOneCall();
    }

    @Test
    public void unknownTypeNeverCallsBack() {
        // An unknown type goes to neither wallet, and the wait of 300 shows the callback stays
        // silent.
        module.pay("xx", JavaOnlyMap.of("info", "order"), cb);
        JsSide.idleUntil(() -> false, 300);
        assertTrue(cb.calls.isEmpty());
    }

    @Test
    public void wxOrderWithoutSignThrowsBeforeSending() {
        assertThrows(RuntimeException.class, () -> module.pay("wx", wxOrder(false), cb));
        // Nothing was started, so the refusal happened before the order was handed to WeChat.
        assertNull(nextStarted());
    }

    @Test
    public void installedOnlyOnceTheAppsPackageIs() {
        // me(activity) gives the singleton that launch cleared, so it holds this test's activity.
        JZPay pay = JZPay.me(activity);
        // Robolectric's package manager starts without either wallet app, so both are reported
        // missing.
        assertFalse(pay.isInstalled(activity, JZPay.WX));
        assertFalse(pay.isInstalled(activity, JZPay.ALI));
        install("com.tencent.mm");
        assertTrue(pay.isInstalled(activity, JZPay.WX));
        // Each wallet is looked up by its own package name, so installing WeChat alone leaves
        // Alipay missing.
        assertFalse(pay.isInstalled(activity, JZPay.ALI));
        install("com.eg.android.AlipayGphone");
        assertTrue(pay.isInstalled(activity, JZPay.ALI));
    }

    /**
     * Registers a bare PackageInfo with the shadow package manager; a lookup by name needs nothing
     * more.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }
}
