/*
 * Callback that receives a recharge query result as a string.
 */
package com.tencent.tmgp.yxyfk.impl;

public interface QueryRechargeListener {

    void onQuery(String queryRes);
}
