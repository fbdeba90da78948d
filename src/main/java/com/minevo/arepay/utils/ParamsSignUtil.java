package com.minevo.arepay.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request signature: the parameters sorted by key in ASCII order, joined as
 * "k1=v1&k2=v2...", then MD5 as 32 hex digits.
 */
public class ParamsSignUtil {

    /**
     * @param upperCase hex digits in upper case ("A".."F") rather than lower case
     */
    public static String toAscIIMd5String(Map<String, String> params, boolean upperCase) {
        StringBuilder sb = new StringBuilder();
        // TreeMap sorts keys by String order, which is ASCII order for ASCII keys: {b=2, a=1}
        // signs "a=1&b=2". A null value is written as "null", and a null key throws.
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // & 0xff makes the byte unsigned, so -1 prints "ff" rather than "ffffffff".
                hex.append(String.format(upperCase ? "%02X" : "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
