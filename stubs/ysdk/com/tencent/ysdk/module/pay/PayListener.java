// Stand-in for Tencent's YSDK sign-in and billing SDK (no registry serves it).
package com.tencent.ysdk.module.pay;

public interface PayListener {
    void onPayNotify(PayRet ret);
}
