/*
 * Base activity that, in onCreate, opens the preference helper and records the screen's pixel
 * width and height; subclasses can use these only after calling super.onCreate. logbind lives in
 * memory only and starts at 0.
 */
package com.tencent.tmgp.yxyfk.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.tencent.tmgp.yxyfk.utils.LibPreferenceUtils;

public class BaseActivity extends Activity {
    public LibPreferenceUtils preference;
    protected int displayWidth;
    protected int displayHeight;
    private int logbind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preference = new LibPreferenceUtils(this);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        displayWidth = metrics.widthPixels;
        displayHeight = metrics.heightPixels;
    }

    public int getLogbind() {
        return logbind;
    }

    public void setLogbind(int logbind) {
        this.logbind = logbind;
    }
}
