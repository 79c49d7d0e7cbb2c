/*
 * Drives AlertModule the way the JavaScript side would. It launches MainActivity through JsSide,
 * calls alert with a title, a message and two button labels, then takes the newest dialog
 * Robolectric has seen and presses its second button. The dialog that was newest right after
 * launch is kept so the test can wait until a different one appears. The callback must then fire
 * exactly once with that button's index, and the dialog must be closed.
 */
package com.jallania.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dranetro.sharecharge.JsSide;
import com.dranetro.sharecharge.MainActivity;
import com.facebook.react.bridge.JavaOnlyArray;
import com.fenrerel.ebusiness.react.AlertModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlertModuleTest {

    @Test
    public void alertCallsBackWithThePressedIndex() {
        MainActivity activity = JsSide.launch();
        // Read before alert is called, so a dialog already shown at launch is not taken for the
        // alert; it is null if none was shown.
        Dialog splash = ShadowDialog.getLatestDialog();
        AlertModule module = JsSide.module(activity, "AlertModule");
        JsSide.JsCallback cb = new JsSide.JsCallback();

        module.alert("提示", "确认充值?", JavaOnlyArray.of("取消", "确定"), cb);
        // The alert may not be shown at once, so this waits, up to the limit 5000 given to
        // JsSide.idleUntil, until some other dialog is the newest; assertTrue fails if the limit
        // runs out first.
        assertTrue(JsSide.idleUntil(() -> ShadowDialog.getLatestDialog() != splash, 5000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotSame(splash, dialog);
        assertTrue(dialog.isShowing());
        assertEquals("提示", ((TextView) dialog.findViewById(R.id.alert_dialog_title)).getText().toString());
        assertEquals("确认充值?", ((TextView) dialog.findViewById(R.id.alert_dialog_content)).getText().toString());

        List<Button> buttons = new ArrayList<>();
        // Buttons are gathered from the whole decor view depth-first, in child order, so index 1
        // is the second button met and must carry 确定, the label at index 1 of the array passed to
        // alert.
        collect(dialog.getWindow().getDecorView(), buttons);
        assertEquals(2, buttons.size());
        Button ok = buttons.get(1);
        assertEquals("确定", ok.getText().toString());

        ok.performClick();
        // The value from cb.await() must be 1, the position of 确定 among the labels, not its text.
        assertEquals(1, cb.await());
        // With a condition that never holds, this just lets the limit of 100 pass, so a second,
        // late callback would show up in cb.calls before the count is checked.
        JsSide.idleUntil(() -> false, 100);
        assertEquals(1, cb.calls.size());
        assertFalse(dialog.isShowing());
    }

    /**
     * A Button is collected and not searched further, since Button is not a ViewGroup; any other
     * view that is not a ViewGroup is skipped.
     */
    private static void collect(View view, List<Button> buttons) {
        if (view instanceof Button) {
            buttons.add((Button) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), buttons);
            }
        }
    }
}
