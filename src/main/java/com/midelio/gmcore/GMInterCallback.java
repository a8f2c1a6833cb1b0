package com.midelio.gmcore;

/**
 * What the game hears from an interstitial or full-screen ad.
 */
public interface GMInterCallback
{
    void onClose();

    void onClick();

    void onShowComplete();

    void onSkipVideo();

    void onError(String msg);

    void onClickDislike(String reason);
}
