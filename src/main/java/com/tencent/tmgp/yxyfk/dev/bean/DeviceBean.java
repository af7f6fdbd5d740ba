package com.tencent.tmgp.yxyfk.dev.bean;

public class DeviceBean {
    private String phoneno;
    private String appName;
    private String android_version;
    private String simserialNumber;
    private String deviceId;
    private String metrics;
    private String phonebrand;
    private String phonemodel;
}
