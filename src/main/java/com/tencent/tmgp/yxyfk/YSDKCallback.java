/*
 * Receives YSDK login, wakeup, relationship and payment callbacks and hands each result to
 * MainActivity. A successful login first saves the payment credentials as JSON under YYB_USER_INFO
 * in the activity's preferences. The JSON keys match the fields of YYBUserLoginRet. Only after
 * that save does it call letUserLogin.
 */
package com.tencent.tmgp.yxyfk;

import android.util.Log;

import com.tencent.tmgp.yxyfk.ui.activity.MainActivity;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * YSDK 登陆、异账号、关系链及支付回调
 */
public class YSDKCallback implements UserListener, BuglyListener, PayListener {
    private final MainActivity activity;

    public YSDKCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoginNotify(UserLoginRet ret) {
        Log.i(MainActivity.TAG, "onLoginNotify ret:" + ret.ret + " flag:" + ret.flag);
        // Any non-zero ret is a failure: the user is told, logged out, and nothing is stored.
        if (ret.ret != 0) {
            activity.showToastTips("登陆失败，请重新登陆");
            activity.letUserLogout();
            return;
        }
        // The platform picks the session pair: WeChat gets hy_gameid/wc_actoken, every other
        // platform gets openid/kp_actoken.
        boolean wx = ret.platform == ePlatform.WX.val();
        try {
            JSONObject obj = new JSONObject();
            obj.put("open_id", ret.open_id);
            obj.put("openkey", ret.access_token);
            obj.put("pay_token", ret.pay_token);
            obj.put("appid", "YOUR_MIDAS_APPID");
            obj.put("pf", ret.pf);
            obj.put("pfkey", ret.pf_key);
            obj.put("zoneid", "1");
            obj.put("session_id", wx ? "hy_gameid" : "openid");
            obj.put("session_type", wx ? "wc_actoken" : "kp_actoken");
            obj.put("org_loc", "");
            activity.preference.putInfo("YYB_USER_INFO", obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        activity.letUserLogin();
    }

    @Override
    public void onWakeupNotify(WakeupRet ret) {
        Log.i(MainActivity.TAG, "onWakeupNotify flag:" + ret.flag);
        // Only the account-selection flag acts; other flags are just logged.
        if (ret.flag == WakeupRet.NEED_USER_SELECT_ACCOUNT) {
            activity.showDiffLogin();
        }
    }

    @Override
    public void onRelationNotify(UserRelationRet ret) {
        // Only the first person is passed on; an empty list or an error code is only logged.
        if (ret.ret == 0 && !ret.persons.isEmpty()) {
            activity.receiverResult(ret.platform, ret.persons.get(0));
        } else {
            Log.i(MainActivity.TAG, "onRelationNotify 获取个人信息失败 ret:" + ret.ret);
        }
    }

    @Override
    public void onPayNotify(PayRet ret) {
        Log.i(MainActivity.TAG, "onPayNotify " + ret);
        activity.afterMDSPay(ret);
    }
}
