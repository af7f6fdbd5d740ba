/*
 * X5 WebView with JavaScript enabled from construction; resume() just forwards to onResume.
 */
package com.tencent.tmgp.yxyfk.ui.x5webview;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

public class X5WebView extends WebView {

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }

    public void resume() {
        onResume();
    }
}
