/*
 * Read-only view of the payment credentials that YSDKCallback saves as JSON under YYB_USER_INFO;
 * its field names match those JSON keys. Only org_loc has a setter, so the other fields can only
 * be filled by code that sets fields directly, such as Gson.
 */
package com.tencent.tmgp.yxyfk.bean;

/**
 * YSDK 登陆信息，支付时使用
 */
public class YYBUserLoginRet {
    private String open_id;
    private String openkey;
    private String pay_token;
    private String appid;
    private String pf;
    private String pfkey;
    private String zoneid;
    private String session_id;
    private String session_type;
    private String org_loc;

    public String getOpen_id() {
        return open_id;
    }

    public String getOpenkey() {
        return openkey;
    }

    public String getPay_token() {
        return pay_token;
    }

    public String getAppid() {
        return appid;
    }

    public String getPf() {
        return pf;
    }

    public String getPfkey() {
        return pfkey;
    }

    public String getZoneid() {
        return zoneid;
    }

    public String getSession_id() {
        return session_id;
    }

    public String getSession_type() {
        return session_type;
    }

    public String getOrg_loc() {
        return org_loc;
    }

    /**
     * The one value a caller can change after the object is filled.
     */
    public void setOrg_loc(String org_loc) {
        this.org_loc = org_loc;
    }
}
