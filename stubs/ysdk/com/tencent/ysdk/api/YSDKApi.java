// Stand-in for Tencent's YSDK sign-in and billing SDK (no registry serves it).
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

/** Stands in for the user and the QQ/WeChat apps; all state is static. */
public class YSDKApi {
    private static final int LOGIN_EXPIRED = 3100;
    private static final int PAY_LEFT = 4001;

    private static UserListener userListener;
    private static UserLoginRet user;
    private static UserLoginRet pending;
    private static boolean paid;

    public static void onCreate(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onRestart(Activity activity) {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    public static void setBuglyListener(BuglyListener listener) {
    }

    /** Test hook: whether billing answers paid (default false = unpaid). */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /**
     * Signs in at once with a made-up account and posts onLoginNotify to the main thread. The real
     * YSDK instead hands off to the QQ or WeChat app for the user to authorize.
     */
    public static synchronized void login(ePlatform p) {
        signIn(account(p, "openid-" + p.name()));
    }

    public static synchronized void logout() {
        user = null;
    }

    public static synchronized int getLoginRecord(UserLoginRet ret) {
        UserLoginRet src = user;
        if (src == null) {
            src = new UserLoginRet();
            src.ret = 1;
            src.flag = LOGIN_EXPIRED;
            src.platform = ePlatform.None.val();
        }
        ret.ret = src.ret;
        ret.flag = src.flag;
        ret.platform = src.platform;
        ret.open_id = src.open_id;
        ret.nick_name = src.nick_name;
        ret.access_token = src.access_token;
        ret.pay_token = src.pay_token;
        ret.pf = src.pf;
        ret.pf_key = src.pf_key;
        return ret.platform;
    }

    public static synchronized void queryUserInfo(ePlatform p) {
        final UserRelationRet ret = new UserRelationRet();
        ret.ret = 1;
        ret.platform = p.val();
        if (user != null && user.platform == p.val()) {
            PersonInfo pi = new PersonInfo();
            pi.openId = user.open_id;
            pi.nickName = user.nick_name;
            pi.pictureLarge = "https://avatar.example/" + user.open_id + ".png";
            ret.ret = 0;
            ret.persons.add(pi);
        }
        post(() -> {
            if (userListener != null) {
                userListener.onRelationNotify(ret);
            }
        });
    }

    /** A QQ/WeChat app launching the game: extras "platform" (int) and "openid" (String). */
    public static synchronized void handleIntent(Intent intent) {
        if (intent == null || !intent.hasExtra("platform") || intent.getStringExtra("openid") == null) {
            return;
        }
        ePlatform p = ePlatform.values()[intent.getIntExtra("platform", 0)];
        String openId = intent.getStringExtra("openid");
        if (user == null) {
            signIn(account(p, openId));
        } else if (!openId.equals(user.open_id)) {
            pending = account(p, openId);
            final WakeupRet ret = new WakeupRet();
            ret.flag = WakeupRet.NEED_USER_SELECT_ACCOUNT;
            ret.platform = p.val();
            ret.open_id = openId;
            post(() -> {
                if (userListener != null) {
                    userListener.onWakeupNotify(ret);
                }
            });
        }
    }

    public static synchronized boolean switchUser(boolean useLaunchUser) {
        if (pending == null) {
            return false;
        }
        if (useLaunchUser) {
            signIn(pending);
        }
        pending = null;
        return true;
    }

    public static void recharge(String zoneId, String saveValue, boolean isCanChange,
            byte[] appResData, String ysdkExt, PayListener listener) {
        pay(listener);
    }

    public static void buyGoods(boolean isCanChange, String zoneId, PayItem item, String midasAppKey,
            byte[] appResData, String midasExt, String ysdkExt, PayListener listener) {
        pay(listener);
    }

    /**
     * Answers only from the paid flag and the signed-in user, with no billing screen, unlike the
     * real YSDK, which opens Midas payment for the user.
     */
    private static synchronized void pay(final PayListener listener) {
        final PayRet ret = new PayRet();
        if (user != null && paid) {
            ret.ret = 0;
            ret.payState = 0;
        } else {
            ret.ret = 1;
            ret.payState = -1;
            ret.flag = user == null ? LOGIN_EXPIRED : PAY_LEFT;
        }
        post(() -> listener.onPayNotify(ret));
    }

    private static UserLoginRet account(ePlatform p, String openId) {
        UserLoginRet a = new UserLoginRet();
        a.platform = p.val();
        a.open_id = openId;
        a.nick_name = "nick-" + p.name();
        a.access_token = "access-" + openId;
        a.pay_token = "pay-" + openId;
        a.pf = "pf-" + p.name();
        a.pf_key = "pfkey-" + openId;
        return a;
    }

    private static void signIn(UserLoginRet account) {
        user = account;
        final UserLoginRet ret = new UserLoginRet();
        getLoginRecord(ret);
        post(() -> {
            if (userListener != null) {
                userListener.onLoginNotify(ret);
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
