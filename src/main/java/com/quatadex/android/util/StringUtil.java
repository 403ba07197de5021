/*
 * Small string helpers: random identifiers drawn from a SecureRandom, MD5 hex digests, an
 * emptiness test and joining with a separator.
 */
package com.quatadex.android.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;

public final class StringUtil {

    private static final String ALPHABET = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private static final SecureRandom random = new SecureRandom();

    private StringUtil() {
    }

    /**
     * Letters and digits only: the result becomes file and folder names that are split on "_".
     */
    public static String randomString() {
        // 16 characters, each picked uniformly from the 62 in ALPHABET.
        StringBuilder builder = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            builder.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
        }
        return builder.toString();
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes.
     */
    public static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte into 0..255, so -1 prints as "ff"; the
                // 16 MD5 bytes give 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 and UTF-8 are both required on every standard Java platform, so these branches
            // are not expected to run.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isEmptyString(String text) {
        // A string of only spaces counts as not empty.
        return text == null || text.length() == 0;
    }

    public static String join(String[] parts, String separator) {
        return join(Arrays.asList(parts), separator);
    }

    /**
     * The separator goes only between elements: ["a", "b", "c"] with "_" gives "a_b_c", one
     * element gives it unchanged, and an empty list gives "".
     */
    public static String join(List<String> parts, String separator) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(parts.get(i));
        }
        return builder.toString();
    }
}
