/*
 * Checks the app's helper classes against fixed answers: placeholder formatting, sign strings and
 * digests, sending requests to the test's local server, and how a timed dialog takes over from the
 * one on screen. The server, activity and idle helpers come from AppTest.
 */
package com.tencent.tmgp.yxyfk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.tencent.tmgp.yxyfk.utils.HMAC_SHA1;
import com.tencent.tmgp.yxyfk.utils.LibDialogUtils;
import com.tencent.tmgp.yxyfk.utils.LibHttpUtils;
import com.tencent.tmgp.yxyfk.utils.LibMD5Utils;
import com.tencent.tmgp.yxyfk.utils.LibSysUtils;

import org.json.JSONObject;
import org.junit.Test;

import okhttp3.Response;

public class UtilsTest extends AppTest {

    @Test
    public void formatStringPutsTheNthArgumentWhereNStands() {
        // Placeholders count from 1, so {1} takes the first extra argument, "APP", and {2} takes
        // "tk".
        assertEquals("https://www.game-platform.example/icons/game/APP/tk",
                LibSysUtils.FormatString("https://www.game-platform.example/icons/game/{1}/{2}", "APP", "tk"));
    }

    @Test
    public void signsSortTheKeysLikeTheHandWrittenOnes() throws Exception {
        JSONObject params = new JSONObject();
        params.put("sdkappid", "YOUR_SDK_APPID");
        params.put("regtime", "1");
        params.put("channel_id", "YOUR_CHANNEL_ID");
        // The keys were put in as sdkappid, regtime, channel_id but come out in ascending order,
        // joined as key=value pairs with &.
        assertEquals("channel_id=YOUR_CHANNEL_ID&regtime=1&sdkappid=YOUR_SDK_APPID", LibMD5Utils.buildSignStr(params));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", LibMD5Utils.getMD5("abc"));
        // A well-known HMAC-SHA1 test vector, which shows that genHMAC takes the data first and
        // the key second and returns Base64.
        assertEquals("3nybhbi3iqa8ino29wqQcBydtNk=", HMAC_SHA1.genHMAC("The quick brown fox jumps over the lazy dog", "key"));
    }

    @Test
    public void theServerSettingReplacesOnlySchemeAndHost() throws Exception {
        // The path and body stay the same while the host changes, so the local server's openprep
        // answers with errno 1001.
        try (Response response = LibHttpUtils.httpPostResponse("https://api.sdk.example/api/appsdk/openprep", "{}")) {
            assertEquals(1001, new JSONObject(response.body().string()).getInt("errno"));
        }
        System.clearProperty(LibHttpUtils.SERVER_PROPERTY);
        try (Response response = LibHttpUtils.httpPostResponse(server.base() + "/api/appsdk/openprep", "{}")) {
            assertEquals(200, response.code());
        }
    }

    @Test
    public void aNewTimedDialogReplacesTheShownOneWithItsOwnTimeAndListener() {
        start();
        LibDialogUtils dialogs = activity.getLibDialogUtils();
        dialogs.showRunMThreadLoadingMessageDialog(activity, "拉取支付界面中...");
        idle();
        Dialog loading = dialog();
        int[] closed = {0};
        // Timeline: this dialog opens at 0 with 2000 ms. The next one opens at 1000 with 2000 ms,
        // so it is still up at 2500, when this one's time would have run out, and it is gone by
        // 3100. This listener is never run.
        dialogs.showRunMThreadDialog(activity, "扣款失败，重新登陆后进行扣款发货！", 2000, () -> closed[0]++);
        idle();
        assertFalse(loading.isShowing());
        idleFor(1000);
        dialogs.showRunMThreadDialog(activity, "道具发放失败，请联系客服！", 2000);
        idle();
        Dialog second = dialog();
        idleFor(1500);
        assertTrue(second.isShowing());
        idleFor(600);
        assertFalse(second.isShowing());
        assertEquals(0, closed[0]);
    }
}
