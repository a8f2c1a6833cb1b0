/*
 * Preloads and shows one full-screen video ad from the ad SDK, using the intersVideoId configured
 * for the current channel in the supplierconfig.json asset. loadAd stores the activity and starts
 * a request, and loadListener records the result in isLoadSuccess and mFullScreenVideoAd. openAd
 * shows the loaded ad with showListener, which forwards click, skip, completion and close events
 * to the caller's GMInterCallback; closing drops the ad and starts the next load. When nothing is
 * ready, isAdReady and openAd both fall back to loadAd with the stored activity, which does
 * nothing until loadAd has been called with a non-null one.
 */
package com.midelio.csjads;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.midelio.gmcore.GMInterCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class GMFullScreenAd {
    private Activity mActivity = null;
    /**
     * Replaced on every openAd; showListener forwards events to the callback passed last.
     */
    private GMInterCallback mAdAction = null;
    /**
     * Set only when a load succeeds and cleared when a load starts, fails or the ad is shown, so
     * openAd never shows the same loaded ad twice.
     */
    private boolean isLoadSuccess = false;
    private TTAdNative mTTAdNative = null;
    private TTFullScreenVideoAd mFullScreenVideoAd = null;

    // read channel info
    private String getChannelName() {
        StringBuilder output = new StringBuilder();

        try {
            InputStream is = mActivity.getAssets().open("supplierconfig.json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line);
            }
            reader.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        String result = output.toString();

        String channel = "";
        if (result.length() == 0) {
            return channel;
        }
        try {

            JSONObject jsonObject = new JSONObject(result);
            // getString yields a nested object as JSON text, so supplier may be either an object
            // or a JSON string and still reparse.
            String supplier = jsonObject.getString("supplier");

            JSONObject supplierObject = new JSONObject(supplier);
            String tj = supplierObject.getString("tj");


            jsonObject = new JSONObject(tj);
            channel = jsonObject.getString("channel");


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return channel;
    }

    // transfer channel name to taptap/hykb/mmy
    private String getKeyword() {
        // Case-sensitive exact matches only; other channels, including an empty one, give the
        // empty keyword.
        String channelName = getChannelName();
        if (channelName.equals("GMTAP")) {
            return "taptap";
        } else if (channelName.equals("GMHYKB")) {
            return "hykb";
        } else if (channelName.equals("GMMMY")) {
            return "mmy";
        }

        return "";
    }

    // read full screen video id
    private String getFullScreenId() {
        // Returns supplier.<keyword>.intersVideoId, rereading the asset here and again inside
        // getKeyword; any failure yields an empty string.
        StringBuilder output = new StringBuilder();
        try {
            InputStream is = mActivity.getAssets().open("supplierconfig.json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String result = output.toString();
        String id = "";
        if (result.length() == 0) {
            return id;
        }
        try {

            JSONObject jsonObject = new JSONObject(result);
            String supplier = jsonObject.getString("supplier");

            JSONObject supplierObject = new JSONObject(supplier);
            // An empty keyword from an unmatched channel throws here unless supplier has an entry
            // under the empty key.
            String adIds = supplierObject.getString(getKeyword());


            jsonObject = new JSONObject(adIds);
            id = jsonObject.getString("intersVideoId");


        } catch (JSONException e) {
            e.printStackTrace();
        }


        return id;
    }

    /**
     * Load results only update state; nothing is shown until openAd.
     */
    TTAdNative.FullScreenVideoAdListener loadListener = new TTAdNative.FullScreenVideoAdListener() {
        @Override
        public void onError(int code, String message) {
            isLoadSuccess = false;
            Log.d("gmlog","FullScreenVideo onError = "+message);

        }

        @Override
        public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
            isLoadSuccess = true;
            mFullScreenVideoAd = ttFullScreenVideoAd;
            Log.d("gmlog","FullScreenVideo loadSuccess");
        }

        @Override
        public void onFullScreenVideoCached() {

        }
    };

    /**
     * Attached just before each show; each forward is skipped if the stored callback is null.
     */
    TTFullScreenVideoAd.FullScreenVideoAdInteractionListener showListener = new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
        @Override
        public void onAdShow() {
            Log.d("gmlog", "csj fullscreen 展示成功");
        }

        @Override
        public void onAdVideoBarClick() {
            if(mAdAction != null) {
                mAdAction.onClick();
            }
        }

        @Override
        public void onAdClose() {

           if(mAdAction != null) {
               mAdAction.onClose();
           }
           // The shown ad is dropped and the next one is requested right away with the stored
           // activity.
           mFullScreenVideoAd = null;
           loadAd(mActivity);
        }

        @Override
        public void onVideoComplete() {
            if(mAdAction != null) {
                mAdAction.onShowComplete();
            }
            Log.d("gmlog", "csj fullscreen onVideoComplete");
        }

        @Override
        public void onSkippedVideo() {
            if(mAdAction != null) {
                mAdAction.onSkipVideo();
            }
            Log.d("gmlog", "csj fullscreen onSkippedVideo");
        }
    };

    /**
     * Stores the activity and requests a video using the intersVideoId for the current channel. An
     * empty id logs the channel and returns without requesting anything, and so does a null activity.
     */
    public void loadAd(Activity activity) {

        // openAd and isAdReady pass the stored activity, which is null until the first load.
        if(activity == null) {
            return;
        }
        mActivity = activity;

        // read video id from config file
        final String fullScreenId = getFullScreenId();

        if(fullScreenId.length() == 0) {
            Log.d("gmlog","当前运行渠道 channel = " +  getChannelName());
            Log.d("gmlog",getChannelName()+"渠道中 全屏视频 Id（intersVideoId） 设置错误");
            return;
        }
       // Cleared before requesting so the pending load counts as not ready.
       isLoadSuccess = false;
       if(mTTAdNative == null) {
           mTTAdNative = TTAdSdk.getAdManager().createAdNative(mActivity);
       }
        AdSlot.Builder adSlotBuilder = new AdSlot.Builder();
        adSlotBuilder.setCodeId(fullScreenId);
        adSlotBuilder.setSupportDeepLink(true);
        // The requested orientation follows the activity's current configuration; anything other
        // than landscape asks for vertical.
        if(mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            adSlotBuilder.setOrientation(TTAdConstant.HORIZONTAL);
        }
        else
        {
            adSlotBuilder.setOrientation(TTAdConstant.VERTICAL);
        }
        adSlotBuilder.setExpressViewAcceptedSize(500,500);
        AdSlot adSlot = adSlotBuilder.build();
        mTTAdNative.loadFullScreenVideoAd(adSlot,loadListener);
    }

    public boolean isAdReady() {

       // Every call made while nothing is loaded starts another request. Its result arrives later
       // through loadListener, so this call still returns false.
       if(isLoadSuccess == false) {
           loadAd(mActivity);
       }

       return isLoadSuccess;
    }

    public void openAd(GMInterCallback adAction) {

        mAdAction = adAction;

        // Shows only when an activity is stored, a load has succeeded and its ad is still held.
        if(mActivity != null && isLoadSuccess == true && mFullScreenVideoAd != null) {
            // Cleared before posting, so a second openAd made before this show runs takes the
            // not-ready branch.
            isLoadSuccess = false;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mFullScreenVideoAd.setFullScreenVideoAdInteractionListener(showListener);
                    mFullScreenVideoAd.showFullScreenVideoAd(mActivity);
                }
            });
        }
        else
        {
            // When nothing is ready, the caller gets onClose at once and a new load starts, once an
            // activity has been stored.
            // adAction must be non-null here.
            mAdAction.onClose();
            loadAd(mActivity);
        }
    }
}
