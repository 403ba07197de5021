/*
 * Click handler that closes a dialog; the onClick parameter shadows the stored field, so the
 * DialogInterface that was clicked is the one dismissed.
 */
package com.zenbevio.secure.widget.dialog;

import android.content.DialogInterface;

/**
 * 补充协议选择dialog消失事件
 */
class AgreementDismissListener implements DialogInterface.OnClickListener {
    final AgreementSelectDialog dialog;

    AgreementDismissListener(AgreementSelectDialog agreementSelectDialog) {
        dialog = agreementSelectDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
