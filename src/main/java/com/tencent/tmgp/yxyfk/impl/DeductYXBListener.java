/*
 * Callback that receives a deduction result as a string.
 */
package com.tencent.tmgp.yxyfk.impl;

public interface DeductYXBListener {
    void onDeduct(String deductRes);
}
