/*
 * Loads and shows one rewarded video at a time through the ad SDK, reading the placement ID for
 * the current channel from the supplierconfig.json asset. loadAd resolves the ID, builds an ad
 * slot that matches the screen orientation, and sends the request; loadListener stores the
 * returned ad and sets isLoadSuccess. openAd then shows that ad on the UI thread with showListener
 * attached, which forwards click, completion, error and close events to the caller's
 * GMRewardCallback. isGiveReward becomes true when playback completes and is reported on close,
 * after which a new ad is requested, so the object restocks itself between shows.
 */
package com.midelio.csjads;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.midelio.gmcore.GMRewardCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class GMRewardVideoAd
{
    /**
     * Static, so every instance shares it; loadAd sets it, and isAdReady, openAd and the listeners
     * reuse it to reload and to show.
     */
    private static Activity mActivity;

    /**
     * True from a successful load callback until the next show or reload starts; openAd shows an
     * ad only while it is true.
     */
    private boolean isLoadSuccess = false;
    /**
     * Reward decision for the ad being shown: set by onVideoComplete, cleared on skip, on playback
     * error and at each new load or show, then passed to onVideoClose.
     */
    private boolean isGiveReward = false;

    private TTAdNative mTTAdNative = null;
    private TTRewardVideoAd mRewardVideoAd = null;

    /**
     * Holds the callback from the latest openAd call; showListener reports to it, and its null
     * checks cover events that arrive before any openAd.
     */
    private GMRewardCallback gmRewardVideoAction = null;

    // 获取当前渠道ID
    private String getChannelName()
    {
        // 读取supplierconfig.json
        StringBuilder buf = new StringBuilder();
        // Reads the whole asset line by line into one string; a missing or unreadable file leaves
        // it empty, and the method then returns an empty name.
        try {
            InputStream json = mActivity.getAssets().open("supplierconfig.json");

            BufferedReader in = new BufferedReader(new InputStreamReader(json));
            String str;
            while ((str = in.readLine()) != null) {
                buf.append(str);
            }
            in.close();
        }catch (IOException e) {
            e.printStackTrace();
        }
        String dataJson = buf.toString();

        String channelName = "";
        if(dataJson.length() == 0) {
            return channelName;
        }

        // Walks supplier, then tj, then channel, reading each level as a string and parsing it
        // again as an object; a missing key or bad JSON is logged and leaves the name empty.
        try {
            // 获取当前渠道ID
            JSONObject jsonObject = new JSONObject(dataJson);
            String supplier = jsonObject.getString("supplier");
            JSONObject supplierObject = new JSONObject(supplier);
            String tj = supplierObject.getString("tj");
            JSONObject tjObject = new JSONObject(tj);
            channelName = tjObject.getString("channel");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return channelName;
    }

    /**
     * Maps the channel name to the key under supplier that holds this channel's IDs, for example
     * GMHYKB gives hykb; any other name, including an empty one, gives an empty key.
     */
    private String getKeyword(){
        String keyword = getChannelName();
        if (keyword.equals("GMTAP")) {
            keyword = "taptap";
        }
        else if (keyword.equals("GMHYKB")) {
            keyword = "hykb";
        }
        else if (keyword.equals("GMMMY")) {
            keyword = "mmy";
        }
        else {
            keyword = "";
        }
        return keyword;
    }

    /**
     * Uses the same asset read as getChannelName, but returns rewardVideoId from the channel block
     * that getKeyword picks; an empty result means no usable ID.
     */
    private String getRewardVideoId()
    {
        // 读取supplierconfig.json
        StringBuilder buf = new StringBuilder();
        try {
            InputStream json = mActivity.getAssets().open("supplierconfig.json");

            BufferedReader in = new BufferedReader(new InputStreamReader(json));
            String str;
            while ((str = in.readLine()) != null) {
                buf.append(str);
            }
            in.close();
        }catch (IOException e) {
            e.printStackTrace();
        }
        String dataJson = buf.toString();

        String adId = "";
        if(dataJson.length() == 0) {
            return adId;
        }

        try {
            // 获取当前渠道的激励视频ID
            JSONObject jsonObject = new JSONObject(dataJson);
            String supplier = jsonObject.getString("supplier");
            JSONObject supplierObject = new JSONObject(supplier);
            // getKeyword reads and parses the asset again, so a single ID lookup reads the file
            // twice.
            String adIds = supplierObject.getString(getKeyword());
            JSONObject adIdsObject = new JSONObject(adIds);
            adId = adIdsObject.getString("rewardVideoId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return adId;
    }

    public void loadAd(Activity ctx)
    {
        // openAd and isAdReady pass the stored activity, which is null until the first load.
        if(ctx == null) {
            return;
        }
        mActivity = ctx;

        String adId = getRewardVideoId();
        // An empty ID ends the load before any request and leaves both flags as they were.
        if(adId.length() == 0) {
            Log.d("gmlog", "当前运行渠道 channel = " + getChannelName());
            Log.d("gmlog", getChannelName() + "渠道中 激励视频 Id 设置错误");
            return;
        }

        // Cleared before the request so that an old success is not reported while the new ad is
        // loading; loadListener sets it again on success.
        isLoadSuccess = false;
        isGiveReward = false;

        AdSlot.Builder adSlotBuilder = new AdSlot.Builder();
        adSlotBuilder.setCodeId(adId);
        adSlotBuilder.setExpressViewAcceptedSize(1080,1920);
        adSlotBuilder.setUserID("tag123");
        // Orientation comes from the activity's configuration at load time: landscape requests
        // HORIZONTAL, and anything else requests VERTICAL.
        if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            adSlotBuilder.setOrientation(TTAdConstant.HORIZONTAL);
        } else {
            adSlotBuilder.setOrientation(TTAdConstant.VERTICAL);
        }

        // 创建广告请求参数AdSlot
        final AdSlot adSlot = adSlotBuilder.build();
        // 请求广告
        if(mTTAdNative == null) {
            // The native loader is created once per instance, with the first non-null activity,
            // and reused for every later request.
            mTTAdNative = TTAdSdk.getAdManager().createAdNative(ctx);
        }
        // The outcome goes to loadListener rather than being returned here.
        mTTAdNative.loadRewardVideoAd(adSlot, loadListener);// 激励视频广告
    }

    /**
     * Checks readiness and also retries: when no ad is loaded it starts a new load and returns
     * false, because loadAd never sets the flag to true itself.
     */
    public boolean isAdReady()
    {
        if(!isLoadSuccess) {
            loadAd(mActivity);
        }
        return isLoadSuccess;
    }

    /**
     * With an ad ready, shows it on the UI thread; otherwise reports an immediate close without
     * reward and starts a load so that a later call can succeed.
     */
    public void openAd(GMRewardCallback rewardCallback)
    {
        gmRewardVideoAction = rewardCallback;
        if(isLoadSuccess && mRewardVideoAd != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRewardVideoAd.setRewardAdInteractionListener(showListener);
                    mRewardVideoAd.setDownloadListener(downloadListener); //如需要下载监听
                    mRewardVideoAd.showRewardVideoAd(mActivity,
                            TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_main");
                }
            });

            // Cleared at once, before the posted show runs, so a second openAd cannot show the
            // same ad again; the runnable uses mRewardVideoAd, which stays set until onAdClose.
            isLoadSuccess = false;
            isGiveReward = false;
        }
        else {
            rewardCallback.onVideoClose(false);
            loadAd(mActivity);
        }
    }

    // 激励视频加载监听
    private TTAdNative.RewardVideoAdListener loadListener = new TTAdNative.RewardVideoAdListener() {
        @Override
        public void onError(int code, String message) {
            // A failed load drops any held ad, so openAd reports a close without reward until a
            // later load succeeds.
            isLoadSuccess = false;
            mRewardVideoAd = null;
            Log.d("gmlog", "RewardVideo Load Error = " + message);
        }

        //视频广告加载后，视频资源缓存到本地的回调，在此回调后，播放本地视频，流畅不阻塞。
        @Override
        public void onRewardVideoCached() {
        }

        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
            isLoadSuccess = true;
            mRewardVideoAd = ad;
            Log.d("gmlog", "RewardVideo loadSuccess");
        }
    };

    // 激励视频显示监听
    private TTRewardVideoAd.RewardAdInteractionListener showListener = new TTRewardVideoAd.RewardAdInteractionListener() {
        @Override
        public void onAdShow() {
            Log.d("gmlog", "CSJ RewardVideo 视频开始播放");
        }

        @Override
        public void onAdVideoBarClick() {
            if(gmRewardVideoAction != null) {
                gmRewardVideoAction.onVideoClick();
            }
        }

        @Override
        public void onAdClose() {
            if(gmRewardVideoAction != null) {
                Log.d("gmlog", "关闭视频广告发放奖励");
                // Reports the reward flag as it stands at close: true only if onVideoComplete ran
                // and no later skip or error cleared it.
                gmRewardVideoAction.onVideoClose(isGiveReward);
            }

            // The shown ad is dropped and a fresh one requested, so the next openAd has one ready.
            mRewardVideoAd = null;
            if(mActivity != null) {
                // 播完一个视频后预加载一个视频
                loadAd(mActivity);
            }
        }

        @Override
        public void onVideoComplete() {
            if(gmRewardVideoAction != null) {
                gmRewardVideoAction.onVideoShowComplete();
            }
            // The reward is only recorded here and is delivered later, in onAdClose.
            isGiveReward = true;
        }

        @Override
        public void onVideoError() {
            Log.d("gmlog", "CSJ RewardVideo 视频播放过程中出错");
            if(gmRewardVideoAction != null) {
                gmRewardVideoAction.onVideoError("-1");
                // The flag is cleared only when a callback is set; the error is reported with the
                // fixed code "-1".
                isGiveReward = false;
            }
            if(mActivity != null) {
                // 出错后重新加载一个视频
                loadAd(mActivity);
            }
        }

        @Override
        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
        }

        @Override
        public void onSkippedVideo() {
            if(gmRewardVideoAction != null) {
                // A skip cancels the reward, so closing a skipped video reports false.
                isGiveReward = false;
            }
        }
    };

    //视频广告下载监听
    private TTAppDownloadListener downloadListener = new TTAppDownloadListener() {
        // Every download event is ignored; this listener exists only to be passed to
        // setDownloadListener.
        @Override
        public void onIdle() {
        }

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
        }

        @Override
        public void onInstalled(String fileName, String appName) {
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
        }
    };
}
