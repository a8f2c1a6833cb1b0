// Stand-in for the ad network SDK (com.bytedance.sdk.openadsdk), which no registry serves: not the
// real SDK. It loads no ads over the network; what it hands back is built from what the caller passed.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

/**
 * A reward video: played to its end, it verifies the reward. No reward name or amount is set up
 * for the stand-in's slots, so those come as "" and 0.
 */
public class TTRewardVideoAd extends VideoAd {
    public interface RewardAdInteractionListener extends VideoListener {
        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);
    }

    TTRewardVideoAd(String codeId) {
        super(codeId);
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener downloadListener) {
    }

    public void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scenes, String customScene) {
        play(activity);
    }

    @Override
    void onComplete() {
        super.onComplete();
        ((RewardAdInteractionListener) listener).onRewardVerify(true, 0, "", 0, "");
    }
}
