package com.midelio.gmcore;

/**
 * What the game hears from a reward video; onVideoClose tells whether the reward is earned.
 */
public interface GMRewardCallback
{
    void onVideoClose(boolean giveReward);

    void onVideoClick();

    void onVideoShowComplete();

    void onVideoError(String msg);
}
