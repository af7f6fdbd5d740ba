/*
 * Option kinds, from none through phone, QQ and WX login to payment.
 */
package com.tencent.tmgp.yxyfk.constants;

public enum FGOptionType {

    NONE, PHONE_LOGIN, QQ_LOGIN, WX_LOGIN, QQ_PAY, WX_PAY, PAY
}
