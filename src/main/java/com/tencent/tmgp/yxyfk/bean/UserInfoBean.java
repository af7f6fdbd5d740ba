/*
 * Holds a platform user's name, API token, bind flag and role type. QuickLoginUtils saves it as
 * Gson JSON and treats a non-empty api_token as logged in. Gson reads fields directly, so logbind
 * is saved even without a getter.
 */
package com.tencent.tmgp.yxyfk.bean;

/**
 * 平台用户信息
 */
public class UserInfoBean {
    private String username;
    private String api_token;
    private int logbind;
    private int roletype;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getApi_token() {
        return api_token;
    }

    public void setApi_token(String api_token) {
        this.api_token = api_token;
    }

    public void setLogbind(int logbind) {
        this.logbind = logbind;
    }

    public int getRoletype() {
        return roletype;
    }

    public void setRoletype(int roletype) {
        this.roletype = roletype;
    }
}
