/*
 * Dialog contract whose setters and show each return a Popup, so calls can be chained.
 */
package com.jallania.popup;

public interface Popup {
    Popup show();
    Popup setCancelable(boolean cancelable);
    Popup setCanceledOnTouchOutside(boolean cancel);
}
