// Stand-in for the ad network SDK (com.bytedance.sdk.openadsdk), which no registry serves: not the
// real SDK. It loads no ads over the network; what it hands back is built from what the caller passed.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * The player that full-screen and reward videos share: a dialog that plays for PLAY_MILLIS on the
 * main looper. A tap on it is a click on the ad's bar; dismissing it before the end skips the
 * video, and every dismissal closes the ad.
 */
class VideoAd {
    static final long PLAY_MILLIS = 15000;

    interface VideoListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    private final String codeId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean complete = false;
    VideoListener listener;

    VideoAd(String codeId) {
        this.codeId = codeId;
    }

    void play(Activity activity) {
        View player = StandInView.make(activity, codeId);
        player.setOnClickListener(view -> listener.onAdVideoBarClick());
        Runnable end = () -> {
            complete = true;
            onComplete();
        };
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(player);
        dialog.setOnDismissListener(d -> {
            if (!complete) {
                handler.removeCallbacks(end);
                listener.onSkippedVideo();
            }
            listener.onAdClose();
        });
        dialog.show();
        listener.onAdShow();
        handler.postDelayed(end, PLAY_MILLIS);
    }

    void onComplete() {
        listener.onVideoComplete();
    }
}
