/*
 * Computes an HMAC-SHA1 tag over a string, with both key and message encoded as UTF-8.
 */
package com.quatadex.android.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSHA1 {
    private static final String MAC_NAME = "HmacSHA1";  
    private static final String ENCODING = "UTF-8";
    
    public  static byte[] HmacSHA1Encrypt(String encryptMe, String encryptKey)  
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {  
        byte[] data = encryptKey.getBytes(ENCODING);  
        SecretKeySpec secretKeySpec = new SecretKeySpec(data, MAC_NAME);  
        Mac mac = Mac.getInstance(MAC_NAME);
        mac.init(secretKeySpec);
        // Returns the raw 20-byte tag, not hex or Base64 text; a new Mac is built on each call, so
        // calls share no state.
        return mac.doFinal(encryptMe.getBytes(ENCODING));  
    } 
}
