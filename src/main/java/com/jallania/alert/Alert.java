/*
 * Builds the dialog's views once in the constructor; the setters fill them and return this, so
 * calls chain and end with show. setButtons rebuilds the whole row each time, and each button
 * closes the dialog and then reports its index to the listener. Styles are kept apart from the
 * buttons and applied again whenever either changes, so setButtons and setButtonStyles may come in
 * either order.
 */
package com.jallania.alert;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * AlertDialog over an android.app.Dialog it holds: the title, the text and a container for a
 * custom view come from R.layout.alert_dialog_content, and the buttons, one
 * R.layout.alert_dialog_button each, sit in a horizontal row under them.
 */
public class Alert implements AlertDialog {

    /**
     * 按键监听, index 为按下按钮的序号
     */
    public interface AlertListener {
        void onClick(int index);
    }

    private final Context context;
    private final Dialog dialog;
    private final TextView titleView;
    private final TextView textView;
    private final ViewGroup container;
    private final LinearLayout buttonBar;
    private View contentView;
    /**
     * Empty until setButtonStyles, so applyStyles does nothing by default.
     */
    private int[] styles = new int[0];
    private AlertListener listener;

    public Alert(Context context) {
        this.context = context;
        dialog = new Dialog(context, R.style.jallania_alert_dialog);
        // The button row is added after the layout's own views, so it sits under them.
        ViewGroup root = (ViewGroup) LayoutInflater.from(context)
                .inflate(R.layout.alert_dialog_content, null);
        titleView = root.findViewById(R.id.alert_dialog_title);
        textView = root.findViewById(R.id.alert_dialog_content);
        container = root.findViewById(R.id.alert_dialog_container);
        buttonBar = new LinearLayout(context);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(buttonBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(root);
    }

    @Override
    public AlertDialog setContentView(View contentView) {
        this.contentView = contentView;
        // Only one custom view is held: any earlier one is removed first.
        container.removeAllViews();
        container.addView(contentView);
        return this;
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    @Override
    public AlertDialog setContent(String content) {
        textView.setText(content);
        return this;
    }

    @Override
    public AlertDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    @Override
    public AlertDialog setButtons(String... texts) {
        buttonBar.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < texts.length; i++) {
            // A final copy of i for the click listener; the first button reports 0.
            final int index = i;
            // With buttonBar as parent but not attached, the button gets layout params for the
            // row; addView below attaches it.
            TextView button = (TextView) inflater.inflate(R.layout.alert_dialog_button, buttonBar, false);
            button.setText(texts[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before the listener runs; with no listener a button just
                    // closes it.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClick(index);
                    }
                }
            });
            buttonBar.addView(button);
        }
        applyStyles();
        return this;
    }

    @Override
    public AlertDialog setButtonStyles(int... styles) {
        this.styles = styles;
        applyStyles();
        return this;
    }

    private void applyStyles() {
        // Styles apply by index to as many buttons as both counts allow: 3 styles over 2 buttons
        // style both buttons and skip the third style.
        for (int i = 0; i < styles.length && i < buttonBar.getChildCount(); i++) {
            ((TextView) buttonBar.getChildAt(i)).setTextAppearance(context, styles[i]);
        }
    }

    @Override
    public AlertDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    @Override
    public AlertDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    @Override
    public AlertDialog setAlertListener(AlertListener listener) {
        // Read at click time, so a listener set after setButtons still gets the clicks.
        this.listener = listener;
        return this;
    }

    @Override
    public AlertDialog show() {
        dialog.show();
        return this;
    }
}
