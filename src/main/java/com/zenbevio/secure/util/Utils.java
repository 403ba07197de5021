/*
 * Static helpers shared by the pay screens: show, hide and dismiss for BaseDialog that do nothing
 * on null, toasts, reflection lookup in Res.Strings, icon choice, default card choice and card
 * number masking.
 */
package com.zenbevio.secure.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.zenbevio.secure.model.BankCard;
import com.zenbevio.secure.model.PayInfo;
import com.zenbevio.secure.ui.Res;
import com.zenbevio.secure.widget.dialog.BaseDialog;

import java.util.List;

public final class Utils {

    public static void showDialog(BaseDialog dialog) {
        if (dialog != null) {
            dialog.show();
        }
    }

    public static void hideDialog(BaseDialog dialog) {
        if (dialog != null) {
            dialog.hide();
        }
    }

    public static void dismissDialog(BaseDialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    /**
     * The string of that name in Res.Strings, or the name itself.
     */
    public static String getResString(Context context, String name) {
        try {
            // Reads a public static field. A missing name, or a field that is not a String, ends
            // in the catch and returns the name unchanged.
            return (String) Res.Strings.class.getField(name).get(null);
        } catch (Exception e) {
            return name;
        }
    }

    /**
     * Title icons: 300104 confirms, 300118 closes.
     */
    public static Drawable getResDrawable(Context context, int id) {
        // 300104 selects the send icon; every other id, 300118 included, gets the close icon.
        return context.getDrawable(id == 300104 ? android.R.drawable.ic_menu_send
                : android.R.drawable.ic_menu_close_clear_cancel);
    }

    /**
     * The given card, or the first card of the pay info when none is given.
     */
    public static BankCard resolveBankCard(BankCard bankCard, PayInfo payInfo) {
        // A given card always wins. With no card given, a null or empty card list leads to
        // returning null.
        if (bankCard == null && payInfo != null) {
            List<BankCard> cards = payInfo.getBasicInfo().bankCards;
            if (cards != null && !cards.isEmpty()) {
                return cards.get(0);
            }
        }
        return bankCard;
    }

    /**
     * Shows the last four digits only.
     */
    public static String formatCardNo(String cardNo) {
        // Null numbers and numbers of four characters or fewer are returned as they are;
        // "123456789" becomes "**** 6789".
        if (cardNo == null || cardNo.length() <= 4) {
            return cardNo;
        }
        return "**** " + cardNo.substring(cardNo.length() - 4);
    }
}
