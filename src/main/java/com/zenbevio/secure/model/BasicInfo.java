package com.zenbevio.secure.model;

import java.util.List;

public class BasicInfo {
    public String typePasswd;
    /** Number of cells of the SMS code; empty for 6. */
    public String cellMode;
    public List<BankCard> bankCards;
}
