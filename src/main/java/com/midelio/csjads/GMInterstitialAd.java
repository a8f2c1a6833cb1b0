/*
 * Loads and shows a full-screen interstitial express ad through TTAdSdk, with the ad slot id taken
 * from the supplierconfig.json asset. loadAd stores the activity and resolves the id through the
 * chain channel name → config key → interstitialId, then requests one ad. loadListener keeps the
 * first returned ad and sets isLoadSuccess. openAd renders that ad on the UI thread, and
 * showListener shows it once rendering succeeds, passing show, click, close and error events to
 * the GMInterCallback given to openAd. Closing the ad or a render failure starts the next load, so
 * loadAd must be called once with an activity before isAdReady or openAd can report an ad.
 */
package com.midelio.csjads;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.midelio.gmcore.GMInterCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GMInterstitialAd {

    /**
     * Set by every openAd call and kept afterwards; showListener and dislikeListener forward their
     * events to whichever callback was passed last.
     */
    private GMInterCallback mAdAction = null;

    private Activity mActivity = null;
    /**
     * True only between a filled load and the next openAd that renders it; loadAd clears it before
     * each request, and a load error clears it too.
     */
    private boolean isLoadSuccess = false;
    private TTAdNative mTTAdNative = null;
    /**
     * First ad from the most recent filled load. It is not cleared after showing, so
     * isLoadSuccess, not this field, tells whether the ad is fresh.
     */
    private TTNativeExpressAd mInterstitialAd = null;

    /**********************************************************************************************
    获取插屏广告需要的信息
    */

    /**
     * 输出从 supplierconfig.json 中查找到的 渠道名称
     */
    private String getChannelName() {
        // Reads the whole asset line by line and joins the lines without newlines, which JSON
        // parsing does not need; if the asset cannot be opened, the builder stays empty and the
        // method returns "".
        StringBuilder builder = new StringBuilder();
        try {
            InputStream inputStream = mActivity.getAssets().open("supplierconfig.json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line = null;
            while ( (line = reader.readLine()) != null )
            {
                builder.append(line);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String result = builder.toString();

        if (result.length() == 0) {
            return "";
        }

        String channel = "";
        try {
            JSONObject datajson = new JSONObject(result);
            // Each level is fetched as a string and parsed again along the path supplier → tj →
            // channel; any missing key ends in the catch and leaves channel as "".
            String jsonStringsup = datajson.getString("supplier");

            JSONObject datajsonsup = new JSONObject(jsonStringsup);
            String jsonStringTj = datajsonsup.getString("tj");

            JSONObject datajsonTj = new JSONObject(jsonStringTj);
            channel = datajsonTj.getString("channel");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return channel;
    }

    /**
     * 输出渠道在 supplierconfig.json 中对应的配置键名
     */
    private String getKeyword() {
        String key = "";
        String channelName = getChannelName();
        // Maps the channel name to the key of its block under "supplier"; any other name,
        // including "", gives "".
        if (channelName.equals("GMTAP")) {
            key = "taptap";
        }
        else if (channelName.equals("GMHYKB")) {
            key = "hykb";
        }
        else if (channelName.equals("GMMMY")) {
            key = "mmy";
        }
        return key;
    }

    /**
     * 输出从 supplierconfig.json 中查找到的 渠道对应CSJ插屏广告位Id
     */
    private String getInterstitialId() {
        StringBuilder builder = new StringBuilder();
        try {
            InputStream inputStream = mActivity.getAssets().open("supplierconfig.json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line = null;
            while ( (line = reader.readLine()) != null )
            {
                builder.append(line);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String result = builder.toString();

        if (result.length() == 0) {
            return "";
        }

        String interstitialId = "";
        try {
            JSONObject datajson = new JSONObject(result);
            String jsonStringsup = datajson.getString("supplier");

            JSONObject datajsonsup = new JSONObject(jsonStringsup);
            // The key comes from getKeyword, which reads the asset again. For example, channel
            // "GMHYKB" gives key "hykb" and then the value supplier.hykb.interstitialId; a missing
            // key ends in the catch with "".
            String jsonStringChannel = datajsonsup.getString(getKeyword());

            JSONObject datajsonChannel = new JSONObject(jsonStringChannel);
            interstitialId = datajsonChannel.getString("interstitialId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return interstitialId;
    }

    /**
     * 加载插屏广告
     */

    TTAdNative.NativeExpressAdListener loadListener = new TTAdNative.NativeExpressAdListener() {
        @Override
        public void onError(int code, String message) {
            // A failed load only clears the flag; the next isAdReady call starts a retry.
            Log.d("gmlog", "csj 插屏广告加载失败 Error = " + message);
            isLoadSuccess = false;
        }

        @Override
        public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
            // Only the first ad is used, matching setAdCount(1). An empty list leaves
            // isLoadSuccess false, since loadAd already cleared it.
            if (list.size() > 0) {
                Log.d("gmlog", "csj 插屏广告加载成功");
                isLoadSuccess = true;
                mInterstitialAd = list.get(0);
            }
            else {
                Log.d("gmlog", "csj 插屏广告加载失败  没有广告填充");
            }
        }
    };

    /**
     * 加载广告
     */
    public void loadAd(Activity activity) {
        mActivity = activity;

        //csj 是否配置了对应的广告Id
        String interstitialId =  getInterstitialId();
        // An empty id means the config is missing or the channel is unmatched; the channel is
        // logged and no request is made.
        if (interstitialId.length() == 0) {
            Log.d("gmlog", "当前运行渠道 channel = " + getChannelName());
            Log.d("gmlog", getChannelName() + "渠道中 插屏广告 Id 设置错误");
            return;
        }

        isLoadSuccess = false;

        // The TTAdNative is created from the first activity that reaches this point and reused for
        // later loads.
        if (null == mTTAdNative) {
            mTTAdNative = TTAdSdk.getAdManager().createAdNative(mActivity);
        }

        AdSlot.Builder builder = new AdSlot.Builder();
        builder.setCodeId(interstitialId);  //广告位id
        builder.setSupportDeepLink(true);
        builder.setAdCount(1);
        builder.setExpressViewAcceptedSize(320, 320); //期望模板广告view的size,单位dp
        AdSlot adSlot = builder.build();

        mTTAdNative.loadInteractionExpressAd(adSlot, loadListener);
    }

    /**
     * 展示插屏广告
     */
    private TTNativeExpressAd.AdInteractionListener showListener= new TTNativeExpressAd.AdInteractionListener() {
        @Override
        public void onAdDismiss() {
            if (null != mAdAction ) {
                mAdAction.onClose();
            }
            // Preloads the next ad right after the user closes this one, using the stored
            // activity.
            loadAd(mActivity);
            Log.d("gmlog", "csj 插屏广告 关闭事件");
        }

        @Override
        public void onAdClicked(View view, int type) {
            Log.d("gmlog", "csj 插屏广告 点击事件");
            if ( mAdAction != null ) {
                mAdAction.onClick();
            }
        }

        @Override
        public void onAdShow(View view, int type) {
            Log.d("gmlog", "csj 插屏广告 展示成功");
            if ( null != mAdAction ) {
                mAdAction.onShowComplete();
            }
        }

        @Override
        public void onRenderFail(View view, String msg, int code) {
            if (null != mAdAction ) {
                mAdAction.onError(msg);
            }
            // A render failure is reported to the caller and followed by a fresh load; openAd has
            // already cleared isLoadSuccess.
            loadAd(mActivity);
            Log.d("gmlog", "csj 插屏广告渲染失败 Errorcode = " + code + "  ErrorMsg = " + msg);
        }

        @Override
        public void onRenderSuccess(View view, float width, float height) {
            Log.d("gmlog", "csj 插屏广告渲染成功");
            // openAd only calls render(); the ad is displayed here, after rendering succeeds.
            mInterstitialAd.showInteractionExpressAd(mActivity);
        }
    };

    private TTAdDislike.DislikeInteractionCallback dislikeListener = new TTAdDislike.DislikeInteractionCallback() {
        @Override
        public void onSelected(int position, String value, boolean enforce) {
            // Passes the selected dislike reason text to the caller; cancel and show events are
            // ignored.
            if (mAdAction != null) {
                mAdAction.onClickDislike(value);
            }
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onShow() {

        }
    };

    /**
     * 判断是否广告加载成功
     */
    public boolean isAdReady() {
        // When no ad is ready, this starts a load as a side effect. The load completes
        // asynchronously, so this call still returns false and the caller has to ask again later.
        if (!isLoadSuccess) {
            loadAd(mActivity);
        }
        return isLoadSuccess;
    }

    /**
     * 展示广告
     */
    public void openAd(GMInterCallback interCallback) {
        mAdAction = interCallback;
        // With nothing to show, the callback gets onClose at once, so the caller carries on as if
        // an ad had been closed; no reload is started here.
        if (null == mActivity || !isLoadSuccess || null == mInterstitialAd) {
            interCallback.onClose();
            return;
        }
        else {
            // Cleared before rendering so a second openAd cannot render the same ad again; the
            // next ad comes from the reload in onAdDismiss or onRenderFail.
            isLoadSuccess = false;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The listeners are attached on the UI thread before render(), so
                    // onRenderSuccess finds showListener in place to display the ad.
                    mInterstitialAd.setExpressInteractionListener(showListener);     // 设置广告与用户交互反馈
                    mInterstitialAd.setDislikeCallback(mActivity, dislikeListener);
                    mInterstitialAd.render();
                }
            });
        }
    }

}
