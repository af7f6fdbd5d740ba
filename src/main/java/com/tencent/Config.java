/*
 * Constants for the Midas payment server address and app key.
 */
package com.tencent;

public class Config {
    // Midas 支付服务器
    public static final String YYB_URL = "https://ysdktest.qq.com";
    public static final String MIDAS_APPKEY = "YOUR_MIDAS_APPKEY";
}
