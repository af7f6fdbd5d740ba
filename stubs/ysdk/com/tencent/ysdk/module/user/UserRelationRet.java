// Stand-in for Tencent's YSDK sign-in and billing SDK (no registry serves it).
package com.tencent.ysdk.module.user;

import java.util.ArrayList;
import java.util.List;

public class UserRelationRet {
    public int ret;
    public int platform;
    public List<PersonInfo> persons = new ArrayList<>();
}
