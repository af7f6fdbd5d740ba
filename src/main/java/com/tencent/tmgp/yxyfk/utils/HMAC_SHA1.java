/*
 * Computes HMAC-SHA1 over the UTF-8 bytes of data with the UTF-8 key and returns the Base64 result
 * without line breaks; any failure is rethrown as IllegalStateException.
 */
package com.tencent.tmgp.yxyfk.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HMAC_SHA1 {

    /**
     * Midas 签名：HMAC-SHA1 后 Base64
     */
    public static String genHMAC(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
