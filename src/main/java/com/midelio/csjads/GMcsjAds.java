/*
 * Connects the ad SDK to the GMBaseAds interface: it initializes the SDK with the app ID for the
 * current channel, then creates one wrapper per ad format, preloads each, and opens a splash
 * screen. The channel and IDs come from the supplierconfig.json asset, looked up through the same
 * supplier-key mapping the wrappers use. Each open call first runs checkAdStatus, which prompts
 * unloaded wrappers to start loading, and then hands off to the wrapper, posting to the UI thread
 * where needed; when the wrapper does not exist, the callback is told the ad closed. initAdSDK
 * must run first, because it stores the activity that the asset reads and UI posts rely on.
 */
package com.midelio.csjads;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.midelio.gmcore.GMBaseAds;
import com.midelio.gmcore.GMInterCallback;
import com.midelio.gmcore.GMRewardCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class GMcsjAds extends GMBaseAds
{
    /**
     * Set by initAdSDK; used for asset reads, wrapper loads, the splash intent and the UI-thread
     * posts in the close and native calls.
     */
    private Activity mActivity = null;

    /**
     * The wrappers stay null until the SDK init succeeds and preLoadAd creates them, so the open
     * and ready calls treat null as no ad available.
     */
    private GMRewardVideoAd gmRewardVideoAd  = null;
    private GMFullScreenAd gmFullScreenAd = null;
    private GMInterstitialAd gmInterstitialAd  = null;
    private GMBannerAd gmBannerAd = null;
    private GMNativeAd gmNativeAd = null;

    @Override
    public void initAdSDK(Activity ctx)
    {
        mActivity = ctx;

        // mActivity must be set before this call, because getAppId reads the asset through it; an
        // empty ID is not checked here.
        String adId = getAppId();
        Log.d("gmlog", "gamagames:adId = " + adId);

        TTAdConfig.Builder initSdkConfgBuilder = new TTAdConfig.Builder();
        initSdkConfgBuilder.appId(adId);
        initSdkConfgBuilder.useTextureView(true); //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
        initSdkConfgBuilder.appName("gamagames");
        initSdkConfgBuilder.titleBarTheme(1);
        initSdkConfgBuilder.allowShowNotify(true);//是否允许sdk展示通知栏提示
        initSdkConfgBuilder.debug(false); //测试阶段打开，可以通过日志排查问题，上线时去除该调用
        initSdkConfgBuilder.directDownloadNetworkType(4); //允许直接下载的网络状态集合
        // 是否支持多进程，true支持
        initSdkConfgBuilder.supportMultiProcess(false);

        TTAdSdk.init(ctx, initSdkConfgBuilder.build(), new TTAdSdk.InitCallback() {
            @Override
            public void success() {
                Log.d("gmlog", "CSJ 广告初始化成功");
                // Preloading waits for this callback, so no ad is requested before the SDK reports
                // success; a failed init leaves every wrapper null.
                preLoadAd();
            }

            @Override
            public void fail(int code, String msg) {
                Log.d("gmlog", "CSJ Init SDK ChannelName = " + getChannelName());
                Log.d("gmlog", "CSJ 广告初始化失败Error = " + msg);
                Log.d("gmlog", "CSJ 广告初始化失败ErrorCode = " + code);
            }
        });
    }

    // 获取当前渠道ID
    private String getChannelName()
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

        String channelName = "";
        if(dataJson.length() == 0) {
            return channelName;
        }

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
     * Uses the same channel-to-key mapping as GMRewardVideoAd; an unknown channel gives an empty
     * key and therefore no IDs.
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
     * Returns adId from the channel's block; any read or JSON error gives an empty string.
     */
    private String getAppId()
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
            // 获取当前渠道的应用ID
            JSONObject jsonObject = new JSONObject(dataJson);
            String supplier = jsonObject.getString("supplier");
            JSONObject supplierObject = new JSONObject(supplier);
            String adIds = supplierObject.getString(getKeyword());
            JSONObject adIdsObject = new JSONObject(adIds);
            adId = adIdsObject.getString("adId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return adId;
    }

    /**
     * The null checks make each wrapper get created and loaded only once across repeated calls,
     * but the splash is opened on every call.
     */
    public void preLoadAd()
    {
        // 广告初始化后 进行广告预加载
        if(gmRewardVideoAd == null) {
            gmRewardVideoAd  = new GMRewardVideoAd();
            gmRewardVideoAd.loadAd(mActivity);
        }

        if(gmFullScreenAd == null) {
            gmFullScreenAd = new GMFullScreenAd();
            gmFullScreenAd.loadAd(mActivity);
        }

        if(gmInterstitialAd == null) {
            gmInterstitialAd = new GMInterstitialAd();
            gmInterstitialAd.loadAd(mActivity);
        }

        if(gmBannerAd == null) {
            gmBannerAd = new GMBannerAd();
            gmBannerAd.loadAd(mActivity);
        }

        if(gmNativeAd == null) {
            gmNativeAd = new GMNativeAd();
            gmNativeAd.loadAd(mActivity);
        }

        // 打开开屏广告
        openSplash(mActivity);
    }

    /**
     * Called for its side effect: isAdReady on a wrapper with no loaded ad starts a new load. The
     * banner wrapper is not polled here.
     */
    private void checkAdStatus()
    {
        if(gmRewardVideoAd != null) {
            gmRewardVideoAd.isAdReady();
        }

        if(gmFullScreenAd != null) {
            gmFullScreenAd.isAdReady();
        }

        if(gmInterstitialAd != null) {
            gmInterstitialAd.isAdReady();
        }

        if(gmNativeAd != null) {
            gmNativeAd.isAdReady();
        }
    }

    @Override
    public void onPause()
    {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void openSplash(Activity ctx){
        // Splash ads are opened only in portrait; in landscape the method logs and opens nothing.
        if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d("gmlog", "横屏游戏 不支持开屏广告");
        }
        else {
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
            if(dataJson.length() == 0) {
                return;
            }

            try {
                // 获取当前渠道的开屏广告ID
                JSONObject jsonObject = new JSONObject(dataJson);
                String supplier = jsonObject.getString("supplier");
                JSONObject supplierObject = new JSONObject(supplier);
                String adIds = supplierObject.getString(getKeyword());
                JSONObject adIdsObject = new JSONObject(adIds);
                String splashId = adIdsObject.getString("splashId");
                Log.d("gmlog", "splashId = " + splashId);
                // The splash runs as its own activity and receives the placement ID under the
                // placeCode extra.
                final Intent splashActivity = new Intent(mActivity, GMSplashAd.class);
                splashActivity.putExtra("placeCode", splashId);
                ctx.startActivity(splashActivity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void openBanner(Activity ctx){
        // Polling first lets any unloaded ad start loading before this show attempt.
        checkAdStatus();

        if(gmBannerAd != null) {
            ctx.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gmBannerAd.openAd();
                }
            });
        }
    }

    @Override
    public void closeBanner(){
        if(gmBannerAd != null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gmBannerAd.closeAd();
                }
            });
        }
    }

    @Override
    public void openNative(Activity ctx, final float top){
        checkAdStatus();

        if(gmNativeAd != null){
            ctx.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final WindowManager windowManager = mActivity.getWindowManager();
                    final DisplayMetrics metrics = new DisplayMetrics();
                    windowManager.getDefaultDisplay().getMetrics(metrics);
                    // top is a fraction of the screen height: with top 0.25 on a 1920-pixel-high
                    // display, posY is 480.
                    int posY = (int) (metrics.heightPixels * top);

                    gmNativeAd.openAd(posY);
                }
            });
        }
    }

    @Override
    public void closeNative(){
        if(gmNativeAd != null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gmNativeAd.closeAd();
                }
            });
        }
    }

    @Override
    public boolean isRewardVideoReady()
    {
        // Returns false until preLoadAd has created the wrapper; after that, each call can start a
        // load as a side effect.
        if(gmRewardVideoAd != null) {
            return gmRewardVideoAd.isAdReady();
        }
        else {
            return false;
        }

    }

    @Override
    public void openRewardVideo(Activity ctx, GMRewardCallback rewardCallback)
    {
        checkAdStatus();

        if(gmRewardVideoAd != null) {
            // There is no UI-thread post here because GMRewardVideoAd.openAd posts the show
            // itself.
            gmRewardVideoAd.openAd(rewardCallback);
        }
        else {
            rewardCallback.onVideoClose(false);
        }
    }

    @Override
    public boolean isInterstitialReady()
    {
        if(gmInterstitialAd != null) {
            return gmInterstitialAd.isAdReady();
        }
        else {
            return false;
        }

    }

    @Override
    public void openInterstitial(Activity ctx, GMInterCallback gmInterCallback)
    {
        checkAdStatus();
        if(gmInterstitialAd != null) {
            // The interstitial show is posted to the UI thread; when no wrapper exists, the caller
            // gets onClose at once instead of waiting.
            ctx.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gmInterstitialAd.openAd(gmInterCallback);
                }
            });
        }
        else {
            gmInterCallback.onClose();
        }
    }

    @Override
    public boolean isFullscreenReady()
    {
        if(gmFullScreenAd != null) {
            return gmFullScreenAd.isAdReady();
        }
        else {
            return false;
        }
    }

    @Override
    public void openFullscreenAd(Activity ctx, GMInterCallback interCallback)
    {
        checkAdStatus();

        if(gmFullScreenAd != null) {
            // The fullscreen wrapper is called on the current thread; a missing wrapper is
            // reported through onClose.
            gmFullScreenAd.openAd(interCallback);
        }
        else {
            interCallback.onClose();
        }
    }


}
