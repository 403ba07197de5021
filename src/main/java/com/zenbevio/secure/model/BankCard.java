package com.zenbevio.secure.model;

import java.io.Serializable;

/**
 * A card of the payer; Serializable so it can go into an Intent.
 */
public class BankCard implements Serializable {
    public String cardId;
    public String cardNo;
    public String bindMobile;

    public BankCard(String cardId, String cardNo, String bindMobile) {
        this.cardId = cardId;
        this.cardNo = cardNo;
        this.bindMobile = bindMobile;
    }
}
