/*
 * Contract that each payment channel implements: start a payment and report whether its app is
 * installed.
 */
package com.jallania.pay;

import android.app.Activity;
import android.content.Context;

public interface JZPayAdapter {

    void call(Activity activity, Object info, JZPayListener listener);

    boolean isInstalled(Context context);
}
