/*
 * Bound service that, when bound, adds a floating image button as an overlay window at the
 * startX/startY pixel position from the intent. It passes the intent's platform_url to the click
 * listener. The client gets the service through MyBinder and sets the listener, and clicks before
 * that are ignored. Unbinding or destroying the service removes the button.
 */
package com.tencent.tmgp.yxyfk.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.tencent.tmgp.yxyfk.R;

public class FloatingService extends Service {
    private WindowManager windowManager;
    private ImageView floatButton;
    private OnClickFloatButtonListener listener;

    public class MyBinder extends Binder {
        public FloatingService getService() {
            return FloatingService.this;
        }
    }

    public interface OnClickFloatButtonListener {
        void onClickFloatButton(String url);
    }

    public void setOnServiceProgressChangedListener(OnClickFloatButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public IBinder onBind(Intent intent) {
        final String url = intent.getStringExtra("platform_url");
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Android 8.0 and later require TYPE_APPLICATION_OVERLAY for app overlays; older versions
        // use TYPE_PHONE.
        lp.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // Not focusable, so key input keeps going to the windows beneath the button.
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        lp.format = PixelFormat.TRANSLUCENT;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        lp.x = intent.getIntExtra("startX", 0);
        lp.y = intent.getIntExtra("startY", 0);
        // Removes any earlier button first, so a repeated bind leaves one button, not two.
        removeButton();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        floatButton = new ImageView(this);
        floatButton.setImageResource(R.drawable.floating_button);
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickFloatButton(url);
                }
            }
        });
        windowManager.addView(floatButton, lp);
        return new MyBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        removeButton();
        // Returning false means the system will not call onRebind for later binds.
        return false;
    }

    @Override
    public void onDestroy() {
        removeButton();
        super.onDestroy();
    }

    private void removeButton() {
        if (floatButton != null) {
            // windowManager is always set when floatButton is, since onBind assigns both.
            windowManager.removeView(floatButton);
            floatButton = null;
        }
    }
}
