/*
 * Login channels whose ordinal is sent as the type field of the open-service check, so their order
 * is part of the wire format: GUEST is 0, each TESTn sits at ordinal n, and YYB is 36.
 */
package com.tencent.tmgp.yxyfk.constants;

public enum eLogin {

    GUEST,                  //游客
    QQ,                     //QQ
    WX,                     //微信
    PHONE,                  //手机
    FIVEGAME,            //游戏平台登录
    SAMSUNG,               //三星
    ANZHI,               //安智
    HAOYOU,                 //9377游戏
    WXSMALLPROJECT,            //微信小游戏
    OPPO,
    VIVO,
    MI,
    HUAWEI,
    MEIZU,
    ALIJIUYOU,
    BAIDU,
    QIHOO,
    TT,
    MM,
    LHH,                    //4399 联合登陆
    TEST20,
    TEST21,
    TEST22,
    TEST23,
    TEST24,
    TEST25,
    TEST26,
    TEST27,
    TEST28,
    TEST29,
    TEST30,
    TEST31,
    TEST32,
    TEST33,
    TEST34,
    TEST35,
    YYB
}
