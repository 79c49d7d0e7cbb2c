/*
 * Receives a channel's payment result, in whatever shape that adapter builds.
 */
package com.jallania.pay;

public interface JZPayListener {
    void onPayResult(Object result);
}
