/*
 * Checks MainActivity's platform features: the floating button served through FloatingService and
 * its panel, the overlay permission request and its result, and platform-page calls that open the
 * switch dialog or switch the game. It also covers the back-key exit confirmation, the device-info
 * upload that needs phone permissions, and the choice offered when a launch intent names another
 * account. Each test starts the activity and triggers the feature through a shadow, the platform
 * page's "android" interface or a dialog button. It then asserts on shadows of the application,
 * the window manager and the dialogs.
 */
package com.tencent.tmgp.yxyfk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tencent.tmgp.yxyfk.interation.FGJsInteration;
import com.tencent.tmgp.yxyfk.service.FloatingService;
import com.tencent.ysdk.framework.common.ePlatform;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

public class PlatformTest extends AppTest {

    private FGJsInteration platformPage() {
        // The object the app registers as "android" on the platform WebView, used to call the
        // page's entry points directly.
        return (FGJsInteration) shadowOf(webView(activity.findViewById(R.id.platform_webView))).getJavascriptInterface("android");
    }

    @Test
    public void floatingButtonOpensThePlatformPanelAndIsUnboundOnce() {
        // Overlay drawing is allowed before start(), so the activity goes straight to
        // FloatingService instead of asking for permission.
        ShadowSettings.setCanDrawOverlays(true);
        start();
        Intent bound = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        assertEquals(FloatingService.class.getName(), bound.getComponent().getClassName());
        // The button starts 100 px from the right edge and a third of the way down the screen; a
        // 1080 by 1920 display gives 980 and 640.
        assertEquals(metrics.widthPixels - 100, bound.getIntExtra("startX", 0));
        assertEquals(metrics.heightPixels / 3, bound.getIntExtra("startY", 0));
        assertTrue(bound.hasExtra("platform_url"));

        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        // The floating button is the view added last to the window manager.
        View button = windows.getViews().get(windows.getViews().size() - 1);
        View panel = activity.findViewById(R.id.platform_layout);
        // While closed the panel is INVISIBLE, not GONE; clicking the button shows it and the
        // close image hides it again.
        assertEquals(View.INVISIBLE, panel.getVisibility());
        button.performClick();
        idle();
        assertEquals(View.VISIBLE, panel.getVisibility());
        activity.findViewById(R.id.platfort_close_btn_image).performClick();
        idle();
        assertEquals(View.INVISIBLE, panel.getVisibility());

        // Destroying the activity unbinds exactly one connection, and after an idle the button is
        // gone from the window manager.
        controller.pause().stop().destroy();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
        idle();
        assertFalse(windows.getViews().contains(button));
    }

    @Test
    public void overlayPermissionIsAskedForAndItsAnswerHandled() {
        start();
        // Without overlay permission, start() shows a toast and asks for the overlay settings
        // screen for a result.
        assertEquals("请开启悬浮窗体否则无法领取礼包~！", ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        // A cancelled answer shows the failure toast and starts no service.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals("权限授予失败，无法开启悬浮窗", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        // With the permission now granted, an OK answer shows the success toast and starts
        // FloatingService.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals("权限授予成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(FloatingService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void platformPageShowsTheSwitchDialogOnlyForLogbindAndSwitchesTheGame() {
        storeUser(server.createAccount());
        start();
        // logbind 0 leaves the stored user's logging-in dialog as it was; only logbind 1 opens the
        // switch dialog.
        platformPage().showLogin("{\"logbind\":0}");
        assertEquals("登陆中...|切换账号|", texts(dialog()));
        platformPage().showLogin("{\"logbind\":1}");
        assertEquals("登陆切换", ((TextView) dialog().findViewById(R.id.login_title_tv)).getText().toString());

        platformPage().switchGame("https://res.game-platform.example/other.html");
        // switchGame() starts an activity intent; delivering it as a new intent makes the game
        // WebView load the new URL.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        controller.newIntent(restart);
        assertEquals("https://res.game-platform.example/other.html", gameUrl());
    }

    @Test
    public void backKeyAsksBeforeExiting() {
        start();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals("确认退出游戏吗？|我意已决|不，在等等|", texts(dialog()));
        // Declining dismisses the dialog and the game continues.
        click(dialog(), "不，在等等");
        idle();
        assertFalse(dialog().isShowing());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        // Confirming exits the process. A temporary SecurityManager records the exit code and
        // throws to stop the exit, and it permits everything else so the test can continue and
        // restore the previous manager.
        SecurityManager previous = System.getSecurityManager();
        // Stays -1 until checkExit runs, so the assertion proves exit was called with 0.
        int[] status = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            click(dialog(), "我意已决");
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(previous);
        }
        assertEquals(0, status[0]);
        // The game WebView is destroyed on the exit path.
        assertTrue(shadowOf(gameView()).wasDestroyCalled());
    }

    @Test
    public void deviceInfoIsUploadedOnlyWithThePhonePermissions() throws Exception {
        start();
        // start() requests the permissions with code 1235; none are granted, so after 300 ms of
        // real time nothing has been uploaded.
        assertEquals(1235, shadowOf(activity).getLastRequestedPermission().requestCode);
        Thread.sleep(300);
        assertNull(server.deviceInfo());

        // With both permissions granted, a second start uploads the device model and the Android
        // release.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        waitUntil(() -> server.deviceInfo() != null);
        assertTrue(server.deviceInfo().contains("\"phonemodel\":\"" + android.os.Build.MODEL + "\""));
        assertTrue(server.deviceInfo().contains("\"android_version\":\"" + android.os.Build.VERSION.RELEASE + "\""));
    }

    @Test
    public void anotherAccountFromALaunchAsksWhichToUse() {
        start();
        click(dialog(), "QQ登陆");
        waitUntil(() -> gameUrl() != null);

        // A launch intent naming QQ and another openid raises the other-account alert; its
        // positive button keeps the current user.
        controller.newIntent(new Intent().putExtra("platform", ePlatform.QQ.val()).putExtra("openid", "openid-launch"));
        idle();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("异账号提示", shadowOf(choice).getTitle().toString());
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.preference.getInfo("YYB_USER_INFO").contains("openid-QQ"));

        controller.newIntent(new Intent().putExtra("platform", ePlatform.QQ.val()).putExtra("openid", "openid-launch"));
        idle();
        // The neutral button switches to the launch account, which the server then maps to an
        // account.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitUntil(() -> server.userOf("openid-launch") != null);
        assertTrue(activity.preference.getInfo("YYB_USER_INFO").contains("openid-launch"));

        // Pressing the first alert's positive button again, after the switch, leaves YSDK logged
        // out.
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(activity.isYSDKLogin());
    }
}
