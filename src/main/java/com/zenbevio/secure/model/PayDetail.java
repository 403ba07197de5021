/*
 * Plain holder of two strings; IdCheck checks typeFlag's last character.
 */
package com.zenbevio.secure.model;

public class PayDetail {
    public String typeFlag;
    public String smsInfo;
}
