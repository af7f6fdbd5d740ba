/*
 * TextView that counts down on the main thread, showing mm:ss or hh:mm:ss. start cancels any
 * running count, resets the time and schedules the tick. Each tick redraws and then steps toward
 * the next whole second. At zero it notifies the listener once and stops, and detaching cancels
 * pending ticks.
 */
package com.tencent.tmgp.yxyfk.openservice.cv;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

public class CountdownView extends TextView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnCountdownEndListener listener;
    private long remaining;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            show(remaining);
            if (remaining <= 0) {
                if (listener != null) {
                    listener.onEnd(CountdownView.this);
                }
                return;
            }
            // The first step trims the fraction so later steps land on whole seconds: 2500 ms
            // steps 500 to 2000, then 1000 each.
            long step = remaining % 1000 == 0 ? 1000 : remaining % 1000;
            remaining -= step;
            handler.postDelayed(this, step);
        }
    };

    public CountdownView(Context context) {
        super(context);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start(long millis) {
        handler.removeCallbacks(tick);
        // Negative input becomes 0, so the first tick ends at once.
        remaining = Math.max(0, millis);
        show(remaining);
        handler.post(tick);
    }

    /** A countdown whose dialog was closed (the enter button) ends with it. */
    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    public void setOnCountdownEndListener(OnCountdownEndListener listener) {
        this.listener = listener;
    }

    private void show(long millis) {
        // Rounded up, so 1 ms still shows 00:01 and 00:00 appears only at the end; 3661 s shows
        // 01:01:01.
        long s = (millis + 999) / 1000;
        setText(s >= 3600
                ? String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%02d:%02d", s / 60, s % 60));
    }

    public interface OnCountdownEndListener {
        void onEnd(CountdownView cv);
    }
}
