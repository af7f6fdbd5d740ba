// Stand-in for Tencent's YSDK sign-in and billing SDK (no registry serves it).
package com.tencent.ysdk.module.user;

public class WakeupRet {
    /** The launching app's account differs from the local one: the user must choose. */
    public static final int NEED_USER_SELECT_ACCOUNT = 3303;

    public int flag;
    public int platform;
    public String open_id;
}
