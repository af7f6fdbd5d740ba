// Stand-in for Tencent's YSDK sign-in and billing SDK (no registry serves it).
package com.tencent.ysdk.framework.common;

public enum ePlatform {
    None, WX, QQ, Guest;

    public int val() {
        return ordinal();
    }
}
