// Stand-in for Tencent's YSDK sign-in and billing SDK (no registry serves it).
package com.tencent.ysdk.module.pay;

public class PayItem {
    public String id;
    public String name;
    public String desc;
    public int price;
    public int num;
}
