/*
 * Exposes two methods to JavaScript running in a WebView and forwards both to the held
 * MainActivity. switchGame restarts the app on the given game URL. showLogin opens the
 * switch-account login dialog only when its JSON params carry logbind equal to 1. Both methods
 * return an empty string.
 */
package com.tencent.tmgp.yxyfk.interation;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.tencent.tmgp.yxyfk.constants.FGLoginType;
import com.tencent.tmgp.yxyfk.ui.activity.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class FGJsInteration {

    MainActivity activity;

    public FGJsInteration(MainActivity activity) {
        this.activity = activity;
    }


    /**
     * 游戏平台进入游戏
     *
     * @param url 游戏地址
     */
    @JavascriptInterface
    public String switchGame(String url){
        activity.restartApplication(activity,url);
        return "";
    }

    @JavascriptInterface
    public String showLogin(String params){
        try {
            Log.i("GAME_SDK","FGJsInteration showLogin params : "+params);
            JSONObject paramsObj = new JSONObject(params);
            int logbind = 0; //1:显示登陆注册界面
            try {
                // getInt throws when logbind is missing or not a number; the empty catch keeps the
                // default of 0, so no dialog opens.
                logbind = paramsObj.getInt("logbind");
            }catch (Exception e){

            }
            // 判断切换账户
            if (logbind==1){
                activity.setLogbind(logbind);
                activity.createLDialog(null,FGLoginType.SWITCH_ACCOUNT);
            }else {
                Log.i("GAME_SDK","FGJsInteration 切换账户失败");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

}
