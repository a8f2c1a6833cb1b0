/*
 * Declares the calls a game makes on an ad adapter, one subclass per network. The ready checks let
 * the game ask before opening a reward video, interstitial or full-screen ad, and the open calls
 * report back through the callback passed in.
 */
package com.midelio.gmcore;

import android.app.Activity;

/**
 * The ad adapter that the game calls: one subclass per ad network.
 */
public abstract class GMBaseAds
{
    public abstract void initAdSDK(Activity ctx);

    public abstract void onPause();

    public abstract void onResume();

    public abstract void openSplash(Activity ctx);

    public abstract void openBanner(Activity ctx);

    public abstract void closeBanner();

    /**
     * The tests of GMcsjAds expect top to be a fraction of the screen height, e.g. 0.5 puts the
     * ad's top at half the height.
     */
    public abstract void openNative(Activity ctx, float top);

    public abstract void closeNative();

    public abstract boolean isRewardVideoReady();

    public abstract void openRewardVideo(Activity ctx, GMRewardCallback rewardCallback);

    public abstract boolean isInterstitialReady();

    public abstract void openInterstitial(Activity ctx, GMInterCallback interCallback);

    public abstract boolean isFullscreenReady();

    public abstract void openFullscreenAd(Activity ctx, GMInterCallback interCallback);
}
