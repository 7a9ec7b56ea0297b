/*
 * Turns a string's UTF-8 bytes into a lowercase hex digest, with shortcuts for MD5 and SHA1.
 */
package com.talrevik.common.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Hash {
    /**
     * Returns null when the digest name is unknown.
     */
    public static String getHash(String input, String digest) {
        try {
            MessageDigest md = MessageDigest.getInstance(digest);
            md.reset();
            md.update(input.getBytes("UTF-8"));
            byte[] bytes = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // ORing with 256 forces three hex digits, so substring(1,3) keeps the leading
                // zero. Byte 0x0A becomes 0x10A, which is "10a", which gives "0a".
                sb.append(Integer.toHexString((b & 255) | 256).substring(1, 3));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String md5(String input) {
        return getHash(input, "MD5");
    }

    public static String sha1(String input) {
        return getHash(input, "SHA1");
    }
}
