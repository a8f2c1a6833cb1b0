// Stand-in for the ad network SDK (com.bytedance.sdk.openadsdk), which no registry serves: not the
// real SDK. It loads no ads over the network; what it hands back is built from what the caller passed.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A splash: its view counts down COUNTDOWN_MILLIS on the main looper from when the listener is set,
 * then reports time over; a tap on it skips.
 */
public class TTSplashAd {
    static final long COUNTDOWN_MILLIS = 3000;

    public interface AdInteractionListener {
        void onAdSkip();

        void onAdTimeOver();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final View splashView;
    private AdInteractionListener listener;
    private final Runnable timeOver = () -> listener.onAdTimeOver();

    TTSplashAd(Context context, String codeId) {
        splashView = StandInView.make(context, codeId);
        splashView.setOnClickListener(view -> {
            handler.removeCallbacks(timeOver);
            listener.onAdSkip();
        });
    }

    public View getSplashView() {
        return splashView;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
        handler.postDelayed(timeOver, COUNTDOWN_MILLIS);
    }
}
