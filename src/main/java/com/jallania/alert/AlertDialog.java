/*
 * Declares a dialog contract on top of Popup whose setters return the AlertDialog itself. Title,
 * content, content view, buttons, button styles, cancel rules and listener can therefore be set in
 * one chained expression, and getContentView reads the view back.
 */
package com.jallania.alert;

import android.view.View;

import com.jallania.popup.Popup;

/**
 * Extends Popup, so every Popup member is part of this contract too. The setters return
 * AlertDialog rather than Popup so a chain keeps these methods in reach.
 */
public interface AlertDialog extends Popup {

    /**
     * 设置内容视图
     */
    AlertDialog setContentView(View contentView);

    /**
     * 获取内容视图
     */
    View getContentView();

    /**
     * 描述文字
     */
    AlertDialog setContent(String content);

    /**
     * 设置标题
     */
    AlertDialog setTitle(String title);

    /**
     * 给对话框设置按钮
     * @see AlertDialog#setButtonStyles(int...)
     */
    AlertDialog setButtons(String... texts);

    /**
     * 设置按钮的样式
     * @see R.style.jallania_button_danger
     */
    AlertDialog setButtonStyles(int... styles);

    /**
     * 设置对话框弹出时是否可以点击其他区域取消
     */
    AlertDialog setCanceledOnTouchOutside(boolean cancel);

    /**
     * 设置对话框弹出时是否可以用返回键消失
     */
    AlertDialog setCancelable(boolean cancelable);

    /**
     * 对话框按键事件监听
     */
    AlertDialog setAlertListener(Alert.AlertListener listener);
}
