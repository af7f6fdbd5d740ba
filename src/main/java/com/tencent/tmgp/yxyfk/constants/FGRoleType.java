/*
 * Role kinds: customer, QQ, WX and phone.
 */
package com.tencent.tmgp.yxyfk.constants;

public enum  FGRoleType {

    CUSTOMER, QQ, WX, PHONE
}
