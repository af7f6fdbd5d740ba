/*
 * Base class for the app's Robolectric tests. Before each test it starts a new PlatformServer,
 * publishes its base URL under the property named by LibHttpUtils.SERVER_PROPERTY, and resets the
 * static YSDK login and paid flags; after each test it drains the main looper and stops that
 * server. A test seeds storage or the server, calls start() to create MainActivity, then drives
 * the paused main looper with idle, idleFor or waitUntil. Results are read back by walking view
 * trees: texts() for what a dialog shows, click() to press a view by its text, and gameUrl() for
 * the game WebView's last load.
 */
package com.tencent.tmgp.yxyfk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.tencent.tmgp.yxyfk.bean.UserInfoBean;
import com.tencent.tmgp.yxyfk.ui.activity.MainActivity;
import com.tencent.tmgp.yxyfk.utils.QuickLoginUtils;
import com.tencent.tmgp.yxyfk.utils.LibHttpUtils;
import com.tencent.ysdk.api.YSDKApi;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import platform.PlatformServer;

/** Starts MainActivity under Robolectric against the server stand-in, and reads what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static so the static helpers storeUser and gameUrlOf can reach it; setUpServer replaces it
     * before every test, so it refers to the current test's server.
     */
    protected static PlatformServer server;
    /**
     * Kept so tests can recreate the activity, deliver new intents, or run it through pause, stop
     * and destroy.
     */
    protected ActivityController<MainActivity> controller;
    /**
     * Set by start(); after controller.recreate() a test must reassign it, because gameView()
     * looks up views in this instance.
     */
    protected MainActivity activity;

    @Before
    public void setUpServer() throws Exception {
        server = new PlatformServer();
        System.setProperty(LibHttpUtils.SERVER_PROPERTY, server.base());
        System.setProperty("robolectric.bindRealServices", "true");
        // YSDK state outlives a single test, so each test starts logged out and unpaid; with paid
        // false a YSDK payment ends as a user cancel, as PayTest shows.
        YSDKApi.logout();
        YSDKApi.setPaid(false);
    }

    @After
    public void tearDownActivity() {
        idle();
        server.stop();
    }

    protected MainActivity start() {
        // setup() takes the activity through create, start and resume to visible; the idle that
        // follows runs what those steps posted, so the first dialog exists when start() returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Stores a platform account of the server stand-in as the app's logged-in user; returns its username. */
    protected static String storeUser(String username) {
        UserInfoBean user = new UserInfoBean();
        user.setUsername(username);
        // The token comes from the server, so requests the app makes for this user carry a token
        // the server knows; tests call this before start() so the activity finds the stored user.
        user.setApi_token(server.tokenOf(username));
        users().writeStorage(user);
        return username;
    }

    protected static QuickLoginUtils users() {
        return QuickLoginUtils.newInstance(RuntimeEnvironment.getApplication());
    }

    protected static String gameUrlOf(String username) {
        // The address the game WebView is expected to load for an account: the fixed game page
        // with the account's token as the code parameter.
        return "https://res.game-platform.example/game.html?code=" + server.tokenOf(username);
    }

    protected void idle() {
        // Runs only tasks already due and leaves the paused looper's clock where it is; idleFor
        // instead advances the clock, so delayed posts such as countdown ticks fire.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper until the app's threads have brought about the condition. */
    protected void waitUntil(BooleanSupplier condition) {
        // Real-time budget of 10 seconds. Work on the app's background threads does not run on the
        // looper, so the loop alternates idle(), which handles what those threads posted, with 20
        // ms sleeps, and checks the condition after each idle.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in time");
    }

    protected Dialog dialog() {
        // The most recently shown dialog, which is still returned after it is dismissed; this is
        // why tests check isShowing().
        return ShadowDialog.getLatestDialog();
    }

    /** The texts (or hints, when empty) of the visible TextViews of a view tree, in order. */
    protected static String texts(View view) {
        // Hidden or gone subtrees add nothing, so expected strings list only what a user could
        // see.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Each TextView, buttons and edit fields included, adds its text, or its hint when the
            // text is empty, followed by '|'; an empty phone field adds "请输入手机号|", and a null hint
            // adds "null|".
            return (text.length() > 0 ? text.getText() : text.getHint()) + "|";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            // Children are visited depth first in index order, so the string follows layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    protected static String texts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    /** Clicks the visible view of a dialog that shows the text. */
    protected static void click(Dialog dialog, String text) {
        // Only the first visible match, depth first, is clicked; the failure message lists the
        // dialog's visible texts to show what was there instead.
        View view = find(dialog.getWindow().getDecorView(), text);
        if (view == null) {
            fail("no \"" + text + "\" in " + texts(dialog));
        }
        // The click listener runs at once; anything it posts needs an idle() afterwards.
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Requires the exact whole text; hints are not compared, so an empty field can't be found
        // by its hint.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The system WebView inside an X5WebView, whose shadow records the loaded URLs. */
    protected static WebView webView(View view) {
        // Unlike find(), visibility is not checked, so a hidden WebView is still returned; null
        // when the tree holds none.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected WebView gameView() {
        // R.id.webView1 is the game's X5WebView; the system WebView is searched for inside it.
        return webView(activity.findViewById(R.id.webView1));
    }

    protected String gameUrl() {
        // Null until the first load. javascript: URLs passed to loadUrl count as loads too, so
        // after a page call this is the script rather than the page.
        return shadowOf(gameView()).getLastLoadedUrl();
    }
}
