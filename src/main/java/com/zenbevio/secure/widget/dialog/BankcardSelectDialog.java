/*
 * Wraps an AlertDialog that lists the pay info's cards as masked numbers, in list order. The
 * clicked index maps back into that same list, so the listener gets the card at the chosen
 * position. The card list must be non-null when the dialog is built.
 */
package com.zenbevio.secure.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.zenbevio.secure.model.BankCard;
import com.zenbevio.secure.model.PayInfo;
import com.zenbevio.secure.util.Utils;

import java.util.List;

/**
 * The list of the pay info's cards; picking one hands it to the listener.
 */
class BankcardSelectDialog {
    private final AlertDialog mDialog;

    interface SelectListener {
        void onSelect(BankCard card);
    }

    BankcardSelectDialog(Context context, PayInfo payInfo, final SelectListener listener) {
        final List<BankCard> cards = payInfo.getBasicInfo().bankCards;
        String[] items = new String[cards.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = Utils.formatCardNo(cards.get(i).cardNo);
        }
        mDialog = new AlertDialog.Builder(context)
                .setItems(items, (dialog, which) -> listener.onSelect(cards.get(which))).create();
    }

    void show() {
        mDialog.show();
    }

    void dismiss() {
        mDialog.dismiss();
    }
}
