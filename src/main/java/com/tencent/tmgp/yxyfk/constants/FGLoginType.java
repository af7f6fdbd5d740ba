/*
 * Login flow kinds; SWITCH_ACCOUNT's ordinal, 1, is used as the logbind value.
 */
package com.tencent.tmgp.yxyfk.constants;

public enum  FGLoginType {
    LOGIN,
    SWITCH_ACCOUNT,
    LOGINBIND
}
