package com.jallania.alert;

public final class R {

    public static final class color {
        public static final int alert_dialog_bg = 2131558406;
        public static final int alert_dialog_line = 2131558407;
    }

    public static final class drawable {
        public static final int alert_dialog_bg = 2130837566;
        public static final int alert_dialog_btn_bottom = 2130837567;
        public static final int alert_dialog_btn_left = 2130837568;
        public static final int alert_dialog_btn_right = 2130837569;
        public static final int alert_dialog_wait_bg = 2130837570;
        public static final int dialog_bg = 2130837660;
        public static final int dialog_btn_bottom = 2130837661;
        public static final int dialog_btn_left = 2130837662;
        public static final int dialog_btn_left_normal = 2130837663;
        public static final int dialog_btn_right = 2130837664;
    }

    public static final class id {
        public static final int alert_dialog_container = 2131624034;
        public static final int alert_dialog_content = 2131624036;
        public static final int alert_dialog_title = 2131624035;
        public static final int cancel = 2131624033;
        public static final int ok = 2131624032;
    }

    public static final class layout {
        public static final int alert_dialog_button = 2130968600;
        public static final int alert_dialog_buttons_ok_cancel = 2130968601;
        public static final int alert_dialog_content = 2130968602;
        public static final int alert_dialog_wait = 2130968603;
        public static final int alert_msg_text_view = 2130968604;
    }

    public static final class string {
        public static final int cancel = 2131230781;
        public static final int ok = 2131230810;
    }

    public static final class style {
        public static final int jallania_alert_button = 2131362117;
        public static final int jallania_alert_dialog = 2131362118;
        public static final int jallania_alert_wait = 2131362119;
        public static final int jallania_button_danger = 2131362120;
    }
}
