// Stand-in for Tencent's YSDK sign-in and billing SDK (no registry serves it).
package com.tencent.ysdk.module.user;

public interface UserListener {
    void onLoginNotify(UserLoginRet ret);

    void onWakeupNotify(WakeupRet ret);

    void onRelationNotify(UserRelationRet ret);
}
