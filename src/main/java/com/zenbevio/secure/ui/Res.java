/*
 * Collects the constants the code-built pay screens use: numeric view ids for the SMS block and
 * the UI texts. Strings containing %s or %d are patterns for String.format; AuthCodeEditView fills
 * sms_code_hint this way. Utils.getResString looks fields up by name through reflection, so
 * renaming a field changes what that lookup finds.
 */
package com.zenbevio.secure.ui;

/**
 * View ids and plain format strings of the pay screens (they are built in code).
 */
public final class Res {

    /**
     * SmsCodeLayout sets these ids with setId so that callers can find its parts with
     * findViewById; they have to stay distinct from one another.
     */
    public static final class Ids {
        public static final int auth_code_edit = 310001;
        public static final int send_sms_button = 310002;
        public static final int sms_send_info = 310003;
    }

    public static final class Strings {
        public static final String ll_title = "Card pay";
        public static final String pay_sms_title = "SMS code";
        public static final String pay_title = "Pay by card";
        public static final String pay = "Pay";
        public static final String cancel = "Cancel";
        public static final String confirm = "OK";
        public static final String manage_cards = "Manage cards";
        public static final String pay_loading = "Paying...";
        public static final String network_error = "The pay server cannot be reached";
        public static final String send_sms = "Send code";
        /**
         * Takes one integer argument for %d.
         */
        public static final String resend_countdown = "Resend (%d s)";
        public static final String sms_code_empty = "Enter the SMS code";
        /**
         * Takes two arguments in order: the card number text, then the SMS info. AuthCodeEditView
         * passes "" when the info is null.
         */
        public static final String sms_code_hint = "Code for %s %s";
        public static final String sms_send_info = "The code goes to %s";
        public static final String sms_sent_info = "The code was sent to %s";
        public static final String modify_phone_title = "Phone number";
        public static final String modify_phone_button_left = "Change phone";
        public static final String modify_phone_button_right = "Cancel";
        public static final String new_phone = "New phone number";
        public static final String set_sign_code_message = "Set a sign code to pay faster";
        public static final String set_sign_code_button = "Set sign code";
        public static final String complete_info_title = "More pay info needed";
        public static final String id_no = "ID number";
        public static final String sign_code = "Sign code";
        public static final String pay_intro_link = "About card pay";
        public static final String pay_intro = "Card pay: choose a card, confirm with the code sent by SMS to the card's phone.";
    }
}
