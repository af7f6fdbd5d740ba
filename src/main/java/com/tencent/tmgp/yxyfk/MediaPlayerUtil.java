/*
 * Stops, releases and clears the held MediaPlayer; when none is held, stopMediaPlayer does
 * nothing, so repeat calls are no-ops.
 */
package com.tencent.tmgp.yxyfk;

import android.content.Context;
import android.media.MediaPlayer;

public class MediaPlayerUtil {
    private MediaPlayer mediaPlayer;

    public MediaPlayerUtil(Context context) {
    }

    public void stopMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
