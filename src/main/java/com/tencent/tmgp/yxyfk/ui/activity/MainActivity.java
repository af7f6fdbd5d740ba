/*
 * Runs the game screen. One full-screen web view shows the game page and a second web view in a
 * sliding panel shows the platform page; a bound floating-button service slides that panel in. At
 * startup the activity either shows the login-method dialog or, when a user is already stored,
 * shows a countdown dialog and then sends a signed quick-login request whose token is put into
 * both web views' URLs. Third-party logins start with YSDKApi.login; letUserLogin and
 * receiverResult turn the result into an MD5-signed body for _doPlatformLogin. Payments run
 * createOrder → getOrder → recharge or doPay, and afterMDSPay → doDelivery finishes them. Fields
 * such as roleType, lt, isExecutePay, optionType and closeDialog, and the preference entries
 * "order", "YYB_USER_INFO" and "YYB_USER_BALANCE_INFO", carry state between these steps, so each
 * must be set before the step that reads it.
 */
package com.tencent.tmgp.yxyfk.ui.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.Config;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.smtt.utils.TbsLog;
import com.tencent.tmgp.yxyfk.MediaPlayerUtil;
import com.tencent.tmgp.yxyfk.R;
import com.tencent.tmgp.yxyfk.YSDKCallback;
import com.tencent.tmgp.yxyfk.bean.UserInfoBean;
import com.tencent.tmgp.yxyfk.bean.YYBUserLoginRet;
import com.tencent.tmgp.yxyfk.constants.FGLoginType;
import com.tencent.tmgp.yxyfk.constants.FGOptionType;
import com.tencent.tmgp.yxyfk.constants.FGRoleType;
import com.tencent.tmgp.yxyfk.constants.eLogin;
import com.tencent.tmgp.yxyfk.dev.DeviceManagerUtils;
import com.tencent.tmgp.yxyfk.impl.AuthorizationListener;
import com.tencent.tmgp.yxyfk.impl.CloseDialogListener;
import com.tencent.tmgp.yxyfk.impl.DeductYXBListener;
import com.tencent.tmgp.yxyfk.impl.QueryRechargeListener;
import com.tencent.tmgp.yxyfk.interation.FGJsInteration;
import com.tencent.tmgp.yxyfk.interation.JsInteration;
import com.tencent.tmgp.yxyfk.openservice.OpenServiceApi;
import com.tencent.tmgp.yxyfk.openservice.OpenServiceListener;
import com.tencent.tmgp.yxyfk.service.FloatingService;
import com.tencent.tmgp.yxyfk.ui.dialog.CustomProgressDialog;
import com.tencent.tmgp.yxyfk.ui.dialog.YYBLoginDialog;
import com.tencent.tmgp.yxyfk.ui.x5webview.X5WebView;
import com.tencent.tmgp.yxyfk.utils.AnimationUtils;
import com.tencent.tmgp.yxyfk.utils.HMAC_SHA1;
import com.tencent.tmgp.yxyfk.utils.LibDialogUtils;
import com.tencent.tmgp.yxyfk.utils.LibHttpUtils;
import com.tencent.tmgp.yxyfk.utils.LibMD5Utils;
import com.tencent.tmgp.yxyfk.utils.LibSysUtils;
import com.tencent.tmgp.yxyfk.utils.QuickLoginUtils;
import com.tencent.tmgp.yxyfk.utils.RomUtils;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.share.ShareApi;
import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the float-button listener so the bound FloatingService can call back into this
 * activity; onBindService registers it, and onClickFloatButton slides in the platform panel.
 */
public class MainActivity extends BaseActivity implements FloatingService.OnClickFloatButtonListener {
    public static final String TAG = "GAME_YXYFK";
    public static final String LOG_TAG = "GAME_YXYFK";
    public static final String LANG_JAVA = "java";
    /**
     * Action the local receiver built in initYSDK filters on; a sender must broadcast with exactly
     * this action through LocalBroadcastManager, with a "Result" extra, for the login hand-off to
     * run.
     */
    public static final String LOCAL_ACTION = "com.tencent.ysdkdemo";
    private static final int DEFAULT_DURATION = 2000;
    /**
     * Sent as the "type" field in both the createorder and the getorder request bodies, so the two
     * requests stay consistent.
     */
    private static final int YYB_PAY_VALUE = 4;
    /**
     * showDiffLogin calls YSDKApi.switchUser only while this equals LANG_JAVA; it starts as that
     * value and this class never reassigns it.
     */
    public static String LANG                   = LANG_JAVA;
    public static int    platform = ePlatform.None.val();
    protected static final int PLATFORM_SWITCH_ACCOUNT_CODE=0;
    protected static final int PLATFORM_LOGIN_ACCOUNT_CODE=1;
    /**
     * Static, so it can be set from outside any instance; stopWaiting dismisses it only when it is
     * non-null and showing, and this class never creates it.
     */
    public static ProgressDialog mAutoLoginWaitingDlg;
    public static final int OVERLAY_PERMISSION_REQ_CODE = 1234; // 悬浮窗权限校验
    public LocalBroadcastManager lbm;
    BroadcastReceiver mReceiver;
    /**
     * After a successful quick login this holds the stored user's api_token, which is put into the
     * game URL and the platform URL; it keeps its previous value when storage returns no user.
     */
    public String code = "0";
    /**
     * Pending file-chooser callback. onActivityResult passes it the picked Uri, or null on cancel,
     * and then clears it, so each callback is answered at most once.
     */
    private ValueCallback<Uri> uploadFile;
    private X5WebView mWebView;
    private X5WebView platform_webView;
    private LinearLayout platform_layout;
    private ImageView platform_close_image;
    private RelativeLayout boot_panel;
    private static final boolean isFirstShowLoginDialog = true;
    /**
     * Picks the branch after a successful platform login in _doPlatformLogin. When true, the new
     * token is stored and then either the saved order is created or the game reloads. When false,
     * the login body is sent again through restartBindAccount. setLt and createBindLogin derive it
     * from the login type, and afterMDSPay clears it after a paid order.
     */
    private boolean isExecutePay = false;
    /**
     * onCreate sets it true; QQAuth, WXAuth and PhoneLogin clear it. receiverResult drops every
     * login result while it is true, so only logins the user started reach the server.
     */
    private boolean isFirstStart = false;
    /**
     * When true, the next letUserLogin retries delivery through doDelivery instead of doing a
     * normal login. The close callback of doDelivery's statusCode 611 dialog sets it; letUserLogin
     * and letUserLogout reset it.
     */
    public boolean isNotifyDelivery = false;
    private boolean isShowLDialog=false;
    /**
     * Guards the dismissal of msgDialog in onPause, onStop and letUserLogout. It is false while
     * the startup quick-login countdown dialog is up, so lifecycle callbacks leave that dialog
     * alone; cancelling the dialog or letting the countdown end sets it back to true.
     */
    private boolean closeDialog = true;
    private Dialog mDialog;                 // 进度条
    private QuickLoginUtils loginUtils;      //登录信息工具类
    private Dialog msgDialog;
    private YYBLoginDialog loginDialog;
    private LibDialogUtils dialogUtils;
    /**
     * Which account kind is logging in. receiverResult sends its ordinal as the "type" field,
     * _doPlatformLogin picks the rebind prompt from it, and restartBindAccount stores its ordinal
     * as the user's roletype.
     */
    private FGRoleType roleType = FGRoleType.CUSTOMER;
    /**
     * Account kind of the most recent QQAuth or WXAuth call. doDelivery re-runs the same
     * authorization when delivery needs a fresh login; when this is null it falls back to the
     * stored user's roletype ordinal.
     */
    public FGRoleType lastRoleType = null;
    /**
     * Read only by the audio-focus listener to decide whether a focus loss should trigger a new
     * focus request; onResume clears it.
     */
    private boolean isPause=false;
    /**
     * Non-null only while bound; unBindService clears it after unbinding, so later calls from
     * onStop, onDestroy or the key handlers do nothing.
     */
    private ServiceConnection connection; //悬浮窗后台service
    private FloatingService myService;
    /**
     * Last user action. onPause dismisses msgDialog for WX_LOGIN, and onStop dismisses it for
     * QQ_LOGIN or PAY; both do so only when closeDialog is true.
     */
    private FGOptionType optionType;
    AudioManager audioManager;
    AudioManager.OnAudioFocusChangeListener audioListener;
    MediaPlayerUtil mediaUtils;

    public LibDialogUtils getLibDialogUtils(){
        return dialogUtils;
    }

    public boolean isShowLDialog() {
        return isShowLDialog;
    }

    public void setShowLDialog(boolean showLDialog) {
        isShowLDialog = showLDialog;
    }

    /**
     * Purpose of the current login. createBindLogin and setLt assign it; _doPlatformLogin treats
     * LOGINBIND as "create the saved order next", and receiverResult adds logbind and token fields
     * for SWITCH_ACCOUNT.
     */
    public FGLoginType lt;

    /**
     * Holds the phone number and code captured by PhoneLogin until the Guest login record arrives;
     * receiverResult then uses them as the openid and the code field.
     */
    private PPhoneLogin ppl=new PPhoneLogin();

    /**
     * Authorization callbacks. The local receiver in initYSDK calls afterAuthorizationSuccess with
     * the login JSON, which forwards it into the game page; the error path shows and logs the
     * message.
     */
    AuthorizationListener listener = new AuthorizationListener() {
        @Override
        public void beforeAuthorization(String msg) {
            Toast.makeText(MainActivity.this,msg,Toast.LENGTH_LONG).show();
        }

        @Override
        public void doAuthorization() {

        }

        @Override
        public void afterAuthorizationSuccess(final String bean_str) {
            // Posting queues the JavaScript call on the web view's UI thread, whatever thread
            // delivered the login result.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    Log.i("客户端登陆",bean_str);
                    try {
                        // JSONObject.quote wraps the JSON in a quoted string literal with quotes
                        // and backslashes escaped, so SDKAPPUSE.login gets it as a single string
                        // argument. The page's callback reports back through
                        // window.android.loginSuccess, which is the JsInteration bound in
                        // initView.
                        mWebView.loadUrl("javascript:SDKAPPUSE.login("+JSONObject.quote(bean_str)+", function(args){window.android.loginSuccess(JSON.stringify(args))})");
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void afterAuthorizationError(String msg) {
            Toast.makeText(MainActivity.this,msg,Toast.LENGTH_LONG).show();
            Log.i(TAG,msg);
        }

        @Override
        public void cancelAuthorization() {
            // do nothing
        }
    };

    /**
     * Request code for runtime permission requests; onRequestPermissionsResult acts on it by
     * looking only at grantResults[0].
     */
    private final int REQUEST_READ_PHONE_STATE = 1235;

    /**
     * Setup order matters here. YSDK's onCreate and the share callback are in place before
     * handleIntent processes the launch intent. The layout is set before the views are looked up.
     * initYSDK creates lbm and mReceiver, which onDestroy unregisters. loginUtils exists before
     * the login branch reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Requested first: if both permissions are already held, device-info upload starts at
        // once; otherwise it starts in onRequestPermissionsResult once the first missing one is
        // granted.
        requestReadPhoneState();
        YSDKApi.onCreate(this);
        registerShareCallback();
        YSDKApi.handleIntent(getIntent());
        Log.i(TAG,"-------------onCreate-------------");
        // Must come before initView and initPlatformWebView, which find the web views, panels and
        // close image in this layout.
        setContentView(R.layout.activity_main);
        initAudioManager();
        initYSDK();
        initParams();
        initView();
        // Either binds the floating-button service now or first sends the user to an
        // overlay-permission screen; on API 23+ onActivityResult calls startService again once
        // that permission is granted.
        startService();
        initBindLoginDialog();
        isFirstStart = true;
        loginUtils = QuickLoginUtils.newInstance(this);
        // No stored user: any YSDK session is logged out and the login-method dialog opens. Stored
        // user: a loading message appears. Its cancel button falls back to the login dialog; when
        // its countdown ends, initQuickLogin runs with the stored token.
        if(!loginUtils.isLogin()){
            YSDKApi.logout();
            createBindLogin(FGLoginType.LOGIN);
        }else{
            // Kept false while this countdown dialog is up so that onPause, onStop and
            // letUserLogout do not dismiss it; both the cancel path and the finish path set it
            // back to true.
            closeDialog = false;
            msgDialog = CustomProgressDialog.createLoadingMessage(this, "登陆中...", true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    YSDKApi.logout();
                    MainActivity.this.createBindLogin(FGLoginType.LOGIN);
                    closeDialog = true;
                }
            }, new CustomProgressDialog.ICountDownEnd() {
                @Override
                public void finish() {
                    MainActivity.this.initQuickLogin();
                    closeDialog = true;
                }
            });
            msgDialog.show();
        }
        // Created last; onPause calls stopMediaPlayer on it, so it must exist before the first
        // pause.
        mediaUtils = new MediaPlayerUtil(this);
    }

    /**
     * Registers one share callback that only logs the path, return code, message and pass-through
     * info of each share result; onCreate installs it before handleIntent runs.
     */
    private void registerShareCallback() {
        ShareApi.getInstance().regShareCallBack(new ShareCallBack() {
            @Override
            public void onSuccess(ShareRet ret) {
                Log.d("Share", "分享成功！  分享路径：" + ret.shareType.name() +
                        " 透传信息：" + ret.extInfo);
            }

            @Override
            public void onError(ShareRet ret) {
                Log.d("Share", "分享失败  分享路径：" + ret.shareType.name() +
                        " 错误码：" + ret.retCode + " 错误信息：" + ret.retMsg + " 透传信息：" + ret.extInfo);
            }

            @Override
            public void onCancel(ShareRet ret) {
                Log.d("Share", "分享用户取消！  分享路径：" + ret.shareType.name() + " 透传信息：" + ret.extInfo);
            }
        });
    }

    /**
     * Starts the device-info upload. It is reached only when both permissions were already held,
     * or after the first missing one was granted.
     */
    private void initDevices(){
        // 开启设备信息采集
        DeviceManagerUtils mdUtils = DeviceManagerUtils.getInstance(MainActivity.this);
        mdUtils.uploadDeviceInfo();
    }
    private void initParams(){
        dialogUtils = new LibDialogUtils(this);
    }
    /**
     * The listener requests transient focus again when focus is lost while isPause is true;
     * requestAudioFocus is called only from this listener.
     */
    private void initAudioManager(){
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        audioListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                Log.d(TAG,"onAudioFocusChange: "+focusChange);
                if (isPause && focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    requestAudioFocus();
                }
            }
        };
    }

    /**
     * Builds the signed quick-login body. Every request carries regtime, sdkappid and channel_id;
     * a stored user adds token and username, and its username is also appended to the URL. The
     * sign is the MD5 of the fields in alphabetical key order as k=v joined by '&', followed by
     * '&key=' and the sign key. Example with no stored user and regtime 1234:
     * 'channel_id=…&regtime=1234&sdkappid=…&key=…' is hashed.
     */
    private void initQuickLogin() {
        Log.i(TAG,"-------------初始化一键登陆成功-------------");
        String quick_url =  "https://api.game-platform.example/api/app/quickLogin";
        long currentTimeMillis = System.currentTimeMillis();
        JSONObject params_json = new JSONObject();
        try {
            params_json.put("regtime",""+currentTimeMillis);
            params_json.put("sdkappid","YOUR_SDK_APPID");
            params_json.put("channel_id", "YOUR_CHANNEL_ID");
            String sign_str = null;
            if(loginUtils.isLogin()){
                UserInfoBean userInfoBean = loginUtils.getUserInfoFromStorage();
                // Records 0 as the logbind value; restartBindAccount later reads it back through
                // getLogbind and writes it into the stored user.
                setLogbind(0);
                Log.i(TAG,"-------------非首次一键登陆-------------");
                sign_str = "channel_id=YOUR_CHANNEL_ID&regtime="+currentTimeMillis+"&sdkappid=YOUR_SDK_APPID&token="+userInfoBean.getApi_token()+"&username="+userInfoBean.getUsername()+ "&key=YOUR_SIGN_KEY";
                sign_str = LibMD5Utils.getMD5(sign_str);
                params_json.put("token",userInfoBean.getApi_token());
                params_json.put("username",userInfoBean.getUsername());
                params_json.put("sign",sign_str);
                quick_url+="?username="+userInfoBean.getUsername();
            }else{
                Log.i(TAG,"-------------首次一键登陆-------------");
                sign_str = "channel_id=YOUR_CHANNEL_ID&regtime="+currentTimeMillis+"&sdkappid=YOUR_SDK_APPID"+ "&key=YOUR_SIGN_KEY";
                sign_str = LibMD5Utils.getMD5(sign_str);
                params_json.put("sign",sign_str);
            }
            // Only the put calls can throw here; if one does, no request is sent and the current
            // dialog state stays as it is.
            quickLogin(quick_url,params_json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据登陆返回信息返回userinfo对象
     * @param obj
     * @return
     */
    private UserInfoBean getUserInfoBean(String obj){
        // Returns null for empty input instead of parsing it; otherwise Gson fills UserInfoBean's
        // fields from matching JSON keys, and malformed JSON surfaces as Gson's unchecked parse
        // exception in the caller.
        UserInfoBean user = null;
        if(LibSysUtils.isEmpty(obj)){
            return null;
        }
        Gson gson = new Gson();
        Type type = new TypeToken<UserInfoBean >(){}.getType();
        user = gson.fromJson(obj,type);
        return user;
    }

    /**
     * Sends the signed body through loginUtils. On errno 1001 it closes the login dialog, stores
     * the returned user, copies the user's token into code, and loads the game and platform URLs
     * on the UI thread only after checkOpenService reports entrySuccess. Any other errno, and any
     * JSON error, is only logged.
     */
    private void quickLogin(String url,String params_str) {
        Log.i(TAG,"-------------一键登陆请求开始-------------");
        Log.i(TAG,"请求参数："+params_str);
        loginUtils.Post(url,params_str, new QuickLoginUtils.OnCompleteRequestListener() {
            @Override
            public void onSuccess(String data) {
                try {
                    Log.i(TAG,"-------------一键登陆请求成功-------------");
                    JSONObject jsonObject = new JSONObject(data);
                    // errno 1001 is the success value every server response in this class is
                    // checked against.
                    if(jsonObject.getInt("errno") ==1001){
                        loginDialog.close();
                        Log.i(TAG,"-------------一键登陆获取数据成功-------------");
                        UserInfoBean bean = getUserInfoBean(jsonObject.getJSONObject("data").toString());
                        // The user is written first and then read back, so code takes the token
                        // from storage; if storage yields null, code keeps its earlier value and
                        // that goes into the URLs.
                        loginUtils.writeStorage(bean);
                        Log.i(TAG,"-------------界面初始化开始-------------");
                        if(loginUtils.getUserInfoFromStorage()!=null){
                            code=loginUtils.getUserInfoFromStorage().getApi_token();
                        }
                        final String url = LibSysUtils.FormatString("https://res.game-platform.example/game.html?code={1}", code);
                        Log.i(TAG,"-------------webView加载地址:"+url+"开始-------------");
                        // Navigation waits on the open-service check; if entrySuccess never
                        // arrives, neither web view changes page.
                        OpenServiceApi.checkOpenService(MainActivity.this, eLogin.YYB, new OpenServiceListener() {
                            @Override
                            public void entrySuccess(JSONObject obj) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mWebView.loadUrl(url);
                                        platform_webView.loadUrl(LibSysUtils.FormatString("https://www.game-platform.example/icons/game/{1}/{2}","YOUR_SDK_APPID",code));
                                    }
                                });
                            }
                        });
                    }else{
                        Log.i(TAG,"-------------一键登陆获取数据失败:"+data+"-------------");
                    }
                } catch (JSONException e) {
                    Log.i(TAG,"-------------一键登陆获取数据失败 Exception-------------");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String msg) {
                Log.i(TAG,"-------------一键登陆请求失败-------------");
                Log.i(TAG,String.valueOf(msg));
                // A null failure message gets a generic network toast; a non-null one is appended
                // to the same text.
                if(msg==null){
                    Toast.makeText(MainActivity.this,"网络加载异常",Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(MainActivity.this,"网络加载异常:"+msg,Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Created once in onCreate; each later createBindLogin builds and shows a dialog through this
     * same object, and isShowing and close act on whatever it built last.
     */
    private void initBindLoginDialog(){
        loginDialog = new YYBLoginDialog();
    }

    /**
     * Returns false before any dialog has been built, so callers may ask this before the first
     * createBindLogin.
     */
    public boolean isShowing(){
        if(loginDialog.getLoginDialog()==null){
            return false;
        }
        return loginDialog.getLoginDialog().isShowing();
    }

    /**
     * Shows a cancelable loading dialog and keeps it in mDialog.
     */
    private void initProgressBar() {
        Log.i(TAG,"-------------加载中进度条初始化开始-------------");
        mDialog = CustomProgressDialog.createLoadingDialog(this,"数据加载中...");
        mDialog.setCancelable(true);
        mDialog.show();
        Log.i(TAG,"-------------加载中进度条初始化结束-------------");
    }

    /**
     * Sets up the game web view. The boot panel slides out on the first finished page, page
     * JavaScript reaches this activity through JsInteration as window.android, and cookies are
     * synced. Ends by setting up the platform panel, so both views are ready before any login
     * loads a URL.
     */
    private void initView() {
        Log.i(TAG,"-------------webView初始化开始-------------");
        boot_panel = findViewById(R.id.boot_panel);
        mWebView = findViewById(R.id.webView1);
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // The visibility check makes the slide-out run only once; later page loads find
                // the panel GONE and leave it.
                if(boot_panel.getVisibility()!=View.GONE){
                    boot_panel.setAnimation(AnimationUtils.outToLeftAnimation(700));
                    boot_panel.setVisibility(View.GONE);
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient());
        // Page callbacks such as window.android.loginSuccess and window.android.loginCode resolve
        // to this object.
        mWebView.addJavascriptInterface(new JsInteration(this),"android");
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();
        Log.i(TAG,"-------------webView初始化结束-------------");
        initPlatformWebView();
    }


    /**
     * Clears isPause so a later focus loss no longer triggers a new focus request, and resumes the
     * game view and its JavaScript timers.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG,"-------------onResume-------------");
        MobclickAgent.onResume(this);
        YSDKApi.onResume(this);
        isPause = false;
        mWebView.resume();
        mWebView.resumeTimers();

    }

    /**
     * Requests transient focus on the music stream; the result is only logged, and a refusal
     * changes nothing.
     */
    private void requestAudioFocus(){
        int result =  audioManager.requestAudioFocus(audioListener,AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.e(TAG, "audio focus been granted");
        }
    }
    /**
     * The page's onPause() function is called so it can react to leaving the screen, and media
     * playback stops. msgDialog is dismissed here only during a WX login, while QQ login and pay
     * wait for onStop; both also need closeDialog to be true.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG,"-------------onPause-------------");
        if(optionType == FGOptionType.WX_LOGIN && msgDialog!=null && closeDialog){
            msgDialog.dismiss();
        }
        MobclickAgent.onPause(this);
        YSDKApi.onPause(this);
        mWebView.loadUrl("javascript:onPause()");
        mediaUtils.stopMediaPlayer();

    }


    /**
     * Dismisses msgDialog for QQ login or pay when allowed, then unbinds the floating service.
     * unBindService clears connection, so the later onDestroy call does nothing.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG,"-------------onStop-------------");
        if((optionType == FGOptionType.QQ_LOGIN || optionType == FGOptionType.PAY) && msgDialog!=null && closeDialog) {
            msgDialog.dismiss();
        }
        YSDKApi.onStop(this);
        unBindService(connection);
    }

    /**
     * The null check plus clearing the field means onStop, onDestroy, the Back-key exit and the
     * Home key can all call this in any order without unbinding the same connection twice.
     */
    private void unBindService(ServiceConnection connection) {
        if(connection!=null) {
            unbindService(connection);
            this.connection = null;
        }
    }

    /**
     * Removes the receiver registered in initYSDK and releases the service binding and the game
     * web view.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG,"-------------onDestroy-------------");
        unBindService(connection);
        lbm.unregisterReceiver(mReceiver);
        YSDKApi.onDestroy(this);
        mWebView.resumeTimers();
        mWebView.destroy();
    }
    /**
     * 打开悬浮窗的权限申请界面
     */
    public void openSetting() {
        // Tries a vendor permission-editor screen first, named by an explicit action, package and
        // activity class and given this package name. If no such activity is installed, the
        // ActivityNotFoundException branch opens this app's system details page instead. Both
        // start with OVERLAY_PERMISSION_REQ_CODE, so onActivityResult handles either return.
        try {
            Intent intent = new Intent(
                    "miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter",
                    "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent.putExtra("extra_pkgname", this.getPackageName());
            startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
        }
    }

    /**
     * Chooses how to check overlay permission. A device whose manufacturer string matches uses
     * isFloatWindowOpAllowed and opens openSetting if that check fails. API 23+ uses
     * Settings.canDrawOverlays, API 19–22 uses checkOps, and older versions bind without checking.
     * Example: on an API 21 device with no manufacturer match where checkOps returns false,
     * requestPermission runs and nothing is bound.
     */
    private void startService(){
        if ("Meizu".equals(Build.MANUFACTURER)) {
            if (isFloatWindowOpAllowed(this)) {
                onBindService(getFloatServiceIntent());
            } else {
                openSetting();
            }
        } else {
            if (Build.VERSION.SDK_INT>= 23) {
                if (!Settings.canDrawOverlays(this)) {
                    requestPermission();
                } else {
                    onBindService(getFloatServiceIntent());
                }
            } else {
                if (Build.VERSION.SDK_INT>= 19) {
                    if ((checkOps())) {
                        onBindService(getFloatServiceIntent());
                    } else {
                        requestPermission();
                    }
                } else {
                    onBindService(getFloatServiceIntent());
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG,"-------------onStart-------------");
    }

    /**
     * On API 19+ this asks checkOp about the op code given; below 19 it tests one bit of the
     * application flags.
     */
    @TargetApi(19)
    public static boolean isFloatWindowOpAllowed(Context context) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= 19) {
            return checkOp(context, 24); // AppOpsManager.OP_SYSTEM_ALERT_WINDOW = 24
        } else {
            return ((context.getApplicationInfo().flags & 0x8000000) == 0x8000000);
        }
    }

    /**
     * 判断悬浮窗权限
     * @param context
     * @param op
     * @return
     */
    @TargetApi(19)
    public static boolean checkOp(Context context, int op) {
        // Calls AppOpsManager's checkOp(int, int, String) through reflection and returns true only
        // for MODE_ALLOWED. Outside an incoming binder call, Binder.getCallingUid is this
        // process's own uid, so the app checks itself. A null manager, any reflection failure, or
        // API below 19 gives false.
        final int version = Build.VERSION.SDK_INT;
        if (version >= 19) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                Class.forName(manager.getClass().getName());
                Method method = manager.getClass().getDeclaredMethod("checkOp", int.class, int.class, String.class);
                int property = (Integer) method.invoke(manager, op, Binder.getCallingUid(), context.getPackageName());
                Log.e("399"," property: "+property);
                // property 为 0 表示允许悬浮窗
                if (AppOpsManager.MODE_ALLOWED == property) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e("399", "Below API 19 cannot invoke!");
        }
        return false;
    }


    // 拦截物理按键事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed (true is returned) and replaced by a confirm dialog. Confirming
        // destroys the game view, reports the process kill to analytics, unbinds and calls
        // System.exit(0), so later lifecycle callbacks do not run. The other button only closes
        // the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialogUtils.showTwoButtonDialog("确认退出游戏吗？", "我意已决", "不，在等等", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mWebView!=null){
                        mWebView.destroy();
                    }
                    MobclickAgent.onKillProcess(MainActivity.this);
                    unBindService(connection);
                    System.exit(0);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogUtils.closeMessageDialog();
                }
            });
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            mWebView.loadUrl("javascript:SDKAPPUSE.onPause()");
            unBindService(connection);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed to YSDK first. For request code 0, RESULT_OK hands the picked Uri
        // (or null when there is no data) to uploadFile; a cancel of any request answers
        // uploadFile with null. A return from the overlay-permission screen on API 23+ checks
        // canDrawOverlays again and, if it is granted, reruns startService to bind the service.
        Log.i(TAG,"-------------onActivityResult-------------");
        TbsLog.d("x5webView", "onActivityResult, requestCode:" + requestCode
                + ",resultCode:" + resultCode);
        YSDKApi.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    if (null != uploadFile) {
                        Uri result = data == null || resultCode != RESULT_OK ? null
                                : data.getData();
                        uploadFile.onReceiveValue(result);
                        uploadFile = null;
                    }
                    break;
                default:
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            if (null != uploadFile) {
                uploadFile.onReceiveValue(null);
                uploadFile = null;
            }
        }

        if(requestCode == OVERLAY_PERMISSION_REQ_CODE&& Build.VERSION.SDK_INT >= 23){
            if (!Settings.canDrawOverlays(this)) {
                Toast.makeText(MainActivity.this,"权限授予失败，无法开启悬浮窗",Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(MainActivity.this,"权限授予成功！",Toast.LENGTH_SHORT).show();
                startService();
            }
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, and that is the first permission that was still
        // missing. Example: if only storage was missing, grantResults[0] is the storage result,
        // and granting it starts the device upload.
        if(requestCode==REQUEST_READ_PHONE_STATE){
            if(grantResults.length>0){
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    Log.i(TAG+"授权成功","SUCCESS");
                    initDevices();
                }
            }
        }
    }

    /**
     * Shows a message dialog, records QQ as both roleType and lastRoleType, and clears
     * isFirstStart so receiverResult accepts the coming result. It then closes the login dialog
     * and starts YSDK's QQ login; optionType lets onStop dismiss the message later.
     */
    public void QQAuth() {
        msgDialog = CustomProgressDialog.createLoadingMessage(this, "拉取QQ授权中");
        msgDialog.show();
        roleType = FGRoleType.QQ;
        lastRoleType = roleType;
        isFirstStart = false;
        loginDialog.close();
        optionType = FGOptionType.QQ_LOGIN;
        YSDKApi.login(ePlatform.QQ);
    }

    /**
     * Same as QQAuth for WX, except that the WX_LOGIN option type makes onPause, not onStop,
     * dismiss the message dialog.
     */
    public void WXAuth(){
        msgDialog = CustomProgressDialog.createLoadingMessage(this, "拉取微信授权中");
        msgDialog.show();
        loginDialog.close();
        roleType = FGRoleType.WX;
        lastRoleType = roleType;
        isFirstStart = false;
        optionType = FGOptionType.WX_LOGIN;
        YSDKApi.login(ePlatform.WX);
    }

    /**
     * 发送验证码
     */
    public void sendValidCode(final String phoneNo){
        // Runs only when a user is stored; otherwise it does nothing. It builds a signed body with
        // phone and username and passes it to the page's SDKAPPUSE.logincode, whose callback
        // answers through window.android.loginCode. The sign string lists keys
        // alphabetically—channel_id, phone, regtime, sdkappid, username—then '&key='.
        long currentTimeMillis = System.currentTimeMillis();
        final JSONObject params_json = new JSONObject();
        try {
            if(loginUtils.getUserInfoFromStorage()!=null){
                params_json.put("regtime",""+currentTimeMillis);
                params_json.put("sdkappid","YOUR_SDK_APPID");
                params_json.put("channel_id", "YOUR_CHANNEL_ID");
                params_json.put("phone",phoneNo);
                String sign = "channel_id=YOUR_CHANNEL_ID&phone="+phoneNo+"&regtime="+currentTimeMillis+"&sdkappid="
                        + "YOUR_SDK_APPID" +"&username="+(loginUtils.getUserInfoFromStorage().getUsername())+ "&key=YOUR_SIGN_KEY";
                sign = LibMD5Utils.getMD5(sign);
                params_json.put("username",(loginUtils.getUserInfoFromStorage().getUsername()));
                params_json.put("sign",sign);
                // Posted so that loadUrl runs on the web view's UI thread, whatever thread called
                // this method.
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl("javascript:SDKAPPUSE.logincode("+JSONObject.quote(String.valueOf(params_json))+",function(args){window.android.loginCode(JSON.stringify(args))})");
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取订单详细数据
     * @param order_no
     */
    public void getOrder(final String order_no){
        // Builds a signed getorder request that carries the YSDK session from YYB_USER_INFO as a
        // JSON string in "extyyb", then sends it on a new thread. On errno 1001, data status 1 is
        // only logged. Status 2 starts recharge and saves the order data under "order", where
        // afterRechargeQueryBalance and doDelivery read it later.
        final JSONObject params_obj = new JSONObject();
        try {
            params_obj.put("sdkappid", "YOUR_SDK_APPID");
            params_obj.put("order_no",order_no);
            params_obj.put("type",YYB_PAY_VALUE);
            YYBUserLoginRet userRet = getYYBUserLoginRet();
            String pay_url ="/v3/r/mpay/pay_m";
            JSONObject yyb_params_obj = new JSONObject();
            yyb_params_obj.put("openid",userRet.getOpen_id());
            yyb_params_obj.put("openkey",userRet.getPay_token());
            yyb_params_obj.put("appid",userRet.getAppid());
            yyb_params_obj.put("pf",userRet.getPf());
            yyb_params_obj.put("pfkey",userRet.getPfkey());
            yyb_params_obj.put("zoneid",userRet.getZoneid());
            yyb_params_obj.put("url", Config.YYB_URL+pay_url);
            yyb_params_obj.put("appkey",Config.MIDAS_APPKEY);
            // Set before building cookie_str so the org_loc cookie names the pay path this request
            // targets.
            userRet.setOrg_loc(pay_url);
            yyb_params_obj.put("cookie_str","session_id="+userRet.getSession_id()+";session_type="+userRet
                    .getSession_type()+";org_loc="+userRet.getOrg_loc());
            params_obj.put("extyyb",yyb_params_obj.toString());
            // buildSignStr signs the fields present at this moment, extyyb included; "sign" is
            // added afterwards so it is not part of its own input.
            String str = LibMD5Utils.buildSignStr(params_obj);
            str = LibMD5Utils.getMD5(str+ "&key=YOUR_SIGN_KEY");
            params_obj.put("sign",str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String str = params_obj.toString();
        Log.i(TAG,"获取订单参数 str : " + str);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread; a null response or any status other than 200 ends the
                // attempt with only a log line.
                Response res = LibHttpUtils.httpPostResponse("https://api.game-platform.example/api/appsdk/getorder", str);
                if(res==null || res.code()!=200){
                    Log.i(TAG,"网络异常");
                    return;
                }
                try {
                    String str_body = res.body().string();
                    try {
                        JSONObject body_obj = new JSONObject(str_body);
                        Log.i(TAG,"获取订单信息 body_str ："+str_body);
                        if(body_obj.getInt("errno") ==1001){
                            JSONObject data_obj = body_obj.getJSONObject("data");
                            if(data_obj.getInt("status")==1){
                                Log.i(TAG,"获取订单以支付 : ");
                            }else if(data_obj.getInt("status")==2){
                                recharge(data_obj.toString());
                                saveOrderInfo(data_obj.toString());
                            }
                        }else{
                            Log.i(TAG,"获取订单信息失败 body_obj : "+str_body);
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                        Log.i(TAG,"获取订单信息失败 jsonexception : "+e.getMessage());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.i(TAG,"获取订单信息失败 ioexception : "+e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Compares a fresh balance with the one queryBalance cached under YYB_USER_BALANCE_INFO. Only
     * when the increase covers the saved order's money does it deduct that amount and then post a
     * signed aznotify so the server hands out the items. Example: cached 100, now 160, money 60
     * gives 60 ≥ 60, so 60 is deducted; a current balance of 150 gives 50 and nothing happens.
     */
    private void afterRechargeQueryBalance(){
        _queryBalance(new QueryRechargeListener() {
            @Override
            public void onQuery(String ret) {
                if(ret!=null){
                    try {
                        JSONObject balance_obj = new JSONObject(ret);
                        int currentBalance = balance_obj.getInt("balance");
                        String before_info_str = preference.getInfo("YYB_USER_BALANCE_INFO");
                        int beforeBalance = new JSONObject(before_info_str).getInt("balance");
                        String order_str = preference.getInfo("order");
                        JSONObject order_obj = new JSONObject(order_str);
                        final int rechargeValue = order_obj.getInt("money");
                        if(currentBalance-beforeBalance>=rechargeValue){
                            final String  order_no = order_obj.getString("order_no");
                            deductYYByxb(rechargeValue, order_no, new DeductYXBListener() {
                                @Override
                                public void onDeduct(String ret) {
                                    Log.i(TAG,"deduct YYB yxb ret:"+ret);
                                    // deductYYByxb reports null for a failed request or unreadable
                                    // body; an empty string is treated the same way, and both show
                                    // a failure dialog.
                                    if(ret==null || "".equals(ret)){
                                        dialogUtils.showRunMThreadDialog(MainActivity.this,"扣款失败请联系客服", DEFAULT_DURATION);
                                        return;
                                    }
                                    try {
                                        // Only ret 0 in the deduct response leads to the notify
                                        // request; any other body is shown in a dialog as it is.
                                        if(new JSONObject(ret).getInt("ret")==0){
                                            JSONObject params_obj = new JSONObject();
                                            params_obj.put("sdkappid", "YOUR_SDK_APPID");
                                            params_obj.put("transaction_no",order_no);
                                            params_obj.put("order_no",order_no);
                                            // The order number is sent as both transaction_no and
                                            // order_no, and money is sent as a string; all four
                                            // fields are signed before "sign" is added.
                                            params_obj.put("money",""+rechargeValue);
                                            String sign = LibMD5Utils.buildSignStr(params_obj);
                                            sign = LibMD5Utils.getMD5(sign+ "&key=YOUR_SIGN_KEY");
                                            params_obj.put("sign",sign);
                                            LibHttpUtils.httpPostResponse("https://api.game-platform.example/api/appsdk/aznotify", params_obj.toString(), new LibHttpUtils.OnRequestListener() {
                                                @Override
                                                public void beforeRequest(Object params) {

                                                }

                                                @Override
                                                public void doRequest() {

                                                }

                                                @Override
                                                public void afterRequestSuccess(Response response) {
                                                    // The callback is not on the UI thread, so every
                                                    // message here goes through showRunMThreadDialog.
                                                    if(response==null || response.code()!=200){
                                                        dialogUtils.showRunMThreadDialog(MainActivity.this,"网络异常，道具发放失败，请联系客服", DEFAULT_DURATION);
                                                        return;
                                                    }
                                                    try {
                                                        String body_str = response.body().string();
                                                        JSONObject body_obj = new JSONObject(body_str);
                                                        if(body_obj.getInt("errno") ==1001){
                                                            dialogUtils.showRunMThreadDialog(MainActivity.this,"支付成功，道具已发放，请查收", DEFAULT_DURATION);
                                                        }else{
                                                            dialogUtils.showRunMThreadDialog(MainActivity.this,body_obj.getString("message"), DEFAULT_DURATION);
                                                            Log.i(TAG,"道具发放失败，body_str : "+body_str);
                                                        }
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                @Override
                                                public void afterRequestFailed(Response response) {

                                                }
                                            });
                                        }else{
                                            dialogUtils.showRunMThreadDialog(MainActivity.this,ret, DEFAULT_DURATION);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Deserializes the YSDK session saved under YYB_USER_INFO; getOrder and doDelivery read the
     * openid, pay token, appid, pf, pfkey, zoneid and session fields from it.
     */
    private YYBUserLoginRet getYYBUserLoginRet() {
        Gson gson = new Gson();
        Type type = new TypeToken<YYBUserLoginRet>(){}.getType();
        String userInfo_str = preference.getInfo("YYB_USER_INFO");
        YYBUserLoginRet ret = gson.fromJson(userInfo_str,type);
        return ret;
    }

    /**
     * Sends a signed GET to the pay path. sig_str holds the query parameters in alphabetical
     * order; the base string is 'GET&', the encoded path, '&', then sig_str URL-encoded; the
     * HMAC-SHA1 key is the app key followed by '&'. ts is whole seconds, e.g. 1234567 ms gives
     * 1234. The session travels as a cookie.
     */
    private void deductYYByxb(int deductValue,String billno,final DeductYXBListener listener){
        Gson gson = new Gson();
        Type type = new TypeToken<YYBUserLoginRet>(){}.getType();
        String userInfo_str = preference.getInfo("YYB_USER_INFO");
        YYBUserLoginRet ret = gson.fromJson(userInfo_str,type);
        long ts = System.currentTimeMillis() / 1000;
        String sig_str = "amt="+deductValue+"&appid="+ret.getAppid()+"&billno="+billno+"&format=json&openid="+ret.getOpen_id()+"&openkey="+ret.getPay_token()
                +"&pf="+ret.getPf() +"&pfkey="+ret.getPfkey()+"&ts="+ts+"&zoneid="+ret.getZoneid();
        String sig = HMAC_SHA1.genHMAC("GET&%2Fv3%2Fr%2Fmpay%2Fpay_m&"+URLEncoder.encode(sig_str), Config.MIDAS_APPKEY+"&");
        final String url = "https://ysdktest.qq.com/v3/r/mpay/pay_m?format=json&openid="+ret.getOpen_id()+"&openkey="+ret.getPay_token()+"&appid="+ret.getAppid()+"&ts="+ts+
                "&sig="+URLEncoder.encode(sig)+"&pf="+ret.getPf()+"&pfkey="+ret.getPfkey()+"&zoneid="+ret.getZoneid()+
                "&amt="+deductValue+"&billno="+billno;
        ret.setOrg_loc("/v3/r/mpay/pay_m");
        final String cookie_str = "session_id="+ret.getSession_id()+";session_type="+ret.getSession_type()+";org_loc="+ret.getOrg_loc();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response response = LibHttpUtils.httpGetResponse(url,cookie_str);
                if(response==null || response.code()!=200){
                    // The listener is called on this background thread, with null for a failed
                    // request or a body read error, so it must move any UI work to the UI thread
                    // itself.
                    listener.onDeduct(null);
                    return;
                }
                try {
                    String body_str = response.body().string();
                    if(body_str!=null){
                        try {
                            if(new JSONObject(body_str).getInt("ret")==0){
                                listener.onDeduct(body_str);
                            }else{
                                listener.onDeduct(body_str);
                            }
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    listener.onDeduct(null);
                }
            }
        }).start();
    }

    /**
     * Caches a successful balance response under YYB_USER_BALANCE_INFO; letUserLogin calls this on
     * each normal login so afterRechargeQueryBalance has a baseline to compare against.
     */
    private void queryBalance(){
        _queryBalance(new QueryRechargeListener() {
            @Override
            public void onQuery(String ret) {
                if(ret!=null){
                    preference.putInfo("YYB_USER_BALANCE_INFO",ret);
                }
            }
        });
    }

    /**
     * Signed the same way as deductYYByxb, but over the balance path and without amt or billno.
     * The listener is called only when the response's ret is 0; network, read and JSON failures
     * end silently.
     */
    private void _queryBalance(final QueryRechargeListener listener){
        Gson gson = new Gson();
        Type type = new TypeToken<YYBUserLoginRet>(){}.getType();
        String userInfo_str = preference.getInfo("YYB_USER_INFO");
        YYBUserLoginRet ret = gson.fromJson(userInfo_str,type);
        long ts = System.currentTimeMillis() / 1000;
        String sig_str = "appid="+ret.getAppid()+"&format=json&openid="+ret.getOpen_id()+"&openkey="+ret.getPay_token()
                +"&pf="+ret.getPf() +"&pfkey="+ret.getPfkey()+"&ts="+ts+"&zoneid="+ret.getZoneid();
        String sig = HMAC_SHA1.genHMAC("GET&%2Fv3%2Fr%2Fmpay%2Fget_balance_m&"+URLEncoder.encode(sig_str),Config.MIDAS_APPKEY+"&");
        final String url = Config.YYB_URL+"/v3/r/mpay/get_balance_m?format=json&openid="+ret.getOpen_id()+"&openkey="+ret.getPay_token()+"&appid="+ret.getAppid()+"&ts="+ts+
                "&sig="+URLEncoder.encode(sig)+"&pf="+ret.getPf()+"&pfkey="+ret.getPfkey()+"&zoneid="+ret.getZoneid();
        ret.setOrg_loc("/v3/r/mpay/get_balance_m");
        final String cookie_str = "session_id="+ret.getSession_id()+";session_type="+ret.getSession_type()+";org_loc="+ret.getOrg_loc();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response response = LibHttpUtils.httpGetResponse(url,cookie_str);
                if(response==null || response.code()!=200){
                    return;
                }
                try {
                    String body_str = response.body().string();
                    if(body_str!=null){
                        try {
                            if(new JSONObject(body_str).getInt("ret")==0){
                                listener.onQuery(body_str);
                            }
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Guest login uses the quick-login flow; without a stored user, the first-time sign branch is
     * used.
     */
    public void guestLogin(){
        initQuickLogin();
    }

    /**
     * Stores the phone number and code for receiverResult, clears isFirstStart and starts a YSDK
     * Guest login; the Guest result is then sent as a PHONE login carrying these values.
     */
    public void PhoneLogin(String phoneNo,String code){
        roleType = FGRoleType.CUSTOMER;
        ppl.phoneNo=phoneNo;
        ppl.code=code;
        isFirstStart = false;
        YSDKApi.login(ePlatform.Guest);
    }

    /**
     * 带着第三方登陆获取到的信息去服务器验证登陆
     */
    private void _doPlatformLogin(final String jsonObj_str){
        // Sends the signed login body on a new thread. On success with isExecutePay, it stores the
        // new token (building the user from the response if none was stored) and then either
        // creates the saved order (LOGINBIND) or reloads both web views. On success without
        // isExecutePay, it closes the dialog and sends the same body again through
        // restartBindAccount. statusCode 109 offers an account switch; other failures show the
        // server's message.
        Log.i(TAG,"平台登陆前参数 str:"+jsonObj_str);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response res =  LibHttpUtils.httpPostResponse("https://api.game-platform.example/api/appsdk/login", jsonObj_str);
                if(res==null || res.code()!=200){
                    try {
                        // The body is read only to log it; with a null response the log shows
                        // null.
                        Log.i(TAG,"平台登陆失败 网络异常 body : "+(res==null ? null : res.body().string()));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else{
                    String body_str = null;
                    try {
                        body_str = res.body().string();
                    } catch (IOException e) {
                        Log.i(TAG,"平台登陆失败 ");
                        e.printStackTrace();
                    }
                    Log.i(TAG,"平台登陆："+body_str);
                    if(body_str!=null){
                        try {
                            final JSONObject body_obj = new JSONObject(body_str);
                            if(body_obj.getInt("errno")==1001){
                                // All view work below is moved to the UI thread, either through
                                // runOnUiThread or through dialogUtils' RunMThread methods.
                                if(isExecutePay){
                                    JSONObject dataObj = body_obj.getJSONObject("data");
                                    UserInfoBean ui = loginUtils.getUserInfoFromStorage();
                                    if(ui==null){
                                        ui = getUserInfoBean(dataObj.toString());
                                    }else{
                                        ui.setApi_token(dataObj.getString("api_token"));
                                    }
                                    loginUtils.writeStorage(ui);
                                    if(lt ==FGLoginType.LOGINBIND) {
                                        dialogUtils.showRunMThreadLoadingMessageDialog(MainActivity.this, "拉取支付界面中...");
                                        createOrder(preference.getInfo("order"));
                                    }else{
                                        final String gameUrl = LibSysUtils.FormatString("https://res.game-platform.example/game.html?code={1}", ui.getApi_token());
                                        final String platformUrl = LibSysUtils.FormatString("https://www.game-platform.example/icons/game/{1}/{2}", "YOUR_SDK_APPID", ui.getApi_token());
                                        OpenServiceApi.checkOpenService(MainActivity.this, eLogin.YYB, new OpenServiceListener() {
                                            @Override
                                            public void entrySuccess(JSONObject obj) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mWebView.loadUrl(gameUrl);
                                                        platform_webView.loadUrl(platformUrl);
                                                    }
                                                });
                                            }
                                        });
                                    }
                                }else{
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            loginDialog.close();
                                            restartBindAccount(MainActivity.this,"https://api.game-platform.example/api/app/login",jsonObj_str,true);
                                        }
                                    });

                                }
                            }else{
                                // roleType picks the message and the platform value for the retry;
                                // a roleType outside WX, QQ and PHONE leaves the message empty and
                                // the platform value 0.
                                if(body_obj.getInt("statusCode")==109){
                                    String message = "";
                                    int pl_value = 0;
                                    switch (roleType){
                                        case WX:
                                            message = "微信号已被绑定，是否切换账号？";
                                            pl_value = ePlatform.WX.val();
                                            break;
                                        case QQ:
                                            message = "QQ号已被绑定，是否切换账号？";
                                            pl_value = ePlatform.QQ.val();
                                            break;
                                        case PHONE:
                                            message = "手机号已被绑定，是否切换账号？";
                                            pl_value = ePlatform.Guest.val();
                                            break;
                                    }
                                    final int platform_val = pl_value;
                                    dialogUtils.showTwoButtonDialog(message, "切换", "否", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                JSONObject obj = new JSONObject(jsonObj_str);
                                                obj.put("logbind",1);
                                                // The retry rebuilds a PersonInfo from the body that
                                                // was just rejected. lt is set to SWITCH_ACCOUNT
                                                // first, so setLt turns isExecutePay off and
                                                // receiverResult adds logbind and the stored token.
                                                PersonInfo pi = new PersonInfo();
                                                pi.openId = obj.getString("openid");
                                                pi.nickName = obj.getString("nickname");
                                                pi.pictureLarge = obj.getString("headico");
                                                MainActivity.this.setLt(FGLoginType.SWITCH_ACCOUNT);
                                                MainActivity.this.receiverResult(platform_val,pi);
                                                dialogUtils.closeMessageDialog();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialogUtils.closeMessageDialog();
                                        }
                                    });
                                }else{
                                    dialogUtils.showRunMThreadDialog(MainActivity.this, body_obj.getString("message"), DEFAULT_DURATION);
                                }
                                // Logged for every failure, including the 109 case after its
                                // dialog has been offered.
                                Log.i(TAG,"平台登陆失败 message:"+body_obj.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.i(TAG,"平台登陆失败 ");
                        }
                    }else{
                        dialogUtils.showRunMThreadDialog(MainActivity.this, "登陆异常，请检查网络并稍后继续尝试登陆", DEFAULT_DURATION);
                        Log.i(TAG,"平台登陆失败 ");
                    }
                }
            }
        }).start();
    }

    public void createOrder(final String order_str){
        // Signs orderid, money (as an int), uid and sdkappid. type and the goods fields are added
        // after signing, so the sign does not cover them. If nothing could be put, obj stays empty
        // and no request is made. On errno 1001 the returned order_no goes to getOrder, which
        // continues the payment.
        Log.i(TAG,"function createOrder params : "+order_str);
        Log.i(TAG,"username : "+loginUtils.getUserInfoFromStorage().getUsername());
        JSONObject obj = new JSONObject();
        try {
            JSONObject order_obj = new JSONObject(order_str);
            obj.put("orderid", order_obj.getString("orderid"));
            obj.put("money", LibSysUtils.stringToInt(order_obj.getString("money")));
            obj.put("uid", loginUtils.getUserInfoFromStorage().getUsername());
            obj.put("sdkappid", "YOUR_SDK_APPID");
            String str = LibMD5Utils.buildSignStr(obj);
            str = LibMD5Utils.getMD5(str + "&key=YOUR_SIGN_KEY");
            obj.put("sign", str);
            obj.put("type", YYB_PAY_VALUE);
            obj.put("goodsname", order_obj.getString("goodsname"));
            obj.put("goodsnum", order_obj.getString("goodsnum"));
            obj.put("goodsdesc", order_obj.getString("goodsdesc"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(obj.length()>0){
            final String obj_str = obj.toString();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Response res = LibHttpUtils.httpPostResponse("https://api.game-platform.example/api/appsdk/createorder", obj_str);
                    if(res==null || res.code()!=200){
                        Log.i(TAG,"创建订单失败请稍后再试");
                    }else{
                        try{
                            String str_body = res.body().string();
                            Log.i(TAG,"create order "+str_body);
                            try{
                                JSONObject obj = new JSONObject(str_body);
                                if(obj.getInt("errno") ==1001){
                                    JSONObject dataObj = new JSONObject(obj.getString("data"));
                                    Log.i("create order success", dataObj.toString());
                                    getOrder(dataObj.getString("order_no"));
                                }else{
                                    Log.i(TAG,"创建订单失败请稍后再试");
                                }
                            }
                            catch (JSONException e){
                                e.printStackTrace();
                                Log.i(TAG,"创建订单失败请稍后再试");
                            }
                        }catch (IOException e){
                            e.printStackTrace();
                            Log.i(TAG,"创建订单失败请稍后再试");
                        }

                    }
                }
            }).start();
        }else{
            Log.i(TAG,"创建订单失败请稍后再试");
        }
    }

    /**
     * The order JSON saved under "order" is read later by _doPlatformLogin,
     * afterRechargeQueryBalance and doDelivery; afterMDSPay removes it on flag 3100.
     */
    public void saveOrderInfo(String params){
        preference.putInfo("order", params);
    }

    /**
     * Only SWITCH_ACCOUNT turns off isExecutePay; every other type turns it on, so the next
     * successful platform login continues to the game or to the order.
     */
    public void setLt(FGLoginType lt) {
        this.lt = lt;
        if(this.lt == FGLoginType.SWITCH_ACCOUNT){
            isExecutePay = false;
        }else{
            isExecutePay = true;
        }
    }

    /**
     * 订单创建LDialog
     * @param params
     * @param lt
     */

    public void createLDialog(String params,FGLoginType lt){
        // The order is saved first so that, after the user binds an account, the LOGINBIND branch
        // of _doPlatformLogin can read it back and create it.
        saveOrderInfo(params);
        createBindLogin(lt);
    }

    /**
     * Shows the login dialog for the given purpose. LOGIN and LOGINBIND set isExecutePay so a
     * successful platform login carries on; SWITCH_ACCOUNT clears it so the login is sent again
     * through restartBindAccount. Any other type only sets lt and shows nothing.
     */
    public void createBindLogin(FGLoginType lt){
        this.lt = lt;
        switch(lt){
            case LOGIN:
                loginDialog.buildDialog(this,false,"请选择登陆方式",lt).show();
                isExecutePay = true;
                break;
            case LOGINBIND:
                loginDialog.buildDialog(this,true,"请选择要绑定的账号",lt).show();
                isExecutePay = true;
                break;
            case SWITCH_ACCOUNT:
                loginDialog.buildDialog(this,true,"登陆切换",lt).show();
                isExecutePay = false;
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i(TAG,"-------------onReStart-------------");
        YSDKApi.onRestart(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent with a reloadUrl extra, like the one restartApplication builds, makes the game
        // view load that URL.
        YSDKApi.handleIntent(intent);
        if(intent.getStringExtra("reloadUrl")!=null)
            mWebView.loadUrl(intent.getStringExtra("reloadUrl"));
    }

    public void startCountDownTimer(){
        // Delegates to the login dialog object built by createBindLogin.
        loginDialog.startCountDownTimer();
    }

    public void onBindService(Intent intent){
        // A new connection is made on each call. On connect, the binder yields the FloatingService
        // and this activity registers as its click listener, which is how onClickFloatButton gets
        // called. Disconnects are ignored, so myService keeps its last value.
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                MainActivity.this.myService = ((FloatingService.MyBinder)service).getService();
                myService.setOnServiceProgressChangedListener(MainActivity.this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        // BIND_AUTO_CREATE creates the service if it is not running; the binding ends when
        // unBindService runs.
        bindService(intent,connection, Service.BIND_AUTO_CREATE);
    }
    @Nullable
    @Override
    public CharSequence onCreateDescription() {
        return super.onCreateDescription();
    }

    /**
     * Posted through the platform view so it runs on the UI thread; INVISIBLE keeps the panel laid
     * out and its page loaded for the next show.
     */
    public void hidePlatform(){
        platform_webView.post(new Runnable() {
            @Override
            public void run() {
                platform_layout.setAnimation(AnimationUtils.outToLeftAnimation(500));
                platform_layout.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Called by the floating service. The url argument is not used; the panel shows whatever the
     * platform view last loaded, and the login dialog is closed first so it does not cover the
     * panel.
     */
    @Override
    public void onClickFloatButton(String url) {
        platform_webView.post(new Runnable() {
            @Override
            public void run() {
                loginDialog.close();
                platform_layout.setAnimation(AnimationUtils.inFromLeftAnimation(1300));
                platform_layout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The close image hides the panel. Returning false from shouldOverrideUrlLoading keeps every
     * link inside the panel view. onJsPrompt returns true, so the view shows no prompt dialog of
     * its own. Page JavaScript in this view reaches FGJsInteration as window.android, separate
     * from the game view's JsInteration.
     */
    private void initPlatformWebView(){
        platform_layout = findViewById(R.id.platform_layout);
        platform_close_image = findViewById(R.id.platfort_close_btn_image);
        platform_close_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePlatform();
            }
        });
        platform_webView = findViewById(R.id.platform_webView);
        platform_webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.i(TAG,"-------------onPageStarted:"+url+"完成-------------");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i(TAG,"-------------webView加载地址:"+url+"完成-------------");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i(TAG,"-------------shouldOverrideUrlLoading:"+url+"完成-------------");
                return false;
            }

        });
        platform_webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                Log.i("X5webview", "setX5webview = null");
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
                                      String defaultValue, JsPromptResult result) {
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                Log.i("X5webview", "webpage title is " + title);
            }

        });
        platform_webView.addJavascriptInterface(new FGJsInteration(this),"android");
    }

    private Intent getFloatServiceIntent(){
        Intent floatIntent = new Intent(this, FloatingService.class);
        // Places the button 100 px in from the right edge and a third of the way down; e.g. a
        // display width of 1080 and height of 1920 gives startX 980 and startY 640.
        floatIntent.putExtra("startX", displayWidth - 100);
        floatIntent.putExtra("startY", displayHeight / 3);
        // Passes the URL template with its {1} and {2} placeholders still in it.
        floatIntent.putExtra("platform_url", "https://www.game-platform.example/icons/game/{1}/{2}");
        return floatIntent;
    }

    /**
     * Opens the system overlay-permission screen for this package; the return reaches
     * onActivityResult under OVERLAY_PERMISSION_REQ_CODE.
     */
    private void requestPermission() {
        Toast.makeText(this, "请开启悬浮窗体否则无法领取礼包~！", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
    }

    /**
     * Makes the same reflective checkOp call as checkOp, but through getMethod. It returns true
     * when the op is allowed or when RomUtils.isDomesticSpecialRom is false, so on the other ROMs
     * the mode does not decide. Any exception gives false.
     */
    protected boolean checkOps() {
        try {
            Object appOpsManager = getApplication().getSystemService(APP_OPS_SERVICE);
            if (appOpsManager == null) {
                return false;
            }
            Class appOpsClass = appOpsManager.getClass();
            Class[] parameterTypes = new Class[3];
            parameterTypes[0] = Integer.TYPE;
            parameterTypes[1] = Integer.TYPE;
            parameterTypes[2] = String.class;
            Method method = appOpsClass.getMethod("checkOp", parameterTypes);
            if (method == null) {
                return false;
            }
            Object[] args = new Object[3];
            args[0] = 24;
            args[1] = Binder.getCallingUid();
            args[2] = getPackageName();
            int mode = (Integer) method.invoke(appOpsManager, args);
            if (mode == AppOpsManager.MODE_ALLOWED || !RomUtils.isDomesticSpecialRom()) {
                return true;
            }
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Registers YSDKCallback instances with both listener setters, then a local receiver on
     * LOCAL_ACTION. The receiver reads the "Result" extra. For roleType WX it replaces it with a
     * signed bind body: the WX openid, nickname and avatar plus the stored username and token. Any
     * other role passes the raw Result on. Both cases end in listener.afterAuthorizationSuccess,
     * which hands the string to the page.
     */
    private void initYSDK() {
        YSDKApi.setUserListener(new YSDKCallback(this));
        YSDKApi.setBuglyListener(new YSDKCallback(this));
        lbm = LocalBroadcastManager.getInstance(getApplicationContext());
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    String result = intent.getExtras().getString("Result");
                    Log.d(TAG + "支付成功参数回传", result);
                    JSONObject resultObj = new JSONObject(result);
                    JSONObject userInfoObj = new JSONObject(resultObj.getString("UserInfoResponse json"));
                    UserInfoBean userInfoBean = loginUtils.getUserInfoFromStorage();
                    switch (roleType) {
                        case QQ:
                            break;
                        case WX:
                            JSONObject wxJsonObject = new JSONObject();
                            long currentTime = System.currentTimeMillis();
                            wxJsonObject.put("sdkappid", "YOUR_SDK_APPID");
                            wxJsonObject.put("channel_id", "YOUR_CHANNEL_ID");
                            wxJsonObject.put("type", FGRoleType.WX.ordinal());
                            wxJsonObject.put("openid", userInfoObj.getString("open_id"));
                            wxJsonObject.put("time", currentTime);
                            wxJsonObject.put("username", userInfoBean.getUsername());
                            wxJsonObject.put("token", userInfoBean.getApi_token());
                            wxJsonObject.put("nickname", userInfoObj.getString("nick_name"));
                            wxJsonObject.put("headico", userInfoObj.getString("picture_large"));
                            // Keys are in alphabetical order—channel_id, openid, sdkappid, time,
                            // token, type, username—then '&key='; nickname and headico are in the
                            // body but not in the sign.
                            String sign_str = "channel_id=YOUR_CHANNEL_ID&openid=" + wxJsonObject.getString("openid")
                                    + "&sdkappid=" + "YOUR_SDK_APPID" +"&time=" + currentTime + "&token=" + userInfoBean.getApi_token() + "&type=" + FGRoleType.WX.ordinal() + "&username=" + userInfoBean.getUsername() + "&key=YOUR_SIGN_KEY";
                            sign_str = LibMD5Utils.getMD5(sign_str);
                            wxJsonObject.put("sign", sign_str);
                            result = wxJsonObject.toString();
                            break;
                        default:
                            break;
                    }
                    MainActivity.this.listener.afterAuthorizationSuccess(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        lbm.registerReceiver(mReceiver, new IntentFilter(LOCAL_ACTION));
    }

    /**
     * getLoginRecord fills ret; a ret code of 0 counts as logged in.
     */
    public boolean isYSDKLogin(){
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        if(ret.ret == 0){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Calls YSDK recharge only when the login record's flag is 0. The amount string is money ×
     * 100, e.g. money 6 gives "600"; zone "1" is fixed and the amount cannot be changed. The icon
     * is the drawable encoded as PNG bytes. Any other flag moves to the UI thread, asks the user
     * to log in again and reopens the bind dialog with params saved as the order.
     */
    private void recharge(final String params){
        try {
            UserLoginRet ret = new UserLoginRet();
            YSDKApi.getLoginRecord(ret);
            if (ret.flag == 0) {
                JSONObject orderObj = new JSONObject(params);
                String zoneId = "1";
                String saveValue = "" + orderObj.getInt("money") * 100;
                boolean isCanChange = false;
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.sample_yuanbao);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] appResData = baos.toByteArray();
                String ysdkExt = "ysdkExt";

                dialogUtils.closeDialog(this);
                YSDKApi.recharge(zoneId, saveValue, isCanChange, appResData, ysdkExt, new YSDKCallback(this));
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this,"登陆过期请重新登陆",Toast.LENGTH_LONG).show();
                        createLDialog(params, FGLoginType.LOGINBIND);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Buys a single item priced at the order's money through YSDK buyGoods; unlike recharge, the
     * price is not scaled. optionType PAY lets onStop dismiss msgDialog, and afterMDSPay handles
     * the outcome. A flag other than 0 uses the same re-login fallback as recharge.
     */
    public void doPay(final String params) {
        try {
            UserLoginRet ret = new UserLoginRet();
            YSDKApi.getLoginRecord(ret);
            if (ret.flag == 0) {
                JSONObject orderObj = new JSONObject(params);
                Log.i("GAME_YXYFKdoPay", params.toString());
                PayItem item = new PayItem();
                item.id = orderObj.getString("order_no");
                item.name = orderObj.getString("goodsname");
                item.desc = "购买了" + orderObj.getString("goodsdesc");
                item.price = orderObj.getInt("money");
                item.num = Integer.parseInt("1");
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.sample_yuanbao);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] appResData = baos.toByteArray();
                String ysdkExt = "ysdkExt";
                String midasExt = "midasExt";
                optionType = FGOptionType.PAY;
                YSDKApi.buyGoods(false, "1", item, Config.MIDAS_APPKEY, appResData, midasExt, ysdkExt, new YSDKCallback(this));
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this,"登陆过期请重新登陆",Toast.LENGTH_LONG).show();
                        createLDialog(params, FGLoginType.LOGINBIND);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void showToastTips(final String tips)
    {
        Toast.makeText(this, tips, Toast.LENGTH_LONG).show();
    }

    // 登出
    public void letUserLogout()
    {
        // Dismisses msgDialog only when closeDialog allows, logs out of YSDK and cancels any
        // pending delivery retry.
        if(msgDialog!=null && closeDialog) {
            msgDialog.dismiss();
        }
        YSDKApi.logout();
        isNotifyDelivery = false;
    }

    // 停止等待窗口
    public void stopWaiting()
    {
        // Runs on the UI thread, so callers on any thread may call it; it dismisses only a dialog
        // that exists and is showing.
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                Log.d(LOG_TAG, "stopWaiting");
                if(mAutoLoginWaitingDlg != null && mAutoLoginWaitingDlg.isShowing())
                {
                    mAutoLoginWaitingDlg.dismiss();
                }
            }
        });
    }

    // 根据getLoginRecord的结果，决定是否需要发货或查询用户信息登入
    public void letUserLogin()
    {	Log.i(TAG,"letUserLogin方法：");
        // Reads YSDK's login record; a nonzero ret logs out and stops. With a delivery retry
        // pending, it calls doDelivery with isFirst false, so a second 611 shows an error instead
        // of asking for another login. Otherwise it caches the balance and routes by platform.
        // Guest goes straight to receiverResult with the record's openid and nickname; QQ and WX
        // query the profile first. The platform number indexes ePlatform.values(), so it must be a
        // valid ordinal.
        UserLoginRet ret = new UserLoginRet();
        int platform = YSDKApi.getLoginRecord(ret);

        Log.d(LOG_TAG, "flag: " + ret.flag);
        Log.d(LOG_TAG, "platform: " + ret.platform);

        if ( ret.ret  != 0 ) {
            showToastTips("UserLogin error!!!");
            Log.d(LOG_TAG, "UserLogin error!!!");
            letUserLogout();
            return; // 在未重新走流程登入前强制登出
        }

        if (isNotifyDelivery){
            doDelivery(false,2);
        }else{
            queryBalance();
            Log.i(TAG,"platform:"+platform);
            switch(ePlatform.values()[platform]){
                case Guest:
                    Log.i(TAG,"queryUserInfo方法获取Guest信息");
                    PersonInfo pi = new PersonInfo();
                    pi.openId = ret.open_id;
                    pi.nickName = ret.nick_name;
                    pi.pictureLarge = "";
                    receiverResult(platform,pi);
                    break;
                case QQ:
                    Log.i(TAG,"queryUserInfo方法获取QQ个人信息");
                    YSDKApi.queryUserInfo(ePlatform.QQ);
                    break;
                case WX:
                    Log.i(TAG,"queryUserInfo方法获取WX个人信息");
                    YSDKApi.queryUserInfo(ePlatform.WX);
                    break;
            }
        }
        // Reached on every path that passed the ret check, so a pending delivery retry runs at
        // most once per login.
        isNotifyDelivery = false;
    }

    // 异账号显示
    public void showDiffLogin()
    {
        // Built on the UI thread. Either button tries YSDKApi.switchUser—false keeps the local
        // account, true takes the account that was launched in—and logs out when the switch
        // returns false.
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle("异账号提示");
                builder.setMessage("你当前拉起的账号与你本地的账号不一致，请选择使用哪个账号登陆：");
                builder.setPositiveButton("本地账号", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        showToastTips("选择使用本地账号");
                        if ( MainActivity.LANG.equals(LANG_JAVA) ) {
                            if ( false == YSDKApi.switchUser(false) )
                                letUserLogout();
                        }
                    }
                });
                builder.setNeutralButton("拉起账号", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        showToastTips("选择使用拉起账号");
                        if ( MainActivity.LANG.equals(LANG_JAVA) ) {
                            if ( false == YSDKApi.switchUser(true) )
                                letUserLogout();
                        }
                    }
                });

                builder.show();
            }
        });
    }

    /**
     * 申请读取手机状态及存储权限
     */
    private void  requestReadPhoneState(){
        // Requests only the permissions still missing; e.g. with phone state granted and storage
        // not, a one-element array is sent. When none are missing, initDevices runs at once and no
        // dialog appears.
        String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
        List<String> mPermissionList = new ArrayList<>();
        for (int i = 0;i<permissions.length;i++){
            if(ContextCompat.checkSelfPermission(this,permissions[i])!= PackageManager.PERMISSION_GRANTED){
                mPermissionList.add(permissions[i]);
            }
        }
        if(mPermissionList.size()>0){
            permissions = mPermissionList.toArray(new String[mPermissionList.size()]);
            ActivityCompat.requestPermissions(this,permissions,REQUEST_READ_PHONE_STATE);
        }else{
            initDevices();
        }
    }

    private void requestSystemAlertWindow(){
        int floatPermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.SYSTEM_ALERT_WINDOW);
        if(floatPermissionCheck!= PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.SYSTEM_ALERT_WINDOW},REQUEST_READ_PHONE_STATE);
        }
    }

    public void sendResult(String params){
    }

    /**
     * 登陆OAuth返回参数并处理再客户端登陆
     * @param platform
     * @param pi
     */
    public void receiverResult(int platform,PersonInfo pi){
        // Ignored while isFirstStart is true or pi is null. Maps the platform to roleType; Guest
        // becomes PHONE, replaces openid with the stored phone number and adds the code. It then
        // adds sdkappid, channel_id, the type ordinal, time and the stored username, plus logbind
        // and token for SWITCH_ACCOUNT. The sign covers exactly these fields; nickname and headico
        // are added after signing. The result goes to _doPlatformLogin.
        if(!isFirstStart && pi!=null){
            final JSONObject dataObj = new JSONObject();
            try {
                dataObj.put("openid", pi.openId);
                switch(ePlatform.values()[platform]){
                    case QQ:
                        roleType = FGRoleType.QQ;
                        break;
                    case WX:
                        roleType = FGRoleType.WX;
                        break;
                    case Guest:
                        roleType = FGRoleType.PHONE;
                        dataObj.put("code",ppl.code);
                        dataObj.put("openid",ppl.phoneNo);
                        break;
                }
                long currentTimeMillis = System.currentTimeMillis();
                UserInfoBean ui = loginUtils.getUserInfoFromStorage();
                dataObj.put("sdkappid", "YOUR_SDK_APPID");
                dataObj.put("channel_id", "YOUR_CHANNEL_ID");
                dataObj.put("type",""+roleType.ordinal());
                dataObj.put("time",currentTimeMillis);
                if(ui!=null)
                    dataObj.put("username",ui.getUsername());
                if(lt == FGLoginType.SWITCH_ACCOUNT){
                    dataObj.put("logbind","1");
                    dataObj.put("token",ui.getApi_token());
                }
                String str = LibMD5Utils.buildSignStr(dataObj);
                String sign_str = LibMD5Utils.getMD5(str + "&key=YOUR_SIGN_KEY");
                dataObj.put("sign", sign_str);
                dataObj.put("nickname", pi.nickName);
                dataObj.put("headico", pi.pictureLarge);
                _doPlatformLogin(dataObj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    // 支付结果回调
    public void afterMDSPay(PayRet ret) {
        // ret 0 means the SDK call finished, and payState gives the outcome. Only state 0 closes
        // the dialog, requests delivery with isFirst true and pay_token 1, and clears
        // isExecutePay. A nonzero ret is read by flag: 3100 logs out, removes the saved order and
        // overwrites the stored user with an empty bean; 4001, 4002 and other flags only toast and
        // log.
        if ( ret.ret == 0 ) {
            switch (ret.payState) {
                case 0: {
                    loginDialog.close();
                    doDelivery(true,1);
                    isExecutePay = false;
                }break;
                case 1:// 用户取消支付
                    Toast.makeText(this,"用户取消支付",Toast.LENGTH_LONG).show();
                    Log.i(TAG,"用户取消支付"+ret.toString());
                    break;
                case 2:
                    Toast.makeText(this,"用户支付异常，请稍后再试",Toast.LENGTH_LONG).show();
                    Log.i(TAG,"用户支付异常，请稍后再试"+ret.toString());
                    break;
                case -1:
                    Toast.makeText(this,"用户支付结果未知",Toast.LENGTH_LONG).show();
                    Log.i(TAG,"用户支付结果未知"+ret.toString());
                    break;
            }
        } else {
            switch (ret.flag) {
                // 登录态过期，需要重新登入
                case 3100:
                    Toast.makeText(this,"登录态过期，请重新登录",Toast.LENGTH_LONG).show();
                    this.letUserLogout();
                    preference.removeInfo("order");
                    loginUtils.writeStorage(new UserInfoBean());
                    break;
                case 4001:
                    Toast.makeText(this,"用户取消支付",Toast.LENGTH_LONG).show();
                    Log.i(TAG,"用户取消支付"+ret.toString());
                    break;
                case 4002:
                    Toast.makeText(this,"用户支付失败，参数错误",Toast.LENGTH_LONG).show();
                    Log.i(TAG,"支付失败，参数错误"+ret.toString());
                    break;
                default:// 其他错误
                    Toast.makeText(this,"用户支付异常，请稍后再试",Toast.LENGTH_LONG).show();
                    Log.i(TAG,"用户支付异常，请稍后再试"+ret.toString());
                    break;
            }
        }
    }

    /**
     * Sends billno from the saved order plus a sign over billno and sdkappid; openkey, pfkey and
     * pay_token are added after signing. errno 1001 shows a success dialog for 10000 ms. errno 0
     * with statusCode 611 on a first attempt shows a dialog whose close sets isNotifyDelivery and
     * re-runs the last authorization, so letUserLogin repeats this call with isFirst false.
     */
    private void doDelivery(final boolean isFirst,int pay_token){
        JSONObject params_obj = new JSONObject();
        try {
            YYBUserLoginRet userRet = getYYBUserLoginRet();
            String order_str = preference.getInfo("order");
            params_obj.put("billno",new JSONObject(order_str).getString("order_no"));
            params_obj.put("sdkappid", "YOUR_SDK_APPID");
            String sign_str = LibMD5Utils.buildSignStr(params_obj);
            params_obj.put("sign",LibMD5Utils.getMD5(sign_str+ "&key=YOUR_SIGN_KEY"));
            params_obj.put("openkey",userRet.getOpenkey());
            params_obj.put("pfkey",userRet.getPfkey());
            params_obj.put("pay_token",pay_token);

            // 通知服务器发放道具并提示用户
            LibHttpUtils.httpPostResponse("https://api.game-platform.example/api/appsdk/yybyxbnotify", params_obj.toString(), new LibHttpUtils.OnRequestListener() {
                @Override
                public void beforeRequest(Object params) {

                }

                @Override
                public void doRequest() {

                }

                @Override
                public void afterRequestSuccess(Response response) {
                    if(response==null || response.code()!=200){
                        return;
                    }
                    try {
                        String body_str = response.body().string();
                        JSONObject bodyObj = new JSONObject(body_str);
                        if(bodyObj.getInt("errno") ==1001){
                            dialogUtils.showRunMThreadDialog(MainActivity.this,"支付成功，正在发放道具，请稍后在游戏中查收！",10000);
                        }else if(bodyObj.getInt("errno") ==0){
                            if(bodyObj.getInt("statusCode") == 611){
                                if(isFirst){
                                    dialogUtils.showRunMThreadDialog(MainActivity.this,"扣款失败，重新登陆后进行扣款发货！", DEFAULT_DURATION, new CloseDialogListener() {
                                        @Override
                                        public void onClose() {
                                            isNotifyDelivery = true;
                                            if(lastRoleType == null){
                                                UserInfoBean userInfoBean =  loginUtils.getUserInfoFromStorage();
                                                // Falls back to the stored user's roletype ordinal;
                                                // kinds other than WX and QQ start no authorization,
                                                // so the retry waits for a later login.
                                                lastRoleType = FGRoleType.values()[userInfoBean.getRoletype()];
                                            }
                                            switch (lastRoleType){
                                                case WX:
                                                    WXAuth();
                                                    break;
                                                case QQ:
                                                    QQAuth();
                                                    break;
                                            }
                                        }
                                    });
                                }else{
                                    dialogUtils.showRunMThreadDialog(MainActivity.this,"道具发放失败，请联系客服！code=611", DEFAULT_DURATION);
                                }
                            }else{
                                dialogUtils.showRunMThreadDialog(MainActivity.this,"道具发放失败，请联系客服！", DEFAULT_DURATION);
                            }
                        }
                        Log.i(TAG,body_str);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void afterRequestFailed(Response response) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Posted to the UI thread for the toast; like the quick-login path, it loads both URLs with
     * the new token only after checkOpenService reports entrySuccess.
     */
    private void restartWebView(final String token){
        platform_webView.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this,"重新加载游戏中...",Toast.LENGTH_LONG).show();
                final String gameUrl = LibSysUtils.FormatString("https://res.game-platform.example/game.html?code={1}", token);
                final String platformUrl = LibSysUtils.FormatString("https://www.game-platform.example/icons/game/{1}/{2}", "YOUR_SDK_APPID", token);
                OpenServiceApi.checkOpenService(MainActivity.this, eLogin.YYB, new OpenServiceListener() {
                    @Override
                    public void entrySuccess(JSONObject obj) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mWebView.loadUrl(gameUrl);
                                platform_webView.loadUrl(platformUrl);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Posts params to url on a new thread. On errno 1001 with isReload, it copies the returned
     * token and username, the current logbind and the roleType ordinal into the stored user, saves
     * it and reloads both web views with the new token. Without isReload the response is only
     * logged, and failures are logged too.
     */
    public void restartBindAccount(final Activity activity, final String url, final String params, final boolean isReload){
        Log.i(TAG, "restartBindAccount begin: "+params);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response res = LibHttpUtils.httpPostResponse(url,params);
                try {
                    Log.i(TAG, "restartBindAccount 请求结束 code : "+(res==null ? null : res.code()));
                    if(res==null||res.code()!=200){
                        Log.i(TAG,"phonebind 账号绑定错误");
                    }else{
                        String bodyStr = res.body().string();
                        Log.i(TAG, "restartBindAccount 请求结束 body_str: "+bodyStr);
                        JSONObject bodyObj = new JSONObject(bodyStr);
                        if(bodyObj.getInt("errno") ==1001){
                            if(isReload) {
                                JSONObject dataObj = (JSONObject) bodyObj.get("data");
                                UserInfoBean ui = loginUtils.getUserInfoFromStorage();
                                ui.setApi_token(dataObj.getString("api_token"));
                                ui.setUsername(dataObj.getString("username"));
                                ui.setLogbind(getLogbind());
                                ui.setRoletype(roleType.ordinal());
                                loginUtils.writeStorage(ui);
                                restartWebView(ui.getApi_token());
                            }else{
                                Log.i(TAG,"restartBindAccount 获取手机验证码："+bodyObj.toString());
                            }
                        }else{
                            Log.i(TAG,"restartBindAccount 绑定失败 end");
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Starts this activity again with FLAG_ACTIVITY_CLEAR_TOP, which clears activities above it in
     * the task; reloadUrl is added only when url is non-null, and onNewIntent loads it.
     */
    public void restartApplication(Activity activity,String url) {
        Log.i(TAG,"restartApplication activity name : "+activity.getClass().getName());
        Intent intent = new Intent(activity,MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("isReload",true);
        intent.putExtra("code",0);
        if(url!=null)
            intent.putExtra("reloadUrl",url);
        startActivity(intent);
    }

    /**
     * Holder for the phone-login pair; the single ppl instance lives as long as the activity, so
     * each PhoneLogin call overwrites the earlier values.
     */
    private class PPhoneLogin{
        public String code;
        public String phoneNo;
    }

}
