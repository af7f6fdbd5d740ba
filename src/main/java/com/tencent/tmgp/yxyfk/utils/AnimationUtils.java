/*
 * Builds horizontal slide animations measured in parent widths. outToLeft moves a view from its
 * place one full width left, inFromLeft does the reverse, and there is no vertical movement.
 */
package com.tencent.tmgp.yxyfk.utils;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationUtils {

    /** 向左滑出 */
    public static Animation outToLeftAnimation(long duration) {
        return slide(0.0f, -1.0f, duration);
    }

    /** 从左滑入 */
    public static Animation inFromLeftAnimation(long duration) {
        return slide(-1.0f, 0.0f, duration);
    }

    private static Animation slide(float fromX, float toX, long duration) {
        // Parent-relative values: -1.0 is one parent width to the left.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        animation.setDuration(duration);
        return animation;
    }
}
