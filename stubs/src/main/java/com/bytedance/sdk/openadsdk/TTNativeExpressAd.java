// Stand-in for the ad network SDK (com.bytedance.sdk.openadsdk), which no registry serves: not the
// real SDK. It loads no ads over the network; what it hands back is built from what the caller passed.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * A template ad: render() builds its view at the slot's size; an interstitial is then shown in a
 * dialog. The stand-in has no dislike menu and a single creative, so nothing slides.
 */
public class TTNativeExpressAd {
    static final int INTERACTION_TYPE = 0;

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }

    private final Context context;
    private final AdSlot adSlot;
    private ExpressAdInteractionListener listener;
    private View adView;

    TTNativeExpressAd(Context context, AdSlot adSlot) {
        this.context = context;
        this.adSlot = adSlot;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
    }

    public void setSlideIntervalTime(int intervalTime) {
    }

    public void render() {
        adView = StandInView.make(context, adSlot.codeId);
        adView.setLayoutParams(new ViewGroup.LayoutParams(dp(adSlot.expressWidth), dp(adSlot.expressHeight)));
        adView.setOnClickListener(view -> listener.onAdClicked(view, INTERACTION_TYPE));
        listener.onRenderSuccess(adView, adSlot.expressWidth, adSlot.expressHeight);
    }

    public void showInteractionExpressAd(Activity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(adView);
        dialog.setOnDismissListener(d -> {
            if (listener instanceof AdInteractionListener) {
                ((AdInteractionListener) listener).onAdDismiss();
            }
        });
        dialog.show();
        listener.onAdShow(adView, INTERACTION_TYPE);
    }

    public void destroy() {
        adView = null;
        listener = null;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
