/*
 * Holds eight strings describing a phone, its app and its device, all assigned once by the
 * constructor; the class itself offers no getters or setters.
 */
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

    /**
     * Each argument is stored as given, with no null or format checks.
     */
    public DeviceBean(String phoneno, String appName, String android_version, String simserialNumber, String deviceId,
                      String metrics, String phonebrand, String phonemodel) {
        this.phoneno = phoneno;
        this.appName = appName;
        this.android_version = android_version;
        this.simserialNumber = simserialNumber;
        this.deviceId = deviceId;
        this.metrics = metrics;
        this.phonebrand = phonebrand;
        this.phonemodel = phonemodel;
    }
}
