package com.zenbevio.secure.widget.dialog;

/**
 * 补充协议选择dialog: so far only its type is used (AgreementDismissListener).
 */
class AgreementSelectDialog {
}
