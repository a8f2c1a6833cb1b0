/*
 * Loads a native express ad through TTAdSdk and draws it inside a container placed at a
 * caller-given y position, with the slot id and ad size read from supplierconfig.json. loadAd
 * resolves the id through channel name → config key → nativeId, then builds an ad slot on the UI
 * thread, sized from the shared nativeConfig block, and requests one ad that loadListener stores.
 * openAd records y and renders the stored ad; when rendering succeeds, showListener creates the
 * container on first use, centres it horizontally at y and puts the ad view in it. Dismissal,
 * render failure and a dislike choice all go to closeAd, which hides the container, destroys the
 * ad and starts the next load.
 */
package com.midelio.csjads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 原生模板广告
 */
public class GMNativeAd {

    /**
     * Every loadAd sets this. Config reads, view creation and UI posts all go through it, so a
     * loadAd with a non-null activity must come before closeAd. Before it, openAd shows nothing
     * and isAdReady returns false.
     */
    private Activity mActivity = null;
    /**
     * Set by loadListener on fill; openAd clears it right after posting the render.
     */
    private boolean isLoadSuccess = false;
    private TTAdNative mTTAdNative = null;
    private TTNativeExpressAd nativeAd = null;
    /**
     * Created on the first successful render and kept from then on; closeAd hides and empties it
     * rather than removing it.
     */
    private ViewGroup mAdContainer = null;

    /**
     * Used as-is as the AbsoluteLayout y in pixels, unlike the width and height, which are
     * converted from dp.
     */
    private int mY = 0;//广告的绘制位置

    /**
     * This scales dp by screen density and truncates.
     * For example, 300 dp at density 2.0 gives 600 px.
     */
    private int dip2px(Context context, float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

    /**********************************************************************************************
     获取原生模板广告需要的信息
     */

    /**
     * 输出从 supplierconfig.json 中查找到的 渠道名称
     */
    private String getChannelName() {
        // Reads the whole asset into one string; if the asset cannot be opened, the method returns
        // "".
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
            // Walks supplier → tj → channel, reparsing each level from its string form; a missing
            // key ends in the catch with "".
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
        // Channel names other than these three give "", which is unlikely to match any block under
        // "supplier".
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
     * 输出从 supplierconfig.json 中查找到的 渠道对应CSJ原生模板广告位Id
     */
    private String getNativeId() {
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

        String nativeId = "";
        try {
            JSONObject datajson = new JSONObject(result);
            String jsonStringsup = datajson.getString("supplier");

            JSONObject datajsonsup = new JSONObject(jsonStringsup);
            // For example, "GMMMY" maps to "mmy", so the id comes from supplier.mmy.nativeId.
            String jsonStringChannel = datajsonsup.getString(getKeyword());

            JSONObject datajsonChannel = new JSONObject(jsonStringChannel);
            nativeId = datajsonChannel.getString("nativeId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return nativeId;
    }

    /**
     * 加载原生模板广告
     */

    private TTAdNative.NativeExpressAdListener loadListener = new TTAdNative.NativeExpressAdListener() {
        @Override
        public void onError(int code, String message) {
            Log.d("gmlog", "原生模板广告加载失败Error = " + message);
            // A load error clears the flag, so the next openAd or isAdReady call starts another
            // load.
            isLoadSuccess = false;
        }

        @Override
        public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
            if (list.size() > 0) {
                // Only the first ad is kept, matching setAdCount(1).
                nativeAd = list.get(0);
                isLoadSuccess = true;
                Log.d("gmlog", "原生模板广告加载成功");
            }
            else {
                // With no fill nothing is ready, so isAdReady and openAd start another load.
                isLoadSuccess = false;
                Log.d("gmlog", "原生模板广告没有广告填充");
            }
        }
    };

    /**
     * 加载广告
     */
    public void loadAd(Activity activity) {
        // openAd and isAdReady pass the stored activity, which is null until the first load.
        if (activity == null) {
            return;
        }
        mActivity = activity;

        //csj 是否配置了对应的广告Id
        final String nativeId =  getNativeId();
        // An empty id means the config is missing or the channel is unmatched; the channel is
        // logged and no request is made.
        if (nativeId.length() == 0) {
            Log.d("gmlog", "当前运行渠道 channel = " + getChannelName());
            Log.d("gmlog", getChannelName() + "渠道中 原生模板广告 Id 设置错误");
            return;
        }

        // The slot is built and the request issued on the UI thread; each size getter reads the
        // asset again.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdSlot.Builder builder = new AdSlot.Builder();
                builder.setCodeId(nativeId);  //广告位id
                builder.setAdCount(1);  //请求广告数量
                builder.setSupportDeepLink(true);   //是否支持深度链接
                // Width and height are dp values from nativeConfig, and either one is 0 if its key
                // is missing.
                builder.setExpressViewAcceptedSize(getNativeAdWidth(), getNativeAdHeight());
                AdSlot adSlot = builder.build();

                //创建一个AdNative
                if (null == mTTAdNative) {
                    // Created once, from the activity stored at the time, and reused afterwards.
                    mTTAdNative = TTAdSdk.getAdManager().createAdNative(mActivity);
                }

                mTTAdNative.loadNativeExpressAd(adSlot, loadListener);     //加载广告

            }
        });


    }

    /**
     * 展示原生模板广告
     */
    private TTNativeExpressAd.ExpressAdInteractionListener showListener = new TTNativeExpressAd.AdInteractionListener() {
        @Override
        public void onAdDismiss() {
            // Dismissal goes through closeAd, which also starts the next load.
            closeAd();
        }

        @Override
        public void onAdClicked(View view, int type) {

        }

        @Override
        public void onAdShow(View view, int type) {
            Log.d("gmlog", "原生模板广告展示成功");
        }

        @Override
        public void onRenderFail(View view, String msg, int code) {
            // A render failure clears the container, destroys the ad and reloads, all through
            // closeAd.
            closeAd();
            Log.d("gmlog", "原生模板广告渲染失败Error = " + msg);
        }

        @Override
        public void onRenderSuccess(View view, float width, float height) {
            Log.d("gmlog", "原生模板广告渲染成功");

            // Runs once: inflates native_adlayout, adds it over the activity's content at full
            // size, and keeps the container view found inside it.
            if (null == mAdContainer) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                View adView = LayoutInflater.from(mActivity).inflate(R.layout.native_adlayout, null);
                mActivity.addContentView(adView, layoutParams);
                mAdContainer = adView.findViewById(R.id.native_container_id);
            }

            // The cast requires the container to sit directly inside an AbsoluteLayout in
            // native_adlayout, because x and y are set through AbsoluteLayout params.
            AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) mAdContainer.getLayoutParams();
            int screenWidth = getScreenWidth();

            // Centres the ad horizontally. For example, with a 1080 px screen and a 300 dp width
            // at density 3.0, the ad is 900 px wide and x = 540 - 450 = 90.
            layoutParams.x = screenWidth / 2 - dip2px(mActivity, getNativeAdWidth()) / 2;
            layoutParams.y = mY;
            layoutParams.width = dip2px(mActivity, getNativeAdWidth());
            layoutParams.height = dip2px(mActivity, getNativeAdHeight());

            mAdContainer.setLayoutParams(layoutParams);
            mAdContainer.setVisibility(View.VISIBLE);
            mAdContainer.setBackgroundColor(Color.parseColor("#FFFFFF"));

            // Any earlier ad view is removed first, so the container holds exactly one ad view.
            mAdContainer.removeAllViews();
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mAdContainer.addView(view, layoutParams1);
        }
    };

    private TTAdDislike.DislikeInteractionCallback dislikeListener = new TTAdDislike.DislikeInteractionCallback() {
        @Override
        public void onSelected(int position, String value, boolean enforce) {
            // Any dislike choice closes the ad; the chosen reason is not used.
            closeAd();
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onShow() {

        }
    };

    /**
     * Returns the full pixel width of the default display, the same unit that layoutParams.x uses.
     */
    private int getScreenWidth() {
        WindowManager windowManager = mActivity.getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        return displayMetrics.widthPixels;
    }

    /**
     * 判断是否广告加载成功
     */
    public boolean isAdReady() {
        // Starts an asynchronous load when nothing is ready, so this call still returns false and
        // the caller has to ask again later.
        if (!isLoadSuccess) {
            loadAd(mActivity);
        }
        return isLoadSuccess;
    }

    /**
     * 展示广告
     */
    public void openAd(final int y) {
        mY = y;
        // When no ad is ready, nothing is shown, but a load is started; y is already stored for
        // the next call.
        if (null == mActivity || !isLoadSuccess || nativeAd == null) {
            loadAd(mActivity);
        }
        else {
            // Only rendering is requested here; the view is placed and shown later in
            // onRenderSuccess.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    nativeAd.setExpressInteractionListener(showListener);     // 设置广告与用户交互反馈
                    nativeAd.setDislikeCallback(mActivity, dislikeListener);
                    nativeAd.render();
                }
            });

            // Cleared on the calling thread right after posting, so a repeated openAd does not
            // render the same ad twice; the next load is started by closeAd.
            isLoadSuccess = false;
        }
    }

    /**
     * 获取原生广告宽度
     */
    private int getNativeAdWidth() {
        // Stays 0 when the asset or the key is missing.
        int width = 0;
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

        try {
            JSONObject datajson = new JSONObject(result);
            String jsonStringsup = datajson.getString("supplier");

            JSONObject datajsonsup = new JSONObject(jsonStringsup);
            // nativeConfig sits directly under supplier rather than inside a channel block, so
            // every channel shares one ad size.
            String jsonStringConfig = datajsonsup.getString("nativeConfig");

            JSONObject datajsonConfig = new JSONObject(jsonStringConfig);
            width = datajsonConfig.getInt("nativeAdWidth");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return width;
    }

    /**
     * 获取原生广告高度
     */
    private int getNativeAdHeight() {
        // Stays 0 when the asset or the key is missing.
        int height = 0;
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

        try {
            JSONObject datajson = new JSONObject(result);
            String jsonStringsup = datajson.getString("supplier");

            JSONObject datajsonsup = new JSONObject(jsonStringsup);
            String jsonStringConfig = datajsonsup.getString("nativeConfig");

            JSONObject datajsonConfig = new JSONObject(jsonStringConfig);
            height = datajsonConfig.getInt("nativeAdHeight");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return height;
    }

    /**
     * 释放原生模板广告资源
     */
    public void closeAd() {

        // Only the view changes are posted to the UI thread; destroying the ad and starting the
        // reload happen right away on the calling thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != mAdContainer) {
                    mAdContainer.setVisibility(View.INVISIBLE);
                    mAdContainer.removeAllViews();
                }
            }
        });

        if (null != nativeAd) {
            // The ad is destroyed and the reference cleared, so openAd's null check blocks
            // rendering it again.
            nativeAd.destroy();
            nativeAd = null;
        }

        // Reloads at once so an ad is ready for the next openAd.
        loadAd(mActivity);
    }


}
