// Stand-in for Tencent's YSDK sign-in and billing SDK (no registry serves it).
package com.tencent.ysdk.module.user;

public class UserLoginRet {
    public int ret;
    public int flag;
    public int platform;
    public String open_id;
    public String nick_name;
    public String access_token;
    public String pay_token;
    public String pf;
    public String pf_key;
}
