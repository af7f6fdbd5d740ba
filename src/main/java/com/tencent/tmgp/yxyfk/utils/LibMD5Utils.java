/*
 * Hashes strings to lowercase hex MD5 and builds key-sorted sign strings from JSON objects.
 */
package com.tencent.tmgp.yxyfk.utils;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class LibMD5Utils {

    public static String getMD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking drops the sign, so each byte becomes two hex digits and the hash is 32
                // characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 按key升序拼接成 key=value&key=value 的签名串
     */
    public static String buildSignStr(JSONObject obj) {
        List<String> keys = new ArrayList<>();
        Iterator<String> it = obj.keys();
        while (it.hasNext()) {
            keys.add(it.next());
        }
        // Natural String order, so uppercase keys sort before lowercase.
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            // Values go in as their string form without encoding: {"b":2,"a":"x"} gives a=x&b=2.
            sb.append(key).append("=").append(obj.opt(key));
        }
        return sb.toString();
    }
}
