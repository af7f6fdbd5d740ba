/*
 * Tests payments started by the game page. After a QQ sign-in, pay() on the page's "android"
 * interface takes an order number; the app saves the order under "order", pays through YSDK and
 * then has the server deliver. The server reports order status 2 after a cancelled or undeducted
 * payment and 1 after delivery. Other tests cover paying before any YSDK login, binding a guest
 * account before paying, the toast for each YSDK failure flag, retrying after a failed deduction,
 * calling doPay directly, and the page's fg() log call.
 */
package com.tencent.tmgp.yxyfk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.tencent.tmgp.yxyfk.interation.JsInteration;
import com.tencent.tmgp.yxyfk.ui.activity.MainActivity;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.pay.PayRet;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends AppTest {

    /** Signs in with QQ from the first start's dialog; returns the platform account. */
    private String signInWithQQ() {
        start();
        click(dialog(), "QQ登陆");
        waitUntil(() -> gameUrl() != null);
        // The server account bound to the openid that QQ login yields in tests.
        return server.userOf("openid-QQ");
    }

    private JsInteration page() {
        return (JsInteration) shadowOf(gameView()).getJavascriptInterface("android");
    }

    private static String orderParams(String orderNo) {
        // The JSON the page hands to pay(); the order number is inserted as given.
        return "{\"order_no\":\"" + orderNo + "\"}";
    }

    private static boolean logged(String message) {
        // ShadowLog keeps every log call, so a message logged under MainActivity.TAG can be
        // searched for afterwards.
        return ShadowLog.getLogsForTag(MainActivity.TAG).stream().anyMatch(log -> log.msg.contains(message));
    }

    @Test
    public void payRechargesThroughYsdkAndHasThePlatformDeliver() {
        // An order of 6 for the signed-in account, with its goods name and description.
        String order = server.createOrder(signInWithQQ(), 6, "元宝", "60元宝");
        page().pay(orderParams(order));
        // The loading dialog appears before the payment screen is reached.
        assertTrue(texts(dialog()).contains("拉取支付界面中..."));
        // Paid is still false from setUpServer, so YSDK reports a cancel; the order stays saved
        // and the server holds it at status 2.
        waitUntil(() -> "用户取消支付".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.preference.getInfo("order").contains(order));
        assertEquals(2, server.orderStatus(order));

        // With paid true the same order is paid, delivered (status 1) and confirmed in a dialog.
        YSDKApi.setPaid(true);
        page().pay(orderParams(order));
        waitUntil(() -> server.orderStatus(order) == 1);
        waitUntil(() -> texts(dialog()).contains("支付成功，正在发放道具，请稍后在游戏中查收！"));

        // A third pay() of the same order is checked only by its log line.
        page().pay(orderParams(order));
        waitUntil(() -> logged("获取订单以支付"));
    }

    @Test
    public void payWithoutYsdkLoginAsksToLogInFirst() {
        start();
        // Empty params are logged under GAME_SDK and open the login choice dialog.
        page().pay("");
        idle();
        assertTrue(ShadowLog.getLogsForTag("GAME_SDK").stream().anyMatch(log -> log.msg.contains("未传递订单参数")));
        assertEquals("请选择登陆方式", ((TextView) dialog().findViewById(R.id.login_title_tv)).getText().toString());
        // With params but no YSDK login, the please-log-in message appears first and the switch
        // dialog follows 1500 ms later.
        page().pay(orderParams("NONE"));
        idle();
        assertTrue(texts(dialog()).contains("请先登陆"));
        idleFor(1500);
        assertEquals("登陆切换", ((TextView) dialog().findViewById(R.id.login_title_tv)).getText().toString());
        assertTrue(dialog().isShowing());
    }

    @Test
    public void bindBeforePayMakesTheOrderAfterTheLogin() throws Exception {
        start();
        click(dialog(), "快速游戏");
        waitUntil(() -> gameUrl() != null);
        String guest = users().getUserInfoFromStorage().getUsername();
        String params = "{\"orderid\":\"g1\",\"money\":\"6\",\"goodsname\":\"元宝\",\"goodsnum\":\"1\",\"goodsdesc\":\"60元宝\"}";
        // Order params passed to showLogin open the bind dialog; a second call keeps that same
        // dialog rather than opening a new one.
        page().showLogin(params);
        Dialog bind = dialog();
        assertEquals("请选择要绑定的账号", ((TextView) bind.findViewById(R.id.login_title_tv)).getText().toString());
        page().showLogin(params);
        assertEquals(bind, dialog());

        YSDKApi.setPaid(true);
        // Binding QQ to the guest account creates the order after login from the saved params and
        // pays it: money 6, status 1.
        click(bind, "QQ登陆");
        waitUntil(() -> texts(dialog()).contains("支付成功，正在发放道具，请稍后在游戏中查收！"));
        assertEquals(guest, server.userOf("openid-QQ"));
        String order = new JSONObject(activity.preference.getInfo("order")).getString("order_no");
        assertEquals(1, server.orderStatus(order));
        assertEquals(6, new JSONObject(activity.preference.getInfo("order")).getInt("money"));
    }

    @Test
    public void failedPaymentsToastAndAnExpiredLoginLogsOut() {
        signInWithQQ();
        PayRet ret = new PayRet();
        ret.ret = 1;
        ret.flag = 4001;
        // afterMDSPay maps ret 1 with flags 4001, 4002 and 5000 to three different toasts.
        activity.afterMDSPay(ret);
        assertEquals("用户取消支付", ShadowToast.getTextOfLatestToast());
        ret.flag = 4002;
        activity.afterMDSPay(ret);
        assertEquals("用户支付失败，参数错误", ShadowToast.getTextOfLatestToast());
        ret.flag = 5000;
        activity.afterMDSPay(ret);
        assertEquals("用户支付异常，请稍后再试", ShadowToast.getTextOfLatestToast());

        // An order is saved first so that flag 3100 can be seen clearing it, along with the YSDK
        // login and the stored login.
        activity.saveOrderInfo("{\"order_no\":\"x\"}");
        ret.flag = 3100;
        activity.afterMDSPay(ret);
        assertEquals("登录态过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isYSDKLogin());
        assertNull(activity.preference.getInfo("order"));
        assertFalse(users().isLogin());
    }

    @Test
    public void failedDeductionLogsInAgainAndAsksForTheDeliveryAgain() {
        String order = server.createOrder(signInWithQQ(), 6, "元宝", "60元宝");
        YSDKApi.setPaid(true);
        // A failed deduction leaves the order at status 2 and asks for a new login; after the
        // logout the app logs in again within 2000 ms and delivers.
        server.setDeductionFails(true);
        page().pay(orderParams(order));
        waitUntil(() -> texts(dialog()).contains("扣款失败，重新登陆后进行扣款发货！"));
        assertEquals(2, server.orderStatus(order));
        server.setDeductionFails(false);
        YSDKApi.logout();
        idleFor(2000);
        waitUntil(() -> server.orderStatus(order) == 1);
        assertTrue(activity.isYSDKLogin());
        waitUntil(() -> texts(dialog()).contains("支付成功，正在发放道具，请稍后在游戏中查收！"));
        // Counts the letUserLogin log lines, then idles 10 s more; the count must not grow, so no
        // further login is attempted.
        int logins = ShadowLog.getLogsForTag(MainActivity.TAG).stream().filter(log -> log.msg.contains("letUserLogin")).toArray().length;
        idleFor(10000);
        idle();
        assertEquals(logins, ShadowLog.getLogsForTag(MainActivity.TAG).stream().filter(log -> log.msg.contains("letUserLogin")).toArray().length);
    }

    @Test
    public void doPayBuysThroughYsdk() {
        String order = server.createOrder(signInWithQQ(), 6, "元宝", "60元宝");
        // doPay takes the full order JSON and goes straight to YSDK, which cancels because paid is
        // false.
        activity.doPay("{\"order_no\":\"" + order + "\",\"money\":6,\"goodsname\":\"元宝\",\"goodsdesc\":\"60元宝\"}");
        waitUntil(() -> "用户取消支付".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pageReportsTheSignInToUmeng() {
        start();
        // fg() returns an empty string and logs its argument unchanged under FIVEGAME.
        assertEquals("", page().fg("{\"uid\":\"u1\"}"));
        assertTrue(ShadowLog.getLogsForTag("FIVEGAME").stream().anyMatch(log -> log.msg.equals("{\"uid\":\"u1\"}")));
    }
}
