/*
 * Exercises MainActivity's login paths end to end: the first-start choice dialog, the three-second
 * quick login of a stored user, guest, QQ, WeChat and phone logins, the server-opening countdown,
 * bound-account conflicts and a failed YSDK result. Each test seeds storage or the server before
 * start(). It then acts by clicking dialog texts or calling the pages' JavaScript interfaces
 * directly, and checks dialog texts, toasts, the stored user and the game WebView's last URL.
 * Network work finishes on app threads, so outcomes are awaited with waitUntil rather than a
 * single idle.
 */
package com.tencent.tmgp.yxyfk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.tmgp.yxyfk.interation.FGJsInteration;
import com.tencent.tmgp.yxyfk.interation.JsInteration;
import com.tencent.tmgp.yxyfk.ui.activity.MainActivity;
import com.tencent.tmgp.yxyfk.ui.dialog.CustomProgressDialog;
import com.tencent.tmgp.yxyfk.ui.x5webview.X5WebView;
import com.tencent.tmgp.yxyfk.utils.LibMD5Utils;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import platform.PlatformServer;

public class LoginTest extends AppTest {

    @Test
    public void firstStartShowsTheLoginDialogWithItsChoices() {
        start();
        assertTrue(dialog().isShowing());
        // Visible texts in layout order, with hints for the empty phone and code fields; any
        // change to the dialog's visible views changes this string.
        assertEquals("请选择登陆方式|QQ登陆|微信登陆|快速游戏|请输入手机号|请输入验证码|获取验证码|登陆|", texts(dialog()));
    }

    @Test
    public void storedUserQuickLogsInAfterThreeSeconds() {
        String user = storeUser(server.createAccount());
        start();
        // A stored user gets only the logging-in text and the switch-account button instead of the
        // choices.
        assertEquals("登陆中...|切换账号|", texts(dialog()));
        // At 2900 ms the countdown has not fired. The next 100 ms reach 3000 ms, and the request
        // the countdown starts ends on another thread, hence the waitUntil.
        idleFor(2900);
        assertNull(gameUrl());
        idleFor(100);
        waitUntil(() -> gameUrl() != null);
        assertEquals(gameUrlOf(user), gameUrl());
        assertFalse(dialog().isShowing());
    }

    @Test
    public void aLaterLoginCountdownRunsItsOwnThreeSeconds() {
        String user = storeUser(server.createAccount());
        start();
        idleFor(500);
        click(dialog(), "切换账号");
        // Uptime just before recreation, so the idle below can stop 2900 ms after the new activity
        // starts counting, however long recreate() took.
        long recreated = SystemClock.uptimeMillis();
        controller.recreate();
        activity = controller.get();
        // This reaches about 3400 ms after the first start, past the 3000 ms mark of the first
        // countdown, yet the dialog still waits: the new activity counts its own three seconds and
        // finishes within the next 200 ms.
        idleFor(recreated + 2900 - SystemClock.uptimeMillis());
        assertEquals("登陆中...|切换账号|", texts(dialog()));
        assertTrue(dialog().isShowing());
        idleFor(200);
        waitUntil(() -> gameUrl() != null);
        assertEquals(gameUrlOf(user), gameUrl());
        assertFalse(dialog().isShowing());
    }

    @Test
    public void loadingMessageCloseButtonClosesItOnce() {
        start();
        // An array so the lambda can count calls.
        int[] closed = {0};
        // The listener is static, so the test clears it again at its end.
        CustomProgressDialog.setListener(() -> closed[0]++);
        Dialog loading = CustomProgressDialog.createLoadingMessage(activity, "拉取QQ授权中");
        loading.show();
        loading.findViewById(R.id.loading_message_close_btn).performClick();
        idle();
        assertFalse(loading.isShowing());
        // One click dismisses the dialog and notifies the listener exactly once.
        assertEquals(1, closed[0]);
        CustomProgressDialog.setListener(null);
    }

    @Test
    public void guestQuickLoginStoresTheAccountAndLoadsTheGame() {
        start();
        // Taken before login: the panel stays visible after the game URL loads and goes only when
        // the game page reports that it has finished.
        View bootPanel = activity.findViewById(R.id.boot_panel);
        click(dialog(), "快速游戏");
        waitUntil(() -> gameUrl() != null);
        String token = users().getUserInfoFromStorage().getApi_token();
        assertEquals(gameUrlOf(users().getUserInfoFromStorage().getUsername()), gameUrl());
        // The platform WebView receives the same token as the stored guest account, placed in its
        // icon path.
        assertEquals("https://www.game-platform.example/icons/game/YOUR_SDK_APPID/" + token,
                shadowOf(webView(activity.findViewById(R.id.platform_webView))).getLastLoadedUrl());
        assertEquals(View.VISIBLE, bootPanel.getVisibility());
        X5WebView game = activity.findViewById(R.id.webView1);
        // Robolectric WebViews don't load pages, so the finished callback is invoked by hand.
        game.getWebViewClient().onPageFinished(game, gameUrl());
        assertEquals(View.GONE, bootPanel.getVisibility());
    }

    @Test
    public void failedQuickLoginToastsNetworkError() throws Exception {
        // Started and stopped at once, so its base URL has no listener.
        PlatformServer closed = new PlatformServer();
        closed.stop();
        start();
        // Set after start(), so only the quick-login request goes to the closed server; it fails
        // with the network-error toast.
        System.setProperty("yxyfk.server", closed.base());
        click(dialog(), "快速游戏");
        waitUntil(() -> "网络加载异常".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(gameUrl());
    }

    @Test
    public void openingCountdownLoadsTheGameAtZero() {
        // The server reports an opening time text with 5 seconds left. After quick login the
        // dialog shows 00:05, shows another value after 4000 ms with no game loaded, and at 5500
        // ms in total the game loads and the dialog closes.
        server.openAt("2027年1月1日10:00", 5);
        start();
        click(dialog(), "快速游戏");
        waitUntil(() -> texts(dialog()).contains("本服将于2027年1月1日10:00开服"));
        Dialog openDialog = dialog();
        assertTrue(texts(openDialog).contains("00:05"));
        idleFor(4000);
        assertNull(gameUrl());
        assertFalse(texts(openDialog).contains("00:05"));
        idleFor(1500);
        waitUntil(() -> gameUrl() != null);
        assertEquals(gameUrlOf(users().getUserInfoFromStorage().getUsername()), gameUrl());
        assertFalse(openDialog.isShowing());
    }

    @Test
    public void unreadableOpeningCheckStillLetsThePlayerIn() {
        // An opening check the app can't read is treated as open.
        server.setOpenCheckBroken(true);
        start();
        click(dialog(), "快速游戏");
        waitUntil(() -> gameUrl() != null);
        assertEquals(gameUrlOf(users().getUserInfoFromStorage().getUsername()), gameUrl());
    }

    @Test
    public void qqLoginBindsTheAccountAndLoadsTheGameWithItsToken() {
        start();
        click(dialog(), "QQ登陆");
        waitUntil(() -> gameUrl() != null);
        // In tests, QQ login authorizes as openid-QQ; the server account bound to that openid
        // becomes the stored user.
        String user = server.userOf("openid-QQ");
        assertEquals(user, users().getUserInfoFromStorage().getUsername());
        assertEquals(gameUrlOf(user), gameUrl());
        assertTrue(activity.preference.getInfo("YYB_USER_INFO").contains("\"open_id\":\"openid-QQ\""));
        // The balance is saved later than the user info, so the test waits for it.
        waitUntil(() -> activity.preference.getInfo("YYB_USER_BALANCE_INFO") != null);
    }

    @Test
    public void weChatAuthorizationResultGoesToThePageSigned() throws Exception {
        start();
        click(dialog(), "微信登陆");
        waitUntil(() -> gameUrl() != null);
        // The WeChat user info is nested as a string under "UserInfoResponse json" in the
        // broadcast's Result extra; sendBroadcastSync delivers it before returning.
        JSONObject info = new JSONObject().put("open_id", "openid-WX").put("nick_name", "nick-WX").put("picture_large", "");
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(new Intent(MainActivity.LOCAL_ACTION)
                .putExtra("Result", new JSONObject().put("UserInfoResponse json", info.toString()).toString()));
        idle();
        String url = gameUrl();
        assertTrue(url.startsWith("javascript:SDKAPPUSE.login("));
        // The page call has the form SDKAPPUSE.login("<JSON>", function…). The text between '('
        // and ', function' is a JSON string literal, so JSONTokener unquotes it and the result is
        // parsed again as an object.
        JSONObject sent = new JSONObject((String) new JSONTokener(url.substring(url.indexOf('(') + 1, url.indexOf(", function"))).nextValue());
        String sign = (String) sent.remove("sign");
        // nickname and headico are outside the signed fields, so they are dropped before the MD5
        // is recomputed over the remaining fields with the key appended.
        sent.remove("nickname");
        sent.remove("headico");
        assertEquals(LibMD5Utils.getMD5(LibMD5Utils.buildSignStr(sent) + "&key=YOUR_SIGN_KEY"), sign);
    }

    @Test
    public void phoneLoginSendsTheCodeThroughThePageAndSignsInAsPhone() {
        String user = storeUser(server.createAccount());
        start();
        click(dialog(), "切换账号");
        idle();
        // Switching account ends the YSDK login and leaves the choice dialog open.
        assertFalse(activity.isYSDKLogin());
        Dialog login = dialog();
        assertEquals("请选择登陆方式", ((TextView) login.findViewById(R.id.login_title_tv)).getText().toString());
        click(login, "获取验证码");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.phone_et)).setText("13800000000");
        click(login, "获取验证码");
        idle();
        // The code request reaches the game page as a SDKAPPUSE.logincode script call that carries
        // the phone number.
        assertTrue(gameUrl().startsWith("javascript:SDKAPPUSE.logincode("));
        assertTrue(gameUrl().contains("13800000000"));
        // The app registers this object as "android" on the game WebView; calling loginCode here
        // plays the part of the page's answer.
        JsInteration page = (JsInteration) shadowOf(gameView()).getJavascriptInterface("android");
        // errno 0 shows its message as a toast and leaves the button enabled; errno 1001 disables
        // the button and starts a 60-second countdown on it.
        page.loginCode("{\"errno\":0,\"message\":\"发送过于频繁\"}");
        assertEquals("发送过于频繁", ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.get_code_btn).isEnabled());
        page.loginCode("{\"errno\":1001}");
        idle();
        assertFalse(login.findViewById(R.id.get_code_btn).isEnabled());
        assertEquals("60秒", ((TextView) login.findViewById(R.id.get_code_btn)).getText().toString());
        click(login, "登陆");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.code_et)).setText("1234");
        click(login, "登陆");
        // Logging in by phone keeps the stored account, and the server then maps the phone number
        // to that account.
        waitUntil(() -> gameUrlOf(user).equals(gameUrl()));
        assertEquals(user, server.userOf("13800000000"));
    }

    @Test
    public void alreadyBoundAccountAsksBeforeSwitching() {
        String local = storeUser(server.createAccount());
        String other = server.createAccount();
        // openid-QQ already belongs to another account, so choosing QQ raises the bound-account
        // question.
        server.bind("openid-QQ", other);
        start();
        click(dialog(), "切换账号");
        click(dialog(), "QQ登陆");
        waitUntil(() -> texts(dialog()).contains("QQ号已被绑定，是否切换账号？"));
        // Declining closes the dialog and keeps the local account.
        click(dialog(), "否");
        idle();
        assertFalse(dialog().isShowing());
        assertEquals(local, users().getUserInfoFromStorage().getUsername());

        // Asking again through QQAuth() repeats the question; accepting switches to the other
        // account and stores its token.
        activity.QQAuth();
        waitUntil(() -> dialog().isShowing() && texts(dialog()).contains("QQ号已被绑定，是否切换账号？"));
        click(dialog(), "切换");
        waitUntil(() -> gameUrlOf(other).equals(gameUrl()));
        assertEquals(other, users().getUserInfoFromStorage().getUsername());
        assertEquals(server.tokenOf(other), users().getUserInfoFromStorage().getApi_token());
    }

    @Test
    public void switchAccountFromThePlatformPageReloadsTheGameWithTheNewToken() {
        storeUser(server.createAccount());
        String other = server.createAccount();
        server.bind("openid-WX", other);
        start();
        FGJsInteration platformPage = (FGJsInteration) shadowOf(webView(activity.findViewById(R.id.platform_webView)))
                .getJavascriptInterface("android");
        // logbind 1 opens the switch dialog, and that dialog hides the guest button.
        platformPage.showLogin("{\"logbind\":1}");
        assertEquals("登陆切换", ((TextView) dialog().findViewById(R.id.login_title_tv)).getText().toString());
        assertEquals(View.GONE, dialog().findViewById(R.id.guest_login_btn).getVisibility());
        click(dialog(), "微信登陆");
        waitUntil(() -> gameUrlOf(other).equals(gameUrl()));
        assertEquals(other, users().getUserInfoFromStorage().getUsername());
    }

    @Test
    public void failedYsdkLoginLogsOutWithAToast() {
        start();
        YSDKApi.login(ePlatform.QQ);
        idle();
        UserLoginRet failed = new UserLoginRet();
        failed.ret = 1;
        // A failed result (ret 1), handed straight to a new YSDKCallback, shows a toast and clears
        // the YSDK login.
        new YSDKCallback(activity).onLoginNotify(failed);
        assertEquals("登陆失败，请重新登陆", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isYSDKLogin());
    }
}
