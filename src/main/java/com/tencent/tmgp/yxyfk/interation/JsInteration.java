/*
 * Bridges JavaScript calls from a WebView to MainActivity. It reports a sign-in to Umeng
 * analytics, opens the bind login dialog, starts the activity's countdown after a phone code
 * reply, and starts payment for an order number. Every method returns an empty string, and results
 * reach the user through the activity, toasts and dialogs.
 */
package com.tencent.tmgp.yxyfk.interation;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.tencent.tmgp.yxyfk.constants.FGLoginType;
import com.tencent.tmgp.yxyfk.impl.CloseDialogListener;
import com.tencent.tmgp.yxyfk.ui.activity.MainActivity;
import com.tencent.tmgp.yxyfk.utils.LibDialogUtils;
import com.tencent.tmgp.yxyfk.utils.LibSysUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class JsInteration {

    private MainActivity context;

    private boolean isStop = true;
    private boolean isDialogShow = false;

    /**
     * The cast means any Context that is not a MainActivity throws ClassCastException here.
     */
    public JsInteration(Context context) {
        this.context = (MainActivity)context;
    }

    /**
     * 上报用户登录信息
     */
    @JavascriptInterface
    public String fg(String userInfo){
        Log.d("FIVEGAME",userInfo);
        MobclickAgent.onProfileSignIn("FG",userInfo);
        return "";
    }

    /**
     * 显示绑定账号注册窗口
     */
    @JavascriptInterface
    public String showLogin(final String params){
        // While the activity reports a dialog showing, the call is only logged, so repeated taps
        // don't stack login dialogs.
        if (!context.isShowing()){
            context.createLDialog(params,FGLoginType.LOGINBIND);
        }else{

            Log.i("GAME_SDK","请勿频繁点击支付");
        }

        return "";
    }

    @JavascriptInterface
    public String loginCode(String params){
        Log.i("JsCase 手机验证码",params);
        JSONObject paramsObj;
        try {
            paramsObj = new JSONObject(params);
            // Only errno 1001 means the code was sent; any other value toasts the server message
            // and returns before the countdown starts.
            if (paramsObj.getInt("errno") != 1001){
                Toast.makeText(context,paramsObj.getString("message"), Toast.LENGTH_LONG).show();
                Log.i("JsCase",paramsObj.getString("message"));
                return "";
            }

            context.startCountDownTimer();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 第三方订单支付
     */
    @JavascriptInterface
    public String pay(String params){
        Log.i("GAME_SDK","pay params : "+params);
        final LibDialogUtils dialogUtils = new LibDialogUtils(context);
        if (!LibSysUtils.isEmpty(params)) {
            try {
                // Without a YSDK login, a 1500 ms notice shows first, and its close callback sets
                // logbind to 1 and opens the switch-account dialog.
                if (context.isYSDKLogin()){
                    JSONObject params_obj = new JSONObject(params);
                    //显示加载界面
                    dialogUtils.showRunMThreadLoadingMessageDialog(context,"拉取支付界面中...");

                    // The loading message is already showing when order_no is passed to getOrder.
                    context.getOrder(params_obj.getString("order_no"));

                } else {
                    dialogUtils.showRunMThreadDialog(context, "请先登陆", 1500, new CloseDialogListener() {
                        @Override
                        public void onClose() {
                            context.setLogbind(FGLoginType.SWITCH_ACCOUNT.ordinal());
                            context.createLDialog(null,FGLoginType.SWITCH_ACCOUNT);
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else{
            Log.i("GAME_SDK","未传递订单参数");
        }


        return "";
    }

}
